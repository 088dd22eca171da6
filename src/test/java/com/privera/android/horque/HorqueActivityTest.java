/*
 * Checks, under Robolectric, that the activity starts inside the app's own application class and
 * registers itself as the static instance. It also checks that posted native requests are routed
 * by name to bundle handlers. Each test begins with a cleared engine and a fully set-up activity.
 * tearDown drives the activity through pause, stop and destroy so it does not carry into the next
 * test.
 */
package com.privera.android.horque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.privera.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HorqueActivityTest {

    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        // Clears whatever the engine recorded earlier, so lastResult and messages reflect only
        // this test.
        Engine.clear();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startsAndAnswersNativeRequests() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof HorqueApplication);
        assertSame(controller.get(), HorqueActivity.getInstance());
        assertFalse(HorqueActivity.getInstance().isInBackground());

        // postMessage's return value only says whether some handler took the request; an unknown
        // name yields false.
        assertTrue(HorqueActivity.postMessage("FACEBOOK_IS_LOGGED_IN"));
        // The login query answers through the engine's last result, not the return value, and with
        // nobody logged in that result is false.
        assertEquals(false, Engine.lastResult());
        assertFalse(HorqueActivity.postMessage("NO_SUCH_REQUEST"));

        // Pause alone, without stop, is enough to flip the background flag.
        controller.pause();
        assertTrue(HorqueActivity.getInstance().isInBackground());
    }

    @Test
    public void postMessagePutsEachArgByItsType() {
        final List<Bundle> seen = new ArrayList<Bundle>();
        controller.get().addBundleHandler(new BundleHandler() {
            @Override
            public boolean handleBundle(Bundle bundle) {
                seen.add(bundle);
                // Claims only the ARGS request, so the handler returns false for anything else.
                return "ARGS".equals(bundle.getString("what"));
            }
        });
        // Each argument is stored under argN by position, using the putter that matches its boxed
        // type: Integer as int, Long as long, then float, double, boolean and String, so the
        // matching getter reads it back.
        assertTrue(HorqueActivity.postMessage("ARGS", 1, 2L, 1.5f, 2.5, true, "s"));
        Bundle b = seen.get(0);
        assertEquals(1, b.getInt("arg0"));
        assertEquals(2L, b.getLong("arg1"));
        assertEquals(1.5f, b.getFloat("arg2"), 0f);
        assertEquals(2.5, b.getDouble("arg3"), 0.0);
        assertTrue(b.getBoolean("arg4"));
        assertEquals("s", b.getString("arg5"));
    }
}
