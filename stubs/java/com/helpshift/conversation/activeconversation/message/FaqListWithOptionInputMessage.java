package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.activeconversation.message.input.ReplyFieldInfo;

/** Stand-in for Helpshift's bot FAQ suggestion: a list of FAQs (its text) with an option input. */
public class FaqListWithOptionInputMessage extends OptionInputMessage {

    public FaqListWithOptionInputMessage(String serverId, String body, String createdAt, long epochTime,
                                         String authorName, ReplyFieldInfo replyField) {
        super(MessageType.FAQ_LIST_WITH_OPTION_INPUT, serverId, body, createdAt, epochTime, authorName, replyField);
    }
}
