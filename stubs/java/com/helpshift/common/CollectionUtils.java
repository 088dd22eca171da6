package com.helpshift.common;

import java.util.Collection;

/** Stand-in for Helpshift's collection helpers. */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
