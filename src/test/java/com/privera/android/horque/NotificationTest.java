/*
 * Exercises the two notification paths: alarms handed to AlarmReceiver, and pushes delivered to
 * the GcmReceiver service. It checks what each posts to the notification manager and what a tap
 * delivers to the activity. Robolectric's shadow manager exposes posted notifications by id. The
 * intent saved inside each content PendingIntent is replayed to simulate a tap. Deep links are
 * read back from NativeBindings.deepLinkBuffer once the activity is created, or once it gets a new
 * intent and resumes.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.privera.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotification;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        Engine.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Renders a notification as "channel: title / text", so one string checks all three fields.
     */
    private String shown(int id) {
        ShadowNotification n = shadowOf(notifications.getNotification(id));
        return notifications.getNotification(id).getChannelId() + ": " + n.getContentTitle() + " / " + n.getContentText();
    }

    private Intent tap(int id) {
        // Returns the intent saved in the notification's content PendingIntent, which is what
        // tapping it would launch.
        return shadowOf(notifications.getNotification(id).contentIntent).getSavedIntent();
    }

    private void alarm(int id, String deepLink) {
        // Calls the receiver directly with the extras it reads; title and message are built from
        // the id, so id 7 gives T7 and M7.
        new AlarmReceiver().onReceive(app, new Intent().putExtra("title", "T" + id).putExtra("message", "M" + id)
                .putExtra("id", id).putExtra("DeepLink", deepLink).putExtra("channel", "alarms"));
    }

    private void push(String message, String deepLink) {
        Intent intent = new Intent().putExtra("message", message).putExtra("DeepLink", deepLink);
        // Builds the service with the push intent and delivers one start command (flags 0, start
        // id 1), which is what runs its handling.
        Robolectric.buildService(GcmReceiver.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void alarmTapOpensGameWithItsOwnDeepLink() {
        alarm(7, "shop");
        // An empty deep link is left off the tap intent entirely, as the check on id 8 shows.
        alarm(8, "");
        assertEquals("alarms: T7 / M7", shown(7));
        assertFalse(tap(8).hasExtra("DeepLink"));
        // Launching with id 7's tap intent puts its own link, shop, in the buffer; the later alarm
        // 8 did not overwrite it.
        controller = Robolectric.buildActivity(HorqueActivity.class, tap(7)).setup();
        assertEquals("shop", NativeBindings.deepLinkBuffer.toString());
    }

    @Test
    public void pushShownOnlyOutsideForegroundAndTapBringsDeepLink() {
        push("hi", "a");
        // With no activity running, the push is shown under id 1 on the General Notifications
        // channel with the configured title.
        assertEquals("General Notifications: " + GoogleConfig.notificationTitle + " / hi", shown(1));
        manager.cancelAll();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // While the activity is in the foreground a push is dropped, so nothing is posted.
        push("dropped", "b");
        assertEquals(0, notifications.size());
        controller.pause();
        push("later", "c");
        // Once paused, pushes show again under id 1; handing its tap intent to newIntent and
        // resuming puts deep link c in the buffer.
        assertEquals("later", shadowOf(notifications.getNotification(1)).getContentText());
        controller.newIntent(tap(1)).resume();
        assertEquals("c", NativeBindings.deepLinkBuffer.toString());
    }
}
