/*
 * Loads and shows AdMob interstitial and rewarded ads, and the constructor starts no loading when
 * the application reports that ads should not be shown. The constructor requests both kinds of ad.
 * Each load callback stores the finished ad in a field, and the show methods act only when that
 * field is non-null. A rewarded ad is cleared and reloaded from its own dismiss or show-failure
 * callback. An interstitial stays set until clearInterstitial runs. Loads finish asynchronously,
 * so a show call made right after construction may find nothing loaded.
 */
package app.media;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import ultimate.hairandeyecolorchanger.labs.AnalyticsApplication;
import ultimate.hairandeyecolorchanger.labs.StringResources;

public class AdManager {
    private static final String TAG = AdManager.class.getSimpleName();
    private final Context context;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private boolean debugLogging;
    /**
     * Text that an activity name must contain for showInterstitial to display. Each
     * requestInterstitial call with a non-null ad unit id replaces it.
     */
    private String keyword;
    private boolean adsDisabled;


    public AdManager(Context context, String adUnitId) {
        this(context, adUnitId, "unspecified");
    }

    private AdManager(Context context, String adUnitId, String keyword) {
        this.context = context;
        this.keyword = keyword;
        AnalyticsApplication app = (AnalyticsApplication) context.getApplicationContext();
        // The cast requires the application object to be an AnalyticsApplication, or it throws
        // ClassCastException. The flag is fixed here and only requestInterstitial checks it later.
        adsDisabled = !app.shouldShowAds();

        if (adsDisabled) {
            return;
        }

        // This replaces only the local parameter. The field receives it through
        // requestInterstitial below, so an empty or null keyword ends up as "unspecified" whenever
        // adUnitId is non-null.
        if (TextUtils.isEmpty(keyword))
            keyword = "unspecified";
        requestInterstitial(adUnitId, keyword);

        // Rewarded ads are loaded unless both pro subscriptions are active
        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProHair", false)
                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProEye", false)) {
            loadRewardedAd();
        }
    }

    private void loadRewardedAd() {
        // Returns early while a loaded ad is still unshown. Loads still in flight leave the field
        // null, so two calls made before the first load finishes start two requests.
        if (rewardedAd != null) {
            return;
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        String adUnitId = context.getResources().getString(StringResources.rewardedAdUnitId);
        RewardedAd.load(context, adUnitId, adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                rewardedAd = null;
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd ad) {
                rewardedAd = ad;
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        // The field is cleared before reloading because the null guard in
                        // loadRewardedAd would otherwise return at once and no new ad would load.
                        rewardedAd = null;
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProHair", false)
                                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProEye", false)) {
                            loadRewardedAd();
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        rewardedAd = null;
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProHair", false)
                                || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isBusSubProEye", false)) {
                            loadRewardedAd();
                        }
                    }
                });
            }
        });
    }

    private void loadInterstitial(String adUnitId) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The result arrives later in one of the two callbacks. Until then interstitialAd keeps
        // its previous value.
        InterstitialAd.load(context, adUnitId, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.d(TAG, loadAdError.toString());
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interAd) {
                        interstitialAd = interAd;
                        Log.i(TAG, "onAdLoaded");
                    }
                });
    }

    public void requestInterstitial(String adUnitId, String keyword) {
        if (adsDisabled) {
            return;
        }
        // A loaded but unshown interstitial blocks new requests and also skips the keyword update
        // below. clearInterstitial must run after a show before another load can start.
        if (interstitialAd != null) {
            return;
        }

        if (adUnitId != null) {
            this.keyword = keyword;
            loadInterstitial(adUnitId);
        }
    }

    public void clearInterstitial() {
        interstitialAd = null;
    }

    public void preloadRewarded() {
        loadRewardedAd();
    }

    public void setInterstitialCallback(FullScreenContentCallback callback) {
        if (interstitialAd != null)
            interstitialAd.setFullScreenContentCallback(callback);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public boolean showInterstitial(String activityName, Activity activity) {
        boolean result = false;

        // With the default keyword "unspecified", only names containing that text pass. For
        // example, "MainActivity" returns false here even when an ad is loaded.
        if (!activityName.contains(keyword)) {
            return false;
        }

        if (interstitialAd != null) {
            // Showing does not clear the field. The caller handles that through
            // setInterstitialCallback or clearInterstitial.
            interstitialAd.show(activity);
            result = true;
        } else {
            if (debugLogging)
                Log.d(TAG, "Admob Interstitial hasn't been loaded");
        }
        return result;
    }

    public boolean showRewarded(Activity activity, OnUserEarnedRewardListener rewardListener) {
        boolean result = true;
        if (rewardedAd != null) {
            // The field is cleared and reloaded by the callback attached at load time, not here. A
            // second call before dismissal finds the same ad object.
            rewardedAd.show(activity, rewardListener);
        } else {
            Log.d(TAG, "The rewarded ad wasn't ready yet.");
            result = false;
        }
        return result;
    }

}
