package swatch;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

/**
 * What the swatch adapters share: square colour swatches, and a lock mark on premium colours
 * until "isBusSubProHair" is set.
 */
abstract class SwatchAdapter extends BaseAdapter {

    final Context context;
    boolean isProUnlocked;

    SwatchAdapter(Context context) {
        this.context = context;
    }

    public void loadProFlag() {
        isProUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProHair", false);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A square of the colour, sizeDp wide with a small margin.
     */
    FrameLayout swatchView(int sizeDp, int color) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new ViewGroup.LayoutParams((int) (sizeDp * density), (int) (sizeDp * density)));
        row.setPadding((int) (4 * density), (int) (4 * density), (int) (4 * density), (int) (4 * density));
        View swatch = new View(context);
        swatch.setBackgroundColor(color);
        row.addView(swatch);
        return row;
    }

    /**
     * Adds the lock mark to the swatch's top right corner.
     */
    ImageView addLockMark(FrameLayout row) {
        float density = context.getResources().getDisplayMetrics().density;
        ImageView lock = new ImageView(context);
        lock.setImageResource(android.R.drawable.ic_lock_lock);
        row.addView(lock, new FrameLayout.LayoutParams((int) (20 * density), (int) (20 * density),
                Gravity.TOP | Gravity.END));
        return lock;
    }
}
