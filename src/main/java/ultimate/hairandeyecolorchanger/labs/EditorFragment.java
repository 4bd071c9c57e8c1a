/*
 * Runs a three-step photo recoloring editor inside a fragment: step 1 paints a mask on the board
 * view with brush and eraser tools, step 2 picks a color, and step 3 tunes brightness and
 * intensity before saving. Child tool fragments are swapped into one container and report back
 * through the callback methods, which store values in fields and ask the board view to recompute.
 * The source bitmap is decoded off the main thread by the inner loader when the view is created.
 * Saving renders the final bitmap in the background, writes it with a file task and then pops back
 * to the start screen.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.media.BitmapUtils;
import app.media.ProgressDialogHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Implements the listener interfaces of its child tool fragments and of its background tasks, so
 * every child and task reports back to this one instance and all editor state lives in the fields
 * below.
 */
public class EditorFragment extends Fragment implements EyeSizeFragment.EyeAdjustListener,
        SourceBitmapCallback, Action, View.OnClickListener, SaveFileCallback, SeekBar.OnSeekBarChangeListener {

    // -------------------------------------------------------------------------
    // State
    // -------------------------------------------------------------------------

    private int brushSize = 22;
    /**
     * Color used by the recolor render; starts as red, is replaced by the tint, highlight and glow
     * callbacks, and is passed to the color picker as its start value.
     */
    private int color = Color.RED;
    /**
     * Brightness and intensity are put back to 23 and 50 whenever a new color, preset or shade is
     * chosen, so the step 3 sliders start from the same point for each new look.
     */
    private int brightness = 23;
    /**
     * Sent to the brightness tool under the key "color", next to brightness under "brightness".
     */
    private int intensity = 50;
    /**
     * Seeds both the seek bar and the adjust fragment; it changes only when a seek bar drag ends,
     * through onShadeChanged.
     */
    private int adjustValue = 10;
    /**
     * Stays -1 until the size fragment reports a scroll through onEyeSizeAndScrollChanged; it is
     * handed back in the arguments so the size list reopens where it was left.
     */
    private int savedScrollX = -1;
    private boolean firstVisit = true;
    /**
     * Reapplied in onResume so the highlighted tab survives the fragment pausing and resuming.
     */
    private int selectedTabId = ViewIds.brushTab;
    /**
     * Current step, from 1 to 3; only onStepButtonClick changes it, and showHintDialog reads it to
     * pick the first hint.
     */
    private int step = 1;
    /**
     * Scroll positions of the two step 2 lists, kept by onPositionChanged and passed back when
     * either list fragment is rebuilt.
     */
    private int savedColorScroll = -1;
    private int savedEffectScroll = -1;
    /**
     * Index into both hint arrays; it must stay below their length of four.
     */
    private int hintIndex = 0;

    // -------------------------------------------------------------------------
    // Hint data
    // -------------------------------------------------------------------------

    private final int[] hintImages = {
            DrawableResources.hintImage1,
            DrawableResources.hintImage2,
            DrawableResources.hintImage3,
            DrawableResources.hintImage4
    };
    /**
     * Parallel to hintImages: the same index picks the text and the image of one hint, so both
     * arrays must keep the same order and length.
     */
    private final int[] hintTexts = {
            StringResources.hintText1,
            StringResources.hintText2,
            StringResources.hintText3,
            StringResources.hintText4
    };

    // -------------------------------------------------------------------------
    // Views / services
    // -------------------------------------------------------------------------

    private Paint_board_view paintBoardView;
    /**
     * Supplies the internal temp file that both the loader and the save fallback decode.
     */
    private BitmapUtils imageSource;
    /**
     * Shared runner for the bitmap load, the effect render and the file save.
     */
    private BackgroundTaskRunner taskExecutor;
    /**
     * Set in onAttach, which runs before onCreateView, so every later use sees the host activity.
     */
    private Context context;
    private View rootView;
    /**
     * Created on the first save tap and reused afterwards; null means no save dialog exists yet.
     */
    private AlertDialog saveDialog;

    // =========================================================================
    // Step navigation
    // =========================================================================

    private void onStepButtonClick(View view) {
        // Back and Next move between the three steps. Each branch hides the tabs of the step being
        // left, shows those of the new step, changes step, and then selects the first tab of the
        // new step so a matching tool fragment is loaded.
        int viewId = view.getId();

        if (viewId == ViewIds.backButton) {
            // Back
            if (step == 2) {
                // Returning to step 1 brings back the brush and eraser and hides the back button,
                // since step 1 has no earlier step.
                rootView.findViewById(ViewIds.brushTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.eraserTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.colorListTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.selectionTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.colorPickerTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.stepTwoView).setVisibility(View.GONE);
                // Resets the hint position so hint paging starts from the first hint again.
                hintIndex = 0;
                step--;
                rootView.findViewById(ViewIds.backButton).setVisibility(View.INVISIBLE);

                // The size fragment is rebuilt with the stored brush size and scroll so it shows
                // the earlier choice; selecting the brush tab afterwards turns painting back on.
                FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                Fragment fragment = new EyeSizeFragment();
                Bundle args = new Bundle();
                args.putInt("size", brushSize);
                args.putInt("scrollX", savedScrollX);
                fragment.setArguments(args);
                tx.replace(ViewIds.toolContainer, fragment);
                tx.commit();

                selectTool(rootView.findViewById(ViewIds.brushTab));
            } else if (step == 3) {
                // Leaving step 3 restores the color tabs and turns the save label back into the
                // next label.
                rootView.findViewById(ViewIds.colorListTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.selectionTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.colorPickerTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.stepTwoView).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.brightnessTab).setVisibility(View.GONE);
                TextViewWithFont nextLabel = rootView.findViewById(ViewIds.nextButton);
                nextLabel.setText(context.getString(StringResources.next));
                step--;
                selectTool(rootView.findViewById(ViewIds.colorListTab));
            }

        } else if (viewId == ViewIds.nextButton) {
            // Next
            if (!canProceed()) {
                // Next is refused until the board reports a change, so none of the later steps can
                // be reached with an untouched board.
                Toast.makeText(context,
                        getResources().getString(StringResources.nothingSelected),
                        Toast.LENGTH_LONG).show();
                return;
            }
            if (step == 1) {
                rootView.findViewById(ViewIds.brushTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.eraserTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.colorListTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.selectionTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.colorPickerTab).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.stepTwoView).setVisibility(View.VISIBLE);
                rootView.findViewById(ViewIds.backButton).setVisibility(View.VISIBLE);
                hintIndex = 0;
                step++;
                selectTool(rootView.findViewById(ViewIds.colorListTab));

            } else if (step == 2) {
                rootView.findViewById(ViewIds.colorListTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.selectionTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.colorPickerTab).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.stepTwoView).setVisibility(View.GONE);
                rootView.findViewById(ViewIds.brightnessTab).setVisibility(View.VISIBLE);
                TextViewWithFont nextLabel = rootView.findViewById(ViewIds.nextButton);
                nextLabel.setText(context.getString(StringResources.save));
                step++;
                selectTool(rootView.findViewById(ViewIds.brightnessTab));

            } else if (step == 3) {
                // A second tap while the dialog is open does nothing; after it is closed the same
                // dialog is shown again instead of a new one being built.
                if (saveDialog == null) {
                    showSaveConfirm();
                } else if (!saveDialog.isShowing()) {
                    saveDialog.show();
                }
            }
        }
    }

    // =========================================================================
    // Tool selection
    // =========================================================================

    private void selectTool(View view) {
        // Every tab is first reset to its plain background, icon and text color, then the matching
        // branch highlights just one; an id with no branch leaves all tabs plain.
        rootView.findViewById(ViewIds.brushTab).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(ViewIds.eraserTab).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(ViewIds.colorListTab).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(ViewIds.selectionTab).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(ViewIds.colorPickerTab).setBackgroundColor(Color.TRANSPARENT);
        rootView.findViewById(ViewIds.brightnessTab).setBackgroundColor(Color.TRANSPARENT);

        ((ImageView) rootView.findViewById(ViewIds.brushIcon)).setImageResource(DrawableResources.brushIcon);
        ((ImageView) rootView.findViewById(ViewIds.eraserIcon)).setImageResource(DrawableResources.eraserIcon);
        ((ImageView) rootView.findViewById(ViewIds.colorListIcon)).setImageResource(DrawableResources.listIcon);
        ((ImageView) rootView.findViewById(ViewIds.selectionIcon)).setImageResource(DrawableResources.listIcon);
        ((ImageView) rootView.findViewById(ViewIds.colorPickerIcon)).setImageResource(DrawableResources.colorPickerIcon);
        ((ImageView) rootView.findViewById(ViewIds.brightnessIcon)).setImageResource(DrawableResources.brightnessIcon);

        ((TextView) rootView.findViewById(ViewIds.brushLabel)).setTextColor(getResources().getColor(ColorRes.tabTextColor));
        ((TextView) rootView.findViewById(ViewIds.eraserLabel)).setTextColor(getResources().getColor(ColorRes.tabTextColor));
        ((TextView) rootView.findViewById(ViewIds.colorListLabel)).setTextColor(getResources().getColor(ColorRes.tabTextColor));
        ((TextView) rootView.findViewById(ViewIds.selectionLabel)).setTextColor(getResources().getColor(ColorRes.tabTextColor));
        ((TextView) rootView.findViewById(ViewIds.colorPickerLabel)).setTextColor(getResources().getColor(ColorRes.tabTextColor));
        ((TextView) rootView.findViewById(ViewIds.brightnessLabel)).setTextColor(getResources().getColor(ColorRes.tabTextColor));

        // Each branch stores selectedTabId, sets the board's painting state and, for the tool
        // tabs, replaces the tool container with a fresh fragment built from the current field
        // values.
        int viewId = view.getId();

        // Each branch records selectedTabId, which onResume uses to restore the highlight. Only the two
        // painting tabs leave painting enabled on the board.
        if (viewId == ViewIds.brushTab) {
            highlightTab(ViewIds.brushTab, ViewIds.brushLabel);
            ((ImageView) rootView.findViewById(ViewIds.brushIcon)).setImageResource(DrawableResources.brushIconSelected);
            selectedTabId = ViewIds.brushTab;
            paintBoardView.enableErasing();
            paintBoardView.setPaintingEnabled(true);

        } else if (viewId == ViewIds.eraserTab) {
            highlightTab(ViewIds.eraserTab, ViewIds.eraserLabel);
            ((ImageView) rootView.findViewById(ViewIds.eraserIcon)).setImageResource(DrawableResources.eraserIconSelected);
            selectedTabId = ViewIds.eraserTab;
            paintBoardView.enableDrawing();
            paintBoardView.setPaintingEnabled(true);

        } else if (viewId == ViewIds.colorListTab) {
            selectedTabId = ViewIds.colorListTab;
            highlightTab(ViewIds.colorListTab, ViewIds.colorListLabel);
            ((ImageView) rootView.findViewById(ViewIds.colorListIcon)).setImageResource(DrawableResources.listIconSelected);
            if (firstVisit) firstVisit = false;
            // List and slider tools turn painting off, so touches on the board do not paint while
            // a color or level is being chosen.
            paintBoardView.setPaintingEnabled(false);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            Fragment fragment = new ColorListFragment();
            Bundle args = new Bundle();
            // The saved scroll is passed back so the color list reopens at the position
            // onPositionChanged last recorded.
            args.putInt("scrollX", savedColorScroll);
            fragment.setArguments(args);
            tx.replace(ViewIds.toolContainer, fragment);
            tx.commit();

        } else if (viewId == ViewIds.selectionTab) {
            selectedTabId = ViewIds.selectionTab;
            highlightTab(ViewIds.selectionTab, ViewIds.selectionLabel);
            ((ImageView) rootView.findViewById(ViewIds.selectionIcon)).setImageResource(DrawableResources.listIconSelected);
            if (firstVisit) firstVisit = false;
            paintBoardView.setPaintingEnabled(false);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            Fragment fragment = new SelectionFragment();
            Bundle args = new Bundle();
            args.putInt("scrollX", savedEffectScroll);
            fragment.setArguments(args);
            tx.replace(ViewIds.toolContainer, fragment);
            tx.commit();

        } else if (viewId == ViewIds.adjustTab) {
            selectedTabId = ViewIds.adjustTab;
            highlightTab(ViewIds.adjustTab, ViewIds.adjustLabel);
            ((ImageView) rootView.findViewById(ViewIds.adjustIcon)).setImageResource(DrawableResources.adjustIconSelected);
            paintBoardView.setPaintingEnabled(false);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            Fragment fragment = new AdjustFragment();
            Bundle args = new Bundle();
            // The adjust fragment starts from the same value the seek bar was given in
            // onCreateView.
            args.putInt("adjustVal", adjustValue);
            fragment.setArguments(args);
            tx.replace(ViewIds.toolContainer, fragment);
            tx.commit();

        } else if (viewId == ViewIds.colorPickerTab) {
            selectedTabId = ViewIds.colorPickerTab;
            highlightTab(ViewIds.colorPickerTab, ViewIds.colorPickerLabel);
            rootView.findViewById(ViewIds.colorPickerTab).setBackgroundResource(DrawableResources.tabSelectedBackground);
            ((ImageView) rootView.findViewById(ViewIds.colorPickerIcon)).setImageResource(DrawableResources.colorPickerIconSelected);
            paintBoardView.setPaintingEnabled(false);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            Fragment fragment = new ColorPickerFragment();
            Bundle args = new Bundle();
            // The picker opens on the color currently applied.
            args.putInt("color", color);
            fragment.setArguments(args);
            tx.replace(ViewIds.toolContainer, fragment);
            tx.commit();

        } else if (viewId == ViewIds.brightnessTab) {
            selectedTabId = ViewIds.brightnessTab;
            highlightTab(ViewIds.brightnessTab, ViewIds.brightnessLabel);
            ((ImageView) rootView.findViewById(ViewIds.brightnessIcon)).setImageResource(DrawableResources.brightnessIconSelected);
            paintBoardView.setPaintingEnabled(false);
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            Fragment fragment = new ColorBrightnessFragment();
            Bundle args = new Bundle();
            // Intensity goes under the key "color" and brightness under "brightness", matching the
            // values the step 3 callbacks keep.
            args.putInt("color", intensity);
            args.putInt("brightness", brightness);
            fragment.setArguments(args);
            tx.replace(ViewIds.toolContainer, fragment);
            tx.commit();
        }
    }

    // =========================================================================
    // Save dialog
    // =========================================================================

    //Show the save confirmation dialog.
    private void showSaveConfirm() {
        // Builds a non-cancelable confirmation whose buttons lead to onSaveConfirmed or
        // onSaveCancelled.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(getResources().getString(StringResources.save));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(android.R.string.yes),
                (dialog, which) -> onSaveConfirmed(builder, dialog, which));
        builder.setNegativeButton(getResources().getString(android.R.string.no),
                (dialog, which) -> onSaveCancelled(builder, dialog, which));
        // Stored so later Next taps on step 3 reuse this dialog rather than stacking new ones.
        saveDialog = builder.create();
        // Window features must be requested before the dialog is first shown, hence this call sits
        // between create and show.
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.show();
    }

    /**
     * Gives one tab the selected background and white text; selectTool calls it after clearing all
     * tabs.
     */
    private void highlightTab(int buttonId, int textId) {
        rootView.findViewById(buttonId).setBackgroundResource(DrawableResources.tabSelectedBackground);
        ((TextView) rootView.findViewById(textId)).setTextColor(Color.WHITE);
    }

    /**
     * The board's modified flag is the sole condition for leaving a step or saving.
     */
    private boolean canProceed() {
        return paintBoardView.getModified();
    }

    /**
     * Renders the final look from the base bitmap using the current color, adjust value, intensity
     * and brightness; it runs on the background runner.
     */
    private Bitmap applyEffect(Bitmap bitmap) {
        return paintBoardView.buildRecoloredBitmap(bitmap, color, adjustValue, intensity, brightness);
    }

    /**
     * Second stage of saving: the rendered bitmap goes to the file task, and onFileSaved runs once
     * that task reports back.
     */
    private void showResult(Bitmap bitmap) {
        // The fragment passes itself as callback, so onFileSaved runs once the file task
        // reports back.
        final SaveFileTask saveFileTask = new SaveFileTask(context, bitmap, this);
        taskExecutor.execute(saveFileTask, result -> saveFileTask.onFinished((Void) result));
    }

    private void onSaveConfirmed(AlertDialog.Builder builder, DialogInterface dialog, int which) {
        // The progress dialog stays up while the render and file tasks run; in this method it is
        // dismissed only on the error path.
        ProgressDialogHelper.showProgress(context, null, context.getResources().getString(StringResources.pleaseWait));
        try {
            // Prefers the activity's in-memory source bitmap, copied to a mutable RGB_565 bitmap
            // so the render works on its own copy; if none is held, the temp file is decoded
            // instead.
            Bitmap bitmap = ((AllNewMain) context).getSourceBitmap(null);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(imageSource.getInternalTempFile().getPath());
            } else {
                bitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
            }
            // A final local is needed so the background lambda can capture the chosen bitmap.
            final Bitmap basis = bitmap;
            // Two chained stages: the effect is rendered in the background, then its result is
            // passed to showResult, which starts the file save.
            taskExecutor.execute(() -> applyEffect(basis), result -> showResult((Bitmap) result));
        } catch (NullPointerException ex) {
            // A null met while fetching the base bitmap is logged and ends the progress; no render
            // task is started.
            ex.printStackTrace();
            ProgressDialogHelper.dismissProgress();
        }
        builder.create().cancel();
    }

    private static void onSaveCancelled(AlertDialog.Builder builder, DialogInterface dialog, int which) {
        builder.create().cancel();
    }

    // =========================================================================
    // Compare touch
    // =========================================================================

    private boolean onCompareTouch(View view, MotionEvent motionEvent) {
        // While the compare button is held the board shows the comparison, and release or cancel
        // turns it off. Returning true for every event, including ACTION_DOWN, keeps the gesture
        // routed here until it ends.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.findViewById(ViewIds.compareButton).setPressed(true);
                paintBoardView.setShowCompare(true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                paintBoardView.setShowCompare(false);
                view.findViewById(ViewIds.compareButton).setPressed(false);
                return true;
        }
        return true;
    }

    private void onExitConfirmed(AlertDialog.Builder builder, DialogInterface dialog, int which) {
        // The back stack cannot be popped once the fragment's state is saved, so the tap is
        // ignored in that case.
        if (isStateSaved()) return;
        ((FragmentActivity) context).getSupportFragmentManager().popBackStack();
        builder.create().cancel();
    }

    private static void onExitCancelled(AlertDialog.Builder builder, DialogInterface dialog, int which) {
        builder.create().cancel();
    }

    /**
     * The view argument only matches the click listener signature; the dialog passed in is
     * dismissed.
     */
    private static void dismissDialog(Dialog dialog, View view) {
        dialog.dismiss();
    }

    // =========================================================================
    // Dialogs
    // =========================================================================

    private void showNextHint(Dialog dialog, View view) {
        // Wraps to the first hint after the last: with four hints, index 3 goes to 0 and any lower
        // index moves up by one.
        hintIndex = (hintIndex + 1 > hintImages.length - 1) ? 0 : hintIndex + 1;
        ((TextViewWithFont) dialog.findViewById(ViewIds.hintTitle)).setText(
                String.format(Locale.getDefault(), "%s%d: ",
                        getResources().getString(StringResources.hintStep), hintIndex + 1));
        ((TextViewWithFont) dialog.findViewById(ViewIds.hintText)).setText(
                getResources().getString(hintTexts[hintIndex]));
        ((ImageView) dialog.findViewById(ViewIds.hintImage)).setImageResource(hintImages[hintIndex]);
    }

    /**
     * Reached through perform(); confirming pops this fragment off the activity's back stack.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(StringResources.exitTitle));
        builder.setMessage(getResources().getString(StringResources.exitMessage));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(android.R.string.yes),
                (dialog, which) -> onExitConfirmed(builder, dialog, which));
        builder.setNegativeButton(getResources().getString(android.R.string.no),
                (dialog, which) -> onExitCancelled(builder, dialog, which));
        builder.show();
    }

    /**
     * FLAG_NOT_TOUCHABLE blocks touches on the whole activity window, not just this fragment.
     * onReset sets it and onApply clears it, so every reset needs a matching apply to give touch
     * back.
     */
    private void setTouchEnabled(boolean enabled) {
        if (!enabled) {
            ((Activity) context).getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        } else {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        }
    }

    private void showHintDialog() {
        Dialog dialog = new Dialog(context);
        // Starts at the hint for the current step: step 1 gives 1 + 1 - 2 = 0, step 2 gives 2 + 2
        // - 2 = 2, and step 3 falls back to 0.
        hintIndex = (step >= 3) ? 0 : step + step - 2;
        dialog.setContentView(LayoutIds.hintDialog);
        dialog.setTitle(getResources().getString(StringResources.hints));
        ((TextViewWithFont) dialog.findViewById(ViewIds.hintTitle)).setText(
                String.format(Locale.getDefault(), "%s%d: ",
                        getResources().getString(StringResources.hintStep), hintIndex + 1));
        ((TextViewWithFont) dialog.findViewById(ViewIds.hintText)).setText(
                getResources().getString(hintTexts[hintIndex]));
        ((ImageView) dialog.findViewById(ViewIds.hintImage)).setImageResource(hintImages[hintIndex]);
        // Close only dismisses the dialog; hintIndex keeps its value until the next dialog
        // recomputes it.
        dialog.findViewById(ViewIds.hintCloseButton).setOnClickListener(v -> EditorFragment.dismissDialog(dialog, v));
        // Each tap advances the shared hintIndex and redraws title, text and image inside this
        // same dialog.
        dialog.findViewById(ViewIds.hintNextButton).setOnClickListener(v -> showNextHint(dialog, v));
        dialog.show();
    }

    // =========================================================================
    // Callback implementations
    // =========================================================================

    @Override
    public void onHighlightChanged(int val) {
        // A new color restarts brightness and intensity, then the preset is applied with -1 in the
        // first slot, so only the color is set; onLidChanged fills the other slot instead.
        brightness = 23;
        intensity = 50;
        color = val;
        paintBoardView.applyPresetAsync(-1, color, this);
        // The click goes through onClick to selectTool, which reloads the color list fragment and
        // highlights its tab.
        rootView.findViewById(ViewIds.colorListTab).performClick();
    }

    @Override
    public void onEyeSizeAndScrollChanged(int val, int x) {
        // Keeps size and scroll so a later rebuild of the size fragment restores them, and resizes
        // the brush right away.
        brushSize = val;
        savedScrollX = x;
        paintBoardView.setBrushSize(brushSize);
    }

    @Override
    public void perform() {
        showExitDialog();
    }

    @Override
    public void onGlowChanged(int val) {
        // Stores the color without redrawing; it takes effect at the next recolor or at save.
        color = val;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        // Called by the loader once the decode succeeds, handing the board its image.
        paintBoardView.loadBitmap(bitmap);
    }

    @Override
    public void onLidChanged(int val) {
        brightness = 23;
        intensity = 50;
        // Mirror of the color preset call: the value goes in the first slot and -1 in the color
        // slot.
        paintBoardView.applyPresetAsync(val, -1, this);
    }

    @Override
    public void onPositionChanged(int listType, int pos) {
        // List type 0 is the color list; any other value is stored as the selection list's
        // position.
        if (listType == 0) {
            savedColorScroll = pos;
        } else {
            savedEffectScroll = pos;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the rest of the fragment's life; onCreateView and the dialogs read it, and
        // several methods cast it to the activity types they need.
        this.context = context;
    }

    @Override
    public void onFileSaved(Bitmap bitmap) {
        // Popping after the state is saved would fail, so nothing happens then. Otherwise two
        // preference flags are set and the stack is popped back to the "startScreen" entry; flag 0
        // keeps that entry itself.
        if (isStateSaved()) return;
        PreferenceManager.getDefaultSharedPreferences(context).edit().
                putBoolean("modified", true).
                putBoolean("recent_ch", true).apply();
        ((FragmentActivity) context).getSupportFragmentManager().popBackStack("startScreen", 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears items already present so only the editor menu is shown while this fragment is
        // active.
        menu.clear();
        menuInflater.inflate(MenuResources.editorMenu, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Logs a screen view event with this class's simple name as both screen name and class.
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.SCREEN_NAME, EditorFragment.class.getSimpleName());
        params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, EditorFragment.class.getSimpleName());
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);

        // The image source and runner must exist before the loader starts, since its call() reads
        // imageSource.
        rootView = inflater.inflate(LayoutIds.editorFragment, container, false);
        imageSource = new BitmapUtils(context);
        taskExecutor = new BackgroundTaskRunner();
        paintBoardView = rootView.findViewById(ViewIds.paintBoard);

        // Load the bitmap in the background
        BitmapLoader loader = new BitmapLoader(this, context);
        // The loader shows progress when constructed; onLoaded then dismisses it and either hands
        // over the bitmap or closes the activity.
        taskExecutor.execute(loader, result -> loader.onLoaded((Bitmap) result));

        // On first creation the size fragment is added; after recreation the child manager may
        // already hold a restored fragment, so replace swaps it out rather than stacking a second
        // one.
        if (savedInstanceState == null) {
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putInt("size", brushSize);
            args.putInt("scrollX", savedScrollX);
            EyeSizeFragment fragment = new EyeSizeFragment();
            fragment.setArguments(args);
            tx.add(ViewIds.toolContainer, fragment);
            tx.commit();
        } else {
            FragmentTransaction tx = getChildFragmentManager().beginTransaction();
            Bundle args = new Bundle();
            args.putInt("size", brushSize);
            args.putInt("scrollX", savedScrollX);
            EyeSizeFragment fragment = new EyeSizeFragment();
            fragment.setArguments(args);
            tx.replace(ViewIds.toolContainer, fragment);
            tx.commit();
        }

        // The hint dialog opens by itself only on the first visit; the flag is then stored as
        // false, and later hints come from the menu.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hint", true)) {
            showHintDialog();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("hint", false).apply();
        }

        // Touch events, not clicks, are used so the comparison shows only while the button is
        // held.
        rootView.findViewById(ViewIds.compareButton).setOnTouchListener((view, motionEvent) -> onCompareTouch(view, motionEvent));
        rootView.findViewById(ViewIds.backButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.nextButton).setOnClickListener(this);
        rootView.findViewById(ViewIds.brushTab).setOnClickListener(this);
        rootView.findViewById(ViewIds.eraserTab).setOnClickListener(this);
        rootView.findViewById(ViewIds.brightnessTab).setOnClickListener(this);
        rootView.findViewById(ViewIds.colorListTab).setOnClickListener(this);
        rootView.findViewById(ViewIds.selectionTab).setOnClickListener(this);
        rootView.findViewById(ViewIds.colorPickerTab).setOnClickListener(this);
        ((SeekBar) rootView.findViewById(ViewIds.adjustSeekBar)).setProgress(adjustValue);
        ((SeekBar) rootView.findViewById(ViewIds.adjustSeekBar)).setOnSeekBarChangeListener(this);

        // Without this the options menu callbacks above are not invoked for this fragment.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the board free what it holds once the fragment is destroyed.
        paintBoardView.releaseResources();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The hint item reopens the hint dialog at the current step's hint.
        if (menuItem.getItemId() == ViewIds.menuHint) {
            showHintDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        // Back and Next go to step navigation, and every tool tab goes to selectTool.
        if (viewId == ViewIds.backButton || viewId == ViewIds.nextButton) {
            onStepButtonClick(view);
        } else if (viewId == ViewIds.brushTab
                || viewId == ViewIds.eraserTab
                || viewId == ViewIds.adjustTab
                || viewId == ViewIds.brightnessTab
                || viewId == ViewIds.colorPickerTab
                || viewId == ViewIds.colorListTab
                || viewId == ViewIds.selectionTab) {
            selectTool(view);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The shade is applied only when the drag ends, so a single recolor runs per drag instead
        // of one per progress change.
        if (seekBar.getId() == ViewIds.adjustSeekBar) {
            onShadeChanged(seekBar.getProgress());
        }
    }

    @Override
    public void onColorChanged(int val) {
        // Keeps brightness as is and reapplies both levels, intensity first.
        intensity = val;
        paintBoardView.adjustSaturationThenBrightness(intensity, brightness);
    }

    @Override
    public void onReset() {
        ((ViewSwitcher) rootView.findViewById(ViewIds.viewSwitcher)).showNext();
        // Touch stays blocked until onApply runs.
        setTouchEnabled(false);
    }

    @Override
    public void onShadeChanged(int val) {
        // A new shade restarts brightness and intensity, then recolors with the new adjust value
        // and the current color.
        brightness = 23;
        intensity = 50;
        adjustValue = val;
        paintBoardView.recolorAsync(adjustValue, color, this);
    }

    @Override
    public void onApply() {
        ((ViewSwitcher) rootView.findViewById(ViewIds.viewSwitcher)).showPrevious();
        // Switches back to the first view and unblocks the window touch blocked in onReset.
        setTouchEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the selected background back on the stored tab; only the background is restored
        // here.
        rootView.findViewById(selectedTabId).setBackgroundResource(DrawableResources.tabSelectedBackground);
    }

    @Override
    public void onTintChanged(int val) {
        // Same as onHighlightChanged but without switching tabs, so the current tool stays on
        // screen.
        brightness = 23;
        intensity = 50;
        color = val;
        paintBoardView.applyPresetAsync(-1, color, this);
    }

    @Override
    public void onBrightnessChanged(int val) {
        // Keeps intensity as is and reapplies both levels, brightness first.
        brightness = val;
        paintBoardView.adjustBrightnessThenSaturation(brightness, intensity);
    }

    /**
     * Inner, not static, because call() reads the fragment's imageSource. It holds the context
     * weakly and reports through the given callback.
     */
    class BitmapLoader implements Callable<Bitmap> {
        private final WeakReference<Context> contextRef;
        private final SourceBitmapCallback callback;

        @Override
        public Bitmap call() {
            // Runs on the background runner; a null result means the decode failed.
            return decodeScaled(imageSource.getInternalTempFile().getPath());
        }

        Bitmap decodeScaled(String filename) {
            // A null path gives null, which onLoaded treats as a failed load.
            if (filename == null) return null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // First pass reads only the image size into opts, so the sample size can be chosen
            // before memory is allocated for pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, opts);
            try {
                // Picks a sample size aimed at 816 by 816; a null pointer here also ends in null
                // and so in a failed load.
                opts.inSampleSize = BitmapUtils.calculateInSampleSize(opts, 816, 816);
            } catch (NullPointerException e) {
                return null;
            }
            // The second pass decodes the pixels with the chosen sample size and a 16 KB temporary
            // buffer.
            opts.inJustDecodeBounds = false;
            opts.inDither = false;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inTempStorage = new byte[16 * 1024];
            Bitmap result;
            try {
                result = BitmapFactory.decodeFile(filename, opts);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }

        /**
         * Shows the progress dialog as soon as it is built, so the wait is visible before the
         * background decode starts.
         */
        private BitmapLoader(SourceBitmapCallback listener, Context context) {
            callback = listener;
            contextRef = new WeakReference<>(context);
            ProgressDialogHelper.showProgress(context, null,
                    contextRef.get().getString(StringResources.pleaseWait));
        }

        protected void onLoaded(Bitmap bitmap) {
            // Dismisses progress only while the activity is still alive, so a finishing or
            // destroyed activity is not touched.
            if (contextRef.get() != null
                    && !((Activity) contextRef.get()).isFinishing()
                    && !((Activity) contextRef.get()).isDestroyed()) {
                ProgressDialogHelper.dismissProgress();
            }
            // On failure a message is shown and the host activity is finished, since the editor
            // has no image to work on.
            if (bitmap != null) {
                callback.onBitmapReady(bitmap);
            } else {
                Toast.makeText(contextRef.get(),
                        contextRef.get().getString(StringResources.imageLoadFailed),
                        Toast.LENGTH_LONG).show();
                ((Activity) contextRef.get()).finish();
            }
        }
    }
}
