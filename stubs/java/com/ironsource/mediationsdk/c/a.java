package com.ironsource.mediationsdk.c;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the IronSource SDK's integration check (dev server only): it logs the activity. */
public class a {
    public static void a(Activity activity) {
        Log.d("IronSource", "integration checked for " + activity);
    }
}
