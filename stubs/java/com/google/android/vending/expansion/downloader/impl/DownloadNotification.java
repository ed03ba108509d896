// Stand-in for the Play expansion-file downloader's notification: one ongoing download notification, with no progress from a real download.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Notification;
import android.content.Context;

public class DownloadNotification {
	public static final int NOTIFICATION_ID = 1;

	private final Notification.Builder mBuilder;

	DownloadNotification(Context context) {
		mBuilder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
				.setProgress(0, 0, true)
				.setOngoing(true);
	}

	public Notification.Builder getCurrentBuilder() {
		return mBuilder;
	}
}
