package com.helpshift.conversation;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.helpshift.common.domain.TaskRunner;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.activeconversation.ConversationView;
import com.helpshift.conversation.activeconversation.MessageList;
import com.helpshift.conversation.activeconversation.message.ConversationFooterState;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.ResponseMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.preissue.PreIssueConversationViewModel;
import com.helpshift.conversation.store.ConversationStore;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Helpshift's conversation screen: a dialog with the conversation's messages, a status
 * line, a reply box with send and skip buttons and a start-new-conversation footer. It runs
 * PreIssueConversationViewModel on the activity's conversation store (kept while the activity
 * lives), polls the support server every few seconds, reports connectivity changes to the view
 * model and records what the view model asks it to show. A tap on an unsent reply sends it again;
 * a tap on the status line's network error of a pre-issue that could not be filed (reason 0)
 * retries it. The setting "resumeConversation" false makes a new conversation open in a fresh
 * screen.
 */
public class ConversationScreen implements ConversationView {

    private static final long POLL_MS = 3000;
    private static final Map<Activity, ConversationStore> STORES = new WeakHashMap<>();

    public final Map<String, Object> config;
    public final PreIssueConversationViewModel viewModel;
    /** The network error footer's reason, -1 when hidden. */
    public volatile int networkErrorFooter = -1;
    public volatile String replyError;
    public volatile boolean skipShown;
    public volatile boolean loading;
    public volatile boolean replyEnabled = true;
    public volatile boolean footerEnabled = true;
    public volatile ConversationFooterState footer = ConversationFooterState.NONE;
    /** The screen that replaced this one for a new conversation. */
    public volatile ConversationScreen freshScreen;

    private final Activity activity;
    private final Runnable onClose;
    private final ConversationStore store;
    private final MessageList messageList = new MessageList();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Dialog dialog;
    private final ArrayAdapter<Message> rows;
    public final ListView list;
    public final TextView status;
    public final EditText reply;
    public final Button send;
    public final Button skip;
    private final Button startNew;
    private boolean online;
    private boolean closed;
    private boolean replaced;

    private final BroadcastReceiver connectivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = store.platform.isOnline();
            if (now != online) {
                online = now;
                if (now) {
                    viewModel.onNetworkRestored();
                } else {
                    viewModel.onNetworkLost();
                }
            }
        }
    };

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            store.poll();
            handler.postDelayed(this, POLL_MS);
        }
    };

    /** Opens the screen with these settings; onClose runs when it closes. */
    public static ConversationScreen open(Activity activity, Map<String, Object> config, Runnable onClose) {
        return new ConversationScreen(activity, config, onClose, true);
    }

    private ConversationScreen(Activity activity, Map<String, Object> config, Runnable onClose, boolean reopen) {
        this.activity = activity;
        this.config = config;
        this.onClose = onClose;
        Platform platform = new Platform(activity, config);
        ConversationStore activityStore;
        synchronized (STORES) {
            activityStore = STORES.get(activity);
            if (activityStore == null) {
                activityStore = new ConversationStore(platform, new TaskRunner());
                STORES.put(activity, activityStore);
            }
        }
        store = activityStore;
        viewModel = new PreIssueConversationViewModel(platform, store.taskRunner, store, messageList, this,
                !Boolean.FALSE.equals(config.get("resumeConversation")), reopen);

        rows = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        list = new ListView(activity);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, row, position, id) -> {
            Message message = rows.getItem(position);
            if (message instanceof UserMessage && ((UserMessage) message).getState() == UserMessageState.UNSENT) {
                viewModel.resendMessage((ResponseMessage) ((UserMessage) message).inReplyTo, sent -> viewModel.sendPreIssueReply(sent,
                        viewModel.conversationManager.getActiveConversation().preIssueId, sent.serverId), false);
            }
        });
        status = new TextView(activity);
        status.setOnClickListener(v -> {
            if (networkErrorFooter == 0) {
                hideNetworkErrorFooter();
                viewModel.retryStartConversation();
            }
        });
        reply = new EditText(activity);
        send = button("Send", v -> viewModel.onSendClick(reply.getText().toString()));
        skip = button("Skip", v -> viewModel.onSkipClick());
        startNew = button("Start a new conversation", v -> viewModel.onStartNewConversation());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (View view : new View[] {list, status, reply, send, skip, startNew}) {
            layout.addView(view);
        }
        dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(d -> finish());
        dialog.show();

        online = platform.isOnline();
        activity.registerReceiver(connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (!online) {
            viewModel.onNetworkLost();
        }
        viewModel.initialize();
        handler.postDelayed(poll, POLL_MS);
        render();
    }

    public void close() {
        dialog.dismiss();
        finish();
    }

    private void finish() {
        if (closed) {
            return;
        }
        closed = true;
        handler.removeCallbacks(poll);
        activity.unregisterReceiver(connectivity);
        viewModel.release();
        if (onClose != null && !replaced) {
            onClose.run();
        }
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    /** Shows the recorded state and the message list; any thread may ask. */
    private void render() {
        handler.post(() -> {
            rows.clear();
            rows.addAll(messageList.getAllMessages());
            status.setText(networkErrorFooter >= 0 ? "Network error (" + networkErrorFooter + ")"
                    : replyError != null ? replyError : loading ? "Loading..." : "");
            reply.setEnabled(replyEnabled);
            send.setEnabled(replyEnabled);
            skip.setVisibility(skipShown ? View.VISIBLE : View.GONE);
            startNew.setVisibility(footer == ConversationFooterState.START_NEW_CONVERSATION ? View.VISIBLE : View.GONE);
            startNew.setEnabled(footerEnabled);
        });
    }

    @Override
    public void showNetworkErrorFooter(int reason) {
        networkErrorFooter = reason;
        render();
    }

    @Override
    public void hideNetworkErrorFooter() {
        networkErrorFooter = -1;
        render();
    }

    @Override
    public void showReplyValidationFailedError(String error) {
        replyError = error;
        render();
    }

    @Override
    public void hideReplyValidationFailedError() {
        replyError = null;
        render();
    }

    @Override
    public void showSkipButton() {
        skipShown = true;
        render();
    }

    @Override
    public void hideSkipButton() {
        skipShown = false;
        render();
    }

    @Override
    public void hideKeyboard() {
        handler.post(() -> ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(reply.getWindowToken(), 0));
    }

    @Override
    public void clearReply() {
        handler.post(() -> reply.setText(""));
    }

    @Override
    public void setReplyEnabled(boolean enabled) {
        replyEnabled = enabled;
        render();
    }

    @Override
    public void setFooterEnabled(boolean enabled) {
        footerEnabled = enabled;
        render();
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        loading = visible;
        render();
    }

    @Override
    public void updateFooter(ConversationFooterState footerState) {
        footer = footerState;
        render();
    }

    @Override
    public void notifyRefreshList() {
        render();
    }

    @Override
    public void updateMessages(int start, int count) {
        render();
    }

    /** Closes this screen (its onClose is passed on) and opens a fresh one on a new conversation. */
    @Override
    public void openFreshConversationScreen() {
        replaced = true;
        close();
        freshScreen = new ConversationScreen(activity, config, onClose, false);
    }
}
