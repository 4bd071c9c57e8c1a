/*
 * Drives the eye-color editor: once a source bitmap arrives through onBitmapReady it builds a
 * HairColorView over that image, and the screen's controls act on that view. A four-page pager
 * lists free lenses, plain colors and two premium lens sets; a pick arrives in onLensSelected,
 * where premium paths stay locked until the "isBusSubProEye" preference is true, and unlocking
 * goes through the host's purchase flow. Tool buttons swap panels inside a ViewFlipper, and
 * perform walks that state back. Saving asks for confirmation, exports through the view, and
 * onFileSaved then returns to the "startScreen" back stack entry.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class LensEditorFragment extends Fragment implements LensListFragment.LensSelectListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener, SourceBitmapCallback,
        Action, SaveFileCallback {
    /**
     * Set in onAttach and cast elsewhere to AllNewMain and to FragmentActivity, so the host
     * activity must be both.
     */
    private Context hostContext;
    /**
     * Asset file names from the free folder and the two premium folders, listed in onCreateView;
     * each stays null if its listing throws.
     */
    private String[] templateNames, premiumLensNames, extraPremiumLensNames;
    private ViewFlipper viewFlipper;
    /**
     * Cached save confirmation dialog, built on the first save tap by showConfirmDialog.
     */
    private AlertDialog dia;
    private Animation slideIn, slideOut;
    private View mainView;
    private PagerAdapter pagerAdapter;
    /**
     * Null until onBitmapReady creates it, which is why onClick, onCompareTouch and
     * onProgressChanged return early before then.
     */
    private HairColorView hairView;
    /**
     * Static, so all instances share one title array; onCreateView overwrites these placeholders
     * with localized titles before the tab mediator reads them through configureTab.
     */
    private static final String [] tabs = {"1","2","3","4"};
    /**
     * 72 color strings that step around the hue circle, with lighter shades after each base color;
     * the leading "#" is what LensAdapter.getView checks to tint a mask instead of opening an
     * asset.
     */
    private final String[] colorValues = {"#ff0000","#ff6666","#ffcccc","#ff4000","#ff8c66","#ffd9cc","#ff8000","#ffb366","#ffe6cc","#ffbf00","#ffd966","#fff2cc","#ffff00","#ffff66","#ffffcc","#bfff00","#d9ff66","#f2ffcc","#80ff00","#b3ff66","#e6ffcc","#40ff00","#8cff66","#d9ffcc","#00ff00","#66ff66","#ccffcc","#00ff40","#66ff8c","#ccffd9","#00ff80","#66ffb3","#ccffe6","#00ffbf","#66ffd9","#ccfff2","#00ffff","#66ffff","#ccffff","#00bfff","#66d9ff","#ccf2ff","#0080ff","#66b3ff","#cca6ff","#0040ff","#668cff","#ccd9ff","#0000ff","#6666ff","#ccccff","#4000ff","#8c66ff","#d9ccff","#8000ff","#b366ff","#e6ccff","#bf00ff","#d966ff","#f2ccff","#ff00ff","#ff66ff","#ffccff","#ff00bf","#ff66d9","#ffccf2","#ff0080","#ff66b3","#ffcce6","#ff0040","#ff668c","#ffccd9"};
    /**
     * Indices 0, 1 and 2 belong to the first, second and third mode buttons; onClick gives the
     * tapped button its selected icon and the other two their normal icons.
     */
    private final int selectedIcons[]={DrawableResources.ic_first_mode_selected,DrawableResources.ic_second_mode_selected,DrawableResources.ic_third_mode_selected};
    private final int normalIcons[]={DrawableResources.ic_first_mode,DrawableResources.ic_second_mode,DrawableResources.ic_third_mode};

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Kept for use after attach, because this fragment reads assets, preferences and the
        // host's fragment manager through this context.
        hostContext = context;
    }

    /**
     * Serves a fixed list of pages that were built in advance; createFragment hands back those
     * same instances, so onBusUnlocked can reach pages 2 and 3 by index.
     */
    private static class PagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {
        private final List fragments;
        public PagerAdapter(FragmentManager fm, androidx.lifecycle.Lifecycle lifecycle, List fragments) {
            super(fm,lifecycle);
            this.fragments=fragments;
        }
        @Override
        public Fragment createFragment(final int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Clearing removes any items already in the menu, so this screen shows no option items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        mainView = inflater.inflate(LayoutIds.fragment_editor,container,false);
        // The titles must be in place before the mediator attaches, because configureTab reads
        // this array by page position.
        tabs[0]=getString(StringResources.tab_lenses);
        tabs[1]=getString(StringResources.tab_colors);
        tabs[2]=getString(StringResources.tab_premium);
        tabs[3]=getString(StringResources.tab_premium_extra);
        ViewPager2 lensPager = mainView.findViewById(ViewIds.lens_pager);
        viewFlipper = mainView.findViewById(ViewIds.tool_flipper);
        // The same two animations serve both the flipper's transitions and the opening and closing
        // of the lens panel.
        slideIn = AnimationUtils.loadAnimation(hostContext, AnimRes.slideIn);
        slideOut = AnimationUtils.loadAnimation(hostContext, AnimRes.slideOut);
        viewFlipper.setInAnimation(slideIn);
        viewFlipper.setOutAnimation(slideOut);
        try {
            // The folder names come from string resources, and onLensSelected later uses the same
            // strings as markers inside a lens path.
            templateNames = hostContext.getAssets().list(getString(StringResources.free_lens_folder));
            premiumLensNames = hostContext.getAssets().list(getString(StringResources.premium_lens_folder));
            extraPremiumLensNames = hostContext.getAssets().list(getString(StringResources.premium_lens_folder_extra));
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((AllNewMain)hostContext).setActiveFragment(this);
        // Setup viewpager
        pagerAdapter = new PagerAdapter(getChildFragmentManager(), getLifecycle(), Arrays.asList(
                LensListFragment.newInstance(templateNames,getResources().getString(StringResources.free_lens_folder)),
                LensListFragment.newInstance(colorValues,"color"),
                LensListFragment.newInstance(premiumLensNames,getResources().getString(StringResources.premium_lens_folder)),
                LensListFragment.newInstance(extraPremiumLensNames,getResources().getString(StringResources.premium_lens_folder_extra))
        ));
        // Page order is fixed as free lenses, colors, premium and extra premium, and onBusUnlocked
        // depends on the premium lists sitting at indices 2 and 3.
        lensPager.setAdapter(pagerAdapter);
        // All four pages stay built, so onBusUnlocked can refresh both premium lists.
        lensPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = mainView.findViewById(ViewIds.lens_tabs);
        tabLayout.setSmoothScrollingEnabled(true);
        // Unselected tabs show white text and the selected tab shows the accent color.
        tabLayout.setTabTextColors(Color.WHITE,getResources().getColor(ColorRes.tab_accent));
        // The mediator creates one tab per pager page and labels it through configureTab with that
        // page's position.
        com.google.android.material.tabs.TabLayoutMediator mediator = new com.google.android.material.tabs.TabLayoutMediator(tabLayout, lensPager, (tab, position) -> configureTab(tab, position));
        mediator.attach();
        mainView.findViewById(ViewIds.back_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.lens_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.intensity_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.effect_tools_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.mode_tools_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.first_mode_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.second_mode_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.third_mode_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.effect_on_button).setOnClickListener(this);
        mainView.findViewById(ViewIds.effect_off_button).setOnClickListener(this);
        // The compare button gets a touch listener instead of a click listener, so compare mode
        // can follow both press and release.
        mainView.findViewById(ViewIds.compare_button).setOnTouchListener((v, event) -> onCompareTouch(v,event));
        mainView.findViewById(ViewIds.save_button).setOnClickListener(this);
        setHasOptionsMenu(true);
        return mainView;
    }

    @Override
    public void onClick(View v) {
        // Until the editor view exists, every button here does nothing, including back.
        if(hairView == null || viewFlipper == null) {
            return;
        }
        int id = v.getId();
        // Opening the lens panel hides save until a lens is picked or back closes the panel again.
        if (id == ViewIds.lens_button) {
            // show the lens picker
            mainView.findViewById(ViewIds.lens_panel).setVisibility(View.VISIBLE);
            mainView.findViewById(ViewIds.lens_panel).startAnimation(slideIn);
            mainView.findViewById(ViewIds.save_button).setVisibility(View.INVISIBLE);
        } else if (id == ViewIds.intensity_button) {
            mainView.findViewById(ViewIds.mode_tools_panel).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.effect_tools_panel).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.intensity_seekbar).setVisibility(View.VISIBLE);
            mainView.findViewById(ViewIds.save_button).setVisibility(View.INVISIBLE);
            viewFlipper.showNext();
            mainView.findViewById(ViewIds.back_button).setVisibility(View.VISIBLE);
        } else if (id == ViewIds.effect_tools_button) {
            mainView.findViewById(ViewIds.mode_tools_panel).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.intensity_seekbar).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.effect_tools_panel).setVisibility(View.VISIBLE);
            mainView.findViewById(ViewIds.save_button).setVisibility(View.INVISIBLE);
            viewFlipper.showNext();
            mainView.findViewById(ViewIds.back_button).setVisibility(View.VISIBLE);
        } else if (id == ViewIds.mode_tools_button) {
            mainView.findViewById(ViewIds.effect_tools_panel).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.intensity_seekbar).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.mode_tools_panel).setVisibility(View.VISIBLE);
            mainView.findViewById(ViewIds.save_button).setVisibility(View.INVISIBLE);
            viewFlipper.showNext();
            mainView.findViewById(ViewIds.back_button).setVisibility(View.VISIBLE);
        } else if (id == ViewIds.first_mode_button) {
            ((TextViewWithFont)mainView.findViewById(ViewIds.first_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, selectedIcons[0], 0, 0  );
            ((TextViewWithFont)mainView.findViewById(ViewIds.second_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[1], 0, 0  );
            ((TextViewWithFont)mainView.findViewById(ViewIds.third_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[2], 0, 0  );
            // The tapped mode button gets the highlight color and the other two turn transparent;
            // the effect on and off buttons follow the same pattern.
            mainView.findViewById(ViewIds.first_mode_button).setBackgroundColor(Color.parseColor("#5e6de7"));
            mainView.findViewById(ViewIds.second_mode_button).setBackgroundColor(Color.TRANSPARENT);
            mainView.findViewById(ViewIds.third_mode_button).setBackgroundColor(Color.TRANSPARENT);
            // Button order and mode number differ: the first button sets mode 3, the second mode 1
            // and the third mode 2.
            hairView.setMode(3);
        } else if (id == ViewIds.second_mode_button) {
            ((TextViewWithFont)mainView.findViewById(ViewIds.first_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[0], 0, 0  );
            ((TextViewWithFont)mainView.findViewById(ViewIds.second_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, selectedIcons[1], 0, 0  );
            ((TextViewWithFont)mainView.findViewById(ViewIds.third_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[2], 0, 0  );
            mainView.findViewById(ViewIds.second_mode_button).setBackgroundColor(Color.parseColor("#5e6de7"));
            mainView.findViewById(ViewIds.third_mode_button).setBackgroundColor(Color.TRANSPARENT);
            mainView.findViewById(ViewIds.first_mode_button).setBackgroundColor(Color.TRANSPARENT);
            hairView.setMode(1);

        } else if (id == ViewIds.third_mode_button) {
            ((TextViewWithFont)mainView.findViewById(ViewIds.first_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[0], 0, 0  );
            ((TextViewWithFont)mainView.findViewById(ViewIds.second_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, normalIcons[1], 0, 0  );
            ((TextViewWithFont)mainView.findViewById(ViewIds.third_mode_button)).setCompoundDrawablesWithIntrinsicBounds(0, selectedIcons[2], 0, 0  );
            mainView.findViewById(ViewIds.third_mode_button).setBackgroundColor(Color.parseColor("#5e6de7"));
            mainView.findViewById(ViewIds.second_mode_button).setBackgroundColor(Color.TRANSPARENT);
            mainView.findViewById(ViewIds.first_mode_button).setBackgroundColor(Color.TRANSPARENT);
            hairView.setMode(2);

        } else if (id == ViewIds.effect_off_button) {
            // Grayscale is a plain on or off switch on the view, and the highlighted button shows
            // which state is active.
            hairView.setGrayscale(false);
            mainView.findViewById(ViewIds.effect_on_button).setBackgroundColor(Color.TRANSPARENT);
            mainView.findViewById(ViewIds.effect_off_button).setBackgroundColor(Color.parseColor("#5e6de7"));
        } else if (id == ViewIds.effect_on_button) {
            hairView.setGrayscale(true);
            mainView.findViewById(ViewIds.effect_off_button).setBackgroundColor(Color.TRANSPARENT);
            mainView.findViewById(ViewIds.effect_on_button).setBackgroundColor(Color.parseColor("#5e6de7"));
        } else if (id == ViewIds.save_button) {
            if(hairView == null) {
                return;
            }
            // Saving needs a confirmation; the export itself starts in onConfirm.
            showConfirmDialog();
        } else if (id == ViewIds.back_button) {
            // The on-screen back button and the host's back action both go through perform.
            perform();
        }
    }

    private void showConfirmDialog() {
        // The cached dialog is reused only when it exists and is hidden; on the first tap, or
        // while it is still showing, a new dialog is built and cached.
        if(dia != null && !dia.isShowing()) {
            dia.show();
        }
        else {
            dia = new AlertDialog.Builder(hostContext)
                    .setTitle(getResources().getString(StringResources.save_action) + "?")
                    .setPositiveButton(getResources().getString(StringResources.save_action), (dialogInterface, which) -> onConfirm(dialogInterface,which))
                    .setNegativeButton(getResources().getString(android.R.string.cancel),(dialogInterface, which) -> onCancel(dialogInterface,which)).create();
            dia.show();
        }
    }

    private void onConfirm(final DialogInterface dialog, final int which) {
        try {
            // Passes this as the callback, so a finished save arrives in onFileSaved. If
            // hairView is null, the tap only logs.
            hairView.exportResult(hostContext, this);
        } catch (final NullPointerException e) {
            e.printStackTrace();
        }
    }
    /**
     * Does nothing, because an AlertDialog button closes its dialog on its own.
     */
    private static void onCancel(final DialogInterface dialog, final int which) {
    }
    /**
     * Builds the editor view over the bitmap, using eye positions from the arguments and a random
     * free lens as the starting choice, and then adds it to the editor frame.
     */
    private void addEyeView(final Bitmap bitmap) {
        int lensPos;
        float[] leftEyePositions=null,rightEyePositions=null;
        // Eye positions come from the arguments under "leftEye" and "rightEye"; either may be
        // null. onSaveInstanceState saves them under the same keys.
        Bundle args = getArguments();
        if(args != null) {
            leftEyePositions = args.getFloatArray("leftEye");
            rightEyePositions = args.getFloatArray("rightEye");
        }
        // start with a random lens from the free set
        lensPos = (int) ( Math.random() * templateNames.length);
        // Math.random() lies in [0, 1) and the cast truncates, so the index runs from 0 to
        // length-1: with 8 names, 0.99 gives 7.92 and so index 7.
        hairView = new HairColorView(hostContext, bitmap, leftEyePositions, rightEyePositions,templateNames[lensPos]);
        final FrameLayout frame = mainView.findViewById(ViewIds.editor_frame);
        // The intensity seek bar gets its listener only now, once a view exists to take the alpha.
        frame.addView(hairView);
        ((SeekBar)mainView.findViewById(ViewIds.intensity_seekbar)).setOnSeekBarChangeListener(this);

    }


    private static void configureTab(final TabLayout.Tab tab, final int position) {
        // The position matches the pager page, so tab 2 carries the premium title.
        tab.setText(tabs[position]);
    }
    /**
     * Returns false before the view exists, which leaves the touch unconsumed; after that it
     * returns true for every event, so the button keeps getting the gesture up to its release.
     */
    private boolean onCompareTouch(final View v, final MotionEvent event) {
        if(hairView == null) {
            return false;
        }
        // compare mode stays on while the button is held
        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                hairView.setEnableCompare(true);
                // Because the listener consumes the touch, the button's own pressed handling does
                // not run, so the pressed state is set by hand.
                mainView.findViewById(ViewIds.compare_button).setPressed(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                hairView.setEnableCompare(false);
                mainView.findViewById(ViewIds.compare_button).setPressed(false);
                return true;
        }
        return true;
    }

    /**
     * Stores the unlock flag first, so the adapters' refreshPrefs reads true when pages 2 and 3
     * refresh.
     */
    private void onBusUnlocked(final RewardItem result) {
        PreferenceManager.getDefaultSharedPreferences(hostContext).edit().putBoolean("isBusSubProEye", true).apply();
        // Both premium pages must be built for these casts and calls to work, which the offscreen
        // page limit ensures.
        LensListFragment FragToRefresh = (LensListFragment) pagerAdapter.fragments.get(2);
        FragToRefresh.refreshAdapter();
        LensListFragment FragToRefresh1 = (LensListFragment) pagerAdapter.fragments.get(3);
        FragToRefresh1.refreshAdapter();
    }


    /**
     * The OK button of the unlock prompt starts the purchase request.
     */
    private void onBusPromptConfirmed(final DialogInterface dialog, final int which) {
        requestBusUnlock();
    }

    private void requestBusUnlock() {
        // onBusUnlocked is passed as the purchase result callback.
        final boolean result = ((AllNewMain)hostContext).launchPurchase(this::onBusUnlocked);
        // When launchPurchase returns true, a busy toast is shown and reconnectBilling is called,
        // and nothing is unlocked at this point.
        if(result) {
            Toast.makeText(hostContext,"Server Busy... Try Again!",Toast.LENGTH_SHORT).show();
            ((AllNewMain)hostContext).reconnectBilling();
        }
    }

    /**
     * The prompt has only an OK button, so any other way out of the dialog leaves the lenses
     * locked.
     */
    private void showBusPrompt() {
        // premium lenses are locked: offer the unlock
        new AlertDialog.Builder(hostContext)
                .setTitle(getResources().getString(StringResources.pro_dialog_title))
        .setMessage(getResources().getString(StringResources.pro_dialog_message))
                .setPositiveButton(getResources().getString(android.R.string.ok),(dialogInterface, which) -> onBusPromptConfirmed(dialogInterface,which)).create().show();
    }
    @Override
    public void perform() {
        // Back closes the lens panel first, then steps the flipper back to its first child. Only
        // after that does it leave the screen, unless isStateSaved() returns true.
        if(mainView.findViewById(ViewIds.lens_panel).getVisibility()==View.VISIBLE) {
            // The panel's close mirrors the opening done in onClick, and it makes save visible
            // again.
            mainView.findViewById(ViewIds.lens_panel).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.lens_panel).startAnimation(slideOut);
            mainView.findViewById(ViewIds.save_button).setVisibility(View.VISIBLE);
        } else if (viewFlipper.getDisplayedChild() > 0) {
            viewFlipper.showPrevious();
            mainView.findViewById(ViewIds.save_button).setVisibility(View.VISIBLE);
            mainView.findViewById(ViewIds.back_button).setVisibility(View.GONE);
        } else {
            if(isStateSaved()) {
                return;
            }
            ((FragmentActivity)hostContext).getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * This is the only place the editor view gets created, so every tool stays inactive until the
     * source bitmap is delivered.
     */
    @Override
    public void onBitmapReady(final Bitmap bitmap) {
        addEyeView(bitmap);
    }

    /**
     * The lock is a substring test on the path against both premium folder names; a path from the
     * free folder, or from the "color" page, contains neither name and goes straight through.
     */
    @Override
    public void onLensSelected(final int colorMode, final String lensName, final String path) {
        if((path.contains(getResources().getString(StringResources.premium_lens_folder)) || path.contains(getResources().getString(StringResources.premium_lens_folder_extra))) && !PreferenceManager.getDefaultSharedPreferences(hostContext).getBoolean("isBusSubProEye",false) ) {
            showBusPrompt();
        }
        else {
            // lensName is passed for both name parameters.
            hairView.setColorSelection(colorMode, lensName, lensName, path);
            // A successful pick closes the lens panel the same way perform does.
            mainView.findViewById(ViewIds.lens_panel).setVisibility(View.GONE);
            mainView.findViewById(ViewIds.lens_panel).startAnimation(slideOut);
            mainView.findViewById(ViewIds.save_button).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Runs after the export finishes; popBackStack with "startScreen" and flags 0 pops the entries
     * above that entry and keeps it on top.
     */
    @Override
    public void onFileSaved(final Bitmap bitmap) {
        if(isStateSaved()) {
            return;
        }
        // These flags are written only when isStateSaved() is false.
        PreferenceManager.getDefaultSharedPreferences(hostContext).edit().putBoolean("modified",true).putBoolean("recent_ch",true).apply();
        ((FragmentActivity) hostContext).getSupportFragmentManager().popBackStack("startScreen", 0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress goes straight to the overlay alpha, so its range is the seek bar's maximum.
        if(hairView == null) { return; }
        hairView.setOverlayAlpha(progress);
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only copies the eye arrays when arguments exist; an absent array is saved as null under
        // its key.
        super.onSaveInstanceState(outState);
        if(getArguments() != null) {
            outState.putFloatArray("leftEye",getArguments().getFloatArray("leftEye"));
            outState.putFloatArray("rightEye", getArguments().getFloatArray("rightEye"));
        }
    }
}
