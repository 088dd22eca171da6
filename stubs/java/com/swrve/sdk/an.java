package com.swrve.sdk;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import org.json.JSONObject;

import java.util.Map;

/**
 * Stand-in for the Swrve SDK's push handling. A push payload is Swrve's when its data carries the
 * key "swrve" (the push's id). Such a push is shown, with the notification settings (aj) given at
 * start, with the data's "title" (else the app's label) and "message"; its tap opens the settings'
 * activity with the payload, which at hands to the payload listener when that activity resumes.
 */
public class an {
    public static boolean a(Context context, Map<String, String> data) {
        if (data == null || !data.containsKey("swrve")) return false;
        aj s = at.config == null ? null : at.config.settings;
        if (s == null) {
            Log.w("Swrve", "Push dropped: Swrve is not started");
            return true;
        }
        int id = data.get("swrve").hashCode();
        Intent intent = new Intent(context, s.activity)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(at.PAYLOAD, new JSONObject(data).toString());
        String title = data.get("title");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                s.channel == null ? "" : s.channel.getId())
                .setSmallIcon(s.icon)
                .setContentTitle(title != null ? title
                        : context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        if (s.largeIcon != 0) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), s.largeIcon));
        }
        if (s.color != 0) builder.setColor(ContextCompat.getColor(context, s.color));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(id, builder.build());
        return true;
    }
}
