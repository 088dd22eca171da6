package com.helpshift.conversation.activeconversation.message;

/** Stand-in for Helpshift's message types. */
public enum MessageType {
    ADMIN_TEXT,
    ADMIN_TEXT_WITH_OPTION_INPUT,
    FAQ_LIST,
    FAQ_LIST_WITH_OPTION_INPUT,
    OPTION_INPUT,
    USER_TEXT
}
