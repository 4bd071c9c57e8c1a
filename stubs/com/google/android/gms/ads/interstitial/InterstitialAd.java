// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial). There is
// no ad server: load reports onAdFailedToLoad ("no ad server") to its callback, posted on the main
// Looper like a real asynchronous load, so no interstitial ever exists and none is shown.
// Only the members the app calls.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            InterstitialAdLoadCallback loadCallback) {
        // This always fails and ignores the context, unit ID and request. The library loads over
        // the network and may call onAdLoaded with an ad that can be shown.
        new Handler(Looper.getMainLooper()).post(() ->
                loadCallback.onAdFailedToLoad(new LoadAdError(0, "no ad server", "stand-in")));
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
