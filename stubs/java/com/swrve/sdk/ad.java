package com.swrve.sdk;

/** Stand-in for the Swrve SDK's identify listener: success with the user's Swrve id, or an error. */
public interface ad {
    void a(String swrveId, String userId);

    void a(int error, String userId);
}
