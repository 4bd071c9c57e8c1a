package swatch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The colours of one swatch category. They are premium: each carries a lock mark until
 * "isBusSubProHair" is set.
 */
public class ColorGridAdapter extends SwatchAdapter {

    /**
     * The colours of each category, in ColorSwatchAdapter's order.
     */
    static final int[][] CATEGORY_COLORS = {
            // Blonde
            {0xFFF5E6B8, 0xFFEED9A0, 0xFFE6C68A, 0xFFDDB672, 0xFFD1A35C, 0xFFC4914B, 0xFFB78140, 0xFFA87236},
            // Brown
            {0xFFA0704A, 0xFF8E6040, 0xFF7D5236, 0xFF6C452D, 0xFF5C3924, 0xFF4C2E1C, 0xFF3D2415, 0xFF2F1B0F},
            // Red
            {0xFFFF6F59, 0xFFE8533F, 0xFFD13F2E, 0xFFB83222, 0xFFA12619, 0xFF8A1C12, 0xFF73140D, 0xFF5C0E08},
            // Purple
            {0xFFFFB6D5, 0xFFFF8CC6, 0xFFF062B0, 0xFFD94699, 0xFFB83DBA, 0xFF9B30C9, 0xFF7A28B0, 0xFF5B1F8C},
            // Blue
            {0xFFA8D8FF, 0xFF7CC2FF, 0xFF4FA8F5, 0xFF2B8BE0, 0xFF1F6FC2, 0xFF1856A0, 0xFF12407D, 0xFF0C2C5A},
            // Green
            {0xFFB5F0C0, 0xFF8BE39C, 0xFF5FD17A, 0xFF3DBA5C, 0xFF2C9A48, 0xFF207A38, 0xFF165C29, 0xFF0E401C}
    };

    private final int[] colors;

    public ColorGridAdapter(Context context, int category) {
        super(context);
        this.colors = CATEGORY_COLORS[category];
        loadProFlag();
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    /**
     * The colour as an Integer.
     */
    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout row = swatchView(56, colors[position]);
        if (!isProUnlocked) {
            addLockMark(row);
        }
        return row;
    }
}
