// Stand-in for Firebase Cloud Messaging's RemoteMessage: the data map and sent time of one push message.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    static final String SENT_TIME = "google.sent_time";

    private final Map<String, String> data = new HashMap<>();
    private final long sentTime;

    /** Builds the message from the extras the host delivers: every non-"google." string extra is data. */
    public RemoteMessage(Bundle extras) {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (!key.startsWith("google.") && value instanceof String) {
                data.put(key, (String) value);
            }
        }
        sentTime = extras.getLong(SENT_TIME, 0L);
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
