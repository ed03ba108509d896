/*
 * Bridges the Facebook Android SDK to native game code through one shared instance. It handles SDK
 * setup, login, logout, token refresh, Graph API queries, the game request dialog and photo
 * posting, and reports each asynchronous outcome through a static native callback. Most results
 * reach native code through runOnGLThread. init must run first, because it creates the callback
 * manager that login and the dialog register with; onActivityResult feeds that manager once the
 * SDK has finished starting. mCurrentGraphRequestAsyncTask holds the latest Graph request so that
 * cancelConnecting can stop it.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
    /**
     * Passed as errorCode to the native callbacks: ERROR_CODE_NONE goes with success and the
     * higher values with failures, e.g. a cancelled login reports 4 and an unexpected failure
     * reports 5.
     */
    private static final int ERROR_CODE_NONE = 1;
    private static final int ERROR_CODE_MULTI_CONNECTION = 2;
    private static final int ERROR_CODE_CANCEL_CONNECTION = 3;
    private static final int ERROR_CODE_CANCEL_LOGIN = 4;
    private static final int ERROR_CODE_UNKNOWN = 5;
    private static final String TAG = "FacebookManager";

    /**
     * Created eagerly; the private constructor makes getInstance the only way to reach it.
     */
    private static FacebookManager instance = new FacebookManager();

    private AccessTokenTracker mAccessTokenTracker = null;
    /**
     * Becomes true only inside the SDK initialize callback started by init, so the token getters
     * return empty values until that callback has run, even if init has already returned.
     */
    private boolean mInitialized = false;
    private boolean mIsLoggedIn = false;
    private Activity mParentActivity = null;

    private CallbackManager mCallbackManager = null;
    private String mErrorMessage;
    /**
     * Only the most recent request is kept: a later getFriends or getProfileImageUrl overwrites
     * it, so cancelConnecting can only reach the latest one.
     */
    private GraphRequestAsyncTask mCurrentGraphRequestAsyncTask = null;
    private String[] mFriendIDs = null;

    private String[] mInvitedIDs;

    private String mProfileImageUrl = null;

    /**
     * runOnGLThread checks these in order: the surface view first, then the GL-thread handler,
     * then neither.
     */
    protected static GLSurfaceView sGLSurfaceView = null;
    protected static Handler sMainThreadHandler = null;
    protected static Handler sGLThreadHandler = null;

    private FacebookManager() {
    }

    public static FacebookManager getInstance() {
        return instance;
    }

    /**
     * Logs the error fields only; callers still decide what to report to native code.
     */
    private void logResponseErrorMessage(FacebookRequestError facebookRequestError) {
        Log.e(TAG, "Facebook request error.");
        Log.e(TAG, "errorCode: " + facebookRequestError.getErrorCode());
        Log.e(TAG, "subErrorCode: " + facebookRequestError.getSubErrorCode());
        Log.e(TAG, "errorMessage: " + facebookRequestError.getErrorMessage());
        Log.e(TAG, "errorRecoveryMessage: " + facebookRequestError.getErrorRecoveryMessage());
    }

    /**
     * Clears the SDK's current token and returns true in every case.
     */
    private boolean logoutMain() {
        LoginManager.getInstance().logOut();
        return true;
    }

    /**
     * Native callbacks: each receives a success flag, one of the ERROR_CODE values, a message and,
     * for some of them, a payload.
     */
    private static native void onGetFriends(boolean isSuccess, int errorCode, String errorMessage,
                                            String[] friendIDs);

    private static native void onGetProfileImageUrl(boolean isSuccess, int errorCode,
                                                    String errorMessage, String url);

    private static native void onInviteFriends(boolean isSuccess, int errorCode,
                                               String errorMessage, String[] friendIDs);

    private static native void onLogin(boolean isSuccess, int errorCode, String errorMessage);

    private static native void onLogout(boolean isSuccess, int errorCode, String errorMessage);

    private static native void onRefreshCurrentAccessToken(boolean isSuccess, int errorCode,
                                                           String errorMessage);

    private static native void onSharePhoto(boolean isSuccess, int errorCode, String errorMessage);

    /**
     * Delivers a result to the GL thread by queueing it on the surface view or posting it to the
     * handler, so the native callback never runs on the SDK's callback thread when either target
     * is set.
     */
    public static void runOnGLThread(Runnable runnable) {
        if (sGLSurfaceView != null)
            sGLSurfaceView.queueEvent(runnable);
        else if (sGLThreadHandler != null)
            sGLThreadHandler.post(runnable);
        else {
            // With no GL target set, the runnable runs synchronously on whichever thread called
            // this method.
            Log.i(TAG, "call back invoked on main thread");
            runnable.run();
        }
    }

    public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
        FacebookManager.sGLSurfaceView = glSurfaceView;
    }

    /**
     * Returns true only when a tracked request exists and is not already cancelled. Passing true
     * to cancel allows the running task to be interrupted; with no request yet, or one already
     * cancelled, it returns false.
     */
    public boolean cancelConnecting() {
        if (mCurrentGraphRequestAsyncTask != null) {
            if (!mCurrentGraphRequestAsyncTask.isCancelled()) {
                mCurrentGraphRequestAsyncTask.cancel(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the SDK is not ready, no token exists or the token has expired; otherwise
     * it returns the raw token string.
     */
    public String getCurrentAccessToken() {
        if (!mInitialized) {
            return null;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.i(TAG, "Facebook accessToken is null.");
            return null;
        }
        if (accessToken.isExpired()) {
            Log.i(TAG, "Facebook accessToken isExpired.");
            return null;
        }
        return accessToken.getToken();
    }

    /**
     * Fetches friend IDs from me/friends, asking only for the id field and at most limit entries,
     * and hands them to onGetFriends as a String array.
     */
    public void getFriends(int limit) {
        // モバイルアプリ招待ユーザ
        // /me/friends
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken
                .getCurrentAccessToken(), "me/friends", new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    logResponseErrorMessage(response.getError());
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // On failure mFriendIDs is reset to an empty array and that same array
                            // is passed on, so native code gets an empty array here rather than
                            // null.
                            mFriendIDs = new String[] {};
                            onGetFriends(false, ERROR_CODE_UNKNOWN, "response has error.",
                                    mFriendIDs);
                        }
                    });
                } else {
                    JSONObject jsonObject = response.getJSONObject();
                    // A response with no data key is reported as a failure, not as an empty friend
                    // list.
                    if (jsonObject.has("data")) {
                        try {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            final String[] friendIDs = new String[jsonArray.length()];
                            // mFriendIDs points at the array before it is filled. For example, a
                            // data array of two objects yields a two-element array in response
                            // order; a parse error partway through is caught, and mFriendIDs is
                            // replaced with an empty array.
                            mFriendIDs = friendIDs;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject friendInfo = jsonArray.getJSONObject(i);
                                friendIDs[i] = friendInfo.getString("id");
                            }
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onGetFriends(true, ERROR_CODE_NONE, "", friendIDs);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mFriendIDs = new String[] {};
                                    onGetFriends(false, ERROR_CODE_UNKNOWN, "parse error.",
                                            mFriendIDs);
                                }
                            });
                        }
                    } else {
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                mFriendIDs = new String[] {};
                                onGetFriends(false, ERROR_CODE_UNKNOWN, "data property is not found.",
                                        mFriendIDs);
                            }
                        });
                    }
                }
            }
        });
        Bundle params = new Bundle();
        params.putString("fields", "id");
        // Bundle parameters are strings, so a limit of 25 is sent as "25".
        params.putString("limit", Integer.toString(limit));
        graphRequest.setParameters(params);
        // executeAsync returns at once and the callback runs later; the task is kept so that
        // cancelConnecting can stop it.
        mCurrentGraphRequestAsyncTask = graphRequest.executeAsync();
    }

    /**
     * Looks up a user's picture URL from ID/picture. ID is joined into the path unchanged, so "me"
     * queries the logged-in user.
     */
    public void getProfileImageUrl(String ID) {
        // GET /{user-id}/picture
        GraphRequest graphRequest = GraphRequest.newGraphPathRequest(AccessToken
                .getCurrentAccessToken(), ID + "/picture", new GraphRequest.Callback() {

            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    logResponseErrorMessage(response.getError());
                    runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            mProfileImageUrl = null;
                            onGetProfileImageUrl(false, ERROR_CODE_UNKNOWN, "response has error.",
                                    mProfileImageUrl);
                        }
                    });
                } else {
                    JSONObject jsonObject = response.getJSONObject();
                    if (jsonObject.has("data")) {
                        try {
                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            final String url = dataObject.getString("url");
                            // The URL is cached in mProfileImageUrl before it is reported; every
                            // failure path resets the cache to null and reports null.
                            mProfileImageUrl = url;
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onGetProfileImageUrl(true, ERROR_CODE_NONE, "", url);
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    mProfileImageUrl = null;
                                    onGetProfileImageUrl(false, ERROR_CODE_UNKNOWN, "parse error.",
                                            mProfileImageUrl);
                                }
                            });
                        }
                    } else {
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                mProfileImageUrl = null;
                                onGetProfileImageUrl(false, ERROR_CODE_UNKNOWN,
                                        "data property is not found.", mProfileImageUrl);
                            }
                        });
                    }
                }
            }
        });
        Bundle params = new Bundle();
        params.putString("fields", "url");
        // With redirect set to false, the Graph API answers with JSON holding data.url instead of
        // redirecting to the image bytes, which is why the code reads data.url.
        params.putString("redirect", "false");
        graphRequest.setParameters(params);
        mCurrentGraphRequestAsyncTask = graphRequest.executeAsync();
    }

    /**
     * Applies the same three checks as getCurrentAccessToken, but returns an empty string instead
     * of null.
     */
    public String getUserID() {
        if (!mInitialized) {
            return "";
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.i(TAG, "Facebook accessToken is null.");
            return "";
        }
        if (accessToken.isExpired()) {
            Log.i(TAG, "Facebook accessToken isExpired.");
            return "";
        }
        return accessToken.getUserId();
    }

    /**
     * True only when a current token exists and every requested name is among its granted
     * permissions. An empty array gives true once a token exists, and token expiry is not checked.
     */
    public boolean hasPermissions(String[] permissions) {
        if (!isInitialized()) {
            return false;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            return false;
        }
        Set<String> currentPermissions = accessToken.getPermissions();
        for (int i = 0; i < permissions.length; i++) {
            if (!currentPermissions.contains(permissions[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores the activity, creates the callback manager, then starts SDK initialization. The
     * method returns true at once, while mInitialized is set later in the callback.
     */
    public boolean init(Activity parentActivity) {
        mParentActivity = parentActivity;
        mCallbackManager = CallbackManager.Factory.create();
        FacebookSdk.sdkInitialize(mParentActivity, new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                mInitialized = true;
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null) {
                    Log.d(TAG, "Facebook not loggedin.");
                } else {
                    if (!accessToken.isExpired()) {
                        Log.d(TAG, "Facebook userID:" + accessToken.getUserId());
                        Log.d(TAG, "Facebook expired:" + accessToken.getExpires());
                        // Set only here; isLoggedIn does not read this flag and rechecks the
                        // current token instead.
                        mIsLoggedIn = true;
                    } else {
                        Log.d(TAG, "Facebook isExpired:" + accessToken.getExpires());
                    }
                }
            }
        });
        // Runs right away, without waiting for the initialize callback.
        AppEventsLogger.activateApp(parentActivity);
        return true;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Decided fresh on each call from the current token, so a token that expires later turns this
     * false without any other update.
     */
    public boolean isLoggedIn() {
        if (!mInitialized) {
            return false;
        }
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.i(TAG, "Facebook accessToken is null.");
            return false;
        }
        if (accessToken.isExpired()) {
            Log.i(TAG, "Facebook accessToken isExpired.");
            return false;
        }
        return true;
    }

    /**
     * Registers the result callback with the shared callback manager, then starts the SDK login
     * flow; the result arrives only after onActivityResult forwards the activity result. A value
     * of true requests publish permission and keeps the existing token; false requests read
     * permissions.
     */
    public void login(boolean isPublished) {
        // 読み込み権限でのログイン前に現在のトークンを破棄する
        if (!isPublished) {
            AccessToken.setCurrentAccessToken(null);
        }

        // NATIVE_WITH_FALLBACK tries the installed Facebook app first and falls back to a web
        // login when the app is not available.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onCancel() {
                        Log.i(TAG, "LoginResult onCancel.");
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // A cancelled login reports ERROR_CODE_CANCEL_LOGIN, an SDK error
                                // reports ERROR_CODE_UNKNOWN, and both pass an empty message.
                                onLogin(false, ERROR_CODE_CANCEL_LOGIN, "");
                            }
                        });
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i(TAG, "LoginResult onError.");
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                onLogin(false, ERROR_CODE_UNKNOWN, "");
                            }
                        });
                    }

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i(TAG, "LoginResult onSuccess.");
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                onLogin(true, ERROR_CODE_NONE, "");
                            }
                        });
                    }
                });
        if (isPublished) {
            // 投稿 publish_actions
            List<String> permissionNeeds = Arrays.asList("publish_actions");
            LoginManager.getInstance().logInWithPublishPermissions(mParentActivity, permissionNeeds);
        } else {
            // プロフィール読み込み public_profile
            // 友達取得 user_friends
            List<String> permissionNeeds = Arrays.asList("public_profile", "user_friends");
            LoginManager.getInstance().logInWithReadPermissions(mParentActivity, permissionNeeds);
        }
    }

    /**
     * Clears the token synchronously and reports success every time, whether or not anyone was
     * logged in.
     */
    public void logout() {
        logoutMain();
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onLogout(true, ERROR_CODE_NONE, "");
            }
        });
    }

    /**
     * Has to be called from the host activity's onActivityResult, or login and dialog results
     * never reach their callbacks. Results that arrive before initialization has finished are
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "Facebook onActivityResult.");
        Log.i(TAG, "requestCode:" + requestCode + ", resultCode:" + resultCode);
        if (mInitialized) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Shows the game request dialog with the given message. Picked recipients are copied into
     * mInvitedIDs; a cancel reports code 3 and an error reports code 5, both with null IDs.
     */
    public void openAppInviteDialog(String message , String inviteImgPath) {
        if (GameRequestDialog.canShow()) {
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage(message)
                    .build();

            GameRequestDialog dialog = new GameRequestDialog(mParentActivity);
            dialog.registerCallback(mCallbackManager,
                    new FacebookCallback<GameRequestDialog.Result>() {
                        public void onSuccess(GameRequestDialog.Result result) {
                            Log.i(TAG, "Facebook GameRequestDialog onSuccess.");
                            List<String> invited = result.getRequestRecipients();
                            // Copied from the SDK's List into a String array, which is the type
                            // the native callback takes.
                            mInvitedIDs = new String[invited.size()];
                            for (int i = 0; i < invited.size(); i++) {
                                mInvitedIDs[i] = invited.get(i);
                            }
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onInviteFriends(true, ERROR_CODE_NONE, "success show AppInviteDialog.",
                                            mInvitedIDs);
                                }
                            });
                        }

                        public void onCancel() {
                            Log.i(TAG, "Facebook GameRequestDialog onCancel.");
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onInviteFriends(false, ERROR_CODE_CANCEL_CONNECTION,
                                            "cancel AppInviteDialog.", null);
                                }
                            });
                        }

                        public void onError(FacebookException exception) {
                            Log.i(TAG, "Facebook GameRequestDialog onError.");
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onInviteFriends(false, ERROR_CODE_UNKNOWN, "error AppInviteDialog.",
                                            null);
                                }
                            });
                        }
                    });
            dialog.show(content);
        } else {
            // This failure is reported at once on the calling thread, not through runOnGLThread.
            onInviteFriends(false, ERROR_CODE_UNKNOWN, "can not show AppInviteDialog.", null);
        }
    }

    /**
     * A missing or expired token logs out and reports failure without any network call. Otherwise,
     * success or failure comes from the tracker's first token change, or failure from a refresh
     * that fails and leaves the token unchanged.
     */
    public void refreshCurrentAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            Log.i(TAG, "Facebook accessToken is null.");
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    logoutMain();
                    onRefreshCurrentAccessToken(false, ERROR_CODE_UNKNOWN, "");
                }
            });
        } else {
            if (accessToken.isExpired()) {
                Log.i(TAG, "Facebook accessToken isExpired.");
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        logoutMain();
                        onRefreshCurrentAccessToken(false, ERROR_CODE_UNKNOWN, "");
                    }
                });
            } else {
                // The tracker stops itself on the first change it sees, so the result is reported
                // once and later token changes do not fire it again.
                mAccessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                               AccessToken newAccessToken) {
                        stopTracking();
                        if (newAccessToken == null) {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    logoutMain();
                                    onRefreshCurrentAccessToken(false, ERROR_CODE_UNKNOWN, "");
                                }
                            });
                        } else {
                            runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    onRefreshCurrentAccessToken(true, ERROR_CODE_NONE, "");
                                }
                            });
                        }
                    }
                };
                mAccessTokenTracker.startTracking();
                // Kept in a final local so the failure callback stops the tracker made for this
                // call, even if a later call has replaced mAccessTokenTracker.
                final AccessTokenTracker tracker = mAccessTokenTracker;
                AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback() {
                    @Override
                    public void OnTokenRefreshed(AccessToken newAccessToken) {
                    }

                    @Override
                    public void OnTokenRefreshFailed(FacebookException exception) {
                        tracker.stopTracking();
                        runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                onRefreshCurrentAccessToken(false, ERROR_CODE_UNKNOWN, "");
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * When isApi21OrLess is true, failure is reported at once on the calling thread and nothing is
     * decoded or shared.
     */
    public void sharePhoto(boolean isApi21OrLess, String imagePath, String text) {
        if (isApi21OrLess) {
            onSharePhoto(false, ERROR_CODE_UNKNOWN, "sharePhoto: not implemented.");
            return;
        }

        Bitmap facebookImage = BitmapFactory.decodeFile(imagePath);

        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(facebookImage)
                .setCaption(text)
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();

        // ShareApi posts the photo straight through the Graph API with no dialog; success, cancel
        // (code 3) and error (code 5) each go to onSharePhoto through runOnGLThread.
        ShareApi.share(content, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onSharePhoto(true, ERROR_CODE_NONE, "sharePhoto: success.");
                    }
                });
            }

            @Override
            public void onCancel() {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onSharePhoto(false, ERROR_CODE_CANCEL_CONNECTION, "sharePhoto: cancel.");
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        onSharePhoto(false, ERROR_CODE_UNKNOWN, "sharePhoto: error.");
                    }
                });
            }

        });
    }
}
