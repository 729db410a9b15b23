package util;

import android.content.Context;
import android.util.Log;

/**
 * The app's analytics: events and screens are written to the log under the tag "Analytics",
 * once the tracker has been initialised.
 */
public enum Analytics {
    INSTANCE;

    private static final String TAG = "Analytics";
    private boolean started;
    private long sessionStart;

    public void init(Context context) {
        started = true;
    }

    public void startSession(Context context) {
        sessionStart = System.currentTimeMillis();
        Log.i(TAG, "session start " + context.getPackageName());
    }

    public void logEvent(Context context, String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public void logScreen(Context context, String screen) {
        Log.i(TAG, "screen " + screen + (started ? " +" + (System.currentTimeMillis() - sessionStart) + "ms" : ""));
    }
}
