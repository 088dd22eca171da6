package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.share.model.GameRequestContent;

/** Stand-in for the Facebook SDK's GameRequestDialog: shows the game request it is given in a dialog. */
public class GameRequestDialog {
    public GameRequestDialog(Activity activity) {
    }

    public static void show(Activity activity, GameRequestContent content) {
        new AlertDialog.Builder(activity).setTitle("apprequests").setMessage(content.toString()).show();
    }
}
