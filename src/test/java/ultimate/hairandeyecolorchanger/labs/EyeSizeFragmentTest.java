/*
 * Drives the hair editor through gallery load, crop and the start screen's edit button, then
 * checks that the size strip's marked icon and its seek bar always agree. The strip is the view of
 * whichever child fragment sits in the editor's tool container. marked() reads which of the twelve
 * icons currently draws the selected image, and touch() turns a progress value into a tap position
 * on the bar. The icon click and the two seek bar touches run in that order on the same strip, so
 * each step starts from the size the step before left.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The brush size strip of the hair editor: the marked icon follows the icon tapped or the seek bar. */
@RunWith(RobolectricTestRunner.class)
public class EyeSizeFragmentTest {
    /**
     * marked() scans only these ids and in this order, so an icon left out here could never be
     * reported as marked.
     */
    private static final int[] ICONS = {ViewIds.sizeIcon1, ViewIds.sizeIcon4, ViewIds.sizeIcon7,
            ViewIds.sizeIcon10, ViewIds.sizeIcon13, ViewIds.sizeIcon16, ViewIds.sizeIcon19,
            ViewIds.sizeIcon22, ViewIds.sizeIcon25, ViewIds.sizeIcon28, ViewIds.sizeIcon31,
            ViewIds.sizeIcon34};

    @Test
    public void iconAndSeekBarMarkTheSameSize() {
        FragmentActivity activity = (FragmentActivity) AppHost.openFromGallery(
                AppHost.photo("hair", Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888)));
        // The crop view's first child gets its drawable only once the photo has loaded, and the
        // crop button is tapped only after that.
        AppHost.await(() -> ((ImageView) ((ViewGroup) activity.findViewById(ViewIds.cropImageView))
                .getChildAt(0)).getDrawable() != null);
        activity.findViewById(ViewIds.cropButton).performClick();
        AppHost.await(() -> activity.getSupportFragmentManager().findFragmentByTag("startScreen") != null);
        AppHost.settle();
        activity.getSupportFragmentManager().findFragmentByTag("startScreen").getView()
                .findViewById(ViewIds.editButton).performClick();
        AppHost.settle();
        Fragment editor = activity.getSupportFragmentManager().findFragmentByTag("workNewMain");
        View strip = editor.getChildFragmentManager().findFragmentById(ViewIds.toolContainer).getView();
        SeekBar bar = strip.findViewById(ViewIds.sizeSeekBar);
        // Sizes run 1, 4, 7 ... 34; the editor starts at 22.
        assertEquals(ViewIds.sizeIcon22, marked(strip));
        assertEquals(22, bar.getProgress());

        strip.findViewById(ViewIds.sizeIcon13).performClick();
        assertEquals(ViewIds.sizeIcon13, marked(strip));
        assertEquals(13, bar.getProgress());

        // Touched and let go where the thumb is: size 13 stays marked.
        touch(bar, 13);
        assertEquals(13, bar.getProgress());
        assertEquals(ViewIds.sizeIcon13, marked(strip));

        // A drag ending at progress 31 is size 31.
        touch(bar, 31);
        assertEquals(31, bar.getProgress());
        assertEquals(ViewIds.sizeIcon31, marked(strip));
    }

    /** A touch on the seek bar, let go where it went down: at progress 1 to 34. */
    private static void touch(SeekBar bar, int progress) {
        // Maps progress onto the track between the two paddings, with 1 at the left end and 34 at
        // the right, in 33 equal steps: for progress 13 the touch lands 12/33 of the track's width
        // in from the left padding.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (progress - 1) / 33f;
        long now = SystemClock.uptimeMillis();
        // Down and up at the same x, 50 ms apart, so the bar sees a tap with no movement in
        // between.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 5, 0));
    }

    /** The one icon showing the selected image; fails when more than one does. */
    private static int marked(View strip) {
        int found = 0;
        for (int id : ICONS) {
            ImageView icon = strip.findViewById(id);
            // An icon counts as marked when Robolectric's shadow records that its drawable was
            // made from the selected resource. The assertion before the assignment fails as soon
            // as a second marked icon turns up.
            if (shadowOf(icon.getDrawable()).getCreatedFromResId() == DrawableResources.eyeSelected) {
                assertEquals(0, found);
                found = id;
            }
        }
        // Returns 0 when no icon is marked.
        return found;
    }
}
