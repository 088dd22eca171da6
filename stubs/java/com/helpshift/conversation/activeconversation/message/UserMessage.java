package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.util.TimeUtils;

/** Stand-in for Helpshift's user message: its text, the option input it answers, and its sending state. */
public class UserMessage extends Message {

    public final OptionInputMessage inReplyTo;
    public final boolean skipped;
    private volatile UserMessageState state = UserMessageState.SENDING;

    public UserMessage(String body, OptionInputMessage inReplyTo, boolean skipped) {
        this(body, inReplyTo, skipped, TimeUtils.getCurrentTimeString(null));
    }

    private UserMessage(String body, OptionInputMessage inReplyTo, boolean skipped, String createdAt) {
        super(MessageType.USER_TEXT, null, body, createdAt, TimeUtils.convertToEpochTime(createdAt), null);
        this.inReplyTo = inReplyTo;
        this.skipped = skipped;
    }

    public UserMessageState getState() {
        return state;
    }

    public void setState(UserMessageState state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return super.toString() + " " + state;
    }
}
