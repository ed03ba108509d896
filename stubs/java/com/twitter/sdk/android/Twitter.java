// Stand-in for the Twitter Kit: keeps the app's auth config and its session manager, with no Twitter service behind it.
package com.twitter.sdk.android;

import android.content.Context;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
	private static Twitter sInstance = null;

	private final TwitterAuthConfig mAuthConfig;
	private SessionManager mSessionManager = null;

	public Twitter(TwitterAuthConfig authConfig) {
		mAuthConfig = authConfig;
	}

	@Override
	protected void onInit(Context context) {
		mSessionManager = new SessionManager(context);
		sInstance = this;
	}

	public static SessionManager getSessionManager() {
		return sInstance.mSessionManager;
	}

	public static TwitterAuthConfig getAuthConfig() {
		return sInstance.mAuthConfig;
	}
}
