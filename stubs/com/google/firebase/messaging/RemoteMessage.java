// Stand-in for Firebase Messaging's RemoteMessage: a push message whose data is the delivering intent's String extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    /** The message's data pairs: every String entry except the transport's own keys. */
    public Map<String, String> getData() {
        if (data == null) {
            Map<String, String> pairs = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (!(value instanceof String) || key.startsWith("google.") || key.startsWith("gcm.")
                        || key.equals("from") || key.equals("collapse_key")
                        || key.equals("message_type")) {
                    continue;
                }
                pairs.put(key, (String) value);
            }
            data = Collections.unmodifiableMap(pairs);
        }
        return data;
    }
}
