// Stand-in for Google Mobile Ads' RewardedAd (com.google.android.gms.ads.rewarded). There is no ad
// server: load reports onAdFailedToLoad ("no ad server") to its callback, posted on the main Looper
// like a real asynchronous load, so no ad is shown and no reward is earned (the unpaid answer).
// Only a test's own call of setNextLoadSucceedsForTest(true) makes the next load deliver a loaded ad
// that earns its reward when shown. Only the members the app calls, plus that one test hook.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public final class RewardedAd {

    private static boolean nextLoadSucceeds;

    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd() {
    }

    /**
     * TESTS ONLY: no app code calls this. With {@code true}, the next {@link #load} call (that one
     * only) reports onAdLoaded with an ad whose {@link #show} grants a reward; {@code false} takes
     * back a hand-in that no load has used yet.
     */
    public static synchronized void setNextLoadSucceedsForTest(boolean succeeds) {
        nextLoadSucceeds = succeeds;
    }

    private static synchronized boolean takeNextLoadSucceeds() {
        boolean succeeds = nextLoadSucceeds;
        nextLoadSucceeds = false;
        return succeeds;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            RewardedAdLoadCallback loadCallback) {
        boolean succeeds = takeNextLoadSucceeds();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (succeeds) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                // Without the test hook, every load ends here. The library fetches an ad over the
                // network and often calls onAdLoaded instead.
                loadCallback.onAdFailedToLoad(new LoadAdError(0, "no ad server", "stand-in"));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /**
     * Plays the test's ad through on the main Looper, as a real ad runs after show returns: shown,
     * reward earned, dismissed.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        // Shown, reward and dismissed all fire together in one main-thread task, with no screen
        // and no user. The library opens a full-screen ad, and it gives the reward only if the
        // user watches long enough.
        new Handler(Looper.getMainLooper()).post(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            rewardListener.onUserEarnedReward(new RewardItem() {
            });
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
