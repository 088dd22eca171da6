package com.privera.android.horque;

import android.app.Activity;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the handlers that native requests are offered to, and signs the player in to Google Play
 * Games.
 */
public class HorqueSKUActivity extends Activity {

    private final List<BundleHandler> bundleHandlers = new CopyOnWriteArrayList<BundleHandler>();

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
}
