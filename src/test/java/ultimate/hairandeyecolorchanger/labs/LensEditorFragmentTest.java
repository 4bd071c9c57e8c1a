/*
 * Walks a one-colour photo through eye detection and both outline screens to the lens screen, then
 * applies lenses and checks the working image saved from it. openLenses() records the lens
 * fragment's root view and the working image's corner colour. click(), tab() and pick() then drive
 * the screen through that root view, and saveAndReturn() confirms the save dialog and reads back
 * the bitmap the start screen shows. One test saves a colour lens, one combines per-eye modes with
 * the effect and the compare button, and one unlocks the premium lists through a rewarded ad.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.tabs.TabLayout;

import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Lenses on the eyes, saved into the working image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LensEditorFragmentTest {
    /**
     * Set by openLenses(). top() and every helper that reads root need it to have run first.
     */
    private FragmentActivity activity;
    private View root;
    /** The working image's colour outside the eyes. */
    private int skin;

    @After
    public void resetAds() {
        // Puts the rewarded ad's next-load setting back after each test, so the one test that sets
        // it does not carry it into the next.
        RewardedAd.setNextLoadSucceedsForTest(false);
    }

    /** Photo, crop, Detect Eye (no face: default markers), left and right outline, lens screen. */
    private Fragment openLenses() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 160, 120));
        activity = AppHost.openStartScreen("eyes", photo);
        top().getView().findViewById(ViewIds.detectEyeButton).performClick();
        AppHost.await(() -> top().getView().findViewById(ViewIds.eyeNextButton).isEnabled());
        // Three taps on next: markers to left outline, left outline to right outline, and right
        // outline to lens screen.
        for (int i = 0; i < 3; i++) {
            top().getView().findViewById(ViewIds.eyeNextButton).performClick();
            AppHost.settle();
        }
        root = top().getView();
        // (5, 5) is a corner pixel far from both eye markers, so it keeps the photo's colour.
        // Because the photo is a single colour, this is also what the original shows inside the
        // eyes.
        skin = ((AllNewMain) activity).getSourceBitmap(null).getPixel(5, 5);
        return top();
    }

    private Fragment top() {
        return AppHost.top(activity);
    }

    private void click(int id) {
        root.findViewById(id).performClick();
        AppHost.settle();
    }

    /** Opens the lens panel on tab i and returns its grid. */
    private GridView tab(Fragment lenses, int i) {
        click(ViewIds.lens_button);
        ((TabLayout) root.findViewById(ViewIds.lens_tabs)).getTabAt(i).select();
        AppHost.settle();
        // The tab's grid lives in the pager's child fragment tagged "f" plus the tab index, looked
        // up through the lens fragment's child manager.
        return grid(lenses, i);
    }

    private static GridView grid(Fragment lenses, int i) {
        return lenses.getChildFragmentManager().findFragmentByTag("f" + i).getView().findViewById(ViewIds.lensGrid);
    }

    private static void pick(GridView grid, int i) {
        // The position and the id are both i, so a grid listener that reads either one sees the
        // same row.
        grid.performItemClick(grid.getChildAt(i), i, i);
        AppHost.settle();
    }

    /** A pixel inside the iris (the colour ring), clear of the pupil hole. */
    private static int iris(Bitmap b, float[] eye) {
        // Samples 60% of the radius to the right of the centre, on the centre's row: for centre
        // (150, 80) and radius 20 that is pixel (162, 80).
        return b.getPixel(Math.round(eye[0] + eye[2] * 0.6f), Math.round(eye[1]));
    }

    private Bitmap saveAndReturn() {
        click(ViewIds.save_button);
        // The save asks for confirmation. Its positive button starts the save, and the start
        // screen replaces the lens screen once the save is done.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> top() instanceof StartScreenFragment);
        AppHost.settle();
        ImageView shown = top().getView().findViewById(ViewIds.cropImageView);
        // The start screen's image view holds a FastBitmapDrawable whose bitmap is the working
        // file read back.
        return ((FastBitmapDrawable) shown.getDrawable()).getBitmap();
    }

    @Test
    public void colourLensIsSavedAndShownOnStartScreen() {
        Fragment lenses = openLenses();
        float[] left = lenses.getArguments().getFloatArray("leftEye");
        float[] right = lenses.getArguments().getFloatArray("rightEye");
        pick(tab(lenses, 1), 0); // #ff0000
        // Picking a lens closes the lens panel.
        assertEquals(View.GONE, root.findViewById(ViewIds.lens_panel).getVisibility());
        click(ViewIds.intensity_button);
        ((SeekBar) root.findViewById(ViewIds.intensity_seekbar)).setProgress(255);
        click(ViewIds.back_button);

        // The start screen shows the working file read back after the save.
        Bitmap shown = saveAndReturn();
        for (int px : new int[] {iris(shown, left), iris(shown, right)}) {
            // Both eyes must come out strongly red, with green and blue near zero. The pixel's hex
            // value is the failure message.
            assertTrue(Integer.toHexString(px), Color.red(px) > 230 && Color.green(px) < 30 && Color.blue(px) < 30);
        }
        // The corner must be exactly unchanged, so the lens touched only the eyes. The "modified"
        // flag must also mark the image as edited.
        assertEquals(skin, shown.getPixel(5, 5));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("modified", false));
    }

    @Test
    public void modeEffectAndCompare() {
        Fragment lenses = openLenses();
        float[] left = lenses.getArguments().getFloatArray("leftEye");
        float[] right = lenses.getArguments().getFloatArray("rightEye");
        click(ViewIds.intensity_button);
        ((SeekBar) root.findViewById(ViewIds.intensity_seekbar)).setProgress(255);
        click(ViewIds.back_button);
        // mode() opens the mode tools, picks one mode and goes back, so each lens pick that
        // follows goes only to the eye that mode selects.
        mode(ViewIds.third_mode_button); // right eye only
        pick(tab(lenses, 1), 0); // #ff0000
        mode(ViewIds.second_mode_button); // left eye only
        pick(tab(lenses, 1), 12); // #ffff00
        // Turns the effect on from the effect tools, then closes them.
        click(ViewIds.effect_tools_button);
        click(ViewIds.effect_on_button);
        click(ViewIds.back_button);

        // Compare held shows the original photo in the view; released, the lens again.
        HairColorView view = (HairColorView) ((ViewGroup) root.findViewById(ViewIds.editor_frame)).getChildAt(0);
        // The right iris sample point, taken from photo to view coordinates through the view's
        // image matrix.
        float[] at = {right[0] + right[2] * 0.6f, right[1]};
        view.getImageViewMatrix().mapPoints(at);
        // While compare is pressed the view draws the original photo, so the sample equals the
        // corner colour. After release the view draws the red lens again.
        assertEquals(skin, drawn(view, MotionEvent.ACTION_DOWN, at));
        int lens = drawn(view, MotionEvent.ACTION_UP, at);
        assertTrue(Integer.toHexString(lens), Color.red(lens) > 230 && Color.green(lens) < 30);

        Bitmap shown = saveAndReturn();
        // Expected after the save: the right eye red, the left eye yellow (red and green high,
        // blue low), and the corner grey with all three channels equal.
        int r = iris(shown, right), l = iris(shown, left), grey = shown.getPixel(5, 5);
        assertTrue(Integer.toHexString(r), Color.red(r) > 230 && Color.green(r) < 30);
        assertTrue(Integer.toHexString(l), Color.red(l) > 230 && Color.green(l) > 230 && Color.blue(l) < 30);
        // The effect turns the photo grey; the lenses keep their colours.
        assertTrue(Integer.toHexString(grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
    }

    private void mode(int button) {
        click(ViewIds.mode_tools_button);
        click(button);
        click(ViewIds.back_button);
    }

    private int drawn(HairColorView view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Only the action matters to the compare button, so the touch is sent at (1, 1) on it. The
        // view is then drawn into a bitmap of its own size, and the pixel at the mapped point is
        // returned.
        root.findViewById(ViewIds.compare_button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(Math.round(at[0]), Math.round(at[1]));
    }

    @Test
    public void premiumLensesLockedUntilRewardedAd() {
        Fragment lenses = openLenses();
        // Rows of the free list have no pro badge view at all, so findViewById returns null.
        assertNull(tab(lenses, 0).getChildAt(0).findViewById(ViewIds.lens_pro));
        // Straight to the first premium tab; the second premium list is never shown.
        GridView premium = tab(lenses, 2);
        // The first premium row shows its badge.
        assertEquals(View.VISIBLE, premium.getChildAt(0).findViewById(ViewIds.lens_pro).getVisibility());

        // No rewarded ad is loaded: the prompt's OK says the server is busy and reloads the ad.
        RewardedAd.setNextLoadSucceedsForTest(true);
        // Picking a locked lens opens a prompt instead of applying the lens.
        pick(premium, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("Server Busy... Try Again!", ShadowToast.getTextOfLatestToast());
        // After the failed attempt the unlock flag stays false and the panel stays open.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isBusSubProEye", false));
        assertEquals(View.VISIBLE, root.findViewById(ViewIds.lens_panel).getVisibility());

        // The reloaded ad is shown and rewarded: both premium lists unlock.
        pick(premium, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        // The reward sets the flag. The flag hides the badge on both premium lists, including tab
        // 3's grid, which was created but never selected.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isBusSubProEye", false));
        assertEquals(View.GONE, premium.getChildAt(0).findViewById(ViewIds.lens_pro).getVisibility());
        assertEquals(View.GONE, grid(lenses, 3).getChildAt(0).findViewById(ViewIds.lens_pro).getVisibility());
        // Once unlocked, picking the premium lens applies it like a free one and closes the panel.
        pick(premium, 0);
        assertEquals(View.GONE, root.findViewById(ViewIds.lens_panel).getVisibility());
    }
}
