/*
 * Offers a singleton video-ad interface whose ad methods do nothing: init, setActivity and
 * onResume are empty, and every query or action returns false. Only runOnGLThread has logic: it
 * sends a task to the GL surface view if one is set, otherwise to a GL thread handler, otherwise
 * it runs the task at once on the calling thread.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;

public class AdvertisingVideo {

	protected static GLSurfaceView sGLSurfaceView_ = null;
	protected static Handler sMainThreadHandler_ = null;
	protected static Handler sGLThreadHandler_ = null;

	private static AdvertisingVideo instance_ = new AdvertisingVideo();

	public static AdvertisingVideo getInstance() {
		return instance_;
	}

	public void setActivity(Activity activity) { }

	public static void runOnGLThread(Runnable callback)
	{
		if (sGLSurfaceView_ != null) {
			sGLSurfaceView_.queueEvent(callback);
		} else if (sGLThreadHandler_ != null) {
			sGLThreadHandler_.post(callback);
		} else {
			callback.run();
		}
	}

	/**
	 * Static, so it affects runOnGLThread for all callers; passing null falls back to the handler
	 * or to a direct run.
	 */
	public static void setGLSurfaceView(GLSurfaceView sGLSurfaceView_) {
		AdvertisingVideo.sGLSurfaceView_ = sGLSurfaceView_;
	}

	public void init(String adMobAppId, String videoId) {
	}

	public boolean isVideoReady() {return false;}
	public void onResume() { }
	public boolean play() { return false; }
	public boolean cancel() { return false; }
	public boolean requestNextVideo() { return false; }
}
