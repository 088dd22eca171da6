/*
 * Exercises the Supersonic bridge over the IronSource mediation SDK through HorqueActivity
 * messages: init, rewarded-video caching and showing, and interstitial load and show. Outcomes are
 * read three ways. ask() posts a query and takes Engine.lastResult, sent() lists the SUPERSONIC_
 * event names posted, in order, and logged() searches lines under the IronSource log tag. System
 * properties steer the IronSource classes (capped placements, load or show errors) and the
 * dev-server switch; tearDown clears each of them and resets IronSource so nothing carries over.
 */
package com.privera.android.horque.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.ironsource.mediationsdk.IronSource;
import com.privera.android.horque.HorqueActivity;
import com.privera.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SupersonicBridgeTest {

    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        // Cleared after setup, so messages posted while the activity starts are not counted by
        // sent().
        Engine.clear();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        System.clearProperty("horque.devServer");
        System.clearProperty("ironsource.cappedPlacements");
        System.clearProperty("ironsource.loadError");
        System.clearProperty("ironsource.showError");
        IronSource.reset();
    }

    private static Object ask(String what) {
        HorqueActivity.postMessage(what);
        return Engine.lastResult();
    }

    private static List<Object> sent() {
        List<Object> whats = new ArrayList<Object>();
        for (Object[] message : Engine.messages) {
            // Keeps only the event name in the first element; the message's arguments are dropped.
            if (message[0].toString().startsWith("SUPERSONIC_")) whats.add(message[0]);
        }
        return whats;
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("IronSource")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void initNeedsActivityAndTakesDevKeyOnDevServer() {
        Bundle init = new Bundle();
        init.putString("what", "SUPERSONIC_INIT");
        assertTrue(new DefaultSupersonicBridge().handleBundle(init));
        // A fresh bridge with no activity and no user id accepts the init bundle, yet video is
        // then reported unavailable.
        assertEquals(false, ask("SUPERSONIC_IS_VIDEO_AVAILABLE"));

        System.setProperty("horque.devServer", "true");
        HorqueActivity.postMessage("SUPERSONIC_INIT", "player1");
        assertEquals(true, ask("SUPERSONIC_IS_VIDEO_AVAILABLE"));
        // With the dev-server switch on, the dev key is used and the user id appears in the init
        // log line.
        assertTrue(logged("init ironsource-dev-key user player1"));
    }

    @Test
    public void cachesAndPlaysRewardedVideo() {
        HorqueActivity.postMessage("SUPERSONIC_CACHE_VIDEO", "Home");
        HorqueActivity.postMessage("SUPERSONIC_INIT", "player1");
        // The live key is used when the switch is unset; the cache request made before init
        // produced the first event, CACHE_FAILED.
        assertTrue(logged("init ironsource-live-key"));
        assertEquals(false, ask("SUPERSONIC_IS_CACHING_VIDEO"));
        HorqueActivity.postMessage("SUPERSONIC_CACHE_VIDEO", "Home");
        HorqueActivity.postMessage("SUPERSONIC_SHOW_VIDEO", "Home");
        // Traced: the cache before init failed, the cache after init gave CACHED, and the show
        // gave BEGIN, WATCHED and ENDED in that order.
        assertEquals(Arrays.<Object>asList("SUPERSONIC_VIDEO_CACHE_FAILED", "SUPERSONIC_VIDEO_CACHED",
                "SUPERSONIC_VIDEO_BEGIN", "SUPERSONIC_VIDEO_WATCHED", "SUPERSONIC_VIDEO_ENDED"), sent());
    }

    @Test
    public void cappedPlacementFailsCacheAndShow() {
        // A comma-separated list of capped placements; Home is in it, so both the cache and the
        // show for Home fail.
        System.setProperty("ironsource.cappedPlacements", "Shop,Home");
        HorqueActivity.postMessage("SUPERSONIC_INIT", "player1");
        HorqueActivity.postMessage("SUPERSONIC_CACHE_VIDEO", "Home");
        HorqueActivity.postMessage("SUPERSONIC_SHOW_VIDEO", "Home");
        assertEquals(Arrays.<Object>asList("SUPERSONIC_VIDEO_CACHE_FAILED", "SUPERSONIC_VIDEO_ERROR"), sent());
    }

    @Test
    public void loadsAndShowsInterstitial() {
        HorqueActivity.postMessage("SUPERSONIC_INIT", "player1");
        HorqueActivity.postMessage("SUPERSONIC_LOAD_INTERSTITIAL");
        assertEquals(true, ask("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE"));
        HorqueActivity.postMessage("SUPERSONIC_SHOW_INTERSTITIAL", "Level");
        assertEquals(false, ask("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE"));
        HorqueActivity.postMessage("SUPERSONIC_LOAD_INTERSTITIAL");
        // Set after the second load, so only the second show meets the error; the expected list
        // still ends in CLOSED with no separate error event.
        System.setProperty("ironsource.showError", "expired");
        HorqueActivity.postMessage("SUPERSONIC_SHOW_INTERSTITIAL", "Level");
        assertEquals(Arrays.<Object>asList("SUPERSONIC_INTERSTITIAL_LOADED", "SUPERSONIC_INTERSTITIAL_CLOSED",
                "SUPERSONIC_INTERSTITIAL_LOADED", "SUPERSONIC_INTERSTITIAL_CLOSED"), sent());
    }

    @Test
    public void interstitialNotReadyAfterFailedLoadStillCloses() {
        System.setProperty("ironsource.loadError", "no fill");
        HorqueActivity.postMessage("SUPERSONIC_INIT", "player1");
        HorqueActivity.postMessage("SUPERSONIC_LOAD_INTERSTITIAL");
        // A failed load leaves nothing available, yet the show still posts CLOSED after
        // LOAD_FAILED.
        assertEquals(false, ask("SUPERSONIC_IS_INTERSTITIAL_AVAILABLE"));
        HorqueActivity.postMessage("SUPERSONIC_SHOW_INTERSTITIAL", "Level");
        assertEquals(Arrays.<Object>asList("SUPERSONIC_INTERSTITIAL_LOAD_FAILED", "SUPERSONIC_INTERSTITIAL_CLOSED"), sent());
    }
}
