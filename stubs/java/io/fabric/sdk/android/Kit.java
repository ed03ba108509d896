// Stand-in for Fabric's kit: a part that Fabric sets up with the app's context.
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
	protected abstract void onInit(Context context);
}
