// Stand-in for Google Play services' API client: signs in with the device's Google account from AccountManager instead of Google's sign-in service.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

/**
 * connect takes the first Google account on the device and reports onConnected, or, with none, a
 * SIGN_IN_REQUIRED failure whose resolution opens the add-account screen.
 */
public class GoogleApiClient {
    private static final String ACCOUNT_TYPE = "com.google";

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static class Builder {
        private final Context mContext;
        private ConnectionCallbacks mCallbacks;
        private OnConnectionFailedListener mFailedListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mFailedListener = listener;
            return this;
        }

        /**
         * The api and scope are ignored, unlike the library, where they choose what the client may
         * use.
         */
        public Builder addApi(String api) {
            return this;
        }

        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }

    private final Builder mBuilder;
    private String mAccountName = null;

    private GoogleApiClient(Builder builder) {
        mBuilder = builder;
    }

    public void connect() {
        Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) {
            Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT)
                    .putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {ACCOUNT_TYPE});
            mBuilder.mFailedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, addAccount));
            return;
        }
        mAccountName = accounts[0].name;
        mBuilder.mCallbacks.onConnected(null);
    }

    public void disconnect() {
        mAccountName = null;
    }

    public boolean isConnected() {
        return mAccountName != null;
    }

    /**
     * The signed-in account's record of achievements.
     */
    public SharedPreferences getAccountRecord() {
        return mBuilder.mContext.getSharedPreferences("games." + mAccountName, Context.MODE_PRIVATE);
    }
}
