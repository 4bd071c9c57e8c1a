package ultimate.hairandeyecolorchanger.labs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import swatch.HairColorAdapter;

/**
 * Horizontal color list. A tapped position is passed to the listener's onLidChanged.
 */
public class ColorListFragment extends Fragment {

	/** Receives the selected item and the list position */
	private EyeSizeFragment.EyeAdjustListener listener;
	/** The scroll position */
	private int scrollPosition;
	/** The color list view */
	private Horizontal_View colorList;


	private void onColorItemClick(AdapterView<?> parent, View view, int position, long id) {
		listener.onLidChanged(position);
	}


	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,final Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutIds.fragmentColorList, container, false);
		Bundle args = getArguments();
		if (args != null) {
			// Restores the list's scroll offset from the "scrollX" argument.
			scrollPosition = args.getInt("scrollX");
		}

		colorList = view.findViewById(ViewIds.colorList);
		colorList.setAdapter(new HairColorAdapter(getActivity()));
		colorList.scrollPosition = scrollPosition;

		colorList.setOnItemClickListener(this::onColorItemClick);

		// The object returned by getParentFragment() must implement EyeSizeFragment.EyeAdjustListener. Otherwise a
		// ClassCastException with a message is thrown.
		if(getParentFragment() != null) {
			try {
				listener = (EyeSizeFragment.EyeAdjustListener) getParentFragment();
			} catch (ClassCastException e) {
				throw new ClassCastException(getParentFragment()
						+ " must implement EyeSizeFragment.EyeAdjustListener");
			}
		}

		return view;

	}

	/**
	 * Notifies the listener of the current list position
	 */
	@Override
	public void onDetach() {
		// Reports the list's current scroll offset with 0 as the first argument.
		listener.onPositionChanged(0, colorList.scrollPosition);
		super.onDetach();
	}

}
