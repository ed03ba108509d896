// Stand-in for the Facebook SDK's login: opens a sign-in screen for result and makes its answer the current token, with no Facebook app or server behind it.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

/**
 * One shared instance opens the sign-in screen under one request code, and the reader it registers
 * makes that screen's answer the current token.
 */
public class LoginManager {
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final int REQUEST_CODE = 0xface;

    private static final LoginManager sInstance = new LoginManager();

    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public void setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
    }

    /**
     * The sign-in screen answers OK with "token", "user_id", "permissions" and "expires" (ms).
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<LoginResult>() {
            @Override
            public LoginResult read(Intent data) {
                AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("token"),
                        data.getStringExtra("user_id"), Arrays.asList(data.getStringArrayExtra("permissions")),
                        new Date(data.getLongExtra("expires", 0))));
                return new LoginResult();
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Unlike the SDK, neither login checks whether the permissions are read or publish ones.
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN)
                .putExtra("permissions", permissions.toArray(new String[0]))
                .putExtra("login_behavior", mLoginBehavior.name());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
