package com.privera.android.horque;

/**
 * The settings of this build, read by the integration bridges.
 */
public class GoogleConfig {
    /**
     * None of these fields is final, so any code can reassign them, and a bridge sees whatever
     * value is set when it reads one. Keep each app id beside the key of its own pair.
     */
    public static String notificationTitle = "Horque";

    // Facebook
    public static String APP_ID = "100000000000001";

    // Helios analytics: the production pair and the alternate (dev server) pair
    public static String HELIOS_APP_ID = "horque-prod";
    public static String HELIOS_API_KEY = "helios-prod-key";
    public static String HELIOS_ALT_APP_ID = "horque-dev";
    public static String HELIOS_ALT_API_KEY = "helios-dev-key";

    // Helpshift
    public static String HELPSHIFT_API_KEY = "helpshift-api-key";
    public static String HELPSHIFT_DOMAIN = "horque.helpshift.example";
    public static String HELPSHIFT_APP_ID = "horque_platform_1";

    // Swrve: the live app id and key, then the dev server's
    public static String swrveAppId = "1001";
    public static String swrveApiKey = "swrve-live-key";
    public static String swrveDevAppId = "1002";
    public static String swrveDevApiKey = "swrve-dev-key";

    // IronSource: the dev server's app key, then the live one
    public static String ironSourceDevAppKey = "ironsource-dev-key";
    public static String ironSourceAppKey = "ironsource-live-key";

    // Kochava
    public static String kochavaAppGuid = "kohorque-guid";
}
