/*
 * Covers the Swrve bridge. It checks the SDK start with live or dev credentials and its
 * notification channel, and the one-time identify per activity. It also checks ad-zone campaign
 * messages and their buttons, and Swrve pushes arriving through GcmReceiver with their deep link.
 * Results are read from log counts under the Swrve and Horque tags, Engine.messages, the latest
 * dialog and the shadow NotificationManager. tearDown clears the two system properties and calls
 * ah.a(Log.INFO).
 */
package com.privera.android.horque.integrations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.privera.android.horque.GcmReceiver;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.NativeBindings;
import com.privera.engine.Engine;
import com.swrve.sdk.ah;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class SwrveBridgeTest {
    private final HorqueApplication app = (HorqueApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager manager =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        Engine.clear();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("horque.devServer");
        System.clearProperty("swrve.campaigns");
        ah.a(Log.INFO);
    }

    /**
     * Counts matches rather than testing for presence, so a repeated start or identify shows up as
     * a count above 1.
     */
    private static long logs(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void initSwrveStartsWithLiveOrDevCredentialsAndChannel() {
        // The live start has been logged once by the time setup ends, along with the channel;
        // calling initSwrve again with the dev-server switch on logs one start with the dev id.
        assertEquals(1, logs("Swrve", "Started app " + GoogleConfig.swrveAppId));
        assertNotNull(manager.getNotificationChannel("Swrve Notifications"));
        System.setProperty("horque.devServer", "true");
        DefaultSwrveBridge.initSwrve(app);
        assertEquals(1, logs("Swrve", "Started app " + GoogleConfig.swrveDevAppId));
    }

    @Test
    public void identifiesOnceUntilDestroy() {
        HorqueActivity.postMessage("INIT_SWRVE_SDK", "u1");
        HorqueActivity.postMessage("INIT_SWRVE_SDK", "u2");
        // A second INIT with another user must not identify again while the same activity lives.
        assertEquals(1, logs("Horque", "identify onSuccess"));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        HorqueActivity.postMessage("INIT_SWRVE_SDK", "u2");
        // After destroy and a new activity, the next INIT identifies again, this time with u2.
        assertEquals(1, logs("Horque", " - u2"));
    }

    @Test
    public void adZoneMessageButtonSendsDismissThenCustomAction() {
        // Gives the Shop ad zone a campaign whose button carries the custom action buy.
        System.setProperty("swrve.campaigns", "client.adzone.shop=buy");
        HorqueActivity.postMessage("INIT_SWRVE_SDK", "u1");
        HorqueActivity.postMessage("IS_SWRVE_AD_AVAILABLE", "Shop");
        assertEquals(true, Engine.lastResult());
        HorqueActivity.postMessage("SHOW_SWRVE_AD", "Shop");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idled so the messages posted by the button click reach Engine before the last two are
        // read.
        ShadowLooper.idleMainLooper();
        List<Object[]> sent = Engine.messages;
        // Dismiss is expected second to last, and the custom action with its payload last.
        assertArrayEquals(new Object[] {"SWRVE_AD_DISMISSED"}, sent.get(sent.size() - 2));
        assertArrayEquals(new Object[] {"SWRVE_CUSTOM_ACTION", "buy"}, sent.get(sent.size() - 1));
    }

    @Test
    public void swrvePushIsLeftToSwrveAndItsDeepLinkReplacesTheBuffer() {
        NativeBindings.deepLinkBuffer.append("old");
        // Paused so the push arrives while the activity is not in the foreground.
        controller.pause();
        Intent push = new Intent().putExtra("swrve", "42").putExtra("message", "hi").putExtra("DeepLink", "gift");
        Robolectric.buildService(GcmReceiver.class, push).create().startCommand(0, 1);
        ShadowNotificationManager notifications = shadowOf(manager);
        // Nothing is posted under id 1, and the one notification shown sits on the Swrve channel,
        // matching the test name's claim that the push is left to Swrve.
        assertNull(notifications.getNotification(1));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("Swrve Notifications", shown.getChannelId());
        // Replaying the notification's saved intent into the activity and resuming must leave only
        // gift in the buffer, replacing the old text put there first.
        controller.newIntent(shadowOf(shown.contentIntent).getSavedIntent()).resume();
        assertEquals("gift", NativeBindings.deepLinkBuffer.toString());
    }
}
