// Stand-in for the Facebook SDK's app-event logger: logs the activation instead of sending it to Facebook.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";

    public static void activateApp(Context context) {
        Log.i(TAG, "activateApp: " + context.getPackageName());
    }
}
