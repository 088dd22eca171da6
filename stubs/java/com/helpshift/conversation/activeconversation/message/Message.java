package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.domain.TaskRunner;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.store.ConversationStore;

import java.util.UUID;

/**
 * Stand-in for Helpshift's conversation message: its ids, text, time and type. Copies made from a
 * message keep its ids, so they stand for the same message.
 */
public class Message {

    public final String localId;
    public volatile String serverId;
    public final MessageType messageType;
    public final String body;
    public final String authorName;
    public Long conversationLocalId;
    private String createdAt;
    private long epochTime;
    private TaskRunner taskRunner;

    Message(MessageType messageType, String serverId, String body, String createdAt, long epochTime, String authorName) {
        this.localId = UUID.randomUUID().toString();
        this.messageType = messageType;
        this.serverId = serverId;
        this.body = body;
        this.createdAt = createdAt;
        this.epochTime = epochTime;
        this.authorName = authorName;
    }

    Message(MessageType messageType, Message source) {
        this.localId = source.localId;
        this.messageType = messageType;
        this.serverId = source.serverId;
        this.body = source.body;
        this.createdAt = source.createdAt;
        this.epochTime = source.epochTime;
        this.authorName = source.authorName;
        this.conversationLocalId = source.conversationLocalId;
    }

    /** The runner on whose UI thread the message's updates are announced. */
    public void setDependencies(TaskRunner taskRunner, Platform platform) {
        this.taskRunner = taskRunner;
    }

    /** Tells the listener, on the UI thread, that this message changed. */
    public void notifyUpdated(final ConversationStore.ConversationListener listener) {
        if (taskRunner != null && listener != null) {
            taskRunner.runOnUi(() -> listener.update(this));
        }
    }

    public long getEpochTime() {
        return epochTime;
    }

    public void setEpochTime(long epochTime) {
        this.epochTime = epochTime;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public String toString() {
        return (authorName == null ? "" : authorName + ": ") + body + " (" + createdAt + ")";
    }
}
