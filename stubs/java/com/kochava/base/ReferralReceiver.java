package com.kochava.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for Kochava's install referral receiver: keeps the referrer of an install-referrer broadcast. */
public class ReferralReceiver extends BroadcastReceiver {
    /** The last referrer received. */
    public static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && "com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            referrer = intent.getStringExtra("referrer");
            System.out.println("kochava referrer " + referrer);
        }
    }
}
