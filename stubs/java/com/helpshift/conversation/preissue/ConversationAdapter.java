package com.helpshift.conversation.preissue;

import com.helpshift.common.domain.TaskRunner;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.MessageList;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.Message;

/**
 * Stand-in for Helpshift's conversation adapter: binds the message list to the view (each change
 * refreshes it on the UI thread), keeps the footer state and the last message shown for a reply.
 */
public class ConversationAdapter {

    private final TaskRunner mainThread;
    private MessageList messageList;
    volatile ConversationFooterState footerState = ConversationFooterState.NONE;
    private volatile Message lastShownMessage;

    public ConversationAdapter(TaskRunner mainThread) {
        this.mainThread = mainThread;
    }

    void bind(MessageList messageList, final ConversationView view) {
        this.messageList = messageList;
        messageList.setObserver(() -> mainThread.runOnUi(view::notifyRefreshList));
    }

    public Message getLastShownMessage() {
        return lastShownMessage;
    }

    public void setLastShownMessage(Message lastShownMessage) {
        this.lastShownMessage = lastShownMessage;
    }

    public void setFooterState(ConversationFooterState footerState) {
        this.footerState = footerState;
    }

    public void clearMessages() {
        lastShownMessage = null;
        messageList.clear();
    }

    /** Stops showing the list's changes. */
    public void release() {
        messageList.setObserver(null);
    }
}
