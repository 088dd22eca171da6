package com.helpshift.conversation.activeconversation.message;

/** Stand-in for Helpshift's footers of the conversation list. */
public enum ConversationFooterState {
    NONE,
    START_NEW_CONVERSATION
}
