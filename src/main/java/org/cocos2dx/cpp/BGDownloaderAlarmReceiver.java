/*
 * Receives the alarm broadcast that BGDownloaderService names as its alarm receiver, and restarts
 * that service through the expansion downloader library only when a download is still needed.
 */
package org.cocos2dx.cpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.media.session.LibraryLoader;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class BGDownloaderAlarmReceiver extends BroadcastReceiver {
	static {
		LibraryLoader.load();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, BGDownloaderService.class);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
