/*
 * Lays out adapter items in one row and scrolls them by shifting their positions, not by View
 * scrolling. A new adapter or a data change sets dataChanged, and the next onMeasure rebuilds
 * every child from the adapter. onLayout then clamps scrollPosition and places the children left
 * to right, starting at the left padding minus that offset. The gesture detector turns drags into
 * offset changes and turns taps into item clicks.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal list. Every adapter item is a child, laid out side by side and shifted left by
 * scrollPosition. A drag scrolls it, and a tap reports the item's position through
 * performItemClick.
 */
public class Horizontal_View extends AdapterView<ListAdapter> {

    /**
     * Scroll offset in px. Each layout keeps it between 0 and the part of the items past the
     * view's width.
     */
    public int scrollPosition;
    private ListAdapter adapter;
    /**
     * Set when the children must be built again from the adapter at the next measure.
     */
    private boolean dataChanged;
    private final GestureDetector gestureDetector;
    /**
     * Any change from the adapter, including invalidation, rebuilds all children rather than
     * updating the existing ones.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public Horizontal_View(Context context) {
        this(context, null);
    }

    public Horizontal_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Taking the down event is what lets the rest of the gesture arrive.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the new x, so a drag to the left gives a
                // positive value and moves the items left; onLayout clamps the result.
                scrollPosition += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return clickItemAt(e.getX(), e.getY());
            }
        });
    }

    /**
     * The child index is the adapter position, since every item has a child.
     */
    private boolean clickItemAt(float x, float y) {
        // The hit test uses this view's coordinates, and since onLayout places children side by
        // side without overlap, at most one child matches.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return performItemClick(child, i, adapter.getItemId(i));
            }
        }
        return false;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Forces a rebuild even when the same adapter is set again, and empties the row when
        // adapter is null.
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            int count = adapter == null ? 0 : adapter.getCount();
            for (int i = 0; i < count; i++) {
                // Passing null as convertView makes the adapter build a new view on every rebuild.
                View child = adapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // addViewInLayout with preventRequestLayout set to true adds children during
                // measure without asking for another layout pass.
                addViewInLayout(child, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
        // Items take their own width; their height follows this view's height.
        int itemsWidth = 0;
        int itemsHeight = 0;
        // The width is unconstrained, so each child takes its own width; for example, a 56 dp
        // swatch at density 2 has a fixed width of 112 px and is measured exactly at 112.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(unspecified, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
            itemsWidth += child.getMeasuredWidth();
            itemsHeight = Math.max(itemsHeight, child.getMeasuredHeight());
        }
        // resolveSize caps the wanted width by the parent's spec, so items wider than the view
        // overflow it and are reached by scrolling.
        setMeasuredDimension(resolveSize(itemsWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(itemsHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int itemsWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            itemsWidth += getChildAt(i).getMeasuredWidth();
        }
        // For example, eight 112 px items are 896 px wide; in a 400 px view with no padding,
        // maxScroll is 496, so scrollPosition runs from 0 to 496, while items narrower than the
        // view give 0.
        int maxScroll = Math.max(0, itemsWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
        scrollPosition = Math.max(0, Math.min(scrollPosition, maxScroll));
        int x = getPaddingLeft() - scrollPosition;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are placed at their measured height from the top padding and are not
            // stretched to the view's height.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
