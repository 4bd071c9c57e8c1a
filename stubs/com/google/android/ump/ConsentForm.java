// Stand-in for Google's UMP ConsentForm (com.google.android.ump). No consent form is available here
// (UserMessagingPlatform.loadConsentForm always fails), so no ConsentForm is ever made; the type is
// what SplashScreen and AnalyticsApplication pass around.
package com.google.android.ump;

import android.app.Activity;

public interface ConsentForm {

    void show(Activity activity, OnConsentFormDismissedListener onConsentFormDismissedListener);

    interface OnConsentFormDismissedListener {
        /** {@code formError} is null when the form was dismissed without an error. */
        void onConsentFormDismissed(FormError formError);
    }
}
