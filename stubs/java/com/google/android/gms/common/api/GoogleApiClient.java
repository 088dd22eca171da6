package com.google.android.gms.common.api;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Google Play services' API client: connecting signs a local player in to Play Games
 * at once (no network), and while connected it hands out a fresh server auth code on each ask.
 */
public class GoogleApiClient {
    private final Context context;
    private boolean connected;

    public GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getServerAuthCode() {
        if (!connected) throw new IllegalStateException("GoogleApiClient is not connected");
        return UUID.randomUUID().toString();
    }
}
