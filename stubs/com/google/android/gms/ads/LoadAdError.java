// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): the error a failed ad load
// reports. Here every load fails with "no ad server".
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
