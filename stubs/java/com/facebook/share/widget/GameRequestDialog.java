// Stand-in for the Facebook SDK's game request dialog: opens a request screen for result, with no Facebook app or server behind it.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;
import com.facebook.share.model.GameRequestContent;

import java.util.Arrays;
import java.util.List;

public class GameRequestDialog {
    private static final String ACTION_GAME_REQUEST = "com.facebook.GAME_REQUEST";
    private static final int REQUEST_CODE = 0xface + 1;

    private final Activity mActivity;

    public static final class Result {
        private final List<String> mRequestRecipients;

        Result(List<String> requestRecipients) {
            mRequestRecipients = requestRecipients;
        }

        public List<String> getRequestRecipients() {
            return mRequestRecipients;
        }
    }

    public GameRequestDialog(Activity activity) {
        mActivity = activity;
    }

    public static boolean canShow() {
        return FacebookSdk.isInitialized();
    }

    /**
     * The request screen answers OK with the recipients' ids in "to".
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Result>() {
            @Override
            public Result read(Intent data) {
                return new Result(Arrays.asList(data.getStringArrayExtra("to")));
            }
        });
    }

    public void show(GameRequestContent content) {
        mActivity.startActivityForResult(new Intent(ACTION_GAME_REQUEST).putExtra("message", content.getMessage()),
                REQUEST_CODE);
    }
}
