// Stand-in for Twitter Kit's sign-in: opens a sign-in screen for result and makes its answer the active session, with no Twitter app or server behind it.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
	private static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.AUTHORIZE";
	private static final int REQUEST_CODE = 140;

	private Callback<TwitterSession> mCallback = null;

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		mCallback = callback;
		activity.startActivityForResult(new Intent(ACTION_AUTHORIZE)
				.putExtra("consumer_key", Twitter.getAuthConfig().getConsumerKey()), REQUEST_CODE);
	}

	/**
	 * The sign-in screen answers OK with "token", "secret", "user_id" and "screen_name".
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || mCallback == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("token")) {
			TwitterSession session = new TwitterSession(
					new TwitterAuthToken(data.getStringExtra("token"), data.getStringExtra("secret")),
					data.getLongExtra("user_id", -1), data.getStringExtra("screen_name"));
			Twitter.getSessionManager().setActiveSession(session);
			mCallback.success(new Result<TwitterSession>(session));
		} else {
			mCallback.failure(new TwitterException("sign-in failed: result " + resultCode));
		}
	}
}
