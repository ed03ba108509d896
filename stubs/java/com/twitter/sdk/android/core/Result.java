// Stand-in for Twitter Kit's result: the data that a call gave.
package com.twitter.sdk.android.core;

public class Result<T> {
	public final T data;

	public Result(T data) {
		this.data = data;
	}
}
