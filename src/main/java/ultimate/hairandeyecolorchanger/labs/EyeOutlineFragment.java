/*
 * Fragment where the user fits an outline to each eye in turn, using an editor view placed over
 * the source photo. The photo comes from the host activity, either at once when the view is
 * created or later through onBitmapReady, and eye points passed in the arguments are then set on
 * the editor. The next button moves from the left eye to the right, and perform steps back from
 * the right eye to the left or pops this fragment. The editor state goes into the saved bundle and
 * is restored when the view is rebuilt.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

public class EyeOutlineFragment extends Fragment implements View.OnClickListener, SourceBitmapCallback, Action {
    /**
     * Created in onCreateView, so it is null before the view exists; onClick, onSaveInstanceState,
     * getTitleText and perform check for that.
     */
    private EyeEditorView editor;
    private View rootView;
    /**
     * Set in onAttach and cast to AllNewMain or FragmentActivity elsewhere, so the host activity
     * must be both.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(MenuResources.eyeOutlineMenu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutIds.eyeOutlineFragment, container, false);
        editor = new EyeEditorView(context);

        // Saved state is restored before any bitmap is applied below.
        if (savedInstanceState != null) {
            editor.restoreState(savedInstanceState);
        }
        // Passes this fragment as the SourceBitmapCallback; when the host returns null, no bitmap
        // is applied here.
        if (((AllNewMain)context).getSourceBitmap(this) != null) {
            onBitmapReady(((AllNewMain)context).getSourceBitmap(this));
        }
        // The flag defaults to true, so the hint appears on the first creation and is then turned
        // off for later ones.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hint-select",true)) {
            showHintDialog();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hint-select",false).apply();
        }
        rootView.findViewById(ViewIds.eyeNextButton).setOnClickListener(this);
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.eyeOutlineHintItem) {
            showHintDialog();
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyBitmap(Bitmap bitmap){
        editor.initWithBitmap(bitmap);
        FrameLayout layout = rootView.findViewById(ViewIds.eyeImageFrame);
        layout.addView(editor);
        // apply eye positions passed in the arguments
        Bundle bundle = getArguments();
        // Bundle.getFloatArray returns null for a missing key, so either eye array may reach
        // setEyePoints as null.
        if (bundle != null) {
            float[]left = bundle.getFloatArray("leftEye");
            float[]right = bundle.getFloatArray("rightEye");
            editor.setEyePoints(left, right);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ViewIds.eyeNextButton) {
            if (editor != null) {
                // When the editor is not yet on "R", the title is switched to the right eye before
                // switchEye moves on.
                if (!editor.eyeIndication.equals("R")){
                    ((AllNewMain)context).setTitleText(this.getString(StringResources.rightEye) + " : " + this.getResources().getString(StringResources.fitOutline));
                }
                editor.switchEye(((FragmentActivity)context).getSupportFragmentManager());
        }
    }
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void switchToLeftEye() {
        editor.switchToLeftEye();
    }

    private void showHintDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.eyeOutlineHint);
        dialog.findViewById(ViewIds.hintGotItButton).setOnClickListener(v -> dismissDialog(dialog, v));
        dialog.show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (editor != null) {
            // Lets onCreateView restore the editor after the fragment is recreated.
            editor.saveState(outState);
        }
    }

    String getTitleText() {
        // A null editor falls through to the left-eye title.
        if (editor != null && editor.eyeIndication.equals("R")) {
            return getString(StringResources.rightEye) + " : " + getResources().getString(StringResources.fitOutline);
        }
        else{
            return getString(StringResources.leftEye) + " : " + getResources().getString(StringResources.fitOutline);
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        applyBitmap(bitmap);
    }

    @Override
    public void perform() {
        // On the right eye, the action returns to the left eye; on the left eye, it leaves the
        // screen.
        if (editor != null && editor.eyeIndication.equals("R")){
            ((AllNewMain)context).setTitleText(getString(StringResources.leftEye) + " : " + getResources().getString(StringResources.fitOutline));
            switchToLeftEye();
        }
        else {
            // Popping the back stack after the state is saved throws IllegalStateException, so the
            // action is skipped then.
            if (isStateSaved())
                return;
            ((FragmentActivity)context).getSupportFragmentManager().popBackStack();
        }
    }
}
