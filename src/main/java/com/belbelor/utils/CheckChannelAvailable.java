/*
 * GetChannels builds a request for one company, and AsyncChannelsCount sends it off the main
 * thread, parses the reply and stores the counts. The broadcast is sent on the main thread
 * afterwards, whether or not the parse succeeded. The instance fields jsonObj and jsonArrayResult
 * are shared with the inner task and are cleared at the start of each background run.
 */
package com.belbelor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches channel counts for a company, saves them to project preferences and then broadcasts
 * "com.belbelor.CHANNEL_ACTION".
 */
public class CheckChannelAvailable {

    SharedPreferences mPrefs;
    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "CheckChannelAvailable";

    JSONArray jsonArrayResult = null;
    JSONObject jsonObj = null;
    String channels = null;

    public void GetChannels(Context myCtx, String companyid) {

        mPrefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
        String token = tools.LoadProjectPreferences(myCtx, "token");

        String fun = StatDef.pgFunction[37];

        // The routine name from StatDef.pgFunction[37] and companyid are joined as text into the
        // XML routine request, and the same name later keys the array in the reply.
        String pgParameters =
                "<_routines><_routine><_name>" + fun
                        + "</_name><_arguments><p_companyid>"
                        + companyid + "</p_companyid></_arguments><_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine><_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";

        QueryBuilder qb = new QueryBuilder();
        // The request URL is the OS-version-dependent base from tools plus
        // ExecuteReturnSet?value=, with the token from project preferences appended as a &token=
        // parameter.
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

                // Any failure here, whether network, parsing, an empty array or a missing
                // available_channels or total_channels, lands in the outer catch and leaves the
                // saved preferences unchanged.
                String json = ParseObject.getObject(params);

                jsonObj = new JSONObject(json);

                jsonArrayResult = jsonObj.getJSONArray(StatDef.pgFunction[37]);

                JSONObject data = jsonArrayResult.getJSONObject(0);
                int availchannels = data.getInt("available_channels");

                // channel_type is optional and defaults to 1
                int chantype = 1;
                try {
                    chantype = data.getInt("channel_type");

                } catch (JSONException e) {
                }

                int totalchannels = data.getInt("total_channels");


                tools.SaveIntProjectPreferences(myCtx, "AVAILABLE_CHANNELS", availchannels);
                tools.SaveIntProjectPreferences(myCtx, "CHANNEL_TYPE", chantype);
                // All three values are saved only after every read succeeds, so a partial reply
                // never writes a mix of old and new counts.
                tools.SaveIntProjectPreferences(myCtx, "TOTAL_CHANNELS", totalchannels);

                return channels;
            } catch (Exception e) {
                Log.e(LOG_TAG, "FIRST ASYNC EXCEPTION CHANNELS_COUNT");
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Log.i(LOG_TAG, "CHANNELS AVAILABLE: " + result +
                    tools.timeStampTZ(Long.toString(System.currentTimeMillis())));
            Intent i = new Intent("com.belbelor.CHANNEL_ACTION");
            // Values are read back from preferences instead of being taken from the task result,
            // so after a failed fetch the broadcast carries the previously saved counts.
            i.putExtra("AVAILABLE_CHANNELS", tools.LoadIntProjectPreferences(myCtx, "AVAILABLE_CHANNELS"));
            i.putExtra("CHANNEL_TYPE", tools.LoadIntProjectPreferences(myCtx, "CHANNEL_TYPE"));
            LocalBroadcastManager.getInstance(myCtx).sendBroadcast(i);

        }

    }

}
