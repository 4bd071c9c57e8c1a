/*
 * Crop screen that loads an image path from the arguments or saved state through PhotoLoadTask on
 * a BackgroundTaskRunner. The result arrives in onBitmap, which keeps the full bitmap and shows a
 * copy in the CropImageView. Flip and rotate menu actions always redraw from that kept bitmap. The
 * crop button saves the cropped image through SaveFileTask, and onFileSaved then pushes
 * StartScreenFragment. perform, the back action, recycles the bitmap and finishes the host
 * activity. The host must be an AllNewMain that is also a FragmentActivity.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.edmodo.cropper.CropImageView;

import app.media.BitmapUtils;

public class PhotoCropFragment extends Fragment implements Action, PhotoLoadCallback,
        SaveFileCallback {

    /**
     * Assigned in onCreateView; onBitmap skips the display step while it is still null.
     */
    CropImageView cropView;
    /**
     * Full loaded image, used as the source for every flip and rotate. perform recycles it and
     * clears it.
     */
    private Bitmap bitmap;
    Context hostContext;
    BackgroundTaskRunner taskRunner;
    /**
     * A single Matrix that every flip and rotate call reuses, so no Matrix is allocated per menu
     * action.
     */
    private final Matrix flipMatrix = new Matrix();

    public PhotoCropFragment() {}

    /**
     * The callback is registered before shouldContinue is asked, and CropCallback.onAdDismissedFullScreenContent runs the
     * same save.
     */
    private void cropImage(View v) {
        ((AllNewMain)hostContext).setAfterInterstitialCallback(new CropCallback(this));
        // getCroppedImage is read at this moment, so the saved image is the crop region as it
        // stands when the button is pressed.
        if (((AllNewMain) hostContext).shouldContinue("crop")) {
            ((AllNewMain) hostContext).showLoading();
            final SaveFileTask saveFile = new SaveFileTask(hostContext, cropView
                    .getCroppedImage(), this);
            // The runner hands the task's result to this lambda, which passes it on to
            // saveFile.onFinished. The cast to Void shows that no value is expected.
            taskRunner.execute(saveFile, result -> saveFile.onFinished((Void) result));
        }
    }

    @Override
    public void perform() {
        // The bitmap is recycled at most once: the guard skips an already recycled bitmap and the
        // field is nulled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        ((Activity) hostContext).finish();
        ((Activity) hostContext).overridePendingTransition(AnimRes.enterAnim,
                AnimRes.exitAnim);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is later cast to AllNewMain, Activity and FragmentActivity, so it must be all
        // three.
        hostContext = context;
    }

    @Override
    public void onFileSaved(Bitmap bitmap) {
        // A commit after the host has saved its state would throw IllegalStateException. In that
        // case the switch to StartScreenFragment is dropped, not deferred.
        if (!isStateSaved()) {
            FragmentTransaction ft = ((FragmentActivity) hostContext)
                    .getSupportFragmentManager().beginTransaction();
            StartScreenFragment frag = new StartScreenFragment();
            // Added on top of this fragment instead of replacing it, and put on the back stack so
            // back returns to the crop view.
            ft.add(ViewIds.fragmentContainer, frag,
                    "startScreen");
            ft.addToBackStack("startScreen");
            ft.commit();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared so items from the host or an earlier fragment don't stay next to cropMenu.
        menu.clear();
        inflater.inflate(MenuResources.cropMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutIds.cropFragment, container, false);

        cropView = v.findViewById(ViewIds.cropImageView);
        // Created with each view, so taskRunner is null until onCreateView runs. The crop button
        // needs it.
        taskRunner = new BackgroundTaskRunner();
        String imagePath = null;

        // The getArguments() bundle is checked first, and saved state is used only when that path is null or
        // empty. With no path, the host activity finishes.
        final BaseBundle bundle = getArguments();
        if (bundle != null) {
            imagePath = bundle.getString("IMAGE_PATH");
            // An empty argument path falls back to the saved state's path. A non-empty argument
            // path always wins.
            if (imagePath == null || imagePath.equals("")) {
                if (savedInstanceState != null) {
                    imagePath = savedInstanceState.getString("IMAGE_PATH");
                }
            }
        } else if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString("IMAGE_PATH");
        }
        // Only a null path finishes the activity. An empty string that survives both lookups still
        // goes to PhotoLoadTask.
        if (imagePath != null) {
            PhotoLoadTask photo = new PhotoLoadTask(hostContext, this, imagePath);
            taskRunner.execute(photo, result -> photo.deliverResult((Bitmap) result));
        } else {
            ((Activity) hostContext).finish();
        }
        v.findViewById(ViewIds.cropButton)
                .setOnClickListener(view -> cropImage(view));
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (cropView != null) {
            // The view gets an RGB_565 copy without alpha. The loaded bitmap stays in the field as
            // the source for flips and rotation.
            Bitmap rgb565Copy = bitmap.copy(Bitmap.Config.RGB_565, false);
            cropView.setImageBitmap(rgb565Copy);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each action starts from the stored bitmap, not from the view's current image, so
        // repeated rotates do not add up.
        if (item.getItemId() == ViewIds.flipHorizontal) {
            // The flip items pass angle 0 with one factor set to -1, the first for horizontal and
            // the second for vertical. Rotate passes 90 with both factors 1.
            cropView.setImageBitmap(BitmapUtils.rotateAndScale(flipMatrix,
                    bitmap, 0, -1f, 1f));
        } else if (item.getItemId() == ViewIds.flipVertical) {
            cropView.setImageBitmap(BitmapUtils.rotateAndScale(flipMatrix,
                    bitmap, 0, 1f, -1f));
        } else if (item.getItemId() == ViewIds.rotate) {
            cropView.setImageBitmap(BitmapUtils.rotateAndScale(flipMatrix,
                    bitmap, 90f, 1f, 1f));
        }
        return super.onOptionsItemSelected(item);
    }
}
