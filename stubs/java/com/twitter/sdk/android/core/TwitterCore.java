// Stand-in for Twitter Kit's core: keeps the API client of each session.
package com.twitter.sdk.android.core;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TwitterCore {
	private static final String TAG = "TwitterCore";
	private static final TwitterCore sInstance = new TwitterCore();

	private final Map<Long, TwitterApiClient> mApiClients = new HashMap<Long, TwitterApiClient>();

	public static TwitterCore getInstance() {
		return sInstance;
	}

	public void addApiClient(TwitterSession session, TwitterApiClient client) {
		// Stored clients are never read back here, whereas Twitter Kit's getApiClient returns
		// them.
		mApiClients.put(session.getUserId(), client);
		Log.i(TAG, "addApiClient: user " + session.getUserId());
	}
}
