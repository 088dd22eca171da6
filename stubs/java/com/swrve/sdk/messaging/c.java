package com.swrve.sdk.messaging;

/** Stand-in for the Swrve SDK's custom action listener: gets the action of a pressed button. */
public interface c {
    void a(String action);
}
