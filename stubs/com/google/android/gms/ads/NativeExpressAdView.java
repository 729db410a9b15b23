// Stand-in for Google Mobile Ads' NativeExpressAdView: an express ad view whose loads never fill, as the banner's.
package com.google.android.gms.ads;

import android.content.Context;

public class NativeExpressAdView extends AdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
