// Stand-in for Fabric: sets up each kit with the app's context, with no Fabric service behind it.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			kit.onInit(context.getApplicationContext());
		}
	}
}
