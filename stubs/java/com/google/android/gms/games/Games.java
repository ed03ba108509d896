// Stand-in for Play Games: keeps the signed-in account's unlocked achievements and steps on the device instead of on Google's servers.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final class Achievements {
        /**
         * The achievements screen; its extras are the record: "unlocked/<id>" true, "steps/<id>" the steps.
         */
        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Intent intent = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
            for (Map.Entry<String, ?> entry : client.getAccountRecord().getAll().entrySet()) {
                if (entry.getValue() instanceof Boolean) {
                    intent.putExtra(entry.getKey(), (Boolean) entry.getValue());
                } else {
                    intent.putExtra(entry.getKey(), (Integer) entry.getValue());
                }
            }
            return intent;
        }

        public static void unlock(GoogleApiClient client, String id) {
            client.getAccountRecord().edit().putBoolean("unlocked/" + id, true).apply();
        }

        public static void increment(GoogleApiClient client, String id, int numSteps) {
            SharedPreferences record = client.getAccountRecord();
            record.edit().putInt("steps/" + id, record.getInt("steps/" + id, 0) + numSteps).apply();
        }
    }
}
