package com.helpshift.common.platform;

import java.util.Map;

/** Stand-in for Helpshift's SDK configuration: the settings a conversation screen was opened with. */
public class Config {

    private final Map<String, Object> values;

    public Config(Map<String, Object> values) {
        this.values = values;
    }

    /** The setting as text, or null when it is not set. */
    public String getString(String key) {
        Object value = values == null ? null : values.get(key);
        return value == null ? null : value.toString();
    }
}
