/*
 * Connects the native side to the Facebook SDK: native requests arrive as Bundles in handleBundle,
 * keyed by their "what" string, and are sent on to login, Graph API queries, share and request
 * dialogs, page launches and profile-picture downloads. Immediate answers go back through
 * NativeBindings.PostNativeResult, while later outcomes (login results, profile loaded, likes
 * updated, friends loaded, permission callbacks) are pushed with NativeBindings.SendNativeMessage.
 * initialize must run first, because it stores the activity, registers this handler and creates
 * the share dialog, callback manager and token tracker that the other methods use. The cached /me
 * response and the liked-page map belong to each instance, while the friend-request fields and the
 * pending permission callback are static.
 */
package com.privera.android.horque.integrations;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.privera.android.horque.BundleHandler;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.ImageDownloader;
import com.privera.android.horque.NativeBindings;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBridge implements BundleHandler {

    /**
     * Read permissions asked for by FACEBOOK_LOGIN; logIn checks each of them against the
     * permissions the current token has been granted.
     */
    private static final String[] LOGIN_PERMISSIONS = { "public_profile", "email" };
    /**
     * Set by the two friend-request cases in handleBundle and read by sendAppRequest; being
     * static, each new request overwrites the values of the previous one.
     */
    private static String requestMessage, requestData;
    /**
     * Recipient ids in the order they arrived in the bundle, duplicates included; sendAppRequest
     * removes the duplicates.
     */
    private static List<String> requestRecipients;
    /**
     * Holds the native callback name between a permission request and its outcome (the next access
     * token change, a cancelled or failed login, or no login needed), then is reported once and
     * cleared.
     */
    private static String pendingPermissionCallback = null;
    /**
     * FACEBOOK_GET_NOTIFICATION_DATA answers "" while this is null and then resets it to null, so
     * each value is handed out at most once.
     */
    private static String notificationData;

    /**
     * Set by initialize; handleBundle, logIn and the dialogs all rely on it being set.
     */
    private HorqueActivity activity = null;

    /**
     * Last successful /me response, replaced only by loadProfile's callback; the
     * FACEBOOK_GET_USER_* cases read their fields from it and answer "" while it is null.
     */
    private GraphResponse meResponse = null;
    /**
     * Fetches a profile picture into the file chosen by downloadProfilePicture, along with the
     * callback name passed in from native code.
     */
    private ImageDownloader imageDownloader = new ImageDownloader();

    /**
     * Created in initialize; onActivityResult forwards every activity result to it so the login
     * callback registered below can fire.
     */
    private CallbackManager callbackManager = null;
    /**
     * Created in initialize and stopped in detach.
     */
    private AccessTokenTracker accessTokenTracker = null;
    /**
     * Maps a page id to "Unknown", "Liked" or "Unliked" for checkLike; cleared on login and
     * whenever a page is opened, so later checks go back to the server.
     */
    private Map<String, String> likedPages = new HashMap<String, String>();

    /**
     * The web dialog currently shown, reset to null by its completion listener.
     */
    private WebDialog webDialog = null;
    private ShareDialog shareDialog = null;
    /**
     * App id handed to WebDialog.Builder; replaced with GoogleConfig.APP_ID in initialize.
     */
    private String appId = "";

    /**
     * The activity is stored before the ShareDialog is built from it, and the login callback is
     * registered here so the results of any later logIn reach native code.
     */
    public void initialize(HorqueActivity targetActivity, Bundle savedInstanceState) {// Initialize the Bridge assigning the Target Activity and extracting the application id from the configuration
        activity = targetActivity;
        activity.addBundleHandler(this);// register the class as receiving bundle messages

        appId = GoogleConfig.APP_ID;

        // Used by shareLink to show link content.
        shareDialog = new ShareDialog(activity);
        callbackManager = CallbackManager.Factory.create();
        // Login outcomes reach native code as FACEBOOK_LOGGED_IN with two flags: (true, false) on
        // success, (false, true) on cancel and (false, false) on error.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onLogin(loginResult);
            }
            // Starts the asynchronous profile reload, clears cached like states because they may
            // belong to another account, then reports success; the pending permission callback is
            // reported by the token tracker when the new token is set.
            public void onLogin(LoginResult loginResult) {
                    loadProfile();
                    likedPages.clear();
                    NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", true, false);
            }
            @Override
            public void onCancel() {
                // Reporting here keeps a permission request from staying pending after the user
                // cancels.
                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, true);
                reportPermissionCallback();
            }
            @Override
            public void onError(FacebookException exception) {
                // An error also resolves any pending permission request, so native code always
                // gets its callback.
                Log.d("Horque", "<<< FACEBOOK >>> ERROR: " + exception.toString());
                NativeBindings.SendNativeMessage("FACEBOOK_LOGGED_IN", false, false);
                reportPermissionCallback();
            }
        });

        // report the pending permission request once the access token changes
        accessTokenTracker = new AccessTokenTracker() {
            // Fires on any token change, including login and logout; a pending permission callback
            // is reported whatever permissions the new token carries.
            @Override
            protected void onCurrentAccessTokenChanged(
                    AccessToken oldAccessToken,
                    AccessToken currentAccessToken) {
                reportPermissionCallback();
            }
        };
    }

    /**
     * Sends the stored callback name once and clears it, so whichever of token change, cancel,
     * error or no-login-needed comes first reports it and the rest do nothing.
     */
    private static void reportPermissionCallback() {
        if (pendingPermissionCallback != null) {
            NativeBindings.SendNativeMessage("FACEBOOK_PERMISSION_CALLBACK", pendingPermissionCallback);
            pendingPermissionCallback = null;
        }
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Needs initialize to have run, since both the tracker and the activity are set there.
     */
    public void detach() {
        accessTokenTracker.stopTracking();
        activity.removeBundleHandler(this);
    }

    /**
     * Request code 1 is the one the page-launch cases use for the external app, so its return is
     * reported as IN_APP_WEB_CLOSED with the same name the in-app web fallback uses; every result,
     * that one included, still goes to the callback manager.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == 1){
            NativeBindings.SendNativeMessage("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
        }

        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause() {
    }

    public void onResume() {
    }

    /**
     * Returns false when "what" is missing or unknown, and true for every listed case, even when
     * the work fails or finishes later.
     */
    @Override
    public boolean handleBundle(Bundle b) {
        String what = b.getString("what");
        if (what == null) return false;
        boolean handled = true;
        switch (what) {
            default: {
                handled = false;
            }
            break;
            case "FACEBOOK_LOGIN": {
                logIn(Arrays.asList(LOGIN_PERMISSIONS));
            }
            break;
            case "FACEBOOK_IS_LOGGED_IN": {
                // Answers at once from the locally held token, without a network call.
                NativeBindings.PostNativeResult(isLoggedIn());
            }
            break;
            case "FACEBOOK_LOAD_SOCIAL_FRIENDS": {
                // The result arrives later as FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE; when logged
                // out nothing is sent at all.
                loadFriends();
            }
            break;
            case "FACEBOOK_GET_GRAPH_DATA": {
                // Six fields joined by NUL characters: id\0name\0email\0gender\0locale\0timezone.
                // params is assigned only after the whole join succeeds, so if any field is
                // missing the answer is "" and never a partial string.
                String params = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        params = object.getString("id")
                                + '\0' + object.getString("name")
                                + '\0' + object.getString("email")
                                + '\0' + object.getString("gender")
                                + '\0' + object.getString("locale")
                                + '\0' + object.getString("timezone");
                    } catch (JSONException jsonException) {

                    }
                }
                NativeBindings.PostNativeResult(params);
            }
            break;
            case "FACEBOOK_GET_USER_NAME": {
                // This and the other single-field getters answer "" when no profile is loaded or
                // the field is absent.
                String username = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        username = object.getString("name");
                    } catch (JSONException jsonException) {
                    }
                }
                NativeBindings.PostNativeResult(username);
            }
            break;
            case "FACEBOOK_GET_USER_ID": {
                String id = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        id = object.getString("id");
                    } catch (JSONException jsonException) {
                    }
                }
                NativeBindings.PostNativeResult(id);
            }
            break;
            case "FACEBOOK_GET_USER_EMAIL": {
                String email = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        email = object.getString("email");
                    } catch (JSONException jsonException) {
                    }
                }
                NativeBindings.PostNativeResult(email);
            }
            break;
            case "FACEBOOK_GET_USER_GENDER": {
                String gender = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        gender = object.getString("gender");
                    } catch (JSONException jsonException) {
                    }
                }
                NativeBindings.PostNativeResult(gender);
            }
            break;
            case "FACEBOOK_GET_USER_LOCALE": {
                String locale = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        locale = object.getString("locale");
                    } catch (JSONException jsonException) {
                    }
                }
                NativeBindings.PostNativeResult(locale);
            }
            break;
            case "FACEBOOK_GET_USER_TZONE": {
                String timeZone = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        timeZone = object.getString("timezone");
                    } catch (JSONException jsonException) {
                    }
                }
                NativeBindings.PostNativeResult(timeZone);
            }
            break;
            case "FACEBOOK_GET_USER_BDAY": {
                String birthday = "";
                if (meResponse != null) {
                    JSONObject object = meResponse.getJSONObject();
                    try {
                        birthday = object.getString("birthday");
                    } catch (JSONException jsonException) {
                    }
                }
                NativeBindings.PostNativeResult(birthday);
            }
            break;
            case "FACEBOOK_IS_ID_LIKED": {
                // Answers at once with the cached status or "Unknown"; the real status follows
                // through FACEBOOK_LIKES_UPDATED.
                NativeBindings.PostNativeResult(checkLike(b.getString("arg0"), b.getBoolean("arg1")));
            }
            break;
            case "FACEBOOK_SHARE": {
                // arg0 to arg4 are passed in order to shareLink's five parameters.
                shareLink(b.getString("arg0"), b.getString("arg1"), b.getString("arg2"), b.getString("arg3"), b.getString("arg4"));
            }
            break;
            case "FACEBOOK_POST_IMAGE": {
            }
            break;
            case "FACEBOOK_GET_OAUTH": {
                // The token is read only after isLoggedIn has confirmed a current token exists.
                NativeBindings.PostNativeResult((isLoggedIn() ? AccessToken.getCurrentAccessToken().getToken() : ""));
            }
            break;
            case "FACEBOOK_REVOKE_OAUTH": {
                // Logging out clears the current token, which fires the token tracker.
                logOut();
            }
            break;
            case "FACEBOOK_LIKE_PAGE": {
                // Clearing the cache makes the next checkLike query the server. getPackageInfo
                // throws when com.facebook.katana is not installed; in that case, or if the launch
                // fails, the page opens in the in-app web view instead, and both paths end with a
                // close event named "FacebookWebViewClosed".
                likedPages.clear();
                try {
                    activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + b.getString("arg0")));
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                    HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + b.getString("arg0"), "FacebookWebViewClosed");
                }
            }
            break;
            case "FACEBOOK_LIKE_PAGE_WITH_URL": {
                // Same as FACEBOOK_LIKE_PAGE, except arg0 is a full URL used as given by both the
                // app intent and the web fallback.
                likedPages.clear();
                try {
                    activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(b.getString("arg0")));
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                    HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, b.getString("arg0"), "FacebookWebViewClosed");
                }
            }
            break;
            case "FACEBOOK_VISIT_PAGE": {
                // Same steps and fallback as FACEBOOK_LIKE_PAGE.
                likedPages.clear();
                try {
                    activity.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + b.getString("arg0")));
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                    HorqueActivity.postMessage("LAUNCH_WEB_IN_APP", 2L, "https://www.facebook.com/" + b.getString("arg0"), "FacebookWebViewClosed");
                }
            }
            break;
            case "FACEBOOK_SEND_FRIEND_REQUEST": {
                // Layout: arg0 message, arg1 data, arg2 count N, then recipients in arg3 to
                // arg(N+2); with count 2, arg3 and arg4 are read. Empty data becomes null so no
                // data parameter is sent, and missing recipient strings are skipped.
                requestMessage = b.getString("arg0");
                requestData = b.getString("arg1");
                if (requestData != null && requestData.equals("")) {
                    requestData = null;
                }
                int numRecipients = b.getInt("arg2");
                requestRecipients = new ArrayList<String>(numRecipients);
                for (int index = 3; index < numRecipients + 3; ++index) {
                    String recipient = b.getString("arg" + index);
                    if (recipient != null) {
                        requestRecipients.add(recipient);
                    }
                }

                // true sends the recipients as direct "to" targets.
                sendAppRequest(true);
            }
            break;
            case "FACEBOOK_POPULATE_FRIEND_REQUEST": {
                requestMessage = b.getString("arg0");
                // Reset so data left over from an earlier request is not sent again.
                requestData = null;
                int numRecipients = b.getInt("arg1");
                requestRecipients = new ArrayList<String>(numRecipients);
                // Same layout shifted by one: with count 2 recipients are arg2 and arg3, and no
                // data is sent.
                for (int index = 2; index < numRecipients + 2; ++index) {
                    String recipient = b.getString("arg" + index);
                    if (recipient != null) {
                        requestRecipients.add(recipient);
                    }
                }

                sendAppRequest(true);
            }
            break;
            case "FACEBOOK_INVITE_FRIENDS": {
                // arg0 is the dialog title and arg1 its message.
                showGameRequestDialog(b.getString("arg0"), b.getString("arg1"));
            }
            break;
            case "FACEBOOK_HAS_PERMISSION": {
                // Checks the current token's granted permissions, giving false when logged out.
                NativeBindings.PostNativeResult(hasPermission(b.getString("arg0")));
            }
            break;
            case "FACEBOOK_REQUEST_READ_PERMISSIONS": {
                // arg0 holds space-separated permission names, e.g. "email user_friends" becomes
                // two entries. The callback name in arg1 is stored before logIn so whichever
                // outcome comes first can report it; with no list it is reported at once.
                String permissions = b.getString("arg0");
                pendingPermissionCallback = b.getString("arg1");
                if (permissions != null) {
                    logIn(Arrays.asList(permissions.split(" ")));
                } else {
                    reportPermissionCallback();
                }
            }
            break;
            case "FACEBOOK_GET_PROFILE_PICTURE": {
                // arg0 is the id, arg1 the target directory, arg2 the callback name.
                downloadProfilePicture(b.getString("arg0"), b.getString("arg1"), b.getString("arg2"));
            }
            break;
            case "FACEBOOK_GET_NOTIFICATION_DATA": {
                NativeBindings.PostNativeResult(notificationData == null ? "" : notificationData);
                notificationData = null;
            }
            break;
            case "FACEBOOK_GET_ATTRIBUTION_ID": {
                NativeBindings.PostNativeResult("");
            }
            break;
        }
        return handled;
    }

    /**
     * The token change this causes also reports any pending permission callback through the
     * tracker.
     */
    public void logOut() {//Log Out the Facebook User
        LoginManager.getInstance().logOut();
    }

    public Boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * When logged out it always starts the login flow. Otherwise it checks that each requested
     * permission is in the granted set and stops at the first missing one: asking for
     * public_profile and email with only public_profile granted leaves havePermission false at
     * email and asks again. An empty list keeps havePermission true and reports the callback.
     */
    public void logIn(List<String> readPermissions) {//Log in user to facebook
        if (isLoggedIn() == false) {
            LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
        } else {
            Boolean havePermission = true;
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            Set<String> permissions = accessToken.getPermissions();
            for (String permission : readPermissions) {
                // Reset for each permission so the flag reflects only the one being checked.
                havePermission = false;
                for (String grantedPermission : permissions) {
                    if (permission.compareTo(grantedPermission) == 0) {
                        havePermission = true;
                        break;
                    }
                }
                if (!havePermission) {
                    break;
                }
            }

            // only ask again when a requested permission is missing
            if (!havePermission) {
                LoginManager.getInstance().logInWithReadPermissions(activity, readPermissions);
            } else {
                reportPermissionCallback();
            }
        }
    }

    /**
     * Does nothing without a token. On success it replaces meResponse and sends
     * FACEBOOK_ABOUT_ME_UPDATED; on error it keeps the old response and sends
     * FACEBOOK_SERVER_ERROR. The callback runs later, so getters called right after login may
     * still see the older profile.
     */
    public void loadProfile() {
        if (this.isLoggedIn()) {
            new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "/me?fields=email,gender,locale,timezone,name,birthday",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                        } else {
                            meResponse = response;
                            NativeBindings.SendNativeMessage("FACEBOOK_ABOUT_ME_UPDATED");
                        }
                    }
                }
            ).executeAsync();
        }
    }

    /**
     * Reads the static request fields, so a handleBundle case must fill them first. Duplicates are
     * dropped while first-seen order is kept, e.g. [a, b, a] becomes "a,b"; the key is "to" for a
     * direct request and "suggestions" otherwise, and with no recipients neither key is set.
     */
    private void sendAppRequest(boolean actionTypeDirectRequest) {
        Bundle params = new Bundle();
        params.putString("message", requestMessage);

        List<String> reciepientNoDups = new ArrayList<String>();
        for (String recipient: requestRecipients) {
            if (!reciepientNoDups.contains(recipient)) {
                reciepientNoDups.add(recipient);
            }
        }

        if (requestData != null) {
            params.putString("data", requestData);
        }
        if (!reciepientNoDups.isEmpty()) {
            params.putString(actionTypeDirectRequest ? "to" : "suggestions", TextUtils.join(",", reciepientNoDups.toArray()));
        }
        showWebDialog("apprequests", params);
    }

    /**
     * Builds the dialog for the action using appId and shows it fullscreen; the window flags are
     * set after build and before show. webDialog is reset whether the dialog succeeds, is
     * cancelled or fails.
     */
    private void showWebDialog(String action, Bundle params) {
        webDialog = (new WebDialog.Builder(activity, appId, action, params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        if (error != null) {
                            boolean isOperationCanceled = error instanceof FacebookOperationCanceledException;
                        }
                        webDialog = null;
                    }
                })
                .build();

        webDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        webDialog.show();
    }

    /**
     * Shown through the static GameRequestDialog.show with no callback registered, so native code
     * receives no result from this dialog.
     */
    private void showGameRequestDialog(String title, String message){
        GameRequestContent.Builder builder = new GameRequestContent.Builder();
        builder.setMessage(message);

        // Only people not yet using the app are offered.
        builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);

        builder.setTitle(title);

        GameRequestContent content = builder.build();
        GameRequestDialog dialog = new GameRequestDialog(activity);
        GameRequestDialog.show(activity, content);
    }

    /**
     * Keeps the picture as profilePic<id>.png in path, e.g. id 42 gives profilePic42.png, creating
     * the directory if needed; if it can neither be found nor created, nothing is sent. A cached
     * file is reused only if it changed within the last day and decodes as a bitmap, and
     * DOWNLOAD_IMAGE_FINISHED is then sent at once with its path. Otherwise the old file is
     * deleted and ImageDownloader fetches it with calName.
     */
    private void downloadProfilePicture(String fbId, String path, String calName) {
        String url = "http://graph.facebook.com/" + fbId + "/picture?type=square";
        String filename = "profilePic" + fbId + ".png";
        File root = new File(path);
        if (root.exists() || root.mkdirs()) {
            File f = new File(root, filename);
            //check if exist
            boolean downloadImage = true;
            boolean exist = f.exists();
            if (exist) {
                //check last modified days
                Calendar dateMinus1Day = Calendar.getInstance();
                // One day before now; a file modified after this moment counts as fresh.
                dateMinus1Day.add(Calendar.DAY_OF_YEAR, -1);
                // try-with-resources closes the stream even when decoding fails or throws.
                try (FileInputStream in = new FileInputStream(f)) {
                    //reuse the image only if it is recent and was correctly downloaded (we don't want to use damaged images)
                    if (dateMinus1Day.getTimeInMillis() < f.lastModified()
                            && BitmapFactory.decodeStream(in) != null) {
                        downloadImage = false;
                    }
                } catch (Exception ex) {
                    //image has error, need to redownload
                    downloadImage = true;
                    ex.printStackTrace();
                }
            }

            if (downloadImage == false) {
                //image is ok, send callback
                NativeBindings.SendNativeMessage("DOWNLOAD_IMAGE_FINISHED", true, f.getPath(), calName);
            } else {
                //download process
                //in case it exists, delete image
                if (exist) {
                    f.delete();
                }
                imageDownloader.download(url, f, calName);
            }
        }
    }

    /**
     * Needs an exact match of the permission name in the token's granted set.
     */
    private boolean hasPermission(String permission) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        } else {
            return accessToken.getPermissions().contains(permission);
        }
    }

    private void loadFriends() {
        // Does nothing when logged out, so native code gets no completion message in that case.
        if (!isLoggedIn()) {
            return;
        }
        GraphRequest request = GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(
                            JSONArray jsonArray,
                            GraphResponse response) {
                        if (response.getError() == null) {
                            JSONObject jsonObject = response.getJSONObject();
                            try {
                                // The callback's jsonArray argument is replaced with the "data"
                                // array read from the raw response.
                                jsonArray = jsonObject.getJSONArray("data");

                                String formattedFriends = "";
                                {
                                    // Each friend adds three NUL-terminated fields, id, name and a
                                    // flag, so two friends give six; a friend missing name, id or
                                    // a device os is skipped, and a missing data array or a Graph
                                    // error sends nothing.
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        try {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            String friendName = object.getString("name");
                                            String friendId = object.getString("id");

                                            //iterate devices and check for iOS or Android
                                            String usingDevice = "0";
                                            JSONArray devices = object.optJSONArray("devices");
                                            if (devices != null) {
                                                int devicesLength = devices.length();
                                                for (int deviceIndex = 0; deviceIndex < devicesLength; ++deviceIndex) {
                                                    String deviceOs =devices.getJSONObject(deviceIndex).getString("os");
                                                    if (deviceOs.equals("iOS") == true ||
                                                            deviceOs.equals("Android") == true) {
                                                        // The flag is "1" once any device os is exactly
                                                        // "iOS" or "Android", and "0" when none is or
                                                        // devices is absent.
                                                        usingDevice = "1";
                                                        break;
                                                    }
                                                }
                                            }

                                            formattedFriends += friendId + '\0' + friendName + '\0' + usingDevice + '\0';
                                        } catch (JSONException jsonException) {
                                            jsonException.printStackTrace();
                                        }
                                    }
                                }

                                // Sent as bytes in the platform default charset.
                                byte [] data = formattedFriends.getBytes();
                                NativeBindings.SendNativeMessage("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE", new Object[]{data});
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        // Set before executeAsync so the response carries only the name and devices fields.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "name,devices");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Shows nothing when the share dialog cannot show link content. The title comes from the fifth
     * argument, the description from the fourth and the URL from the first.
     */
    public void shareLink(String photoLink, String caption, String linkUrl, String name, String link) {
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentTitle(link)
                .setContentDescription(name)
                .setContentUrl(Uri.parse(photoLink))
                .build();
            shareDialog.show(linkContent);  // Show facebook ShareDialog
        }
    }

    /**
     * Returns the cached status unless the check is forced or the page is not cached yet.
     * Otherwise it marks the page "Unknown", starts an asynchronous me/likes request when logged
     * in, and returns "Unknown" at once. Example: first call "Unknown", then
     * FACEBOOK_LIKES_UPDATED with "Liked", and the next unforced call returns "Liked". When logged
     * out the entry stays "Unknown" and unforced calls return it without trying again.
     */
    private String checkLike(String fbAppId, boolean forceCheck) {
        if (forceCheck == false && likedPages.containsKey(fbAppId) == true) {
            return likedPages.get(fbAppId);
        }
        // Stored before the request so repeated unforced calls return "Unknown" while it runs
        // instead of starting more requests.
        likedPages.put(fbAppId, "Unknown");

        if (isLoggedIn()) {
            GraphRequest dataRequest = new GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                "me/likes/",
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response.getError() != null) {
                            NativeBindings.SendNativeMessage("FACEBOOK_SERVER_ERROR");
                        } else {
                            JSONObject object = response.getJSONObject();
                            JSONArray jsonArray; //response from fb
                            String fbId = fbAppId; //id of the page to look for
                            // Stays "Unliked" when no entry matches or parsing fails, so a parse
                            // error still updates the cache and native code.
                            String likedStatus = "Unliked";
                            try {
                                jsonArray = object.getJSONArray("data");
                                int numResponses = jsonArray.length();
                                for (int i = 0; i < numResponses; ++i) {
                                    object = jsonArray.getJSONObject(i);
                                    if (object.has("id") && object.getString("id").equals(fbId)) {
                                        likedStatus = "Liked";
                                        break;
                                    }
                                }
                                object = null;
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }

                            likedPages.put(fbAppId, likedStatus);
                            NativeBindings.SendNativeMessage("FACEBOOK_LIKES_UPDATED", fbAppId, likedStatus);
                        }
                    }
                }
            );
            dataRequest.executeAsync();
        }

        return "Unknown";
    }

}
