/*
 * Reads the starting intensity and brightness from the "color" and "brightness" arguments and
 * shows them on two seek bars. It passes a bar's final value to the parent fragment through
 * EyeSizeFragment.EyeAdjustListener: onColorChanged for the colour bar and onBrightnessChanged for
 * the brightness bar.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

/**
 * Adjusts colour intensity and brightness with two seek bars. Each value is reported only when the user
 * lets go.
 */
public class ColorBrightnessFragment extends Fragment
   implements SeekBar.OnSeekBarChangeListener {
   /**
    * Starting positions only; nothing writes them after onCreateView, and later values are read
    * straight from the bars.
    */
   private int intensity = 50;
   private int brightness = 23;

   private EyeSizeFragment.EyeAdjustListener listener;

   @Override
   public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(LayoutIds.colorBrightnessFragment, container, false);

      Bundle args = getArguments();
      if (args != null) {
         // Bundle.getInt yields 0 for a missing key, so arguments without "color" start the colour
         // bar at 0 rather than 50.
         intensity = args.getInt("color");
         brightness = args.getInt("brightness");
      }

      ((SeekBar) v.findViewById(ViewIds.brightnessSeekBar)).setProgress(brightness);
      ((SeekBar) v.findViewById(ViewIds.colorSeekBar)).setProgress(intensity);
      // listen for changes on both seek bars
      ((SeekBar) v.findViewById(ViewIds.brightnessSeekBar))
         .setOnSeekBarChangeListener(this);
      ((SeekBar) v.findViewById(ViewIds.colorSeekBar))
         .setOnSeekBarChangeListener(this);

      // A getParentFragment() that does not implement EyeAdjustListener throws here. A null getParentFragment() leaves listener
      // null.
      if (getParentFragment() != null) {
         try {
            listener = (EyeSizeFragment.EyeAdjustListener) getParentFragment();
         } catch (ClassCastException e) {
            // Rethrown with the parent's description so the error names the fragment that lacks
            // the interface.
            throw new ClassCastException(getParentFragment()
               + " must implement EyeSizeFragment.EyeAdjustListener");
         }
      }

      return v;
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      // One listener serves both bars, so the view id picks the callback; the progress value is
      // passed on unchanged.
      if (seekBar.getId() == ViewIds.brightnessSeekBar) {
         listener.onBrightnessChanged(seekBar.getProgress());
      } else if (seekBar.getId() == ViewIds.colorSeekBar) {
         listener.onColorChanged(seekBar.getProgress());
      }
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
   }
}
