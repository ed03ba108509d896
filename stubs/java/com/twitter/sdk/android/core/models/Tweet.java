// Stand-in for Twitter Kit's tweet model: the app reads nothing of a posted tweet.
package com.twitter.sdk.android.core.models;

public class Tweet {
}
