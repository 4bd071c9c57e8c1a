/*
 * PhotoCropFragment implements it; onFileSaved opens StartScreenFragment unless state is saved.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.graphics.Bitmap;

 /**
  * Implemented by EditorFragment, which passes itself to SaveFileTask for the finished result.
  */
 interface SaveFileCallback {
        void onFileSaved(Bitmap bitmap);
    }
