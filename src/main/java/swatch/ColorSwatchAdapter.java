package swatch;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ultimate.hairandeyecolorchanger.labs.ViewIds;

/**
 * Swatch categories. Each row shows the category's middle colour and name, and a lock mark
 * (ViewIds.swatchLock) while "isBusSubProHair" is unset, since all their colours are premium.
 */
public class ColorSwatchAdapter extends SwatchAdapter {

    private static final String[] CATEGORY_NAMES = {"Blonde", "Brown", "Red", "Purple", "Blue", "Green"};

    public ColorSwatchAdapter(Context context) {
        super(context);
        loadProFlag();
    }

    @Override
    public int getCount() {
        return CATEGORY_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return CATEGORY_NAMES[position];
    }

    /**
     * Also builds the header of the category's colour page, which hides the lock mark.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] colors = ColorGridAdapter.CATEGORY_COLORS[position];
        FrameLayout row = swatchView(72, colors[colors.length / 2]);
        TextView name = new TextView(context);
        name.setText(CATEGORY_NAMES[position]);
        name.setTextColor(Color.WHITE);
        name.setShadowLayer(2, 1, 1, Color.BLACK);
        row.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        ImageView lock = addLockMark(row);
        lock.setId(ViewIds.swatchLock);
        lock.setVisibility(isProUnlocked ? View.GONE : View.VISIBLE);
        return row;
    }
}
