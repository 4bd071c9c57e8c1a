/*
 * Binds a list of more-apps rows, where each list element is a HashMap whose package name, text
 * and icon url getView copies into a reused row. Icons come through the ImageLoader that
 * VolleyHolder supplies. The constructor must run before getView, since it sets the static
 * inflater that getView inflates with.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import app.media.VolleyHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the more-apps entries parsed by SaveActivity.parseAppList, each a text row with an icon
 * loaded through Volley's ImageLoader.
 */
public class MoreAppsAdapter extends BaseAdapter {
   /**
    * Static, so every new adapter replaces the inflater shared by all instances.
    */
   private static LayoutInflater inflater=null;
   /**
    * Stored by reference, not copied, so getCount and getView read whatever the caller's list
    * holds at that moment.
    */
   private ArrayList items;
   /**
    * Taken once from VolleyHolder for the activity and handed to every NetworkImageView in
    * setImageUrl.
    */
   private ImageLoader imageLoader;

   MoreAppsAdapter(Activity a, ArrayList items) {
      this.items = items;
      this.imageLoader = VolleyHolder.getInstance(a).getImageLoader();

      inflater = (LayoutInflater)a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
   }

   @Override
   public int getCount() {
      return items.size();
   }

   @Override
   public Object getItem(int position) {
      // Returns the position, not the item map.
      return position;
   }

   @Override
   public long getItemId(int position) {
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View vi = convertView;
      // This fresh holder is discarded when a recycled row supplies its own through the tag.
      ViewHolder viewHolder = new ViewHolder();
      // A null convertView means there is no row to reuse. The row is inflated without attaching
      // it to parent, and its holder is stored as the tag so later reuses skip findViewById.
      if(convertView == null) {
         vi = inflater.inflate(LayoutIds.moreAppsItem, parent, false);

         //cache the views into viewHolder object
         viewHolder.nameView = vi.findViewById(ViewIds.appName);
         viewHolder.imageView = vi.findViewById(ViewIds.appIcon);

         //cache the viewHolder object into the tag field
         vi.setTag(viewHolder);
      } else {
         //use viewHolder object in the tag field
         viewHolder = (ViewHolder) vi.getTag();
      }

      // Each item must be a HashMap holding a CharSequence under TEXT_KEY and a String url under
      // IMAGE_KEY. The package name rides along as the name view's tag.
      HashMap item = (HashMap) items.get(position);
      viewHolder.nameView.setTag(item.get(SaveActivity.PACKAGE_NAME_KEY));
      viewHolder.nameView.setText((CharSequence) item.get(SaveActivity.TEXT_KEY));
      // The url is set again on every call, so a reused row shows this position's icon, not the
      // one from the position it last held.
      viewHolder.imageView.setImageUrl((String)item.get(SaveActivity.IMAGE_KEY),
         imageLoader);

      return vi;
   }

   public static class ViewHolder{
      TextView nameView;
      NetworkImageView imageView;
   }
}
