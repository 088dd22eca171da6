/*
 * Builds and posts a notification from a broadcast's extras: title, message, id, an optional deep
 * link and a channel id. Tapping it opens HorqueActivity on top of its declared parent stack, with
 * the deep link passed along. The id extra is used both as the notification id and as the pending
 * intent's request code. So a second alarm with the same id replaces the earlier notification and
 * its tap intent.
 */
package com.privera.android.horque;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

public class AlarmReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent paramIntent){
		Bundle extras = paramIntent.getExtras();
		// String extras that are absent come back null, and a missing "id" reads as 0.
		String title = extras.getString("title");
		String message = extras.getString("message");
		int identifier = extras.getInt("id");
		String deepLink = extras.getString("DeepLink");
		// The channel id is not created here. On Android 8 and later, whoever schedules the alarm
		// must name a channel that already exists.
		String channel = extras.getString("channel");
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		Bitmap largeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_large);

		// The pattern {0, 500} means no delay, then one 500 ms vibration.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel)
				.setSmallIcon(R.drawable.notification)
				.setLargeIcon(largeIconBitmap)
				.setSound(alarmSound)
				.setVibrate(new long[] {0 , 500})
				.setContentTitle(title)
				.setContentText(message)
			  .setStyle(new NotificationCompat.BigTextStyle()
						.bigText(message));

		Intent intent = new Intent(context, HorqueActivity.class);

		// The deep link is attached only when it is non-empty; a null or "" link opens the
		// activity with no extra.
		if(deepLink != null && !deepLink.isEmpty()){
			Bundle bundle = new Bundle();
			bundle.putString("DeepLink", deepLink);
			intent.putExtras(bundle);
		}

		// Adding the parent stack makes Back from the opened activity go to its manifest-declared
		// parent instead of leaving the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addParentStack(HorqueActivity.class);
		stackBuilder.addNextIntent(intent);

		// Request code = notification id, so each alarm keeps its own extras.
		PendingIntent pendingIntent = stackBuilder.getPendingIntent(
				identifier, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(identifier, builder.build());
	}

}
