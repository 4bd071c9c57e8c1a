/*
 * Saves a bitmap as a JPEG in a public pictures subfolder named by the saveFolder string and
 * reports where it went. The constructor shows a progress dialog, call does the writing, and
 * onFinished dismisses the dialog and passes savedPath and saved to the SaveCallback. onFinished
 * therefore reports a real result only after call has returned. On Android Q and later the image
 * goes through MediaStore and savedPath ends as the content URI string. On older versions it is
 * written straight to a file and savedPath is that file's absolute path.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import app.media.ProgressDialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

class SaveBitmapTask implements Callable<Void> {

    /**
     * Set true only when compress reports success.
     */
    private boolean saved = false;
    private final Bitmap bitmap;
    /**
     * Stays empty if the folder for older versions cannot be created.
     */
    private String savedPath = "";
    private final WeakReference contextRef;
    private final SaveCallback callback;

    SaveBitmapTask(Context context, Bitmap bitmap, SaveCallback callback) {
        this.bitmap = bitmap;
        this.callback = callback;
        this.contextRef = new WeakReference(context);
        // The dialog is shown at construction, before call runs.
        ProgressDialogHelper.showProgress(context, context.getResources().getString(StringResources.savingTitle), context.getResources().getString(StringResources.savingMessage));
    }

    private void writeToMediaStore(Context context, Bitmap bitmap,
                                   Bitmap.CompressFormat format, String mimeType,
                                   String displayName) throws IOException {
        // With RELATIVE_PATH the file is placed under Pictures/<saveFolder>.
        String directory = Environment.DIRECTORY_PICTURES + File.separator + context.getString(StringResources.saveFolder);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
        ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");

            stream = resolver.openOutputStream(uri);

            if (stream == null)
                throw new IOException("Failed to get output stream.");

            // A recycled bitmap counts as a failure and is never passed to compress.
            if (bitmap.isRecycled() || !bitmap.compress(format, 90, stream)) {
                throw new IOException("Failed to save bitmap.");
            }
            saved = true;
        } catch (IOException e) {
            // remove the half-written record
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            // The error is rethrown after cleanup, so saveInBackground sees it and saved stays
            // false.
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        // Reached only on success; replaces the display name with the content URI string.
        savedPath = uri.toString();
    }

    @Override
    public Void call(){
        return saveInBackground();
    }

    protected Void saveInBackground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
            Date date = new Date();
            // The display name follows yyyy_MM_dd_HH_mm_ss plus ".jpg"; if the write fails it
            // stays in savedPath while saved stays false.
            savedPath = dateFormat.format(date) + ".jpg";
            try {
                writeToMediaStore((Context)contextRef.get(), bitmap, Bitmap.CompressFormat.JPEG,"image/jpeg", savedPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                    + File.separator
                    + ((Context)contextRef.get()).getString(StringResources.saveFolder));
            // If the folder is missing and cannot be made, the task ends with savedPath empty and
            // saved false.
            if (!storageDir.exists() && !storageDir.mkdirs()) {
                return null;
            }
            FileOutputStream fOut = null;

            try {
                DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.ENGLISH);
                Date date = new Date();
                savedPath = storageDir.getAbsolutePath()
                        + "/"
                        + dateFormat.format(date) + ".jpg";
            }catch (Exception e) {
                return null;
            }
            try {
                fOut = new FileOutputStream(savedPath);
                // Quality 90 on a 0 to 100 scale; an exception leaves saved false, and the catch
                // closes the stream.
                saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                fOut.close();
            } catch(Exception e) {
                if (null != fOut) {
                    try {
                        fOut.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                e.printStackTrace();
            }
        }
        return null;
    }

    protected void onFinished(Void result) {
        // The dialog is dismissed only while the context is still held and its Activity is not
        // finishing; the callback runs in either case.
        if ((contextRef.get() != null) && !((Activity)contextRef.get()).isFinishing()) {
            ProgressDialogHelper.dismissProgress();
        }
        callback.onSaved(savedPath, saved);
    }
}
