package com.helpshift.conversation.activeconversation;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.helpshift.common.StringUtils;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.util.TimeUtils;
import com.helpshift.conversation.activeconversation.message.AdminTextMessage;
import com.helpshift.conversation.activeconversation.message.AdminTextWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.FaqListWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.activeconversation.message.ResponseMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.activeconversation.message.input.ReplyFieldInfo;
import com.helpshift.conversation.activeconversation.message.input.ReplySender;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.store.ConversationStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Helpshift's active conversation: one pre-issue conversation with the support server
 * (see ConversationStore). It keeps its messages and issue state, files its pre-issue, takes new
 * messages and state from inbox polls, sends the user's messages and option replies, and tells its
 * listener of each change.
 */
public class ActiveConversation {

    public final Long conversationId;
    public volatile String issueId;
    public volatile String preIssueId;
    public volatile IssueState issueState = IssueState.NEW;
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    public volatile ConversationStore.ConversationListener listener;
    private final ConversationStore store;
    private volatile boolean inputEnabled = true;
    private volatile boolean awaitingResponse;

    public ActiveConversation(ConversationStore store, long conversationId) {
        this.store = store;
        this.conversationId = conversationId;
    }

    /** Still a pre-issue: the bot may run. */
    public boolean isNew() {
        return issueState == IssueState.NEW;
    }

    /** Filed with the server and not yet turned into an issue of its own. */
    public boolean isInProgress() {
        return !(StringUtils.isEmpty(issueId) && StringUtils.isEmpty(preIssueId))
                && issueState != IssueState.COMPLETED_ISSUE_CREATED;
    }

    /** A request or reply was sent and the support side has not answered yet. */
    public boolean isAwaitingResponse() {
        return awaitingResponse;
    }

    public boolean isInputEnabled() {
        return inputEnabled;
    }

    public void setInputEnabled(boolean inputEnabled) {
        this.inputEnabled = inputEnabled;
    }

    public Message getLatestMessage() {
        List<Message> all = new ArrayList<>(messages);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Bot mode: a pre-issue with a bot message (an admin text or an FAQ list with an option input).
     * With filterOptionInput, response inputs are left out of the batch.
     */
    public boolean processBotMessages(List<Message> batch, boolean filterOptionInput) {
        if (filterOptionInput) {
            batch.removeIf(message -> message.messageType == MessageType.OPTION_INPUT);
        }
        if (!isNew()) {
            return false;
        }
        for (Message message : messages) {
            if (message.messageType == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT
                    || message.messageType == MessageType.FAQ_LIST_WITH_OPTION_INPUT) {
                return true;
            }
        }
        return false;
    }

    /** Files the pre-issue in the background; a failure goes to the listener. */
    public void createPreIssue(final ConversationStore.ConversationListener creationListener) {
        awaitingResponse = true;
        store.taskRunner.runSerial(() -> {
            try {
                final String id = store.request("POST", "/preissues", new JsonObject()).get("id").getAsString();
                // Applied on the UI thread, after the view model's work of this turn.
                store.taskRunner.runOnUi(() -> preIssueId = id);
            } catch (RuntimeException e) {
                awaitingResponse = false;
                creationListener.onPreIssueCreationFailed(e);
            }
        });
    }

    /** Fetches the inbox: the issue id and state, then new messages, which are judged in that state. */
    public void poll() {
        JsonObject inbox;
        try {
            inbox = store.request("GET", "/preissues/" + preIssueId + "/messages", null);
        } catch (RootAPIException e) {
            listener.onInboxPollFailure();
            return;
        }
        listener.onInboxPollSuccess();
        List<Message> added = new ArrayList<>();
        if (inbox.has("messages")) {
            for (JsonElement element : inbox.getAsJsonArray("messages")) {
                JsonObject item = element.getAsJsonObject();
                if (find(text(item, "id")) == null) {
                    added.add(parse(item));
                }
            }
        }
        if (inbox.has("issue_id")) {
            issueId = text(inbox, "issue_id");
        }
        IssueState previous = issueState;
        issueState = inbox.has("issue_state") ? IssueState.valueOf(text(inbox, "issue_state")) : issueState;
        if (!added.isEmpty()) {
            awaitingResponse = false;
            messages.addAll(added);
            listener.onMessagesAdded(added);
        }
        if (issueState != previous) {
            listener.onIssueStateChanged(issueState);
        }
    }

    public void addLocalMessage(Message message) {
        message.conversationLocalId = conversationId;
        message.setDependencies(store.taskRunner, store.platform);
        messages.add(message);
        listener.onMessagesAdded(Collections.singletonList(message));
        if (message instanceof UserMessage) {
            send((UserMessage) message);
        }
    }

    /** Sends the reply to an option input; the skipped flag tells the server it was skipped. */
    public void sendOptionInputReply(String text, OptionInputMessage input, boolean skipped) {
        addLocalMessage(new UserMessage(text, input, skipped));
    }

    /** Sends again the reply to this response input that could not be sent. */
    public void resendResponse(ResponseMessage response, ReplySender.Callback callback, boolean onInboundMessage) {
        for (Message message : messages) {
            if (message instanceof UserMessage && ((UserMessage) message).inReplyTo == response
                    && ((UserMessage) message).getState() == UserMessageState.UNSENT) {
                send((UserMessage) message);
                callback.onSent((UserMessage) message);
            }
        }
    }

    /** Gives the message with this local id the server's id of it. */
    public void updateMessageReference(String localId, String conversationServerId, String messageServerId) {
        Message message = find(localId);
        if (message != null) {
            message.serverId = messageServerId;
            message.notifyUpdated(listener);
        }
    }

    private void send(UserMessage reply) {
        JsonObject body = new JsonObject();
        body.addProperty("body", reply.body);
        if (reply.inReplyTo != null) {
            body.addProperty("in_reply_to", reply.inReplyTo.serverId);
            body.addProperty("skipped", reply.skipped);
        }
        reply.setState(UserMessageState.SENDING);
        try {
            reply.serverId = store.request("POST", "/preissues/" + preIssueId + "/messages", body).get("id").getAsString();
            reply.setState(UserMessageState.SENT);
            awaitingResponse = true;
        } catch (RuntimeException e) {
            reply.setState(UserMessageState.UNSENT);
            throw e;
        } finally {
            reply.notifyUpdated(listener);
        }
    }

    private Message find(String id) {
        for (Message message : messages) {
            if (id != null && (id.equals(message.serverId) || id.equals(message.localId))) {
                return message;
            }
        }
        return null;
    }

    private Message parse(JsonObject item) {
        String id = text(item, "id");
        String body = text(item, "body");
        String author = text(item, "author");
        String createdAt = TimeUtils.getCurrentTimeString(store.platform);
        long time = TimeUtils.convertToEpochTime(createdAt);
        List<String> options = new ArrayList<>();
        if (item.has("options")) {
            for (JsonElement option : item.getAsJsonArray("options")) {
                options.add(option.getAsString());
            }
        }
        ReplyFieldInfo field = new ReplyFieldInfo(options, text(item, "skip_label"), text(item, "error"));
        Message message;
        if ("admin_text_with_option_input".equals(text(item, "type"))) {
            message = new AdminTextWithOptionInputMessage(id, body, createdAt, time, author, field);
        } else if ("faq_list_with_option_input".equals(text(item, "type"))) {
            message = new FaqListWithOptionInputMessage(id, body, createdAt, time, author, field);
        } else {
            message = new AdminTextMessage(id, body, createdAt, time, author);
        }
        message.conversationLocalId = conversationId;
        message.setDependencies(store.taskRunner, store.platform);
        return message;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
