// Stand-in for the Facebook SDK's set-up: keeps the app's context, loads the stored token, and takes the Graph base URL from the system property facebook.graph.url.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context sContext = null;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        sContext = context.getApplicationContext();
        AccessToken.loadCurrentAccessToken(sContext);
        callback.onInitialized();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    static Context getApplicationContext() {
        return sContext;
    }

    static String getGraphUrl() {
        return System.getProperty("facebook.graph.url", "https://graph.facebook.com");
    }
}
