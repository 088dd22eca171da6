package com.helpshift;

/**
 * Stand-in for Helpshift's e_2: the signed-in support user that the delegate's authentication
 * failure callback names. This stand-in has no sign-in, so it never makes one.
 */
public final class e_2 {

    private e_2() {
    }
}
