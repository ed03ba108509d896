// Stand-in for the game's native library (engine and game code), which is not rebuilt: Robolectric shadows that print and keep each callback, and answer getAppConfig from stubs/app_config.properties.
package org.cocos2dx.cpp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class NativeGame {
    /**
     * Each callback that the game side received, in order, as "Class.method(arguments)".
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    static void received(String method, Object... args) {
        String list = Arrays.deepToString(args);
        String line = method + "(" + list.substring(1, list.length() - 1) + ")";
        System.out.println("native: " + line);
        calls.add(line);
    }

    @Implements(FacebookManager.class)
    public static class Facebook {
        @Implementation
        protected static void onGetFriends(boolean isSuccess, int errorCode, String errorMessage, String[] friendIDs) {
            received("FacebookManager.onGetFriends", isSuccess, errorCode, errorMessage, friendIDs);
        }

        @Implementation
        protected static void onGetProfileImageUrl(boolean isSuccess, int errorCode, String errorMessage, String url) {
            received("FacebookManager.onGetProfileImageUrl", isSuccess, errorCode, errorMessage, url);
        }

        @Implementation
        protected static void onInviteFriends(boolean isSuccess, int errorCode, String errorMessage, String[] friendIDs) {
            received("FacebookManager.onInviteFriends", isSuccess, errorCode, errorMessage, friendIDs);
        }

        @Implementation
        protected static void onLogin(boolean isSuccess, int errorCode, String errorMessage) {
            received("FacebookManager.onLogin", isSuccess, errorCode, errorMessage);
        }

        @Implementation
        protected static void onLogout(boolean isSuccess, int errorCode, String errorMessage) {
            received("FacebookManager.onLogout", isSuccess, errorCode, errorMessage);
        }

        @Implementation
        protected static void onRefreshCurrentAccessToken(boolean isSuccess, int errorCode, String errorMessage) {
            received("FacebookManager.onRefreshCurrentAccessToken", isSuccess, errorCode, errorMessage);
        }

        @Implementation
        protected static void onSharePhoto(boolean isSuccess, int errorCode, String errorMessage) {
            received("FacebookManager.onSharePhoto", isSuccess, errorCode, errorMessage);
        }
    }

    @Implements(TwitterManager.class)
    public static class Twitter {
        @Implementation
        protected static void onGetFriends(boolean result, int errorCode, String errorMessage, String[] friendIDs) {
            received("TwitterManager.onGetFriends", result, errorCode, errorMessage, friendIDs);
        }

        @Implementation
        protected static void onGetProfileImageUrl(boolean result, int errorCode, String errorMessage, String url) {
            received("TwitterManager.onGetProfileImageUrl", result, errorCode, errorMessage, url);
        }

        @Implementation
        protected static void onLogin(boolean result, int errorCode, String errorMessage) {
            received("TwitterManager.onLogin", result, errorCode, errorMessage);
        }

        @Implementation
        protected static void onLogout(boolean result, int errorCode, String errorMessage) {
            received("TwitterManager.onLogout", result, errorCode, errorMessage);
        }

        @Implementation
        protected static void onSharePhoto(boolean result, int errorCode, String errorMessage) {
            received("TwitterManager.onSharePhoto", result, errorCode, errorMessage);
        }

        @Implementation
        protected static void onInviteFriends(boolean result, int errorCode, String errorMessage, String[] invitedIDs) {
            received("TwitterManager.onInviteFriends", result, errorCode, errorMessage, invitedIDs);
        }

        @Implementation
        protected static void onRefreshCurrentAccessToken(boolean result, int errorCode, String errorMessage) {
            received("TwitterManager.onRefreshCurrentAccessToken", result, errorCode, errorMessage);
        }
    }

    @Implements(BGObbFileManager.class)
    public static class ObbFiles {
        @Implementation
        protected static void onDownloaded(boolean finished, int error, String message) {
            received("BGObbFileManager.onDownloaded", finished, error, message);
        }

        @Implementation
        protected static void onMount(boolean result, int error, String message, String obbPath) {
            received("BGObbFileManager.onMount", result, error, message, obbPath);
        }
    }

    @Implements(TrackingSDKManager.class)
    public static class Tracking {
        private static Properties sConfig = null;

        @Implementation
        protected String getAppConfig(String key) throws IOException {
            synchronized (Tracking.class) {
                if (sConfig == null) {
                    Properties config = new Properties();
                    try (InputStream in = new FileInputStream("stubs/app_config.properties")) {
                        config.load(in);
                    }
                    sConfig = config;
                }
            }
            String value = sConfig.getProperty(key);
            System.out.println("native: TrackingSDKManager.getAppConfig(" + key + ") = " + value);
            return value;
        }
    }
}
