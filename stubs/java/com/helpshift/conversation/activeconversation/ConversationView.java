package com.helpshift.conversation.activeconversation;

import com.helpshift.conversation.activeconversation.message.ConversationFooterState;

/** Stand-in for Helpshift's conversation view: what the view model asks the screen to show. */
public interface ConversationView {

    /** Reason 0: the request failed, 1: no network, 2: the inbox poll failed. */
    void showNetworkErrorFooter(int reason);

    void hideNetworkErrorFooter();

    void showReplyValidationFailedError(String error);

    void hideReplyValidationFailedError();

    void showSkipButton();

    void hideSkipButton();

    void hideKeyboard();

    void clearReply();

    void setReplyEnabled(boolean enabled);

    void setFooterEnabled(boolean enabled);

    void setLoadingVisible(boolean visible);

    void updateFooter(ConversationFooterState footerState);

    void notifyRefreshList();

    void updateMessages(int start, int count);

    void openFreshConversationScreen();
}
