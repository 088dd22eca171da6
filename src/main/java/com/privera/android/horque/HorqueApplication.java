/*
 * Application subclass that loads native libraries when the class is first loaded. It enables
 * MultiDex before any other setup. It then installs the app's integrations once the process is
 * created.
 */
package com.privera.android.horque;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.privera.android.horque.integrations.DefaultSwrveBridge;
import com.privera.android.horque.integrations.HelpshiftBridgeImpl;
import com.privera.android.horque.integrations.NoopPlugin;

public class HorqueApplication extends Application {
    static {
        // Preinitialize the Google config.
        new GoogleConfig();

        // MGD is optional and its absence is ignored. A failure to load any of the three libraries
        // below propagates and stops startup.
        try {
            System.loadLibrary("MGD");
        } catch (UnsatisfiedLinkError e) {
            // Product does not have module loaded.
        }

        System.loadLibrary("fmod");
        System.loadLibrary("fmodstudio");
        System.loadLibrary("horque");
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing MultiDex in attachBaseContext, before onCreate, makes classes in secondary
        // dex files loadable by the time the integrations start.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Each integration is installed after super.onCreate, with the application as its context.
        HelpshiftBridgeImpl.install(this);
        NoopPlugin.install(this);
        DefaultSwrveBridge.initSwrve(this);
    }
}
