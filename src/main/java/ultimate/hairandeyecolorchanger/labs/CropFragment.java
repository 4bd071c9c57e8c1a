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
import androidx.fragment.app.e_2;
import androidx.fragment.app.m_2;
import androidx.fragment.app.u_2;
import androidx.preference.k_2;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import l2.a_2;
import l2.j_2;

/**
 * Crop screen. Its flags live in default SharedPreferences: "modified" marks unsaved edits, and
 * "recent_ch" asks for re-registration as the active fragment.
 */
public class CropFragment extends Fragment implements Action, BitmapCallback2, m_2.n_2, SaveCallback
{
    private Context context;
    private Menu optionsMenu;
    private View rootView;
    private String imageUri;

    /**
     * The bitmap save starts at once, alongside the interstitial. SaveActivity is opened only from
     * the ad's b() callback, using the imageUri set by onSaved.
     */
    private void startCropAndSave()
    {
        ((AllNewMain) context).showInterstitialAd(new j_2()
        {
            @Override // l2.j_2
            public void b()
            {
                super.b();
                ((AllNewMain) context).onInterstitialFinished();

                // Set before SaveActivity starts, so Take_Image can see that a save is in
                // progress.
                Take_Image.savePending = true;
                Intent intent = new Intent(context, SaveActivity.class);
                intent.putExtra("ImageUri", imageUri);
                ((Activity) context).startActivityForResult(intent, 52);
                ((Activity) context).overridePendingTransition(AnimRes.enterAnim,
                        AnimRes.exitAnim);
            }

            @Override
            public void c(a_2 adError)
            {
                super.c(adError);
                ((AllNewMain) context).onInterstitialFinished();
            }
        });
        ImageViewTouch imageView = rootView.
                findViewById(ViewIds.cropImageView);
        z6.a_2 drawable =
                (z6.a_2) imageView.getDrawable();
        Bitmap bitmap = drawable.a();
        SaveBitmapTask saveBitmapTask = new SaveBitmapTask(context, bitmap, this);
        new BackgroundTaskRunner().execute(saveBitmapTask,
                saveBitmapTask::onFinished);
    }

    private void onSaveConfirmed(DialogInterface dialog,
                                 int which)
    {
        // Opening SaveActivity here depends on AllNewMain allowing the "savecrop" key.
        if (((AllNewMain) context).shouldContinue("savecrop"))
        {
            // Proceed with save
            Intent intent = new Intent(context, SaveActivity.class);
            intent.putExtra("ImageUri", imageUri);
            ((Activity) context).startActivityForResult(intent, 52);
            ((Activity) context).overridePendingTransition(AnimRes.enterAnim,
                    AnimRes.exitAnim);
        }
    }

    private void onEditClick(View view)
    {
        SharedPreferences prefs =
                k_2.b(context);
        if (prefs.getBoolean("modified", false))
        {
            ((AllNewMain) context).applyPendingChanges();
        }
        m_2 fm =
                ((e_2) context).u();
        // Adds a new fragment only when neither the "detectEye" nor the "workNewMain" tag is
        // present. Repeated taps therefore cannot stack editors. The tags must match those passed
        // to ft.c.
        if (fm.h0("detectEye") == null &&
                fm.h0("workNewMain") == null)
        {
            u_2 ft = fm.m();
            Fragment editFragment = new EditorFragment();
            ft.c(ViewIds.fragmentContainer,
                    editFragment, "workNewMain");
            // Added to the back stack, so back returns to this crop screen.
            ft.g(null);
            ft.h();
        }
    }

    private void onDetectEyeClick(View view)
    {
        SharedPreferences prefs =
                k_2.b(context);
        if (prefs.getBoolean("modified", false))
        {
            ((AllNewMain) context).applyPendingChanges();
        }
        m_2 fm =
                ((e_2) context).u();
        if (fm.h0("detectEye") == null &&
                fm.h0("workNewMain") == null)
        {
            u_2 ft = fm.m();
            Fragment detectEyeFragment = new FaceDetectFragment();
            ft.c(ViewIds.fragmentContainer,
                    detectEyeFragment,
                    "detectEye");
            ft.g(null);
            ft.h();
            view.setClickable(true);
        }
    }

    /**
     * Goes through performClick, so the same modified check and duplicate-fragment guard apply.
     * The menu item disabled in o1 is re-enabled.
     */
    private void clickSaveAndContinue(MenuItem item, DialogInterface dialog, int which)
    {
        rootView.findViewById(ViewIds.editButton).performClick();
        item.setEnabled(true);
    }

    private void clickNeutralAction(MenuItem item, DialogInterface dialog, int which)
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

    private void onExitConfirmed(AlertDialog.Builder dialogBuilder, DialogInterface dialog, int which)
    {
        dialogBuilder.create().cancel();
        if (R0())
        {
            return;
        }
        ((e_2) context).u().f1(
                this);
        ((e_2) context).u().U0();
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
        dialogBuilder.setTitle(w0().getString(
                StringResources.exitTitle));
        dialogBuilder.setMessage(w0().getString(
                StringResources.discardChangesMessage));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(w0().getString(
                android.R.string.yes), (dialog, which) -> onExitConfirmed(dialogBuilder, dialog, which));
        dialogBuilder.
                setNegativeButton(w0().getString(
                        android.R.string.no), (dialog, which) -> onExitCancelled(dialogBuilder, dialog, which));
        dialogBuilder.show();
    }

    /**
     * Lets the media store index the newly saved file.
     */
    private void scanMediaFile(String imageUri)
    {
        MediaScannerConnection.scanFile(
                context, new String[]{imageUri}, null, null);
    }

    @Override
    public void C()
    {
        if (S0())
        {
            // Clears "recent_ch" after handling it, so registration happens once per flag set.
            if (k_2
                    .b(context).getBoolean("recent_ch", false))
            {
                ((AllNewMain) context).setActiveFragment(this);
                k_2
                        .b(
                                context).edit()
                        .putBoolean(
                                "recent_ch", false)
                        .apply();
            }
        }
    }

    @Override
    public void perform()
    {
        if (R0())
        {
            return;
        }
        // Check if image was modified
        SharedPreferences prefs =
                k_2.b(context);
        if (prefs.getBoolean("modified", false))
        {
            showExitDialog();
        }
        else
        {
            // Nothing changed
            ((e_2) context).u().f1(
                    this);
            ((e_2) context).u().U0();
            ((AllNewMain) context).onFragmentClosed();
        }
    }

    @Override
    public void onBitmapReady(Bitmap bitmap)
    {
        ((ImageView) rootView
                .findViewById(ViewIds.cropImageView)).setImageBitmap(bitmap);
    }

    @Override
    public void X0(Context context)
    {
        super.X0(context);
        // The casts to AllNewMain, e_2 and Activity throughout this class rely on this stored
        // context.
        this.context = context;
    }

    @Override
    public void onSaved(String uri, boolean saved)
    {
        // The "saved" dialog and media scan run only on success. The save item is re-enabled
        // either way, undoing the disable in o1.
        if (saved)
        {
            {
                imageUri = uri;
                new AlertDialog.Builder(context).
                        setCancelable(false).
                        setMessage(w0().getString(
                                StringResources.imageSaved)).
                        setPositiveButton(w0().getString(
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
    public void d1(Menu menu, MenuInflater inflater)
    {
        // Cleared first so items from an earlier fragment's menu are not kept. The reference is
        // kept for re-enabling the save item in onSaved.
        menu.clear();
        inflater.inflate(MenuResources.cropMenu, menu);
        optionsMenu = menu;
        super.d1(menu, inflater);
    }

    @Override
    public View e1(LayoutInflater inflater,
                   ViewGroup container,
                   Bundle savedInstanceState)
    {
        rootView = inflater.inflate(LayoutIds.cropLayout, container, false);
        ImageViewTouch imageView = rootView
                .findViewById(ViewIds.cropImageView);
        imageView.setDisplayType(it.sephiroth.android.library.imagezoom.a_2.e_2.FIT_TO_SCREEN);
        ((AllNewMain) context).setActiveFragment(this);
        // Only a fresh creation resets "modified" and "recent_ch". After recreation from saved
        // state, pending edits are still treated as unsaved.
        if (savedInstanceState == null)
        {
            SharedPreferences prefs =
                    k_2.b(context);
            if (prefs.getBoolean("modified", false))
            { // Reset the modified flag for a fresh start
                k_2
                        .b(
                                context).edit()
                        .putBoolean(
                                "modified", false)
                        .apply();
            }
            if (prefs.getBoolean("recent_ch", false))
            { // Reset the recent-change flag
                k_2
                        .b(context).edit()
                        .putBoolean(
                                "recent_ch", false)
                        .apply();
            }
        }

        rootView.findViewById(
                ViewIds.editButton).setOnClickListener(
                view -> onEditClick(view));
        rootView.findViewById(
                        ViewIds.detectEyeButton).
                setOnClickListener(view -> onDetectEyeClick(view));
        ((e_2) context).u().i(this);
        l2(true);
        return rootView;
    }

    @Override
    public void f1()
    {
        ((e_2) context).u().f1(this);
        super.f1();
    }

    @Override // androidx.fragment.app.Fragment
    public void i1()
    {
        ((e_2) context).u().f1(this);
        super.i1();
    }

    @Override
    public boolean o1(MenuItem item)
    {
        if (item.getItemId() == ViewIds.actionSave)
        {
            { // Check if image is modified
                // Disabled to block double saves. onSaved or one of the dialog buttons re-enables
                // it.
                item.setEnabled(false);
                SharedPreferences prefs =
                        k_2.b(context);
                if (prefs.getBoolean("modified", false))
                {
                    startCropAndSave();
                }
                else
                {
                    // Nothing changed
                    new AlertDialog.Builder(context).
                            setTitle(w0().getString(
                                    StringResources.saveTitle) + "?").
                            setMessage(w0().getString(
                                    StringResources.noChangesMessage)).
                            setPositiveButton(w0().getString(
                                            StringResources.editOption),
                                    (dialog, which) -> clickSaveAndContinue(item, dialog, which)).
                            setNeutralButton(w0().getString(
                                            StringResources.detectEyeOption),
                                    (dialog, which) -> clickNeutralAction(item, dialog, which)).
                            setNegativeButton(w0().getString(
                                    android.R.string.cancel), (dialog, which) -> enableMenuItem(item, dialog, which)).
                            setOnCancelListener(dialog -> enableMenuItemOnCancel(item, dialog)).
                            create().show();
                }
            }
        }
        return super.o1(item);
    }

    @Override // androidx.fragment.app.Fragment
    public void w1(Bundle bundle)
    {
        super.w1(bundle);
    }
}
