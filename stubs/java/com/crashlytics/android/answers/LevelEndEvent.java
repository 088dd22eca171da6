package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Answers level end event: keeps its fields. */
public class LevelEndEvent {
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public LevelEndEvent putLevelName(String levelName) {
        fields.put("levelName", levelName);
        return this;
    }

    public LevelEndEvent putScore(Number score) {
        fields.put("score", score);
        return this;
    }

    public LevelEndEvent putSuccess(boolean success) {
        fields.put("success", success);
        return this;
    }
}
