// Stand-in for Facebook Audience Network's AudienceNetworkAds: initialization succeeds at once (on the main Looper).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitSettingsBuilder {
        InitSettingsBuilder withInitListener(InitListener listener);

        void initialize();
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder() {
            private InitListener listener;

            @Override
            public InitSettingsBuilder withInitListener(InitListener listener) {
                this.listener = listener;
                return this;
            }

            @Override
            public void initialize() {
                start(listener);
            }
        };
    }

    public static void initialize(Context context) {
        start(null);
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    /**
     * Always reports success with a fixed message and ignores any context; the real SDK can report
     * a failed initialization.
     */
    private static void start(InitListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initialized = true;
            if (listener != null) {
                listener.onInitialized(new InitResult() {
                    @Override
                    public boolean isSuccess() {
                        return true;
                    }

                    @Override
                    public String getMessage() {
                        return "Initialized";
                    }
                });
            }
        });
    }
}
