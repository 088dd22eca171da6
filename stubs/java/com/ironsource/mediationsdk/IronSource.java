package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.d.k;
import com.ironsource.mediationsdk.d.t;
import com.ironsource.mediationsdk.logger.b;
import com.ironsource.mediationsdk.model.l;

import java.util.Arrays;

/**
 * Stand-in for the IronSource SDK's entry point. No ad service can be had: init with an app key
 * makes a rewarded video available for the rewarded video unit and lets interstitials load for the
 * interstitial unit, a shown video plays through its listener at once, and a loaded interstitial
 * stays ready until shown. The setting ironsource.cappedPlacements (names split by commas) caps
 * placements; ironsource.loadError and ironsource.showError, when set, fail the next interstitial
 * load or show.
 */
public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO, INTERSTITIAL }

    private static final String TAG = "IronSource";

    private static t videoListener;
    private static k interstitialListener;
    private static String userId;
    private static boolean videoAvailable;
    private static boolean interstitialReady;
    private static boolean interstitialInitialized;

    public static void a(t listener) {
        videoListener = listener;
    }

    public static void a(k listener) {
        interstitialListener = listener;
    }

    public static void a(String id) {
        userId = id;
    }

    /** Debug settings the game turns on; without a service they are only logged. */
    public static void a(boolean on) {
        Log.d(TAG, "a(" + on + ")");
    }

    public static void b(boolean on) {
        Log.d(TAG, "b(" + on + ")");
    }

    public static void a(Activity activity, String appKey, AD_UNIT... units) {
        Log.d(TAG, "init " + appKey + " user " + userId);
        if (appKey == null || appKey.isEmpty()) return;
        interstitialInitialized |= Arrays.asList(units).contains(AD_UNIT.INTERSTITIAL);
        if (Arrays.asList(units).contains(AD_UNIT.REWARDED_VIDEO) && !videoAvailable) {
            videoAvailable = true;
            if (videoListener != null) videoListener.b_(true);
        }
    }

    public static void a(Activity activity) {
        Log.d(TAG, "resume " + activity);
    }

    public static void b(Activity activity) {
        Log.d(TAG, "pause " + activity);
    }

    public static boolean c(String placement) {
        String capped = System.getProperty("ironsource.cappedPlacements", "");
        return placement != null && Arrays.asList(capped.split(",")).contains(placement);
    }

    public static boolean a() {
        return videoAvailable;
    }

    /** Plays the rewarded video through the listener, or reports the show failure. */
    public static void b(String placement) {
        t listener = videoListener;
        if (listener == null) return;
        if (!videoAvailable || c(placement)) {
            listener.a_(new b("Rewarded video not shown: " + placement));
            return;
        }
        l reward = new l(placement);
        listener.d();
        listener.f();
        listener.g();
        listener.a(reward);
        listener.e();
    }

    public static boolean c() {
        return interstitialReady;
    }

    public static void b() {
        String error = System.clearProperty("ironsource.loadError");
        if (error == null && !interstitialInitialized) error = "interstitial unit not initialized";
        interstitialReady = error == null;
        if (interstitialListener == null) return;
        if (interstitialReady) interstitialListener.h();
        else interstitialListener.b_(new b("Interstitial load failed: " + error));
    }

    public static void d(String placement) {
        k listener = interstitialListener;
        if (!interstitialReady) {
            if (listener != null) listener.c(new b("Interstitial not ready: " + placement));
            return;
        }
        interstitialReady = false;
        String error = System.clearProperty("ironsource.showError");
        if (listener != null && error != null) {
            listener.c(new b("Interstitial show failed: " + error));
        } else if (listener != null) {
            listener.i();
            listener.k();
            listener.j();
        }
    }

    /** Forgets listeners and ads, as at a new start (for tests). */
    public static void reset() {
        videoListener = null;
        interstitialListener = null;
        userId = null;
        videoAvailable = false;
        interstitialReady = false;
        interstitialInitialized = false;
    }
}
