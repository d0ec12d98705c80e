/*
 * Sends a scheduled-time update in the background and parses the reply under function 39 from
 * StatDef.pgFunction. The callback runs only when the reply is missing or unreadable.
 */
package com.belbelor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.adapter.TimeLineAdapter;
import com.belbelor.webservices.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for update schedule time
 *
 */
public class TaskUpdateScheduledtimeAsync extends AsyncTask<String, Void, String> {

    Context myCtx;

    JSONObject jResult = null;
    JSONObject jObj = null;
    private TimeLineAdapter.UpSchedCallback mupSchedCallback;

    public TaskUpdateScheduledtimeAsync(TimeLineAdapter.UpSchedCallback upSchedCallback, Context ctx) {
        this.mupSchedCallback = upSchedCallback;
        this.myCtx = ctx;
    }

    @Override
    protected String doInBackground(String... uri) {
        String s = null;
        try {
            s = ParseObject.getObject(uri[0]);

        } catch (Exception e) {
            Log.e("ASYNCTASK", "ASYNC EXCEPTION");
        }
        return s;
    }

    @Override
    protected void onPostExecute(final String _return) {
        try {
            // Turns a missing reply into a JSONException so that it shares the failure path below.
            if (_return == null) throw new JSONException("No response");
            jObj = new JSONObject(_return);
            jResult = jObj.getJSONObject(StatDef.pgFunction[39]);
            int jsonResult = jResult.getInt("returnValue");

        } catch (JSONException e1) {
            e1.printStackTrace();

            // Code 3 reports the failure. A successful parse returns without calling the callback.
            mupSchedCallback.onTaskDone(3);
        }
    }
}
