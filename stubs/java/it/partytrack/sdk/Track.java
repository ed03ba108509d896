// Stand-in for the PartyTrack ad-tracking SDK: logs what it is given instead of reporting it to PartyTrack.
package it.partytrack.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Track {
    private static final String TAG = "Track";

    public static void start(Context context, int appId, String appKey, Intent intent) {
        Log.i(TAG, "start: " + appId + ", " + appKey);
    }

    public static void payment(String itemName, float itemPrice, String itemPriceCurrency, int itemNum) {
        Log.i(TAG, "payment: " + itemName + ", " + itemPrice + ", " + itemPriceCurrency + ", " + itemNum);
    }
}
