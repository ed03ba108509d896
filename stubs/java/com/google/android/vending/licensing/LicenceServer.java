// Stand-in for the Google Play licence server: no licence server is rebuilt here, so every check is refused.
package com.google.android.vending.licensing;

import android.content.Context;
import android.util.Log;

public class LicenceServer {
	private static final String TAG = "LicenceServer";

	public static boolean isLicensed(Context context, String publicKey, byte[] salt) {
		Log.i(TAG, "licence check for " + context.getPackageName() + ": refused");
		return false;
	}
}
