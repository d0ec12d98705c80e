/*
 * Uploads a photo batch's request body to the server and tracks it in a local queue.
 * buildInsertionString or insertAttachment fills the shared postData and requestString fields.
 * InsertInPhotoQueue stores the same body as a queue row keyed by a timestamp. insertAttachment
 * then starts AsyncUpdateTaskOption, which posts postData to requestString in the background. On a
 * reported success the task deletes the queue row with that timestamp and marks each listed photo
 * as queued "2"; otherwise the row stays and a toast reports the failure. Each call overwrites the
 * shared fields, so the task posts whatever they hold when it runs.
 */
package com.belbelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.belbelor.R;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAttachmentAsync {
	
	private static final String LOG_TAG = "PhotoAttachmentAsync";
	private static final boolean DEBUG = false;
	public SharedPreferences prefs;
	/**
	 * Parsed server response and the routine's result object, both written by the background task.
	 */
	JSONObject jResult = null;
	JSONObject jObj = null;
	/**
	 * Target URL and body read by AsyncUpdateTaskOption.doInBackground.
	 */
	private String requestString = null;	
	int wsType;
	private String postData = null;

	/**
	 * prepares the request and posts the attachment data to the server
	 * @param ctx
	 * @param postData
	 * @param timestamp
	 * @param filenames
	 * @param taskid
	 */
	public void insertAttachment(Context ctx,String postData, long timestamp,String filenames, String taskid) {
	    prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String host = prefs.getString("DBSERVER", "");
			try {
				this.postData=postData;
			} catch (Exception e) {
				e.printStackTrace();
			}			
			wsType = 8; // POST
			QueryBuilder qb = new QueryBuilder();
			// On API levels above 22 the stored DBSERVER value is used even when it is empty; on
			// older levels a built-in default server is used when the preference is unset.
			if(Build.VERSION.SDK_INT>22){
				this.requestString = qb.createScalarPostUrl(host, tools.LoadProjectPreferences(ctx, "token"));
			}else{			
			  this.requestString = qb.createScalarPostUrl(prefs.getString("DBSERVER", "http://webservice.fleetapp.example/Service/"), tools.LoadProjectPreferences(ctx, "token"));			  
			}
			// The timestamp must equal the one given to InsertInPhotoQueue, because a successful
			// post deletes the queue row by that value; filenames is a "__,__"-joined list used to
			// mark each photo as sent.
			AsyncUpdateTaskOption task3 = new AsyncUpdateTaskOption(ctx,timestamp,filenames,taskid);
			task3.execute(new String[][]{});
	}
 
	
	/**
	 * build the xml post data for the attachment upload
	 * @param ctx
	 * @param filenames
	 * @param filesizes
	 * @param fileextension
	 * @param filebody
	 * @param tagid
	 * @param description
	 * @param taskid
	 * @return
	 */
	public String buildInsertionString(Context ctx,String filenames,String filesizes, String fileextension, String filebody,String tagid,String description,String taskid){
		String hostNew = null;							
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		hostNew = prefs.getString("DBSERVER", "");

		// Every argument except taskid is inserted verbatim as ready XML, in the order name, size,
		// extension, body, tag, description; taskid is wrapped in p_referenceid and the file type
		// id is fixed at 1.
		String externalData = 
		 	String.format("<_routines><_routine><_name>gpsb_attachments_uploadfiles</_name><_arguments>"
		 	+ "%s"  //p_filename
		 	+ "%s"  //p_filesize
		 	+ "%s"  //p_fileextension
		 	+ "%s"  //p_filebody
		 	+ "%s"  //p_tagid
		 	+ "%s"  //p_description
		 	+ "<p_filetypeid>1</p_filetypeid>"
		 	+ "<p_referenceid>%s</p_referenceid>" 
		 	+ "</_arguments></_routine><_returnType>json</_returnType><_compression>0</_compression></_routines>",
		 	filenames,filesizes,fileextension,filebody,tagid,description,taskid
		  );

		try {
			this.postData=externalData;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		wsType = 8; // POST
		QueryBuilder qb = new QueryBuilder();
		// The returned body is also kept in postData, and requestString is built from the same
		// DBSERVER preference, with no default server if it is unset.
		this.requestString = qb.createScalarPostUrl(hostNew, tools.LoadProjectPreferences(ctx, "token"));
	
		return this.postData;	
	}
	/**
	 * insert the photo in queue
	 * @param ctx
	 * @param updatedata
	 * @param timestamp
	 * @param filenames
	 * @param taskid
	 */
	public void InsertInPhotoQueue(Context ctx,String updatedata,long timestamp,String filenames,String taskid){
		// The body in fld1 lets the upload be retried later; fld2 holds the joined filename list,
		// fld3 the task id, and the timestamp identifies the row for later deletion.
		ContentValues updValues = new ContentValues();
		updValues.put("fld1", updatedata);
		updValues.put("fld2",filenames);
		updValues.put("fld3", taskid);
		updValues.put("fld4","");
		updValues.put("fld5","");
		updValues.put("timestamp", timestamp);
		updValues.put("type", 1);
		// A failed insert is only printed, so the caller still goes on to try the upload.
		try{
		 ctx.getContentResolver().insert(BelbeLorContentProviderSecond.CONTENT_URI_GENERIC, updValues);			
		} catch (Exception e) {
				e.printStackTrace();
		} 							 
	}
	/**
	 * delete a queue element when successfully update db
	 * @param ctx
	 * @param deleteCol
	 * @param timestampArray
	 * @param uri
	 * @return
	 */
	public int deleteRowPhotoFromQueue(Context ctx, String deleteCol,String[] timestampArray,Uri uri) {
        // The column name is concatenated into the selection and the values are bound; with one
        // timestamp, every row whose column equals it is deleted and the provider's count is
        // returned.
        final String selection = deleteCol + " =?";
        return ctx.getContentResolver().delete(uri, selection, timestampArray);
    }
	
	/*
	 * sets the queued status of a photo of the given task
	 */
	public void updateQueueStatus(Context ctx,String taskid, String status,String filenamenopath){
		// Rows must match both the task id and the bare file name; a name absent from the photo
		// table changes nothing.
		final String [] selArgs = new String[]{
			taskid,filenamenopath
		};

		final String selection = "taskid =? AND "
                + "filenamenopath =? ";
		ContentValues values = new ContentValues();
		values.put("queued", status);//2 file sent
		ctx.getContentResolver().update(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO, values, selection, selArgs);
	}

	/* posts the attachments to the server and updates the queue status */
	private class AsyncUpdateTaskOption extends
			AsyncTask<String[], Void, String> {

		private Context myCtx;
		private long myTimestamp;
		private String myFilenamearray;
		private String myTaskid;

		public AsyncUpdateTaskOption(
				Context ctx, long timestamp,String filenamearray,String taskid){
		this.myCtx = ctx;
		this.myTimestamp=timestamp;
		this.myFilenamearray=filenamearray;
		this.myTaskid = taskid;
		}
		private String result;

		@Override
		protected String doInBackground(String[]... params) {
			try {
				// Any network or JSON failure falls into the catch and yields "0", which is
				// treated as not sent.
				result = ConnectClient.PostData(
						requestString, postData);
				jObj = new JSONObject(result);
				jResult = jObj.getJSONObject(StatDef.pgFunction[42]);
				JSONArray arr = jResult.getJSONArray("returnValue");
				// A positive first returnValue maps to "-1", the success marker for onPostExecute;
				// zero or a negative value gives "0". For example, [3] gives "-1" and [0] gives
				// "0".
				int j = arr.getInt(0);
				       if (j > 0){
				    	   result = "-1";
				       }else{
				    	   result = "0";
				       }				
			} catch (Exception e) {
				result="0";
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// On success the queue row is removed first, then each name from the "__,__"-joined
			// list is marked 2; a single name without the separator yields one update.
			if (result.equals("-1")) {
				String strdelete = myCtx.getResources().getString(R.string.pic_updserv);				
				Toast.makeText(myCtx,strdelete, Toast.LENGTH_SHORT).show();
			
				String[] selarg = { Long.toString(myTimestamp) };
				deleteRowPhotoFromQueue(myCtx, "timestamp",
						selarg, BelbeLorContentProviderSecond.CONTENT_URI_GENERIC);					
				    //update queued = 2 meaning file posted to server
				String[] filenamearray = myFilenamearray.split("__,__");			
					for(int i=0;i<filenamearray.length;i++){
						updateQueueStatus(myCtx, myTaskid, "2", filenamearray[i]);
					}
			} else{ 
				// The queue row is left in place, so the stored body remains for a later send.
				String strnotdelete = myCtx.getResources().getString(R.string.pic_not_updserv);
				Toast.makeText(myCtx, strnotdelete, Toast.LENGTH_SHORT).show();
  		}
		}
	}
}
