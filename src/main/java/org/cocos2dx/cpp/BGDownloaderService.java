/*
 * Runs the expansion-file download as a service built on the downloader library's
 * DownloaderService. It supplies the license public key from app config, the salt and
 * BGDownloaderAlarmReceiver as the class that wakes it again. From the SDK level in
 * LibraryLoader.FOREGROUND_MIN_SDK upward, it enters the foreground with the library's download
 * notification when started and leaves it when the library finishes.
 */
package org.cocos2dx.cpp;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.session.LibraryLoader;
import android.util.Log;

import com.google.android.vending.expansion.downloader.impl.DownloadNotification;
import com.google.android.vending.expansion.downloader.impl.DownloaderService;
import com.square_enix.android_googleplay.khuxjp.R;

public class BGDownloaderService extends DownloaderService {
	private final static String TAG = "BGDownloaderService";

	static {
		LibraryLoader.load();
	}

	// Salt for the license obfuscator
	private static final byte[] SALT = new byte[] {
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
		(byte)0x00,
	};

	public static String getDefaultChannelID(Context context) {
		return context.getString(R.string.obb_notify_default_channel_id);
	}

	public static String getDefaultChannelName(Context context) {
		return context.getString(R.string.obb_notify_default_channel_name);
	}

	@Override
	public String getPublicKey() {
		// The key is read from the TrackingSDKManager singleton's app config under
		// "googleplay_license_key", so that config must be loaded before the service starts.
		// Whatever getAppConfig returns is logged and handed to the library unchanged.
		String publickey = TrackingSDKManager.getInstance().getAppConfig("googleplay_license_key");
		Log.d(TAG, "publickey:" + publickey);
		return publickey;
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		// The fully qualified class name lets the library schedule alarms whose broadcasts reach
		// BGDownloaderAlarmReceiver.
		return BGDownloaderAlarmReceiver.class.getName();
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy.");
    }

    @Override
    protected void onFinishService() {
        if (Build.VERSION.SDK_INT >= LibraryLoader.FOREGROUND_MIN_SDK) {
            stopForeground(STOP_FOREGROUND_REMOVE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand.");
        if (Build.VERSION.SDK_INT >= LibraryLoader.FOREGROUND_MIN_SDK) {
            // startForeground runs before super.onStartCommand, so the service is already in the
            // foreground when the library begins its work. It reuses the library's notification ID
            // and current builder, so the shown notification is the download one.
            startForeground(DownloadNotification.NOTIFICATION_ID, getNotification().getCurrentBuilder().build());
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
