/*
 * Tests the home screen activity Take_Image: gallery pick, camera capture, the storage permission
 * flow, rate, share, about, and back to exit. home sets the read permission and starts the
 * activity through AppHost. Intents the activity starts are read back with getNextStartedActivity
 * and answered with receiveResult, as Android would return them. click settles the main looper
 * after a dialog button, and answer replays the system's reply to the permission request the
 * activity has just started.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/** The home screen's gallery, camera, rate, share, about and back. */
@RunWith(RobolectricTestRunner.class)
public class TakeImageTest {
    /**
     * The one permission every test grants or denies; answer also names it in the simulated
     * permission result.
     */
    private static final String PERMISSION = Manifest.permission.READ_MEDIA_IMAGES;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.mountStorage();
    }

    /** The picked photo is copied into the camera file and opened in the editor. */
    @Test
    public void galleryPickOpensCopyInEditor() throws IOException {
        Uri picked = AppHost.photo("picked", Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888));

        Activity editor = AppHost.openFromGallery(picked);

        assertTrue(editor instanceof AllNewMain);
        Uri path = Uri.parse(editor.getIntent().getStringExtra("IMAGE_PATH"));
        assertEquals("content", path.getScheme());
        assertTrue(path.getPath().endsWith(".cam1"));
        // The editor's copy must equal the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(picked.getPath()).toPath()), read(path));
    }

    /** Error path: a picker result without data shows the toast and opens nothing. */
    @Test
    public void galleryResultWithoutDataShowsToast() {
        Activity home = home(true);
        home.findViewById(ViewIds.galleryButton).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // RESULT_OK with an empty Intent: the picker reports success but carries no Uri.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent());

        assertEquals(app.getString(R.string.noImageSelected), ShadowToast.getTextOfLatestToast());
        // Null means no further activity, such as the editor, was started after the toast.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    /** An image path delivered to the running home screen in a new intent opens in the editor. */
    @Test
    public void newIntentOpensItsImageInEditor() {
        shadowOf(app).grantPermissions(PERMISSION);
        // setup takes the activity through create, start and resume, so newIntent reaches an
        // instance that is already running.
        ActivityController<Take_Image> home = Robolectric.buildActivity(Take_Image.class).setup();

        // Only the IMAGE_PATH extra is given, with no data or stream, and the editor must receive
        // that string unchanged.
        home.newIntent(new Intent(Intent.ACTION_SEND).putExtra("IMAGE_PATH", "content://shared/photo.jpg"));

        Intent editor = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(AllNewMain.class.getName(), editor.getComponent().getClassName());
        assertEquals("content://shared/photo.jpg", editor.getStringExtra("IMAGE_PATH"));
    }

    /** Storage permission asked first; denied: rationale dialog asks again, else the settings dialog; granted: the picker. */
    @Test
    public void galleryAsksPermissionFirst() {
        Activity home = home(false);
        home.findViewById(ViewIds.galleryButton).performClick();
        // With the permission denied, the gallery button starts a permission request instead of
        // the picker.
        assertEquals(PERMISSION, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        // With the rationale shown, the app's explanation dialog appears and its positive button
        // asks again, starting a new request that the next answer consumes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        answer(home, PackageManager.PERMISSION_DENIED);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        // No rationale after a denial leads to the dialog whose positive button opens this
        // package's details page in system settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        answer(home, PackageManager.PERMISSION_DENIED);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", open.getAction());
        assertEquals("package:" + app.getPackageName(), open.getDataString());

        // A fresh click requests again; the permission is granted before the answer, so the
        // activity's check passes and the picker opens.
        home.findViewById(ViewIds.galleryButton).performClick();
        shadowOf(app).grantPermissions(PERMISSION);
        answer(home, PackageManager.PERMISSION_GRANTED);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(home).getNextStartedActivity().getAction());
    }

    /** Android's answer to the permission request the home screen has just started. */
    private static void answer(Activity home, int result) {
        // The activity result API starts a permission request as an intent with this action and
        // reads the answer from these two extras, so receiveResult delivers the reply to the
        // registered callback.
        Intent request = shadowOf(home).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", request.getAction());
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{PERMISSION})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** The camera writes into the camera file's FileProvider URI, which the editor then opens; a cancel opens nothing. */
    @Test
    public void cameraCaptureOpensPhotoInEditor() throws IOException {
        Activity home = home(true);
        home.findViewById(ViewIds.cameraButton).performClick();
        Intent capture = shadowOf(home).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
        // The capture intent names its target in the "output" extra; the authority shows the
        // camera file is shared through the app's own FileProvider.
        Uri output = capture.getParcelableExtra("output");
        assertEquals(app.getPackageName() + ".fileprovider", output.getAuthority());

        // A cancel must start nothing, not even the editor.
        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // Bytes written where the camera would save; the editor must get this same Uri with its
        // content unchanged.
        byte[] shot = {1, 2, 3, 4, 5};
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(shot);
        }
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Activity editor = AppHost.run(shadowOf(home).getNextStartedActivity(), null);

        assertTrue(editor instanceof AllNewMain);
        assertEquals(output.toString(), editor.getIntent().getStringExtra("IMAGE_PATH"));
        assertArrayEquals(shot, read(output));
    }

    /** Rate opens the market app, else the web page; share offers a chooser; about; back twice exits. */
    @Test
    public void rateShareAboutAndBack() {
        Activity home = home(true);
        // The web page that rate falls back to; the share text also ends with it.
        String web = "http://play.google.com/store/apps/details?id=" + app.getPackageName();
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(web));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // With checkActivities on, starting an intent that resolves to nothing fails, so at first
        // only the web intent can open and rate falls back to it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browse, browser);
        shadowOf(app).checkActivities(true);

        home.findViewById(ViewIds.rateButton).performClick();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(web, shadowOf(home).getNextStartedActivity().getDataString());
        String market = "market://details?id=" + app.getPackageName();
        // Once the market intent resolves too, rate opens the market link instead.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(market)), browser);
        home.findViewById(ViewIds.rateButton).performClick();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(market, shadowOf(home).getNextStartedActivity().getDataString());

        // Turned off so the chooser, which has no registered resolver, can start.
        shadowOf(app).checkActivities(false);
        home.findViewById(ViewIds.shareButton).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(web));

        home.findViewById(ViewIds.aboutButton).performClick();
        Activity about = AppHost.start(shadowOf(home).getNextStartedActivity());
        // The about screen's text is the first child of the content view: the app name, a newline
        // and version 1.0.
        TextView text = (TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(app.getString(R.string.app_name) + "\n1.0", text.getText().toString());

        home.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        // After settle has run the pending main-looper work, one more back does not exit; only the
        // two presses that follow in a row finish the activity.
        AppHost.settle();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    private Activity home(boolean granted) {
        // The permission is set before the start so the activity sees that state from its first
        // creation.
        if (granted) {
            shadowOf(app).grantPermissions(PERMISSION);
        } else {
            shadowOf(app).denyPermissions(PERMISSION);
        }
        return AppHost.start(new Intent(app, Take_Image.class));
    }

    /** A dialog button: its click is handed on through the main looper. */
    private static void click(View button) {
        button.performClick();
        AppHost.settle();
    }

    private byte[] read(Uri uri) throws IOException {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }
}
