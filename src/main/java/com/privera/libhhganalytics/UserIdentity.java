package com.privera.libhhganalytics;

import com.privera.stream.model.User;

/**
 * The ids a player is known by elsewhere; send() records them in an Identify event.
 */
public class UserIdentity {

    private final AnalyticsTracker tracker;
    /**
     * One User for the life of this identity; later addId calls change it, and a second send()
     * records it again.
     */
    private final User user = new User();

    UserIdentity(AnalyticsTracker tracker) {
        this.tracker = tracker;
    }

    /** Kinds: "Kochava", "Google", "Facebook" and "e-mail"; others are ignored. */
    public void addId(String kind, String id) {
        // Matching is exact and case-sensitive; a repeated kind overwrites the earlier id.
        if ("Kochava".equals(kind)) {
            user.setKochavaId(id);
        } else if ("Google".equals(kind)) {
            user.setGoogleId(id);
        } else if ("Facebook".equals(kind)) {
            user.setFacebookId(id);
        } else if ("e-mail".equals(kind)) {
            user.setEmail(id);
        }
    }

    public void send() {
        AnalyticsEvent event = new AnalyticsEvent(tracker, "Identify");
        event.params.setUser(user);
        event.record();
    }
}
