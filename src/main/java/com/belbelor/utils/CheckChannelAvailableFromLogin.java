/*
 * Fetches the channel counts for a company with the same request and parsing as
 * CheckChannelAvailable, but keeps the results both in project preferences and in the static
 * StatDef.CHANNELTYPE and StatDef.AVAILABLECHANNEL fields. It only logs them and sends no
 * broadcast. GetChannels builds the query from the stored token and starts AsyncChannelsCount,
 * whose background step writes the values and whose main-thread step logs them.
 */
package com.belbelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckChannelAvailableFromLogin {

    SharedPreferences mPrefs;
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "CheckChannelAvLogin";

    JSONArray jsonArrayResult = null;
    JSONObject jsonObj = null;
    String channels = null;

    public void GetChannels(Context myCtx, String companyid) {

        mPrefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
        String token = tools.LoadProjectPreferences(myCtx, "token");

        String fun = StatDef.pgFunction[37];

        // companyid goes into the XML request as plain text, and the routine name from
        // StatDef.pgFunction[37] also names the array expected in the reply.
        String pgParameters =
                "<_routines><_routine><_name>" + fun
                        + "</_name><_arguments><p_companyid>"
                        + companyid + "</p_companyid></_arguments><_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine><_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";

        QueryBuilder qb = new QueryBuilder();
        qb.setUrlwebservices(tools.getUrlbyosversion(myCtx).concat(
                "ExecuteReturnSet?value="));
        qb.setPgfunction(pgParameters);

        qb.setType(1);

        qb.setToken("&token=".concat(token));

        String query = qb.CreateQuery();

        new AsyncChannelsCount(myCtx).execute(query);

    }

    private class AsyncChannelsCount extends AsyncTask<String, Void, String> {
        private Context myCtx;

        public AsyncChannelsCount(Context c) {
            this.myCtx = c;
        }

        @Override
        protected String doInBackground(String... params) {
            jsonObj = null;
            jsonArrayResult = null;
            try {

                String json = ParseObject.getObject(params);

                jsonObj = new JSONObject(json);

                jsonArrayResult = jsonObj.getJSONArray(StatDef.pgFunction[37]);

                // Only the first element of the reply array is read; an empty array throws and is
                // handled by the outer catch.
                JSONObject data = jsonArrayResult.getJSONObject(0);
                int availchannels = data.getInt("available_channels");

                // channel_type is optional and defaults to 1
                int chantype = 1;
                // A missing channel_type only leaves chantype at 1, while a missing
                // available_channels or total_channels aborts the whole update.
                try {
                    chantype = data.getInt("channel_type");

                } catch (JSONException e) {
                }

                int totalchannels = data.getInt("total_channels");


                tools.SaveIntProjectPreferences(myCtx, "AVAILABLE_CHANNELS", availchannels);
                tools.SaveIntProjectPreferences(myCtx, "CHANNEL_TYPE", chantype);
                tools.SaveIntProjectPreferences(myCtx, "TOTAL_CHANNELS", totalchannels);

                // On any failure neither the preferences nor these statics change.
                StatDef.CHANNELTYPE = chantype;
                StatDef.AVAILABLECHANNEL= availchannels;

                return channels;
            } catch (Exception e) {
                Log.e(LOG_TAG, "FIRST ASYNC EXCEPTION CHANNELS_COUNT");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            // Logs the static fields instead of the task result, so after a failure it reports the
            // values left by an earlier successful run, or the fields' initial values.
            Log.i(LOG_TAG, "CHANNELS AVAILABLE: " +
                    StatDef.AVAILABLECHANNEL + " " + "CHANNEL TYPE: " +  StatDef.CHANNELTYPE + " " +
                    tools.timeStampTZ(Long.toString(System.currentTimeMillis())));


        }

    }



}
