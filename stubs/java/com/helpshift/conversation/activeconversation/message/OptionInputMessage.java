package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.ReplyFieldInfo;

/** Stand-in for Helpshift's message that carries an option input: the reply field the user answers. */
public class OptionInputMessage extends Message {

    public final ReplyFieldInfo replyField;

    OptionInputMessage(MessageType messageType, String serverId, String body, String createdAt, long epochTime,
                       String authorName, ReplyFieldInfo replyField) {
        super(messageType, serverId, body, createdAt, epochTime, authorName);
        this.replyField = replyField;
    }

    OptionInputMessage(MessageType messageType, OptionInputMessage source) {
        super(messageType, source);
        this.replyField = source.replyField;
    }
}
