/*
 * Robolectric tests that drive the pre-issue conversation screen inside a real HorqueActivity
 * against a local support server. Each test starts the server on a free port and builds the
 * activity, keeping the active network so online() can take it away and give it back. tearDown
 * closes any open screen, drains the main looper, walks the activity down to destroyed and stops
 * the server. The helpers open the screen, advance the looper so polls run, type and send replies,
 * count the requests the server has received, and use await to poll until a condition holds.
 */
package com.helpshift.conversation.preissue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.helpshift.conversation.ConversationScreen;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.ResponseMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.server.SupportServer;
import com.helpshift.support.Support;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreIssueConversationViewModelTest {

    private final Map<String, Object> config = new HashMap<>();
    private int port;
    private ActivityController<HorqueActivity> controller;
    private ConnectivityManager connectivity;
    private NetworkInfo network;
    private ConversationScreen screen;
    private PreIssueConversationViewModel vm;
    private boolean closed;

    @Before
    public void setUp() throws Exception {
        Engine.clear();
        // Port 0 lets the server pick; the returned port is kept so a test can restart the server
        // at the same address.
        port = SupportServer.start(0);
        // setup() runs the activity through create, start and resume, so every bridge is attached.
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so online(true, ...) can restore the same network after it was removed.
        network = connectivity.getActiveNetworkInfo();
        config.put("conversationGreetingMessage", "Hi there");
    }

    @After
    public void tearDown() {
        // A test that never opened a screen leaves this null.
        if (screen != null) screen.close();
        ShadowLooper.idleMainLooper();
        // Pausing and stopping first means onDestroy runs after the same callbacks a device would
        // give.
        controller.pause().stop().destroy();
        SupportServer.stop();
    }

    private void open() {
        screen = ConversationScreen.open(controller.get(), config, () -> closed = true);
        vm = screen.viewModel;
    }

    private void openFiled() throws Exception {
        open();
        // A pre-issue counts as filed once the conversation holds a preIssueId for it.
        await(() -> conversation().preIssueId != null);
    }

    private ActiveConversation conversation() {
        return vm.conversationManager.getActiveConversation();
    }

    /** Lets the screen poll until the bot's next question is shown with its response input. */
    private void question(String body) throws Exception {
        // Moving the looper clock on by three seconds lets delayed polls run before the wait
        // starts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> vm.messageList.getLastMessage() instanceof ResponseMessage
                && body.equals(vm.messageList.getLastMessage().body));
    }

    private void send(String text) {
        screen.reply.setText(text);
        screen.send.performClick();
        ShadowLooper.idleMainLooper();
    }

    private JsonObject received(int count) throws Exception {
        // Waits for exactly count requests and returns the last one; a stray extra request fails
        // the wait.
        await(() -> SupportServer.received.size() == count);
        return SupportServer.received.get(count - 1);
    }

    private void online(boolean online, boolean broadcast) {
        // A null active network reads as offline; without the broadcast, no connectivity change is
        // announced to the app.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
        if (broadcast) controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier condition) throws Exception {
        // At most 250 rounds of 20 ms, about five seconds, draining the main looper each time so
        // posted callbacks run.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startShowsGreetingAndFilesPreIssue() throws Exception {
        openFiled();
        assertEquals("Hi there", vm.messageList.getLastMessage().body);
        assertTrue(screen.loading);
        // Minus one means no footer; the tests expect 1 while offline, 0 after filing failed and 2
        // after an inbox poll failed.
        assertEquals(-1, screen.networkErrorFooter);
    }

    @Test
    public void networkLostAndRestored() throws Exception {
        // Offline with no broadcast before opening, so the screen finds the network down on its
        // first check and files nothing.
        online(false, false);
        open();
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.networkErrorFooter);
        assertNull(conversation().preIssueId);
        online(true, true);
        await(() -> conversation().preIssueId != null);
        assertEquals(-1, screen.networkErrorFooter);
        online(false, true);
        assertEquals(1, screen.networkErrorFooter);
    }

    @Test
    public void conversationFromHorqueActivityThroughBotToFiledIssue() throws Exception {
        // Goes through the static dispatch like a native request; the test expects the handler to
        // leave the opened screen in Support.conversation.
        HorqueActivity.postMessage("HELPSHIFT_SHOW_CONVERSATION");
        screen = Support.conversation;
        vm = screen.viewModel;
        await(() -> conversation().preIssueId != null);
        question("What do you need help with?");
        List<Message> rows = vm.messageList.getMessages();
        assertEquals(MessageType.ADMIN_TEXT, rows.get(0).messageType);
        // The first two rows' times differ by exactly one.
        assertEquals(rows.get(0).getEpochTime() + 1, rows.get(1).getEpochTime());
        assertTrue(vm.isBotMode && screen.replyEnabled && !screen.skipShown);
        // This is not an offered option, so the screen rejects it and sends nothing; the next send
        // becomes the first request.
        send("Refund");
        assertEquals("Pick one of the options", screen.replyError);
        send("Purchases");
        // The generated id and everything after it are cut off before comparing, which relies on
        // id being the last field.
        assertEquals("{\"body\":\"Purchases\",\"in_reply_to\":\"" + rows.get(0).serverId + "\",\"skipped\":false}",
                received(1).toString().replaceAll(",\"id\".*", "}"));

        question("Tell us what happened");
        send("");
        assertEquals("Type a reply or skip", screen.replyError);
        // Skipping sends the body Skip with skipped set, and then hides the skip button.
        screen.skip.performClick();
        assertEquals("Skip", received(2).get("body").getAsString());
        assertTrue(received(2).get("skipped").getAsBoolean());
        assertFalse(screen.skipShown);

        question("Did the FAQ 'Restoring purchases' help?");
        rows = vm.messageList.getMessages();
        assertEquals(MessageType.FAQ_LIST, rows.get(rows.size() - 2).messageType);
        assertEquals("Yes | No", rows.get(rows.size() - 1).toString());
        // Offline without a broadcast, so the reply is attempted and left UNSENT.
        online(false, false);
        send("Yes");
        await(() -> screen.networkErrorFooter == 1);
        UserMessage reply = (UserMessage) conversation().getLatestMessage();
        assertEquals(UserMessageState.UNSENT, reply.getState());
        online(true, true);
        // Finds the row of the failed reply; tapping it resends the reply as the third request.
        int position = 0;
        while (screen.list.getItemAtPosition(position) != reply) position++;
        screen.list.performItemClick(null, position, 0);
        JsonObject resent = received(3);
        assertEquals("Yes", resent.get("body").getAsString());
        // The reply's serverId must become the id the server received.
        await(() -> reply.getState() == UserMessageState.SENT && resent.get("id").getAsString().equals(reply.serverId));

        conversation().setInputEnabled(false); // as entering bot mode outside a pre-issue leaves it
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> conversation().issueState == IssueState.COMPLETED_ISSUE_CREATED && conversation().issueId != null);
        assertFalse(vm.isBotMode);
        assertTrue(conversation().isInputEnabled());
        send("Thanks");
        assertEquals("Thanks", received(4).get("body").getAsString());
        // Once the issue exists, replies no longer carry in_reply_to.
        assertFalse(received(4).has("in_reply_to"));
    }

    @Test
    public void preIssueThatFailedIsFiledByRetryTapOnceServerIsUp() throws Exception {
        SupportServer.stop();
        // With the server down, the property points at its old port so filing fails and shows
        // footer 0; restarting on the same port and tapping status retries the filing.
        System.setProperty("helpshift.server", "http://localhost:" + port);
        open();
        await(() -> screen.networkErrorFooter == 0);
        SupportServer.start(port);
        screen.status.performClick();
        await(() -> conversation().preIssueId != null);
        assertEquals(-1, screen.networkErrorFooter);
    }

    @Test
    public void inboxPollFailureShowsFooterUntilPollSucceeds() throws Exception {
        openFiled();
        // The /down path makes inbox polls fail while the screen stays online.
        System.setProperty("helpshift.server", "http://localhost:" + port + "/down");
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> screen.networkErrorFooter == 2);
        System.setProperty("helpshift.server", "http://localhost:" + port);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> screen.networkErrorFooter == -1);
    }

    @Test
    public void resolutionAcceptedStartsNewConversationInPlace() throws Exception {
        openFiled();
        ActiveConversation first = conversation();
        // The state is set directly and then reported to the view model as a state change.
        first.issueState = IssueState.RESOLUTION_ACCEPTED;
        vm.onIssueStateChanged(IssueState.RESOLUTION_ACCEPTED);
        assertEquals(ConversationFooterState.START_NEW_CONVERSATION, screen.footer);
        vm.onStartNewConversation();
        assertNotSame(first, conversation());
        assertEquals(ConversationFooterState.NONE, screen.footer);
        // The new conversation starts with only its greeting.
        assertEquals(1, vm.messageList.getMessages().size());
        await(() -> conversation().preIssueId != null);
    }

    @Test
    public void newConversationOpensFreshScreenWithoutResume() {
        // Without resuming, starting a new conversation opens a fresh screen instead of replacing
        // this one, and the close callback does not fire.
        config.put("resumeConversation", false);
        open();
        vm.onStartNewConversation();
        ConversationScreen fresh = screen.freshScreen;
        assertNotSame(conversation(), fresh.viewModel.conversationManager.getActiveConversation());
        assertFalse(closed);
        // The fresh screen becomes the one that tearDown closes.
        screen = fresh;
    }

    @Test
    public void replyReferenceUpdatedOnlyWithReceivedId() throws Exception {
        openFiled();
        question("What do you need help with?");
        Message asked = conversation().messages.get(0);
        String id = asked.serverId;
        // An empty received id must leave serverId as it was.
        vm.sendPreIssueReply(asked, "c1", "");
        CountDownLatch done = new CountDownLatch(1);
        // A task queued behind the reply on the serial runner finishes only after the reply has
        // been processed.
        vm.taskRunner.runSerial(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(id, asked.serverId);
        vm.sendPreIssueReply(asked, "c1", "m9");
        await(() -> "m9".equals(asked.serverId));
    }

    @Test
    public void refreshRepopulatesAndCloseReleases() throws Exception {
        online(false, false);
        open();
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.networkErrorFooter);
        // Clearing the list and then refreshing shows that refresh rebuilds the list from the
        // conversation and resets the footer.
        vm.messageList.clear();
        vm.refreshMessages();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, screen.networkErrorFooter);
        assertEquals("Hi there", vm.messageList.getLastMessage().body);
        // Closing the screen must run the callback given at open.
        screen.close();
        assertTrue(closed);
    }
}
