package com.helpshift.support;

import android.app.Activity;
import android.util.Log;

import com.helpshift.b_2;
import com.helpshift.conversation.ConversationScreen;
import com.helpshift.delegate.AuthenticationFailureReason;
import com.helpshift.e_2;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for Helpshift's Support: opens the FAQ screens (SupportScreen) and the conversation
 * screen with the settings given, tells the delegate when a screen closes, and counts agent replies
 * as notifications until the conversation is shown.
 */
public final class Support {

    public enum EnableContactUs { ALWAYS, AFTER_VIEWING_FAQS }

    /** The app's listener of support events. */
    public interface Delegate {
        void a();

        /** The support session ended: its screen closed. */
        void b();

        void c();

        void a(File file);

        void a(String userMessage);

        void b(String userMessage);

        /** An agent replied; count is the unread replies. */
        void a(int count);

        void a(int statusCode, String reason);

        void a(e_2 user, AuthenticationFailureReason reason);
    }

    /** The conversation screen open now, or null. */
    public static ConversationScreen conversation;

    private static Delegate delegate;
    private static int notificationCount;

    private Support() {
    }

    public static void setDelegate(Delegate d) {
        delegate = d;
    }

    public static void showFAQs(Activity activity, Map<String, Object> config) {
        showFAQSection(activity, null, config);
    }

    public static void showFAQSection(final Activity activity, final String sectionId,
                                      final Map<String, Object> config) {
        if (!installed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SupportScreen.open(activity, sectionId, config);
            }
        });
    }

    public static void showConversation(final Activity activity, final Map<String, Object> config) {
        if (!installed()) return;
        notificationCount = 0;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                conversation = ConversationScreen.open(activity, config, new Runnable() {
                    @Override
                    public void run() {
                        conversation = null;
                        sessionEnded();
                    }
                });
            }
        });
    }

    public static int getNotificationCount() {
        return notificationCount;
    }

    /** Delivers a reply from a support agent: one more unread notification. */
    public static void deliverAgentReply() {
        int count;
        synchronized (Support.class) {
            count = ++notificationCount;
        }
        if (delegate != null) delegate.a(count);
    }

    static void sessionEnded() {
        if (delegate != null) delegate.b();
    }

    private static boolean installed() {
        if (!b_2.isInstalled()) Log.e("Helpshift", "support screen asked for before install");
        return b_2.isInstalled();
    }
}
