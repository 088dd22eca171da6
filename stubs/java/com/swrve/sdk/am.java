package com.swrve.sdk;

import org.json.JSONObject;

/** Stand-in for the Swrve SDK's payload listener: gets the payload of a tapped Swrve push. */
public interface am {
    void a(JSONObject payload);
}
