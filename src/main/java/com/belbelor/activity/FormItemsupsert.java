package com.belbelor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONObject;

public class FormItemsupsert {

	String vehicleid;
	public int wsType; 
	private static final String LOG_TAG = "Formitemsupsert";
	private static final boolean DEBUG = false;

	/**
	 * @param String [] jRequest
	 * jRequest[0] = web service request built by QueryBuilder
	 */
	private String[] jRequest={"0","jr1"};
	
	/**
	 * Sends the form items of a task to the web service.
	 * 
	 * @param String items
	 * @param String taskid
	 * @param String Retry
	 * @param String formid
	 * @param long timestamp
	 * @param String insp
	 * @param String queuetype
	 * @param Context ctx
	 */

	public void UpdateTaskFormitems(String items, String taskid, String Retry, String formid,  long timestamp, String insp, String queuetype, Context ctx) {
		String _sql = "<_routines><_routine><_name>" + StatDef.pgFunction[61] + "</_name><_arguments><p_taskid>"
		+ taskid + "</p_taskid><p_formid>" + formid + "</p_formid><p_items>"+ items+ "</p_items></_arguments></_routine><_compression>0</_compression></_routines>";

		QueryBuilder q = new QueryBuilder();
		String urlsoapwebservice = tools.getUrlbyosversion(ctx);
		wsType = 7; 
		// The background task reads jRequest when it runs, so it sends whatever request is stored
		// at that moment.
		jRequest[0] = q.CreateWSRequest(urlsoapwebservice.concat("ExecuteScalar?value="), _sql, wsType,queuetype);
		new UpdateFormitems(ctx,taskid,timestamp,Retry).execute();

	}

	/**
	 * Delete the spesific object/row from formitems queue in database.
	 * 
	 * @param Context context
	 * @param String columname
	 * @param String [] value
	 * @param Uri uri
	 */
	public int deleteRowFormitemsFromQueue(Context context,String columnName, String[] value,Uri uri) {
		String selection = columnName + " =?"; //matches rows where the column equals the given value
		int del = context.getContentResolver().delete(uri, selection, value);
		return del;

	}

	/**
	 * Stores the updated retry count of a queued row.
	 */
	synchronized public void updateRetryFormitemsQueue(Context context,int retry,long timestamp){
		String  _t = String.valueOf(timestamp);
		String _retry = String.valueOf(retry);
		String[] value = {_t};


		ContentValues upd=new ContentValues();
		upd.put("fld3", _retry);

		// Queue rows are keyed by their timestamp; fld3 holds the remaining retry count.
		context.getContentResolver().update(BelbeLorContentProviderSecond.CONTENT_URI_GENERIC,upd, "timestamp" + " =?", value);

	}

	

	private class UpdateFormitems extends AsyncTask<String[], Void, String> {
		
		private Context myCtx;
		private long  myTimestamp;
		private String myRetry;
		int myTaskid;
		String resback;
		
		
		JSONObject jObj = null;
		JSONObject jResult = null;
		private String result;
		


		public UpdateFormitems(Context ctx, String taskid, long timestamp, String retry) {
			myCtx = ctx;
			// A non-numeric taskid throws here, on the caller's thread, before the task starts.
			myTaskid = Integer.parseInt(taskid);
			myTimestamp = timestamp;
			myRetry = retry;
		}

		@Override
		protected String doInBackground(String[]... urlField) {
			
			try{

				result = ParseObject.getObject(jRequest);
				jObj = new JSONObject(result);

				jResult = jObj.getJSONObject(StatDef.pgFunction[61]);

				// Success only when the server echoes back this task's id; any other returnValue
				// counts as a failed attempt and uses up one retry.
				if(jResult.getInt("returnValue") == myTaskid){
					resback = "1";
				}
				else{
					resback = "0";
				}


			}

			catch(Exception e){
				final String TAG = "Formitemsupsert";
				Log.e(TAG, "ASYNC EXCEPTION");
				resback = "0";
				return resback;

			}

			return resback;
		}

		protected void onPostExecute(String feed) {

			if(feed != null) {

				
				if(feed.equals("1")) {
					
					// A confirmed upload removes the queued row so it is not sent again.
					String[] _toDelete = {Long.toString(myTimestamp)};
					deleteRowFormitemsFromQueue(myCtx,"timestamp",_toDelete,BelbeLorContentProviderSecond.CONTENT_URI_GENERIC);	
					
				} else {

					int _retryInteger = Integer.parseInt(myRetry);
					// Each failure lowers the count by one. A starting count of 3 gives three
					// attempts: 3 to 2, 2 to 1, then 1 to 0, which drops the row.
					int _retryNew =	--_retryInteger;
					if(_retryNew == 0){

						String[] _toDelete = {Long.toString(myTimestamp)};
						deleteRowFormitemsFromQueue(myCtx,"timestamp",_toDelete,BelbeLorContentProviderSecond.CONTENT_URI_GENERIC);

					}
					else

						updateRetryFormitemsQueue(myCtx,_retryNew,myTimestamp);

				}
			}
		}
	}
}
