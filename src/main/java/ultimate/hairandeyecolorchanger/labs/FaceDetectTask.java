/*
 * Runs Play Services face detection on one bitmap, with all landmarks requested and tracking off,
 * and returns the faces in a SparseArray. The constructor shows a progress dialog at once. Only
 * onFacesDetected dismisses that dialog and hands the faces to the callback, so the result must go
 * through it after call() for the dialog to close.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;

import app.media.ProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import com.google.android.gms.vision.Frame;

import com.google.android.gms.vision.face.FaceDetector;

class FaceDetectTask implements Callable<SparseArray> {
    /**
     * Held weakly so the task does not keep the screen's context alive; every use reads it again
     * through get().
     */
    private final WeakReference<Context> contextRef;
    private final Bitmap bitmap;
    private final SparseArrayConsumer callback;
    FaceDetectTask(final Bitmap bitmap, final Context context, final SparseArrayConsumer callback) {
        this.bitmap = bitmap;
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        ProgressDialogHelper.showProgress(contextRef.get(), contextRef.get().getString(StringResources.face_detection_progress), contextRef.get().getString(StringResources.progress_message));
    }
    @Override
    public SparseArray call() {
        return detectFaces();
    }
    protected SparseArray detectFaces() {
        FaceDetector detector = new FaceDetector.Builder(contextRef.get())
                .setTrackingEnabled(false)
                .setLandmarkType(FaceDetector.ALL_LANDMARKS)
                .build();
        Frame frame = new Frame.Builder()
                .setBitmap(bitmap)
                .build();
        SparseArray faces = detector.detect(frame);
        // free the detector once the single frame is processed
        detector.release();
        return faces;
    }
    protected void onFacesDetected(final SparseArray faces) {
        // The callback runs even when the context is gone; only the dismissal needs a live context
        // that is an Activity and is not finishing.
        if (contextRef.get() != null) {
            if (!((Activity) contextRef.get()).isFinishing()) {
                ProgressDialogHelper.dismissProgress();
            }
        }
        callback.accept(faces);
    }
}
