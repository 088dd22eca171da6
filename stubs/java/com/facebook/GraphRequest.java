package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: answers on the main thread from the account of its
 * token: "me" (the id and the fields asked for), "me/likes" and "me/friends"; an error when the
 * token is no longer the current one.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The HTTP method is ignored here, unlike the SDK, which sends the request with it; every
     * answer comes from the token's local account.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer() {
        // A token that is not the current one is refused here, while the SDK sends any token to
        // the server to be checked.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken()) {
            return new GraphResponse(null, new FacebookException("Error validating access token"));
        }
        FacebookAccount account = accessToken.account;
        String[] pathAndQuery = graphPath.split("\\?fields=", 2);
        String node = pathAndQuery[0].replaceAll("^/+|/+$", "");
        String fields = pathAndQuery.length > 1 ? pathAndQuery[1]
                : parameters == null ? null : parameters.getString("fields");
        try {
            switch (node) {
                case "me": {
                    JSONObject me = new JSONObject().put("id", account.profile.get("id"));
                    for (String field : fields == null ? new String[0] : fields.split(",")) {
                        if (account.profile.containsKey(field)) {
                            me.put(field, account.profile.get(field));
                        }
                    }
                    return new GraphResponse(me, null);
                }
                case "me/likes": {
                    JSONArray likes = new JSONArray();
                    for (String pageId : account.likedPageIds) {
                        likes.put(new JSONObject().put("id", pageId));
                    }
                    return new GraphResponse(new JSONObject().put("data", likes), null);
                }
                case "me/friends":
                    return new GraphResponse(new JSONObject().put("data", account.friends), null);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
        // Paths other than these three give an error here, where the SDK would ask Graph for them.
        return new GraphResponse(null, new FacebookException("Unknown path " + graphPath));
    }
}
