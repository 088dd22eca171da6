package com.helpshift.common.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Map;

/** Stand-in for Helpshift's platform: the device's connectivity and the screen's settings. */
public class Platform {

    public final Config config;
    private final ConnectivityManager connectivity;

    public Platform(Context context, Map<String, Object> config) {
        this.config = new Config(config);
        this.connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean isOnline() {
        NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
