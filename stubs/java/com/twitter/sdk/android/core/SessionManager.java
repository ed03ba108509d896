// Stand-in for Twitter Kit's session manager: keeps the active session in the app's preferences.
package com.twitter.sdk.android.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * In Twitter Kit, SessionManager is a generic interface that also keeps sessions by user id; this
 * stub holds only one.
 */
public class SessionManager {
	private final SharedPreferences mPreferences;

	public SessionManager(Context context) {
		mPreferences = context.getSharedPreferences("com.twitter.sdk.android.session", Context.MODE_PRIVATE);
	}

	public TwitterSession getActiveSession() {
		String token = mPreferences.getString("token", null);
		if (token == null) {
			return null;
		}
		return new TwitterSession(new TwitterAuthToken(token, mPreferences.getString("secret", null)),
				mPreferences.getLong("user_id", -1), mPreferences.getString("user_name", null));
	}

	public void setActiveSession(TwitterSession session) {
		mPreferences.edit()
				.putString("token", session.getAuthToken().token)
				.putString("secret", session.getAuthToken().secret)
				.putLong("user_id", session.getUserId())
				.putString("user_name", session.mUserName)
				.apply();
	}

	public void clearActiveSession() {
		mPreferences.edit().clear().apply();
	}
}
