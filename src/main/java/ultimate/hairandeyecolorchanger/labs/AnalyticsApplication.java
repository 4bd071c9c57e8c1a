package ultimate.hairandeyecolorchanger.labs;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentForm;

import app.media.AdManager;

/**
 * Holds the app's one AdManager and the consent form for the whole process.
 */
public class AnalyticsApplication extends Application {
    private AdManager adManager;
    private ConsentForm consentForm;

    /**
     * The app shows ads. AdManager reads this once, when it is built.
     */
    public boolean shouldShowAds() {
        return true;
    }

    /**
     * The AdManager is built on first use; building it starts loading the ads.
     */
    public AdManager getAdManager() {
        if (adManager == null) {
            adManager = new AdManager(this, getString(R.string.interstitialAdUnitId));
        }
        return adManager;
    }

    /**
     * Drops the shown interstitial and asks for the next one.
     */
    void requestNextInterstitial() {
        getAdManager().clearInterstitial();
        getAdManager().requestInterstitial(getString(R.string.interstitialAdUnitId), "unspecified");
    }

    public void initializeAds(Activity activity, Runnable done) {
        MobileAds.initialize(activity);
        getAdManager();
        done.run();
    }

    /**
     * done runs once the interstitial is closed or fails to show, or at once when none is shown.
     */
    public void showInterstitial(Activity activity, Runnable done) {
        getAdManager().setInterstitialCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                requestNextInterstitial();
                done.run();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                requestNextInterstitial();
                done.run();
            }
        });
        if (!getAdManager().showInterstitial(activity.getClass().getSimpleName(), activity)) {
            done.run();
        }
    }

    public void setConsentForm(ConsentForm f) {
        consentForm = f;
    }
}
