/*
 * Points FacebookManager's Graph requests at a local MockWebServer through the facebook.graph.url
 * system property. It then checks login, logout, the status getters, friends, the profile image,
 * invites, token refresh and photo sharing. Sign-in and invite screens are answered by feeding
 * results back to the launched activity. Each outcome reaches the game as a native call read with
 * nextCall, whose index counts every call since the test began, the login's included.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class FacebookManagerTest extends GameTest {
    private static final String[] FRIENDS = {"user_friends"};
    private final MockWebServer graph = new MockWebServer();

    private static FacebookManager facebook() {
        return FacebookManager.getInstance();
    }

    @Before
    public void startGraph() throws Exception {
        graph.start();
        // Set before launch so that the requests the manager makes go to this local server.
        System.setProperty("facebook.graph.url", graph.url("/").toString());
        launch();
    }

    @After
    public void stopGraph() throws Exception {
        // Shutting down after each test frees the port; JUnit builds a new test instance, and so a
        // new server, for each test.
        graph.shutdown();
    }

    /**
     * Logs in as the game does and answers the sign-in screen with a token valid for the given time.
     */
    private Intent logIn(long validForMs) {
        // login(false) starts the sign-in screen, and the result intent carries the token, user
        // id, permissions and expiry chosen here.
        facebook().login(false);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The expiry is now plus validForMs, so a negative value gives a token that has already
        // expired.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("token", "token-1").putExtra("user_id", "1001")
                .putExtra("permissions", new String[] {"public_profile", "user_friends"})
                .putExtra("expires", System.currentTimeMillis() + validForMs));
        return signIn;
    }

    @Test
    public void login() throws Exception {
        // 3600_000 ms is one hour, so the token stays valid for the whole test.
        Intent signIn = logIn(3600_000);
        assertArrayEquals(new String[] {"public_profile", "user_friends"}, signIn.getStringArrayExtra("permissions"));
        // Success reports code 1 with an empty message.
        assertEquals("FacebookManager.onLogin(true, 1, )", nextCall(0));
        assertTrue(facebook().isLoggedIn());

        // Publishing asks publish_actions on top of the current token; cancel and error answer the game.
        facebook().login(true);
        signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Only publish_actions is asked for, and the current token stays in place while the screen
        // is open.
        assertArrayEquals(new String[] {"publish_actions"}, signIn.getStringArrayExtra("permissions"));
        assertEquals("token-1", facebook().getCurrentAccessToken());
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // A plain cancel gives code 4.
        assertEquals("FacebookManager.onLogin(false, 4, )", nextCall(1));

        // Reading permissions drops the current token before the sign-in.
        facebook().login(false);
        assertNull(AccessToken.getCurrentAccessToken());
        signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, new Intent().putExtra("error", "denied"));
        // A cancel that carries an error extra gives code 5, not 4.
        assertEquals("FacebookManager.onLogin(false, 5, )", nextCall(2));
    }

    @Test
    public void logoutAndTheGettersFallBack() throws Exception {
        logIn(3600_000);
        facebook().logout();
        // Logout answers as call 1, after the login's call 0.
        assertEquals("FacebookManager.onLogout(true, 1, )", nextCall(1));
        assertFalse(facebook().isLoggedIn());
        // After logout the getters fall back to false, null, the empty string and false.
        assertNull(facebook().getCurrentAccessToken());
        assertEquals("", facebook().getUserID());
        assertFalse(facebook().hasPermissions(FRIENDS));
    }

    @Test
    public void statusBeforeInitWithValidAndWithExpiredToken() throws Exception {
        logIn(3600_000);
        assertEquals("token-1", facebook().getCurrentAccessToken());
        assertEquals("1001", facebook().getUserID());
        assertTrue(facebook().hasPermissions(FRIENDS));
        assertFalse(facebook().hasPermissions(new String[] {"publish_actions"}));

        // The renewed manager has not been initialized yet and answers with the same fallbacks as
        // after logout.
        newProcess();
        assertFalse(facebook().isLoggedIn());
        assertNull(facebook().getCurrentAccessToken());
        assertEquals("", facebook().getUserID());
        assertFalse(facebook().hasPermissions(FRIENDS));

        launch();
        // An expired token counts as logged out for the token and user id getters.
        logIn(-1000);
        assertFalse(facebook().isLoggedIn());
        assertNull(facebook().getCurrentAccessToken());
        assertEquals("", facebook().getUserID());
        // Permissions are checked without the expiry.
        assertTrue(facebook().hasPermissions(FRIENDS));
    }

    @Test
    public void friendsOfTheFirstPage() throws Exception {
        logIn(3600_000);
        // One page with an empty paging object; the friends' ids come back as the list.
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"id\":\"11\"},{\"id\":\"12\"}],\"paging\":{}}"));
        facebook().getFriends(5);
        assertEquals("FacebookManager.onGetFriends(true, 1, , [11, 12])", nextCall(1));
        RecordedRequest request = graph.takeRequest();
        // The request asks /me/friends for the id field only, with the given limit and the token
        // as query parameters.
        assertEquals("/me/friends", request.getRequestUrl().encodedPath());
        assertEquals("id", request.getRequestUrl().queryParameter("fields"));
        assertEquals("5", request.getRequestUrl().queryParameter("limit"));
        assertEquals("token-1", request.getRequestUrl().queryParameter("access_token"));
    }

    @Test
    public void friendsFailures() throws Exception {
        logIn(3600_000);
        // Three responses for three calls, in order: an error body with status 400, a body without
        // data, and data entries without an id. Each gives code 5 and an empty list, with its own
        // message.
        graph.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":{\"code\":190,\"message\":\"bad\"}}"));
        graph.enqueue(new MockResponse().setBody("{\"summary\":{}}"));
        graph.enqueue(new MockResponse().setBody("{\"data\":[{\"name\":\"no id\"}]}"));
        facebook().getFriends(5);
        assertEquals("FacebookManager.onGetFriends(false, 5, response has error., [])", nextCall(1));
        facebook().getFriends(5);
        assertEquals("FacebookManager.onGetFriends(false, 5, data property is not found., [])", nextCall(2));
        facebook().getFriends(5);
        assertEquals("FacebookManager.onGetFriends(false, 5, parse error., [])", nextCall(3));
    }

    @Test
    public void profileImageUrl() throws Exception {
        logIn(3600_000);
        // The picture request sends redirect=false so that the body holds the URL as JSON.
        graph.enqueue(new MockResponse().setBody("{\"data\":{\"url\":\"https://img.example/42.png\"}}"));
        graph.enqueue(new MockResponse().setBody("{\"error\":{\"code\":100,\"message\":\"no user\"}}"));
        facebook().getProfileImageUrl("42");
        assertEquals("FacebookManager.onGetProfileImageUrl(true, 1, , https://img.example/42.png)", nextCall(1));
        RecordedRequest request = graph.takeRequest();
        assertEquals("/42/picture", request.getRequestUrl().encodedPath());
        assertEquals("false", request.getRequestUrl().queryParameter("redirect"));

        facebook().getProfileImageUrl("43");
        // An error body fails with code 5 and a null URL, even though its status is the default
        // 200.
        assertEquals("FacebookManager.onGetProfileImageUrl(false, 5, response has error., null)", nextCall(2));
    }

    @Test
    public void cancelConnectingCancelsTheLastRequestOnce() {
        // False when no request has been made yet.
        assertFalse(facebook().cancelConnecting());
        // The two-second header delay keeps the friends request open while it is cancelled.
        graph.enqueue(new MockResponse().setBody("{\"data\":[]}").setHeadersDelay(2, TimeUnit.SECONDS));
        facebook().getFriends(5);
        assertTrue(facebook().cancelConnecting());
        // The second cancel finds nothing to cancel and returns false.
        assertFalse(facebook().cancelConnecting());
    }

    @Test
    public void inviteShowsTheMessageAndAnswersWithTheRecipients() throws Exception {
        // No login is needed for the invite; only the message is checked on the screen intent.
        facebook().openAppInviteDialog("Play with me", "invite.png");
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("Play with me", request.getStringExtra("message"));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("to", new String[] {"21", "22"}));
        // The recipient ids come back as the list; a cancel gives code 3 and a null list.
        assertEquals("FacebookManager.onInviteFriends(true, 1, success show AppInviteDialog., [21, 22])", nextCall(0));

        facebook().openAppInviteDialog("Play with me", "invite.png");
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("FacebookManager.onInviteFriends(false, 3, cancel AppInviteDialog., null)", nextCall(1));
    }

    @Test
    public void tokenRefresh() throws Exception {
        facebook().refreshCurrentAccessToken();
        // Without any token the refresh fails with code 5.
        assertEquals("FacebookManager.onRefreshCurrentAccessToken(false, 5, )", nextCall(0));

        logIn(-1000);
        facebook().refreshCurrentAccessToken();
        // logIn adds its own call, so this refresh result is call 2.
        assertEquals("FacebookManager.onRefreshCurrentAccessToken(false, 5, )", nextCall(2));
        // Refreshing an expired token fails and also clears the current token.
        assertNull(AccessToken.getCurrentAccessToken());

        logIn(3600_000);
        // The new token in the response replaces the current one.
        graph.enqueue(new MockResponse().setBody("{\"access_token\":\"token-2\",\"expires_in\":5184000}"));
        facebook().refreshCurrentAccessToken();
        assertEquals("FacebookManager.onRefreshCurrentAccessToken(true, 1, )", nextCall(4));
        assertEquals("token-2", facebook().getCurrentAccessToken());

        // No answer leaves the token as it was and still tells the game.
        graph.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        facebook().refreshCurrentAccessToken();
        assertEquals("FacebookManager.onRefreshCurrentAccessToken(false, 5, )", nextCall(5));
        assertEquals("token-2", facebook().getCurrentAccessToken());

        graph.enqueue(new MockResponse().setResponseCode(400).setBody("{\"error\":{\"code\":190,\"message\":\"expired\"}}"));
        facebook().refreshCurrentAccessToken();
        assertEquals("FacebookManager.onRefreshCurrentAccessToken(false, 5, )", nextCall(6));
        // A 400 error body fails like a dropped connection but, unlike it, clears the token.
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void sharePhotoPostsTheImageWithTheText() throws Exception {
        logIn(3600_000);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4 by 4 PNG, so the upload carries actual image data.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        graph.enqueue(new MockResponse().setBody("{\"id\":\"p1\",\"post_id\":\"p1_1\"}"));
        graph.enqueue(new MockResponse().setResponseCode(500).setBody("{\"error\":{\"code\":2,\"message\":\"down\"}}"));

        facebook().sharePhoto(false, image.getPath(), "Cleared!");
        assertEquals("FacebookManager.onSharePhoto(true, 1, sharePhoto: success.)", nextCall(1));
        RecordedRequest request = graph.takeRequest();
        // The share is a POST to /me/photos whose body includes the text.
        assertEquals("POST /me/photos", request.getMethod() + " " + request.getRequestUrl().encodedPath());
        assertTrue(request.getBody().readUtf8().contains("Cleared!"));

        facebook().sharePhoto(false, image.getPath(), "Cleared!");
        assertEquals("FacebookManager.onSharePhoto(false, 5, sharePhoto: error.)", nextCall(2));

        facebook().sharePhoto(true, image.getPath(), "Cleared!");
        assertEquals("FacebookManager.onSharePhoto(false, 5, sharePhoto: not implemented.)", nextCall(3));
        // sharePhoto(true, …) answers without a request, so the server count stays at 2.
        assertEquals(2, graph.getRequestCount());
    }
}
