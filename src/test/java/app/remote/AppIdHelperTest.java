/*
 * Tests AppIdHelper's two lookups: findMatchingString, which pairs a name in one array with the
 * value at the same index in another, and getGoogleAppId, which reads the google_app_id string
 * resource from a package chosen by its third argument. Robolectric supplies the application
 * context and its resources.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ultimate.hairandeyecolorchanger.labs.R;

/** The app id lookups. */
@RunWith(RobolectricTestRunner.class)
public class AppIdHelperTest {

    /** The first equal name gives its value; two nulls match; only the shorter array's length is scanned. */
    @Test
    public void findMatchingStringPairsNameWithValue() {
        // The repeated "b" shows that the first match wins: index 2, not 3.
        String[] names = {"a", null, "b", "b"};

        assertEquals("2", AppIdHelper.findMatchingString("b", names, new String[]{"0", "1", "2", "3"}));
        assertEquals("1", AppIdHelper.findMatchingString(null, names, new String[]{"0", "1", "2", "3"}));
        assertNull(AppIdHelper.findMatchingString("c", names, new String[]{"0", "1", "2", "3"}));
        // With only two values, indices 0 and 1 are scanned, so the "b" at index 2 is never
        // reached.
        assertNull(AppIdHelper.findMatchingString("b", names, new String[]{"0", "1"}));
        // A null key finds nothing when no name is null.
        assertNull(AppIdHelper.findMatchingString(null, new String[]{"a"}, new String[]{"0"}));
        // A null names array is not guarded against and fails with NullPointerException.
        assertThrows(NullPointerException.class, () -> AppIdHelper.findMatchingString("a", null, new String[0]));
    }

    /** google_app_id is read from the package the key names, else from the app's own package. */
    @Test
    public void getGoogleAppIdReadsTheResource() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected id is read from the app's own resource, so the test does not depend on its
        // value.
        String appId = context.getString(R.string.google_app_id);

        assertEquals(appId, AppIdHelper.getGoogleAppId(context, "id", null));
        assertEquals(appId, AppIdHelper.getGoogleAppId(context, "id", ""));
        assertEquals(appId, AppIdHelper.getGoogleAppId(context, "id", context.getPackageName()));
        // A package that is not installed under Robolectric yields null rather than an exception.
        assertNull(AppIdHelper.getGoogleAppId(context, "id", "com.example.none"));
    }
}
