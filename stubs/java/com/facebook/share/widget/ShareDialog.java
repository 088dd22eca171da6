package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.ShareLinkContent;

/** Stand-in for the Facebook SDK's ShareDialog: shows the link share it is given in a dialog. */
public class ShareDialog {
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /** Link shares are the kind this stand-in shows. */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void show(ShareLinkContent content) {
        new AlertDialog.Builder(activity).setTitle("share").setMessage(content.toString()).show();
    }
}
