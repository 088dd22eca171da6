package com.helpshift.conversation.activeconversation.message;

/** Stand-in for Helpshift's text message from the support side (agent or bot). */
public class AdminTextMessage extends Message {

    public AdminTextMessage(String serverId, String body, String createdAt, long epochTime, String authorName) {
        super(MessageType.ADMIN_TEXT, serverId, body, createdAt, epochTime, authorName);
    }

    /** The text part of a bot question, shown without its option input. */
    public AdminTextMessage(AdminTextWithOptionInputMessage input) {
        super(MessageType.ADMIN_TEXT, input);
    }
}
