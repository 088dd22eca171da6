package com.facebook;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Facebook SDK's AccessToken: a login's token for one account with the permissions
 * granted; setting the current one tells every AccessTokenTracker.
 */
public class AccessToken {
    private static AccessToken current;

    final FacebookAccount account;
    private final String token = UUID.randomUUID().toString().replace("-", "");
    private final Set<String> permissions;

    public AccessToken(FacebookAccount account, Set<String> permissions) {
        this.account = account;
        this.permissions = Collections.unmodifiableSet(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        if (old != accessToken) {
            // Trackers hear of the change at once on this thread; the Facebook SDK tells them
            // through a broadcast.
            for (AccessTokenTracker tracker : AccessTokenTracker.trackers) {
                tracker.onCurrentAccessTokenChanged(old, accessToken);
            }
        }
    }

    public String getToken() {
        return token;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
