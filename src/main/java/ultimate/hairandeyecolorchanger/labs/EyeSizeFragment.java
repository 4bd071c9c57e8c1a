/*
 * Shows an eye-size picker made of a seek bar and a horizontal strip of twelve icons for sizes 1
 * to 34 in steps of 3. It reports each chosen size, together with the strip's scroll offset, to
 * the parent fragment. The starting size and offset come from the "size" and "scrollX" arguments,
 * and a scrollX of -1 asks for the end of the strip. scrollX is shared state: a scroll listener
 * keeps it current and updateEyeSelection can overwrite it. Scrolls are posted so they run after
 * layout. Also declares EyeAdjustListener, which ColorBrightnessFragment uses as well.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

public class EyeSizeFragment extends Fragment
   implements SeekBar.OnSeekBarChangeListener {
   /**
    * Implemented by the parent fragment. Here only onEyeSizeAndScrollChanged is called, and
    * ColorBrightnessFragment calls onColorChanged and onBrightnessChanged.
    */
   public interface EyeAdjustListener {
      void onColorChanged(int color);
      void onShadeChanged(int shade);
      void onTintChanged(int tint);
      void onBrightnessChanged(int brightness);
      /**
       * size is the chosen eye size; scrollX is the strip's horizontal offset in pixels when the
       * choice was made, the same quantity this fragment reads back from its "scrollX" argument.
       */
      void onEyeSizeAndScrollChanged(int size, int scrollX);
      void onPositionChanged(int x, int y);
      void onLidChanged(int lid);
      void onHighlightChanged(int highlight);
      void onGlowChanged(int glow);
      void onReset();
      void onApply();
   }
   /**
    * Strip holding the twelve size icons; its offset is mirrored in scrollX.
    */
   private HorizontalScrollView scrollView;

   private EyeAdjustListener listener;
   /**
    * Default 16 matches an icon, so the default shows a selection; arguments lacking "size" give
    * 0, which matches no icon.
    */
   private int eyeSize = 16;
   /**
    * Pixel offset of the strip. A value of -1 from arguments means scroll to the end, and the
    * scroll listener replaces it with the real offset as soon as the strip scrolls.
    */
   private int scrollX = 0;
   /**
    * Kept so updateEyeSelection and the click listener can find icons and the seek bar after
    * onCreateView returns.
    */
   private View rootView;

   @Override
   public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View v = inflater.inflate(LayoutIds.eyeSizeFragment, container, false);
      // Must be assigned before updateEyeSelection runs further down, since that method looks up
      // every icon through rootView.
      this.rootView = v;
      Bundle args = getArguments();
      if (args != null) {
         eyeSize = args.getInt("size");
         scrollX = args.getInt("scrollX");
      }

     scrollView = (HorizontalScrollView) v.findViewById(ViewIds.sizeScrollView);

// Both branches defer the scroll instead of calling it here, because inside onCreateView the strip
// has no measured width yet and a scroll would be clamped to 0.
if (scrollX == -1) {
    // Scroll to the end after a short delay
    scrollView.postDelayed(this::scrollToEnd, 100);
} else {
    // Restore scroll position for normal restoration
    scrollView.post(this::restoreScrollPosition);
}

// Save scroll position on scroll change
scrollView.getViewTreeObserver().addOnScrollChangedListener(this::saveScrollPosition);

      ((SeekBar) v.findViewById(ViewIds.sizeSeekBar))
         .setOnSeekBarChangeListener(this);

      // All twelve icons share eyeClickListener, which tells them apart by view id; each id's
      // number is the size it selects.
      v.findViewById(ViewIds.sizeIcon1)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon4)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon7)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon10)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon13)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon16)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon19)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon22)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon25)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon28)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon31)
         .setOnClickListener(eyeClickListener);
      v.findViewById(ViewIds.sizeIcon34)
         .setOnClickListener(eyeClickListener);

      // Passes false so the scroll queued above is not replaced. The setProgress that follows only
      // fires the empty onProgressChanged, and listener is still unset here, so setup reports
      // nothing to the parent.
      updateEyeSelection(eyeSize, false);
      ((SeekBar) v.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);

      // listener stays null when getParentFragment() is null or does not implement EyeAdjustListener, because the
      // cast failure is swallowed here.
      if (getParentFragment() != null) {
         try {
            this.listener = (EyeAdjustListener) getParentFragment();
         } catch (ClassCastException e) {
            //do nothing
         }
      }

      return v;
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      // Only a finished drag reports a size, and progress is the size itself. Progress 16 selects
      // its icon; progress 17 matches no icon and leaves none selected.
      eyeSize = seekBar.getProgress();
      // Passing true stores the matched icon's left edge in scrollX before the call below, so the
      // listener gets the new offset. When no icon matches, scrollX keeps its last value.
      updateEyeSelection(eyeSize, true);
      listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
   }

    /**
     * Used only when the arguments carry scrollX -1. The scroll listener then records the clamped
     * offset the strip reaches as scrollX.
     */
    private void scrollToEnd() {
    // A position far past the end; the scroll view clamps it to its maximum
    scrollView.smoothScrollTo(99999990, 0);
}



      /**
       * Runs through post so the strip has been laid out. Smooth scrolling fires the scroll
       * listener, which updates scrollX as the strip moves.
       */
      private void restoreScrollPosition() {
         scrollView.smoothScrollTo(scrollX, 0);
      }

      /**
       * Registered on the view tree observer, so it runs when anything in the tree scrolls, not
       * only the strip. It always reads the strip's own offset.
       */
      private void saveScrollPosition() {
         scrollX = scrollView.getScrollX();
      }


   /**
    * Resets all twelve icons to the unselected image, then marks the one matching size, if any.
    * When scrollToSelection is true, the strip also scrolls to that icon and its left edge becomes the
    * saved scrollX.
    */
   private void updateEyeSelection(int size, boolean scrollToSelection) {
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon1))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon4))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon7))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon10))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon13))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon16))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon19))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon22))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon25))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon28))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon31))
         .setImageResource(DrawableResources.eyeUnselected);
      ((ImageView) rootView.findViewById(ViewIds.sizeIcon34))
         .setImageResource(DrawableResources.eyeUnselected);

      // Stays -1 when size matches none of the twelve icons, which the check at the end uses to
      // skip scrolling. A matched icon's getLeft is relative to its parent and is 0 before layout.
      int targetPosition = -1;

      // Only sizes 1, 4, 7 … 34 have a case. Any other size, such as 2 or 0, falls through with
      // every icon left unselected.
      switch (size) {
         case 1:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon1))
               .setImageResource(DrawableResources.eyeSelected);
            // The icon's left edge in its parent's coordinates becomes the scroll offset for the
            // strip.
            targetPosition = rootView.findViewById(ViewIds.sizeIcon1).getLeft();
            break;
         case 4:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon4))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon4).getLeft();
            break;
         case 7:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon7))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon7).getLeft();
            break;
         case 10:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon10))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon10).getLeft();
            break;
         case 13:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon13))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon13).getLeft();
            break;
         case 16:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon16))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon16).getLeft();
            break;
         case 19:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon19))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon19).getLeft();
            break;
         case 22:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon22))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon22).getLeft();
            break;
         case 25:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon25))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon25).getLeft();
            break;
         case 28:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon28))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon28).getLeft();
            break;
         case 31:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon31))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon31).getLeft();
            break;
         case 34:
            ((ImageView) rootView.findViewById(ViewIds.sizeIcon34))
               .setImageResource(DrawableResources.eyeSelected);
            targetPosition = rootView.findViewById(ViewIds.sizeIcon34).getLeft();
            break;
      }

      // Clicks and onCreateView pass false, so only a finished drag moves the strip and rewrites
      // scrollX here.
      if (scrollToSelection && targetPosition >= 0) {
         // Save the selected position as the scroll position
         scrollX = targetPosition;
         // Scroll to the selected item
         scrollView.post(this::restoreScrollPosition);
      }
   }

   /**
    * Created with the fragment, before onCreateView attaches it to the icons.
    */
   private final View.OnClickListener eyeClickListener = new View.OnClickListener() {
      // Each icon sets its size and reports it with the scroll offset saved before this click. It
      // then refreshes the icons and the seek bar. Progress is set to the size itself: tapping 16
      // sets progress 16, which a drag ending there reports again.
      @Override
      public void onClick(View v) {
         // The twelve branches differ only in the size constant; an id matching none of them does
         // nothing.
         int id = v.getId();
         if (id == ViewIds.sizeIcon34) {
            eyeSize = 34;
            // The listener is told first, then the icons and seek bar are refreshed; scrollX is
            // whatever the scroll listener last recorded.
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            // Passes false, leaving the strip where the user tapped. The setProgress after it only
            // fires the empty onProgressChanged, so each tap reports the size once.
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon31) {
            eyeSize = 31;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon28) {
            eyeSize = 28;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon25) {
            eyeSize = 25;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon22) {
            eyeSize = 22;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon19) {
            eyeSize = 19;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon16) {
            eyeSize = 16;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon13) {
            eyeSize = 13;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon10) {
            eyeSize = 10;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon7) {
            eyeSize = 7;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon4) {
            eyeSize = 4;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         } else if (id == ViewIds.sizeIcon1) {
            eyeSize = 1;
            listener.onEyeSizeAndScrollChanged(eyeSize, scrollX);
            updateEyeSelection(eyeSize, false);
            ((SeekBar) rootView.findViewById(ViewIds.sizeSeekBar)).setProgress(eyeSize);
         }
      }
   };
}
