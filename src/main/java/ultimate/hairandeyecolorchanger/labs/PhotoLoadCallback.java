/*
 * PhotoCropFragment implements this and passes itself to PhotoLoadTask.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.graphics.Bitmap;

/**
 * Receives a finished Bitmap through onBitmap.
 */
interface PhotoLoadCallback {
    void onBitmap(Bitmap result);
}
