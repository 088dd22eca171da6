package com.swrve.sdk;

import android.util.Log;

/** Stand-in for the Swrve SDK's logger: a(level) sets the lowest android.util.Log level written. */
public class ah {
    private static int level = Log.INFO;

    public static void a(int level) {
        ah.level = level;
    }

    static void log(int priority, String message) {
        if (priority >= level) Log.println(priority, "Swrve", message);
    }
}
