package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeSet;

/**
 * Stand-in for Google Play Games' entry points: g achievements, i leaderboards, s video capture.
 * It keeps the signed-in local player's unlocked achievements and best scores on the device, and
 * gives intents naming the screen to open ("com.google.android.gms.games.SHOW_" + screen).
 */
public final class a_2 {
    private static final String SHOW = "com.google.android.gms.games.SHOW_";

    private a_2() {
    }

    /** Every call but s.b needs a connected client, as with the service. */
    static GoogleApiClient connected(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected");
        return client;
    }

    /** The player's store of one kind. */
    static SharedPreferences store(GoogleApiClient client, String kind) {
        return connected(client).getContext().getSharedPreferences("gms_games_" + kind, Context.MODE_PRIVATE);
    }

    public static final class g {
        /** Unlocks the achievement. */
        public static void a(GoogleApiClient client, String id) {
            store(client, "achievements").edit().putBoolean(id, true).apply();
        }

        /** The achievements screen, with the unlocked ids in "unlocked". */
        public static Intent a(GoogleApiClient client) {
            ArrayList<String> unlocked =
                    new ArrayList<String>(new TreeSet<String>(store(client, "achievements").getAll().keySet()));
            return new Intent(SHOW + "ACHIEVEMENTS").putStringArrayListExtra("unlocked", unlocked);
        }
    }

    public static final class i {
        /** Submits a score; the leaderboard keeps the best (highest). */
        public static void a(GoogleApiClient client, String id, int score) {
            SharedPreferences scores = store(client, "scores");
            // Higher always wins here, while a Play Games leaderboard can be set so that lower
            // scores rank better.
            if (!scores.contains(id) || score > scores.getInt(id, 0)) {
                scores.edit().putInt(id, score).apply();
            }
        }

        /** The screen of all leaderboards, with the best scores by id in the bundle "scores". */
        public static Intent a(GoogleApiClient client) {
            return scores(client, "LEADERBOARDS", null);
        }

        /** One leaderboard's screen, its id in "leaderboard" and its best score (if any) in "scores". */
        public static Intent a(GoogleApiClient client, String id) {
            return scores(client, "LEADERBOARD", id).putExtra("leaderboard", id);
        }

        private static Intent scores(GoogleApiClient client, String screen, String only) {
            Bundle scores = new Bundle();
            for (Map.Entry<String, ?> e : store(client, "scores").getAll().entrySet()) {
                if (only == null || only.equals(e.getKey())) scores.putInt(e.getKey(), (Integer) e.getValue());
            }
            return new Intent(SHOW + screen).putExtra("scores", scores);
        }
    }

    public static final class s {
        /** The video capture screen. */
        public static Intent a(GoogleApiClient client) {
            connected(client);
            return new Intent(SHOW + "VIDEO_CAPTURE");
        }

        /** Whether video capture can run: signed in, on Android 5.0 (API 21) or later. */
        public static boolean b(GoogleApiClient client) {
            return client.isConnected() && Build.VERSION.SDK_INT >= 21;
        }
    }
}
