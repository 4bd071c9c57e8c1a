package app.remote;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

public abstract class AppIdHelper {
    // Returns the value paired with the first name equal to target (two nulls match), or null.
    public static String findMatchingString(String target, String[] names, String[] values) {
        String match = null;

        Preconditions.checkNotNull(names);
        Preconditions.checkNotNull(values);
        int size = names.length;
        int secondSize = values.length;
        // Only the shorter array's length is scanned, so names or values past it are never
        // matched.
        int minSize = Math.min(size, secondSize);
        int index = 0;
        while (true) {
            if (index < minSize) {
                String val = names[index];
                if ((val == null) && (target == null)) {

                    match = values[index];
                    break;
                } else if ((target != null) && (target.equals(val))) {

                    match = values[index];
                    break;
                } else {
                    index++;
                }
            } else {
                break;
            }
        }
        return match;
    }

    /**
     * Reads the google_app_id resource from the package named by key when key is non-empty,
     * otherwise from the app's own package.
     */
    public static String getGoogleAppId(Context context, String androidId, String key) {
        Resources resources;
        String packageName = null;

        Preconditions.checkNotNull(context);
        resources = context.getResources();
        if (!TextUtils.isEmpty(key)) {
            packageName = key;
        } else {
            packageName = ResourceStrings.getPackageName(context);
        }
        return ResourceStrings.getString("google_app_id", resources, packageName);
    }

}
