// Stand-in for Google Mobile Ads' BaseAdView (com.google.android.gms.ads), the parent of AdView that
// Take_Image's lifecycle code holds. A real View (a FrameLayout) that stays empty: there is no ad
// server, so loadAd reports onAdFailedToLoad to the listener, posted on the main Looper like a real
// asynchronous load. Only the members the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {

    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;

    BaseAdView(Context context) {
        super(context);
    }

    BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        // The request, the ad size and the unit ID are ignored and nothing is fetched. The
        // library's loadAd requests an ad over the network and may call onAdLoaded.
        new Handler(Looper.getMainLooper()).post(this::reportNoAd);
    }

    private void reportNoAd() {
        // The listener is read when the failure arrives, so a view destroyed meanwhile reports nothing.
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdFailedToLoad(new LoadAdError(0, "no ad server", "stand-in"));
        }
    }

    public void pause() {
        // No ad is shown, so nothing refreshes or plays.
    }

    public void resume() {
        // No ad is shown, so nothing refreshes or plays.
    }

    public void destroy() {
        // Only the listener is dropped here. The library's destroy also tears down the loaded ad.
        adListener = null;
    }
}
