package app.remote;

import android.content.Context;
import android.content.res.Resources;

/**
 * String resources looked up by name at run time.
 */
public abstract class ResourceStrings {

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Looks the string resource called name up in the package packageName. Returns null when that
     * package has no such string.
     */
    public static String getString(String name, Resources resources, String packageName) {
        int id = resources.getIdentifier(name, "string", packageName);
        if (id == 0) {
            return null;
        }
        return resources.getString(id);
    }
}
