/*
 * Builds grid cells for lens choices, where each item is a string. An item containing "#" is a
 * color value and is drawn as the white eye mask tinted with that color; any other item names an
 * asset file inside the adapter's folder. Only folders whose name contains "1" or "2" get the cell
 * layout with a pro badge, and that badge is hidden once the stored "isBusSubProEye" flag reads
 * true.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

class LensAdapter extends ArrayAdapter {

    static class ViewHolder {
        ImageView image, badge;
    }

    private final Context context;
    private final String folder;
    /**
     * Cached copy of the "isBusSubProEye" preference, read in the constructor and in refreshPrefs
     * but never inside getView.
     */
    private boolean isProUnlocked;

    LensAdapter(final Context context, final List objects, final String folder) {
        super(context, LayoutIds.imageitem_lens, objects);
        this.context = context;
        this.folder = folder;
        refreshPrefs();
    }
    public void refreshPrefs() {
        isProUnlocked = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProEye",false);
        // Invalidating sends every visible cell back through getView, so badges pick up the new
        // flag.
        notifyDataSetInvalidated();
    }
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // The folder is fixed for each adapter, so a recycled view always has the layout this
        // branch would have picked.
        if (convertView == null) {
            ViewHolder viewHolder = new ViewHolder();
            // folders containing "1" or "2" use the item layout with a pro badge
            if(!folder.contains("1") && !folder.contains("2")) {
                convertView = View.inflate(getContext(), LayoutIds.imageitem_lens, null);
            } else {
                convertView = View.inflate(getContext(), LayoutIds.imageitem_lens_static, null);
                viewHolder.badge = convertView.findViewById(ViewIds.lens_pro);
            }
            viewHolder.image = convertView.findViewById(ViewIds.lens);
            convertView.setTag(viewHolder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if(holder.badge != null && isProUnlocked) {
            holder.badge.setVisibility(View.GONE);
        }
        if(((String)getItem(position)).contains("#")) {
            try (InputStream open = getContext().getAssets().open("mask/white_eye.png")) {
                Drawable drawable = Drawable.createFromStream(open, null);
                holder.image.setImageDrawable(drawable);
            } catch (IOException ignored) {

            }
            String colorValue = (String) getItem(position);
            // SRC_ATOP paints the color only where the mask has pixels: for "#ff0000" the white
            // eye turns red and its transparent surround stays clear.
            holder.image.setColorFilter(Color.parseColor(colorValue), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            // Non-color items are read as folder/name, for example "<folder>/<item>", from the
            // app's assets.
            try (InputStream open = getContext().getAssets().open(folder+"/"+getItem(position))) {
                Drawable drawable = Drawable.createFromStream(open, null);
                holder.image.setImageDrawable(drawable);
            } catch (IOException ignored) {}
        }
        return convertView;
    }
}
