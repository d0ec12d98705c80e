/*
 * Builds asset history records, queues them locally through the app's content provider, and sends
 * them as XML routine calls to a web service. Queued events live in the event table:
 * InsertAssetEvent adds eventid 7 rows, create sends one, and InsertAssetToS deletes the row by
 * its fld7 timestamp once the server answers. update resends an entry keyed by its fld4 timestamp
 * and counts down a retry value stored in fld10. Each send runs as an AsyncTask whose
 * onPostExecute decides whether the queued row is removed. The FLAGQUEUEINSASSETHISTORY preference
 * is set true when an event is queued or an answer is handled, and false while a send is under
 * way.
 */
package com.belbelor.activity;

import android.content.ContentValues;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetHistoryInsert {


	JSONArray jsonArrayResult = null;
	JSONObject json;
	/**
	 * Written by EditAssetToS.onPostExecute, so it holds the last parsed update answer; create and
	 * InsertAssetToS use their own locals instead.
	 */
	JSONObject jResult = null;
	JSONObject jObj = null;
	public SharedPreferences mPrefs;
	private final static boolean DEBUG = false;
	String jsonResult = "";
	private final static String LOG_TAG = "AssetHistoryInsert";
	/**
	 * Set by update and read later by EditAssetToS.onPostExecute, so the delete there uses
	 * whatever value the most recent update call stored.
	 */
	String eventCreationdate;

	/**
	 * Sends one asset history insert built from the serialized asset ids and dropoffs. The
	 * eventcreationdate is passed to InsertAssetToS so the matching queued eventid 7 row can be
	 * removed on success.
	 */
	public void create(Context myCtx, String assetids, String dropoffs, String latitude, String longitude, String eventcreationdate, String timestamp, String locationid, String taskid){


		mPrefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
		String pgFunctions[] = StatDef.pgFunction;
		String[] assetidstring = tools.derialize(assetids);
		String[] dropofftstring = tools.derialize(dropoffs);

		String assetidstring_io = tools.BuildXmlArray(assetidstring, "p_assetids");
		String dropofftstring_io = tools.BuildXmlArray(dropofftstring, "p_dropoffs");


		timestamp = tools.timeStampTZ(timestamp);
		String url1 = tools.getUrlbyosversion(myCtx);

		String vid = tools.LoadProjectPreferences(myCtx, "vehicleid");
		String taskidFlag = String.valueOf(0);

		String L = locationid;

		// A taskid of "0" means no task: taskid is sent as the text null and the location id is
		// kept. Any other taskid is sent as given, with the location id replaced by null. For
		// example, taskid "12" with locationid "5" sends p_taskid 12 and p_locationid null.
		if(taskid.equals(taskidFlag)){

			taskid="null";

		}
		else{

			L = "null";

		}


		String request = "<_routines><_routine><_name>" + pgFunctions[46] + "</_name><_arguments>"
				+ "<p_companyid >" +
				tools.LoadProjectPreferences(myCtx, "companyid")
				+"</p_companyid >"
				+assetidstring_io
				+"<p_vehicleid >"+vid+"</p_vehicleid >"
				+"<p_timestamp >"+timestamp+"</p_timestamp >"
				+"<p_latitude >"+latitude+"</p_latitude >"
				+"<p_longitude >"+longitude+"</p_longitude >"
				+"<p_locationid>"+L+"</p_locationid >"
				+dropofftstring_io
				+"<p_taskid>"+taskid+"</p_taskid>"
				+ "</_arguments>" +"</_routine>" + "<_compression>2</_compression></_routines>";


		String mWSrequest = new QueryBuilder().CreateWSRequest(url1.concat("ExecuteScalar?value="), request, 8, tools.LoadProjectPreferences(myCtx, "token"));

		new InsertAssetToS(myCtx,mWSrequest,eventcreationdate).execute();


		// Cleared right after the task starts; InsertAssetToS sets it true again once it handles
		// an answer, except when the answer fails while there is no internet connection.
		tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSASSETHISTORY", false);


	}


	/**
	 * Does nothing if no token is stored. Otherwise it adjusts the queued event's retry count
	 * before sending. With retry 3, fld10 becomes 2. With retry 1, fld10 becomes 0. With retry 0,
	 * the row is deleted. The request is sent in every case.
	 */
	public void update(Context myCtx, String pAssetHistoryId, String pVehicleId, String pTimestamp, int retry){


		mPrefs = PreferenceManager.getDefaultSharedPreferences(myCtx);

		String timestampTZ = tools.timeStampTZ(pTimestamp);
		String utctime = tools.getUnixTimestamp();
		utctime = tools.timeStampTZ(utctime);
		String url = tools.getUrlbyosversion(myCtx);
		eventCreationdate = pTimestamp;

		if(!tools.LoadProjectPreferences(myCtx, "token").equals("")){

			if(DEBUG){
				Log.i(LOG_TAG, "eventCreationdate = " + eventCreationdate);
			}

			if(retry > 0){

			
				retry = retry - 1;
				updateQueueretry(myCtx, eventCreationdate, retry);

				Log.i(LOG_TAG, "HISTORYRETRY: " + retry);
			}
			else{
				deletefromQueue(myCtx, eventCreationdate);
			}

			// Sent whether or not the row was just deleted, so the last retry still reaches the
			// server; EditAssetToS then deletes by fld4 only if the row still exists.
			String request = "<_routines>" + "<_routine>" + "<_name>" + StatDef.pgFunction[66] + "</_name>"+"<_arguments>"
					+ " <p_assethistoryid>"+
					pAssetHistoryId 
					+"</p_assethistoryid>"
					+"<p_vehicleid >"+pVehicleId+"</p_vehicleid >"
					+"<p_ts >"+timestampTZ+"</p_ts >"
					+"<s_personid></s_personid>"
					+ "</_arguments>" +"</_routine>" + "<_compression>2</_compression></_routines>";

			//Create the request
			String mWSrequest = new QueryBuilder().CreateWSRequest(url.concat("ExecuteScalar?value="), request, 8, tools.LoadProjectPreferences(myCtx, "token"));		
			new EditAssetToS(myCtx,mWSrequest).execute();

			if(DEBUG){
				Log.i(LOG_TAG, "eventCreationdate = " + eventCreationdate);
			}
		}
	}


	/**
	 * Sends an asset history entry that was already sent again under its history id, with the
	 * asset id it now names. The answer is not read.
	 */
	public void edit(Context myCtx, String pAssetHistoryId, String pAssetId, String pTimestamp, String pDropoff, String pLatitude, String pLongitude){

		String request = "<_routines><_routine><_name>" + StatDef.pgFunction[StatDef.GPSB_ASSETHISTORY_IMPORT] + "</_name><_arguments>"
				+ "<p_assethistoryid>" + pAssetHistoryId + "</p_assethistoryid>"
				+ "<p_companyid>" + tools.LoadProjectPreferences(myCtx, "companyid") + "</p_companyid>"
				+ "<p_assetid>" + pAssetId + "</p_assetid>"
				+ "<p_vehicleid>" + tools.LoadProjectPreferences(myCtx, "vehicleid") + "</p_vehicleid>"
				+ "<p_timestamp>" + tools.timeStampTZ(pTimestamp) + "</p_timestamp>"
				+ "<p_latitude>" + pLatitude + "</p_latitude>"
				+ "<p_longitude>" + pLongitude + "</p_longitude>"
				+ "<p_dropoff>" + pDropoff + "</p_dropoff>"
				+ "</_arguments></_routine><_compression>2</_compression></_routines>";

		String mWSrequest = new QueryBuilder().CreateWSRequest(tools.getUrlbyosversion(myCtx).concat("ExecuteScalar?value="), request, 8, tools.LoadProjectPreferences(myCtx, "token"));
		new DeleteEntryPackageToS(myCtx, mWSrequest).execute();
	}





	/**
	 * Overwrites the fld10 retry counter on every event row whose fld4 equals the given creation
	 * date. Failures are printed, not rethrown.
	 */
	public void updateQueueretry(Context myCtx, String eventcreationdate, int retry)
	{

		String[] selectionArgs = { eventcreationdate };

		ContentValues values = new ContentValues();
		values.put("fld10", String.valueOf(retry));



		try
		{
			myCtx
			.getContentResolver()
			.update(
					BelbeLorContentProvider.CONTENT_URI_EVENT, values,"fld4 =?",selectionArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}






	/**
	 * Removes every event row whose fld4 matches. Failures are printed, not rethrown.
	 */
	public void deletefromQueue(Context myCtx, String eventcreationdate)
	{

		String[] selectionArgs = { eventcreationdate };
		try
		{
			myCtx
			.getContentResolver()
			.delete(
					BelbeLorContentProvider.CONTENT_URI_EVENT,
					"fld4 =?",selectionArgs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


	}


	/**
	 * Inserts one asset history row per name, with a fixed assethid of 2. The locationid argument
	 * goes into assethstatus, while assethlocationid takes the static StatDef.locationid.
	 */
	public void insertAssetHistoryReadyToSend(Context myCtx, String assetnames, boolean dropoff, String assettypename, String assettypeid, String taskid, String locationid, String latitude, String longitude, String timestamp){

		// String.split drops trailing empty parts, so "a;b;" gives two rows. An empty string still
		// gives one row with an empty name.
		String[] namearray = assetnames.split(";");

		for(int i = 0; i<=namearray.length -1; i++){

			ContentValues values = new ContentValues();
			values.put("assethtaskid", taskid);
			values.put("assethid",2);
			values.put("assethname", namearray[i]);
			values.put("assethtypename", assettypename);
			values.put("assethdropoff", dropoff);
			values.put("assethlatitude", latitude);
			values.put("assethlongitude", longitude);
			values.put("assethtimestamp", timestamp);
			values.put("assethvehicleid", tools.LoadProjectPreferences(myCtx,"vehicleid"));
			values.put("assethstatus", locationid);
			values.put("assethtypeid", assettypeid);
			values.put("assethlocationid", StatDef.locationid);
			myCtx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_ASSETH, values);


		}

	}


	/**
	 * Queues an asset history event (eventid 7) in the event table.
	 */
	public void InsertAssetEvent(Context myCtx, String pTimestamp, String dropoff, String pLatitude, String pLongitude, String nametotal, String timestamp, String locationid, String status)
	{

		ContentValues values = new ContentValues();
		values.put("eventid", "7");
		values.put("fld5", tools.LoadProjectPreferences(myCtx, "vehicleid"));
		values.put("fld2",pLatitude);
		values.put("fld3",pLongitude);
		// fld4 is the key update, updateQueueretry and deletefromQueue match on.
		values.put("fld4", pTimestamp);
		values.put("fld6", dropoff);
		// fld7 is the key InsertAssetToS matches, together with eventid 7, when it deletes the row
		// after sending.
		values.put("fld7", timestamp);
		values.put("fld8", status);
		values.put("fld11", timestamp);
		values.put("fld9", tools.LoadProjectPreferences(myCtx,"companyid"));
		values.put("fld12", locationid);
		// Retry counter, started at 0 and rewritten by updateQueueretry.
		values.put("fld10", "0");

		myCtx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, values);

		tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSASSETHISTORY", true);


	}


	/**
	 * Queues an eventid 8 row. fld9 is always "10" here rather than the stored company id, and
	 * fld10 holds eventtypeid, the same column update uses as its retry counter.
	 */
	public void InsertQueueAssetEvent(Context myCtx, String pTimestamp, String vid, boolean dropoff, String pLatitude, String pLongitude, String nametotal, String timestamp, String eventtypeid, String status, String locationid)
	{

		int fldcompid = 10;
		String compid = String.valueOf(fldcompid);

		ContentValues values = new ContentValues();
		values.put("eventid", "8");
		values.put("fld5", vid);
		values.put("fld2",pLatitude);
		values.put("fld3",pLongitude);
		values.put("fld4", pTimestamp);
		values.put("fld6", Boolean.toString(dropoff));
		values.put("fld7", timestamp);
		values.put("fld8", status);
		values.put("fld11", timestamp);
		values.put("fld9", compid);
		values.put("fld12", locationid);
		values.put("fld10", eventtypeid);

		myCtx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, values);
		


	}



	/**
	 * Stores one row per AssetDisplay, with dropoff written as "true" or "false" and history id
	 * "0". An empty list inserts nothing.
	 */
	public void InsertAssetHistory(Context myCtx, ArrayList<AssetDisplay> ads, String pLatitude, String pLongitude, String timestamp, String assetlocationid)
	{


		for(int i = 0; i<=ads.size() -1; i++){


			ContentValues values = new ContentValues();
			values.put("assethtaskid", ads.get(i).getAsset_taskid());
			values.put("assethid", ads.get(i).getAssetid());
			values.put("assethname", ads.get(i).getAssettname());
			values.put("assethtypename", ads.get(i).getAssettypename());
			values.put("assethdropoff", Boolean.toString(ads.get(i).getDropoff()));
			values.put("assethlatitude",pLatitude);
			values.put("assethlongitude",pLongitude);
			values.put("assethtimestamp", timestamp);
			values.put("assethvehicleid", tools.LoadProjectPreferences(myCtx,"vehicleid"));
			values.put("assethhistoryid", "0");

			myCtx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_ASSETH, values);


		}
	}


	/**
	 * Unlike the other senders, this method takes the base URL from the DBSERVER preference
	 * instead of tools.getUrlbyosversion. The server answer is ignored.
	 */
	public void deleteEntryAssetHistory(Context myCtx, String pAssetHistoryId)
	{

		mPrefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
		String url = mPrefs.getString("DBSERVER", "");

		String request = "<_routines>" + "<_routine>" + "<_name>" + StatDef.pgFunction[35] + "</_name>"+"<_arguments>"
				+"<p_assethistoryid >"+pAssetHistoryId+"</p_assethistoryid>"
				+ "</_arguments>" +"</_routine>" + "<_compression>2</_compression></_routines>";

		//Create the request
		String mWSrequest = new QueryBuilder().CreateWSRequest(url.concat("ExecuteScalar?value="), request, 8, tools.LoadProjectPreferences(myCtx, "token"));
		new DeleteEntryPackageToS(myCtx,mWSrequest).execute();

	}



	/**
	 * Sends the insert built by create and clears the queued eventid 7 row matching its creation
	 * date.
	 */
	private class InsertAssetToS extends AsyncTask<String, Void, String> {


		private Context myCtx;
		private String myRequest;
		private String myEventcreationdate;

		public InsertAssetToS(Context myCtx,String myRequest, String eventcreationdate) {
			this.myCtx = myCtx;
			this.myRequest = myRequest;
			this.myEventcreationdate = eventcreationdate;
		}

		@Override
		protected String doInBackground(String... params) {
			String returnValue;
			try {
				// A failed request yields null, which then fails to parse in onPostExecute and
				// goes to the catch branch.
				returnValue = ParseObject.getObject(myRequest);
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
				returnValue = null;
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(String pResult) {
			// parse result

			JSONObject jObj = null;

			JSONObject jResult = null;

			try {
				jObj = new JSONObject(pResult);
				jResult = jObj.getJSONObject(StatDef.pgFunction[46]);

				// The answer holds an object named after the routine, whose returnValue is an
				// array. A first element above 0 counts as success.
				if(jResult.getJSONArray("returnValue").getInt(0) > 0){

			
					String[] selectionArgs = { myEventcreationdate, "7"};


					if(DEBUG){
						Log.i(LOG_TAG, "... eventcreationdate " + myEventcreationdate);
					}

					//delete event from queue
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =? AND eventid =?", selectionArgs);

				}
				else{

					if(DEBUG){
						Log.i(LOG_TAG, "error by inserting from queue");
					}
				}




				// Reached after any answer that parses, successful or not, so the queued row stays
				// only when the server returned 0 or less.
				tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSASSETHISTORY", true);

			} catch (Exception e) {

				// If there is a connection, an unreadable answer still removes the queued row. If
				// there is none, the row and the false flag are left as they are.
				if(tools.IsInternet(myCtx)){



					e.printStackTrace();

					String[] selectionArgs = { myEventcreationdate, "7"};


					//delete event from queue
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =? AND eventid =?", selectionArgs);



					tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSASSETHISTORY", true);


				}
				else{

					if(DEBUG){
						Log.i(LOG_TAG, "no internet and exception : make entry ready to send = false : insert into assethistory");
					}

				}
			}





		}

	}



	/**
	 * Sends the update built by update and deletes the queued row by the outer eventCreationdate
	 * field when the server reports success.
	 */
	private class EditAssetToS extends AsyncTask<String, Void, String> {


		private Context myCtx;
		private String myRequest;

		public EditAssetToS(Context myCtx,String myRequest) {
			this.myCtx = myCtx;
			this.myRequest = myRequest;

			
		}

		@Override
		protected String doInBackground(String... params) {
			String returnValue;
			try {
				returnValue = ParseObject.getObject(myRequest);
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
				returnValue = null;
			}
			return returnValue;
		}

		@Override
		protected void onPostExecute(String pResult) {
			// parse result

			try {

				jObj = new JSONObject(pResult);
				jResult = jObj.getJSONObject(StatDef.pgFunction[66]);
				jsonResult = jResult.getString("returnValue");	

				// 99 stays if returnValue can't be read as an int, for example when it is a JSON
				// array, so such an answer still counts as success and deletes the row.
				int success = 99;

				try {
					if (null != jResult){ success = jResult.getInt("returnValue"); }
				}
				catch (JSONException e1) { e1.printStackTrace();}

				if(success > 0){
					String[] selectionArgs = { eventCreationdate };	

					//delete event from queue
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld4 =?", selectionArgs);
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, "+error +");
				e.printStackTrace();
			}



		
		}

	}

	/**
	 * Sends a request and discards the answer; doInBackground turns any failure into null without
	 * logging it.
	 */
	private class DeleteEntryPackageToS extends AsyncTask<String, Void, String> {


		private Context myCtx;
		private String myRequest;

		public DeleteEntryPackageToS(Context myCtx,String myRequest) {
			this.myCtx = myCtx;
			this.myRequest = myRequest;
		}

		@Override
		protected String doInBackground(String... params) {
			String returnValue;
			try {
				returnValue = ParseObject.getObject(myRequest);
			} catch (Exception e) {			
				returnValue = null;
			}
			return returnValue;
		}

		/**
		 * Left empty, so no local row changes follow edit or deleteEntryAssetHistory.
		 */
		@Override
		protected void onPostExecute(String pResult) {
			
		}

	}


}
