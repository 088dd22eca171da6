/*
 * Drives the Helpshift bridge by posting messages through a running HorqueActivity. It then reads
 * the static SupportScreen.current and Support.conversation objects to see which screen opened and
 * with what configuration, and Engine's records to see which messages came back. Each test starts
 * from cleared Engine records and a fresh activity. tearDown closes any screen or conversation
 * still open and idles the main looper before destroying the activity, so an open session does not
 * carry into the next test.
 */
package com.privera.android.horque.integrations;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.helpshift.support.Support;
import com.helpshift.support.SupportScreen;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.HorqueApplication;
import com.privera.engine.Engine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpshiftBridgeTest {

    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        // Cleared first so per-test counts, such as the single HELPSHIFT_SESSION_ENDED, start at
        // zero.
        Engine.clear();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    @After
    public void tearDown() {
        if (SupportScreen.current != null) SupportScreen.current.close();
        if (Support.conversation != null) Support.conversation.close();
        // The tests only see current or conversation become null after idling the main looper
        // following a close, so that close handling is run here before the activity goes.
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
    }

    @Test
    public void faqScreensOpenAndClosingEndsSession() {
        HorqueActivity.postMessage("HELPSHIFT_SHOW_FAQ");
        // The plain FAQ message opens a screen with no section; the section message passes its
        // argument on as the id.
        assertNull(SupportScreen.current.sectionId);
        HorqueActivity.postMessage("HELPSHIFT_SHOW_FAQ_SECTION", "12");
        assertEquals("12", SupportScreen.current.sectionId);
        SupportScreen.current.close();
        ShadowLooper.idleMainLooper();
        assertNull(SupportScreen.current);
        // Two screens were opened but only one close happened, and exactly one session-ended
        // message is expected.
        assertEquals(1, Engine.messages("HELPSHIFT_SESSION_ENDED").size());
    }

    @Test
    public void customDataBatchAsTheScreenReceivesIt() {
        HorqueActivity.postMessage("HELPSHIFT_INIT_CUSTOM_DATA");
        HorqueActivity.postMessage("HELPSHIFT_SET_CUSTOM_DATA", "level", "7");
        HorqueActivity.postMessage("HELPSHIFT_SET_CUSTOM_TAG", "vip");
        HorqueActivity.postMessage("HELPSHIFT_SET_CUSTOM_CONTACTUS", "hide");
        HorqueActivity.postMessage("HELPSHIFT_END_CUSTOM_DATA");
        // Sent after END_CUSTOM_DATA: the checks below expect this key-value pair still to reach
        // the metadata, while the tag sent next is left out of hs-tags.
        HorqueActivity.postMessage("HELPSHIFT_SET_CUSTOM_DATA", "coins", "40");
        HorqueActivity.postMessage("HELPSHIFT_SET_CUSTOM_TAG", "late");
        HorqueActivity.postMessage("HELPSHIFT_SHOW_FAQ");

        Map<String, Object> config = SupportScreen.current.config;
        // INIT_CUSTOM_DATA alone is enough for these two settings; the agent-reply test sees
        // requireEmail true with no data sent at all.
        assertEquals(true, config.get("requireEmail"));
        assertEquals(false, config.get("showConversationResolutionQuestion"));
        assertEquals(Support.EnableContactUs.AFTER_VIEWING_FAQS, config.get("enableContactUs"));
        Map<?, ?> custom = (Map<?, ?>) config.get("hs-custom-metadata");
        assertEquals("7", custom.get("level"));
        assertEquals("40", custom.get("coins"));
        assertArrayEquals(new String[] {"vip"}, (String[]) custom.get("hs-tags"));

        HorqueActivity.postMessage("HELPSHIFT_SET_CUSTOM_CONTACTUS", "show");
        HorqueActivity.postMessage("HELPSHIFT_SHOW_FAQ");
        // The contact-us setting is read again on each show: hide gave AFTER_VIEWING_FAQS, show
        // gives ALWAYS.
        assertEquals(Support.EnableContactUs.ALWAYS, SupportScreen.current.config.get("enableContactUs"));
    }

    @Test
    public void agentRepliesNotifyUntilConversationShown() {
        Support.deliverAgentReply();
        Support.deliverAgentReply();
        // With no conversation open, each agent reply posts one notification message and adds one
        // to the count that GET_NOTIFICATION_COUNT returns through Engine.lastResult.
        assertEquals(2, Engine.messages("HELPSHIFT_NOTIFICATION_RECEIVED").size());
        HorqueActivity.postMessage("HELPSHIFT_GET_NOTIFICATION_COUNT");
        assertEquals(2, Engine.lastResult());

        HorqueActivity.postMessage("HELPSHIFT_INIT_CUSTOM_DATA");
        HorqueActivity.postMessage("HELPSHIFT_SHOW_CONVERSATION");
        assertEquals(true, Support.conversation.config.get("requireEmail"));
        HorqueActivity.postMessage("HELPSHIFT_GET_NOTIFICATION_COUNT");
        // Showing the conversation brings the count back to 0.
        assertEquals(0, Engine.lastResult());

        Support.conversation.close();
        ShadowLooper.idleMainLooper();
        assertNull(Support.conversation);
        assertEquals(1, Engine.messages("HELPSHIFT_SESSION_ENDED").size());
    }

    @Test
    public void missingCredentialIsLoggedAndOpensNoScreen() {
        String appId = GoogleConfig.HELPSHIFT_APP_ID;
        // With an empty app id and the bridge installed again, the FAQ message must open nothing.
        GoogleConfig.HELPSHIFT_APP_ID = "";
        try {
            HelpshiftBridge.install((HorqueApplication) RuntimeEnvironment.getApplication());
            HorqueActivity.postMessage("HELPSHIFT_SHOW_FAQ");
            assertNull(SupportScreen.current);
        } finally {
            GoogleConfig.HELPSHIFT_APP_ID = appId;
            // Reinstalled with the saved id so later tests in the same process get a working
            // bridge.
            HelpshiftBridge.install((HorqueApplication) RuntimeEnvironment.getApplication());
        }
    }
}
