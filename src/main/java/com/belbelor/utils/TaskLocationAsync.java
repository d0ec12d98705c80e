/*
 * Reads the reply to a location insert in the background, then on the UI thread stores the
 * returned id in StatDef.locationid together with coordinates taken from StatDef.timesheetArray.
 * The fragment callback runs after the JSON handling.
 */
package com.belbelor.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.fragment.LocationFragment;
import com.belbelor.webservices.ParseObject;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskLocationAsync extends AsyncTask<String, Void, String> {

    JSONObject jResult = null;
    JSONObject jObj = null;
    String jsonResult = "";

    private LocationFragment.FragmentCallback mFragmentCallback;

    public TaskLocationAsync(LocationFragment.FragmentCallback fragmentCallback) {
        this.mFragmentCallback = fragmentCallback;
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
            // A null reply becomes "", which fails to parse and lands in the JSONException catch.
            jObj = new JSONObject(_return == null ? "" : _return);
            // gpsb_location_insert
            jResult = jObj.getJSONObject("gpsb_location_insert");

            jsonResult = jResult.getString("returnValue");
            StatDef.locationid = jsonResult;
            // Slots 7 and 8 of timesheetArray hold the latitude and longitude saved with the new
            // location id.
            StatDef.locationidlat = Double.parseDouble(StatDef.timesheetArray[7]);
            StatDef.locationidlng = Double.parseDouble(StatDef.timesheetArray[8]);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // Reached after success and after any JSONException.
        mFragmentCallback.onTaskDone();

    }
}
