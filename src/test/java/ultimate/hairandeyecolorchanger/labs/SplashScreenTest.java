/*
 * Drives the app's entry activity under Robolectric with three kinds of incoming intent: the
 * launcher start, an image sent or viewed from another app, and intents that cannot yield an
 * image. Each test builds an intent and routes it through resolve, so it reaches SplashScreen
 * through the manifest's filters as the system would. It then hands the intent to AppHost.run,
 * which returns the activity the flow ends on. The assertions check that activity's type, its
 * IMAGE_PATH extra and the latest toast, and setUp runs AppHost.mountStorage before every test.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

/** The start through SplashScreen, and images shared to the app or opened with it. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    /**
     * The Robolectric application shared by all tests; its permissions, content resolver and
     * default preferences are what the assertions set up and inspect.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.mountStorage();
    }

    /** The launcher start passes consent and ads and reaches the home screen with its buttons. */
    @Test
    public void launcherStartReachesHomeScreen() {
        // The second argument is the per-screen callback StartApp uses to capture screens; null
        // means nothing is captured here.
        Activity home = AppHost.run(AppHost.launcherIntent(), null);

        assertTrue(home instanceof Take_Image);
        // isShown fails if the view or any ancestor is hidden or detached, so each of the five
        // buttons must actually be visible, not merely present in the layout.
        for (int id : new int[]{ViewIds.cameraButton, ViewIds.galleryButton, ViewIds.rateButton,
                ViewIds.shareButton, ViewIds.aboutButton}) {
            assertTrue(home.findViewById(id).isShown());
        }
        // The consent update found no form: later consent failures no longer block the start.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("NOT_EEA", false));
    }

    /** SEND and VIEW copy the image into the camera file and open it in the editor. */
    @Test
    public void sharedOrViewedImageOpensInEditor() throws IOException {
        // The read permission is granted so the incoming file can be read; the error test denies
        // it separately to reach the empty home screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri photo = AppHost.photo("shared", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // The source file's raw bytes are the reference, so the copy must match byte for byte and
        // any re-encoding of the image would fail the test.
        byte[] expected = Files.readAllBytes(new File(photo.getPath()).toPath());
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(photo, "image/jpeg");

        // The same checks run for both actions because SEND carries the Uri in EXTRA_STREAM while
        // VIEW carries it as the intent's data.
        for (Intent incoming : new Intent[]{send, view}) {
            Activity editor = AppHost.run(resolve(incoming), null);

            assertTrue(editor instanceof AllNewMain);
            // IMAGE_PATH is a string extra, parsed back into a Uri to check its scheme and the
            // .cam1 ending of its path.
            Uri path = Uri.parse(editor.getIntent().getStringExtra("IMAGE_PATH"));
            assertEquals("content", path.getScheme());
            assertTrue(path.getPath().endsWith(".cam1"));
            try (InputStream in = app.getContentResolver().openInputStream(path)) {
                assertArrayEquals(expected, in.readAllBytes());
            }
        }
    }

    /**
     * Error paths: VIEW without data, a stream that is no Uri and one the app may not read show
     * the toast; no permission opens home empty.
     */
    @Test
    public void unusableIncomingImageOpensHomeWithoutImage() {
        // Granted first, so each of the three failures below comes from the intent itself and not
        // from a missing permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent noData = new Intent(Intent.ACTION_VIEW).setType("image/jpeg");
        // EXTRA_STREAM holds a plain String here, not a Uri.
        Intent notUri = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, "photo.jpg");
        Uri noGrant = Uri.parse("content://org.example.gallery/photo.jpg");
        // Opening this Uri throws SecurityException, as a provider does when the app holds no read
        // grant for it.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(noGrant, () -> {
            throw new SecurityException("no read grant");
        });
        Intent denied = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, noGrant);
        for (Intent incoming : new Intent[]{noData, notUri, denied}) {
            // Reset so the toast checked is the one raised by this intent, not one left over from
            // the previous iteration.
            ShadowToast.reset();
            Activity home = AppHost.run(resolve(incoming), null);

            assertTrue(home instanceof Take_Image);
            assertEquals(app.getString(R.string.imageLoadError), ShadowToast.getTextOfLatestToast());
        }

        // With the permission denied, even a readable photo leads home; no toast is asserted for
        // this case.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Uri photo = AppHost.photo("denied", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        Activity home = AppHost.run(resolve(new Intent(Intent.ACTION_VIEW).setDataAndType(photo, "image/jpeg")), null);
        assertTrue(home instanceof Take_Image);
    }

    /** The incoming intent as Android delivers it: resolved through the manifest's filters. */
    private Intent resolve(Intent intent) {
        // setPackage limits resolution to this app, so only its own manifest filters count; flags
        // 0 adds no match requirements.
        ResolveInfo info = app.getPackageManager().resolveActivity(intent.setPackage(app.getPackageName()), 0);
        // Every incoming intent must land on SplashScreen; a filter moved to another activity
        // fails here.
        assertEquals(SplashScreen.class.getName(), info.activityInfo.name);
        // The explicit component lets AppHost.run start exactly the activity the system chose.
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }
}
