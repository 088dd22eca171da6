package com.helpshift;

import android.app.Application;

import com.helpshift.exceptions.InstallException;

import java.util.Map;

/**
 * Stand-in for Helpshift's b_2: the SDK's entry point. It takes the support module, then installs
 * with the app's credentials, refusing a missing one; support screens open only once installed.
 */
public final class b_2 {

    private static a_2 module;
    private static boolean installed;

    private b_2() {
    }

    public static void a(a_2 supportModule) {
        module = supportModule;
    }

    public static void a(Application application, String apiKey, String domain, String appId,
                         Map<String, Object> config) throws InstallException {
        installed = false;
        if (module == null) throw new InstallException("no support module given");
        if (isEmpty(apiKey)) throw new InstallException("apiKey missing");
        if (isEmpty(domain)) throw new InstallException("domain missing");
        if (isEmpty(appId)) throw new InstallException("appId missing");
        installed = true;
    }

    public static boolean isInstalled() {
        return installed;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
