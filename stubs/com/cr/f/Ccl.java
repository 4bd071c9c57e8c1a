// Stand-in for com.cr.f.Ccl, the outside pixel code Paint_board_view recolours hair with (not served).
// It does the work for real on grey ARGB pixels (Paint_board_view greys the photo first, with
// saturation 0): Ag grades the grey levels by the shade amount, Lt tints them toward a colour.
// Both leave their input untouched and return a new array of opaque ARGB pixels of the same length.
package com.cr.f;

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
        float red = clamp(r) / 255f, green = clamp(g) / 255f, blue = clamp(b) / 255f;
        float max = Math.max(red, Math.max(green, blue));
        float min = Math.min(red, Math.min(green, blue));
        float chroma = max - min;
        float lightness = (max + min) / 2f;
        float saturation = chroma == 0f ? 0f : chroma / (1f - Math.abs(2f * lightness - 1f));
        float hue; // in sixths of the colour circle, 0..6
        if (chroma == 0f) {
            hue = 0f;
        } else if (max == red) {
            hue = ((green - blue) / chroma + 6f) % 6f;
        } else if (max == green) {
            hue = (blue - red) / chroma + 2f;
        } else {
            hue = (red - green) / chroma + 4f;
        }

        int[] tints = new int[256];
        for (int v = 0; v < 256; v++) {
            tints[v] = hsl(hue, saturation, v / 255f);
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

    /** The opaque ARGB colour of hue (0..6), saturation and lightness (0..1). */
    private static int hsl(float hue, float saturation, float lightness) {
        float chroma = (1f - Math.abs(2f * lightness - 1f)) * saturation;
        float x = chroma * (1f - Math.abs(hue % 2f - 1f));
        float red, green, blue;
        switch ((int) hue % 6) {
            case 0: red = chroma; green = x; blue = 0f; break;
            case 1: red = x; green = chroma; blue = 0f; break;
            case 2: red = 0f; green = chroma; blue = x; break;
            case 3: red = 0f; green = x; blue = chroma; break;
            case 4: red = x; green = 0f; blue = chroma; break;
            default: red = chroma; green = 0f; blue = x; break;
        }
        float m = lightness - chroma / 2f;
        return 0xFF000000
                | (Math.round((red + m) * 255f) << 16)
                | (Math.round((green + m) * 255f) << 8)
                | Math.round((blue + m) * 255f);
    }
}
