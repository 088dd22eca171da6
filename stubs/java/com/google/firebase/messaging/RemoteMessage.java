package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase messaging's RemoteMessage: holds a push's extras; a() reads their string
 * values into the data that getData returns (empty before).
 */
public class RemoteMessage {
    private final Bundle extras;
    private final Map<String, String> data = new HashMap<String, String>();

    public RemoteMessage(Bundle extras) {
        this.extras = extras;
    }

    public void a() {
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String) data.put(key, (String) value);
        }
    }

    /**
     * Empty until a() runs, while Firebase's getData holds the push data from the start.
     */
    public Map<String, String> getData() {
        return data;
    }
}
