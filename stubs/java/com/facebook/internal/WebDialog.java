package com.facebook.internal;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in for the Facebook SDK's WebDialog: a dialog titled with its action that shows the app id
 * and the parameters it was given, one "key=value" a line in key order; closing it tells the
 * listener that the user cancelled.
 */
public class WebDialog extends AlertDialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    /**
     * Shows the parameters as plain text instead of loading the dialog's web page as the SDK does,
     * so no dialog here ever completes with values.
     */
    WebDialog(Context context, String applicationId, String action, Bundle params, final OnCompleteListener listener) {
        super(context);
        Bundle shown = new Bundle(params);
        shown.putString("app_id", applicationId);
        List<String> lines = new ArrayList<String>();
        for (String key : new TreeSet<String>(shown.keySet())) {
            lines.add(key + "=" + shown.get(key));
        }
        setTitle(action);
        setMessage(TextUtils.join("\n", lines));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onComplete(null, new FacebookOperationCanceledException("closed"));
                }
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final String applicationId;
        private final String action;
        private final Bundle params;
        private OnCompleteListener listener;

        public Builder(Context context, String applicationId, String action, Bundle params) {
            this.context = context;
            this.applicationId = applicationId;
            this.action = action;
            this.params = params;
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            this.listener = listener;
            return this;
        }

        public WebDialog build() {
            return new WebDialog(context, applicationId, action, params, listener);
        }
    }
}
