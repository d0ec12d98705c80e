/*
 * Reports a task status change to the server, and removes the matching local queue row once the
 * server confirms it. UpdateTaskStatus builds an XML routines request for StatDef.pgFunction[5]
 * using a timestamp derived from creationDate. When the status is "2" it adds a gpsb_task_start
 * routine, wraps everything through QueryBuilder into jRequest[0], starts UpdateTask and sets
 * FLAGQUEUESTATUSTASK to false. UpdateTask fetches the response through ParseObject.getObject and
 * reads returnValue either under resultSet or at the top level. On "true" it deletes event rows
 * whose fld7 equals creationDate and sets the flag back to true.
 */
package com.belbelor.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONObject;

public class TaskStatusUpdate {
	private static final String LOG_TAG = "TaskStatusUpdate";
	private static final boolean DEBUG = false;

	/**
	 * These fields are static, so every instance writes the same ones, and they only hold the most
	 * recently parsed response.
	 */
	static JSONObject jResult1 = null;
	static JSONObject jResult = null;
	static JSONObject jObj = null;
	static String jsonResult = "";

	String vehicleid, startTask;
	String creationtaskDate;

	/**
	 * onPostExecute reads this field's element 0 as the response key. The local request string
	 * inside UpdateTaskStatus hides it.
	 */
	private String[] request = { StatDef.pgFunction[5]};
	/**
	 * Element 0 is replaced by the built request, and "jr1" is passed to ParseObject.getObject
	 * unchanged.
	 */
	private String[] jRequest = { "0", "jr1" };
	String creationDate;

	public int wsType;

	public void UpdateTaskStatus(String taskid, String taskstatus, String hashid,
			String baseurl, Context myCtx, String creationDate) {

		vehicleid = tools.LoadProjectPreferences(myCtx, "vehicleid");
		this.creationDate = creationDate;
		// The raw creationDate is kept for matching the queue row on success, and the formatted
		// timestamp goes into the XML.
		creationtaskDate = tools.timeStampTZ(creationDate);
		// taskstatus must not be null. Status "2" also sends a start routine using the same
		// timestamp.
		if(taskstatus.equals("2")) {
			 startTask = "<_routine><_name>gpsb_task_start</_name><_arguments><p_taskid>"
						+ taskid
						+ "</p_taskid>"
						+ "<p_vehicleid></p_vehicleid><p_timestarted>"
						+ creationtaskDate
						+ "</p_timestarted>"
						+ "</_arguments></_routine>";
		}else {
			startTask = "";
		}

		String request = "<_routines><_routine><_name>" + StatDef.pgFunction[5]
				+ "</_name><_arguments><p_taskid>" + taskid
				+ "</p_taskid><p_sendingstatus>null</p_sendingstatus>"
				+ "<p_taskstatus>" + taskstatus
				+ "</p_taskstatus><p_taskstatusmodified>"
				+ creationtaskDate
				+ "</p_taskstatusmodified>"
				+ "</_arguments>"
				+ "</_routine>"
				+ startTask
				+ "<_compression>2</_compression></_routines>";

		QueryBuilder qb = new QueryBuilder();
		wsType = 7;
		jRequest[0] = qb.CreateWSRequest(baseurl.concat("ExecuteScalar?value="), request, wsType, hashid);
		new UpdateTask(myCtx).execute();
		// Set right after the task starts. It stays false while the request is in flight and also
		// after a reply other than "true", and goes back to true only on success or on an
		// exception.
		tools.SaveBooleanProjectPreferences(myCtx,"FLAGQUEUESTATUSTASK",false);

	}

	private class UpdateTask extends AsyncTask<String[], Void, String> {

		private Context myCtx;

		public UpdateTask(Context myCtx) {

			this.myCtx = myCtx;
		}


		@Override
		protected String doInBackground(String[]... param) {
			try {
				String jResp = ParseObject.getObject(jRequest);

				return jResp;
			} catch (Exception ex) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				// A null result, meaning the fetch failed, throws here, and the catch sets the
				// flag back to true.
				if (result.contains("resultSet")) {
					jObj = new JSONObject(result);
					jResult = jObj.getJSONObject("resultSet");
					jResult1 = jResult.getJSONObject(request[0]);
					jsonResult = jResult1.getString("returnValue");
				} else {

					jObj = new JSONObject(result);
					jResult = jObj.getJSONObject(request[0]);
					jsonResult = jResult.getString("returnValue");
					Log.d(LOG_TAG, "Task update result: " + jsonResult);
				}
				// Removes the queued status row for this change, matched by its original creation
				// date in fld7.
				if (jsonResult.equals("true")) {
					String selection;
					String[] args_date = new String[]{creationDate};
					selection = "fld7 =?";
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, selection, args_date);
					tools.SaveBooleanProjectPreferences(myCtx,"FLAGQUEUESTATUSTASK",true);


				}

			} catch (Exception e) {
				tools.SaveBooleanProjectPreferences(myCtx,"FLAGQUEUESTATUSTASK",true);
				Log.e(LOG_TAG, "+error +");
				e.printStackTrace();
			}
		}
	}

}
