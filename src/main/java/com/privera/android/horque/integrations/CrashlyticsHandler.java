package com.privera.android.horque.integrations;

import com.privera.android.horque.HorqueActivity;

/**
 * Every override forwards straight to CrashlyticsBridge, so behaviour changes belong in the base
 * class; overriding here without calling super would skip queuing and replay.
 */
public class CrashlyticsHandler extends CrashlyticsBridge {

    // CrashlyticsHandler - handles bundles of data for crashlytics
    // This class passes the crashlytics related tasks on to CrashlyticsBridge

    // CrashlyticsHandler constructor
    public CrashlyticsHandler() {
        super();
    }

    // base class initialize function
    @Override
    public void initialize(HorqueActivity activity) {
        // Must run once before bundles arrive, because it registers this object as a bundle
        // handler on the activity.
        super.initialize(activity);
    }

    // base class log function
    @Override
    public void log(int priority, String tag, String message){
        super.log(priority, tag, message);
    }

    // base class setKey function
    @Override
    public void setKey(String key, String value) {
        super.setKey(key, value);
    }
}
