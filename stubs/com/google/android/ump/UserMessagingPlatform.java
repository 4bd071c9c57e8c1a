// Stand-in for Google's UMP UserMessagingPlatform (com.google.android.ump), which is not served.
// No consent is needed here: each getConsentInformation starts at UNKNOWN and its update succeeds,
// posted on the main Looper like the real network call, with no form available; loadConsentForm
// therefore fails. Only the members SplashScreen calls.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        // Each call makes a new object that starts at UNKNOWN. The library keeps one consent
        // state, stored across calls and app launches.
        return new NoConsentNeeded();
    }

    public static void loadConsentForm(Context context,
                                       OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        new Handler(Looper.getMainLooper()).post(() ->
                failureListener.onConsentFormLoadFailure(new FormError(0, "no consent form is available")));
    }

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    /** The consent state of a user who needs no consent form. */
    private static final class NoConsentNeeded implements ConsentInformation {

        private int consentStatus = ConsentStatus.UNKNOWN;

        @Override
        public int getConsentStatus() {
            return consentStatus;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onConsentInfoUpdateSuccessListener,
                                             OnConsentInfoUpdateFailureListener onConsentInfoUpdateFailureListener) {
            new Handler(Looper.getMainLooper()).post(() -> {
                // The update always succeeds and ignores its parameters. The library asks a
                // consent server and may set REQUIRED or OBTAINED, or call the failure listener.
                consentStatus = ConsentStatus.NOT_REQUIRED;
                onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean isConsentFormAvailable() {
            return false;
        }
    }
}
