package ultimate.hairandeyecolorchanger.labs;

import android.graphics.Bitmap;

/**
 * Receives a decoded photo; EditorFragment3 places it in the editor view.
 */
interface BitmapCallback2 {
    void onBitmapReady(final Bitmap bitmap);
}
