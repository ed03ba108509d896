// Stand-in for the Facebook SDK's Graph error: the "error" object of a Graph answer, or a failed connection.
package com.facebook;

import org.json.JSONObject;

/**
 * Built from a Graph "error" object, with -1 for a missing code or subcode, or from a failed
 * connection.
 */
public final class FacebookRequestError {
    private final int mErrorCode;
    private final int mSubErrorCode;
    private final String mErrorMessage;
    private final String mErrorRecoveryMessage;

    FacebookRequestError(int errorCode, int subErrorCode, String errorMessage, String errorRecoveryMessage) {
        mErrorCode = errorCode;
        mSubErrorCode = subErrorCode;
        mErrorMessage = errorMessage;
        mErrorRecoveryMessage = errorRecoveryMessage;
    }

    FacebookRequestError(JSONObject error) {
        this(error.optInt("code", -1), error.optInt("error_subcode", -1), error.optString("message"),
                error.optString("error_user_msg", null));
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public int getSubErrorCode() {
        return mSubErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public String getErrorRecoveryMessage() {
        return mErrorRecoveryMessage;
    }
}
