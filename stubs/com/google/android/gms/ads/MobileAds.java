// Stand-in for Google Mobile Ads' MobileAds (com.google.android.gms.ads), an ad service not served here.
// Only the member the app calls. There is no ad server, so there is nothing to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
        // Nothing to start: every later ad load reports a failure through its callback.
    }
}
