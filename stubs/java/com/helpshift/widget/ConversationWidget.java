package com.helpshift.widget;

import com.helpshift.common.platform.Config;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.store.ConversationStore;

/** Stand-in for Helpshift's conversation widget: the footer that the conversation's issue state calls for. */
public class ConversationWidget {

    private final ActiveConversation conversation;

    public ConversationWidget(Config config, ActiveConversation conversation, ConversationStore conversationStore) {
        this.conversation = conversation;
    }

    public ConversationFooterState getFooterState() {
        return conversation.issueState == IssueState.RESOLUTION_ACCEPTED
                ? ConversationFooterState.START_NEW_CONVERSATION : ConversationFooterState.NONE;
    }
}
