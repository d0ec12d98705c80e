/*
 * Sends one task's remark, signature, vehicle id and signee to the server, and queues the update
 * locally when sending fails. updateTaskOption deletes earlier queued event rows for the task,
 * builds the XML routines body in postData and the target in requestString, then starts
 * AsyncUpdateTaskOption. That task posts both on a background thread and reads returnValue from
 * the response. Instance fields carry the call's task id, remark, signature and signee through to
 * onPostExecute, which uses them to queue the update again.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class TaskOptionInsert {
	private static final String LOG_TAG = "TaskOptionInsert";
	private static final boolean DEBUG =  false;

    public SharedPreferences prefs;
	int wsType;

	JSONObject jResult = null;
	JSONObject jObj = null;
	private String[] jRequest = new String[2];
	private String requestString = null;
	/**
	 * requestString and postData are exactly what doInBackground posts. Both are set in
	 * updateTaskOption before the task is started.
	 */
	private String postData = null;

	String encodedUrl;
	String taskid;
	String signee;
	String remark, signature;
	String gpsb_task_option_update,gpsb_task_signature;


	/**
	 * enctrequestString is the remark text, and signatureOfDriver is the signature value.
	 */
	public void updateTaskOption(Context myCtx, String intaskid, String enctrequestString,String signatureOfDriver,String signee) {
		
		prefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
		String baseUrl =tools.getUrlbyosversion(myCtx);
		String vehicleid =tools.LoadProjectPreferences(myCtx, "vehicleid");
		this.taskid = intaskid ;
		this.signee = signee;
		this.remark = enctrequestString;
		this.signature = signatureOfDriver;

		// With no task id, event rows are deleted by matching the remark against fld3 instead.
		if(intaskid==null) {

			try {

				String selection = "fld3 =? ";

				String[] args = {enctrequestString};

				int numDeleted = myCtx.getContentResolver().delete(
						BelbeLorContentProvider.CONTENT_URI_EVENT, selection, args);
				Log.d(LOG_TAG, "DELETED ROWS :" + numDeleted);
			} catch (Exception e) {

				e.printStackTrace();
				Log.d(LOG_TAG, "FAILED TO DELETED ROWS REMARK EVENT NULL ID");
			}
		}

		// Deletes queued rows of type "10" for this task id, the same type and id that
		// onPostExecute adds when sending fails.
		try {
			String[] args = {"10",taskid};
			String selection = "eventid =? AND fld2 =? ";
			int numDeleted = myCtx.getContentResolver().delete(
					BelbeLorContentProvider.CONTENT_URI_EVENT, selection, args);
			Log.d(LOG_TAG, "DELETED ROWS :" + numDeleted);
		} catch (Exception e) {

			e.printStackTrace();
			Log.d(LOG_TAG, "FAILED TO DELETED ROWS REMARK EVENT ");
		}

		try {
			encodedUrl = URLEncoder.encode(enctrequestString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	gpsb_task_option_update =
	"<_routines><_routine><_name>" + StatDef.pgFunction[26]
	 + "</_name><_arguments><p_taskid >" + intaskid
			+ "</p_taskid><p_remark><HTMLencode>Hello</HTMLencode></p_remark><p_signature >" + signatureOfDriver + "</p_signature >"
			+ "<p_vehicleid >" + vehicleid + "</p_vehicleid >"
			+ "<p_signee>" + signee + "</p_signee>"+ "</_arguments>"+
			"<_options><_encoding field= \"p_signature\"  isentry= \"1\">1</_encoding></_options>"+ "</_routine>"+
			"<_compression>2</_compression></_routines>";


		try {

			// The remark and signature are passed as format arguments, so a '%' in them is copied
			// as it is. The body asks for json as the return type with compression 0.
			postData = String
					.format("<_routines><_routine><_name>"
							+ "gpsb_task_option_update"
							 + "</_name><_arguments><p_taskid>"
							+ intaskid
							+ "</p_taskid><p_remark>"
							+ "%s"
							+ "</p_remark><p_signature>"
							+ "%s"
							+ "</p_signature><p_vehicleid>"
							+vehicleid
							+"</p_vehicleid><p_signee>"
							+ signee
							+ "</p_signee></_arguments></_routine>"
							+ "<_returnType>json</_returnType><_compression>0</_compression></_routines>",enctrequestString,signatureOfDriver);

		} catch (Exception e) {
			e.printStackTrace();
		}
		wsType = 8;


		QueryBuilder jSonQuery = new QueryBuilder();

		jRequest[0] = jSonQuery.CreateWSRequest(baseUrl.concat("ExecuteScalar?value="),gpsb_task_option_update, wsType,tools.LoadProjectPreferences(myCtx, "token"));
		// requestString is built from the base URL and the stored token.
		requestString = jSonQuery.createPostUrl(baseUrl,
				tools.LoadProjectPreferences(myCtx, "token"));
		// Runs asynchronously, so this method returns before the server answers.
		new AsyncUpdateTaskOption(myCtx).execute();

	}


	


	/**
	 * Posts the update off the main thread and hands the returnValue string, or null, to
	 * onPostExecute.
	 */
	private class AsyncUpdateTaskOption extends AsyncTask<String[], Void, String> {

		private Context myCtx;

		public AsyncUpdateTaskOption(Context baseContext) {

			super();
			this.myCtx = baseContext;
		}

		@Override
		protected String doInBackground(String[]... param) {

			try {
				// Any exception here, such as a network error, unparsable JSON or a missing
				// StatDef.pgFunction[26] object, makes the task return null, which onPostExecute
				// treats as a failure.
				String response = ConnectClient.PostData(requestString, postData);
				
				jObj = new JSONObject(response);
				jResult = jObj.getJSONObject(StatDef.pgFunction[26]);
				String jsonResult = jResult.getString("returnValue");

				return jsonResult;
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {


			try {
				// The queued rows were deleted before the post, so a failed post queues the update
				// again as type "10", and the next task download sends it (GetAllTask).
				if (result == null || result.equals("-1")) {
					tools.addToqueueGeneric(myCtx, "10", taskid, remark, signature, signee);
				}

			} catch (Exception e) {

				e.printStackTrace();
			}
		}
	}
	/**
	 * Deletes rows at cuu whose column named by date is less than args_date[0], and returns how
	 * many were removed. Example: date "fld7" gives the selection "fld7 <?". date is joined into
	 * SQL as a column name, and args_date must supply exactly one value.
	 */
	public int DeleteOldSignatureRows(Context context,String date, String[] args_date,Uri cuu) {

		String selection;
		int rows;


		selection = date + " <?";
		rows = context.getContentResolver().delete(cuu, selection, args_date);

		return rows;
	}
}
