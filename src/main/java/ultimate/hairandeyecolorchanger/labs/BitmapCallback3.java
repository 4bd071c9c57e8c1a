package ultimate.hairandeyecolorchanger.labs;

import android.graphics.Bitmap;

/**
 * Receives a finished Bitmap through onBitmap.
 */
interface BitmapCallback3 {
    void onBitmap(Bitmap result);
}
