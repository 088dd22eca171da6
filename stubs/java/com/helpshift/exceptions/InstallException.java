package com.helpshift.exceptions;

/**
 * Stand-in for Helpshift's InstallException: install was given bad credentials.
 */
public class InstallException extends Exception {

    public InstallException(String message) {
        super(message);
    }
}
