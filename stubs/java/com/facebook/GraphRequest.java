// Stand-in for the Facebook SDK's Graph request: real HTTP to the Graph base URL, with the access token as a parameter.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Builds an OkHttp call from the Graph base URL and path, with every parameter and the token as
 * query parameters, posting the body when one is given.
 */
public class GraphRequest {
    private static final OkHttpClient sClient = new OkHttpClient();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final RequestBody mBody;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, RequestBody body, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mBody = body;
        mCallback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, callback);
    }

    /**
     * Takes a ready OkHttp body, where the SDK's newPostRequest takes a JSONObject.
     */
    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath, RequestBody body,
                                              Callback callback) {
        return new GraphRequest(accessToken, graphPath, body, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    Callback getCallback() {
        return mCallback;
    }

    Call newCall() {
        HttpUrl.Builder url = HttpUrl.get(FacebookSdk.getGraphUrl()).newBuilder().addPathSegments(mGraphPath);
        for (String key : mParameters.keySet()) {
            url.addQueryParameter(key, String.valueOf(mParameters.get(key)));
        }
        if (mAccessToken != null) {
            url.addQueryParameter("access_token", mAccessToken.getToken());
        }
        Request.Builder request = new Request.Builder().url(url.build());
        if (mBody != null) {
            request.post(mBody);
        }
        return sClient.newCall(request.build());
    }

    public GraphRequestAsyncTask executeAsync() {
        GraphRequestAsyncTask task = new GraphRequestAsyncTask(this);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }
}
