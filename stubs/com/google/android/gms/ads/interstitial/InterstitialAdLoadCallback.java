// Stand-in for Google Mobile Ads' InterstitialAdLoadCallback (com.google.android.gms.ads.interstitial):
// the callback of InterstitialAd.load. Here it only ever hears onAdFailedToLoad.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {

    public InterstitialAdLoadCallback() {
    }
}
