/*
 * Checks the crop screen against photos built from four coloured quarters. quarters() paints the
 * test photo and assertQuarters() reads back the four quarter centres, so every orientation check
 * comes down to which colour ends up in which corner. shown() waits for the crop view's bitmap,
 * and crop() taps Crop and decodes the working file once the start screen exists. The tests cover
 * EXIF rotation, the flip and rotate menu items adding up, the number of streams a load opens and
 * closes, and a file that is not an image.
 */
package ultimate.hairandeyecolorchanger.labs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;

import com.edmodo.cropper.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.media.BitmapUtils;

/** The crop screen: the photo as loaded, its flips and rotation, and the crop. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCropFragmentTest {
    private static final int R = Color.RED, G = Color.GREEN, B = Color.BLUE, Y = Color.YELLOW;

    /** A w x h photo in four quarters: red, green over blue, yellow. */
    static Bitmap quarters(int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {R, G, B, Y};
        Paint paint = new Paint();
        // i % 2 picks the column and i / 2 picks the row, so i = 0 to 3 fill top-left, top-right,
        // bottom-left and bottom-right. For 40 x 20, i = 3 is the rectangle from (20, 10) to (40,
        // 20).
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * w / 2f, i / 2 * h / 2f, (i % 2 + 1) * w / 2f, (i / 2 + 1) * h / 2f, paint);
        }
        return bitmap;
    }

    /** The colours at the centres of the bitmap's quarters match tl, tr, bl, br (JPEG tolerance). */
    static void assertQuarters(Bitmap bitmap, int... colors) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        for (int i = 0; i < 4; i++) {
            // Samples each quarter's centre: for a 40 x 20 bitmap these are (10, 5), (30, 5), (10,
            // 15) and (30, 15).
            int got = bitmap.getPixel((2 * (i % 2) + 1) * w / 4, (2 * (i / 2) + 1) * h / 4);
            int want = colors[i];
            // Each channel may be off by up to 59. That is loose enough for JPEG loss, yet any two
            // of these four pure colours differ by 255 in at least one channel.
            assertTrue("quarter " + i + ": " + Integer.toHexString(got),
                    Math.abs(Color.red(got) - Color.red(want)) < 60
                            && Math.abs(Color.green(got) - Color.green(want)) < 60
                            && Math.abs(Color.blue(got) - Color.blue(want)) < 60);
        }
    }

    static Bitmap shown(Activity activity) {
        // The CropImageView's first child is the image view that shows the loaded photo.
        ImageView image = (ImageView) ((CropImageView) activity.findViewById(ViewIds.cropImageView)).getChildAt(0);
        AppHost.await(() -> image.getDrawable() != null);
        return ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Taps Crop; once the start screen is open, returns the working file's image. */
    private static Bitmap crop(Activity activity) {
        activity.findViewById(ViewIds.cropButton).performClick();
        AppHost.await(() -> ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("startScreen") != null);
        // The working file is the internal temp file that BitmapUtils names.
        return BitmapFactory.decodeFile(new BitmapUtils(activity).getInternalTempFile().getPath());
    }

    @Test
    public void photoTurnedByExifIsCroppedIntoWorkingFileAndStartScreen() throws Exception {
        Uri photo = AppHost.photo("exif6", quarters(40, 20));
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A quarter-turn orientation tag on a 40 x 20 photo. The shown bitmap must be turned
        // clockwise to 20 x 40, so the left column read upwards (blue, red) becomes the top row,
        // and yellow, green the bottom row.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Activity activity = AppHost.openFromGallery(photo);

        Bitmap shown = shown(activity);
        assertEquals(20, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertQuarters(shown, B, R, Y, G);

        Bitmap saved = crop(activity);
        // Only the 1 : 2 shape of the saved image is checked, not its exact size.
        assertEquals(2 * saved.getWidth(), saved.getHeight());
        assertQuarters(saved, B, R, Y, G);
    }

    /** The load's three reads of the photo (bounds, pixels, EXIF) each close their stream. */
    @Test
    public void photoLoadClosesEachStreamItOpens() {
        AppHost.mountStorage();
        File camera = new BitmapUtils(RuntimeEnvironment.getApplication()).getExternalCameraFile();
        // The URI under the app's own FileProvider authority, the package name plus
        // ".fileprovider", for the external camera file.
        Uri cameraUri = FileProvider.getUriForFile(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication().getPackageName() + ".fileprovider", camera);
        List<boolean[]> closed = new ArrayList<>();
        // Each open of that URI adds a fresh flag and returns a stream that sets the flag when it
        // is closed.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(cameraUri, () -> {
            boolean[] flag = new boolean[1];
            closed.add(flag);
            try {
                return new FilterInputStream(new FileInputStream(camera)) {
                    @Override
                    public void close() throws IOException {
                        flag[0] = true;
                        super.close();
                    }
                };
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        });

        shown(AppHost.openFromGallery(AppHost.photo("streams", quarters(40, 20))));

        // Loading the gallery photo must open this URI exactly three times, and every one of those
        // streams must be closed.
        assertEquals(3, closed.size());
        for (boolean[] flag : closed) {
            assertTrue(flag[0]);
        }
    }

    @Test
    public void flipsAndRotationAddUpOnTheShownPhoto() {
        Activity activity = AppHost.openFromGallery(AppHost.photo("plain", quarters(40, 20)));
        assertQuarters(shown(activity), R, G, B, Y);

        // The horizontal flip swaps the columns (G R / Y B). The vertical flip then swaps the rows
        // (Y B / G R). A clockwise quarter turn then gives G Y / R B at 20 x 40.
        shadowOf(activity).clickMenuItem(ViewIds.flipHorizontal);
        assertQuarters(shown(activity), G, R, Y, B);
        shadowOf(activity).clickMenuItem(ViewIds.flipVertical);
        assertQuarters(shown(activity), Y, B, G, R);
        shadowOf(activity).clickMenuItem(ViewIds.rotate);
        Bitmap turned = shown(activity);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        assertQuarters(turned, G, Y, R, B);

        // the crop takes the turned photo
        assertQuarters(crop(activity), G, Y, R, B);
    }

    @Test
    public void photoThatCannotBeDecodedClosesTheEditorWithToast() throws Exception {
        File notPhoto = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.jpg");
        // The bytes are plain text, so decoding fails despite the .jpg name.
        Files.write(notPhoto.toPath(), "not a photo".getBytes());
        Activity activity = AppHost.openFromGallery(Uri.fromFile(notPhoto));
        // The editor finishes by itself, and the wait ends once isFinishing turns true.
        AppHost.await(activity::isFinishing);
        assertEquals(activity.getString(StringResources.photo_load_error), ShadowToast.getTextOfLatestToast());
    }
}
