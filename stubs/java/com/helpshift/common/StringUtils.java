package com.helpshift.common;

/** Stand-in for Helpshift's string helpers. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
