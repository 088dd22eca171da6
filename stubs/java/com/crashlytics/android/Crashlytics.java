package com.crashlytics.android;

import android.content.Context;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Crashlytics kit: keeps (and prints) the log lines, keys, user id and Answers
 * events it receives once Fabric started it; before that getInstance() is null and calls are dropped.
 */
public class Crashlytics extends Kit {
    /** What was received, oldest first, one line each. */
    public static final List<String> kept = new ArrayList<String>();
    private static Crashlytics instance;

    public final UserId c_3 = new UserId();

    public static final class UserId {
        public void b(String userId) {
            keep("user " + userId);
        }
    }

    @Override
    protected void start(Context context) {
        instance = this;
    }

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(int priority, String tag, String message) {
        if (instance != null) keep("log " + priority + " " + tag + " " + message);
    }

    public static void setString(String key, String value) {
        if (instance != null) keep("key " + key + "=" + value);
    }

    public static synchronized void keep(String line) {
        kept.add(line);
        System.out.println("crashlytics " + line);
    }
}
