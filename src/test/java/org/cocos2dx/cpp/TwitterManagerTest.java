/*
 * Points TwitterManager at a local MockWebServer through the twitter.api.url system property. It
 * checks login and a new launch with the stored session, logout, the status getters, mutual
 * friends, the profile image, photo tweets and token refresh. logIn answers the sign-in screen
 * with a token, a secret, user id 77 and a screen name. Results reach the game as native calls
 * read in order with nextCall, and the session is read from the Twitter SDK's session manager.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class TwitterManagerTest extends GameTest {
    private final MockWebServer api = new MockWebServer();

    private static TwitterManager twitter() {
        return TwitterManager.getInstance();
    }

    @Before
    public void startApi() throws Exception {
        api.start();
        // Set before launch so that the requests the manager makes go to this local server.
        System.setProperty("twitter.api.url", api.url("/").toString());
        launch();
    }

    @After
    public void stopApi() throws Exception {
        api.shutdown();
    }

    private void logIn() {
        twitter().login(true);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // User id 77 from these extras appears in the later request paths, such as user_id=77.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("token", "tw-token").putExtra("secret", "tw-secret")
                .putExtra("user_id", 77L).putExtra("screen_name", "player"));
    }

    @Test
    public void loginThenANewLaunchRegistersTheStoredSession() throws Exception {
        logIn();
        assertEquals("TwitterManager.onLogin(true, 1, )", nextCall(0));
        // The active session is held by the Twitter SDK, not by the manager singleton.
        assertEquals(77L, Twitter.getSessionManager().getActiveSession().getUserId());

        newProcess();
        launch();
        // After newProcess and launch, onCreate registers the stored session with the SDK, as the
        // TwitterCore log line shows.
        assertEquals("addApiClient: user 77", ShadowLog.getLogsForTag("TwitterCore").get(0).msg);
    }

    @Test
    public void cancelledLoginFails() throws Exception {
        twitter().login(true);
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        // A cancel gives code 5 and leaves no active session.
        assertEquals("TwitterManager.onLogin(false, 5, )", nextCall(0));
        assertNull(Twitter.getSessionManager().getActiveSession());
    }

    @Test
    public void logoutClearsTheSession() throws Exception {
        logIn();
        twitter().logout();
        assertEquals("TwitterManager.onLogout(true, 1, )", nextCall(1));
        assertNull(Twitter.getSessionManager().getActiveSession());
    }

    @Test
    public void statusBeforeInitWithoutAndWithSession() throws Exception {
        String[] permissions = {"write"};
        // Before login the getters give false, null, the empty string and false.
        assertFalse(twitter().isLoggedIn());
        assertNull(twitter().getCurrentAccessToken());
        assertEquals("", twitter().getUserID());
        assertFalse(twitter().hasPermissions(permissions));

        logIn();
        assertTrue(twitter().isLoggedIn());
        assertEquals("tw-token", twitter().getCurrentAccessToken());
        assertEquals("77", twitter().getUserID());
        // With a session, hasPermissions accepts write.
        assertTrue(twitter().hasPermissions(permissions));

        newProcess();
        // The renewed manager has not been initialized and gives the fallbacks, even though the
        // SDK kept the session.
        assertFalse(twitter().isLoggedIn());
        assertNull(twitter().getCurrentAccessToken());
        assertEquals("", twitter().getUserID());
    }

    @Test
    public void mutualFriendsInTheFriendsOrderUpToTheLimit() throws Exception {
        logIn();
        // The first response answers the friends request and the second the followers request.
        api.enqueue(new MockResponse().setBody("{\"ids\":[1,2,3,4]}"));
        api.enqueue(new MockResponse().setBody("{\"ids\":[4,9,3,1]}"));
        twitter().getFriends(2);
        // Mutual ids are kept in friends order: 1, 3 and 4 appear in both lists, and the limit of
        // 2 keeps 1 and 3.
        assertEquals("TwitterManager.onGetFriends(true, 1, , [1, 3])", nextCall(1));
        RecordedRequest friends = api.takeRequest();
        assertEquals("/1.1/friends/ids.json?user_id=77", friends.getPath());
        // The session token goes in the OAuth Authorization header.
        assertEquals("OAuth oauth_token=\"tw-token\"", friends.getHeader("Authorization"));
        assertEquals("/1.1/followers/ids.json?user_id=77", api.takeRequest().getPath());
    }

    @Test
    public void friendsFailures() throws Exception {
        logIn();
        // Five responses for four calls: 401 on friends; friends ok then 401 on followers; 503;
        // then a dropped connection.
        api.enqueue(new MockResponse().setResponseCode(401));
        api.enqueue(new MockResponse().setBody("{\"ids\":[1]}"));
        api.enqueue(new MockResponse().setResponseCode(401));
        api.enqueue(new MockResponse().setResponseCode(503));
        api.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        twitter().getFriends(5);
        // A 401 on either request is reported as code 6.
        assertEquals("TwitterManager.onGetFriends(false, 6, failure:permission error., [])", nextCall(1));
        twitter().getFriends(5);
        assertEquals("TwitterManager.onGetFriends(false, 6, failure:permission error., [])", nextCall(2));
        twitter().getFriends(5);
        assertEquals("TwitterManager.onGetFriends(false, 5, failure:unknown error., [])", nextCall(3));
        twitter().getFriends(5);
        assertEquals("TwitterManager.onGetFriends(false, 5, failure:unknown error., [])", nextCall(4));
        twitter().logout();
        twitter().getFriends(5);
        // After logout the call fails as unknown; index 6 because the logout result is call 5.
        assertEquals("TwitterManager.onGetFriends(false, 5, failure:unknown error., [])", nextCall(6));
    }

    @Test
    public void profileImageUrl() throws Exception {
        logIn();
        // The image URL is read from profile_image_url in the user response.
        api.enqueue(new MockResponse().setBody("{\"id\":42,\"profile_image_url\":\"http://img.example/42.png\"}"));
        api.enqueue(new MockResponse().setResponseCode(404));
        twitter().getProfileImageUrl("42");
        assertEquals("TwitterManager.onGetProfileImageUrl(true, 1, , http://img.example/42.png)", nextCall(1));
        assertEquals("/1.1/users/show.json?user_id=42", api.takeRequest().getPath());
        twitter().getProfileImageUrl("43");
        // A 404 gives code 5 and a null URL.
        assertEquals("TwitterManager.onGetProfileImageUrl(false, 5, failure:unknown error., null)", nextCall(2));
    }

    @Test
    public void photoTweetUploadsThenPostsWithTheMediaId() throws Exception {
        logIn();
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Three bytes are enough, since the upload content is not checked as an image.
            out.write(new byte[] {1, 2, 3});
        }
        // The media id from the upload answer is sent with the status update.
        api.enqueue(new MockResponse().setBody("{\"media_id\":710,\"media_id_string\":\"710\"}"));
        api.enqueue(new MockResponse().setBody("{\"id\":1}"));
        twitter().sharePhoto(false, image.getPath(), "Cleared!");
        assertEquals("TwitterManager.onSharePhoto(true, 1, )", nextCall(1));
        assertEquals("/1.1/media/upload.json", api.takeRequest().getPath());
        RecordedRequest update = api.takeRequest();
        assertEquals("/1.1/statuses/update.json", update.getPath());
        // The body is form-encoded, so ! becomes %21, and media_ids follows the status.
        assertEquals("status=Cleared%21&media_ids=710", update.getBody().readUtf8());

        // A 401 at either step is a permission error; anything else is unknown.
        api.enqueue(new MockResponse().setResponseCode(401));
        twitter().sharePhoto(false, image.getPath(), "Cleared!");
        // Here the upload itself gets the 401.
        assertEquals("TwitterManager.onSharePhoto(false, 6, failure:permission error.)", nextCall(2));
        api.enqueue(new MockResponse().setBody("{\"media_id_string\":\"711\"}"));
        api.enqueue(new MockResponse().setResponseCode(401));
        twitter().sharePhoto(false, image.getPath(), "Cleared!");
        assertEquals("TwitterManager.onSharePhoto(false, 6, failure:permission error.)", nextCall(3));
        api.enqueue(new MockResponse().setResponseCode(500));
        twitter().sharePhoto(false, image.getPath(), "Cleared!");
        // A 500 on the upload is reported as code 5.
        assertEquals("TwitterManager.onSharePhoto(false, 5, failure:unknown error)", nextCall(4));
    }

    @Test
    public void tokenRefreshWithAndWithoutASession() throws Exception {
        logIn();
        twitter().refreshCurrentAccessToken();
        // With a session the refresh succeeds with code 1; after logout it fails with code 5.
        assertEquals("TwitterManager.onRefreshCurrentAccessToken(true, 1, )", nextCall(1));
        twitter().logout();
        twitter().refreshCurrentAccessToken();
        assertEquals("TwitterManager.onRefreshCurrentAccessToken(false, 5, )", nextCall(3));
    }
}
