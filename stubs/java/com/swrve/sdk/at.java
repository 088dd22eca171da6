package com.swrve.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.swrve.sdk.messaging.c;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Swrve SDK's entry point: start, identify, events and in-app messages. Swrve's
 * servers can't be had here: sending the queued events logs them, and the in-app messages come
 * from the system property swrve.campaigns, "event=action;..." (set by a run or a test). Sending
 * such an event shows a dialog over the resumed activity whose button calls the custom action
 * listener with the action. The payload of a tapped Swrve push (see an) reaches the config's
 * payload listener when the activity it opened resumes.
 */
public class at {
    static final String PAYLOAD = "swrve.payload";
    static Application application;
    static com.swrve.sdk.config.a config;
    private static int appId;
    private static Activity resumed;
    private static c actionListener;
    private static final List<String> queue = new ArrayList<String>();

    private static final Application.ActivityLifecycleCallbacks CALLBACKS =
            new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            resumed = activity;
            String payload = activity.getIntent() == null ? null
                    : activity.getIntent().getStringExtra(PAYLOAD);
            if (payload == null) return;
            activity.getIntent().removeExtra(PAYLOAD);
            try {
                if (config.listener != null) config.listener.a(new JSONObject(payload));
            } catch (JSONException e) {
                Log.w("Swrve", "Bad push payload", e);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (resumed == activity) resumed = null;
        }

        @Override public void onActivityCreated(Activity activity, Bundle state) {}
        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    };

    public static void a(Application app, int id, String apiKey, com.swrve.sdk.config.a cfg) {
        if (id <= 0 || apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("Swrve needs a positive app id and an api key");
        }
        if (application != null) application.unregisterActivityLifecycleCallbacks(CALLBACKS);
        application = app;
        config = cfg;
        appId = id;
        resumed = null;
        actionListener = null;
        queue.clear();
        app.registerActivityLifecycleCallbacks(CALLBACKS);
        Log.i("Swrve", "Started app " + id);
    }

    /** Identify: the user's Swrve id is derived from the app and the user id. */
    public static void a(String userId, ad listener) {
        if (application == null || userId == null || userId.isEmpty()) {
            listener.a(-1, userId);
        } else {
            listener.a(UUID.nameUUIDFromBytes((appId + "/" + userId).getBytes()).toString(), userId);
        }
    }

    public static void a(c listener) {
        actionListener = listener;
    }

    public static void a(String event, Map payload) {
        queue.add(event);
    }

    /** Sends the queued events. */
    public static void a() {
        for (String event : queue) {
            ah.log(Log.DEBUG, "Sent event " + event);
            for (String campaign : System.getProperty("swrve.campaigns", "").split(";")) {
                int eq = campaign.indexOf('=');
                if (eq > 0 && campaign.substring(0, eq).equals(event) && resumed != null) {
                    show(event, campaign.substring(eq + 1));
                }
            }
        }
        queue.clear();
    }

    private static void show(String event, final String action) {
        new AlertDialog.Builder(resumed)
                .setMessage(event)
                .setPositiveButton(action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (actionListener != null) actionListener.a(action);
                    }
                })
                .show();
    }
}
