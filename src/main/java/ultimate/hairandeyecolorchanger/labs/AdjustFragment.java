/*
 * Shows one seek bar, started at the "adjustVal" argument, and passes the chosen position to the
 * enclosing fragment through EyeSizeFragment.EyeAdjustListener. onCreateView inflates the layout,
 * sets the bar's progress, registers this fragment on the bar and binds the parent as listener.
 * Only the end of a drag is reported, so the parent gets one onShadeChanged call per gesture.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

public class AdjustFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    /**
     * Used when the fragment has no arguments.
     */
    private int adjustValue = 10;
    private EyeSizeFragment.EyeAdjustListener adjustListener;

    public AdjustFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutIds.adjustFragment,
                container, false);
        final Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for an absent key, so arguments without "adjustVal" start
            // the bar at 0, not 10.
            adjustValue = bundle.getInt("adjustVal");
        }
        ((SeekBar) v.findViewById(ViewIds.adjustSeekBar))
                .setProgress(adjustValue);
        ((SeekBar) v.findViewById(ViewIds.adjustSeekBar))
                .setOnSeekBarChangeListener(this);
        // The getParentFragment() result must implement EyeAdjustListener. If getParentFragment() is null, adjustListener stays
        // null.
        if (getParentFragment() != null) {
            try {
                adjustListener = (EyeSizeFragment.EyeAdjustListener) getParentFragment();
            } catch (ClassCastException e) {
                // Rethrown with the parent named in the message.
                throw new ClassCastException(getParentFragment()
                        + " must implement EyeSizeFragment.EyeAdjustListener");
            }
        }
        return v;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public void
    onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == ViewIds.adjustSeekBar) {
            adjustListener.onShadeChanged(seekBar.getProgress());
        }
    }
}
