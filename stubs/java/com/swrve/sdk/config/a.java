package com.swrve.sdk.config;

import com.swrve.sdk.aj;
import com.swrve.sdk.am;

/** Stand-in for the Swrve SDK's configuration: the push settings and the payload listener. */
public class a {
    public aj settings;
    public am listener;

    public void a(long value) {
        // Accepted; nothing in this stand-in depends on it.
    }

    public void a(aj settings) {
        this.settings = settings;
    }

    public void a(am listener) {
        this.listener = listener;
    }
}
