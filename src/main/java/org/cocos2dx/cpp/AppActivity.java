/*
 * Hosts the game. onCreate loads the native library through LibraryLoader, lays two BeltBg views
 * over a FrameLayout sized to the display, and hands this activity to the achievement, Facebook,
 * Twitter, tracking, video and expansion-file managers. When BGObbFileManager needs a download it
 * calls initObbDownloader, and from then on this activity is the downloader client. The client
 * stub is connected in onStart and disconnected in onStop. Each final download state becomes a
 * finished flag and an error code for BGObbFileManager.onDownloaded. Activity results go to the
 * achievement, Facebook and Twitter managers.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.LibraryLoader;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IStub;

public class AppActivity extends Activity implements IDownloaderClient {
	private static final String TAG = "AppActivity";

	/**
	 * Stays null until initObbDownloader runs, so onStart and onStop skip the connect and
	 * disconnect calls on launches that need no download.
	 */
	private IStub mDownloaderClientStub = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loaded before any manager is set up; LibraryLoader keeps a flag, so a second onCreate
		// does not load the library again.
		LibraryLoader.load();

		// Both belts get the display size in pixels; AppActivityTest checks their image positions
		// for 16:9, 3:2 and 1.6 windows.
		Point size = new Point();
		getWindowManager().getDefaultDisplay().getSize(size);
		FrameLayout layout = new FrameLayout(this);
		// The view added first holds the top image and the second the bottom one, and
		// AppActivityTest reads them by that child index.
		layout.addView(new BeltBg(this, size.x, size.y, true));
		layout.addView(new BeltBg(this, size.x, size.y, false));
		setContentView(layout);

		AchievementManager.getInstance().init(this);
		FacebookManager.getInstance().init(this);
		TwitterManager.getInstance().init(this);
		TrackingSDKManager.getInstance().setActivity(this);
		TrackingSDKManager.getInstance().start();
		AdvertisingVideo.getInstance().setActivity(this);
		BGObbFileManager.getInstance().init(this);
	}

	/**
	 * Called by BGObbFileManager when a download is needed: this activity becomes the downloader
	 * service's client.
	 */
	public void initObbDownloader() {
		// From Android 8.0 a notification needs a channel, so the channel that the downloader
		// service names is created before the service shows its notification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(BGDownloaderService.getDefaultChannelID(this),
					BGDownloaderService.getDefaultChannelName(this), NotificationManager.IMPORTANCE_LOW);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}
		// Connecting here, and not only in onStart, covers a download that is requested after the
		// activity has already started.
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this, BGDownloaderService.class);
		mDownloaderClientStub.connect(this);
	}

	@Override
	public void onDownloadStateChanged(final int newState) {
		Log.d(TAG, "onDownloadStateChanged: " + newState);
		final boolean finished;
		final int error;
		// Only completed, canceled, unlicensed and failed are passed on; any other state returns
		// after logging. Unlicensed and failed both give ERROR_CODE_UNKNOWN. Success sends an
		// empty message, while a failure such as state 3 in BGObbFileManagerTest sends "obb:
		// download failed, state 3.".
		switch (newState) {
			case STATE_COMPLETED:
				finished = true;
				error = BGObbFileManager.ERROR_CODE_NONE;
				break;
			case STATE_FAILED_CANCELED:
				finished = false;
				error = BGObbFileManager.ERROR_CODE_CANCEL;
				break;
			case STATE_FAILED_UNLICENSED:
			case STATE_FAILED:
				finished = false;
				error = BGObbFileManager.ERROR_CODE_UNKNOWN;
				break;
			default:
				return;
		}
		// The result goes through BGObbFileManager.runOnGLThread instead of being passed on here,
		// which is why finished, error and newState are final.
		BGObbFileManager.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				BGObbFileManager.onDownloaded(finished, error, finished ? "" : "obb: download failed, state " + newState + ".");
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.connect(this);
		}
		AchievementManager.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		// Disconnecting before super.onStop is the reverse of onStart, which connects after
		// super.onStart.
		if (mDownloaderClientStub != null) {
			mDownloaderClientStub.disconnect(this);
		}
		AchievementManager.getInstance().onStop();
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TrackingSDKManager.getInstance().onResume();
		AdvertisingVideo.getInstance().onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes to all three managers with the same request code;
		// AchievementManagerTest expects codes 9001 and 9000 from the achievement manager.
		AchievementManager.getInstance().onActivityResult(requestCode, resultCode, data);
		FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
		TwitterManager.getInstance().onActivityResult(requestCode, resultCode, data);
	}
}
