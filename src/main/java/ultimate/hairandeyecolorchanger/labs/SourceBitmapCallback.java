/*
 * StartScreenFragment implements it and shows the bitmap in its zoomable view.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.graphics.Bitmap;

/**
 * Receives the working image the screen edits.
 */
interface SourceBitmapCallback {
    void onBitmapReady(final Bitmap bitmap);
}
