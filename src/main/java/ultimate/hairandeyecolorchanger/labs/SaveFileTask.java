/*
 * Writes a bitmap as a JPEG to an internal temp file supplied by BitmapUtils. The constructor
 * shows a progress dialog, call does the write, and onFinished dismisses the dialog and notifies
 * the callback.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import app.media.BitmapUtils;
import app.media.ProgressDialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

class SaveFileTask implements Callable<Void> {

    private boolean saved = false;
    private Bitmap bitmap;
    private final BitmapUtils fileHelper;
    private final WeakReference contextRef;
    private final SaveFileCallback callback;

    SaveFileTask(Context context, Bitmap bitmap, SaveFileCallback callback) {
        this.contextRef = new WeakReference(context);
        this.bitmap = bitmap;
        this.fileHelper = new BitmapUtils(context);
        this.callback = callback;
        ProgressDialogHelper.showProgress(context, null, context.getResources().getString(StringResources.savingMessage));
    }

    @Override
    public Void call() {
        return saveInBackground();
    }

    protected Void saveInBackground() {
        // A null bitmap leaves saved false, so no callback follows.
        if (bitmap == null)
            return null;

        File outputFile = fileHelper.getInternalTempFile();
        String filename = outputFile.getAbsolutePath();
        // The try-with-resources closes the stream even when compress throws.
        try (FileOutputStream out = new FileOutputStream(filename)) {
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    protected void onFinished(Void result) {
        if ((contextRef.get() != null) && !((Activity)contextRef.get()).isFinishing()) {
            ProgressDialogHelper.dismissProgress();
        }
        // Only success is reported, always with a null argument; a failed write produces no
        // callback at all.
        if (saved)
            callback.onFileSaved(null);
    }
}
