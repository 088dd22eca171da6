package com.crashlytics.android.answers;

import com.crashlytics.android.Crashlytics;

/** Stand-in for Crashlytics Answers: level events go to the Crashlytics stand-in's record. */
public class Answers {
    private static final Answers INSTANCE = new Answers();

    /** Null until Fabric has started Crashlytics. */
    public static Answers getInstance() {
        return Crashlytics.getInstance() == null ? null : INSTANCE;
    }

    public void logLevelStart(LevelStartEvent event) {
        Crashlytics.keep("levelStart " + event.fields);
    }

    public void logLevelEnd(LevelEndEvent event) {
        Crashlytics.keep("levelEnd " + event.fields);
    }
}
