package com.ironsource.mediationsdk.logger;

/** Stand-in for the IronSource SDK's error: its message. */
public class b {
    private final String message;

    public b(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
