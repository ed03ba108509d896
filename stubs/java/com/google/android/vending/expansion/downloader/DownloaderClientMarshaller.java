// Stand-in for the Play expansion-file downloader's marshaller: looks for an expansion file in the obb folder and starts the service in this process, with no Play Store behind it.
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	private static final int DOWNLOAD_REQUIRED = 2;
	private static final String EXTRA_PENDING_INTENT = "EPI";

	// The client attached to each download service, by the service's class name.
	private static final Map<String, IDownloaderClient> sClients = new HashMap<String, IDownloaderClient>();

	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startIfRequired(context, new Intent().putExtra(EXTRA_PENDING_INTENT, notificationClient), serviceClass);
	}

	public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		return startIfRequired(context, notificationClient, serviceClass);
	}

	private static int startIfRequired(Context context, Intent extras, Class<?> serviceClass)
			throws PackageManager.NameNotFoundException {
		String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
		File obbDir = context.getObbDir();
		File[] files = obbDir == null ? null : obbDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile() && file.getName().endsWith("." + packageName + ".obb")) {
					return NO_DOWNLOAD_REQUIRED;
				}
			}
		}
		Intent service = new Intent(context, serviceClass).putExtras(extras);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(service);
		} else {
			context.startService(service);
		}
		return DOWNLOAD_REQUIRED;
	}

	public static IStub CreateStub(final IDownloaderClient client, Class<?> serviceClass) {
		final String service = serviceClass.getName();
		return new IStub() {
			@Override
			public void connect(Context context) {
				sClients.put(service, client);
			}

			@Override
			public void disconnect(Context context) {
				sClients.remove(service, client);
			}
		};
	}

	/**
	 * Hands a state change of a download service to the client attached to it, if any.
	 */
	public static void onStateChanged(Class<?> serviceClass, int newState) {
		IDownloaderClient client = sClients.get(serviceClass.getName());
		if (client != null) {
			client.onDownloadStateChanged(newState);
		}
	}
}
