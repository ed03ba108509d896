package org.cocos2dx.cpp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * Each test starts as a new process would: new manager singletons and no native calls yet.
 */
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void newProcess() throws Exception {
        renew(AchievementManager.class, "instance_");
        renew(FacebookManager.class, "instance");
        renew(TwitterManager.class, "instance");
        renew(BGObbFileManager.class, "instance");
        renew(TrackingSDKManager.class, "instance_");
        NativeGame.calls.clear();
    }

    private static void renew(Class<?> cls, String field) throws Exception {
        Constructor<?> constructor = cls.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = cls.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
    }

    /**
     * Starts AppActivity as Android's launcher does: create, start, resume.
     */
    protected AppActivity launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * Waits for the next native call, running what is posted to the main thread meanwhile.
     */
    protected static String nextCall(int index) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (NativeGame.calls.size() > index) {
                return NativeGame.calls.get(index);
            }
            Thread.sleep(10);
        }
        fail("no native call " + index + " in " + NativeGame.calls);
        return null;
    }
}
