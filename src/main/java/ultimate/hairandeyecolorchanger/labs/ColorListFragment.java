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
	private EyeAdjustListener listener;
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
		Bundle args = Z();
		if (args != null) {
			// Restores the list's scroll offset from the "scrollX" argument.
			scrollPosition = args.getInt("scrollX");
		}

		colorList = view.findViewById(ViewIds.colorList);
		colorList.setAdapter(new HairColorAdapter(U()));
		colorList.scrollPosition = scrollPosition;

		colorList.setOnItemClickListener(this::onColorItemClick);

		// The object returned by p0() must implement EyeAdjustListener. Otherwise a
		// ClassCastException with a message is thrown.
		if(p0() != null) {
			try {
				listener = (EyeAdjustListener) p0();
			} catch (ClassCastException e) {
				throw new ClassCastException(p0()
						+ " must implement OnPlayerSelectionSetListener");
			}
		}

		return view;

	}

	/**
	 * Notifies the listener of the current list position
	 */
	@Override
	public void i1() {
		// Reports the list's current scroll offset with 0 as the first argument.
		listener.onPositionChanged(0, colorList.scrollPosition);
		super.i1();
	}

}
