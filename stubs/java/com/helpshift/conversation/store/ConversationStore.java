package com.helpshift.conversation.store;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.TaskRunner;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.ConversationManager;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.dto.IssueState;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Helpshift's conversation store and its support server client. It keeps the
 * conversations in memory and talks JSON to the support server at the system property
 * helpshift.server (default http://localhost:8089): POST /preissues files a pre-issue ({"id"}),
 * GET /preissues/ID/messages is the inbox ({"issue_id", "issue_state", "messages": [{"id", "type",
 * "body", "author", "options", "skip_label", "error"}]}), POST /preissues/ID/messages sends a user
 * message ({"body", "in_reply_to", "skipped"}, answered with {"id"}).
 */
public class ConversationStore {

    /** What a conversation tells its view model. */
    public interface ConversationListener {

        /** A message changed. */
        void update(Object item);

        void onMessagesAdded(Collection<? extends Message> messages);

        void onIssueStateChanged(IssueState issueState);

        void onMessagesPolled(long pollSource);

        void onInboxPollFailure();

        void onInboxPollSuccess();

        void onPreIssueCreationFailed(Exception exception);
    }

    public final Platform platform;
    public final TaskRunner taskRunner;
    private final List<ActiveConversation> conversations = new CopyOnWriteArrayList<>();

    public ConversationStore(Platform platform, TaskRunner taskRunner) {
        this.platform = platform;
        this.taskRunner = taskRunner;
    }

    public List<ActiveConversation> getConversations() {
        return conversations;
    }

    public synchronized ActiveConversation createPreIssueConversation() {
        ActiveConversation conversation = new ActiveConversation(this, conversations.size() + 1);
        conversations.add(conversation);
        return conversation;
    }

    /** The latest conversation whose resolution was not accepted, or null. */
    public ActiveConversation getOpenConversation() {
        for (int i = conversations.size() - 1; i >= 0; i--) {
            if (conversations.get(i).issueState != IssueState.RESOLUTION_ACCEPTED) {
                return conversations.get(i);
            }
        }
        return null;
    }

    public void createPreIssue(ConversationManager conversationManager, ConversationListener listener) {
        conversationManager.getActiveConversation().createPreIssue(listener);
    }

    /** Polls, in the background, the inbox of every filed open conversation that has a view. */
    public void poll() {
        taskRunner.runSerial(() -> {
            for (ActiveConversation conversation : conversations) {
                if (conversation.listener != null && !StringUtils.isEmpty(conversation.preIssueId)
                        && conversation.issueState != IssueState.RESOLUTION_ACCEPTED) {
                    conversation.poll();
                }
            }
        });
    }

    /** One call to the support server; no network or an error answer throws RootAPIException. */
    public JsonObject request(String method, String path, JsonObject body) {
        if (!platform.isOnline()) {
            throw new RootAPIException(NetworkException.NO_CONNECTION, null);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(System.getProperty("helpshift.server", "http://localhost:8089") + path).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RootAPIException(NetworkException.REQUEST_FAILED, null);
            }
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(in).getAsJsonObject();
            }
        } catch (IOException | RuntimeException e) {
            if (e instanceof RootAPIException) {
                throw (RootAPIException) e;
            }
            throw new RootAPIException(NetworkException.NO_CONNECTION, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
