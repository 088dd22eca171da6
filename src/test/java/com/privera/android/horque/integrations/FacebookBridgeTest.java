/*
 * Drives the Facebook integration only through posted native requests and reads the outcomes back
 * from the engine. Synchronous answers come through Engine.lastResult, and asynchronous ones as
 * recorded messages through Engine.messages. FacebookAccount.current and its fields decide what a
 * login yields and what the profile and friends hold, so each test sets them before posting.
 * idleMainLooper runs work queued on the main looper before messages are checked. tearDown resets
 * the account and clears the HTTP proxy properties that the picture test points at a local server.
 */
package com.privera.android.horque.integrations;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static com.privera.android.horque.HorqueActivity.postMessage;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookAccount;
import com.facebook.FacebookException;
import com.privera.android.horque.GoogleConfig;
import com.privera.android.horque.HorqueActivity;
import com.privera.engine.Engine;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class FacebookBridgeTest {

    private ActivityController<HorqueActivity> controller;

    @Before
    public void setUp() {
        Engine.clear();
        controller = Robolectric.buildActivity(HorqueActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // FacebookAccount keeps static state such as current, which would otherwise carry into the
        // next test.
        FacebookAccount.reset();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private static Object ask(String what, Object... args) {
        // Posts a request and returns the engine's last result, which only means something for
        // requests that answer synchronously.
        postMessage(what, args);
        return Engine.lastResult();
    }

    private static void assertLast(String what, Object... args) {
        // Compares only the newest message of that name; it throws an index error if none was
        // recorded.
        List<Object[]> found = Engine.messages(what);
        assertArrayEquals(args, found.get(found.size() - 1));
    }

    private static void logIn(FacebookAccount account) {
        // Setting current decides which account the next login yields; null yields none.
        FacebookAccount.current = account;
        postMessage("FACEBOOK_LOGIN");
        // Runs the queued login callbacks so the LOGGED_IN message exists when this returns.
        idleMainLooper();
    }

    private static String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static String webViewUrl() {
        // The web dialog holds its WebView as the first child of the content frame, and that
        // view's last loaded URL is the page that was opened.
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void loginOutcomesAndRevoke() {
        // Three logins in turn: one failing with an exception, one with no account and one
        // succeeding. Each records one LOGGED_IN message with two flags: false,false, then
        // false,true, then true,false.
        FacebookAccount.nextLoginError = new FacebookException("down");
        postMessage("FACEBOOK_LOGIN");
        FacebookAccount.current = null;
        postMessage("FACEBOOK_LOGIN");
        // Neither the failed nor the empty login leaves a session, so the state is false and the
        // OAuth token is an empty string rather than null.
        assertEquals(false, ask("FACEBOOK_IS_LOGGED_IN"));
        assertEquals("", ask("FACEBOOK_GET_OAUTH"));
        logIn(new FacebookAccount("7", "Ann"));
        assertEquals("[[false, false], [false, true], [true, false]]", 
                Arrays.deepToString(Engine.messages("FACEBOOK_LOGGED_IN").toArray()));
        // Only the successful login fetches the profile, hence exactly one ABOUT_ME_UPDATED.
        assertEquals(1, Engine.messages("FACEBOOK_ABOUT_ME_UPDATED").size());
        assertEquals(true, ask("FACEBOOK_IS_LOGGED_IN"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), ask("FACEBOOK_GET_OAUTH"));
        // Logging in while already logged in records no further LOGGED_IN message, so the count
        // stays at three.
        postMessage("FACEBOOK_LOGIN");
        assertEquals(3, Engine.messages("FACEBOOK_LOGGED_IN").size());

        postMessage("FACEBOOK_REVOKE_OAUTH");
        assertEquals(false, ask("FACEBOOK_IS_LOGGED_IN"));
        // Across both revokes, exactly one SERVER_ERROR is recorded once queued work runs.
        postMessage("FACEBOOK_LOGIN");
        postMessage("FACEBOOK_REVOKE_OAUTH");
        idleMainLooper();
        assertEquals(1, Engine.messages("FACEBOOK_SERVER_ERROR").size());
    }

    @Test
    public void profileGettersAndNulJoinedGraphData() {
        FacebookAccount account = new FacebookAccount("7", "Ann");
        account.profile.put("email", "ann@localhost");
        account.profile.put("gender", "female");
        account.profile.put("locale", "fr_FR");
        account.profile.put("birthday", "01/02/1990");
        logIn(account);
        // While the profile has no timezone, both the combined graph data and the timezone getter
        // answer with empty strings.
        assertEquals("", ask("FACEBOOK_GET_GRAPH_DATA"));
        assertEquals("", ask("FACEBOOK_GET_USER_TZONE"));

        account.profile.put("timezone", "2");
        // The new field shows only after a fresh login, hence the revoke and second login.
        postMessage("FACEBOOK_REVOKE_OAUTH");
        logIn(account);
        // Graph data is id, name, email, gender, locale and timezone joined by NUL characters.
        // Birthday is not part of it and is only reachable through its own getter.
        assertEquals(String.join("\0", "7", "Ann", "ann@localhost", "female", "fr_FR", "2"),
                ask("FACEBOOK_GET_GRAPH_DATA"));
        String[][] getters = {{"NAME", "Ann"}, {"ID", "7"}, {"EMAIL", "ann@localhost"}, {"GENDER", "female"},
                {"LOCALE", "fr_FR"}, {"TZONE", "2"}, {"BDAY", "01/02/1990"}};
        for (String[] getter : getters) {
            assertEquals(getter[1], ask("FACEBOOK_GET_USER_" + getter[0]));
        }
        // Notification data and attribution id answer empty strings even while logged in.
        assertEquals("", ask("FACEBOOK_GET_NOTIFICATION_DATA"));
        assertEquals("", ask("FACEBOOK_GET_ATTRIBUTION_ID"));
    }

    @Test
    public void friendsNulTerminatedWithDeviceFlag() throws Exception {
        // Loading before any login records no COMPLETE message, so only the second load counts.
        postMessage("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        logIn(new FacebookAccount("7", "Ann").addFriend("2", "Bo", "Windows", "Android")
                .addFriend("3", "Cy", "Windows").addFriend("4", "Di"));
        postMessage("FACEBOOK_LOAD_SOCIAL_FRIENDS");
        idleMainLooper();
        List<Object[]> done = Engine.messages("FACEBOOK_LOAD_SOCIAL_FRIENDS_COMPLETE");
        assertEquals(1, done.size());
        // Each friend is id, name and a flag that is 1 only when Android is among its devices (Bo
        // yes, Cy and Di no). Everything is NUL-separated with a trailing NUL, and it is delivered
        // as UTF-8 bytes rather than a String.
        assertEquals(String.join("\0", "2", "Bo", "1", "3", "Cy", "0", "4", "Di", "0", ""),
                new String((byte[]) done.get(0)[0], UTF_8));
    }

    @Test
    public void likesCachedUntilForcedOrPageOpened() {
        FacebookAccount account = new FacebookAccount("7", "Ann");
        account.likedPageIds.add("p1");
        logIn(account);
        // The first query for a page answers Unknown and starts a lookup. Its result, Liked or
        // Unliked, arrives as LIKES_UPDATED once the looper runs.
        assertEquals("Unknown", ask("FACEBOOK_IS_ID_LIKED", "p1", false));
        assertEquals("Unknown", ask("FACEBOOK_IS_ID_LIKED", "p2", false));
        idleMainLooper();
        assertArrayEquals(new Object[]{"p1", "Liked"}, Engine.messages("FACEBOOK_LIKES_UPDATED").get(0));
        assertLast("FACEBOOK_LIKES_UPDATED", "p2", "Unliked");

        account.likedPageIds.add("p2");
        // Later queries answer from the cache even though p2 is now liked. Passing true forces a
        // new lookup, which answers Unknown now and reports Liked after idling.
        assertEquals("Unliked", ask("FACEBOOK_IS_ID_LIKED", "p2", false));
        assertEquals("Unknown", ask("FACEBOOK_IS_ID_LIKED", "p2", true));
        idleMainLooper();
        assertLast("FACEBOOK_LIKES_UPDATED", "p2", "Liked");
        postMessage("FACEBOOK_VISIT_PAGE", "p1");
        // Opening a page drops its cached state, so p1 is Unknown again.
        assertEquals("Unknown", ask("FACEBOOK_IS_ID_LIKED", "p1", false));
    }

    @Test
    public void pagesOpenInWebViewWithoutTheAppAndInTheAppWithIt() {
        // With no Facebook app installed, visiting a page loads its web URL in a WebView dialog,
        // and dismissing that dialog records IN_APP_WEB_CLOSED.
        postMessage("FACEBOOK_VISIT_PAGE", "p1");
        assertEquals("https://www.facebook.com/p1", webViewUrl());
        ShadowDialog.getLatestDialog().dismiss();
        idleMainLooper();
        assertLast("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
        postMessage("FACEBOOK_LIKE_PAGE_WITH_URL", "https://localhost/page");
        assertEquals("https://localhost/page", webViewUrl());

        PackageInfo facebookApp = new PackageInfo();
        facebookApp.packageName = "com.facebook.katana";
        shadowOf(controller.get().getPackageManager()).installPackage(facebookApp);
        postMessage("FACEBOOK_LIKE_PAGE", "p2");
        ShadowActivity activity = shadowOf(controller.get());
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals("fb://page/p2", started.intent.getDataString());
        assertEquals(1, started.requestCode);
        activity.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertLast("IN_APP_WEB_CLOSED", "FacebookWebViewClosed", true);
    }

    @Test
    public void requestShareAndInviteDialogsShowWhatNativeCodeGave() {
        String appId = "app_id=" + GoogleConfig.APP_ID;
        // Request arguments are message, data, a count, then ids. The count limits how many ids
        // are read (2 of a, b, c gives a,b), a repeated id appears once, and empty data is left
        // out of the dialog.
        postMessage("FACEBOOK_SEND_FRIEND_REQUEST", "Join", "", 3, "a", "b", "a");
        assertEquals(appId + "\nmessage=Join\nto=a,b", dialogText());
        postMessage("FACEBOOK_POPULATE_FRIEND_REQUEST", "Hi", 1, "c", "d");
        assertEquals(appId + "\nmessage=Hi\nto=c", dialogText());
        postMessage("FACEBOOK_SEND_FRIEND_REQUEST", "Go", "lvl", 2, "a", "b", "c");
        assertEquals(appId + "\ndata=lvl\nmessage=Go\nto=a,b", dialogText());
        postMessage("FACEBOOK_POPULATE_FRIEND_REQUEST", "Hi", 1, "c");
        assertEquals(appId + "\nmessage=Hi\nto=c", dialogText());

        // Share arguments are picture URL, caption, link, name and link title; the dialog shows
        // the title, the name as description and the picture URL.
        postMessage("FACEBOOK_SHARE", "https://localhost/pic.png", "caption",
                "https://localhost/link", "Name", "Link");
        assertEquals("title=Link\ndescription=Name\nurl=https://localhost/pic.png", dialogText());
        postMessage("FACEBOOK_INVITE_FRIENDS", "Title", "Data");
        // Invites show the title, the data as message and the APP_NON_USERS filter.
        assertEquals("title=Title\nmessage=Data\nfilters=APP_NON_USERS", dialogText());
    }

    @Test
    public void requestedPermissionsAddToGrantedAndCallBack() {
        // Before login nothing is held; a login grants email but not user_friends.
        assertEquals(false, ask("FACEBOOK_HAS_PERMISSION", "email"));
        logIn(new FacebookAccount("7", "Ann"));
        assertEquals(true, ask("FACEBOOK_HAS_PERMISSION", "email"));
        assertEquals(false, ask("FACEBOOK_HAS_PERMISSION", "user_friends"));
        // Permissions are space-separated. Granting them records one PERMISSION_CALLBACK carrying
        // the callback name, after which user_friends and public_profile both count as held.
        postMessage("FACEBOOK_REQUEST_READ_PERMISSIONS", "email user_friends", "onPerms");
        assertEquals(1, Engine.messages("FACEBOOK_PERMISSION_CALLBACK").size());
        assertLast("FACEBOOK_PERMISSION_CALLBACK", "onPerms");
        assertEquals(true, ask("FACEBOOK_HAS_PERMISSION", "user_friends"));
        assertEquals(true, ask("FACEBOOK_HAS_PERMISSION", "public_profile"));

        // A callback is recorded even when everything is already held, when the list is null, and
        // when no account is available. That makes four in total, and revoking adds none.
        postMessage("FACEBOOK_REQUEST_READ_PERMISSIONS", "email", "onGranted");
        assertLast("FACEBOOK_PERMISSION_CALLBACK", "onGranted");
        postMessage("FACEBOOK_REQUEST_READ_PERMISSIONS", null, "onNone");
        assertLast("FACEBOOK_PERMISSION_CALLBACK", "onNone");
        FacebookAccount.current = null;
        postMessage("FACEBOOK_REQUEST_READ_PERMISSIONS", "user_likes", "onCancelled");
        assertLast("FACEBOOK_PERMISSION_CALLBACK", "onCancelled");
        postMessage("FACEBOOK_REVOKE_OAUTH");
        assertEquals(4, Engine.messages("FACEBOOK_PERMISSION_CALLBACK").size());
    }

    @Test
    public void profilePictureCachedDownloadedOrFailed() throws Exception {
        File dir = controller.get().getCacheDir();
        // A readable one-pixel PNG for id 5 is returned at once from the cache folder, without any
        // request.
        File cached = new File(dir, "profilePic5.png");
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", cached);
        File stale = new File(dir, "profilePic9.png");
        Files.write(stale.toPath(), new byte[]{0});
        // Id 9's file is a single byte with a zero modified time, and it is not accepted from the
        // cache but downloaded again.
        stale.setLastModified(0);
        StringBuffer asked = new StringBuffer();
        // The local server acts as HTTP proxy: the graph request for /9/picture gets three bytes,
        // and any other path gets a 404 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            asked.append(exchange.getRequestURI()).append(' ');
            boolean found = exchange.getRequestURI().getPath().equals("/9/picture");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? 3 : -1);
            if (found) exchange.getResponseBody().write(new byte[]{1, 2, 3});
            exchange.close();
        });
        server.start();
        // The proxy properties route the plain http graph URL to the local server; tearDown clears
        // them.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            postMessage("FACEBOOK_GET_PROFILE_PICTURE", "5", dir.getPath(), "c5");
            // The finished message carries a success flag, the path profilePic<id>.png in the
            // given folder and the caller's token.
            assertLast("DOWNLOAD_IMAGE_FINISHED", true, cached.getPath(), "c5");
            postMessage("FACEBOOK_GET_PROFILE_PICTURE", "9", dir.getPath(), "c9");
            awaitDownloads(2);
            assertLast("DOWNLOAD_IMAGE_FINISHED", true, stale.getPath(), "c9");
            assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(stale.toPath()));
            postMessage("FACEBOOK_GET_PROFILE_PICTURE", "8", dir.getPath(), "c8");
            awaitDownloads(3);
            File failed = new File(dir, "profilePic8.png");
            // A 404 reports false with the path it would have used and leaves no file behind.
            assertLast("DOWNLOAD_IMAGE_FINISHED", false, failed.getPath(), "c8");
            assertFalse(failed.exists());
            // The first request seen is id 9 with type=square, which shows id 5 made none.
            assertTrue(asked.toString().startsWith("http://graph.facebook.com/9/picture?type=square "));
        } finally {
            server.stop(0);
        }
    }

    private static void awaitDownloads(int count) throws InterruptedException {
        // Downloads finish off the test thread, so this polls every 50 ms for at most 200 rounds
        // (about 10 s). It returns quietly on timeout and leaves the failure to the next
        // assertion.
        for (int i = 0; i < 200 && Engine.messages("DOWNLOAD_IMAGE_FINISHED").size() < count; i++) {
            Thread.sleep(50);
        }
    }
}
