/*
 * Checks that HELIOS_ requests turn into JSON events received by EventStreamServer, each carrying
 * app id, user id and session id. An event is built by handle: its start request takes an index as
 * first argument, ADD_EVENT_ requests attach data to that index, and RECORD_EVENT queues it. While
 * the endpoint refuses connections, events are written to HeliosEventCache.json. They are sent
 * once the server is up and the activity pauses and resumes. tearDown stops the server and clears
 * the dev-server property.
 */
package com.privera.android.horque.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.privera.android.horque.HorqueActivity;
import com.privera.engine.Engine;
import com.privera.stream.server.EventStreamServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeliosEventBridgeTest {

    /**
     * Each row holds the request name, the expected event Name, then the arguments after the
     * handle index. Received events are matched to rows by position after the five Identify
     * events.
     */
    private static final Object[][] EVENTS = {
        {"HELIOS_MISSION_START", "MissionStart", "m1"}, {"HELIOS_MISSION_END", "MissionEnd", "m1"},
        {"HELIOS_FTUE_STEP", "FtueStep", "s1"}, {"HELIOS_TUTORIAL_COMPLETE", "TutorialComplete", "t1"},
        {"HELIOS_PURCHASE_IAP", "PurchaseIap", "sku1", 5}, {"HELIOS_TAPJOY_REWARD", "TapjoyReward", "o1", 1},
        {"HELIOS_SUPERSONIC_REWARD", "SupersonicReward", "o2", 2}, {"HELIOS_USER_LEVEL_UP", "UserLevelUp", 10, 100},
        {"HELIOS_CAMPAIGN_PROGRESSION", "CampaignProgression", "c1", 3}, {"HELIOS_UI_VIEW", "UiView", "shop"},
        {"HELIOS_UI_CLICK", "UiClick", "shop", "buy"}, {"HELIOS_ADVERTISEMENT_REWARD", "AdvertisementReward", "net", "camp"},
        {"HELIOS_PURCHASE", "Purchase", "item1"}, {"HELIOS_PROGRESSION", "Progression", "map", "node", 2, 10, 100},
        {"HELIOS_COLLECT_EARNINGS", "CollectEarnings", "farm"}, {"HELIOS_NEW_EVENT", "Custom", "grp", "Custom"},
    };

    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        Engine.clear();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        EventStreamServer.stop();
        System.clearProperty("horque.devServer");
    }

    private static List<JsonObject> awaitReceived(int count) throws InterruptedException {
        for (int i = 0; i < 200 && EventStreamServer.received.size() < count; i++) Thread.sleep(50);
        assertTrue(EventStreamServer.received.size() >= count);
        return EventStreamServer.received;
    }

    private static JsonObject params(JsonObject event) {
        return event.getAsJsonObject("Params");
    }

    @Test
    public void eventsAreCachedWhileTheStreamIsDownAndSentOnPause() throws Exception {
        // Binds a free port and closes it at once, so the endpoint points at a port nothing
        // listens on and the sends fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("horque.streamEndpoint", "http://localhost:" + closed.getLocalPort() + "/prod");
        }
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // Each id request sends an Identify event, so five come first, and the fifth carries all
        // four ids set after the user id.
        for (String[] id : new String[][] {{"HELIOS_SET_USER_ID", "u1"}, {"HELIOS_SET_KOCHAVA_ID", "k1"},
                {"HELIOS_SET_GOOGLE_ID", "g1"}, {"HELIOS_SET_FACEBOOK_ID", "f1"}, {"HELIOS_SET_EMAIL", "a@b.c"}}) {
            assertTrue(HorqueActivity.postMessage(id[0], id[1]));
        }
        for (int i = 0; i < EVENTS.length; i++) {
            List<Object> args = new ArrayList<>();
            args.add(i);
            for (int j = 2; j < EVENTS[i].length; j++) args.add(EVENTS[i][j]);
            assertTrue(HorqueActivity.postMessage((String) EVENTS[i][0], args.toArray()));
        }
        // These extras attach to handle 0, the MissionStart event. Int and string params merge
        // into its custom maps, a transaction adds type, name, delta and balance, and a purchase
        // adds bundle, revenue and currency.
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_INT_PARAMETER", 0, "score", 7);
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_STRING_PARAMETER", 0, "tier", "gold");
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_TRANSACTION", 0, "currency", "gems", 3, 40);
        HorqueActivity.postMessage("HELIOS_ADD_EVENT_PURCHASE", 0, "pack", 0.99, "USD");
        for (int i = 0; i < EVENTS.length; i++) HorqueActivity.postMessage("HELIOS_RECORD_EVENT", i);

        File cache = new File(controller.get().getApplicationContext().getFilesDir(), "HeliosEventCache.json");
        // Waits up to about 10 s until the cache file holds the last event, Custom.
        for (int i = 0; i < 200 && !(cache.exists() && new String(Files.readAllBytes(cache.toPath())).contains("\"Name\":\"Custom\"")); i++) {
            Thread.sleep(50);
        }
        EventStreamServer.start(0);
        assertTrue(EventStreamServer.received.isEmpty());
        // Pause then resume makes the cached events go out to the now running server.
        controller.pause().resume();

        // 22 events in all: 5 Identify, 16 recorded events, then one Identify from the new
        // session.
        List<JsonObject> events = awaitReceived(22);
        for (int i = 0; i < 21; i++) {
            assertEquals(i < 5 ? "Identify" : EVENTS[i - 5][1], events.get(i).get("Name").getAsString());
            assertEquals("horque-prod", events.get(i).get("AppId").getAsString());
            assertEquals("u1", events.get(i).get("UserId").getAsString());
        }
        assertEquals("{\"KochavaId\":\"k1\",\"GoogleId\":\"g1\",\"FacebookId\":\"f1\",\"Email\":\"a@b.c\"}",
                params(events.get(4)).get("User").toString());
        JsonObject mission = params(events.get(5));
        assertEquals("{\"MissionName\":\"m1\",\"tier\":\"gold\"}", mission.get("CustomStringParams").toString());
        assertEquals("{\"score\":7}", mission.get("CustomNumberParams").toString());
        assertEquals("[{\"Type\":\"currency\",\"Name\":\"gems\",\"Delta\":3,\"Balance\":40}]", mission.get("Transactions").toString());
        assertEquals("[{\"Bundle\":\"pack\",\"Revenue\":0.99,\"Currency\":\"USD\"}]", mission.get("Purchases").toString());
        // Event 18 is the Progression row (18 minus the 5 Identify events is row 13), and its
        // numbers 2, 10 and 100 become UserLevel, XpGained and XpTotal.
        assertEquals("{\"UserLevel\":2,\"XpGained\":10,\"XpTotal\":100}", params(events.get(18)).get("CustomNumberParams").toString());
        // The resume starts a new session and sends the ids again.
        assertEquals("Identify", events.get(21).get("Name").getAsString());
        assertNotEquals(events.get(0).get("SessionId"), events.get(21).get("SessionId"));
    }

    @Test
    public void devServerTakesTheAlternateAppId() throws Exception {
        // With horque.devServer set, even the first Identify event carries the dev app id.
        System.setProperty("horque.devServer", "true");
        EventStreamServer.start(0);
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        HorqueActivity.postMessage("HELIOS_SET_USER_ID", "u1");
        assertEquals("horque-dev", awaitReceived(1).get(0).get("AppId").getAsString());
    }
}
