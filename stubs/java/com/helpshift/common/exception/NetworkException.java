package com.helpshift.common.exception;

/** Stand-in for Helpshift's network error types. */
public enum NetworkException {
    /** The device is offline or the server cannot be reached. */
    NO_CONNECTION,
    /** The server answered with an error status. */
    REQUEST_FAILED
}
