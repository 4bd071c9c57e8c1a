package swatch;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import ultimate.hairandeyecolorchanger.labs.ViewIds;

/**
 * Swatch categories. Each row shows the category's middle colour and name, and a lock mark
 * (ViewIds.viewIdUpperE0) while "isBusSubProHair" is unset, since all their colours are premium.
 */
public class ColorSwatchAdapter extends BaseAdapter {

    private static final String[] CATEGORY_NAMES = {"Blonde", "Brown", "Red", "Purple", "Blue", "Green"};

    private final Context context;
    private boolean isProUnlocked;

    public ColorSwatchAdapter(Context context) {
        this.context = context;
        loadProFlag();
    }

    public void loadProFlag() {
        isProUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProHair", false);
    }

    @Override
    public int getCount() {
        return CATEGORY_NAMES.length;
    }

    @Override
    public Object getItem(int position) {
        return CATEGORY_NAMES[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Also builds the header of the category's colour page, which hides the lock mark.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        float density = context.getResources().getDisplayMetrics().density;
        int[] colors = ColorGridAdapter.CATEGORY_COLORS[position];
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams((int) (72 * density), (int) (72 * density)));
        row.setPadding((int) (4 * density), (int) (4 * density), (int) (4 * density), (int) (4 * density));
        View swatch = new View(context);
        swatch.setBackgroundColor(colors[colors.length / 2]);
        row.addView(swatch);
        TextView name = new TextView(context);
        name.setText(CATEGORY_NAMES[position]);
        name.setTextColor(Color.WHITE);
        name.setShadowLayer(2, 1, 1, Color.BLACK);
        row.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        ImageView lock = new ImageView(context);
        lock.setId(ViewIds.viewIdUpperE0);
        lock.setImageResource(android.R.drawable.ic_lock_lock);
        lock.setVisibility(isProUnlocked ? View.GONE : View.VISIBLE);
        row.addView(lock, new FrameLayout.LayoutParams((int) (20 * density), (int) (20 * density),
                Gravity.TOP | Gravity.END));
        return row;
    }
}
