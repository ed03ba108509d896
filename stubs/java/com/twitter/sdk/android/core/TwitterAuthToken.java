// Stand-in for Twitter Kit's OAuth token: a token and its secret, which don't expire.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
	public final String token;
	public final String secret;

	public TwitterAuthToken(String token, String secret) {
		this.token = token;
		this.secret = secret;
	}

	public boolean isExpired() {
		return false;
	}
}
