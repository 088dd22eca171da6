package com.privera.android.horque;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the handlers that native requests are offered to, and signs the player in to Google Play
 * Games.
 */
public class HorqueSKUActivity extends Activity {

    /**
     * Copy-on-write, so a handler may add or remove handlers during dispatch; the loop sees the
     * list as it was when the loop began.
     */
    private final List<BundleHandler> bundleHandlers = new CopyOnWriteArrayList<BundleHandler>();

    /** Set when the player signs in, cleared when they sign out. */
    private static final String SIGNED_IN = "signedIn";

    private final GoogleApiClient apiClient = new GoogleApiClient(this);

    public void addBundleHandler(BundleHandler handler) {
        bundleHandlers.add(handler);
    }

    public void removeBundleHandler(BundleHandler handler) {
        bundleHandlers.remove(handler);
    }

    /** Offers the bundle to each handler in turn until one takes it. */
    protected boolean dispatchBundle(Bundle bundle) {
        for (BundleHandler handler : bundleHandlers) {
            if (handler.handleBundle(bundle)) {
                return true;
            }
        }
        return false;
    }

    /** Signs in without a prompt, only when the player had signed in before and not signed out since. */
    public void autoSignIn() {
        // Defaults to false, so a fresh install never connects here.
        if (gamesPreferences().getBoolean(SIGNED_IN, false)) {
            apiClient.connect();
        }
    }

    public void signIn() {
        apiClient.connect();
        // Stored as soon as connect() returns, without checking isConnected().
        gamesPreferences().edit().putBoolean(SIGNED_IN, true).apply();
    }

    public void signOut() {
        apiClient.disconnect();
        gamesPreferences().edit().putBoolean(SIGNED_IN, false).apply();
    }

    public boolean isSignedIn() {
        return apiClient.isConnected();
    }

    /** A fresh server auth code; empty when signed out. */
    public String refreshAuthCode() {
        // Empty string, never null, when not connected.
        return isSignedIn() ? apiClient.getServerAuthCode() : "";
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    /**
     * Goes through signOut, so the flag is cleared too and autoSignIn will not reconnect.
     */
    public void disconnect() {
        signOut();
    }

    @Override
    protected void onDestroy() {
        // Only disconnects; the flag stays set, so autoSignIn reconnects on the next launch.
        apiClient.disconnect();
        super.onDestroy();
    }

    private SharedPreferences gamesPreferences() {
        // Private preferences file, so the flag survives restarts.
        return getSharedPreferences("games", MODE_PRIVATE);
    }
}
