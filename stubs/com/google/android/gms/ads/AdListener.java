// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): banner (AdView) events.
// Only the callbacks the app overrides; here a banner load always ends in onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public AdListener() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
