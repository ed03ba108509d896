// Stand-in for the Facebook SDK's Graph answer: the JSON body, or the error it carries.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * A JSON body is kept with any "error" it holds; an I/O or parse failure gives no body and a -1
 * error.
 */
public class GraphResponse {
    private final JSONObject mJSONObject;
    private final FacebookRequestError mError;

    private GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mError = error;
    }

    static GraphResponse execute(Call call) {
        try (Response response = call.execute()) {
            JSONObject body = new JSONObject(response.body().string());
            JSONObject error = body.optJSONObject("error");
            return new GraphResponse(body, error == null ? null : new FacebookRequestError(error));
        } catch (IOException | JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, -1, e.toString(), null));
        }
    }

    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
