package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.ReplyFieldInfo;

/** Stand-in for Helpshift's bot question: a text with an option input. */
public class AdminTextWithOptionInputMessage extends OptionInputMessage {

    public AdminTextWithOptionInputMessage(String serverId, String body, String createdAt, long epochTime,
                                           String authorName, ReplyFieldInfo replyField) {
        super(MessageType.ADMIN_TEXT_WITH_OPTION_INPUT, serverId, body, createdAt, epochTime, authorName, replyField);
    }
}
