/*
 * Sends one message from a unit to the server and, once a reply parses, clears its queued event.
 * InsertMessageFromUnit base64-encodes the text and embeds it in an XML routine call. It wraps the
 * call through QueryBuilder with the stored token and runs InsertMessageToS in the background. The
 * callback deletes the event row whose fld7 matches eventCreationDate and sets that message's
 * state to "1". FLAGQUEUEINSMSG is false while a request is out and is set true after the reply,
 * whether it succeeds or fails.
 */
package com.belbelor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class MessageInsert {
	
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "MessageInsert";
	

    SharedPreferences mPrefs;

	int wsType;

	JSONObject jResult = null;
	JSONObject jObj = null;
	
	String jsonResult = "";
	String jRequest;
	
	String messageConverted;
	String base64;
	
	String creationDate;
	/**
	 * The callback reads eventCreationDate when it runs, so a second call on the same instance
	 * before the first reply arrives replaces the value the first callback uses.
	 */
	String eventCreationDate;
	
	public void InsertMessageFromUnit(String senderid, String unitid,String message, String creationdate, String eventcreationdate,Context ctx){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		this.creationDate = creationdate;
		this.eventCreationDate = eventcreationdate;

		String date = tools.timeStampTZ(creationdate);
		
		//Encoding message as base64 of its UTF-8 bytes.
		messageConverted = message;
		try {
			// Base64.DEFAULT wraps long output into lines and ends it with a newline, and the text
			// goes into the XML as is. UTF-8 support is required on Android, so the catch is not
			// expected to run.
			base64 = Base64.encodeToString(messageConverted.getBytes("UTF-8"), Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

        String postgrePublicFunctionParameters = "<_routines><_routine><_name>"+ StatDef.pgFunction[6] +"</_name><_arguments>"+
                "<p_senderid>"+senderid+"</p_senderid><p_message>"+base64+"</p_message><p_unitid>"+
                unitid+"</p_unitid><p_creationdate>"+date+
                "</p_creationdate><p_direction>"+0+"</p_direction><p_state>1</p_state>"+
                "</_arguments><_options><_encoding field= \"p_message\"  isentry= \"1\">1</_encoding></_options></_routine><_compression>2</_compression></_routines>";

        QueryBuilder queryBuilder = new QueryBuilder();
        String ws = tools.getUrlbyosversion(ctx).concat("ExecuteScalar?value=");

        String token = tools.LoadProjectPreferences(ctx, "token");
        wsType = 8;
		jRequest = queryBuilder.CreateWSRequest(ws, postgrePublicFunctionParameters, wsType, token);
        new InsertMessageToS(ctx).execute(jRequest);
        // Runs after execute returns. onPostExecute is delivered on the main thread, so when this
        // is called from there, this false write lands before the callback can set the flag back
        // to true.
        tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEINSMSG", false);
	}
	
	private class InsertMessageToS extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public InsertMessageToS(Context ctx) {
			myCtx = ctx;
		}

		@Override
		protected String doInBackground(String... urls) {

			try {
				return ParseObject.getObject(urls[0]);

			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String TaskResult) {

			try {
				// A null result from a failed request makes parsing throw into the catch. Any
				// reply carrying the routine's returnValue counts as success, whatever that value
				// is.
				jObj = new JSONObject(TaskResult);
				jResult = jObj.getJSONObject(StatDef.pgFunction[6]);
				jsonResult = jResult.getString("returnValue");
	            //delete it
	            String[] whereArgs ={eventCreationDate};
	            myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =?", whereArgs);
	            tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSMSG", true);
	            // Matches the message row by eventCreationDate, the same value used to delete the
	            // event.
	            changeStateMessage(myCtx,whereArgs[0],"1");
			} catch (Exception e) {
				e.printStackTrace();
				tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSMSG", true);
			}
		}
	}
	
	public synchronized void changeStateMessage(Context ctx,String creationdatestring,String newState){
		String[] args ={creationdatestring};
		ContentValues values = new ContentValues();
		values.put("state", newState);
		ctx.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_MESSAGE, values, "creationdate =?", args);
	
	}
	
}
