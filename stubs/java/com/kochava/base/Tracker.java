package com.kochava.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the Kochava tracker: keeps the app guid and consent mode; with intelligent consent
 * management consent is required and a prompt is due until cleared, and the listener hears of every
 * consent status change. The device id is kept per install in shared preferences.
 */
public final class Tracker {
    private static Configuration config;
    private static boolean shouldPrompt;
    private static Boolean granted;
    private static String deviceId;

    public static final class Configuration {
        final Context context;
        String appGuid;
        boolean intelligentConsent;
        ConsentStatusChangeListener listener;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setIntelligentConsentManagement(boolean enabled) {
            intelligentConsent = enabled;
            return this;
        }

        public Configuration setConsentStatusChangeListener(ConsentStatusChangeListener listener) {
            this.listener = listener;
            return this;
        }
    }

    public static void configure(Configuration configuration) {
        config = configuration;
        shouldPrompt = configuration.intelligentConsent;
        granted = null;
        deviceId = null;
        System.out.println("kochava configure " + configuration.appGuid + " consentRequired=" + shouldPrompt);
        statusChanged();
    }

    public static boolean isConsentGrantedOrNotRequired() {
        return config == null || !config.intelligentConsent || Boolean.TRUE.equals(granted);
    }

    public static boolean isConsentShouldPrompt() {
        return shouldPrompt;
    }

    public static void clearConsentShouldPrompt() {
        shouldPrompt = false;
    }

    public static void setConsentGranted(boolean isGranted) {
        granted = isGranted;
        System.out.println("kochava consentGranted " + isGranted);
        statusChanged();
    }

    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            SharedPreferences prefs = config == null ? null : config.context.getSharedPreferences("kochava", Context.MODE_PRIVATE);
            deviceId = prefs == null ? null : prefs.getString("deviceId", null);
            if (deviceId == null) {
                deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
                if (prefs != null) prefs.edit().putString("deviceId", deviceId).apply();
            }
        }
        return deviceId;
    }

    private static void statusChanged() {
        if (config != null && config.listener != null) config.listener.onConsentStatusChange();
    }
}
