package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Answers level start event: keeps its fields. */
public class LevelStartEvent {
    final Map<String, Object> fields = new LinkedHashMap<String, Object>();

    public LevelStartEvent putLevelName(String levelName) {
        fields.put("levelName", levelName);
        return this;
    }
}
