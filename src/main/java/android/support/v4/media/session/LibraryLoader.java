package android.support.v4.media.session;

import android.os.Build;

public class LibraryLoader {
    /** From this API level a started service must go to the foreground. */
    public static final int FOREGROUND_MIN_SDK = Build.VERSION_CODES.O;
    /** From this API level Context.getObbDir exists. */
    public static final int OBB_DIR_MIN_SDK = Build.VERSION_CODES.GINGERBREAD;

    private static boolean sLoaded = false;

    /**
     * Loads the game's native library (engine and game code) once.
     */
    public static synchronized void load() {
        if (!sLoaded) {
            System.loadLibrary("MyGame");
            sLoaded = true;
        }
    }
}
