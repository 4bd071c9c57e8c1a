/*
 * Tests the start screen reached after a photo is opened and cropped: what it shows, the way to
 * the hair editor and eye detection, the discard prompt on back, and the save to the gallery.
 * startScreen builds a two-band photo and opens it through AppHost. editInHairEditor plays the
 * editor's save by running SaveFileTask on a BackgroundTaskRunner, which returns to the start
 * screen with a changed image. Navigation and dialogs appear asynchronously, so each step waits
 * with AppHost.await on the top fragment or the latest dialog before asserting.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;

/** The start screen and its save to the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenFragmentTest {

    /** Opens a 40 x 20 photo (red over black) and crops it, as a user reaches the start screen. */
    private static FragmentActivity startScreen() {
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // A zeroed 400-int array is 40 x 10 transparent black pixels written over rows 10 to 19,
        // so rows 0 to 9 stay red and the lower half has red channel 0.
        photo.setPixels(new int[400], 0, 40, 0, 10, 40, 10);
        return AppHost.openStartScreen("start", photo);
    }

    private static Bitmap shownOnStart(FragmentActivity activity) {
        Fragment start = activity.getSupportFragmentManager().findFragmentByTag("startScreen");
        // The crop view's drawable is a FastBitmapDrawable; before an image is set it is null and
        // a null bitmap is returned.
        FastBitmapDrawable drawable = (FastBitmapDrawable) ((android.widget.ImageView) start.getView()
                .findViewById(ViewIds.cropImageView)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    /** As the hair editor ends its save: the result goes into the working file, then back to the start screen. */
    private static void editInHairEditor(FragmentActivity activity, int color) {
        activity.findViewById(ViewIds.editButton).performClick();
        AppHost.await(() -> AppHost.top(activity) instanceof EditorFragment);
        // A 30 x 20 bitmap of one color, so later checks can tell the result from the 40 x 20
        // photo by its width and color.
        Bitmap result = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        result.eraseColor(color);
        SaveFileTask task = new SaveFileTask(activity, result, (EditorFragment) AppHost.top(activity));
        // The runner hands the task's result to its callback, where it is cast to Void for
        // onFinished.
        new BackgroundTaskRunner().execute(task, r -> task.onFinished((Void) r));
        AppHost.await(() -> AppHost.top(activity) instanceof StartScreenFragment);
    }

    private static AlertDialog dialog() {
        // The dialog must exist and be showing; a dialog dismissed in an earlier step fails the
        // isShowing check, so the wait goes on until the new one opens.
        AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void startScreenShowsWorkingImageAndOpensEditors() {
        FragmentActivity activity = startScreen();
        Bitmap shown = shownOnStart(activity);
        // A 40 x 20 photo arrives on screen as 32 x 16 after the crop, keeping its 2:1 ratio.
        assertEquals("32x16", shown.getWidth() + "x" + shown.getHeight());
        // Pixel (16, 2) lies in the red top band and (16, 13) in the black bottom band; each
        // channel may differ by up to 40.
        assertEquals(0xff, Color.red(shown.getPixel(16, 2)), 40);
        assertEquals(0, Color.red(shown.getPixel(16, 13)), 40);

        activity.findViewById(ViewIds.editButton).performClick();
        AppHost.await(() -> AppHost.top(activity) instanceof EditorFragment);
        // Back from the editor with no edit still opens a dialog, and its positive button returns
        // to the start screen.
        activity.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> AppHost.top(activity) instanceof StartScreenFragment);

        activity.findViewById(ViewIds.detectEyeButton).performClick();
        AppHost.await(() -> AppHost.top(activity) instanceof FaceDetectFragment);
    }

    @Test
    public void backWithUnsavedChangesAsksToDiscard() {
        FragmentActivity activity = startScreen();
        editInHairEditor(activity, Color.GREEN);
        // Width 30 shows that the editor's saved result has replaced the 32-wide crop on screen.
        AppHost.await(() -> shownOnStart(activity).getWidth() == 30);
        assertEquals(0xff, Color.green(shownOnStart(activity).getPixel(5, 5)), 8);

        activity.onBackPressed();
        AlertDialog ask = dialog();
        assertEquals(activity.getString(StringResources.discardChangesMessage),
                shadowOf(ask).getMessage().toString());
        // Negative keeps the edit, so after settle the start screen is still on top; positive on
        // the next back goes to the crop step.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertTrue(AppHost.top(activity) instanceof StartScreenFragment);

        activity.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> AppHost.top(activity) instanceof PhotoCropFragment);
    }

    @Test
    public void saveWritesJpegToGalleryThenOpensShareScreen() throws Exception {
        FragmentActivity activity = startScreen();
        editInHairEditor(activity, Color.GREEN);

        shadowOf(activity).clickMenuItem(ViewIds.actionSave);
        AlertDialog saved = dialog();
        assertEquals(activity.getString(StringResources.imageSaved), shadowOf(saved).getMessage().toString());
        // RELATIVE_PATH of the first MediaStore insert must be the Pictures directory plus the
        // saveFolder string.
        assertEquals(Environment.DIRECTORY_PICTURES + "/" + activity.getString(StringResources.saveFolder),
                shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues()
                        .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));

        saved.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved image's Uri as a string; decoding it checks the
        // written file has the edited width of 30 and is green within a tolerance of 8.
        Uri image = Uri.parse(share.getStringExtra("ImageUri"));
        try (InputStream in = activity.getContentResolver().openInputStream(image)) {
            Bitmap written = BitmapFactory.decodeStream(in);
            assertEquals(30, written.getWidth());
            assertEquals(0xff, Color.green(written.getPixel(15, 10)), 8);
        }
        // Done on the share screen answers request 52: the editor closes
        shadowOf(activity).receiveResult(share, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWithNothingChangedOffersEditAndDetectEye() {
        FragmentActivity activity = startScreen();
        // Saving straight after the crop, with no edit, offers choices instead of writing:
        // positive reads as the edit option, and neutral leads to eye detection.
        shadowOf(activity).clickMenuItem(ViewIds.actionSave);
        AlertDialog offer = dialog();
        assertEquals(activity.getString(StringResources.editOption),
                offer.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppHost.await(() -> AppHost.top(activity) instanceof FaceDetectFragment);
        // An empty insert list shows that nothing was written to the MediaStore on this path.
        assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
    }
}
