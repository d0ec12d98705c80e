/*
 * Sends a truck dimension update in the background and reads returnValue from the reply under
 * function 38 from StatDef.pgFunction. The UI-thread step does not use that value, and it calls
 * the callback afterwards.
 */
package com.belbelor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.activity.ActivityHereSetting;
import com.belbelor.webservices.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskTruckUpdateAsync extends AsyncTask<String, Void, String> {

    Context myCtx;

    JSONObject jResult = null;
    JSONObject jObj = null;
    private ActivityHereSetting.UpDimCallback mupDimCallback;

    public TaskTruckUpdateAsync(ActivityHereSetting.UpDimCallback updimCallback, Context ctx) {
        this.mupDimCallback = updimCallback;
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
            // A null reply becomes "", which throws JSONException and is caught below.
            jObj = new JSONObject(_return != null ? _return : "");
            jResult = jObj.getJSONObject(StatDef.pgFunction[38]);
            // Throws JSONException when returnValue is missing or not a number, and that is caught
            // below.
            int jsonResult = jResult.getInt("returnValue");

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Runs after both success and JSONException.
        mupDimCallback.onUpTaskDone();
    }
}
