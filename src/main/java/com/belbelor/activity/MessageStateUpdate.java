/*
 * Pushes a new status for one message to the server and, on confirmation, clears its queued event.
 * UpdateMessageStatus builds an XML routine call from the unit id, message id and status. It wraps
 * the call through QueryBuilder with the stored token and runs UpdateTask in the background.
 * FLAGQUEUESTATUSMSG is false while the request is out; the callback sets it true after a
 * returnValue of "1" or after any exception.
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

public class MessageStateUpdate {
	
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "MessageStatusUpdate";

	SharedPreferences mPrefs;

	int wsType;

	JSONObject jResult = null;
	JSONObject jObj = null;
	
	String jsonResult = "";
	
	String jRequest;
	/**
	 * The callback reads creationDate when it runs, so one instance should carry one update at a
	 * time.
	 */
	String creationDate;
	
	/**
	 * 
	 * @param messageid  Message unique identification number
	 * @param status new message status
	 * @param unitid
	 * @param ctx
	 * @param creationdatestring creation date of the queued event to delete on success
	 */
	public void UpdateMessageStatus(String messageid, String status, String unitid,Context ctx,String creationdatestring){
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		creationDate = creationdatestring;

        String postgrePublicFunctionParameters = "<_routines><_routine><_name>"+ StatDef.pgFunction[7] +"</_name><_arguments>"+
                "<p_unitid>" + unitid + "</p_unitid>"
                + "<p_messageid>"+messageid+"</p_messageid>"
                + "<p_status>"+status+"</p_status>"
                + "</_arguments></_routine><_compression>2</_compression></_routines>";

        QueryBuilder queryBuilder = new QueryBuilder();
        String ws = tools.getUrlbyosversion(ctx).concat("ExecuteScalar?value=");

        String token = tools.LoadProjectPreferences(ctx, "token");
        wsType = 9;

		jRequest = queryBuilder.CreateWSRequest(ws, postgrePublicFunctionParameters, wsType, token);
        new UpdateTask(ctx).execute(jRequest);
        // The false write follows execute. onPostExecute runs on the main thread, so when this is
        // called from there, the callback's true write comes later.
        tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUESTATUSMSG", false);
    }
	
	private class UpdateTask extends AsyncTask<String, Void, String> {
        private Context myCtx;

		public UpdateTask(Context ctx) {
            myCtx = ctx;
		}

		@Override
		protected String doInBackground(String... urls) {

			try {
				return ParseObject.getObject(urls[0]);

			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
				return null;
			}
		}

		@Override
		protected void onPostExecute(String TaskResult) {

			try {
				jObj = new JSONObject(TaskResult);
				jResult = jObj.getJSONObject(StatDef.pgFunction[7]);
				jsonResult = jResult.getString("returnValue");
				// Only "1" deletes the event row whose fld7 equals creationDate. Any other value
				// leaves the row in place and leaves the flag false.
				if(jsonResult.equals("1")){
					//delete it
					String[] whereArgs ={creationDate};
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =?", whereArgs);
					tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUESTATUSMSG", true);
				}
			} catch (Exception e) {
				tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUESTATUSMSG", true);
				Log.e(LOG_TAG, "+error +");
                e.printStackTrace();
			}
		}
	}
}
