/*
 * Sends a block of log text to the server with the time span it covers and the user's person id.
 * It removes the local log file once the server reports that rows were written. InsertLogindb
 * builds the XML routine call and starts InsertLog only when a token is stored. InsertLog fetches
 * the response in the background and, on the UI thread, reads returnValue from the routine's JSON
 * object; a value above 0 calls Readandsendlogtodb.Deletelogfile.
 */
package com.belbelor.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.webservices.HereConnectClient;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SendLogtodb {

	/**
	 * Results of the last parse, overwritten by each InsertLog run.
	 */
	JSONObject jObj = null;
	String jsonResult = "";
	JSONObject jResult = null;
	
	/***************************************************/
	/*build the XML request with the log content*/
	/*and send it to the server*/
	/***************************************************/
	public void InsertLogindb(Context ctx, String log) {
		
		//Fill external data with token and p array
		// qb - query builder 
			final QueryBuilder qb = new QueryBuilder();	
			// The span runs from StatDef.STARTLOGTS to the current time, both converted by
			// tools.timeStampTZ.
			final String startdate = tools.timeStampTZ(Long.toString(StatDef.STARTLOGTS));
			final String Enddate =  tools.timeStampTZ(Long.toString(System.currentTimeMillis()));
			final String personid = tools.LoadProjectPreferences(ctx, "personid");
	    	final String token = tools.LoadProjectPreferences(ctx, "token");
		   
		 		final String externalData = 
                        "<_routines><_routine><_name>"+
                        StatDef.pgFunction[67]+
                        		"</_name><_arguments><p_startdate>%s</p_startdate>"
                        +   "<p_enddate>%s</p_enddate>"
                        +   "<p_log>%s</p_log>"
		                +	"<s_personid>%s</s_personid>"
                        +   "</_arguments> <_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine><_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>0</_compression></_routines>";
        		
		        	//send only with a token
		        	if (token.equals("")==false){
                       // Reached only with a non-empty token; without one nothing is sent and the
                       // log file stays. The log text fills p_log as given.
                       String postData = String.format(externalData,
														startdate,
														Enddate,
														log,
														personid
                        );           
		        	// The request targets ExecuteScalar with type 1 and the token.
		        	final String query=qb.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteScalar?value="), postData, 1,token);
		       //run async  		        
		        	final InsertLog newInsertLog = new InsertLog(ctx);
		        	newInsertLog.execute(new String[] { query });
		        	}
	       	
			}
	
	/*other insertion part to server*/
	private class InsertLog extends AsyncTask<String, Void, String> {
		
		private Context myCtx;
		public InsertLog(Context ctx){
	    this.myCtx=ctx;
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// A request failure is logged and returns null instead of a response.
				String stringa = ParseObject.getObject(params[0]);
				return stringa;
			} catch (Exception e) {
				Log.e(HereConnectClient.LOG_TAG, "ASYNC EXCEPTION");
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				jObj = new JSONObject(result);
				jResult = jObj.getJSONObject(StatDef.pgFunction[67]);
				jsonResult = jResult.getString("returnValue");
				// affectedrows stays -1 when returnValue is not a number, so the file is kept.
				int affectedrows = -1;
				try {
					affectedrows = jResult.getInt("returnValue");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i(HereConnectClient.LOG_TAG, "Timesheet Query result: "
						+ jsonResult);
                // Only a positive count deletes the file; 0 or -1 keeps it for the next send.
                if(affectedrows>0){
				//remove the sent log file
					Readandsendlogtodb.Deletelogfile(myCtx);
				} 
               
			    }		
			 catch (Exception e) {
					Log.e(HereConnectClient.LOG_TAG, "+error +");
					e.printStackTrace();
					// The log file is kept on this path, so its contents remain for another attempt.
				}	
			
		}
	}
}
