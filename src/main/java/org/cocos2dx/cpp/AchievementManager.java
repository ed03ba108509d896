/*
 * Manages one shared Google Play Games connection used to show the achievements screen and report
 * unlocks and increments. init stores the activity and builds the client through login, unless a
 * declined flag saved in private shared preferences is set. onStart and onStop then connect and
 * disconnect the client. A failed connection starts a resolution at most once per sign-in attempt,
 * and its result comes back through onActivityResult, which reconnects, disconnects or records the
 * declined flag. init must be called first, because login and the preference writes read the
 * stored activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

public class AchievementManager implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created when the class loads; every caller shares this instance and its connection state.
     */
    private static AchievementManager instance_ = new AchievementManager();
    public static AchievementManager getInstance() { return instance_; }

    private GoogleApiClient googleApiClient_ = null;
    private Activity activity_;
    /**
     * True while a resolution screen started by onConnectionFailed is open; further failures are
     * ignored until onActivityResult clears it.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Together with mSignInClicked, this lets onConnectionFailed start a resolution; both are
     * cleared once a resolution starts.
     */
    private boolean mAutoStartSignInFlow = true;
    private boolean mSignInClicked = false;
    /**
     * Set when openAchievementDialog has to connect first, so that onConnected opens the screen
     * afterwards.
     */
    private boolean mIsPreOpenAchivementDialog = false;

    /**
     * These request codes tell the two kinds of result apart in onActivityResult.
     */
    private static int REQUEST_ACHIEVEMENTS = 9000;
    private static int REQUEST_CODE_RESOLVE_ERR = 9001;
    private static String SHARED_PREFERENCE_NAME = "AchievementManager";
    private static String SHARED_PREFERENCE_DECLINED_NAME = "declined";

    /**
     * Resets the sign-in flags so that the next connection failure may start a resolution again.
     */
    private void preLoginInit() {
        mResolvingConnectionFailure = false;
        mAutoStartSignInFlow = true;
        mSignInClicked = false;
    }

    /**
     * Writes with a synchronous commit, so the next init reads the new value and skips login when
     * it is true.
     */
    private void updateDeclinedAchievement(Boolean is_declined) {
        SharedPreferences preferences = activity_.getSharedPreferences(SHARED_PREFERENCE_NAME, activity_.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHARED_PREFERENCE_DECLINED_NAME, is_declined);
        editor.commit();
        Log.d("AcheivementManager", "update declined = " + is_declined);
    }

    public void init(Activity activity) {
        activity_ = activity;
        preLoginInit();

        // ログインするか否か
        SharedPreferences preferences = activity_.getSharedPreferences(SHARED_PREFERENCE_NAME, activity_.MODE_PRIVATE);
        // Defaults to false, so a first launch logs in.
        Boolean declined = preferences.getBoolean(SHARED_PREFERENCE_DECLINED_NAME, false);
        Log.d("AcheivementManager", "declined is " + declined);
        // When declined, googleApiClient_ stays null: onStart and onStop do nothing, and unlock
        // and increment are skipped.
        if (!declined) {
            login();
        }
    }

    public boolean isConnectedGoogleApi() {
        return googleApiClient_ != null && googleApiClient_.isConnected();
    }

    /**
     * Only builds the client; connecting is left to onStart, onConnectionSuspended or
     * openAchievementDialog, and each call replaces the previous client.
     */
    public void login() {
        googleApiClient_ = new GoogleApiClient.Builder(activity_)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES).build();
    }

    /**
     * Returns true for every request code, including codes this class did not issue.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d("AcheivementManager", "onActivityResult");

        // RESULT_OK from the achievements screen reconnects; RESULT_RECONNECT_REQUIRED disconnects
        // and stores the declined flag, so later launches skip login.
        if (requestCode == REQUEST_ACHIEVEMENTS) {
            Log.d("AcheivementManager", "target request code.");
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK) {
                Log.d("AcheivementManager", "connect!");
                googleApiClient_.connect();
            } else if (resultCode == com.google.android.gms.games.GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                googleApiClient_.disconnect();
                updateDeclinedAchievement(true);
                Log.d("AcheivementManager", "disconnect!");
            } else {
                Log.d("AcheivementManager", "error!");
            }
            return true;
        }

        // After a resolution, RESULT_OK connects and a reconnect request disconnects. Any other
        // code, such as a cancel, drops the pending dialog and stores the declined flag.
        if (requestCode == REQUEST_CODE_RESOLVE_ERR) {
            Log.d("AcheivementManager", "target request code.");
            mResolvingConnectionFailure = false;
            if (resultCode == Activity.RESULT_OK){
                Log.d("AcheivementManager", "RESULT_OK");
                googleApiClient_.connect();
            }else if (resultCode == com.google.android.gms.games.GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                Log.d("AcheivementManager", "RESULT_RECONNECT_REQUIRED");
                mIsPreOpenAchivementDialog = false;
                googleApiClient_.disconnect();
            }else{
                Log.d("AcheivementManager", "error! resultCode = " + resultCode);
                mIsPreOpenAchivementDialog = false;
                updateDeclinedAchievement(true);
            }
            return true;
        }

        return true;
    }

    /**
     * GoogleApiClient 接続完了時
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("AcheivementManager", "onConnected");
        // A successful connection clears the declined flag, so later launches log in again.
        updateDeclinedAchievement(false);
        if (mIsPreOpenAchivementDialog) {
            Log.d("AcheivementManager", "run openAchievementDialog");
            mIsPreOpenAchivementDialog = false;
            openAchievementDialog();
        }
    }

    /**
     * GoogleApiClient 接続エラー発生時
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("AcheivementManager", "onConnectionFailed: code=" + result.getErrorCode());
        // A resolution screen is already showing, so this failure is left to it.
        if (mResolvingConnectionFailure) {
            return;
        }

        // Both flags are false after the first resolution, so later failures are ignored until
        // preLoginInit runs again.
        if (mSignInClicked || mAutoStartSignInFlow) {
            mAutoStartSignInFlow = false;
            mSignInClicked       = false;
            mResolvingConnectionFailure = true;

            if (result.hasResolution()) {
                try {
                    // The outcome arrives in onActivityResult with REQUEST_CODE_RESOLVE_ERR.
                    result.startResolutionForResult(activity_, REQUEST_CODE_RESOLVE_ERR);
                }
                catch (IntentSender.SendIntentException e) {
                    // mResolvingConnectionFailure stays true here, so if this retry fails too, no
                    // resolution is started.
                    googleApiClient_.connect();
                }
            }
            else {
                Log.d("AcheivementManager", "has not Resolution.");
                // Nothing can be resolved, so the pending achievements screen is dropped.
                mIsPreOpenAchivementDialog = false;
            }
        }
    }

    /**
     * GoogleApiClient 接続中断時
     */
    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("AcheivementManager", "onConnectionSuspended");
        // Reconnects right away after a suspension.
        if (googleApiClient_ != null) googleApiClient_.connect();
    }

    // アプリ起動時
    public void onStart() {
        if (googleApiClient_ != null) googleApiClient_.connect();
    }

    // アプリ終了時
    public void onStop() {
        if (googleApiClient_ != null) googleApiClient_.disconnect();
    }

    // アチーブメント画面表示
    public void openAchievementDialog() {
        // When not connected, this builds and connects a fresh client, which also works after init
        // skipped login. It returns early if such a reconnect is already pending.
        if (!isConnectedGoogleApi()) {
            if (mIsPreOpenAchivementDialog) return;
            preLoginInit();
            if (googleApiClient_ != null) googleApiClient_.disconnect();
            login();
            // Set before connect so that onConnected finds it and opens the screen.
            mIsPreOpenAchivementDialog = true;
            googleApiClient_.connect();
        }
        else {
            Log.d("AcheivementManager", "openAchievementDialog");
            // The result returns to onActivityResult with REQUEST_ACHIEVEMENTS.
            activity_.startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient_), REQUEST_ACHIEVEMENTS);
        }
    }

    /**
     * Skipped silently when not connected; nothing is queued for later.
     */
    public void unlock(String achievementId) {
        if (isConnectedGoogleApi()) Games.Achievements.unlock(googleApiClient_, achievementId);
    }

    public void increment(String achievementId, int step) {
        if (isConnectedGoogleApi()) Games.Achievements.increment(googleApiClient_, achievementId, step);
    }

}
