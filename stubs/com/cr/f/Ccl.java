// Stand-in for com.cr.f.Ccl, the outside pixel code Paint_board_view recolours hair with (not served).
// It does the work for real on grey ARGB pixels (Paint_board_view greys the photo first, with
// saturation 0): Ag grades the grey levels by the shade amount, Lt tints them toward a colour.
// Both leave their input untouched and return a new array of opaque ARGB pixels of the same length.
package com.cr.f;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

public final class Ccl {

    private Ccl() {
    }

    /**
     * Grades grey pixels by the shade {@code amount} (the adjust seek bar, 10 by default): each grey
     * level v (0..255) becomes 255 * (v / 255) ^ (50 / (50 + amount)). Black and white stay put and
     * the levels between are lifted, more the larger the amount, so dark hair gets the lightness a
     * colour needs to show; 0 leaves the levels as they are, and a negative amount counts as 0.
     */
    public static int[] Ag(int[] pixels, int amount) {
        double exponent = 50.0 / (50.0 + Math.max(0, amount));
        int[] levels = new int[256];
        for (int v = 0; v < 256; v++) {
            levels[v] = (int) Math.round(255.0 * Math.pow(v / 255.0, exponent));
        }
        int[] graded = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int level = levels[grey(pixels[i])];
            graded[i] = 0xFF000000 | (level << 16) | (level << 8) | level;
        }
        return graded;
    }

    /**
     * Tints grey pixels toward the colour (r, g, b), keeping their lightness: each pixel takes the
     * colour's hue and saturation (HSL) with its own grey level as the lightness. So black stays black,
     * white stays white, and mid grey becomes the colour at its purest.
     */
    public static int[] Lt(int[] pixels, int r, int g, int b) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(Color.rgb(clamp(r), clamp(g), clamp(b)), hsl);
        int[] tints = new int[256];
        for (int v = 0; v < 256; v++) {
            hsl[2] = v / 255f;
            tints[v] = ColorUtils.HSLToColor(hsl);
        }
        int[] tinted = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            tinted[i] = tints[grey(pixels[i])];
        }
        return tinted;
    }

    /** The grey level of a pixel: its luma, which for a grey pixel is just its channel value. */
    private static int grey(int pixel) {
        int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
        return (r * 299 + g * 587 + b * 114 + 500) / 1000;
    }

    private static int clamp(int channel) {
        return Math.max(0, Math.min(255, channel));
    }
}
