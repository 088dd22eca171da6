package com.helpshift.conversation.preissue;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.helpshift.conversation.ConversationScreen;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.ResponseMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.privera.android.horque.HorqueActivity;
import com.privera.engine.Engine;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PreIssueConversationViewModelTest {

    private static final String QUESTION = "{\"id\":\"m1\",\"type\":\"admin_text_with_option_input\",\"body\":\"Pick\","
            + "\"options\":[\"a\",\"b\"],\"skip_label\":\"Skip\",\"error\":\"Pick a or b\"}";

    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, Object> config = new HashMap<>();
    private volatile String inbox = "{}";
    private volatile int pollStatus = 200;
    private HttpServer server;
    private ActivityController<HorqueActivity> controller;
    private ConnectivityManager connectivity;
    private NetworkInfo network;
    private ConversationScreen screen;
    private PreIssueConversationViewModel vm;
    private boolean closed;

    @Before
    public void setUp() throws Exception {
        Engine.clear();
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", x -> {
            String path = x.getRequestURI().getPath();
            boolean get = x.getRequestMethod().equals("GET");
            requests.add(x.getRequestMethod() + " " + path + " " + new String(x.getRequestBody().readAllBytes(), UTF_8));
            byte[] out = (get ? inbox : "{\"id\":\"" + (path.equals("/preissues") ? "p" : "s") + requests.size() + "\"}").getBytes(UTF_8);
            x.sendResponseHeaders(get ? pollStatus : 200, out.length);
            x.getResponseBody().write(out);
            x.close();
        });
        server.start();
        System.setProperty("helpshift.server", "http://localhost:" + server.getAddress().getPort());
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
        connectivity = (ConnectivityManager) controller.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
        config.put("conversationGreetingMessage", "Hi there");
    }

    @After
    public void tearDown() {
        if (screen != null) screen.close();
        ShadowLooper.idleMainLooper();
        controller.pause().stop().destroy();
        server.stop(0);
        System.clearProperty("helpshift.server");
    }

    private void open() {
        screen = ConversationScreen.open(controller.get(), config, () -> closed = true);
        vm = screen.viewModel;
    }

    private void openFiled() throws Exception {
        open();
        await(() -> conversation().preIssueId != null);
    }

    private ActiveConversation conversation() {
        return vm.conversationManager.getActiveConversation();
    }

    private void poll(String messages) throws Exception {
        inbox = "{\"messages\":[" + messages + "]}";
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    private void question() throws Exception {
        poll(QUESTION);
        await(() -> vm.messageList.getLastMessage() instanceof ResponseMessage);
    }

    private void online(boolean online, boolean broadcast) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
        if (broadcast) controller.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier condition) throws Exception {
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
        assertTrue(requests.get(0).startsWith("POST /preissues "));
        assertEquals("Hi there", vm.messageList.getLastMessage().body);
        assertTrue(screen.loading);
        assertEquals(-1, screen.networkErrorFooter);
    }

    @Test
    public void networkLostAndRestored() throws Exception {
        online(false, false);
        open();
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.networkErrorFooter);
        assertTrue(requests.isEmpty());
        online(true, true);
        await(() -> conversation().preIssueId != null);
        assertEquals(-1, screen.networkErrorFooter);
        online(false, true);
        assertEquals(1, screen.networkErrorFooter);
    }

    @Test
    public void botMessagesSplitIntoShownMessageAndResponseInput() throws Exception {
        openFiled();
        question();
        List<Message> rows = vm.messageList.getMessages();
        assertEquals(MessageType.ADMIN_TEXT, rows.get(1).messageType);
        assertEquals("Pick", rows.get(1).body);
        assertEquals(rows.get(1).getEpochTime() + 1, rows.get(2).getEpochTime());
        assertTrue(vm.isBotMode && screen.skipShown && screen.replyEnabled);
        poll(QUESTION + ",{\"id\":\"m2\",\"type\":\"faq_list_with_option_input\",\"body\":\"FAQ\",\"options\":[\"Yes\",\"No\"]}");
        await(() -> vm.messageList.getMessages().size() == 4);
        rows = vm.messageList.getMessages();
        assertEquals(MessageType.FAQ_LIST, rows.get(2).messageType);
        assertEquals("Yes | No", rows.get(3).toString());
        assertFalse(screen.skipShown);
    }

    @Test
    public void typedReplyIsValidatedAndSentAndSkipSendsSkipLabel() throws Exception {
        openFiled();
        question();
        vm.onSendClick("c");
        assertEquals("Pick a or b", screen.replyError);
        vm.onSendClick("a");
        await(() -> requests.size() == 3);
        assertEquals(null, screen.replyError);
        assertTrue(requests.get(2).endsWith("{\"body\":\"a\",\"in_reply_to\":\"m1\",\"skipped\":false}"));
        await(() -> ((UserMessage) conversation().getLatestMessage()).getState() == UserMessageState.SENT);
        poll(QUESTION.replace("m1", "m2"));
        await(() -> vm.messageList.getLastMessage() instanceof ResponseMessage);
        vm.onSkipClick();
        await(() -> requests.size() == 5);
        assertTrue(requests.get(4).endsWith("{\"body\":\"Skip\",\"in_reply_to\":\"m2\",\"skipped\":true}"));
        assertFalse(screen.skipShown);
    }

    @Test
    public void inboxPollFailureShowsFooterUntilPollSucceeds() throws Exception {
        openFiled();
        pollStatus = 500;
        poll("");
        await(() -> screen.networkErrorFooter == 2);
        pollStatus = 200;
        poll("");
        await(() -> screen.networkErrorFooter == -1);
    }

    @Test
    public void resolutionAcceptedStartsNewConversationInPlace() throws Exception {
        openFiled();
        ActiveConversation first = conversation();
        inbox = "{\"issue_state\":\"RESOLUTION_ACCEPTED\"}";
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        await(() -> screen.footer == ConversationFooterState.START_NEW_CONVERSATION);
        vm.onStartNewConversation();
        assertNotSame(first, conversation());
        assertEquals(ConversationFooterState.NONE, screen.footer);
        assertEquals(1, vm.messageList.getMessages().size());
        await(() -> conversation().preIssueId != null);
    }

    @Test
    public void newConversationOpensFreshScreenWithoutResume() {
        config.put("resumeConversation", false);
        open();
        vm.onStartNewConversation();
        ConversationScreen fresh = screen.freshScreen;
        assertNotSame(conversation(), fresh.viewModel.conversationManager.getActiveConversation());
        assertFalse(closed);
        screen = fresh;
    }

    @Test
    public void resendSendsTheReplyThatFailedOffline() throws Exception {
        openFiled();
        question();
        ResponseMessage response = (ResponseMessage) vm.messageList.getLastMessage();
        online(false, false);
        vm.onSendClick("b");
        await(() -> screen.networkErrorFooter == 1);
        UserMessage reply = (UserMessage) conversation().getLatestMessage();
        assertEquals(UserMessageState.UNSENT, reply.getState());
        online(true, false);
        List<UserMessage> sent = new ArrayList<>();
        vm.resendMessage(response, sent::add, false);
        await(() -> sent.contains(reply) && reply.getState() == UserMessageState.SENT);
        assertTrue(requests.get(requests.size() - 1).contains("\"body\":\"b\""));
    }

    @Test
    public void replyReferenceUpdatedOnlyWithReceivedId() throws Exception {
        openFiled();
        poll("{\"id\":\"m1\",\"body\":\"Hello\"},{\"id\":\"m2\",\"body\":\"Again\"}");
        await(() -> conversation().messages.size() == 2);
        vm.sendPreIssueReply(conversation().messages.get(0), "c1", "");
        vm.sendPreIssueReply(conversation().messages.get(1), "c1", "m9");
        await(() -> "m9".equals(conversation().messages.get(1).serverId));
        assertEquals("m1", conversation().messages.get(0).serverId);
    }

    @Test
    public void refreshRepopulatesAndCloseReleases() throws Exception {
        online(false, false);
        open();
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.networkErrorFooter);
        vm.messageList.clear();
        vm.refreshMessages();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, screen.networkErrorFooter);
        assertEquals("Hi there", vm.messageList.getLastMessage().body);
        screen.close();
        assertTrue(closed);
    }
}
