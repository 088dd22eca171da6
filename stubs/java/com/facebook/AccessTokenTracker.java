package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the Facebook SDK's AccessTokenTracker: tracks from its creation until stopTracking. */
public abstract class AccessTokenTracker {
    static final List<AccessTokenTracker> trackers = new CopyOnWriteArrayList<AccessTokenTracker>();

    public AccessTokenTracker() {
        trackers.add(this);
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);
}
