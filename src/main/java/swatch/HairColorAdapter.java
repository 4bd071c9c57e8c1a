package swatch;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * Hair colour presets, one swatch per preset.
 */
public class HairColorAdapter extends SwatchAdapter {

    /**
     * "R_G_B" of each preset. The index is the list position, which Paint_board_view reads back
     * when a preset is picked.
     */
    public static String[] rgbValues = {
            "240_226_182", "222_188_153", "204_153_102", "184_134_69",
            "165_107_70", "128_85_54", "92_58_33", "59_36_22",
            "28_20_16", "145_85_61", "165_42_42", "181_82_57",
            "226_110_64", "139_0_0", "128_0_32", "114_47_55",
            "255_105_180", "148_0_211", "75_0_130", "0_71_171",
            "0_128_128", "34_139_34", "192_192_192", "112_128_144"
    };

    public HairColorAdapter(Context context) {
        super(context);
    }

    @Override
    public int getCount() {
        return rgbValues.length;
    }

    @Override
    public Object getItem(int position) {
        return rgbValues[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String[] parts = rgbValues[position].split("_");
        return swatchView(56, Color.rgb(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2])));
    }
}
