// Stand-in for the Facebook SDK's access token: kept in the app's preferences, and extended by asking the Graph base URL instead of Facebook's servers.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A static field holds the current token; each set rewrites the app's preferences and notifies
 * trackers, and loadCurrentAccessToken rebuilds the token from those preferences.
 */
public final class AccessToken {
    private static final String PREFERENCES = "com.facebook.AccessToken";
    private static AccessToken sCurrentAccessToken = null;

    private final String mToken;
    private final String mUserId;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String token, String userId, Collection<String> permissions, Date expires) {
        mToken = token;
        mUserId = userId;
        mPermissions = Collections.unmodifiableSet(new HashSet<String>(permissions));
        mExpires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = sCurrentAccessToken;
        sCurrentAccessToken = accessToken;
        Context context = FacebookSdk.getApplicationContext();
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear();
            if (accessToken != null) {
                editor.putString("token", accessToken.mToken)
                        .putString("user_id", accessToken.mUserId)
                        .putStringSet("permissions", accessToken.mPermissions)
                        .putLong("expires", accessToken.mExpires.getTime());
            }
            editor.apply();
        }
        // Trackers are called here, synchronously, on every set even when the token is unchanged,
        // whereas the SDK notifies them by local broadcast and only on a change.
        AccessTokenTracker.currentAccessTokenChanged(oldAccessToken, accessToken);
    }

    static void loadCurrentAccessToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        sCurrentAccessToken = token == null ? null : new AccessToken(token, preferences.getString("user_id", null),
                preferences.getStringSet("permissions", Collections.<String>emptySet()),
                new Date(preferences.getLong("expires", 0)));
    }

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    /**
     * Asks the Graph base URL to extend the current token: a new token becomes current, a token
     * that the server rejects is cleared after the callback hears of the failure, and a failed
     * connection changes nothing.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        // With no current token this stub still sends the request, unlike the SDK, which reports
        // OnTokenRefreshFailed at once.
        final AccessToken accessToken = sCurrentAccessToken;
        GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "oauth/access_token",
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject body = response.getJSONObject();
                        if (response.getError() != null) {
                            callback.OnTokenRefreshFailed(new FacebookException(response.getError().getErrorMessage()));
                            if (body != null) {
                                setCurrentAccessToken(null);
                            }
                        } else {
                            AccessToken refreshed = new AccessToken(body.optString("access_token"), accessToken.mUserId,
                                    accessToken.mPermissions,
                                    new Date(System.currentTimeMillis() + body.optLong("expires_in") * 1000));
                            setCurrentAccessToken(refreshed);
                            callback.OnTokenRefreshed(refreshed);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("grant_type", "fb_extend_sso_token");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    public Date getExpires() {
        return mExpires;
    }

    public boolean isExpired() {
        return new Date().after(mExpires);
    }
}
