// Stand-in for Facebook Audience Network's NativeAdView: renders a native ad as a plain template row.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAdView {
    public enum Type {
        HEIGHT_100(100);

        private final int heightDp;

        Type(int heightDp) {
            this.heightDp = heightDp;
        }
    }

    private NativeAdView() {
    }

    /** A row of the template's height showing the advertiser name in the given colours. */
    public static View render(Context context, NativeAd nativeAd, Type type,
                              NativeAdViewAttributes attributes) {
        TextView view = new TextView(context);
        view.setText(nativeAd.getAdvertiserName());
        view.setBackgroundColor(attributes.getBackgroundColor());
        view.setTextColor(attributes.getTitleTextColor());
        int height = Math.round(type.heightDp * context.getResources().getDisplayMetrics().density);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return view;
    }
}
