package com.helpshift.conversation.activeconversation.message.input;

import com.helpshift.conversation.activeconversation.message.UserMessage;

/** Stand-in for Helpshift's reply sender: its callback hears of a reply that reached the server. */
public interface ReplySender {

    interface Callback {
        void onSent(UserMessage reply);
    }
}
