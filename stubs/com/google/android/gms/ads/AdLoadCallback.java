// Stand-in for Google Mobile Ads' AdLoadCallback<T> (com.google.android.gms.ads): the parent of the
// interstitial and rewarded load callbacks. The app overrides both methods.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {

    public AdLoadCallback() {
    }

    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
