/*
 * Handles incoming Firebase messages. A data payload for which an.a returns false becomes a
 * notification, but only while HorqueActivity is absent or in the background. showNotification
 * first makes sure a "General Notifications" channel exists on Android 8 and later. It then posts
 * an auto-cancelling notification that opens HorqueActivity with the optional deep link. Every
 * notification here uses id 1 and request code 0, so each new push replaces the previous
 * notification and its tap intent.
 */
package com.privera.android.horque;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.swrve.sdk.an;

import java.util.Map;

public class GcmReceiver extends FirebaseMessagingService {
  @Override public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    remoteMessage.a();
    Map<String, String> data = remoteMessage.getData();

    // Check if message contains a Swrve payload.
    if (!an.a(this, data)) {
      // Launch default handling for non-Swrve pushes.
      String message = data.get("message");
      // The deep link may be absent; null is forwarded and simply not attached later.
      String deepLinkUri = data.get("DeepLink");
      // Pushes without a "message" field are dropped with no log.
      if (message != null) {
        // When the activity exists and is in the foreground, the push is only logged and nothing
        // is shown.
        if (HorqueActivity.getInstance() == null || HorqueActivity.getInstance().isInBackground()) {
          Log.d("Horque-GCM", "SENDING NOTIFICATION");
          // The title always comes from GoogleConfig, never from the payload.
          showNotification(GoogleConfig.notificationTitle, message, deepLinkUri);
        } else {
          Log.d("Horque-GCM", "NOT SENDING NOTIFICATION");
        }
      }
    }
  }

  private void showNotification(String title, String messageBody, String deepLinkUri) {
    Bitmap largeIconBitmap;
    NotificationManager notificationManager =
            (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    // Channels exist only from API 26; below that, NotificationCompat ignores the channel id
    // passed to the builder.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      String channelId = "General Notifications";
      NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
      // The channel is created only when the lookup finds none, so settings the user changed on an
      // existing channel are not re-sent on each push.
      if (channel == null) {
        // High importance lets the system show the notification as a heads-up banner.
        channel =
                new NotificationChannel(
                        channelId, "General Notifications", NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription("General Notifications");
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[] {0, 500});
        notificationManager.createNotificationChannel(channel);
      }
    }

    largeIconBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notification_large);

    // This channel id literal must match channelId above, or on Android 8 and later the
    // notification goes to a channel that was never created.
    NotificationCompat.Builder builder =
            new NotificationCompat.Builder(this, "General Notifications")
                    .setSmallIcon(R.drawable.notification)
                    .setLargeIcon(largeIconBitmap)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setVibrate(new long[] {0, 500})
                    .setContentTitle(title)
                    .setContentText(messageBody)
                    .setAutoCancel(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

    Intent intent = new Intent(this, HorqueActivity.class);
    // Unlike AlarmReceiver, an empty deep link string is still attached here.
    if (deepLinkUri != null) {
      intent.putExtra("DeepLink", deepLinkUri);
    }

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addParentStack(HorqueActivity.class);
    stackBuilder.addNextIntent(intent);

    // With a fixed request code 0 and FLAG_UPDATE_CURRENT, every push rewrites the extras of the
    // same pending intent, so the tap carries the newest deep link.
    PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    builder.setContentIntent(pendingIntent);

    // The fixed id 1 keeps at most one push notification on screen.
    notificationManager.notify(1, builder.build());
  }
}
