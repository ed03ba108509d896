/*
 * Checks expansion-file handling: starting the downloader, the alarm receiver, mounting main and
 * patch files, and the file path lookup. Before each test a fresh external storage directory is
 * mounted and AppActivity is launched. Tests then create empty .obb files for version 86 in the
 * app's OBB directory. Results reach the game as native calls that NativeGame records and nextCall
 * reads in order.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;

import com.google.android.vending.expansion.downloader.impl.DownloadNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowService;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BGObbFileManagerTest extends GameTest {
    private static final String PACKAGE = "com.square_enix.android_googleplay.khuxjp";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void sharedStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A directory named with nanoTime keeps the files of one test out of the next.
        ShadowEnvironment.addExternalDir("sdcard-" + System.nanoTime());
        launch();
    }

    private File obb(String kind) throws Exception {
        // Names follow <kind>.<version>.<package>.obb, with version 86, the version that the
        // lookups here expect.
        File file = new File(app.getObbDir(), kind + ".86." + PACKAGE + ".obb");
        assertTrue(file.createNewFile());
        return file;
    }

    private static BGObbFileManager obbFiles() {
        return BGObbFileManager.getInstance();
    }

    @Test
    public void downloadIsRefusedByTheLicenceCheck() throws Exception {
        // With no file present the downloader service is started, and afterwards its notification
        // channel exists.
        obbFiles().launchDownloader();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BGDownloaderService.class.getName(), started.getComponent().getClassName());
        assertNotNull(app.getSystemService(NotificationManager.class)
                .getNotificationChannel(BGDownloaderService.getDefaultChannelID(app)));

        // Running the start command takes the service through to the licence refusal: it goes to
        // the foreground, then stops the foreground, removes the notification and stops itself.
        BGDownloaderService service = Robolectric.buildService(BGDownloaderService.class, started)
                .create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        assertEquals(DownloadNotification.NOTIFICATION_ID, shadow.getLastForegroundNotificationId());
        assertTrue(shadow.isForegroundStopped());
        assertTrue(shadow.getNotificationShouldRemoved());
        assertTrue(shadow.isStoppedBySelf());
        // The failure reaches the game as a native call, with the state number in the message.
        assertEquals("BGObbFileManager.onDownloaded(false, 3, obb: download failed, state 3.)", nextCall(0));
    }

    @Test
    public void downloadWithAnExpansionFilePresent() throws Exception {
        obb("main");
        obbFiles().launchDownloader();
        // An existing main file means no service is started, but the game is still told, with
        // error 3 and "obb: already downloaded.".
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("BGObbFileManager.onDownloaded(false, 3, obb: already downloaded.)", nextCall(0));
    }

    @Test
    public void alarmRestartsTheDownloadOnlyWithoutAnExpansionFile() throws Exception {
        // The alarm restarts the service only while no expansion file exists; one patch file is
        // enough to stop it.
        new BGDownloaderAlarmReceiver().onReceive(app, new Intent());
        assertEquals(BGDownloaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        obb("patch");
        new BGDownloaderAlarmReceiver().onReceive(app, new Intent());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void mountWithMainAndPatch() throws Exception {
        File main = obb("main");
        File patch = obb("patch");
        // mount(false) reports the main file and mount(true) the patch file, each with its path.
        obbFiles().mount(false);
        obbFiles().mount(true);
        assertEquals("BGObbFileManager.onMount(true, 1, , " + main.getPath() + ")", nextCall(0));
        assertEquals("BGObbFileManager.onMount(true, 1, , " + patch.getPath() + ")", nextCall(1));
    }

    @Test
    public void mountWithOnlyThePatchOrNone() throws Exception {
        // With no files both calls give the "booth" message. Once a patch file exists,
        // mount(false) still gives that message and mount(true) gives the "patch" one.
        obbFiles().mount(false);
        obbFiles().mount(true);
        obb("patch");
        obbFiles().mount(false);
        obbFiles().mount(true);
        assertEquals("BGObbFileManager.onMount(false, 3, not found booth OBB patch., )", nextCall(0));
        assertEquals("BGObbFileManager.onMount(false, 3, not found booth OBB patch., )", nextCall(1));
        assertEquals("BGObbFileManager.onMount(false, 3, not found booth OBB patch., )", nextCall(2));
        assertEquals("BGObbFileManager.onMount(false, 3, not found patch OBB patch., )", nextCall(3));
    }

    @Test
    public void noExpansionFilesWhileStorageIsNotMounted() throws Exception {
        obb("main");
        // An unmounted storage state yields no paths even though the file is there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, BGObbFileManager.getAPKExpansionFilePaths(app, 86, 86).length);
    }
}
