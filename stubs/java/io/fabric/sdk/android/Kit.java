package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for a Fabric kit: Fabric.with starts each kit it is given. */
public abstract class Kit {
    protected abstract void start(Context context);
}
