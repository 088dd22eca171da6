/*
 * Checks the Kochava bridge against the Tracker and ReferralReceiver classes while a
 * HorqueActivity runs: granting consent, answering device-id queries and receiving the
 * install-referrer broadcast. postMessage returns whether the message was handled, and query
 * answers collect in Engine.results. tearDown also nulls the receiver's static referrer, so one
 * test's broadcast is not seen by the next.
 */
package com.privera.android.horque.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.kochava.base.ReferralReceiver;
import com.kochava.base.Tracker;
import com.privera.android.horque.HorqueActivity;
import com.privera.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KochavaBridgeTest {
    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        Engine.clear();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        ReferralReceiver.referrer = null;
    }

    @Test
    public void grantsConsentWhenPromptDue() {
        // At start consent is neither granted nor waived; the grant message must turn that around
        // and clear the pending prompt.
        assertFalse(Tracker.isConsentGrantedOrNotRequired());
        assertTrue(HorqueActivity.postMessage("KOCHAVA_GRANT_USER_CONSENT"));
        assertTrue(Tracker.isConsentGrantedOrNotRequired());
        assertFalse(Tracker.isConsentShouldPrompt());
    }

    @Test
    public void postsTheSameDeviceIdEachTime() {
        assertTrue(HorqueActivity.postMessage("KOCHAVA_GET_DEVICE_ID"));
        assertTrue(HorqueActivity.postMessage("KOCHAVA_GET_DEVICE_ID"));
        assertEquals(2, Engine.results.size());
        assertFalse(((String) Engine.results.get(0)).isEmpty());
        // The two answers must match, so the id is not made anew for each query.
        assertEquals(Engine.results.get(0), Engine.results.get(1));
    }

    @Test
    public void referralBroadcastReachesReceiver() {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend");
        controller.get().sendBroadcast(intent);
        // Robolectric delivers sendBroadcast on the main looper, so it is idled before the
        // receiver's static field is read.
        ShadowLooper.idleMainLooper();
        assertEquals("utm_source=friend", ReferralReceiver.referrer);
    }

    @Test
    public void statusChangesRetryTheGrantOnlyOnceAsked() {
        KochavaBridge bridge = new DefaultKochavaBridge();
        // A bridge built outside the activity becomes the consent-status listener; each
        // Tracker.configure call with this configuration is what delivers a status change to it.
        Tracker.Configuration config = new Tracker.Configuration(controller.get())
                .setIntelligentConsentManagement(true).setConsentStatusChangeListener(bridge);
        // a status change before the request grants nothing
        Tracker.configure(config);
        assertFalse(Tracker.isConsentGrantedOrNotRequired());
        // consent already given: not required, the prompt is left as it is
        Tracker.setConsentGranted(true);
        bridge.grantUserConsent();
        assertTrue(Tracker.isConsentShouldPrompt());
        // a status change after the request grants once a prompt is due
        Tracker.configure(config);
        assertTrue(Tracker.isConsentGrantedOrNotRequired());
        assertFalse(Tracker.isConsentShouldPrompt());
    }
}
