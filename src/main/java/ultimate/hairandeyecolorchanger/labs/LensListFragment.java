/*
 * Shows lens entries in a grid and reports a tapped entry to the parent fragment. newInstance
 * stores the entry names and the folder as arguments. onViewCreated reads them back, or lists the
 * "eyes" asset folder when there are no arguments, and then builds a LensAdapter. onAttach
 * requires the parent to implement LensSelectListener. onItemClick passes it a color mode, the
 * entry and the folder until onDetach clears the listener.
 */
package ultimate.hairandeyecolorchanger.labs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.Arrays;

public class LensListFragment extends Fragment implements AdapterView.OnItemClickListener {

    private LensAdapter lensAdapter;
    private Context context;
    private String[] lensNames;
    private String lensFolder;
    private LensSelectListener listener;

    /**
     * colorMode is 1 for entries that start with '#' and 0 for all others.
     */
    public interface LensSelectListener {
        void onLensSelected(int colorMode, String lens, String folder);
    }

    static LensListFragment newInstance(String[] list, String folder) {
        LensListFragment fragment = new LensListFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArray("lens_list", list);
        bundle.putString("lens_folder", folder);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Valid only after onViewCreated has built the adapter, which happens only when a name list
     * was found.
     */
    void refreshAdapter() {
        lensAdapter.refreshPrefs();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A null parent also fails this check, so the fragment must be nested inside a fragment
        // that is a listener.
        if (!(getParentFragment() instanceof LensSelectListener)) {
            throw new IllegalArgumentException(getParentFragment() + " Must have implemented interface " + LensSelectListener.class.getSimpleName());
        }
        this.listener = (LensSelectListener) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.lensListFragment, container, false);
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView av, View v, int position, long id) {
        if (null != listener) {
            // entries starting with '#' are plain colors
            listener.onLensSelected(((String) av.getItemAtPosition(position)).startsWith("#") ? 1 : 0, (String) av.getItemAtPosition(position), lensFolder);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArray("lens_list", lensNames);
        outState.putString("lens_folder", lensFolder);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        GridView grid =  view.findViewById(ViewIds.lensGrid);
        Bundle bundle = getArguments();
        if (bundle == null) {
            try {
                // Without arguments lensFolder stays null and is passed as null to the adapter and
                // to onLensSelected.
                lensNames = context.getAssets().list("eyes");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else {
            lensNames = bundle.getStringArray("lens_list");
            lensFolder = bundle.getString("lens_folder");
        }
        if (lensNames != null) {
            lensAdapter = new LensAdapter(context, Arrays.asList(lensNames), lensFolder);
            grid.setAdapter(lensAdapter);
        }
        grid.setOnItemClickListener(this);
    }
}
