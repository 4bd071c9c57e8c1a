/*
 * Lets the user choose a hair tint across two pages of a ViewAnimator: a horizontal list of
 * swatches and a grid of colors for the chosen swatch. Tapping a swatch copies its view into the
 * header frame and slides to the grid, and tapping the frame slides back. Picking a grid color
 * calls onTintChanged on the parent when the "isBusSubProHair" preference is true. Otherwise it
 * offers a purchase, whose result sets that preference and applies the stored pick. The list
 * scroll offset comes in as the "scrollX" argument and goes back out through onPositionChanged on
 * detach.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import swatch.ColorGridAdapter;
import swatch.ColorSwatchAdapter;

public class SelectionFragment extends Fragment {

    private Horizontal_View listView;
    private ColorSwatchAdapter itemAdapter;
    private ColorGridAdapter subItemAdapter;
    /**
     * selectedIndex holds the grid value picked before a purchase, so it can be applied once the
     * purchase result arrives.
     */
    private int scrollPosition, selectedIndex;
    private EyeSizeFragment.EyeAdjustListener listener;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view =  inflater.inflate(LayoutIds.selectionFragment, container, false);
        // The inflated root must itself be the ViewAnimator.
        final ViewAnimator animator = (ViewAnimator)view;

        animator.setInAnimation(getContext(), AnimRes.slideIn);
        animator.setOutAnimation(getContext(), AnimRes.slideOut);

        final LinearLayout frame =  view.findViewById(ViewIds.selectedSwatchFrame);
        frame.setOnClickListener(v -> goToPreviousPage(animator, v));

        Bundle bundle = getArguments();
        if (bundle != null) {
            scrollPosition = bundle.getInt("scrollX");
        }
        listView =  view.findViewById(ViewIds.swatchList);
        itemAdapter = new ColorSwatchAdapter(getActivity());
        listView.setAdapter(itemAdapter);

        // Hands the saved offset to the list view; onDetach reads it back from there.
        listView.scrollPosition = scrollPosition;
        listView.setOnItemClickListener((parent, itemView, position, id) -> showDetailPage(frame, view, animator, parent, itemView, position, id));

        ((Horizontal_View)view.findViewById(ViewIds.colorGrid)).setOnItemClickListener((parent, itemView, position, id) -> onItemChosen(parent, itemView, position, id));

        if (getParentFragment() != null) {
            try {
                listener = (EyeSizeFragment.EyeAdjustListener) getParentFragment();
            }
            catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment() + " must implement EyeSizeFragment.EyeAdjustListener");
            }
        }
        return view;
    }

    private static void goToPreviousPage(ViewAnimator animator, View view) {
        animator.showPrevious();
    }

    private void showDetailPage(LinearLayout frame, View view, ViewAnimator animator, AdapterView a, View v, int position, long id) {
        // A fresh swatch view is built for the position, because the tapped one already has the
        // list as its parent.
        final View detailsView = (itemAdapter.getView(position, null, null));
        frame.removeAllViews();
        try
        {
            // If the view has no lock view, the NullPointerException is ignored and the swatch is
            // shown as built.
            detailsView.findViewById(ViewIds.swatchLock).setVisibility(View.GONE);
        }
        catch (NullPointerException e){}
        frame.addView(detailsView);
        subItemAdapter = new ColorGridAdapter(getActivity(),position);
        final Horizontal_View grid =  view.findViewById(ViewIds.colorGrid);
        grid.setAdapter(subItemAdapter);
        animator.showNext();
    }
    private void onItemChosen(AdapterView a, View v, int position, long id) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProHair",false)) {
            // Grid items are Integers and are passed to onTintChanged as they are.
            listener.onTintChanged((Integer) a.getItemAtPosition(position));
        }
        else {
            selectedIndex = (Integer) a.getItemAtPosition(position);
            showSubscriptionDialog();
        }
    }

    /**
     * The result object is never read: every call sets the preference and reloads both adapters.
     * selectedIndex is applied only if the grid adapter exists.
     */
    private void onPurchaseResult(com.google.android.gms.ads.rewarded.RewardItem result) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("isBusSubProHair",true).apply();
        if (itemAdapter != null) {
            itemAdapter.loadProFlag();
            itemAdapter.notifyDataSetInvalidated();

            if (subItemAdapter != null) {
                subItemAdapter.loadProFlag();
                subItemAdapter.notifyDataSetInvalidated();
                listener.onTintChanged(selectedIndex);
            }
        }
    }

    private void onDialogConfirm(DialogInterface dialog, int which) {
        requestPurchase();
    }

    private void requestPurchase() {
        // The context must be AllNewMain; when launchPurchase returns true, a short toast is shown
        // and reconnectBilling is called.
        if (((AllNewMain) context).launchPurchase(this::onPurchaseResult)) {
            Toast.makeText(context, "Server Busy... Try Again!", Toast.LENGTH_SHORT).show();
            ((AllNewMain) context).reconnectBilling();
        }
    }

    private void showSubscriptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getResources().getString(StringResources.premiumColorsTitle));
        builder.setMessage(getResources().getString(StringResources.premiumColorsMessage));
        builder.setPositiveButton(this.getResources().getString(android.R.string.ok),(dialog, which) -> onDialogConfirm(dialog, which));
        builder.create().show();
    }

    @Override
    public void onDetach() {
        // Reports the list offset with 1 as the first argument; this needs both listener and
        // listView to be set.
        listener.onPositionChanged(1,listView.scrollPosition);
        super.onDetach();
    }
}
