/*
 * Loads a photo from a content Uri string through the context's content resolver. It decodes a
 * subsampled bitmap bounded by a maximum dimension taken from BitmapUtils, then passes it through
 * scaleBitmap together with its EXIF orientation. The constructor shows a progress dialog, call()
 * does the decoding, and deliverResult closes the dialog. deliverResult then either forwards the
 * bitmap to the callback or, on null, shows an error toast and finishes the activity.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import androidx.exifinterface.media.ExifInterface;

import app.media.BitmapUtils;
import app.media.ProgressDialogHelper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

class PhotoLoadTask implements Callable<Bitmap> {

    private final WeakReference<Context> contextRef;
    private final PhotoLoadCallback callback;
    private final String imagePath;
    /**
     * Supplies the maximum dimension and the final scale and orientation step.
     */
    private final BitmapUtils bitmapHelper;


    PhotoLoadTask(final Context activity, final PhotoLoadCallback callback, final String photoPath) {
        contextRef = new WeakReference<>(activity);
        bitmapHelper = new BitmapUtils(activity);
        this.callback = callback;
        imagePath = photoPath;
        // The progress dialog opens at construction, before call() runs, and only deliverResult
        // dismisses it.
        ProgressDialogHelper.showProgress(contextRef.get(), contextRef.get().getString(StringResources.photo_loading_progress), contextRef.get().getString(StringResources.progress_message));
    }

    @Override
    public Bitmap call() {
        return decodeScaled(imagePath);
    }

    /*
     *	Decodes the bitmap behind a Uri string with a reduced
     *	sample size and applies its EXIF orientation.
     *
     * 	@param	fileUri the Uri string to fetch the bitmap from
     * 	@return	the scaled bitmap, <b>null</b> if the
     * 			bitmap cannot be decoded.
     */
    private Bitmap decodeScaled(String fileUri) {
        // The Uri is opened three times, for bounds, then pixels, then EXIF, since each read
        // consumes its stream.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream fills outWidth and outHeight without
        // allocating any pixels.
        options.inJustDecodeBounds = true;
        Bitmap bitmap=null;
        ExifInterface exif = null;
        try (InputStream stream = contextRef.get().getContentResolver().openInputStream(Uri.parse(fileUri))) {
            BitmapFactory.decodeStream(stream, null, options);
        } catch (IOException e) {
            e.printStackTrace();
        }

        int maxDimension, orientation = 0;

        try {
            maxDimension = bitmapHelper.getMaxDimension();
            // Derives the subsample factor from the measured bounds and maxDimension, the same
            // limit used again for the final scale.
            options.inSampleSize = BitmapUtils.calculateInSampleSize(options, maxDimension, maxDimension);

        } catch (final NullPointerException e) {
            // A NullPointerException in this step yields null, which deliverResult turns into the
            // error toast and finishing the activity.
            return null;
        }

        // Leaving bounds-only mode makes the second pass decode real pixels at inSampleSize.
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // 16 * 1024 gives the decoder a 16 KB scratch buffer.
        options.inTempStorage = new byte[16 * 1024];

        try (InputStream stream = contextRef.get().getContentResolver().openInputStream(Uri.parse(fileUri))) {
            bitmap = BitmapFactory.decodeStream(stream, null, options);
        } catch (final IOException e) {
            e.printStackTrace();
        }

        // A failed decode skips the EXIF read and the scaling, and the caller receives null.
        if(bitmap == null) {
            return null;
        }
        try (InputStream stream = contextRef.get().getContentResolver().openInputStream(Uri.parse(fileUri))) {
            if (stream != null) {
                exif = new ExifInterface(stream);
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }

        if (exif != null) {
            // A missing tag returns ORIENTATION_UNDEFINED, which is 0, the same value left when no
            // EXIF could be read.
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
        }

        // Both branches scale to the same maxDimension bound; only a nonzero orientation is handed
        // on to scaleBitmap.
        if (orientation != 0) {
            bitmap = bitmapHelper.scaleBitmap(bitmap, maxDimension, maxDimension, orientation);
        } else {
            bitmap = bitmapHelper.scaleBitmap(bitmap, maxDimension, maxDimension, 0);
        }
        return bitmap;
    }

    // dismisses the progress dialog and hands the bitmap on, or closes the activity if decoding failed
    protected void deliverResult(final Bitmap result) {
        if (contextRef.get() != null) {
            // The context is cast to Activity, so it must be one; the dismissal is skipped once
            // that activity is finishing or destroyed.
            if (!((Activity) contextRef.get()).isFinishing() && !((Activity) contextRef.get()).isDestroyed()) {
                ProgressDialogHelper.dismissProgress();
            }
        }
        if (result == null) {
            // With no context left there is nothing to show or close, so a failed load just stops
            // here.
            if (contextRef.get() == null) {
                return;
            }
            Toast.makeText(contextRef.get(), contextRef.get().getString(StringResources.photo_load_error), Toast.LENGTH_LONG).show();
            ((Activity) contextRef.get()).finish();
        }else {
            callback.onBitmap(result);
        }
    }
}
