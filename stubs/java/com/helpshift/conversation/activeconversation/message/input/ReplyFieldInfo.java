package com.helpshift.conversation.activeconversation.message.input;

import java.util.List;

/**
 * Stand-in for Helpshift's reply field of an option input: the options a reply must be one of (any
 * text when there are none), the skip label (null: no skip) and the error shown for a wrong reply.
 */
public class ReplyFieldInfo {

    private final List<String> options;
    public final String skipLabel;
    public final String errorMessage;

    public ReplyFieldInfo(List<String> options, String skipLabel, String errorMessage) {
        this.options = options;
        this.skipLabel = skipLabel;
        this.errorMessage = errorMessage;
    }

    public boolean validate(String text) {
        String reply = text == null ? "" : text.trim();
        return options.isEmpty() ? !reply.isEmpty() : options.contains(reply);
    }

    @Override
    public String toString() {
        return String.join(" | ", options);
    }
}
