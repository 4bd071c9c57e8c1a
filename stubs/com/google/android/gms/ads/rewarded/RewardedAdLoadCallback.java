// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (com.google.android.gms.ads.rewarded): the
// callback of RewardedAd.load. It hears onAdFailedToLoad, unless a test handed in a loaded ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {

    public RewardedAdLoadCallback() {
    }
}
