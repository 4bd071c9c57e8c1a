/*
 * Runs the face-detection step. When a source bitmap arrives, onBitmapReady wraps it in an
 * EyeSelectView and runs FaceDetectTask through a BackgroundTaskRunner. The result comes back on
 * the main thread to the task's onFacesDetected. accept takes a SparseArray of faces: it gives the
 * view either several faces to pick from or one face's eye points, adds the view to the frame and
 * enables the next button, which opens the outline editor. A hint dialog, gated by the
 * "hint-detect" preference, shows once and can be reopened from the options menu. perform pops the
 * back stack.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;


import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.Landmark;

public class FaceDetectFragment extends Fragment
   implements View.OnClickListener,
      SourceBitmapCallback, Action, SparseArrayConsumer {
   /**
    * Host activity from onAttach; it is cast to FragmentActivity and to AllNewMain, so the host
    * must be both.
    */
   private Context context;
   private View rootView;
   private EyeSelectView eyeSelectView;

   @Override
   public void perform() {
      // Skipping once state is saved avoids the IllegalStateException the fragment manager raises
      // for back-stack changes after onSaveInstanceState.
      if (isStateSaved()) {
         return;
      }
      ((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager().popBackStack();
   }

   @Override
   public void onBitmapReady(final Bitmap bitmap) {
      // The view exists before detection starts, so accept can use it. Until a bitmap arrives it
      // is null, which onClick checks.
      eyeSelectView = new EyeSelectView(context, bitmap);
      FaceDetectTask faceDetectTask = new FaceDetectTask(bitmap, context, this);
      BackgroundTaskRunner taskRunner = new BackgroundTaskRunner();
      // Detection runs off the main thread; the callback runs on the main thread and casts the
      // result, which is null when the task threw.
      taskRunner.execute(faceDetectTask, result ->
         faceDetectTask.onFacesDetected((SparseArray) result));
   }

   private static void dismissDialog(Dialog dialog, View view) {
      dialog.dismiss();
   }

   @Override
   public void onAttach(Context context) {
      super.onAttach(context);
      this.context = context;
   }

   @Override
   public void onSaveInstanceState(Bundle savedInstanceState) {
      super.onSaveInstanceState(savedInstanceState);
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      // Removes any items already in the menu so only faceDetectMenu's items remain.
      menu.clear();
      inflater.inflate(MenuResources.faceDetectMenu, menu);
      super.onCreateOptionsMenu(menu, inflater);
   }

   @Override
   public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(LayoutIds.faceDetectFragment, container, false);
      this.rootView = v;

      // disable the eye selector button until faces are detected
      v.findViewById(ViewIds.eyeNextButton).setEnabled(false);

      ((AllNewMain) context).setActiveFragment(this);

      // Defaults to true so the hint shows on the first visit; it is written false right after, so
      // it shows again only from the menu or if the preference is cleared.
      boolean showHint = PreferenceManager.getDefaultSharedPreferences(context)
         .getBoolean("hint-detect", true);
      if (showHint) {

         showHintDialog();

         //set the preference false, so hint will not show again
         SharedPreferences.Editor editor = PreferenceManager
            .getDefaultSharedPreferences(context).edit();
         editor.putBoolean("hint-detect", false).apply();
      }

      v.findViewById(ViewIds.eyeNextButton).setOnClickListener(this);

      setHasOptionsMenu(true);
      return v;
   }

   private void showHintDialog() {
      final Dialog dialog = new Dialog(context);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(LayoutIds.faceDetectHint);
      dialog.findViewById(ViewIds.hintGotItButton).setOnClickListener(
         view -> dismissDialog(dialog, view));
      dialog.show();
   }

   @Override
   public void accept(SparseArray result) {
      // Several faces: the user picks one by tapping. One face: its landmarks supply the eye
      // points. No faces: neither branch runs, and the view is still added and the button enabled.
      if (result.size() > 1) {
         eyeSelectView.setEyeFaces(result);

         Toast.makeText(context,
            "Tap! on a face to select eyes", Toast.LENGTH_LONG).show();
      } else {
         if (result.size() > 0) {
            Face face = (Face) result.valueAt(0);
            PointF left = null;
            PointF right = null;

            // The first landmark becomes left and the second right. Pass 0 sets both right and
            // left to landmark 0. Pass 1 sets right to landmark 1 and breaks before left changes.
            // With one landmark both points are landmark 0, and with none both stay null.
            int pos = 0;
            for (Landmark landmark : face.getLandmarks()) {
               right = landmark.getPosition();
               if (pos++ == 1) break;
               left = landmark.getPosition();
            }
            eyeSelectView.setEyePoints(left, right);
         }
      }

      // enable the eye selector button
      rootView.findViewById(ViewIds.eyeNextButton).setEnabled(true);

      ((FrameLayout) rootView.findViewById(ViewIds.eyeImageFrame))
         .addView(eyeSelectView);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Returns super's result even after showing the hint, so the item is not reported as handled
      // here.
      if(item.getItemId() == ViewIds.faceDetectHintItem) {
            showHintDialog();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void onClick(View v) {
      if(v.getId() == ViewIds.eyeNextButton) {
            if (eyeSelectView != null)
            eyeSelectView.showOutlineEditor(((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager());
      }
   }
}
