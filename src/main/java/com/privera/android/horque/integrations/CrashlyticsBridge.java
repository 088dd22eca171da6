package com.privera.android.horque.integrations;

import android.os.Bundle;
import android.util.Log;

import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.HorqueActivity;

import java.util.ArrayList;
import java.util.List;

public class CrashlyticsBridge implements BundleHandler {

    /**
     * One log line or key captured before Crashlytics is ready; isKey picks setString on replay,
     * otherwise log with priority.
     */
    class PendingEntry {
        public int priority;
        public String name;
        public String value;
        public Boolean isKey;

        public PendingEntry(int _priority, String _name, String _value, boolean _isKey) {
            priority = _priority;
            name = _name;
            value = _value;
            isKey = _isKey;
        }
    }

    // Crashlytics Bridge - Base class that handles bundles of data for crashlytics
    // This class will handle basic requests from c++ for crashlytics log, and setKey events

    // instance variables
    private HorqueActivity activity = null;
    /**
     * Stays false if Fabric startup throws, so later log and setKey calls keep queuing instead of
     * reaching Crashlytics.
     */
    private Boolean crashlyticsReady = false;
    private List<PendingEntry> pendingLogs = new ArrayList<PendingEntry>();

    // Crashlytics Bridge Constructor
    public CrashlyticsBridge() {

    }

    // Crashlytics initialize function
    // Call this method from a derived class with the instance of the main activity
    public void initialize(HorqueActivity _activity) {
        try
        {
            // Order matters: Fabric must be started before the queued entries are replayed, or
            // those calls would hit an uninitialized Crashlytics.
            io.fabric.sdk.android.Fabric.with(_activity, new com.crashlytics.android.Crashlytics(), new com.crashlytics.android.ndk.CrashlyticsNdk()); //initialize fabric with crashlytics and its NDK kit
            crashlyticsReady = true;
            // replay the logs and keys queued before crashlytics was ready
            for (PendingEntry entry : pendingLogs)
            {
                // Entries replay in the order they were queued, so keys and log lines keep their
                // relative order.
                if (entry.isKey) com.crashlytics.android.Crashlytics.setString(entry.name, entry.value);
                else com.crashlytics.android.Crashlytics.log(entry.priority, entry.name, entry.value);
            }
        }
        catch (Exception e)
        {
            String msg = e.getMessage();
            Log.e("Horque", "Crashlytics INIT error: " + (msg != null ? msg : "NULL MESSAGE"));
        }
        // The queue is cleared even when initialization failed, so anything queued before a failed
        // start is dropped, not retried.
        pendingLogs.clear();// we no longer need any pending logs
    
        activity = _activity;// save the activity instance for future calls inside this class
        // Registration happens after the try, so bundles are routed here whether or not
        // Crashlytics started.
        activity.addBundleHandler(this);// register the class as receiving bundle messages
    }

    // Crashlytics log function
    public void log(int priority, String tag, String message) {
        try
        {
            // While not ready the entry is queued with no size limit, so every call made before
            // initialize stays in memory until then.
            if (!crashlyticsReady)
            {
                pendingLogs.add(new PendingEntry(priority, tag, message, false));
            }
            else com.crashlytics.android.Crashlytics.log(priority, tag, message);
        }
        catch (Exception e)
        {
            String msg = e.getMessage();
            Log.e("Horque", "Crashlytics LOG error: " + (msg != null ? msg : "NULL MESSAGE"));
        }
    }

    // Crashlytics setKey function
    public void setKey(String key, String value) {
        try
        {
            if (!crashlyticsReady)
            {
                // Keys are queued with priority 1; the value is ignored on replay because
                // setString takes no priority.
                pendingLogs.add(new PendingEntry(1, key, value, true));
            }
            else com.crashlytics.android.Crashlytics.setString(key, value);
        }
        catch (Exception e)
        {
            String msg = e.getMessage();
            Log.e("Horque", "Crashlytics SET KEY error: " + (msg != null ? msg : "NULL MESSAGE"));
        }
    }

    @Override
    public boolean handleBundle(Bundle b) {
        String what = b.getString("what");// determine the request from the bundle
        // A bundle without "what" is left for other handlers by returning false.
        if (what == null) return false;
        boolean handled = true; // assume we can handle the request
        switch (what) {
            case "CRASHLYTICS_LOG": // log message
                // Native log requests always use priority 1 and tag "Horque"; only arg0 comes from
                // the bundle.
                log(1, "Horque", b.getString("arg0"));
                break;
            case "CRASHLYTICS_SETKEY":// append a user key
                setKey(b.getString("arg0"), b.getString("arg1"));
                break;
            case "SET_CRASHLYTICS_USERID":// the unique user id passed in from C++
                try{
                    String userID = b.getString("arg0");//get the user id from the bundle
                    // This bypasses the queue, so a user id sent before initialize fails into the
                    // catch and is not retried.
                    com.crashlytics.android.Crashlytics.getInstance().c_3.b(userID);//set the user id for this current game instance
                }catch (Exception e){
                    Log.e("Horque", "Crashlytics SET USERID error");
                }

                break;

            case "CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_START":// log a level start custom event
                try{
                    final String level = b.getString("arg0");
                    com.crashlytics.android.answers.Answers.getInstance().logLevelStart(new com.crashlytics.android.answers.LevelStartEvent().putLevelName(level));
                } catch (Exception e) {
                    Log.e("Horque", "Crashlytics CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_START error");
                }
                break;
            case "CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_END":// log a level end custom event
                try{
                    // extract the information about what triggered this custom event
                    final String level = b.getString("arg0");
                    // Bundle.getInt returns 0 when arg1 is missing, so an absent score is reported
                    // as 0; getBoolean likewise defaults to false.
                    final Integer score = b.getInt("arg1");
                    final boolean success = b.getBoolean("arg2");
                    com.crashlytics.android.answers.Answers.getInstance().logLevelEnd(new com.crashlytics.android.answers.LevelEndEvent()
                            .putLevelName(level)
                            .putScore(score)
                            .putSuccess(success));
                } catch (Exception e) {
                    Log.e("Horque", "Crashlytics CRASHLYTICS_ANSWERS_LOG_EVENT_LEVEL_END error");
                }
                break;
            default:
                // Unknown "what" values return false so another registered handler can take the
                // bundle.
                handled = false;
                break;
        }
        return handled;
    }
}
