/*
 * Checks the Google game services integration through posted requests prefixed
 * GOOGLE_GAME_SERVICES_. Sign-in state and auth codes are read from the engine's last result. The
 * screens it opens are read from the activity's next started-for-result intent. Those intents
 * carry unlocked achievements and best scores as extras, which is how tests see what was
 * submitted. Calling tearDown then start swaps in a new activity to show which sign-in state
 * carries over.
 */
package com.privera.android.horque.integrations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.privera.android.horque.HorqueActivity;
import com.privera.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class GameServicesBridgeTest {
    private static final String GGS = "GOOGLE_GAME_SERVICES_";
    private static final String SHOW = "com.google.android.gms.games.SHOW_";

    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        Engine.clear();
        start();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private void start() {
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    private Object post(String what, Object... args) {
        HorqueActivity.postMessage(GGS + what, args);
        return Engine.lastResult();
    }

    private IntentForResult shown(String what, Object... args) {
        post(what, args);
        // Returns null when the request started no activity.
        return shadowOf(controller.get()).getNextStartedActivityForResult();
    }

    private void close(IntentForResult screen, int result) {
        shadowOf(controller.get()).receiveResult(screen.intent, result, null);
        // The result is handled through the main looper, so it is idled before state is checked.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void autoSignInOnlyAfterSignInAndUntilSignOut() {
        // Auto sign-in does nothing until a manual sign-in has happened.
        post("AUTO_SIGN_IN");
        assertEquals(false, post("IS_SIGNED_IN"));
        post("SIGN_IN");
        assertEquals(true, post("IS_SIGNED_IN"));
        tearDown();
        start();
        // A new activity starts signed out, and only AUTO_SIGN_IN restores the earlier sign-in;
        // after SIGN_OUT, auto sign-in stays off in later activities.
        assertEquals(false, post("IS_SIGNED_IN"));
        post("AUTO_SIGN_IN");
        assertEquals(true, post("IS_SIGNED_IN"));
        post("SIGN_OUT");
        assertEquals(false, post("IS_SIGNED_IN"));
        tearDown();
        start();
        post("AUTO_SIGN_IN");
        assertEquals(false, post("IS_SIGNED_IN"));
    }

    @Test
    public void refreshAuthCodeIsFreshAndEmptyWhenSignedOut() {
        // Signed out, the code is an empty string; signed in, each request yields a new non-empty
        // code.
        assertEquals("", post("REFRESH_AUTH_CODE"));
        post("SIGN_IN");
        Object code = post("REFRESH_AUTH_CODE");
        assertFalse(code.toString().isEmpty());
        assertNotEquals(code, post("REFRESH_AUTH_CODE"));
    }

    @Test
    public void signedOutDoesNothing() {
        for (String what : new String[] {"SHOW_ACHIEVEMENTS", "SHOW_LEADERBOARDS", "START_VID_REC"}) {
            assertNull(shown(what));
        }
        assertNull(shown("SHOW_LEADERBOARD", "lb"));
        // Progress and scores posted while signed out are not kept, so after sign-in nothing is
        // unlocked and lb has no score.
        post("UPDATE_ACHIEVEMENT", "first", 1.0f);
        post("SUBMIT_SCORE", "lb", 5f);
        post("SIGN_IN");
        assertEquals(Collections.emptyList(), shown("SHOW_ACHIEVEMENTS").intent.getStringArrayListExtra("unlocked"));
        assertFalse(shown("SHOW_LEADERBOARDS").intent.getBundleExtra("scores").containsKey("lb"));
    }

    @Test
    public void achievementUnlocksOnlyAtFullProgress() {
        post("SIGN_IN");
        post("UPDATE_ACHIEVEMENT", "half", 0.5f);
        // Progress 0.5 does not unlock anything; only 1.0 puts the id in the unlocked list.
        post("UPDATE_ACHIEVEMENT", "done", 1.0f);
        IntentForResult screen = shown("SHOW_ACHIEVEMENTS");
        assertEquals(SHOW + "ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(666, screen.requestCode);
        assertEquals(Arrays.asList("done"), screen.intent.getStringArrayListExtra("unlocked"));
    }

    @Test
    public void scoresBelowOneAreNotSentAndTheBestIsKept() {
        post("SIGN_IN");
        // A score of 0.5 is below one and never reaches the leaderboard.
        post("SUBMIT_SCORE", "lb", 0.5f);
        assertFalse(shown("SHOW_LEADERBOARD", "lb").intent.getBundleExtra("scores").containsKey("lb"));
        // Scores are cut to int (42.9 becomes 42), and the lower 7 that follows does not replace
        // the best.
        post("SUBMIT_SCORE", "lb", 42.9f);
        post("SUBMIT_SCORE", "lb", 7f);
        IntentForResult screen = shown("SHOW_LEADERBOARD", "lb");
        assertEquals(SHOW + "LEADERBOARD", screen.intent.getAction());
        assertEquals("lb", screen.intent.getStringExtra("leaderboard"));
        assertEquals(42, screen.intent.getBundleExtra("scores").getInt("lb"));
        assertEquals(666, screen.requestCode);
        screen = shown("SHOW_LEADERBOARDS");
        assertEquals(SHOW + "LEADERBOARDS", screen.intent.getAction());
        assertEquals(42, screen.intent.getBundleExtra("scores").getInt("lb"));
    }

    @Test
    public void closingAScreenWith10001DisconnectsOnlyForRequest666() {
        post("SIGN_IN");
        // Video capture uses request code 777 and the other screens 666. Result code 10001 signs
        // out only on 666, and it also stops auto sign-in.
        IntentForResult video = shown("START_VID_REC");
        assertEquals(SHOW + "VIDEO_CAPTURE", video.intent.getAction());
        assertEquals(777, video.requestCode);
        close(video, 10001);
        assertEquals(true, post("IS_SIGNED_IN"));
        IntentForResult leaderboards = shown("SHOW_LEADERBOARDS");
        close(leaderboards, 10001);
        assertEquals(false, post("IS_SIGNED_IN"));
        post("AUTO_SIGN_IN");
        assertEquals(false, post("IS_SIGNED_IN"));
    }
}
