/*
 * Checks AchievementManager through the launched AppActivity under Robolectric. The tests cover
 * sign-in, the stored decline, the achievements screen, and what unlock and increment record.
 * Accounts are added to the shadow AccountManager. Screens are answered by feeding a result back
 * to the activity, which AppActivity.onActivityResult forwards to the manager. The decline flag is
 * read straight from the "AchievementManager" shared preferences, and GameTest.newProcess gives
 * each test a fresh manager singleton.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.games.GamesActivityResultCodes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AchievementManagerTest extends GameTest {
    private static AchievementManager achievements() {
        return AchievementManager.getInstance();
    }

    private static void addGoogleAccount() {
        Context context = RuntimeEnvironment.getApplication();
        // An account added before launch lets onStart connect without asking; without one,
        // launching asks for an account, as the first test shows.
        shadowOf(AccountManager.get(context)).addAccount(new Account("player@example.com", "com.google"));
    }

    private static boolean declined() {
        // Reads the preference directly, as a new process would see it, instead of asking the
        // manager.
        return RuntimeEnvironment.getApplication().getSharedPreferences("AchievementManager", Context.MODE_PRIVATE)
                .getBoolean("declined", false);
    }

    @Test
    public void signInWithoutAccountAsksForOneAndConnectsOnOk() {
        // With no account, launching starts the add-account screen with request code 9001 instead
        // of connecting.
        launch();
        ShadowActivity.IntentForResult addAccount = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_ADD_ACCOUNT, addAccount.intent.getAction());
        assertEquals(9001, addAccount.requestCode);

        addGoogleAccount();
        // The account is added before the RESULT_OK answer so that the manager can connect when
        // the result arrives.
        shadowOf(activity).receiveResult(addAccount.intent, Activity.RESULT_OK, null);
        assertTrue(achievements().isConnectedGoogleApi());
        assertFalse(declined());
    }

    @Test
    public void declinedSignInIsStoredAndTheNextLaunchDoesNotSignIn() throws Exception {
        launch();
        ShadowActivity.IntentForResult addAccount = shadowOf(activity).getNextStartedActivityForResult();
        // Cancelling the add-account screen stores the decline.
        shadowOf(activity).receiveResult(addAccount.intent, Activity.RESULT_CANCELED, null);
        assertTrue(declined());

        // newProcess renews the singleton but keeps the preferences, so the stored decline stops
        // the new launch from signing in even though an account now exists.
        newProcess();
        addGoogleAccount();
        launch();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(achievements().isConnectedGoogleApi());
    }

    @Test
    public void achievementsScreenOpensWhileConnected() {
        addGoogleAccount();
        launch();
        assertTrue(achievements().isConnectedGoogleApi());

        achievements().openAchievementDialog();
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", screen.intent.getAction());
        assertEquals(9000, screen.requestCode);
    }

    @Test
    public void achievementsScreenWhileDisconnectedConnectsFirstAndOpensOnce() {
        addGoogleAccount();
        launch();
        // Stopping the activity disconnects, because AppActivity.onStop forwards to the manager.
        controller.stop();
        assertFalse(achievements().isConnectedGoogleApi());

        // While disconnected, opening the screen connects first and then starts it with request
        // code 9000.
        achievements().openAchievementDialog();
        assertTrue(achievements().isConnectedGoogleApi());
        assertEquals(9000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // A later reconnect does not open the screen again.
        controller.start();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void reconnectRequiredFromTheScreenDisconnectsAndStoresTheDecline() {
        addGoogleAccount();
        launch();
        achievements().openAchievementDialog();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;

        // RESULT_RECONNECT_REQUIRED from the achievements screen disconnects and is stored as a
        // decline.
        shadowOf(activity).receiveResult(screen, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);
        assertFalse(achievements().isConnectedGoogleApi());
        assertTrue(declined());
    }

    @Test
    public void reconnectRequiredFromTheSignInLetsTheScreenOpenLater() {
        launch();
        // Takes the add-account request made by launch, so that the next one read is the one
        // openAchievementDialog starts.
        shadowOf(activity).getNextStartedActivityForResult();
        achievements().openAchievementDialog();
        Intent addAccount = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The same result code from the add-account screen does not block a later
        // openAchievementDialog once an account exists.
        shadowOf(activity).receiveResult(addAccount, GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED, null);

        addGoogleAccount();
        achievements().openAchievementDialog();
        assertEquals(9000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void unlockAndIncrementReachTheRecordOnlyWhileConnected() {
        addGoogleAccount();
        launch();
        // Increments add up: 3 and then 2 show as 5 steps on the screen.
        achievements().unlock("first_clear");
        achievements().increment("hundred_battles", 3);
        achievements().increment("hundred_battles", 2);
        controller.stop();
        // This unlock is made while stopped and never reaches the screen, not even after the
        // reconnect.
        achievements().unlock("while_away");
        controller.start();

        achievements().openAchievementDialog();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The screen intent carries the record as extras keyed unlocked/<id> and steps/<id>.
        assertTrue(screen.getBooleanExtra("unlocked/first_clear", false));
        assertEquals(5, screen.getIntExtra("steps/hundred_battles", 0));
        assertFalse(screen.hasExtra("unlocked/while_away"));
    }
}
