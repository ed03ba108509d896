// Stand-in for the Facebook SDK's Graph task: runs one Graph request off the main thread and answers its callback on the main thread.
package com.facebook;

import android.os.AsyncTask;

public class GraphRequestAsyncTask extends AsyncTask<Void, Void, GraphResponse> {
    private final GraphRequest mRequest;

    GraphRequestAsyncTask(GraphRequest request) {
        mRequest = request;
    }

    @Override
    protected GraphResponse doInBackground(Void... params) {
        return GraphResponse.execute(mRequest.newCall());
    }

    @Override
    protected void onPostExecute(GraphResponse response) {
        mRequest.getCallback().onCompleted(response);
    }
}
