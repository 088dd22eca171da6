package com.crashlytics.android.ndk;

import android.content.Context;

import io.fabric.sdk.android.Kit;

/** Stand-in for Crashlytics' NDK kit: there are no native crash reports to collect here. */
public class CrashlyticsNdk extends Kit {
    @Override
    protected void start(Context context) {
    }
}
