package com.belbelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.activity.ActivitySensorsNew;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.webservices.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the unit's raw sensor values of today (routine pgFunction[44]) and replaces the sensor
 * history rows that ActivityGraph plots with them. The callback always fires on the UI thread,
 * even if the request failed.
 */
public class SensorValuesAsync extends AsyncTask<String, Void, String> {

    private static final String LOG_TAG = "SensorValuesAsync";
    JSONArray jResult = null;
    JSONObject jObj = null;
    Context myCtx;
    private ActivitySensorsNew.SensorValueCallback mSensorCallback;
    private List<ContentValues> mValueSensorList;

    public SensorValuesAsync(ActivitySensorsNew.SensorValueCallback sensorCallback, Context ctx) {
        this.mSensorCallback = sensorCallback;
        this.myCtx = ctx;
    }

    /**
     * Each row's sensordata holds the raw readings separated by commas; the first four become
     * one history row at the row's time_indicator. A row whose sensordata is "null" is skipped.
     */
    @Override
    protected String doInBackground(String... uri) {
        String s = null;
        try {
            s = ParseObject.getObject(uri[0]);
            jObj = new JSONObject(s);
            jResult = jObj.getJSONArray(StatDef.pgFunction[44]);
            String unitid = tools.LoadProjectPreferences(myCtx, "unitid");

            List<ContentValues> valueList = new ArrayList<ContentValues>();
            for (int i = 0; i < jResult.length(); i++) {
                JSONObject jRow = jResult.getJSONObject(i);
                String sensordata = jRow.getString("sensordata");
                if (sensordata.equals("null")) {
                    continue;
                }
                String[] raw = sensordata.split(",");

                ContentValues values = new ContentValues();
                values.put("SENSOR_HISTORY_UNIT_ID", unitid);
                values.put("SENSOR_HISTORY_TIME_INDICATOR", jRow.getString("time_indicator"));
                values.put("SENSOR_HISTORY_SENSORDATA", "");
                values.put("SENSOR_HISTORY_SENSOR1", convertFromOffsetValue(raw[0]));
                values.put("SENSOR_HISTORY_SENSOR2", convertFromOffsetValue(raw[1]));
                values.put("SENSOR_HISTORY_SENSOR3", convertFromOffsetValue(raw[2]));
                values.put("SENSOR_HISTORY_SENSOR4", convertFromOffsetValue(raw[3]));
                valueList.add(values);
            }
            mValueSensorList = valueList;

        } catch (Exception e) {
            Log.e(LOG_TAG, "ASYNC EXCEPTION");
        }
        return s;
    }

    /**
     * The stored rows are replaced only when the whole reply was read.
     */
    @Override
    protected void onPostExecute(final String _return) {
        try {
            if (mValueSensorList != null) {
                ContentValues[] arrValues = new ContentValues[mValueSensorList.size()];
                mValueSensorList.toArray(arrValues);
                myCtx.getContentResolver().delete(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, null, null);
                myCtx.getContentResolver().bulkInsert(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, arrValues);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "+sensor insert error +");
            e.printStackTrace();
        }

        mSensorCallback.onTaskDone();
    }

    /**
     * A raw reading as the history rows keep it, in degrees Celsius (tools.convertFromOffsetValue).
     */
    private String convertFromOffsetValue(String value) {
        return tools.convertFromOffsetValue(Float.parseFloat(value.trim()));
    }
}
