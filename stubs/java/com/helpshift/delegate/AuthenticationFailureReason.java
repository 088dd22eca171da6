package com.helpshift.delegate;

/**
 * Stand-in for Helpshift's AuthenticationFailureReason: why a user's sign-in to support failed.
 * This stand-in has no sign-in, so it has no reasons.
 */
public enum AuthenticationFailureReason {
}
