package com.helpshift.conversation;

import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.store.ConversationStore;

import java.util.List;

/** Stand-in for Helpshift's conversation manager: which of the store's conversations the screen shows. */
public class ConversationManager {

    private final ConversationStore store;
    private volatile ActiveConversation activeConversation;

    /** Shows the store's open conversation when reopening and there is one, else a new pre-issue conversation. */
    public ConversationManager(ConversationStore store, boolean reopenConversation) {
        this.store = store;
        ActiveConversation open = reopenConversation ? store.getOpenConversation() : null;
        activeConversation = open != null ? open : store.createPreIssueConversation();
    }

    public ActiveConversation getActiveConversation() {
        return activeConversation;
    }

    public void setActiveConversation(ActiveConversation activeConversation) {
        this.activeConversation = activeConversation;
    }

    public List<ActiveConversation> getConversations() {
        return store.getConversations();
    }

    /** The loading footer may show while the conversation waits for the support side. */
    public boolean isLoadingAllowed() {
        return activeConversation.isAwaitingResponse();
    }
}
