package com.helpshift.conversation.activeconversation.message;

/** Stand-in for Helpshift's states of a user's message. */
public enum UserMessageState {
    SENDING,
    SENT,
    UNSENT
}
