/*
 * Wires the Swrve SDK into the app in two stages. The static initSwrve runs with the application:
 * it builds the SDK config with a notification setup, a handler that copies a DeepLink value from
 * payload settings into NativeBindings.deepLinkBuffer, and dev or production credentials, then
 * starts the SDK. Each instance registers as a bundle handler in onCreate, and handleBundle routes
 * INIT_SWRVE_SDK to identify, SHOW_SWRVE_AD to showAd and answers IS_SWRVE_AD_AVAILABLE. identify
 * runs at most once between onCreate and onDestroy, guarded by the identified flag.
 */
package com.privera.android.horque.integrations;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.R;
import com.swrve.sdk.ah;
import com.swrve.sdk.aj;
import com.swrve.sdk.at;

import java.util.Map;

import org.json.JSONObject;

public class SwrveBridge
        implements BundleHandler
{
    private HorqueActivity activity = null;
    /**
     * Guards identify so the second and later calls return at once; onDestroy clears it.
     */
    private boolean identified = false;

    public void onCreate(HorqueActivity activity, Bundle savedInstanceState)
    {
        this.activity = activity;
        this.activity.addBundleHandler(this);
    }

    /**
     * This and the next three lifecycle methods have empty bodies; onDestroy is the only one that
     * does any work.
     */
    public void onResume()
    {

    }

    public void onPause()
    {

    }

    public void onStop()
    {

    }

    public void onNewIntent(Intent intent)
    {

    }

    public void onDestroy()
    {
        activity.removeBundleHandler(this);
        // Resetting lets identify run again after a later onCreate on this instance.
        identified = false;
    }

    public static void initSwrve(HorqueApplication application)
    {
        // Static and application-level: it never touches an instance's activity or identified
        // flag.
        com.swrve.sdk.config.a config = new com.swrve.sdk.config.a();

        config.a(Long.MAX_VALUE);

        NotificationChannel notificationChannel = null;
        // The channel is created only on API 26 or later with a notification service present;
        // otherwise notificationChannel stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && application.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE) != null)
        {
            String channelId = "Swrve Notifications";
            notificationChannel = new NotificationChannel(
                    channelId,
                    "General Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager)application.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);

        }

        // A null channel from the branch above is passed into the builder as it is.
        config.a(new aj.a(
                R.drawable.notification,
                R.drawable.notification,
                notificationChannel)
                .a(HorqueActivity.class)
                .a(R.drawable.notification_large)
                .b(R.color.com_facebook_blue)
                .a());


        // Use the dev app credentials if we're on the dev server
        String swrveAppIdText = GoogleConfig.swrveAppId;
        String swrveApiKey = GoogleConfig.swrveApiKey;
        if(NativeBindings.IsDevServer())
        {
            swrveAppIdText = GoogleConfig.swrveDevAppId;
            swrveApiKey = GoogleConfig.swrveDevApiKey;
        }
        // A non-numeric id throws NumberFormatException here, which the catch below does not
        // cover.
        int swrveAppId = Integer.parseInt(swrveAppIdText);

        if(NativeBindings.IsDevServer())
        {
            ah.a(Log.VERBOSE);
        }

        com.swrve.sdk.am adSettings = new com.swrve.sdk.am()
        {
            @Override
            public void a(JSONObject settings)
            {
                String deepLink = settings.optString("DeepLink");
                // optString gives an empty string for a missing key, so a payload without DeepLink
                // leaves the buffer unchanged.
                if (deepLink != null && !deepLink.isEmpty())
                {
                    // Replace the stored deep link with the one from the payload
                    NativeBindings.deepLinkBuffer.delete(0, NativeBindings.deepLinkBuffer.length()+1);
                    NativeBindings.deepLinkBuffer.append(deepLink);
                }
            }
        };
        config.a(adSettings);

        try
        {
            // An IllegalArgumentException is only logged, and initSwrve returns normally.
            at.a(application, swrveAppId, swrveApiKey, config);
        }
        catch (IllegalArgumentException e)
        {
            Log.e(">>>SWRVE INIT", "Could not initialize the Swrve SDK!", e);
        }
    }

    public void identify(final String userId)
    {
        if(identified)
        {
            return;
        }

        // Both callbacks only log; identified is set right after these calls return, so a failed
        // identify is not retried on this instance.
        at.a(userId, new com.swrve.sdk.ad()
        {
            public void a(String swrveId, String externalUserId)
            {
                log("<<< SWRVE >>> AndroidSwrve.identify onSuccess : " + swrveId + " - " + externalUserId);
            }

            public void a(int oldAppVersion, String externalUserId)
            {
                log("<<< SWRVE >>> AndroidSwrve.identify onError : " + externalUserId);
            }
        });

        at.a(new com.swrve.sdk.messaging.c()
        {
            @Override
            public void a(String action)
            {
                log("<<< SWRVE >>> onAction ");

                // The dismissal message is always sent before SWRVE_CUSTOM_ACTION carrying the
                // action string.
                NativeBindings.SendNativeMessage("SWRVE_AD_DISMISSED");

                log("<<< SWRVE >>> AndroidSwrve.CustomAction " + action);
                NativeBindings.SendNativeMessage("SWRVE_CUSTOM_ACTION", action);
            }
        });

        identified = true;
    }

    public void showAd(final String zone)
    {
        at.a(toAdZoneEvent(zone), (Map) null);
        at.a();
    }

    private String toAdZoneEvent(String zone)
    {
        // For example, zone "MainMenu" becomes "client.adzone.mainmenu", and a null zone becomes
        // "client.adzone.null"; lower-casing uses the default locale.
        return ("Client.AdZone." + zone).toLowerCase();
    }

    @Override
    public boolean handleBundle(Bundle bundle)
    {
        boolean handled = true;

        String what = bundle.getString("what");
        if(what == null){ return false; }

        switch(what)
        {
            case "INIT_SWRVE_SDK":
            {
                identify(bundle.getString("arg0"));
                break;
            }
            case "IS_SWRVE_AD_AVAILABLE":
            {
                String adTitle = bundle.getString("arg0");
                // Always posts true; the title read from arg0 is not used.
                NativeBindings.PostNativeResult(true);
                break;
            }
            case "SHOW_SWRVE_AD":
            {
                String adName = bundle.getString("arg0");
                showAd(adName);
                break;
            }
            default:
                handled = false;
        }

        return handled;
    }

    private void log(String message)
    {
        Log.d("Horque", message);
    }
}
