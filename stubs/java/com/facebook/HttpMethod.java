package com.facebook;

/** Stand-in for the Facebook SDK's HttpMethod. */
public enum HttpMethod {
    /**
     * Only GET here; the Facebook SDK also has POST and DELETE.
     */
    GET
}
