package com.privera.android.horque;

import android.os.Bundle;

/**
 * Answers the native requests it knows: returns true when it took the bundle, false to leave it
 * for the next handler.
 */
public interface BundleHandler {
    /**
     * The first handler returning true ends the dispatch; later handlers never see that bundle.
     */
    boolean handleBundle(Bundle bundle);
}
