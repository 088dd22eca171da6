package com.helpshift.util;

import android.util.Log;

/** Stand-in for Helpshift's logger: debug lines to the Android log. */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable error) {
        Log.d(tag, message, error);
    }
}
