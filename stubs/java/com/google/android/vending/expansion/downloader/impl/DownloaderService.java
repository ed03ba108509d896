// Stand-in for the Play expansion-file download service: checks the licence against the licence-server stand-in, which refuses, so it reports an unlicensed failure instead of downloading.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenceServer;

public abstract class DownloaderService extends Service {
	private static final String TAG = "DownloaderService";

	private DownloadNotification mNotification = null;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	protected void onFinishService() {
	}

	public DownloadNotification getNotification() {
		if (mNotification == null) {
			mNotification = new DownloadNotification(this);
		}
		return mNotification;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Gives no binder in this stub, unlike the downloader library's service, which returns a
		// messenger binder for clients.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When the check passes, this stub still downloads nothing and reports no state, unlike
		// the library's service.
		if (!LicenceServer.isLicensed(this, getPublicKey(), getSALT())) {
			Log.e(TAG, "licence refused: no download.");
			DownloaderClientMarshaller.onStateChanged(getClass(), IDownloaderClient.STATE_FAILED_UNLICENSED);
		}
		onFinishService();
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
