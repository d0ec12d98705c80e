/*
 * Sends a delivery sheet's real delivered quantity to the web service and removes the matching
 * queued event row once the service confirms it. UpdateRealDeliveredQuantity either deletes the
 * row at once for an empty quantity, or builds an ExecuteScalar routine request and starts
 * UpdateDeliverySheetRealQta. That task fetches the reply in the background, then on the main
 * thread compares the returned value with the sheet id. The FLAGQUEUEUPDDELIVERYSHEET project
 * preference is set false when a request starts and true when its reply brings a match or an
 * error.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONObject;

/**
 * Sends the delivered quantity of a delivery sheet to the web service.
 *
 */
public class DeliverySheetRealQuantityUpdate {
    private static final String LOG_TAG = "DelSheetRQUpdate";
    private static final boolean DEBUG = false;

    SharedPreferences mPrefs;

    public DeliverySheetRealQuantityUpdate() {
        super();
    }

    // method that update real quantity service
    public void UpdateRealDeliveredQuantity(Context mCtx, String mycompanyid, String deliverysheetid,
                                            String realquantity, String creationdate) {

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);

        String jsonRequested, pgFunction = null;
        jsonRequested = null;

        // An empty quantity sends nothing and drops the queued row whose fld7 equals creationdate;
        // realquantity must not be null here.
        if (realquantity.equals("")) {
            String[] arg = {creationdate};
            tools.deleteRowGeneric(mCtx, "fld7 =?", arg, BelbeLorContentProvider.CONTENT_URI_EVENT);
        } else {
            // Value 9 for JSON Request
            pgFunction = "<_routines><_routine><_name>" + StatDef.pgFunction[31] + "</_name><_arguments><p_companyid>"
                    + mycompanyid + "</p_companyid><p_deliverysheetid>" + deliverysheetid
                    + "</p_deliverysheetid><p_realquantity>" + realquantity
                    + "</p_realquantity></_arguments></_routine><_compression>2</_compression></_routines>";
            QueryBuilder httpReq = new QueryBuilder();
            String wstoken = tools.LoadProjectPreferences(mCtx, "token");

            // Request type 9 and the ExecuteScalar endpoint are used with routine
            // StatDef.pgFunction[31]; the token comes from project preferences.
            jsonRequested = httpReq.CreateWSRequest(
                    tools.getUrlbyosversion(mCtx).concat("ExecuteScalar?value="), pgFunction,
                    9, wstoken);
            // creationdate and deliverysheetid travel with the task so the reply can be matched
            // and the right row deleted.
            UpdateDeliverySheetRealQta task = new UpdateDeliverySheetRealQta(mCtx, creationdate, deliverysheetid);
            task.execute(jsonRequested);
            // The flag is written after execute, but onPostExecute is delivered later on the main
            // thread, so when this method runs on the main thread the reply handler always sees
            // this false first.
            tools.SaveBooleanProjectPreferences(mCtx, "FLAGQUEUEUPDDELIVERYSHEET", false);
        }
    }

    private class UpdateDeliverySheetRealQta extends AsyncTask<String, Void, String> {

        private Context myCtx;
        private String myCreationdate, myDeliverysheetid;

        public UpdateDeliverySheetRealQta(Context myCtx, String mycreationdate, String mydeliverysheetid) {
            this.myCtx = myCtx;
            this.myCreationdate = mycreationdate;
            this.myDeliverysheetid = mydeliverysheetid;
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                String response;
                // A failed request returns null, which makes the JSON parse in onPostExecute throw
                // and take its catch path.
                response = ParseObject.getObject(arg0[0]);
                if (DEBUG)
                    Log.v(LOG_TAG, "UpdateRealQuantityAsync.doInBackGround response = " + response);
                return response;
            } catch (Exception e) {
                Log.e(LOG_TAG, "ASYNC EXCEPTION");
                return null;
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                JSONObject jObj = new JSONObject(result);
                JSONObject jo = jObj.getJSONObject(StatDef.pgFunction[31]);
                String ret = jo.getString("returnValue");
                if (DEBUG)
                    Log.v(LOG_TAG, "UpdateRealQuantityAsync.onPostExecute result = " + ret);
                // Only an exact match deletes the row and sets the flag. For example, sheet 57
                // with returnValue 57 deletes it, while returnValue 0 leaves the row queued and
                // the flag false.
                if (ret.equals(myDeliverysheetid)) {
                    // deletion table row that have been updated
                    String[] arg = {myCreationdate};
                    myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =?", arg);
                    tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEUPDDELIVERYSHEET", true);
                    if (DEBUG)
                        Log.v(LOG_TAG, "DELETION ROW DELIVERY SHEET REAL Q ");
                }

            } catch (Exception e) {
                // Any parse or delete failure also sets the flag true, while the event row stays
                // in place.
                tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEUPDDELIVERYSHEET", true);
                e.printStackTrace();

            }

        }
    }

}
