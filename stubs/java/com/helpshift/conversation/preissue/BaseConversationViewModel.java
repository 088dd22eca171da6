package com.helpshift.conversation.preissue;

import com.helpshift.common.domain.TaskRunner;
import com.helpshift.common.platform.Config;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.ConversationManager;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.MessageList;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.store.ConversationStore;
import com.helpshift.widget.ConversationWidget;
import com.helpshift.widget.Widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Helpshift's base conversation view model: it shows the active conversation's
 * messages in the message list, keeps the footer and the reply box in step with the conversation,
 * and sends the user's text as a message of the conversation.
 */
public abstract class BaseConversationViewModel implements ConversationStore.ConversationListener {

    protected final Platform platform;
    protected final TaskRunner taskRunner;
    protected final ConversationStore conversationStore;
    protected final MessageList messageList;
    protected final ConversationView renderer;
    protected final Config config;
    public final ConversationManager conversationManager;
    protected final ConversationAdapter adapter;
    protected final Widget footerController;
    protected final Widget inputWidget;
    protected ConversationWidget conversationWidget;

    protected BaseConversationViewModel(Platform platform, TaskRunner taskRunner, ConversationStore conversationStore,
                                        MessageList messageList, ConversationView view, boolean reopenConversation) {
        this.platform = platform;
        this.taskRunner = taskRunner;
        this.conversationStore = conversationStore;
        this.messageList = messageList;
        this.renderer = view;
        this.config = platform.config;
        this.conversationManager = new ConversationManager(conversationStore, reopenConversation);
        this.adapter = createAdapter(taskRunner);
        adapter.bind(messageList, view);
        footerController = new Widget(view::setFooterEnabled);
        inputWidget = new Widget(view::setReplyEnabled);
    }

    protected abstract void initializeWidgets();

    protected abstract ConversationAdapter createAdapter(TaskRunner mainThread);

    protected abstract List<Message> buildMessages(ActiveConversation activeConversation);

    public abstract void addLocalMessage(Message message);

    public abstract void onSkipClick();

    public abstract void refreshMessages();

    public abstract void release();

    /** Takes the active conversation: listens to it and shows its messages and footer. */
    public void initialize() {
        conversationManager.getActiveConversation().listener = this;
        initializeWidgets();
        populateMessages();
        updateConversationState();
    }

    protected void populateMessages() {
        List<Message> messages = buildMessages(conversationManager.getActiveConversation());
        messageList.clear();
        messageList.addMessages(messages);
    }

    /** The screen's send button. */
    public void onSendClick(String text) {
        sendTextMessage(text);
    }

    protected void sendTextMessage(String text) {
        clearReplyBox();
        addLocalMessage(new UserMessage(text, null, false));
    }

    /** A reply that cannot be taken now: the text stays and the input shows what the state allows. */
    protected void handleReplyFallback() {
        refreshInputState();
    }

    @Override
    public void onMessagesAdded(Collection<? extends Message> messages) {
        messageList.addMessages(new ArrayList<>(messages));
        refreshInputState();
    }

    public void onMessageUpdated(Message message) {
        int index = messageList.getMessages().indexOf(message);
        if (index >= 0) {
            renderer.updateMessages(index, 1);
        }
    }

    @Override
    public void onIssueStateChanged(IssueState issueState) {
        updateConversationState();
    }

    public void onStartNewConversation() {
        adapter.setFooterState(ConversationFooterState.NONE);
        refreshFooter();
    }

    protected void updateConversationState() {
        adapter.setFooterState(conversationWidget.getFooterState());
        refreshFooter();
    }

    protected void refreshFooter() {
        renderer.updateFooter(adapter.footerState);
    }

    protected void setLoadingVisible(boolean visible) {
        renderer.setLoadingVisible(visible);
    }

    protected void resetReplyState() {
        renderer.hideReplyValidationFailedError();
    }

    protected void clearReplyBox() {
        renderer.clearReply();
    }

    protected void resetReplyBox() {
        clearReplyBox();
        renderer.hideSkipButton();
    }

    /** The reply box takes text while a shown option input waits for it or the conversation allows input. */
    protected void refreshInputState() {
        Message last = adapter.getLastShownMessage();
        OptionInputMessage input = last instanceof OptionInputMessage ? (OptionInputMessage) last : null;
        inputWidget.setEnabled(input != null || conversationManager.getActiveConversation().isInputEnabled());
        if (input != null && input.replyField.skipLabel != null) {
            renderer.showSkipButton();
        } else {
            renderer.hideSkipButton();
        }
    }
}
