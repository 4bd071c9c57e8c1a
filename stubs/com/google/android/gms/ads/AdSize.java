// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): a banner size in dp.
// Only the factory the app calls (SaveActivity.computeAdSize).
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

    /** Height in dp of a standard phone banner; no ad is ever shown at this size here. */
    private static final int BANNER_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** A banner as wide as {@code width} dp, for the screen's current orientation. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The height is fixed at 50 dp. The library's adaptive size works out the height from the
        // device and the width.
        return new AdSize(width, BANNER_HEIGHT_DP);
    }
}
