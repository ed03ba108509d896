// Stand-in for the Play expansion-file downloader's client stub: attaches a client to the download service in this process.
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public interface IStub {
	void connect(Context context);

	void disconnect(Context context);
}
