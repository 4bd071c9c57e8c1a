/*
 * Hosts a color wheel and reports each picked color to the parent fragment as a highlight change.
 * onCreateView reads the start color from the "color" argument, sizes the wheel from the screen
 * width and binds the parent as listener. After that, picks flow from the wheel through
 * onColorPicked to onHighlightChanged.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class ColorPickerFragment extends Fragment {

    /**
     * This start color is used only when there are no arguments; a bundle without "color" yields 0
     * instead.
     */
    private int color = 0xffff0000;
    private EyeSizeFragment.EyeAdjustListener listener;
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(LayoutIds.colorPickerFragment, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            color = bundle.getInt("color");
        }
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Margins here are in raw pixels, so the 10-pixel top gap does not scale with screen
        // density.
        params.setMargins(0, 10, 0, 0);
        final FrameLayout layout = view.findViewById(ViewIds.colorWheelFrame);
        // The wheel size is the screen width divided by 3.2, so a screen 1080 pixels wide gives
        // 337.5.
        layout.addView(new ColorWheelView(getActivity(), this::onColorPicked,
                color, displayMetrics.widthPixels/3.2f),params);
        // The listener is set only when a parent fragment exists, and onColorPicked needs it to be
        // non-null.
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

    private void onColorPicked(int color) {
        listener.onHighlightChanged(color);
    }
}
