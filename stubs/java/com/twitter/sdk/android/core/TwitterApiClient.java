// Stand-in for Twitter Kit's API client: Retrofit services on the API base URL from the system property twitter.api.url, sending the session's token with each call.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.MediaService;
import com.twitter.sdk.android.core.services.StatusesService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TwitterApiClient {
	private final Retrofit mRetrofit;

	public TwitterApiClient(final TwitterSession session) {
		OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
			@Override
			public Response intercept(Chain chain) throws IOException {
				// Only the token goes in the header here, whereas Twitter Kit signs each request
				// with OAuth 1.0a, using the consumer key and both secrets.
				return chain.proceed(chain.request().newBuilder()
						.header("Authorization", "OAuth oauth_token=\"" + session.getAuthToken().token + "\"")
						.build());
			}
		}).build();
		mRetrofit = new Retrofit.Builder()
				.baseUrl(System.getProperty("twitter.api.url", "https://api.twitter.com"))
				.client(client)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
	}

	protected <T> T getService(Class<T> cls) {
		return mRetrofit.create(cls);
	}

	public MediaService getMediaService() {
		return getService(MediaService.class);
	}

	public StatusesService getStatusesService() {
		return getService(StatusesService.class);
	}
}
