package com.helpshift.conversation.activeconversation.message;

/** Stand-in for Helpshift's FAQ list of a bot suggestion, shown without its option input. */
public class FaqOptionMessage extends Message {

    public FaqOptionMessage(FaqListWithOptionInputMessage input) {
        super(MessageType.FAQ_LIST, input);
    }
}
