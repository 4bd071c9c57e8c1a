// Stand-in for Google Mobile Ads' AdView (com.google.android.gms.ads): the banner view. Inflated from
// Take_Image's layout (Context, AttributeSet) and built in code by SaveActivity (Context). Its members
// come from BaseAdView; no banner ever loads here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
