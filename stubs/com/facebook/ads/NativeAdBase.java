// Stand-in for Facebook Audience Network's NativeAdBase: native ad loads that always answer No Fill.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class NativeAdBase implements Ad {
    private final Context context;
    private final String placementId;
    private AdListener adListener;
    private boolean destroyed;

    public NativeAdBase(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public interface NativeLoadAdConfig {
    }

    public interface NativeAdLoadConfigBuilder {
        NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener);

        NativeLoadAdConfig build();
    }

    private static final class LoadConfig implements NativeLoadAdConfig {
        final NativeAdListener listener;

        LoadConfig(NativeAdListener listener) {
            this.listener = listener;
        }
    }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() {
        return new NativeAdLoadConfigBuilder() {
            private NativeAdListener listener;

            @Override
            public NativeAdLoadConfigBuilder withAdListener(NativeAdListener listener) {
                this.listener = listener;
                return this;
            }

            @Override
            public NativeLoadAdConfig build() {
                return new LoadConfig(listener);
            }
        };
    }

    /** Answers No Fill on the main Looper through the config's listener. */
    public void loadAd(NativeLoadAdConfig config) {
        if (config instanceof LoadConfig) {
            adListener = ((LoadConfig) config).listener;
        }
        loadAd();
    }

    /**
     * Older form: answers No Fill on the main Looper through the listener set with setAdListener,
     * read when the answer arrives, so one set just after this call still hears it.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed && adListener != null) {
                adListener.onError(this, AdError.NO_FILL);
            }
        });
    }

    /** Older form of giving the listener; see loadAd(). */
    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public void unregisterView() {
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    @Override
    public void destroy() {
        destroyed = true;
        adListener = null;
    }
}
