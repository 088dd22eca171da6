/*
 * Checks that native requests for logging, custom keys, user id and level events reach Crashlytics
 * through CrashlyticsHandler. The calls are read back as strings from the list Crashlytics.kept.
 * That list is cleared before and after each test, so entries from one test never appear in
 * another.
 */
package com.privera.android.horque.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.privera.android.horque.HorqueActivity;
import com.privera.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CrashlyticsBridgeTest {
    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        Engine.clear();
        // Cleared before the activity is built, so each expected list starts empty.
        Crashlytics.kept.clear();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        Crashlytics.kept.clear();
    }

    @Test
    public void logAndKeyReachCrashlytics() {
        assertTrue(HorqueActivity.postMessage("CRASHLYTICS_LOG", "boot done"));
        assertTrue(HorqueActivity.postMessage("CRASHLYTICS_SETKEY", "build", "42"));
        // The log request carries only text, and it is recorded with level 1 and tag Horque, as
        // the expected string shows.
        assertEquals(Arrays.asList("log 1 Horque boot done", "key build=42"), Crashlytics.kept);
    }

    @Test
    public void userIdReachesCrashlytics() {
        assertTrue(HorqueActivity.postMessage("SET_CRASHLYTICS_USERID", "player-7"));
        assertEquals(Arrays.asList("user player-7"), Crashlytics.kept);
    }

    @Test
    public void levelEventsReachAnswers() {
        assertTrue(HorqueActivity.postMessage("CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_START", "forest"));
        assertTrue(HorqueActivity.postMessage("CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_END", "forest", 1200, true));
        // Level end arguments are name, score and success, recorded as an attribute map in that
        // order.
        assertEquals(Arrays.asList("levelStart {levelName=forest}",
                "levelEnd {levelName=forest, score=1200, success=true}"), Crashlytics.kept);
    }

    @Test
    public void callsBeforeInitializeAreQueuedThenReplayedInOrder() {
        // An uninitialised handler does not reach Crashlytics. It queues log and key calls and
        // replays them in call order once initialize gets the activity. Later calls go straight
        // through.
        CrashlyticsHandler handler = new CrashlyticsHandler();
        handler.log(3, "Tag", "first");
        handler.setKey("k", "v");
        handler.log(4, "Tag", "second");
        assertTrue(Crashlytics.kept.isEmpty());
        handler.initialize(controller.get());
        handler.log(5, "Tag", "third");
        assertEquals(Arrays.asList("log 3 Tag first", "key k=v", "log 4 Tag second", "log 5 Tag third"),
                Crashlytics.kept);
        // Takes this handler back out of the activity's bundle handlers before tearDown.
        controller.get().removeBundleHandler(handler);
    }

    @Test
    public void otherRequestsAreLeftForOtherHandlers() {
        CrashlyticsHandler handler = new CrashlyticsHandler();
        Bundle bundle = new Bundle();
        // A bundle with no what string, and one naming another integration's request, both return
        // false, leaving the request unclaimed.
        assertFalse(handler.handleBundle(bundle));
        bundle.putString("what", "KOCHAVA_GET_DEVICE_ID");
        assertFalse(handler.handleBundle(bundle));
    }
}
