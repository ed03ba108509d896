/*
 * Bridges a native game layer to the Twitter Android SDK through one eager singleton: login,
 * logout, session and token queries, friend lookup, profile image lookup and photo tweets. Each
 * asynchronous operation starts in a public method and sends a Retrofit call through a
 * TwitterApiClient built on the active session. It reports back by calling a static native method,
 * usually through runOnGLThread, so the native side receives it on the GL thread when a surface or
 * handler is set. init must run first: it registers the SDK with Fabric, stores the activity that
 * login needs, and sets the flag that the query methods check. Friend lookup is two chained
 * requests that share mFriendIDs, and photo sharing is an upload followed by a status update.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.Log;

import com.square_enix.android_googleplay.khuxjp.R;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.Media;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.User;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class TwitterManager {
	private static final String TAG = "TwitterManager";

	/**
	 * Result codes passed to the native callbacks. Success is 1, not 0, and the code here sends
	 * only NONE, UNKNOWN and PERMISSION.
	 */
	private static final int ERROR_CODE_NONE = 1;
	private static final int ERROR_CODE_MULTI_CONNECTION = 2;
	private static final int ERROR_CODE_CANCEL_CONNECTION = 3;
	private static final int ERROR_CODE_CANCEL_LOGIN = 4;
	private static final int ERROR_CODE_UNKNOWN = 5;
	private static final int ERROR_CODE_PERMISSION = 6;

	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static TwitterManager instance = new TwitterManager();

	public static TwitterManager getInstance() {
		return instance;
	}

	protected static GLSurfaceView sGLSurfaceView = null;
	protected static Handler sMainThreadHandler = null;
	protected static Handler sGLThreadHandler = null;
	public static void setGLSurfaceView(GLSurfaceView view)
	{
		sGLSurfaceView = view;
	}

	/**
	 * Delivers r in order of preference. It is queued on the GL surface's render thread, or else
	 * posted to the GL-thread handler. With neither set, it runs at once on the calling thread and
	 * a log line records that.
	 */
	public static void runOnGLThread(Runnable r)
	{
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		}
		else if (sGLThreadHandler != null) {
			sGLThreadHandler.post(r);
		}
		else {
			Log.i(TAG, "call back invoked on main thread");
			r.run();
		}
	}

	/**
	 * mInitialized is set by init and gates the token, user id and login queries. mFriendIDs
	 * carries the friend list from getFriends into getFollowers and is also the array handed to
	 * onGetFriends.
	 */
	private boolean mInitialized = false;
	private Activity mParentActivity = null;
	private String mErrorMessage;
	private String[] mInvitedIDs;
	private String[] mFriendIDs = null;
	private String mProfileImageUrl = null;

	/**
	 * Kept after login so onActivityResult can forward the authorization result to the same
	 * client.
	 */
	private TwitterAuthClient mTwitterAuthClient = null;

	private TwitterManager() {
	}

	public boolean cancelConnecting(){
		return false;
	}

	/**
	 * Returns the active session's token string. It returns null when init has not run, when there
	 * is no session or token, or when the token has expired.
	 */
	public String getCurrentAccessToken(){
		String accessToken = null;
		if (mInitialized) {
			TwitterSession session = Twitter.getSessionManager().getActiveSession();
			TwitterAuthToken token = session != null ? session.getAuthToken() : null;
			if ( token == null ) {
				Log.i(TAG, "Facebook accessToken is null.");
			} else if ( token.isExpired() ) {
				Log.i(TAG, "Facebook accessToken isExpired.");
			} else {
				accessToken = token.token;
			}
		}
		return accessToken;
	}

	/**
	 * Response body for the friends and followers id endpoints; the callbacks in this class read
	 * ids directly.
	 */
	public class UserIds {
		private List<String> ids;
	}

	/**
	 * Retrofit service interfaces for Twitter REST endpoints; each method sends its argument as
	 * the user_id query parameter.
	 */
	interface UsersShowService {
		@GET("/1.1/users/show.json")
		Call<User> show(@Query("user_id") long userId);
	}

	interface UsersFriendsService {
		@GET("/1.1/friends/ids.json")
		Call<UserIds> list(@Query("user_id") long userId);
	}

	interface UsersFollowersService {
		@GET("/1.1/followers/ids.json")
		Call<UserIds> list(@Query("user_id") long userId);
	}

	interface MediaUploadService {
		@POST("/1.1/media/upload.json")
		Call<User> upload(@Query("user_id") long userId);
	}

	/**
	 * Exposes the custom services above; getService creates them bound to the session given to the
	 * constructor.
	 */
	private class MyTwitterApiClient extends TwitterApiClient
	{
		public MyTwitterApiClient(TwitterSession session) {
			super(session);
		}

		public UsersShowService getUsersShowService() {
			return getService(UsersShowService.class);
		}

		public UsersFriendsService getUsersFriendsService() {
			return getService(UsersFriendsService.class);
		}

		public UsersFollowersService getUsersFollowersService() {
			return getService(UsersFollowersService.class);
		}
	}

	/**
	 * Second step of getFriends. It fetches the follower ids and keeps only the friends who also
	 * follow back, so the result is the mutual followers. It relies on getFriends having filled
	 * mFriendIDs just before.
	 */
	private void getFollowers(final int limitCount) {
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);
		twitterApiClient.getUsersFollowersService().list(session.getUserId()).enqueue(new Callback<UserIds>() {
			@Override
			public void onFailure(Call<UserIds> call, Throwable e) {
				TwitterManager.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mFriendIDs = new String[]{};
						TwitterManager.onGetFriends(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", mFriendIDs);
					}
				});
			}

			@Override
			public void onResponse(Call<UserIds> call, Response<UserIds> response) {
				if (response.isSuccessful()) {
					// 取得に成功
					List<String> followers = response.body().ids;
					List<String> mutual = new ArrayList<String>();

					// Walks the friends in their original order and stops once limitCount mutual
					// ids are kept. For example, friends [a,b,c,d] with followers b, c and d and
					// limitCount 2 give [b,c], and limitCount 0 gives an empty array.
					for (int i = 0; i < mFriendIDs.length; ++i) {
						if (followers.contains(mFriendIDs[i])) {
							if (mutual.size() >= limitCount) {
								break;
							}
							mutual.add(mFriendIDs[i]);
						}
					}
					// mFriendIDs is replaced before the runnable is queued, so the runnable
					// reports this trimmed array.
					mFriendIDs = new String[mutual.size()];
					mutual.toArray(mFriendIDs);

					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							TwitterManager.onGetFriends(true, ERROR_CODE_NONE, "", mFriendIDs);
						}
					});
				}
				else
				{
					// The HTTP status is captured as a final local so the runnable can map 401 to
					// the permission code.
					final int errorCode = response.code();
					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							mFriendIDs = new String[]{};
							// 401 becomes ERROR_CODE_PERMISSION and any other non-success status
							// becomes ERROR_CODE_UNKNOWN; both cases report an emptied mFriendIDs.
							if (errorCode == TWITTER_API_ERROR_PERMISSION) {
								// パーミッションエラーの場合
								TwitterManager.onGetFriends(false, ERROR_CODE_PERMISSION, "failure:permission error.", mFriendIDs);
							} else {
								// それ以外のエラーの場合
								TwitterManager.onGetFriends(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", mFriendIDs);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Starts the friend lookup. It requests the ids the user follows, stores them in mFriendIDs,
	 * then chains getFollowers, which sends the single onGetFriends result. Without a session it
	 * reports an unknown error at once.
	 */
	public void getFriends(int limitCount){

		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		if (session == null) {
			TwitterManager.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					mFriendIDs = new String[]{};
					TwitterManager.onGetFriends(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", mFriendIDs);
				}
			});
			return;
		}
		MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);
		twitterApiClient.getUsersFriendsService().list(session.getUserId()).enqueue(new Callback<UserIds>() {
			@Override
			public void onFailure(Call<UserIds> call, Throwable e) {
				TwitterManager.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						mFriendIDs = new String[]{};
						TwitterManager.onGetFriends(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", mFriendIDs);
					}
				});
			}

			@Override
			public void onResponse(Call<UserIds> call, Response<UserIds> response) {
				if (response.isSuccessful()) {
					// 取得に成功
					List<String> ids = response.body().ids;

					// Copies the list into the shared array that getFollowers intersects against;
					// limitCount is applied only there.
					mFriendIDs = new String[ids.size()];
					for (int i = 0; i < mFriendIDs.length; ++i) {
						mFriendIDs[i] = ids.get(i);
					}

					getFollowers(limitCount);
				}
				else
				{
					final int errorCode = response.code();
					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							mFriendIDs = new String[]{};
							if (errorCode == TWITTER_API_ERROR_PERMISSION) {
								// パーミッションエラーの場合
								TwitterManager.onGetFriends(false, ERROR_CODE_PERMISSION, "failure:permission error.", mFriendIDs);
							} else {
								// それ以外のエラーの場合
								TwitterManager.onGetFriends(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", mFriendIDs);
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Looks up one user by numeric id and reports the profile image URL through
	 * onGetProfileImageUrl. A userID that is not a decimal long makes Long.parseLong throw before
	 * any request is sent.
	 */
	public void getProfileImageUrl(final String userID){
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		if (session == null) {
			TwitterManager.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					TwitterManager.onGetProfileImageUrl(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", null);
				}
			});
			return;
		}
		MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);
		long id = Long.parseLong(userID);
		twitterApiClient.getUsersShowService().show(id).enqueue(new Callback<User>() {
			@Override
			public void onFailure(Call<User> call, Throwable e) {
				// Each failure path clears the cached URL before reporting, so a failed lookup
				// never leaves an older URL in mProfileImageUrl.
				mProfileImageUrl = null;
				TwitterManager.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						TwitterManager.onGetProfileImageUrl(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", null);
					}
				});
			}

			@Override
			public void onResponse(Call<User> call, Response<User> response) {
				if(!response.isSuccessful()){
					// 取得に失敗
					mProfileImageUrl = null;
					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							TwitterManager.onGetProfileImageUrl(false, ERROR_CODE_UNKNOWN, "failure:unknown error.", null);
						}
					});
				}
				else {
					// The URL is stored in mProfileImageUrl, and the GL-thread callback reports this
					// response's own copy of it.
					final String url = response.body().profileImageUrl;
					mProfileImageUrl = url;
					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							TwitterManager.onGetProfileImageUrl(true, ERROR_CODE_NONE, "", url);
						}
					});
				}
			}
		});
	}

	/**
	 * Returns the active user's id as a decimal string. It returns an empty string when init has
	 * not run, when there is no usable token, or when the token has expired.
	 */
	public String getUserID(){
		String userID = "";
		if (!mInitialized) {
			return userID;
		}
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		TwitterAuthToken token = session != null ? session.getAuthToken() : null;
		if ( token == null ) {
			Log.i(TAG, "accessToken is null.");
		} else if ( token.isExpired() ) {
			Log.i(TAG, "accessToken isExpired.");
		} else {
			long id = session.getUserId();
			userID = String.valueOf(id);
		}
		return userID;
	}

	/**
	 * Implemented in the native library. Each receives a success flag, one of the ERROR_CODE
	 * values, a message and, for these two, a payload.
	 */
	static private native void onGetFriends(boolean result, int errorCode, String errorMessage, String[] friendIDs);
	static private native void onGetProfileImageUrl(boolean result, int errorCode, String errorMessage, String url);

	/**
	 * Answers with the login state alone; the requested permission names do not affect the result.
	 */
	public boolean hasPermissions(String[] perms) {
		return isLoggedIn();
	}

	/**
	 * Must run before login, because login authorizes against mParentActivity. It reads the
	 * consumer key and secret from string resources and starts Fabric with the Twitter kit. When a
	 * stored session with a real user id already exists, it registers the custom client for that
	 * session with TwitterCore. Always returns true.
	 */
	public boolean init(Activity activity) {
		mParentActivity = activity;

		TwitterAuthConfig authConfig = new TwitterAuthConfig(activity.getString(R.string.twitter_consume_key), activity.getString(R.string.twitter_consume_secret));
		Fabric.with(mParentActivity, new Twitter(authConfig));

		mInitialized = true;
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		if (session != null && session.getUserId() != -1) {
			TwitterCore.getInstance().addApiClient(session, new MyTwitterApiClient(session));
		}
		return true;
	}

	public boolean isInitialized(){
		return mInitialized;
	}

	/**
	 * True only when init is done and there is an active session holding an unexpired token. These
	 * are the same checks as getCurrentAccessToken, without returning the token.
	 */
	public boolean isLoggedIn(){
		if (!mInitialized) {
			return false;
		}
		boolean isLoggedIn = false;
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		if ( session == null) {
			Log.i(TAG, "accessToken is null.");
		} else {
			TwitterAuthToken token = session.getAuthToken();
			if ( token == null ) {
				Log.i(TAG, "accessToken is null.");
			} else if ( token.isExpired() ) {
				Log.i(TAG, "accessToken isExpired.");
			} else {
				isLoggedIn = true;
			}
		}
		return isLoggedIn;
	}

	/**
	 * Opens the SDK's authorization flow on the parent activity. The host must forward activity
	 * results to onActivityResult for the flow to finish, and the SDK callback then reports
	 * onLogin. Any SDK failure is reported as ERROR_CODE_UNKNOWN with an empty message.
	 */
	public void login(boolean allowLoginUI){
		mTwitterAuthClient = new TwitterAuthClient();
		mTwitterAuthClient.authorize(mParentActivity, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
			@Override
			public void failure(TwitterException exception) {
				Log.i(TAG, "LoginResult onCancel.");
				TwitterManager.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						TwitterManager.onLogin(false, ERROR_CODE_UNKNOWN, "");
					}
				});
			}

			@Override
			public void success(Result<TwitterSession> result) {
				Log.i(TAG, "LoginResult onSuccess.");
				TwitterManager.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						TwitterManager.onLogin(true, ERROR_CODE_NONE, "");
					}
				});
			}
		});
	}

	/**
	 * Clears the session and always reports success, even when no one was logged in.
	 */
	public void logout(){
		logoutMain();
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				TwitterManager.onLogout(true, ERROR_CODE_NONE, "");
			}
		});
	}

	/**
	 * Forwards to the auth client only after init and after login has created it; any other result
	 * is just logged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Log.i(TAG, "onActivityResult.");
		Log.i(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);

		if (mInitialized) {
			if( mTwitterAuthClient != null){
				mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void openAppInviteDialog(String strAppLinkURL, String strPreviewImageURL){
		return;
	}

	/**
	 * Checks the stored token without contacting the server. A missing or expired token clears the
	 * session and reports failure on the GL thread. A valid token reports success directly on the
	 * calling thread.
	 */
	public void refreshCurrentAccessToken(){
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		TwitterAuthToken token = session != null ? session.getAuthToken() : null;
		if ( token == null ) {
			Log.i(TAG, "Facebook accessToken is null.");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					logoutMain();
					TwitterManager.onRefreshCurrentAccessToken(false, ERROR_CODE_UNKNOWN, "");
				}
			});
		} else if ( token.isExpired() ) {
			Log.i(TAG, "Facebook accessToken isExpired.");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					logoutMain();
					TwitterManager.onRefreshCurrentAccessToken(false, ERROR_CODE_UNKNOWN, "");
				}
			});
		} else {
			onRefreshCurrentAccessToken(true, ERROR_CODE_NONE, "");
		}
	}

	static private native void onLogin(boolean result, int errorCode, String errorMessage);
	static private native void onLogout(boolean result, int errorCode, String errorMessage);
	static private native void onSharePhoto(boolean result, int errorCode, String errorMessage);
	static private native void onInviteFriends(boolean result, int errorCode, String errorMessage, String[] invitedIDs);
	static private native void onRefreshCurrentAccessToken(boolean result, int errorCode, String errorMessage);

	/**
	 * Clears only the SDK's active session; cached fields such as mFriendIDs and mProfileImageUrl
	 * keep their values.
	 */
	private boolean logoutMain() {
		Twitter.getSessionManager().clearActiveSession();
		return true;
	}

	/**
	 * First step of photo sharing: it uploads the file at fullscreenImgPath. On success it hands
	 * the returned media id to sendTweetWithMedia, which sends the final onSharePhoto. Both steps
	 * map HTTP 401 to ERROR_CODE_PERMISSION and any other failure to ERROR_CODE_UNKNOWN.
	 */
	public void sharePhoto(boolean deleteAfterPost, String fullscreenImgPath, String text) {
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		if (session == null) {
			TwitterManager.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					TwitterManager.onSharePhoto(false, ERROR_CODE_UNKNOWN, "sharePhoto: error.");
				}
			});
			return;
		}
		MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);

		final RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), new File(fullscreenImgPath));

		twitterApiClient.getMediaService().upload(requestFile, null, null).enqueue(new Callback<Media>() {
			@Override
			public void onFailure(Call<Media> call, Throwable e) {
				TwitterManager.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						TwitterManager.onSharePhoto(false, ERROR_CODE_UNKNOWN, "sharePhoto: error.");
					}
				});
			}

			@Override
			public void onResponse(Call<Media> call, Response<Media> response) {

				if (!response.isSuccessful()) {
					// 投稿に失敗した場合
					final int errorCode = response.code();
					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							if (errorCode == TWITTER_API_ERROR_PERMISSION) {
								// パーミッションエラーの場合
								TwitterManager.onSharePhoto(false, ERROR_CODE_PERMISSION, "failure:permission error.");
							} else {
								// それ以外のエラーの場合
								TwitterManager.onSharePhoto(false, ERROR_CODE_UNKNOWN, "failure:unknown error");
							}
						}
					});
				} else {
					// mediaIdString is the id form passed on as the status update's media ids
					// parameter.
					Log.i(TAG, "onResponse id = " + response.body().mediaIdString);
					sendTweetWithMedia(text, response.body().mediaIdString);
				}
			}
		});
	}

	/**
	 * HTTP status the Twitter API returns for authorization failures; both request chains compare
	 * response.code() against it.
	 */
	private static final int TWITTER_API_ERROR_PERMISSION = 401; // 権限エラー

	/**
	 * Posts a status with the given text and the uploaded media id; the null arguments leave the
	 * other optional status fields unset.
	 */
	private void sendTweetWithMedia(String text, final String mediaID) {
		TwitterSession session = Twitter.getSessionManager().getActiveSession();
		MyTwitterApiClient twitterApiClient = new MyTwitterApiClient(session);
		twitterApiClient.getStatusesService().update(
				text, // テキスト
				null,
				null,
				null,
				null,
				null,
				null,
				null,
				mediaID).enqueue(new Callback<Tweet>() {

			@Override
			public void onFailure(Call<Tweet> call, Throwable e) {
				mProfileImageUrl = null;
				TwitterManager.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						TwitterManager.onSharePhoto(false, ERROR_CODE_UNKNOWN, "sharePhoto: error.");
					}
				});
			}

			@Override
			public void onResponse(Call<Tweet> call, Response<Tweet> response) {
				if (!response.isSuccessful()) {
					// 投稿に失敗した場合
					final int errorCode = response.code();
					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							if (errorCode == TWITTER_API_ERROR_PERMISSION) {
								// パーミッションエラーの場合
								TwitterManager.onSharePhoto(false, ERROR_CODE_PERMISSION, "failure:permission error.");
							} else {
								// それ以外のエラーの場合
								TwitterManager.onSharePhoto(false, ERROR_CODE_UNKNOWN, "failure:unknown error.");
							}
						}
					});
				} else {
					TwitterManager.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							TwitterManager.onSharePhoto(true, ERROR_CODE_NONE, "");
						}
					});
				}
			}
		});
	}
}
