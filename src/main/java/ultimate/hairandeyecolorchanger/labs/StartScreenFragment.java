/*
 * Shows the working image in a zoomable ImageViewTouch and hosts the save, edit and detect-eye
 * actions. The shared "modified" preference decides whether save writes the image and whether
 * leaving asks for confirmation first. Save disables its menu item and starts an interstitial and
 * a SaveBitmapTask together. onSaved then stores the uri, scans it and offers SaveActivity, and
 * the ad's dismissal can also open SaveActivity once that uri is set. Edit and detect-eye push
 * EditorFragment or FaceDetectFragment onto the back stack. onBackStackChanged re-registers this
 * fragment with AllNewMain while "recent_ch" is set.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Crop screen. Its flags live in default SharedPreferences: "modified" marks unsaved edits, and
 * "recent_ch" asks for re-registration as the active fragment.
 */
public class StartScreenFragment extends Fragment implements Action, SourceBitmapCallback, FragmentManager.OnBackStackChangedListener, SaveCallback
{
    private Context context;
    /**
     * Set in onCreateOptionsMenu and null until then. onSaved checks it before re-enabling the
     * save item.
     */
    private Menu optionsMenu;
    /**
     * Inflated layout read again by startSave, onBitmapReady and the dialog handlers, so they all
     * need onCreateView to have run.
     */
    private View rootView;
    /**
     * Uri string that onSaved reports for the last successful save. It is passed to SaveActivity
     * as "ImageUri" and to the media scanner.
     */
    private String imageUri;

    /**
     * The bitmap save starts at once, alongside the interstitial. When the ad closes after the save
     * has set imageUri through onSaved, its onAdDismissedFullScreenContent() opens SaveActivity;
     * otherwise the "saved" dialog of onSaved does.
     */
    private void startSave()
    {
        // Cleared first so a uri left from an earlier save cannot let the ad's dismissal open
        // SaveActivity before this save has finished.
        imageUri = null;
        ((AllNewMain) context).showInterstitialAd(new FullScreenContentCallback()
        {
            @Override
            public void onAdDismissedFullScreenContent()
            {
                // onInterstitialFinished runs in both the dismissed and the failed-to-show
                // callbacks, so AllNewMain learns the ad is over either way.
                super.onAdDismissedFullScreenContent();
                ((AllNewMain) context).onInterstitialFinished();
                if (imageUri == null)
                {
                    return;
                }

                // Set before SaveActivity starts, so Take_Image can see that a save is in
                // progress.
                Take_Image.savePending = true;
                Intent intent = new Intent(context, SaveActivity.class);
                // Same extra key and request code 52 as onSaveConfirmed, so SaveActivity's result
                // comes back the same way on either path.
                intent.putExtra("ImageUri", imageUri);
                ((Activity) context).startActivityForResult(intent, 52);
                ((Activity) context).overridePendingTransition(AnimRes.enterAnim,
                        AnimRes.exitAnim);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError)
            {
                super.onAdFailedToShowFullScreenContent(adError);
                ((AllNewMain) context).onInterstitialFinished();
            }
        });
        ImageViewTouch imageView = rootView.
                findViewById(ViewIds.cropImageView);
        // The cast requires the ImageViewTouch to hold a FastBitmapDrawable; any other drawable
        // type throws ClassCastException. The bitmap saved is the one on screen, set through
        // onBitmapReady.
        it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable drawable =
                (it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable) imageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(context, bitmap, this);
        // The lambda hands the finished task to onFinished. The outcome reaches this fragment
        // through onSaved, since the fragment was passed as the SaveCallback.
        new BackgroundTaskRunner().execute(saveBitmapTask,
                result -> saveBitmapTask.onFinished((Void) result));
    }

    private void onSaveConfirmed(DialogInterface dialog,
                                 int which)
    {
        // Opening SaveActivity here depends on AllNewMain allowing the "savecrop" key.
        if (((AllNewMain) context).shouldContinue("savecrop"))
        {
            // Open the share screen
            Intent intent = new Intent(context, SaveActivity.class);
            // imageUri holds the value onSaved just set, because this dialog is only shown after a
            // successful save.
            intent.putExtra("ImageUri", imageUri);
            ((Activity) context).startActivityForResult(intent, 52);
            ((Activity) context).overridePendingTransition(AnimRes.enterAnim,
                    AnimRes.exitAnim);
        }
    }

    /**
     * When "modified" is set, AllNewMain.applyPendingChanges runs before the editor is opened.
     */
    private void onEditClick(View view)
    {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("modified", false))
        {
            ((AllNewMain) context).applyPendingChanges();
        }
        FragmentManager fm =
                ((FragmentActivity) context).getSupportFragmentManager();
        // Adds a new fragment only when neither the "detectEye" nor the "workNewMain" tag is
        // present. Repeated taps therefore cannot stack editors. The tags must match those passed
        // to ft.add.
        if (fm.findFragmentByTag("detectEye") == null &&
                fm.findFragmentByTag("workNewMain") == null)
        {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment editFragment = new EditorFragment();
            ft.add(ViewIds.fragmentContainer,
                    editFragment, "workNewMain");
            // Added to the back stack, so back returns to this crop screen.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Same flow as onEditClick, but opens FaceDetectFragment under the "detectEye" tag. Either tag
     * blocks both buttons.
     */
    private void onDetectEyeClick(View view)
    {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("modified", false))
        {
            ((AllNewMain) context).applyPendingChanges();
        }
        FragmentManager fm =
                ((FragmentActivity) context).getSupportFragmentManager();
        if (fm.findFragmentByTag("detectEye") == null &&
                fm.findFragmentByTag("workNewMain") == null)
        {
            FragmentTransaction ft = fm.beginTransaction();
            Fragment detectEyeFragment = new FaceDetectFragment();
            ft.add(ViewIds.fragmentContainer,
                    detectEyeFragment,
                    "detectEye");
            ft.addToBackStack(null);
            ft.commit();
            view.setClickable(true);
        }
    }

    /**
     * Goes through performClick, so the same modified check and duplicate-fragment guard apply.
     * The menu item disabled in onOptionsItemSelected is re-enabled.
     */
    private void onEditOptionClick(MenuItem item, DialogInterface dialog, int which)
    {
        rootView.findViewById(ViewIds.editButton).performClick();
        item.setEnabled(true);
    }

    private void onDetectEyeOptionClick(MenuItem item, DialogInterface dialog, int which)
    {
        rootView.findViewById(ViewIds.detectEyeButton).performClick();
        item.setEnabled(true);
    }

    /**
     * Every way out of the "no changes" dialog re-enables the save item, including cancel by back
     * or outside tap.
     */
    private static void enableMenuItem(MenuItem item, DialogInterface dialog, int which)
    {
        item.setEnabled(true);
    }

    private static void enableMenuItemOnCancel(MenuItem item, DialogInterface dialog)
    {
        item.setEnabled(true);
    }

    /**
     * Confirms leaving with unsaved edits. The listener is removed before popBackStack, so the pop
     * does not call back into this fragment, and then AllNewMain is told through onFragmentClosed.
     * After state is saved the method stops early, because popping then would throw.
     */
    private void onExitConfirmed(AlertDialog.Builder dialogBuilder, DialogInterface dialog, int which)
    {
        dialogBuilder.create().cancel();
        if (isStateSaved())
        {
            return;
        }
        ((FragmentActivity) context).getSupportFragmentManager().removeOnBackStackChangedListener(
                this);
        ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
        ((AllNewMain) context).onFragmentClosed();
    }

    private static void onExitCancelled(AlertDialog.Builder dialogBuilder, DialogInterface dialog, int which)
    {
        dialogBuilder.create().cancel();
    }

    private void showExitDialog()
    {
        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(context);
        dialogBuilder.setTitle(getResources().getString(
                StringResources.exitTitle));
        dialogBuilder.setMessage(getResources().getString(
                StringResources.discardChangesMessage));
        // Not cancelable, so the dialog closes only through Yes or No.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getResources().getString(
                android.R.string.yes), (dialog, which) -> onExitConfirmed(dialogBuilder, dialog, which));
        dialogBuilder.
                setNegativeButton(getResources().getString(
                        android.R.string.no), (dialog, which) -> onExitCancelled(dialogBuilder, dialog, which));
        dialogBuilder.show();
    }

    /**
     * Lets the media store index the newly saved file.
     */
    private void scanMediaFile(String imageUri)
    {
        // No mime types and no completion callback are given. The scan is started and not waited
        // on.
        MediaScannerConnection.scanFile(
                context, new String[]{imageUri}, null, null);
    }

    @Override
    public void onBackStackChanged()
    {
        // Acts only while isVisible is true; otherwise "recent_ch" stays set for a later back
        // stack change.
        if (isVisible())
        {
            // Clears "recent_ch" after handling it, so registration happens once per flag set.
            if (PreferenceManager
                    .getDefaultSharedPreferences(context).getBoolean("recent_ch", false))
            {
                ((AllNewMain) context).setActiveFragment(this);
                PreferenceManager
                        .getDefaultSharedPreferences(
                                context).edit()
                        .putBoolean(
                                "recent_ch", false)
                        .apply();
            }
        }
    }

    /**
     * Back action. With "modified" set it asks first through showExitDialog; otherwise it closes
     * at once, with the same steps as onExitConfirmed. After state is saved it does nothing.
     */
    @Override
    public void perform()
    {
        if (isStateSaved())
        {
            return;
        }
        // Check if image was modified
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.getBoolean("modified", false))
        {
            showExitDialog();
        }
        else
        {
            // Nothing changed
            ((FragmentActivity) context).getSupportFragmentManager().removeOnBackStackChangedListener(
                    this);
            ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
            ((AllNewMain) context).onFragmentClosed();
        }
    }

    /**
     * Needs rootView, so it must run after onCreateView. The bitmap set here becomes the drawable
     * that startSave reads back.
     */
    @Override
    public void onBitmapReady(Bitmap bitmap)
    {
        ((ImageView) rootView
                .findViewById(ViewIds.cropImageView)).setImageBitmap(bitmap);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The casts to AllNewMain, FragmentActivity and Activity throughout this class rely on this stored
        // context.
        this.context = context;
    }

    @Override
    public void onSaved(String uri, boolean saved)
    {
        // The "saved" dialog and media scan run only on success. The save item is re-enabled
        // either way, undoing the disable in onOptionsItemSelected.
        if (saved)
        {
            {
                imageUri = uri;
                new AlertDialog.Builder(context).
                        setCancelable(false).
                        setMessage(getResources().getString(
                                StringResources.imageSaved)).
                        setPositiveButton(getResources().getString(
                                android.R.string.ok), (dialog, which) -> onSaveConfirmed(dialog, which)).
                        create().show();
                scanMediaFile(imageUri);
            }
        }
        if (optionsMenu != null)
        {
            optionsMenu.findItem(
                    ViewIds.actionSave).setEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Cleared first so items from an earlier fragment's menu are not kept. The reference is
        // kept for re-enabling the save item in onSaved.
        menu.clear();
        inflater.inflate(MenuResources.cropMenu, menu);
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.cropLayout, container, false);
        ImageViewTouch imageView = rootView
                .findViewById(ViewIds.cropImageView);
        // FIT_TO_SCREEN makes the zoomable view fit the whole image into its bounds.
        imageView.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        ((AllNewMain) context).setActiveFragment(this);
        // Only a fresh creation resets "modified" and "recent_ch". After recreation from saved
        // state, pending edits are still treated as unsaved.
        if (savedInstanceState == null)
        {
            SharedPreferences prefs =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // Each flag is written only when it is currently true, so a fresh start with both
            // flags false makes no writes.
            if (prefs.getBoolean("modified", false))
            { // Reset the modified flag for a fresh start
                PreferenceManager
                        .getDefaultSharedPreferences(
                                context).edit()
                        .putBoolean(
                                "modified", false)
                        .apply();
            }
            if (prefs.getBoolean("recent_ch", false))
            { // Reset the recent-change flag
                PreferenceManager
                        .getDefaultSharedPreferences(context).edit()
                        .putBoolean(
                                "recent_ch", false)
                        .apply();
            }
        }

        // Both buttons are wired here, so the performClick calls from the save dialog only work
        // once onCreateView has run.
        rootView.findViewById(
                ViewIds.editButton).setOnClickListener(
                view -> onEditClick(view));
        rootView.findViewById(
                        ViewIds.detectEyeButton).
                setOnClickListener(view -> onDetectEyeClick(view));
        ((FragmentActivity) context).getSupportFragmentManager().addOnBackStackChangedListener(this);
        // The back stack listener added just above is removed in onDestroy, onDetach, perform and
        // onExitConfirmed, and each new view adds it again. The options menu flag lets
        // onCreateOptionsMenu and onOptionsItemSelected reach this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy()
    {
        ((FragmentActivity) context).getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onDetach()
    {
        ((FragmentActivity) context).getSupportFragmentManager().removeOnBackStackChangedListener(this);
        super.onDetach();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // With "modified" set, save goes straight to startSave. Without it, a dialog offers edit,
        // detect eye or cancel instead of saving.
        if (item.getItemId() == ViewIds.actionSave)
        {
            { // Check if image is modified
                // Disabled to block double saves. onSaved or one of the dialog buttons re-enables
                // it.
                item.setEnabled(false);
                SharedPreferences prefs =
                        PreferenceManager.getDefaultSharedPreferences(context);
                if (prefs.getBoolean("modified", false))
                {
                    startSave();
                }
                else
                {
                    // Nothing changed
                    new AlertDialog.Builder(context).
                            setTitle(getResources().getString(
                                    StringResources.saveTitle) + "?").
                            setMessage(getResources().getString(
                                    StringResources.noChangesMessage)).
                            setPositiveButton(getResources().getString(
                                            StringResources.editOption),
                                    (dialog, which) -> onEditOptionClick(item, dialog, which)).
                            setNeutralButton(getResources().getString(
                                            StringResources.detectEyeOption),
                                    (dialog, which) -> onDetectEyeOptionClick(item, dialog, which)).
                            setNegativeButton(getResources().getString(
                                    android.R.string.cancel), (dialog, which) -> enableMenuItem(item, dialog, which)).
                            setOnCancelListener(dialog -> enableMenuItemOnCancel(item, dialog)).
                            create().show();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds nothing to the bundle. The "modified" and "recent_ch" flags outlive recreation in
     * SharedPreferences instead.
     */
    @Override // androidx.fragment.app.Fragment
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }
}
