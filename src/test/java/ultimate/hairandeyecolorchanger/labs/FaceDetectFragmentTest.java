/*
 * Runs eye detection on a plain one-colour photo and follows the eye screens that come after it.
 * detectEye() opens the start screen, taps Detect Eye and waits until the next button is enabled,
 * then hands back the marker view. next() taps that button and returns whatever fragment is on top
 * afterwards. The first test relies on no face being found and checks the default marker
 * positions, a drag on the left outline, back navigation between the eyes and the arguments passed
 * to the lens screen. The second gives the marker view two faces and checks that tapping one
 * passes on its eye landmarks.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.vision.face.Contour;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Eye markers from face detection, then the left and right eye outline editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceDetectFragmentTest {
    /**
     * Set by detectEye(). top() and next() read it, so detectEye() must run first in each test.
     */
    private AppCompatActivity activity;

    /** Photo, crop, start screen, Detect Eye; returns the marker view once detection is done. */
    private EyeSelectView detectEye() {
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 160, 120));
        activity = (AppCompatActivity) AppHost.openStartScreen("face", photo);
        top().getView().findViewById(ViewIds.detectEyeButton).performClick();
        // The next button turning enabled is the signal that detection has finished.
        AppHost.await(() -> top().getView().findViewById(ViewIds.eyeNextButton).isEnabled());
        assertTrue(top() instanceof FaceDetectFragment);
        // The marker view is the first child of the eye image frame.
        return (EyeSelectView) ((ViewGroup) top().getView().findViewById(ViewIds.eyeImageFrame)).getChildAt(0);
    }

    private Fragment top() {
        return AppHost.top(activity);
    }

    private Fragment next() {
        top().getView().findViewById(ViewIds.eyeNextButton).performClick();
        AppHost.settle();
        return top();
    }

    @Test
    public void noFaceGivesDefaultMarkersThenLeftAndRightOutlines() {
        EyeSelectView markers = detectEye();
        Bitmap work = markers.sourceBitmap;
        // With no face the markers take defaults: x at w/2 minus or plus w/8, and y a quarter of
        // the way down plus the handle radius, converted from view pixels to photo pixels through
        // the marker view's vertical scale. For a 400-wide working bitmap the markers would sit at
        // x 150 and 250.
        float w = work.getWidth(), y = work.getHeight() / 4f
                + activity.getResources().getDimension(DimenIds.eyeHandleRadius) / markers.scaleY;

        Fragment outline = next();
        assertArrayEquals(new float[] {w / 2 - w / 8, y}, outline.getArguments().getFloatArray("leftEye"), 0.01f);
        assertArrayEquals(new float[] {w / 2 + w / 8, y}, outline.getArguments().getFloatArray("rightEye"), 0.01f);
        EyeEditorView editor = (EyeEditorView) ((ViewGroup) outline.getView().findViewById(ViewIds.eyeImageFrame)).getChildAt(0);
        assertEquals("L", editor.eyeIndication);
        // The left circle is dragged by (16, 8) view pixels: that over the editor's zoom in photo pixels.
        float zoom = editor.matrix.mapRadius(1), cx = editor.center.x, cy = editor.center.y;
        long now = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, cx + 16, cy + 8, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, cx + 16, cy + 8, 0));

        // The outline screen stays the same fragment for both eyes. Only the editor's eye flag and
        // the action bar title change.
        assertEquals(outline, next());
        assertEquals("R", editor.eyeIndication);
        assertEquals(activity.getString(StringResources.rightEye) + " : " + activity.getString(StringResources.fitOutline),
                activity.getSupportActionBar().getTitle());
        // Back on the right eye returns to the left one as it was left, then on again.
        activity.onBackPressed();
        assertEquals("L", editor.eyeIndication);
        assertEquals(activity.getString(StringResources.leftEye) + " : " + activity.getString(StringResources.fitOutline),
                activity.getSupportActionBar().getTitle());
        // Forward again to the right eye, so the next tap leaves the outline screen.
        next();

        Fragment lenses = next();
        assertTrue(lenses instanceof LensEditorFragment);
        // Each circle: centre and radius in photo pixels, then the top and bottom handles.
        float[] left = lenses.getArguments().getFloatArray("leftEye");
        float[] right = lenses.getArguments().getFloatArray("rightEye");
        // The left centre is the default marker moved by the drag: with a zoom of 2, (16, 8) view
        // pixels become (8, 4) photo pixels. The right centre keeps its default, so neither the
        // drag nor going back and forth moved it.
        assertArrayEquals(new float[] {w / 2 - w / 8 + 16 / zoom, y + 8 / zoom}, new float[] {left[0], left[1]}, 0.01f);
        assertArrayEquals(new float[] {w / 2 + w / 8, y}, new float[] {right[0], right[1]}, 0.01f);
        // The radius must be positive, indices 3 and 4 must lie above the centre's y, and indices
        // 5 and 6 must lie below it.
        assertTrue(left[2] > 0 && left[3] < left[1] && left[4] < left[1] && left[5] > left[1] && left[6] > left[1]);
    }

    @Test
    public void tappedFaceOfSeveralGivesItsLandmarks() {
        EyeSelectView markers = detectEye();
        // This host's detector finds no face; these two (centre, size, eyes) stand for what it reports on a group
        // photo, handed to the markers as FaceDetectFragment.accept does. The second one is tapped.
        SparseArray<Face> faces = new SparseArray<>();
        faces.put(0, face(50, 50, 80, 30, 40, 60, 40));
        faces.put(1, face(250, 70, 100, 225, 60, 275, 62));
        markers.setEyeFaces(faces);
        // The tap point is the second face's position taken from photo to view coordinates: scaled
        // first, then shifted by the image's top-left corner inside the view.
        float x = 250 * markers.scaleX + markers.imageBounds.left, y = 70 * markers.scaleY + markers.imageBounds.top;
        markers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        markers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));

        Fragment outline = next();
        // The tapped face's left and right eye landmarks reach the outline screen's arguments
        // unchanged. The first face's eyes would have given (30, 40) and (60, 40).
        assertArrayEquals(new float[] {225, 60}, outline.getArguments().getFloatArray("leftEye"), 0.01f);
        assertArrayEquals(new float[] {275, 62}, outline.getArguments().getFloatArray("rightEye"), 0.01f);
    }

    /**
     * Builds a face at the given position, passing size twice and carrying only the two eye
     * landmarks. All the other constructor values are the same for every face built here.
     */
    private static Face face(float cx, float cy, float size, float lx, float ly, float rx, float ry) {
        Landmark[] eyes = {new Landmark(new PointF(lx, ly), Landmark.LEFT_EYE), new Landmark(new PointF(rx, ry), Landmark.RIGHT_EYE)};
        return new Face(0, new PointF(cx, cy), size, size, 0, 0, 0, eyes, new Contour[0], 1, 1, 0, 1);
    }
}
