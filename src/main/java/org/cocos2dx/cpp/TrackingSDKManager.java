/*
 * Wraps a Track tracking SDK behind a shared instance. setActivity must be called before start,
 * which reads the app ID and key from native config and starts tracking with the activity's
 * context and launch intent. payment forwards purchases to the SDK, while onResume and sendEvent
 * do nothing.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.util.Log;

import it.partytrack.sdk.Track;

public class TrackingSDKManager {

	static private TrackingSDKManager instance_ = new TrackingSDKManager();
    public native String getAppConfig(String key);
    private Activity activity_;

    public static TrackingSDKManager getInstance() {
        return instance_;
    }

    public void setActivity(Activity activity){
        activity_ = activity;
    }

    public void start() {
        // parseInt throws NumberFormatException if the configured ID is not a decimal integer.
        int id = Integer.parseInt(getAppConfig("partytrack_app_id"));
        String key = getAppConfig("partytrack_app_key");
        Log.d("TrackingSDKManager", "PartyTrack.start : " + id);

        Track.start(activity_.getApplicationContext(), id, key, activity_.getIntent());
    }

    public void onResume() {
    }

    public void payment(String productId, float price, String currency, int quantity) {
        Log.d("TrackingSDKManager", "PartyTrack.payment : " + price);
        Track.payment(productId, price, currency, quantity);
    }

    public void sendEvent(String category, String action, String label, String value) {
    }
}
