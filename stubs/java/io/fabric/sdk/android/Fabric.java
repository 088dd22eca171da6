package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for the Fabric SDK's entry point: starts the kits it is given. */
public final class Fabric {
    public static void with(Context context, Kit... kits) {
        // Starts every kit on this thread at each call, unlike Fabric, which initializes once in
        // the background.
        for (Kit kit : kits) kit.start(context);
    }
}
