package com.helpshift.conversation.activeconversation.message;

/** Stand-in for Helpshift's response input: the option input of a bot message, shown as its own row. */
public class ResponseMessage extends OptionInputMessage {

    public ResponseMessage(OptionInputMessage input) {
        super(MessageType.OPTION_INPUT, input);
    }

    @Override
    public String toString() {
        return replyField.toString();
    }
}
