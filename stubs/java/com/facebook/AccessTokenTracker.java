// Stand-in for the Facebook SDK's token tracker: tells each tracking tracker of every change of the current token.
package com.facebook;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> sTracking = new CopyOnWriteArrayList<AccessTokenTracker>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        sTracking.add(this);
    }

    public void stopTracking() {
        sTracking.remove(this);
    }

    static void currentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        for (AccessTokenTracker tracker : sTracking) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
