// Stand-in for the Facebook SDK's callback manager: hands the answer of the sign-in or request screen to the callback registered for its request code.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /**
     * Makes a screen's successful answer into the callback's result.
     */
    public interface ResultReader<RESULT> {
        RESULT read(Intent data);
    }

    private static class Registration<RESULT> {
        private final FacebookCallback<RESULT> mCallback;
        private final ResultReader<RESULT> mReader;

        Registration(FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
            mCallback = callback;
            mReader = reader;
        }

        /**
         * An "error" in the data is an error; otherwise OK is a success and anything else a cancel.
         */
        void deliver(int resultCode, Intent data) {
            if (data != null && data.hasExtra("error")) {
                mCallback.onError(new FacebookException(data.getStringExtra("error")));
            } else if (resultCode == Activity.RESULT_OK) {
                mCallback.onSuccess(mReader.read(data));
            } else {
                mCallback.onCancel();
            }
        }
    }

    private final Map<Integer, Registration<?>> mRegistrations = new HashMap<Integer, Registration<?>>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public <RESULT> void registerCallback(int requestCode, FacebookCallback<RESULT> callback, ResultReader<RESULT> reader) {
        mRegistrations.put(requestCode, new Registration<RESULT>(callback, reader));
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Registration<?> registration = mRegistrations.get(requestCode);
        if (registration == null) {
            return false;
        }
        registration.deliver(resultCode, data);
        return true;
    }
}
