/*
 * Checks BitmapUtils' sample-size arithmetic, its fit-inside scaling with EXIF turns, and
 * fitCenterRect, using native graphics under Robolectric. The halves() fixture has two colours
 * that reveal both the size and the direction of any turn, and assertEnds reads them near opposite
 * corners.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {
    /**
     * utils needs an application context for scaleBitmap; the other helpers are static and called
     * on the class.
     */
    private final BitmapUtils utils = new BitmapUtils(RuntimeEnvironment.getApplication());

    /**
     * Fills Options as a bounds-only decode would leave them, so calculateInSampleSize can be
     * tried on any raw size without a real image.
     */
    private static int sampleSize(int rawWidth, int rawHeight, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = rawWidth;
        options.outHeight = rawHeight;
        return BitmapUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    }

    /** 40 x 20, left half red, right half blue. */
    private static Bitmap halves() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(bitmap);
        // Clipping to the left 20 columns makes the following drawColor paint only that half red.
        canvas.clipRect(0, 0, 20, 20);
        canvas.drawColor(Color.RED);
        return bitmap;
    }

    private static void assertEnds(Bitmap bitmap, int width, int height, int first, int last) {
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
        // first: the top-left pixel's colour, last: the bottom-right one's
        assertEquals(first, bitmap.getPixel(1, 1));
        // Pixels one in from each corner stay clear of the colour blending at the edges of a
        // scaled bitmap.
        assertEquals(last, bitmap.getPixel(width - 2, height - 2));
    }

    @Test
    public void sampleSizeTakesTheSmallerRatioThenCapsThePixelCount() {
        // 500 x 300 already fits the 1000 x 1000 box, so nothing is subsampled.
        assertEquals(1, sampleSize(500, 300, 1000, 1000));
        // The ratios are 4 and 3; the smaller, 3, is expected.
        assertEquals(3, sampleSize(4000, 3000, 1000, 1000));
        // ratios 10 and 2 give 2, but 20 MP / 4 is over twice the requested area: 4
        assertEquals(4, sampleSize(10000, 2000, 1000, 1000));
        // a short side far under the box rounds to 0; the cap loop still gives 1
        assertEquals(1, sampleSize(3000, 40, 1000, 1000));
    }

    @Test
    public void scaleBitmapFitsWithoutUpscaling() {
        Bitmap small = halves();
        // A bitmap already inside the box with orientation 0 is expected back as the very same
        // object.
        assertSame(small, utils.scaleBitmap(small, 100, 100, 0));
        // 40 x 20 into 16 x 16: the width limits, scale 0.4, giving 16 x 8.
        assertEnds(utils.scaleBitmap(halves(), 16, 16, 0), 16, 8, Color.RED, Color.BLUE);
        // Here the height limits: 5 / 20 = 0.25 gives 10 x 5.
        assertEnds(utils.scaleBitmap(halves(), 40, 5, 0), 10, 5, Color.RED, Color.BLUE);
    }

    @Test
    public void scaleBitmapTurnsByExifOrientation() {
        // Orientation 3 is a half turn: the size is kept and the red half ends on the right, so
        // the corner colours swap.
        assertEnds(utils.scaleBitmap(halves(), 40, 40, 3), 40, 20, Color.BLUE, Color.RED);
        // 6 and 8 turn a quarter: the 10 x 20 box is met after the turn
        assertEnds(utils.scaleBitmap(halves(), 10, 20, 6), 10, 20, Color.RED, Color.BLUE);
        // After a quarter turn the bitmap is 20 x 40, so the 10 x 20 box means scale 0.5; 6 and 8
        // turn opposite ways, which shows in which colour lands top-left.
        assertEnds(utils.scaleBitmap(halves(), 10, 20, 8), 10, 20, Color.BLUE, Color.RED);
    }

    @Test
    public void fitCenterRectCentresTheSourceShape() {
        // 200 x 100 in 400 x 400: scale 2 gives 400 x 200, leaving 100 above and below.
        assertEquals(new RectF(0, 100, 400, 300), BitmapUtils.fitCenterRect(200, 100, 400, 400));
        // The tall case: 200 x 400, with 100 on each side.
        assertEquals(new RectF(100, 0, 300, 400), BitmapUtils.fitCenterRect(100, 200, 400, 400));
    }
}
