/*
 * Drives the chat screen for a conversation whose issue may not exist yet: on initialize it asks
 * the store to create a pre-issue when neither issueId nor preIssueId is set, otherwise it replays
 * the stored messages. Incoming messages pass through handleNewMessages and processMessages, which
 * let the active conversation decide bot mode and split the newest option-input message into a
 * visible message plus a ResponseMessage input. The flags isNetworkAvailable, isBotMode,
 * isFooterDuplicated, isNetworkErrorShown and isBotInputShown are shared by every handler and
 * decide the loading spinner, the network error footer and whether input is enabled. View work is
 * posted with taskRunner.runOnUi and conversation changes with runSerial.
 */
package com.helpshift.conversation.preissue;

import com.helpshift.common.CollectionUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Task;
import com.helpshift.common.domain.TaskRunner;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.TimeUtils;
import com.helpshift.conversation.activeconversation.ActiveConversation;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.MessageList;
import com.helpshift.conversation.activeconversation.message.AdminTextMessage;
import com.helpshift.conversation.activeconversation.message.AdminTextWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.FaqListWithOptionInputMessage;
import com.helpshift.conversation.activeconversation.message.FaqOptionMessage;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.OptionInputMessage;
import com.helpshift.conversation.activeconversation.message.ResponseMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.activeconversation.message.input.ReplyFieldInfo;
import com.helpshift.conversation.activeconversation.message.input.ReplySender;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.store.ConversationStore;
import com.helpshift.util.Logger;
import com.helpshift.util.Pair;
import com.helpshift.widget.ConversationWidget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Passes itself to conversationStore.createPreIssue in retryStartConversation, so pre-issue
 * results come back through this object's listener methods.
 */
public class PreIssueConversationViewModel extends BaseConversationViewModel implements ConversationStore.ConversationListener {

    /**
     * Starts true and is flipped by onNetworkLost and onNetworkRestored; while false,
     * retryStartConversation reports a failure without calling the store, and addLocalMessage
     * drops the message.
     */
    boolean isNetworkAvailable = true;

    /**
     * Set only in onInboxPollFailure, so onInboxPollSuccess hides the error footer once after a
     * failed poll and otherwise does nothing.
     */
    boolean isNetworkErrorShown;

    /**
     * Result of the last processBotMessages call; read by the send, footer, loading and network
     * handlers.
     */
    boolean isBotMode;

    /**
     * True once the bot's latest message has been placed in the list; while true,
     * updateFooterState leaves input alone and onInboxPollFailure and onNetworkLost hold back some
     * error footers. Cleared when bot mode ends, when there is no latest message, or on
     * RESOLUTION_ACCEPTED.
     */
    boolean isFooterDuplicated;

    /**
     * Makes onMessagesAdded call refreshInputState once per stretch of bot mode rather than on
     * every batch.
     */
    boolean isBotInputShown;

    /**
     * Decides what onStartNewConversation does: reuse the open conversation in this screen, or ask
     * the renderer for a fresh screen.
     */
    private boolean shouldResumeConversation;

    @Override
    public void update(Object item) {
        // The item is cast without a check, so anything other than a Message throws
        // ClassCastException.
        onMessageUpdated((Message) item);
    }

    public PreIssueConversationViewModel(Platform platform, TaskRunner mainThread, ConversationStore conversationStore,
                                         MessageList messageList, ConversationView view, boolean shouldResumeConversation, boolean reopenConversation) {
        super(platform, mainThread, conversationStore, messageList, view, reopenConversation);
        this.shouldResumeConversation = shouldResumeConversation;
    }

    @Override
    protected void initializeWidgets() {
        // The widget is bound to whichever conversation is active at this moment.
        conversationWidget = new ConversationWidget(config, conversationManager.getActiveConversation(), conversationStore);
    }

    @Override
    protected ConversationAdapter createAdapter(TaskRunner mainThread) {
        // getAdapter casts adapter to PreIssueAdapter, so this factory must keep returning that
        // type.
        return new PreIssueAdapter(mainThread);
    }

    @Override
    protected void populateMessages() {
        // Base population runs first, so the greeting is appended after any stored messages.
        super.populateMessages();
        // The greeting is only shown while the pre-issue has not been created yet
        if (StringUtils.isEmpty(conversationManager.getActiveConversation().issueId) && StringUtils.isEmpty(conversationManager.getActiveConversation().preIssueId)) {
            addGreetingMessage();
        }
    }

    private void addGreetingMessage() {
        // A missing or empty config value means no greeting is added.
        String greetingMessageString = config.getString("conversationGreetingMessage");
        if (!StringUtils.isEmpty(greetingMessageString)) {
            String messageDateText = TimeUtils.getCurrentTimeString(platform);
            // The epoch is parsed from the same time string, so the message's text time and epoch
            // time agree.
            long timestamp = TimeUtils.convertToEpochTime(messageDateText);

            AdminTextMessage greetingMessage =
                new AdminTextMessage("",
                    greetingMessageString,
                    messageDateText,
                    timestamp,
                    "Bot");
            // Gives the locally built greeting the same task runner and platform that other
            // messages use.
            greetingMessage.setDependencies(taskRunner, platform);
            greetingMessage.conversationLocalId = conversationManager.getActiveConversation().conversationId;
            messageList.addMessages(Collections.singletonList(greetingMessage));
        }
    }

    @Override
    protected List<Message> buildMessages(ActiveConversation activeConversation) {
        // Bot processing applies only when the conversation being built is the manager's current
        // one and is new; any other conversation, such as a past one, is copied unchanged.
        ActiveConversation currentConversation = conversationManager.getActiveConversation();
        // Bot handling applies only to the conversation the manager currently shows
        if (currentConversation.conversationId.equals(activeConversation.conversationId)
                && currentConversation.isNew()) {
            // Passes false, so option-input messages are not filtered during this build.
            return processMessages(activeConversation.messages, false);
        }
        return new ArrayList<>(activeConversation.messages);
    }

    /**
     * Works on a copy, so the caller's collection is never changed here; processBotMessages
     * receives that copy and its return value sets bot mode for the adapter and this model.
     */
    private List<Message> processMessages(Collection<? extends Message> messageList, boolean shouldFilterOptionInput) {
        List<Message> processedList = new ArrayList<>(messageList);

        ActiveConversation conversation = conversationManager.getActiveConversation();
        isBotMode = conversation.processBotMessages(processedList, shouldFilterOptionInput);
        getAdapter().setBotMode(isBotMode);

        if (isBotMode) {
            Message lastShownMessage = getAdapter().getLastShownMessage();
            Message latestMessage = conversation.getLatestMessage();
            // If the adapter already shows the latest message there is nothing new to split, so
            // the list returns as is and filterOptionInputs is skipped.
            if (lastShownMessage != null && latestMessage != null &&
                lastShownMessage.localId.equals(latestMessage.localId)) {
                isFooterDuplicated = true;
                return processedList;
            }

            // An option-input message is shown as two entries. Example: [A, B, Q] with Q an
            // ADMIN_TEXT_WITH_OPTION_INPUT at index 2 becomes [A, B, AdminTextMessage(Q),
            // ResponseMessage(Q)].
            if (latestMessage != null && (latestMessage.messageType == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT ||
                latestMessage.messageType == MessageType.FAQ_LIST_WITH_OPTION_INPUT)) {
                int lastMessageIndex = processedList.indexOf(latestMessage);
                // When the latest message is not in this batch, indexOf gives -1 and neither the
                // list nor the last shown message changes.
                if (lastMessageIndex != -1) {
                    Pair<Message, ResponseMessage> pair;
                    // Split the message into the shown message and its response input
                    if (latestMessage.messageType == MessageType.ADMIN_TEXT_WITH_OPTION_INPUT) {
                        pair = createAdminOptionPair((AdminTextWithOptionInputMessage) latestMessage);
                    } else {
                        pair = createOptionInputPair((FaqListWithOptionInputMessage) latestMessage);
                    }
                    // Gives the response the shown message's epoch plus 1 ms so it sorts directly
                    // after it.
                    setMessageTimestamp(pair.second, pair.first);
                    processedList.remove(lastMessageIndex);
                    processedList.add(lastMessageIndex, pair.first);
                    processedList.add(lastMessageIndex + 1, pair.second);
                    // sendTextMessage and onSkipClick read this remembered message to decide how a
                    // reply is sent.
                    getAdapter().setLastShownMessage(pair.second);
                }
            } else {
                getAdapter().setLastShownMessage(latestMessage);
            }

            if (latestMessage != null) {
                // Earlier OPTION_INPUT entries are removed from the shown list once a latest
                // message exists, so old inputs do not stay on screen.
                filterOptionInputs();
                isFooterDuplicated = true;
            } else {
                isFooterDuplicated = false;
            }
        } else {
            isFooterDuplicated = false;
        }

        return processedList;
    }

    private void filterOptionInputs() {
        // The local messageList shadows the field; this.messageList is the shown list and
        // getAllMessages reads from it.
        List<Message> messageList;
        List<Message> optionInputs;
        // With no shown list there is nothing to filter.
        if (this.messageList == null) {
            return;
        }
        messageList = this.messageList.getAllMessages();
        // Collect the option inputs and remove them from the list
        optionInputs = new ArrayList<>();
        if (!CollectionUtils.isEmpty(messageList)) {
            for (Message message : messageList) {
                if (message.messageType == MessageType.OPTION_INPUT) {
                    optionInputs.add(message);
                }
            }
            this.messageList.removeMessages(optionInputs);
        }
    }

    @Override
    public void initialize() {
        // After base setup, a conversation with neither id still needs its pre-issue created;
        // otherwise the stored messages set bot mode and footer state, and the returned list is
        // discarded.
        super.initialize();
        if (StringUtils.isEmpty(conversationManager.getActiveConversation().issueId) && StringUtils.isEmpty(conversationManager.getActiveConversation().preIssueId)) {
            retryStartConversation();
        } else {
            handleNewMessages(conversationManager.getActiveConversation().messages);
        }
    }

    public void retryStartConversation() {
         // Offline, the failure path shows the error footer with reason 1 and the store is never
         // called.
         if (!isNetworkAvailable) {
             onPreIssueCreationFailed(new Exception("No internet connection."));
             return;
         }
         // Input is disabled and the spinner requested with allowScroll true before the store
         // call, so the user cannot send while the pre-issue is created.
         prepareForSend();
         refreshLoadingState(true);
         conversationStore.createPreIssue(conversationManager, PreIssueConversationViewModel.this);
    }

    @Override
    public void onInboxPollFailure() {
        Logger.debug("Helpshift_ConvsatnlVM", "On conversation inbox poll failure");
        // Hides the spinner unless the conversation state and isLoadingAllowed still call for it.
        refreshLoadingState(false);

        // Error footer code 2 is shown only while online, in bot mode or with the conversation in
        // progress, with the footer not duplicated and a response awaited.
        if ((isBotMode || conversationManager.getActiveConversation().isInProgress()) && platform.isOnline()) {
            if (!isFooterDuplicated && conversationManager.getActiveConversation().isAwaitingResponse()) {
                taskRunner.runOnUi(new Task() {
                    @Override
                    public void execute() {
                        if (getView() != null) {
                            getView().showNetworkErrorFooter(2);
                        }
                    }
                });
                isNetworkErrorShown = true;
            }
        }
    }

    @Override
    public void onInboxPollSuccess() {
        // Only undoes a footer that onInboxPollFailure showed.
        if (isNetworkErrorShown) {
            taskRunner.runOnUi(new Task() {
                @Override
                public void execute() {
                    if (getView() != null) {
                        getView().hideNetworkErrorFooter();
                    }
                }
            });
            isNetworkErrorShown = false;
        }
    }

    /**
     * The loading footer shows when (awaiting response or in progress or bot mode) and (loading
     * allowed or allowScroll). Example: bot mode, loading not allowed and allowScroll false leaves
     * it hidden; the same with allowScroll true shows it.
     */
    void refreshLoadingState(final boolean allowScroll) {
        taskRunner.runOnUi(new Task() {
            @Override
            public void execute() {
                // Runs on the UI thread and does nothing when no renderer is attached.
                if (renderer == null) {
                    return;
                }

                boolean showFooter = (conversationManager.getActiveConversation().isAwaitingResponse()
                        || conversationManager.getActiveConversation().isInProgress()
                        || isBotMode)
                        && (conversationManager.isLoadingAllowed() || allowScroll);
                setLoadingVisible(showFooter);
            }
        });
    }

    @Override
    protected void sendTextMessage(final String text) {
        // Outside bot mode the base class sends the text; in bot mode an OptionInputMessage as
        // last shown message gets a validated option reply, and any other last message goes to
        // handleReplyFallback.
        resetReplyState();
        if (isBotMode) {
            Message lastMessage = getAdapter().getLastShownMessage();
            if (lastMessage != null && lastMessage instanceof OptionInputMessage) {
                final OptionInputMessage optionMessage = (OptionInputMessage) lastMessage;
                ReplyFieldInfo replyField = optionMessage.replyField;
                // Text failing the reply field's validation shows its error message and nothing is
                // sent.
                if (!optionMessage.replyField.validate(text)) {
                    getView().showReplyValidationFailedError(replyField.errorMessage);
                    return;
                }
                getView().hideReplyValidationFailedError();

                prepareForSend();

                clearReplyBox();

                // The reply is sent on the serial runner; a RootAPIException is rethrown after
                // handleSendError, so refreshLoadingState runs only after a successful send.
                taskRunner.runSerial(new Task() {
                    @Override
                    public void execute() {
                        try {
                            conversationManager.getActiveConversation().sendOptionInputReply(text, optionMessage, false);
                        } catch (RootAPIException e) {
                            handleSendError(e);
                            throw e;
                        }
                        refreshLoadingState(true);
                    }
                });

                return;
            }
        } else {
            super.sendTextMessage(text);
            return;
        }
        // Reached only in bot mode when the last shown message is not an option input.
        super.handleReplyFallback();
    }

    private void handleSendError(final RootAPIException e) {
        // Only a network exception raised while the platform is offline shows footer reason 1;
        // other errors are left to the rethrow in the caller.
        if (e.exceptionType instanceof NetworkException && !platform.isOnline()) {
            taskRunner.runOnUi(new Task() {
                @Override
                public void execute() {
                    if (getView() != null) {
                        getView().showNetworkErrorFooter(1);
                    }
                }
            });
        }
    }

    @Override
    public void addLocalMessage(final Message message) {
        // Offline, the local message is dropped without notice.
        if (!isNetworkAvailable) {
            return;
        }
        // add local message
        taskRunner.runAsync(new Task() {
            @Override
            public void execute() {
                // The async task queues the real work on the serial runner, so the message is
                // added in order with other conversation changes; isBotMode is read when that task
                // runs.
                taskRunner.runSerial(new Task() {
                    @Override
                    public void execute() {
                        conversationManager.getActiveConversation().addLocalMessage(message);
                        refreshLoadingState(isBotMode);
                    }
                });
            }
        });
    }

    @Override
    public void onSkipClick() {
        resetReplyState();
        // Only an option-input last message is answered, with its replyField.skipLabel as the text
        // and true as the third argument; the skip button is hidden in every case.
        final Message lastMessage = getAdapter().getLastShownMessage();
        if (lastMessage instanceof OptionInputMessage) {
            refreshInputState();

            prepareForSend();

            // As in sendTextMessage, a RootAPIException is rethrown after handleSendError and
            // skips the loading refresh.
            taskRunner.runSerial(new Task() {
                @Override
                public void execute() {
                    OptionInputMessage optionMessage = (OptionInputMessage) lastMessage;
                    try {
                        conversationManager.getActiveConversation().sendOptionInputReply(optionMessage.replyField.skipLabel, optionMessage, true);
                    } catch (RootAPIException e) {
                        handleSendError(e);
                        throw e;
                    }
                    refreshLoadingState(true);
                }
            });
        }
        getView().hideSkipButton();
    }

    @Override
    public void onMessagesAdded(Collection<? extends Message> messageList) {
        // The processed list, with option inputs split, is what the base class adds.
        List<Message> processedList = handleNewMessages(messageList);

        if (isBotMode) {
            // refreshInputState runs on the first batch after entering bot mode, and the flag
            // resets whenever a batch arrives outside bot mode.
            if (!isBotInputShown) {
                refreshInputState();
                isBotInputShown = true;
            }
        } else {
            isBotInputShown = false;
        }

        super.onMessagesAdded(processedList);
    }

    @Override
    public void onMessageUpdated(Message message) {
        // Footer state is brought up to date before the base class handles the changed message.
        updateFooterState();
        super.onMessageUpdated(message);
    }

    ConversationView getView() {
        // Casts renderer, which callers check for null only in some places.
        return (ConversationView) renderer;
    }

    private PreIssueAdapter getAdapter() {
        return (PreIssueAdapter) adapter;
    }

    /**
     * Passes the reply's local id and the given ids to the conversation that the reply belongs to.
     *
     * @param reply The message whose conversation is updated
     */
    public void sendPreIssueReply(Message reply, final String conversationId, final String receivedMessageId) {
        // A null or empty receivedMessageId means nothing is updated.
        if (!StringUtils.isEmpty(receivedMessageId)) {
            // The reply's conversation and local ids are read now, before the serial task runs.
            final Long chatId = reply.conversationLocalId;
            final String localId = reply.localId;
            taskRunner.runSerial(new Task() {
                @Override
                public void execute() {
                    // Find the conversation with the reply's conversation id
                    Iterator<ActiveConversation> iterator = conversationManager.getConversations().iterator();
                    ActiveConversation conversationWithServerId = null;
                    // Takes the first conversation whose conversationId equals the reply's
                    // conversationLocalId; when none matches, nothing is updated.
                    while(iterator.hasNext()) {
                        ActiveConversation curr = iterator.next();
                        if (curr.conversationId.equals(chatId)) {
                            conversationWithServerId = curr;
                            break;
                        }
                    }
                    if (conversationWithServerId != null) {
                        conversationWithServerId.updateMessageReference(localId, conversationId, receivedMessageId);
                    }
                }
            });
        }
    }

    @Override
    public void onStartNewConversation() {
        super.onStartNewConversation();

        // When resuming, the open conversation is reused, or a new pre-issue conversation is
        // created; it must be made active before initialize, which reads the active conversation's
        // ids to decide whether to create a pre-issue.
        if (shouldResumeConversation) {
            adapter.clearMessages();
            ActiveConversation conversationToResume = conversationStore.getOpenConversation();
            // If an open conversation is not present, a new pre-issue conversation is opened.
            if (conversationToResume == null) {
                conversationToResume = conversationStore.createPreIssueConversation();
            }
            conversationManager.setActiveConversation(conversationToResume);
            // initialize, updateConversationState and populateMessages then rebuild state and list
            // for the new conversation before the renderer refreshes.
            initialize();
            updateConversationState();
            populateMessages();
            renderer.notifyRefreshList();
        }
        else {
            renderer.openFreshConversationScreen();
        }
    }

    /**
     * Hides the keyboard when a renderer exists and disables both the footer and the input widget.
     */
    private void prepareForSend() {
        if (renderer != null) {
            renderer.hideKeyboard();
        }
        footerController.setEnabled(false);
        clearSendingState();
    }

    private List<Message> handleNewMessages(Collection<? extends Message> messageList) {
        boolean previousBotState = isBotMode;
        // The bot state before processing is passed as shouldFilterOptionInput, so option inputs
        // are filtered only if the previous batch was already in bot mode.
        List<Message> processedList = processMessages(messageList, previousBotState);

        // Input is switched only while the conversation is not in progress. Example: previous bot
        // mode true and now false re-enables input, drops option inputs and resets the reply box
        // on the UI thread; false to true disables input.
        if (!conversationManager.getActiveConversation().isInProgress()) {
            if (previousBotState && !isBotMode) {
                conversationManager.getActiveConversation().setInputEnabled(true);
                filterOptionInputs();
                inputWidget.setEnabled(true);
                taskRunner.runOnUi(new Task() {
                    @Override
                    public void execute() {
                        resetReplyBox();
                        if (renderer != null) {
                            getView().hideReplyValidationFailedError();
                        }
                    }
                });
            } else if (isBotMode && !previousBotState) {
                conversationManager.getActiveConversation().setInputEnabled(false);
            }
        }

        updateFooterState();
        return processedList;
    }

    private void clearSendingState() {
        inputWidget.setEnabled(false);
    }

    /**
     * No spinner is requested once resolution is requested or accepted or the issue is created. In
     * bot mode the footer is disabled and, unless the footer is duplicated, input too, with a
     * spinner only when the last message is a user message in SENT state; outside bot mode an
     * in-progress conversation disables input and requests the spinner.
     */
    private void updateFooterState() {
        IssueState issueState = conversationManager.getActiveConversation().issueState;
        boolean showSpinner = false;

        if (!((issueState == IssueState.RESOLUTION_REQUESTED) ||
            (issueState == IssueState.RESOLUTION_ACCEPTED) ||
            (issueState == IssueState.COMPLETED_ISSUE_CREATED))) {
            if (isBotMode) {
                footerController.setEnabled(false);
                if (!isFooterDuplicated) {
                    prepareForSend();
                    if (messageList != null) {
                        Message lastMessage = messageList.getLastMessage();
                        if (lastMessage instanceof UserMessage) {
                            UserMessage uM = (UserMessage) lastMessage;
                            if (uM.getState() == UserMessageState.SENT) {
                                showSpinner = true;
                            }
                        }
                    }
                }
            } else if (conversationManager.getActiveConversation().isInProgress()) {
                prepareForSend();

                showSpinner = true;
            }
        }

        // showSpinner is passed as allowScroll, so visibility still depends on the conversation
        // state and isLoadingAllowed.
        refreshLoadingState(showSpinner);
    }

    public void onNetworkRestored() {
        isNetworkAvailable = true;

        // A conversation with neither id retries pre-issue creation; otherwise only the footer is
        // recomputed. The error footer is hidden either way.
        if (StringUtils.isEmpty(conversationManager.getActiveConversation().issueId) && StringUtils.isEmpty(conversationManager.getActiveConversation().preIssueId)) {
            retryStartConversation();
        } else {
            updateFooterState();
        }

        getView().hideNetworkErrorFooter();
    }

    public void onNetworkLost() {
        isNetworkAvailable = false;
        refreshLoadingState(false);

        // Example: in progress, preIssueId empty and footer duplicated still shows the footer; in
        // progress with a preIssueId and a duplicated footer does not, unless bot mode applies
        // with no duplicate.
        boolean shouldShowNetworkError = conversationManager.getActiveConversation().isInProgress()
            && (StringUtils.isEmpty(conversationManager.getActiveConversation().preIssueId) || !isFooterDuplicated);

        if ((isBotMode && !isFooterDuplicated)
           || shouldShowNetworkError) {
            getView().showNetworkErrorFooter(1);
        }
    }

    @Override
    public void onIssueStateChanged(IssueState issueState) {
        // A conversation not in progress gets the base handling and, in bot mode, keeps the footer
        // disabled.
        if (!conversationManager.getActiveConversation().isInProgress()) {
            super.onIssueStateChanged(issueState);
            if (isBotMode) {
                footerController.setEnabled(false);
            }
            return;
        }

        // While in progress, only RESOLUTION_ACCEPTED changes the footer, to
        // START_NEW_CONVERSATION, and it clears the duplicate flag first so updateFooterState sees
        // it cleared.
        switch (issueState) {
            case RESOLUTION_ACCEPTED:
                isFooterDuplicated = false;
                adapter.setFooterState(ConversationFooterState.START_NEW_CONVERSATION);
                refreshFooter();
                break;
        }

        updateFooterState();
    }

    @Override
    public void onMessagesPolled(long pollSource) {
        // The poll source is ignored; every poll does a full refresh.
        refreshMessages();
    }

    @Override
    public void refreshMessages() {
        // Runs on the UI thread and stops if the renderer has gone; the loading footer is
        // refreshed only outside bot mode, and the error footer is hidden after each refresh.
        taskRunner.runOnUi(new Task() {
            @Override
            public void execute() {
                if (renderer == null) {
                    return;
                }
                populateMessages();
                renderer.notifyRefreshList();

                if (!isBotMode) {
                    refreshLoadingState(true);
                }

                getView().hideNetworkErrorFooter();
            }
        });
    }

    @Override
    public void onPreIssueCreationFailed(final Exception exception) {
        Logger.debug("Helpshift_ConvsatnlVM", "Error filing a pre-issue", exception);
        taskRunner.runOnUi(new Task() {
            @Override
            public void execute() {
                refreshLoadingState(false);

                if (getView() != null) {
                    // Reason 1 is used while offline and 0 while online.
                    int errorReason = 1;
                    if (isNetworkAvailable) {
                        errorReason = 0;
                    }
                    getView().showNetworkErrorFooter(errorReason);
                }
            }
        });
    }

    Pair<Message, ResponseMessage> createOptionInputPair(FaqListWithOptionInputMessage input) {
        // A null input gives a null pair; processMessages only calls this with the cast latest
        // message.
        if (input == null) {
            return null;
        }
        Message fM = new FaqOptionMessage(input);
        ResponseMessage rM = new ResponseMessage(input);
        rM.setDependencies(taskRunner, platform);
        fM.setDependencies(taskRunner, platform);
        return new Pair<>(fM, rM);
    }

    Pair<Message, ResponseMessage> createAdminOptionPair(AdminTextWithOptionInputMessage input) {
        if (input == null) {
            return null;
        }
        // The admin text part and a ResponseMessage are both built from the same input message.
        Message fM = new AdminTextMessage(input);
        ResponseMessage rM = new ResponseMessage(input);
        rM.setDependencies(taskRunner, platform);
        fM.setDependencies(taskRunner, platform);
        return new Pair<>(fM, rM);
    }

    private void setMessageTimestamp(Message botMessage, Message beforeMessage) {
        // Example: a previous message at epoch 1000 gives 1001, which is formatted with
        // TimeUtils.DateFormatter and parsed back, so createdAt and the epoch time match the
        // formatted value.
        Date current = new Date(beforeMessage.getEpochTime() + 1);
        String createdAt = TimeUtils.DateFormatter.format(current);
        long time = TimeUtils.convertToEpochTime(createdAt);
        botMessage.setCreatedAt(createdAt);
        botMessage.setEpochTime(time);
    }

    public void resendMessage(final ResponseMessage messageToSend, final ReplySender.Callback callback, final boolean onInboundMessage) {
        // The index is read before removal, since the message is no longer in the list afterwards.
        int messageIndex = messageList.getMessages().indexOf(messageToSend);
        messageList.removeMessages(Collections.singletonList(messageToSend));
        renderer.updateMessages(messageIndex - 1, 1);

        resetReplyState();
        prepareForSend();

        // The resend runs on the serial runner; a RootAPIException is rethrown after
        // handleSendError, and the spinner is refreshed only if a response is still awaited.
        taskRunner.runAsync(new Task() {
            @Override
            public void execute() {
                taskRunner.runSerial(new Task() {
                    @Override
                    public void execute() {
                        try {
                            conversationManager.getActiveConversation().resendResponse(messageToSend, callback, onInboundMessage);
                        } catch (RootAPIException e) {
                            handleSendError(e);
                            throw e;
                        }

                        if (conversationManager.getActiveConversation().isAwaitingResponse()) {
                            refreshLoadingState(true);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void release() {
        // Releases the adapter when one exists.
        if (adapter != null) {
            adapter.release();
        }
    }
}
