/*
 * Checks whether the server holds a newer release than the running build and, if it does, opens a
 * popup activity. CheckLastRelease builds a routine request that names function 47 from
 * StatDef.pgFunction and carries the app id, then turns it into a URL with the stored token and
 * hands it to AsyncCheckLastRelease. The background step reads vernum from the first row of the
 * reply, and the UI-thread step compares it with the caller's versionCode. jObj and jResult are
 * static, so every instance shares them.
 */
package com.belbelor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.activity.ActivityPopupLastRelDialog;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskCheckLastRelease {

    private static final String LOG_TAG = "TaskChecklastRel";

    private static final boolean DEBUG = false;

    static JSONObject jObj;

    static JSONArray jResult;

    static String jsonName = StatDef.pgFunction[47];

    private SharedPreferences mPrefs;



    public void CheckLastRelease(Context myCtx, String appid, int versionCode) {

        String token = tools.LoadProjectPreferences(myCtx, "token");
        Context _context = myCtx;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(_context);

        //Build WebService
        String xmlString = String
                .format(
                        "<_routines><_routine><_name>" + StatDef.pgFunction[47]
                                + "</_name><_arguments><p_appid>%s</p_appid><s_personid></s_personid></_arguments><_options><_writeSchema>1</_writeSchema></_options></_routine><_compression>2</_compression><_returnType>json</_returnType></_routines>",
                        appid);
        QueryBuilder q = new QueryBuilder();
        q.setUrlwebservices(tools.getUrlbyosversion(myCtx).concat(
                "ExecuteReturnSet?value="));
        q.setPgfunction(xmlString);
        q.setType(1);
        q.setToken("&token=".concat(token));
        String url = q.CreateQuery();

        // The call returns at once, and the comparison and any popup happen later on the UI
        // thread.
        new AsyncCheckLastRelease(myCtx,appid ,versionCode).execute(url);

    }

    private class AsyncCheckLastRelease extends AsyncTask<String, Void, Integer> {

        private String myAppid;
        private Context myCtx;
        private int myVersioncode;


        public AsyncCheckLastRelease(Context myCtx, String appid, int versioncode) {
            this.myCtx = myCtx;
            this.myAppid = appid;
            this.myVersioncode =versioncode;
        }

        @Override
        protected Integer doInBackground(String... uri) {

            int vernum=0;

            try {
                String s = ParseObject.getObject(uri);
                jObj = new JSONObject(s);

                // The reply array is keyed by the same function name that the request asked for.
                jResult = jObj.getJSONArray(jsonName);

                if (jResult.length() > 0) {

                    JSONObject jObject = jResult.getJSONObject(0);

                    // The appversion value is read but not kept, so a row without it throws and
                    // vernum stays 0.
                    jObject.getString("appversion");
                    vernum = jObject.getInt("vernum");

                }

            } catch (Exception e) {
                Log.d(LOG_TAG, "ASYNC EXCEPTION");
            }

            // Stays 0 when the array is empty or anything above throws, so no popup follows.
            return vernum;
        }

        @Override
        protected void onPostExecute(final Integer vernum) {
            // With vernum 12 and myVersioncode 10 the popup opens, and with 10 and 10 it does not.
            if (vernum > myVersioncode) {

                Intent in = new Intent(myCtx, ActivityPopupLastRelDialog.class);
                // The flag is needed because myCtx may be a non-activity context, and starting an
                // activity from one requires a new task.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myCtx.startActivity(in);
            }
        }

    }

}
