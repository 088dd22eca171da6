package com.privera.android.horque.integrations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the install-referrer broadcast to the Kochava bridge. It can arrive before any activity
 * runs, and onReceive keeps no bridge state, so a bridge of its own serves.
 */
public class KochavaReferralReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        // onReceive runs on the main thread, so the bridge's work here blocks it.
        new DefaultKochavaBridge().onReceive(context, intent);
    }
}
