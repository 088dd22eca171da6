package com.privera.libhhganalytics;

import android.content.Context;

/**
 * The library's hold on the app: the context the tracker was given.
 */
final class LibHhgAnalytics {

    /**
     * Volatile, so a context set on one thread is seen by readers on other threads.
     */
    static volatile Context appContext = null;

    static Context getAppContext() {
        return appContext;
    }
}
