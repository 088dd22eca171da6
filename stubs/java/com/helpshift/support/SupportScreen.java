package com.helpshift.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Helpshift's FAQ screen: a dialog showing all FAQs, or one FAQ section, opened with
 * the settings given (kept in config). Closing it ends the support session; a screen replaced
 * by a newer one does not.
 */
public final class SupportScreen {

    /** The screen now open, or null. */
    public static SupportScreen current;

    /** The FAQ section shown, or null for all FAQs. */
    public final String sectionId;
    public final Map<String, Object> config;
    private final Dialog dialog;

    private SupportScreen(Activity activity, String sectionId, Map<String, Object> config) {
        this.sectionId = sectionId;
        this.config = new HashMap<String, Object>(config);
        TextView text = new TextView(activity);
        text.setText(sectionId == null ? "FAQs" : "FAQ section " + sectionId);
        dialog = new Dialog(activity);
        dialog.setContentView(text);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (current != SupportScreen.this) return;
                current = null;
                Support.sessionEnded();
            }
        });
    }

    static void open(Activity activity, String sectionId, Map<String, Object> config) {
        SupportScreen replaced = current;
        current = null;
        if (replaced != null) replaced.close();
        current = new SupportScreen(activity, sectionId, config);
        current.dialog.show();
    }

    public void close() {
        dialog.dismiss();
    }
}
