package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Part of the Facebook stand-in (no SDK counterpart): the account that logins sign in with and
 * that Graph requests answer from. A run uses the default player; a test fills its own and calls
 * reset() afterwards.
 */
public final class FacebookAccount {
    /** The account the next login signs in with; null makes logins cancel. */
    public static FacebookAccount current = defaultPlayer();
    /** When set, the next login fails with this error. */
    public static FacebookException nextLoginError;

    /** Profile fields by their Graph names: id, name, email, gender, locale, timezone, birthday. */
    public final Map<String, String> profile = new HashMap<String, String>();
    public final Set<String> likedPageIds = new HashSet<String>();
    final JSONArray friends = new JSONArray();

    public FacebookAccount(String id, String name) {
        profile.put("id", id);
        profile.put("name", name);
    }

    /** Adds a friend who uses devices with the given operating systems ("iOS", "Android", ...). */
    public FacebookAccount addFriend(String id, String name, String... deviceOs) throws JSONException {
        JSONArray devices = new JSONArray();
        for (String os : deviceOs) {
            devices.put(new JSONObject().put("os", os));
        }
        friends.put(new JSONObject().put("id", id).put("name", name).put("devices", devices));
        return this;
    }

    private static FacebookAccount defaultPlayer() {
        FacebookAccount player = new FacebookAccount("100000000000042", "Horque Player");
        player.profile.put("email", "player@localhost");
        player.profile.put("gender", "female");
        player.profile.put("locale", "en_US");
        player.profile.put("timezone", "0");
        return player;
    }

    /** Back to the default player, logged out, no login error, no token trackers. */
    public static void reset() {
        current = defaultPlayer();
        nextLoginError = null;
        AccessToken.setCurrentAccessToken(null);
        AccessTokenTracker.trackers.clear();
    }
}
