package com.helpshift.common.exception;

/** Stand-in for Helpshift's API exception: a failed call and the type of its error. */
public class RootAPIException extends RuntimeException {

    public final Object exceptionType;

    public RootAPIException(Object exceptionType, Throwable cause) {
        super(String.valueOf(exceptionType), cause);
        this.exceptionType = exceptionType;
    }
}
