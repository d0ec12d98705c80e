/*
 * Fetches a truck's dimensions, checks that they fall within fixed ranges, and stores them as map
 * preferences, or shows a toast when they are invalid or unreadable. The network call runs in the
 * background, and parsing, saving and toasts run on the UI thread. Only the first row of the reply
 * is used.
 */
package com.belbelor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.belbelor.R;
import com.belbelor.activity.ActivityHereSetting;
import com.belbelor.webservices.ParseObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task for getting truck dimensions
 *
 */
public class TaskTruckDimensionsAsync extends AsyncTask<String, Void, String> {

    JSONArray jsonArrayResult = null;
    JSONObject jObj = null;
    Context myCtx;
    private ActivityHereSetting.DimCallback mDimCallback;

    public TaskTruckDimensionsAsync(ActivityHereSetting.DimCallback dimCallback, Context ctx) {
        this.mDimCallback = dimCallback;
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
            jObj = new JSONObject(_return);
            // The array is keyed by function 40 from StatDef.pgFunction.
            jsonArrayResult = jObj.getJSONArray(StatDef.pgFunction[40]);
            JSONObject jTask = jsonArrayResult.getJSONObject(0);
            String weightString = jTask.getString("weight");
            String lengthString = jTask.getString("length");
            String widthString = jTask.getString("width");
            String heightString = jTask.getString("height");

            float weight = 0;
            float lengt = 0;
            float width = 0;
            float height = 0;

            // The parses stop at the first bad value, so that value and the ones after it stay 0
            // and fail the range check. For example, width "abc" leaves width and height at 0.
            try {
                weight = Float.valueOf(weightString);
                lengt = Float.valueOf(lengthString);
                width = Float.valueOf(widthString);
                height = Float.valueOf(heightString);

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // All bounds are inclusive. Weight must be 3.5 to 100.1, length 5 to 24, width 1.79 to
            // 2.6 and height 2 to 5. Values 12, 16.5, 2.55 and 4 pass, while a width of 2.7 fails.
            boolean problem = !(weight >= 3.5F && weight <= 100.1F && lengt >= 5 && lengt <= 24 && width >= 1.79F && width <= 2.6F && height >= 2 && height <= 5);

            if (!problem) {
                // The server's original strings are saved, not the parsed floats.
                tools.SavePreferences(myCtx, "PREF_MAPTRUCKWEIGHT", weightString);
                tools.SavePreferences(myCtx, "PREF_MAPTRUCKLENGTH", lengthString);
                tools.SavePreferences(myCtx, "PREF_MAPTRUCKWIDTH", widthString);
                tools.SavePreferences(myCtx, "PREF_MAPTRUCKHEIGHT", heightString);
            } else {
                String txtreturn = myCtx.getResources()
                        .getString(R.string.invaliddimensions);
                Toast.makeText(myCtx, txtreturn, Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            String txtreturn = myCtx.getResources().getString(
                    R.string.errordimensions);
            Toast.makeText(myCtx, txtreturn, Toast.LENGTH_LONG).show();
        } catch (NullPointerException e1) {

            String txtreturn = myCtx.getResources().getString(
                    R.string.errordimensions);
            Toast.makeText(myCtx, txtreturn, Toast.LENGTH_LONG).show();
        }

        // Runs after each outcome handled above.
        mDimCallback.onTaskDone();

    }

}
