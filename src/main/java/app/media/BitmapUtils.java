/*
 * Helpers for sizing, rotating and storing photos. Static methods compute sample sizes, fitted
 * rectangles and rotated copies without keeping state. Instance methods use the stored Context to
 * locate the app's files directories for a temp file and a camera file. scaleBitmap combines
 * aspect-preserving downscaling with an EXIF rotation in a single bitmap creation and recycles its
 * input when it returns a new bitmap. getMaxDimension supplies a size limit based on the heap.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.os.Environment;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
    private Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * Rotation, then scale, are appended to whatever the passed matrix already holds, so reusing
     * one matrix across calls stacks the transforms.
     */
    public static Bitmap rotateAndScale(Matrix matrix, Bitmap decodedBmp, float degrees, float scalePercentW, float scalePercentH) {
        matrix.postRotate(degrees);
        matrix.postScale(scalePercentW, scalePercentH);
        return Bitmap.createBitmap(decodedBmp, 0, 0, decodedBmp.getWidth(), decodedBmp.getHeight(), matrix, true);
    }

    /**
     * options must already hold outWidth and outHeight, as after a decode with inJustDecodeBounds
     * set.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int width, int height) {
        final int rawHeight = options.outHeight;
        final int rawWidth = options.outWidth;
        int inSampleSize = 1;

        if (rawHeight > height || rawWidth > width) {
            inSampleSize = Math.min(Math.round((float) rawHeight / (float) height),
                    Math.round((float) rawWidth / (float) width));
        }

        final float totalPixels = rawWidth * rawHeight;
        final float totalReqPixelsCap = width * height * 2;
        // The loop caps the decoded pixel count at twice the requested area. For example, raw
        // 4000x3000 into 2000x100 starts at min(30, 2) = 2. That leaves 3,000,000 pixels against a
        // cap of 400,000, so the size climbs to 6, which leaves about 333,000 pixels.
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    public static RectF fitCenterRect(int srcW, int srcH, int dstW, int dstH) {
        float left, top;
        float right = dstW;
        float bottom = dstH;

        // This picks the axis that limits the fit. For example, src 400x200 into dst 300x300
        // compares 1.5 with 0.75 and takes the else branch: bottom = 150, top = 75, giving
        // RectF(0, 75, 300, 225). Until the final line, right and bottom hold the width and
        // height.
        if (dstH / (float)srcH <= dstW / (float)srcW) {
            right = dstH * srcW / (float)srcH;
            left = dstW/2f - right / 2;
            top = 0f;
        } else {
            bottom = dstW * srcH / (float)srcW;
            left = 0f;
            top = dstH/2f - bottom / 2f;
        }

        return new RectF(left, top, left+right, top+bottom);
    }

    private void applyExifOrientation(Matrix matrix, int orientation) {

        // Flip and transpose values leave the matrix unchanged. Rotating by -90 for 270 gives the
        // same turn.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                break;
        }
    }

    public void copyStreamToFile(InputStream in, File dst) {
        OutputStream out = null;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                out = java.nio.file.Files.newOutputStream(dst.toPath());
            } else {
                out = new FileOutputStream(dst);
            }
            byte[] buf = new byte[1024];
            int len;
            // Copies in 1 KB chunks until read returns -1. Any exception is only printed, never
            // rethrown, so the caller gets no sign of failure. Both streams are closed in finally
            // even on failure.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public int getMaxDimension() {
        Runtime rt = Runtime.getRuntime();
        // The heap limit in MB picks the tier. For example, 192 MB returns 1920 and 48 MB returns
        // 900.
        double maxMemory = rt.maxMemory() / (1024.0 * 1024.0);
        if (maxMemory >= 128) {
            return 1920;
        } else if (maxMemory >= 64) {
            return 1280;
        } else if (maxMemory >= 32) {
            return 900;
        } else {
            return 700;
        }
    }

    public File getInternalTempFile() {
        String name = ".temp1";
        String state = Environment.getExternalStorageState();
        File name_file = null;
        // Returns null when external storage is not mounted or the file cannot be created. An
        // existing file is reused as it is, contents included.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            name_file = new File(context.getFilesDir(), name);
            if (name_file.exists())
                return name_file;
            else {
                try {
                    if (!name_file.createNewFile())
                        name_file = null;
                } catch (IOException e) {
                    name_file = null;
                }

            }
        }
        return name_file;
    }

    public File getExternalCameraFile() {
        String name = ".cam1";
        String state = Environment.getExternalStorageState();
        File cam_file = null;
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            cam_file = new File(context.getExternalFilesDir(null), name);
            try {
                // An existing file is deleted and created again empty. If the delete fails, the
                // old file is returned with its contents.
                if (!cam_file.exists() || (cam_file.exists() && cam_file.delete())) {
                    if (!cam_file.createNewFile()) cam_file = null;
                }
            } catch (IOException e) {

            }
        }
        return cam_file;
    }

    /**
     * Scale the supplied bitmap to fit within dstWidth x dstHeight and apply the
     * orientation
     *
     * @param unscaledBitmap The bitmap to scale
     * @param dstWidth       The desired width of the final bitmap
     * @param dstHeight      The desired height of the final bitmap
     * @param orientation    Orientation
     * @return The scaled bitmap.
     */
    public Bitmap scaleBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, int orientation) {

        int srcWidth = unscaledBitmap.getWidth();
        int srcHeight = unscaledBitmap.getHeight();


        // The sizes are swapped because rotation is applied after scaling. After a quarter turn,
        // the scaled width becomes the output height.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            int temp = dstWidth;
            dstWidth = dstHeight;
            dstHeight = temp;
        }

        double widthRatio = (double) srcWidth / dstWidth;
        double heightRatio = (double) srcHeight / dstHeight;
        boolean scaled = true;

        // For example, src 4000x3000 into 1920x1920 gives ratios 2.08 and 1.56. The width branch
        // then sets the height to 3000*1920/4000 = 1440, for a 1920x1440 result. A source that
        // already fits is never enlarged.
        if (srcWidth <= dstWidth && srcHeight <= dstHeight) {
            dstWidth = srcWidth;
            dstHeight = srcHeight;
            scaled = false;
        } else if (widthRatio > heightRatio) {
            dstHeight = (int) ((double) srcHeight * ((double) dstWidth / (double) srcWidth));
        } else {
            dstWidth = (int) ((double) srcWidth * ((double) dstHeight / (double) srcHeight));
        }

        // An unscaled bitmap comes back untouched only with orientation 0. Other values, such as
        // the EXIF normal value, take the matrix path, where applyExifOrientation adds no
        // rotation.
        if (!(scaled || orientation != 0)) {
            return unscaledBitmap;
        }
        Bitmap scaledBitmap;
        if (orientation == 0) {
            scaledBitmap = Bitmap.createScaledBitmap(unscaledBitmap, dstWidth, dstHeight, true);
        } else {
            Matrix m = new Matrix();
            m.postScale((float) dstWidth / srcWidth, (float) dstHeight / srcHeight);
            applyExifOrientation(m, orientation);
            scaledBitmap = Bitmap.createBitmap(unscaledBitmap, 0, 0, srcWidth, srcHeight, m, true);
        }
        // When a new bitmap was made, the input is recycled, and callers must not draw it
        // afterwards. Bitmap creation can return the same instance when nothing changes, and this
        // check keeps that instance alive.
        if (unscaledBitmap != scaledBitmap) {
            unscaledBitmap.recycle();
        }
        return scaledBitmap;
    }
}
