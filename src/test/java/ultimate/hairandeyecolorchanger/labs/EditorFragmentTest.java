/*
 * End-to-end tests of the hair-colour editor. Each test reaches EditorFragment through AppHost as
 * a user would, paints on Paint_board_view with synthetic touch events and reads colours back by
 * drawing the view into a bitmap. openEditor sets the shared main and board fields that every
 * helper uses, so each test calls it first. Helpers draw one frame per touch move, as a display
 * would between moves. Colours are compared loosely, by hue or per channel within a tolerance.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.cr.f.Ccl;
import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.media.BitmapUtils;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;
import swatch.HairColorAdapter;

/** Hair colour: EditorFragment, its panels and Paint_board_view, reached as a user does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorFragmentTest {
    /**
     * A plain mid-tone photo, so painted pixels stand apart from untouched ones.
     */
    private static final int PHOTO = Color.rgb(100, 140, 90);
    private FragmentActivity main;
    private Paint_board_view board;

    /**
     * The ad switch is static, so it is reset after every test; otherwise a successful load could
     * carry over into the next one.
     */
    @After
    public void resetAds() {
        RewardedAd.setNextLoadSucceedsForTest(false);
    }

    /** Gallery photo -> crop screen -> Crop -> start screen -> Edit; one display frame drawn. */
    private void openEditor() {
        Bitmap photo = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        main = AppHost.openStartScreen("hair", photo);
        click(ViewIds.editButton);
        board = main.findViewById(ViewIds.paintBoard);
        // The board's drawable is set only once the image has loaded, so the test waits for it.
        AppHost.await(() -> board.getDrawable() != null);
        frame(board);
    }

    /** What the display draws of the view. */
    private static Bitmap frame(View v) {
        // Draws the view at its laid-out size; the view must have a non-zero size, or createBitmap
        // throws.
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        return shot;
    }

    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event with down time equal to event time and meta state 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** A finger stroke, one display frame per move. */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves; from x 40 to 280, each step is 24 screen pixels.
            touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
            frame(v);
        }
        touch(v, MotionEvent.ACTION_UP, x1, y1);
        frame(v);
    }

    /** Strokes across screen x0..x1 from row 20 to row 60 (bitmap rows 6..18 at the fit scale 10/3). */
    private void paintBand(float x0, float x1) {
        // Six strokes at rows 20, 28 and so on up to 60; 8 screen pixels is 2.4 bitmap rows, so
        // the band has no gaps.
        for (int y = 20; y <= 60; y += 8) {
            drag(board, x0, y, x1, y);
        }
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Lets the posted UI changes apply before the next step.
        AppHost.settle();
    }

    private void tapItem(int listId, int position) {
        View list = main.findViewById(listId);
        View item = ((ViewGroup) list).getChildAt(position);
        // The centre of the visible child, in the list's own coordinates; child index matches
        // adapter position only while the list is scrolled to the top.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        AppHost.settle();
    }

    /** Drags a seek bar to its end; the recolour it starts has finished when the tabs are back. */
    private void slideToEnd(int id) {
        View bar = main.findViewById(id);
        // From the bar's middle to its right end, at mid height.
        drag(bar, bar.getWidth() / 2f, bar.getHeight() / 2f, bar.getWidth(), bar.getHeight() / 2f);
        ViewSwitcher tabs = main.findViewById(ViewIds.viewSwitcher);
        AppHost.await(() -> tabs.getDisplayedChild() == 0);
    }

    private static void assertNear(int expected, int actual, int tolerance) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each channel is checked within the tolerance; alpha is not compared.
        assertEquals(message, Color.red(expected), Color.red(actual), tolerance);
        assertEquals(message, Color.green(expected), Color.green(actual), tolerance);
        assertEquals(message, Color.blue(expected), Color.blue(actual), tolerance);
    }

    private static float hue(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // hsv[0] is the hue in degrees from 0 to 360; comparing hue alone ignores changes in shade
        // and brightness.
        return hsv[0];
    }

    /** Next to step 2, then the third colour preset, once its recolour has finished; returns that colour. */
    private int nextAndThirdPreset() {
        click(ViewIds.nextButton);
        tapItem(ViewIds.colorList, 2);
        ViewSwitcher tabs = main.findViewById(ViewIds.viewSwitcher);
        AppHost.await(() -> tabs.getDisplayedChild() == 0);
        // rgbValues entries are red, green and blue joined by underscores.
        String[] rgb = HairColorAdapter.rgbValues[2].split("_");
        return Color.rgb(Integer.parseInt(rgb[0]), Integer.parseInt(rgb[1]), Integer.parseInt(rgb[2]));
    }

    @Test
    public void paintedHairTakesTheChosenColourShadeAndBrightnessAndTheSaveShowsOnTheStartScreen() {
        openEditor();
        // Bitmap pixel (75, 12) is screen (250, 40) at scale 10/3, inside the first band.
        int source = ((AllNewMain) main).getSourceBitmap(null).getPixel(75, 12);
        click(ViewIds.sizeIcon34); // brush size 34
        paintBand(40, 280);
        click(ViewIds.eraserTab);
        // The eraser covers screen 40 to 200, bitmap columns 12 to 60: column 45 is erased and
        // column 75 stays painted.
        paintBand(40, 200);
        click(ViewIds.brushTab);
        // The brush again over screen 40 to 100, bitmap columns 12 to 30, repaints column 20.
        paintBand(40, 100);
        int preset = nextAndThirdPreset();
        // Screen (250, 40) is the painted bitmap pixel (75, 12); hue must agree within 5 degrees.
        assertEquals(hue(preset), hue(frame(board).getPixel(250, 40)), 5);
        // Colour wheel: the hue ring at 90 degrees (halfway from magenta to blue), then its OK box.
        click(ViewIds.colorPickerTab);
        View wheel = ((ViewGroup) main.findViewById(ViewIds.colorWheelFrame)).getChildAt(0);
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 188);
        touch(wheel, MotionEvent.ACTION_UP, 100, 188);
        // The second tap, lower on the wheel view, hits the OK box.
        touch(wheel, MotionEvent.ACTION_DOWN, 100, 235);
        touch(wheel, MotionEvent.ACTION_UP, 100, 235);
        AppHost.settle();
        slideToEnd(ViewIds.adjustSeekBar); // shade 20
        click(ViewIds.nextButton);
        slideToEnd(ViewIds.brightnessSeekBar); // brightness 50
        click(ViewIds.nextButton);
        // The dialog's positive button starts the save.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The save has finished once the fragment tagged workNewMain is gone.
        AppHost.await(() -> main.getSupportFragmentManager().findFragmentByTag("workNewMain") == null);
        AppHost.settle();

        // The saved result is read back from BitmapUtils' internal temp file.
        Bitmap saved = BitmapFactory.decodeFile(new BitmapUtils(main).getInternalTempFile().getPath());
        // Brushed: the grey level, graded by the shade and tinted by Ccl with the wheel's colour, then
        // brightness 50 adds 26.
        int grey = Math.round(0.213f * Color.red(source) + 0.715f * Color.green(source) + 0.072f * Color.blue(source));
        // 20 is the shade from the seek bar; 128, 0, 255 is the colour halfway from magenta (255,
        // 0, 255) to blue (0, 0, 255) that the wheel tap picked.
        int tint = Ccl.Lt(Ccl.Ag(new int[]{Color.rgb(grey, grey, grey)}, 20), 128, 0, 255)[0];
        // Each channel gains 26 and is clamped at 255; for example 240 becomes 255.
        int expected = Color.rgb(Math.min(255, Color.red(tint) + 26), Math.min(255, Color.green(tint) + 26),
                Math.min(255, Color.blue(tint) + 26));
        assertNear(expected, saved.getPixel(75, 12), 8); // brushed
        assertNear(PHOTO, saved.getPixel(45, 12), 8); // brushed, then erased
        assertNear(expected, saved.getPixel(20, 12), 8); // brushed, erased, brushed again
        assertNear(PHOTO, saved.getPixel(48, 100), 8); // never painted
        // sameAs compares size and pixels, so the start screen must show exactly the saved image.
        View start = main.getSupportFragmentManager().findFragmentByTag("startScreen").getView();
        ImageView shown = start.findViewById(ViewIds.cropImageView);
        assertTrue(((FastBitmapDrawable) shown.getDrawable()).getBitmap().sameAs(saved));
    }

    /** Two fingers put down and lifted without a pinch leave the brush as wide as it was. */
    @Test
    public void twoFingerTouchWithoutPinchKeepsTheBrushWidth() {
        openEditor();
        click(ViewIds.sizeIcon34); // brush size 34
        long t = SystemClock.uptimeMillis();
        // Pointer ids 0 and 1, at x 100 and 200 on row 100.
        MotionEvent.PointerProperties[] fingers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        for (int i = 0; i < 2; i++) {
            fingers[i].id = i;
            at[i].x = 100 + 100 * i;
            at[i].y = 100;
        }
        touch(board, MotionEvent.ACTION_DOWN, 100, 100);
        for (int action : new int[]{MotionEvent.ACTION_POINTER_DOWN, MotionEvent.ACTION_POINTER_UP}) {
            // Pointer index 1 goes down and then up with both fingers unmoved, so the distance
            // between them never changes.
            board.dispatchTouchEvent(MotionEvent.obtain(t, t, action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                    2, fingers, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        touch(board, MotionEvent.ACTION_UP, 100, 100);

        // One stroke on row 40, screen x 40 to 280.
        drag(board, 40, 40, 280, 40);
        int preset = nextAndThirdPreset();
        // 8 screen pixels below the stroke: well inside a 34 pixel brush.
        assertEquals(hue(preset), hue(frame(board).getPixel(160, 48)), 10);
    }

    @Test
    public void nextWithNothingPaintedShowsNothingSelectedAndStaysOnStepOne() {
        openEditor();
        // The first visit opens hint 1; its next button shows hint 2.
        Dialog hint = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(ViewIds.hintText) != null).findFirst().get();
        TextView hintText = hint.findViewById(ViewIds.hintText);
        assertEquals(main.getString(StringResources.hintText1), hintText.getText().toString());
        hint.findViewById(ViewIds.hintNextButton).performClick();
        assertEquals(main.getString(StringResources.hintText2), hintText.getText().toString());

        // A tap without a move paints nothing.
        touch(board, MotionEvent.ACTION_DOWN, 160, 40);
        touch(board, MotionEvent.ACTION_UP, 160, 40);
        frame(board);
        click(ViewIds.nextButton);
        assertEquals(main.getString(StringResources.nothingSelected), ShadowToast.getTextOfLatestToast());
        // Still on step one: the brush tab shows, the colour list tab is gone and the list is not
        // in the layout.
        assertEquals(View.VISIBLE, main.findViewById(ViewIds.brushTab).getVisibility());
        assertEquals(View.GONE, main.findViewById(ViewIds.colorListTab).getVisibility());
        assertNull(main.findViewById(ViewIds.colorList));
    }

    @Test
    public void premiumSwatchStaysLockedWithoutRewardedAdAndUnlocksAfterOne() {
        openEditor();
        paintBand(40, 280);
        click(ViewIds.nextButton);
        click(ViewIds.selectionTab);
        View categories = main.findViewById(ViewIds.swatchList);
        // A 200-pixel swipe to the left.
        drag(categories, 300, 20, 100, 20); // scrolls the categories to Blue
        AppHost.settle();
        // The fifth category, index 4.
        tapItem(ViewIds.swatchList, 4);
        tapItem(ViewIds.colorGrid, 0);
        RewardedAd.setNextLoadSucceedsForTest(true); // only the reconnect after the failure loads one
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("Server Busy... Try Again!", ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isBusSubProHair", false));
        ViewGroup grid = main.findViewById(ViewIds.colorGrid);
        // A locked cell holds two children: the swatch and its lock mark.
        assertEquals(2, ((ViewGroup) grid.getChildAt(0)).getChildCount()); // swatch and lock mark

        tapItem(ViewIds.colorGrid, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        ViewSwitcher tabs = main.findViewById(ViewIds.viewSwitcher);
        // The recolour has finished once the tabs are back.
        AppHost.await(() -> tabs.getDisplayedChild() == 0);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("isBusSubProHair", false));
        assertEquals(1, ((ViewGroup) grid.getChildAt(0)).getChildCount());
        assertEquals(View.GONE, categories.findViewById(ViewIds.swatchLock).getVisibility());
        // The painted hair shows the swatch colour; compare shows the photo while held.
        int swatch = (Integer) ((AdapterView<?>) grid).getItemAtPosition(0);
        assertEquals(hue(swatch), hue(frame(board).getPixel(200, 40)), 10);
        // Only the down event is sent, so compare counts as held until the up event below.
        touch(main.findViewById(ViewIds.compareButton), MotionEvent.ACTION_DOWN, 1, 1);
        assertNear(PHOTO, frame(board).getPixel(200, 40), 8);
        touch(main.findViewById(ViewIds.compareButton), MotionEvent.ACTION_UP, 1, 1);
        assertEquals(hue(swatch), hue(frame(board).getPixel(200, 40)), 10);
    }
}
