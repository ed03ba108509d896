/*
 * Finds Android expansion (OBB) files and reports them to a native game layer. A singleton is
 * bound to the activity by init, which must run before launchDownloader or mount, since both
 * dereference that activity. launchDownloader starts BGDownloaderService when the downloader
 * library says files are missing, and otherwise reports through the native onDownloaded callback.
 * mount looks in the OBB directory for the main file and an optional patch file and passes the
 * chosen path to native onMount, which runOnGLThread queues onto the GL thread once a
 * GLSurfaceView is set.
 */
package org.cocos2dx.cpp;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.media.session.LibraryLoader;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import java.io.File;
import java.util.Vector;

public class BGObbFileManager {
	public static final int ERROR_CODE_NONE = 1;
	public static final int ERROR_CODE_CANCEL = 2;
	public static final int ERROR_CODE_UNKNOWN = 3;
	private static final String EXP_PATH = "/Android/obb/";
	private static final String TAG = "BGObbFileManager";

	private AppActivity mParentActivity = null;
	private static GLSurfaceView sGLSurfaceView = null;
	private static Handler sGLThreadHandler = null;
	private static BGObbFileManager instance = new BGObbFileManager();

	private BGObbFileManager() {
	}

	public static BGObbFileManager getInstance() {
		return instance;
	}

	public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
		sGLSurfaceView = glSurfaceView;
	}

	/**
	 * Prefers the GL surface's event queue, then a Handler. Only if neither is set does it run the
	 * callback right away on the calling thread.
	 */
	public static void runOnGLThread(Runnable r) {
		if (sGLSurfaceView != null) {
			sGLSurfaceView.queueEvent(r);
		} else if (sGLThreadHandler != null) {
			sGLThreadHandler.post(r);
		} else {
			Log.i(TAG, "call back invoked on main thread");
			r.run();
		}
	}
	
	public boolean init(AppActivity appActivity) {
		mParentActivity = appActivity;
		return true;
	}

	public static native void onDownloaded(boolean finished, int error, String message);

	public void launchDownloader() {
		try {
			Log.d("launchDownloader", "call launchDownloader.");
			Intent intent = mParentActivity.getIntent();
			// The notification reopens this same activity class with the launching intent's action
			// and categories. NEW_TASK together with CLEAR_TOP brings an existing instance forward
			// rather than stacking another one on top.
			Intent intentToLaunchThisActivityFromNotification = new Intent(mParentActivity, mParentActivity.getClass());
			intentToLaunchThisActivityFromNotification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentToLaunchThisActivityFromNotification.setAction(intent.getAction());

			if (intent.getCategories() != null) {
				for (String category : intent.getCategories()) {
					intentToLaunchThisActivityFromNotification.addCategory(category);
				}
			}

			// Request code 0 with FLAG_UPDATE_CURRENT makes repeated launches reuse one
			// PendingIntent and refresh its contents.
			PendingIntent pendingIntent = PendingIntent.getActivity(
				mParentActivity,
				0,
				intentToLaunchThisActivityFromNotification,
				PendingIntent.FLAG_UPDATE_CURRENT);
			boolean started = true;

			int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(mParentActivity, pendingIntent, BGDownloaderService.class);
			// Any result other than NO_DOWNLOAD_REQUIRED means the library started the service, so
			// the activity sets up its downloader client. When nothing is needed, the native side
			// gets onDownloaded with finished false and ERROR_CODE_UNKNOWN.
			if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
				started = true;
				mParentActivity.initObbDownloader();
			} else {
				started = false;
			}

			if (!started) {
				Log.e("launchDownloader", "already downloaded.");
				onDownloaded(false, ERROR_CODE_UNKNOWN, "obb: already downloaded.");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("launchDownloader", "Cannot find own package! MAYDAY!");
			e.printStackTrace();
			onDownloaded(false, ERROR_CODE_UNKNOWN, "obb: Cannot find own package!");
		}
	}

	private static native void onMount(boolean result, int error, String message, String obbPath);

	private static String getObbDir(Context con) {
		String path = "";

		// From the SDK level in LibraryLoader.OBB_DIR_MIN_SDK upward, the context's own OBB
		// directory is used. Below it, the path is built by hand as the external storage root plus
		// "/Android/obb/" plus the package name.
		if (Build.VERSION.SDK_INT >= LibraryLoader.OBB_DIR_MIN_SDK) {
			path = con.getObbDir().getAbsolutePath();
		} else {
			File sdRoot = Environment.getExternalStorageDirectory();
			path = new File(sdRoot.toString() + EXP_PATH + con.getPackageName()).getAbsolutePath();
		}

		return path;
	}

	private static String[] getObbFilePaths(Context con, int main, int patch) {
		File obbDir = new File(getObbDir(con));

		Vector<String> paths = new Vector<String>();

		// A version of 0 or less skips that file. Example: main 86 for package p gives
		// "<obbDir>/main.86.p.obb". Only paths that exist as regular files are kept, main before
		// patch, so the array holds zero to two entries, and a missing main moves the patch to
		// index 0.
		if (main > 0) {
			String mainPath = obbDir + File.separator + "main." + main +
					"." + con.getPackageName() + ".obb";
			Log.d(TAG, "OBB path[main ]: " + mainPath);
			if ((new File(mainPath)).isFile()) {
				paths.add(mainPath);
			}
		}

		if (patch > 0) {
			String patchPath = obbDir + File.separator + "patch." +
					patch + "." + con.getPackageName() + ".obb";
			Log.d(TAG, "OBB path[patch]: " + patchPath);
			if ((new File(patchPath)).isFile()) {
				paths.add(patchPath);
			}
		}

		String[] retPaths = new String[paths.size()];
		paths.toArray(retPaths);
		return retPaths;
	}

	// Returns expansion file paths
	// @return  A string array of expansion file paths
	public static String[] getAPKExpansionFilePaths(Context con, int main, int patch) {

		String packageName = con.getPackageName();
		Vector<String> retPaths = new Vector<String>();

		// When external storage is not mounted, or when the OBB directory does not exist, the
		// result is an empty array rather than null.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {

			String path = getObbDir(con);

			Log.i(TAG, "MEDIA_MOUNTED is true");
			File obbDir = new File(path);

			// If there are expansion files available
			if (obbDir.exists()) {
				return getObbFilePaths(con, main, patch);
			}
		}
		Log.i(TAG, "MEDIA_MOUNTED is false");

		String strRet[] = new String[retPaths.size()];
		retPaths.toArray(strRet);

		return strRet;
	}

	public void mount(final boolean isPatched) {
		final Context con = mParentActivity.getApplicationContext();
		// Main and patch are looked up with the same version number, and the patch only when
		// isPatched is set.
		String paths[] = getAPKExpansionFilePaths(con, 86, isPatched ? 86 : 0);
		// Every outcome reaches native code only through onMount on the GL thread, with an empty
		// path on failure. With isPatched set, a single found file fails the patch check even if
		// it is the patch file, because that case needs both entries.
		if (paths.length == 0) {
			Log.e(TAG, "not found booth OBB patch.");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onMount(false, ERROR_CODE_UNKNOWN, "not found booth OBB patch.", "");
				}
			});
		} else if ((isPatched) && (paths.length < 2)) {
			Log.e(TAG, "not found patch OBB patch.");
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onMount(false, ERROR_CODE_UNKNOWN, "not found patch OBB patch.", "");
				}
			});
		} else {
			// When isPatched is not set, index 0 is used, which holds the main file.
			final String fpath = isPatched ? paths[1] : paths[0];
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					onMount(true, ERROR_CODE_NONE, "", fpath);
				}
			});
		}
	}
}
