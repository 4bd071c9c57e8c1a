// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads): events of a
// shown interstitial or rewarded ad. CropCallback and the app's anonymous callbacks extend it.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public FullScreenContentCallback() {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }
}
