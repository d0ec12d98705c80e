/*
 * Queues activity start and stop events in a local event table and sends them as routine calls to
 * a web service. insertStartactiviy writes the queue row, keyed by its creation time in fld7 and
 * given a retry budget in fld10. insertactivityhistory takes one queued event, lowers its retry
 * count or removes it, builds the XML call and runs it on Timesheet30InsertAsync. When the
 * returned value is positive, the callback deletes the row whose key is held in eventCreationdate.
 * InsertActivityHistoryDB writes a timesheet row directly and records the start time under
 * LASTMOMENTTIMESTAMP, which insertStartactiviy later reads.
 */
package com.belbelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Timesheet20InsertUpdate {

	/**
	 * Of these response fields, only jObj, jResult and jsonResult are written, and only by
	 * onPostExecute.
	 */
	JSONObject jsonObject;
	JSONObject jResult = null;
	JSONObject jObj = null;
	String jsonResult = "";
	JSONArray jsonArrayResult = null;
	/**
	 * Holds the fld7 key of the event last passed to insertactivityhistory. The async callback
	 * reads it when the request finishes, so it deletes the row keyed by the most recent call, not
	 * necessarily its own.
	 */
	String eventCreationdate;
	Logger logger;
	private static final String LOG_TAG = "ts20";

	/**
	 * Compares only the day of the month, so 15 matches the 15th of any month.
	 */
	public boolean checkIstoday(int timesheetday) {
		boolean istoday = false;
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int today = cal.get(Calendar.DAY_OF_MONTH);
		if(timesheetday == today){
			istoday = true;
		}
		return istoday;	
	}
	
	/**
	 * With an empty stored token nothing happens and the queue row is left unchanged. Otherwise
	 * the row is adjusted before the request is sent: with retry 40 it is stored as 39, and with
	 * retry 0 it is deleted so it will not be offered again.
	 */
	public void insertactivityhistory(Context ctx, String actid, String clatitude, String clongitude, String persid, String vehid, String datetoinsert, String evtdate, int statusinsert, int retry,
			String taskid) {

		if (StatDef.LOG_ENABLED) {
			Logger.addRecordToLog("WEBSERVICE ACTIVITY HISTORY INSERT TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
			Logger.addRecordToLog("WEBSERVICE ACTIVITY HISTORY INSERT FIELDS actid: " + actid + " - date: " + datetoinsert + " - persid: " + persid + " - aclat: "
					+ clatitude + " - actlong: " + clongitude + " - evtdate: " + evtdate + " - action( 1= START 2=STOP): " + statusinsert+ " - retry: "+ retry );
		}
		String token = tools.LoadProjectPreferences(ctx, "token");
		if (!token.equals("")) {
			
			eventCreationdate = evtdate; 
			// An empty vehicle id is sent as the literal text null in the XML.
			vehid = (vehid.equals("")) ? "null": vehid;
			
			if(retry > 0){
				retry--;
				updateQueueretry(ctx, eventCreationdate, retry);
				Log.i(LOG_TAG, "HISTORYRETRY: "+retry);
			} else {
				deletefromQueue(ctx, eventCreationdate);
			}
			
			String xmlhistory = "";
			// Only 1 (start) and 2 (stop) build a body; any other value leaves xmlhistory empty,
			// yet the request is still sent.
			if (statusinsert == 1) { //START ACTIVITY
				// A start fills the start date and coordinates and sends the literal null for
				// every stop field.
				xmlhistory = "<_routines>" + "<_routine>" + "<_name>" + StatDef.pgFunction[63] + "</_name>"
						+ "<_arguments>" + "<p_vehicleid>" + vehid + "</p_vehicleid>" + "<p_startdate>" + datetoinsert + "</p_startdate>"
								 + "<p_stopdate>null</p_stopdate>" + "<p_startlongitude>" + clongitude + "</p_startlongitude>"
										 + "<p_stoplongitude>null</p_stoplongitude>"  + "<p_startlatitude>" + clatitude + "</p_startlatitude>"
												 + "<p_stoplatitude>null</p_stoplatitude>" + "<p_startaddress>null</p_startaddress><p_stopaddress>null</p_stopaddress><p_startlocation>null</p_startlocation><p_stoplocation>null</p_stoplocation>"
														+ "<p_isprocessed>null</p_isprocessed>" + "<p_taskid>" + taskid + "</p_taskid>" + "<p_activityid>" + actid + "</p_activityid>" + "<p_personid>"
														+ persid + "</p_personid>" + "<p_extravariable>null</p_extravariable>"
														+ "</_arguments>" + "</_routine>" + "<_returnType>json</_returnType>"
														+ "<_parallelExecution>0</_parallelExecution>"
														+ "<_compression>0</_compression><_jsonDateFormat>0</_jsonDateFormat>"
														+ "</_routines>";
			} else if (statusinsert == 2) { //STOP ACTIVITY
				// A stop mirrors the start body, filling the stop fields and nulling the start
				// ones; both call the same routine, pgFunction[63].
				xmlhistory = "<_routines>" + "<_routine>" + "<_name>" + StatDef.pgFunction[63] + "</_name>"
						+ "<_arguments>" + "<p_vehicleid>" + vehid + "</p_vehicleid>" + "<p_startdate>null</p_startdate>" +  "<p_stopdate>" + datetoinsert + "</p_stopdate>" 
								+ "<p_startlongitude>null</p_startlongitude>"  + "<p_stoplongitude>" + clongitude + "</p_stoplongitude>" 
										+ "<p_startlatitude>null</p_startlatitude>" + "<p_stoplatitude>" + clatitude + "</p_stoplatitude>" 
												+ "<p_startaddress>null</p_startaddress><p_stopaddress>null</p_stopaddress><p_startlocation>null</p_startlocation><p_stoplocation>null</p_stoplocation>"
														+ "<p_isprocessed>null</p_isprocessed>" + "<p_taskid>" + taskid + "</p_taskid>" + "<p_activityid>" + actid + "</p_activityid>" + "<p_personid>"
														+ persid + "</p_personid>" + "<p_extravariable>null</p_extravariable>"
														+ "</_arguments>" + "</_routine>" + "<_returnType>json</_returnType>"
														+ "<_parallelExecution>0</_parallelExecution>"
														+ "<_compression>0</_compression><_jsonDateFormat>0</_jsonDateFormat>"
														+ "</_routines>";
			}
			
			// The base URL comes from tools and is extended with the ExecuteScalar endpoint;
			// QueryBuilder combines it with the XML and the token.
			String url = tools.getUrlbyosversion(ctx);
			url = url.concat("ExecuteScalar?value=");
			QueryBuilder qb = new QueryBuilder();
			String query = qb.CreateWSRequest(url, xmlhistory, 1, token);
			// Created with this.new so the task can write the outer fields and read
			// eventCreationdate.
			Timesheet30InsertAsync asy = this.new Timesheet30InsertAsync(ctx);
			asy.execute(query);
		}
	}
	
	private class Timesheet30InsertAsync extends AsyncTask<String, Void, String> {

		private Context myCtx;

		public Timesheet30InsertAsync(Context ctx) {
			myCtx = ctx;
		}

		/**
		 * On any exception the result stays null; parsing it in onPostExecute then throws, and the
		 * outer catch there logs it.
		 */
		@Override
		protected String doInBackground(String... query) {

			String result = null;
			
			try {
				result = ParseObject.getObject(query[0]);
				
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {

			try {

				jObj = new JSONObject(result);

				// The response object holds its result under the name of the routine that was
				// called.
				jResult = jObj.getJSONObject(StatDef.pgFunction[63]);

				jsonResult = jResult.getString("returnValue");
				int queryresult = 0;
				// If returnValue cannot be read as an int, queryresult becomes 99, which still
				// passes the positive check below.
				try { 
					queryresult = jResult.getInt("returnValue");
					
					 if (StatDef.LOG_ENABLED) {
							Logger.addRecordToLog("WEBSERVICE ACTIVITY HISTORY RESULT TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
							Logger.addRecordToLog("WEBSERVICE ACTIVITY HISTORY INSERT RESULT: " + result);
						}
				} catch (JSONException e) {
					queryresult = 99;
					e.printStackTrace();

					 if (StatDef.LOG_ENABLED) {
							Logger.addRecordToLog("WEBSERVICE ACTIVITY HISTORY ERROR RESULT TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
							Logger.addRecordToLog("WEBSERVICE ACTIVITY HISTORY INSERT RESULT: " + result);
						}
				}

				Log.i(LOG_TAG,"Timesheet Query result: "+ jsonResult);

				// A zero or negative result leaves the queue row, whose retry count was already
				// lowered, in place for a later send.
				if (queryresult > 0) {
					
					String[] selectionArgs = { eventCreationdate };
					int wserror = myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =?", selectionArgs);
					Log.i(LOG_TAG, "Timesheet Event deleted : " + wserror);
					// Records in preferences that a queued timesheet event was accepted.
					tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSTSHEET", true);
					new GetAllTimesheet3();
				}

			} catch (Exception e) {
				Log.e(LOG_TAG, "+error +");
				e.printStackTrace();
			}
		}
	};


	/**
	 * The previous LASTMOMENTTIMESTAMP is read before startdate overwrites it, so the log can show
	 * both values. Dates are stored as strings, and the stop date and vehicle name as the literal
	 * null.
	 */
	public void InsertActivityHistoryDB(Context ctx, int activityid, String personid, long startdate, long stopdate, String vehicleid) {

		final long laststopdate = tools.LoadLongProjectPreferences(ctx, "LASTMOMENTTIMESTAMP");
		tools.SaveLongProjectPreferences(ctx, "LASTMOMENTTIMESTAMP", startdate);
		
		if (StatDef.LOG_ENABLED) {
			Logger.addRecordToLog("LOCAL DB ACTIVITY HISTORY INSERT TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss"));
			Logger.addRecordToLog("LOCAL DB ACTIVITY HISTORY INSERT FIELDS: " + activityid + " - " + startdate + " STARTDATE BEFORE SAVE: " + tools.getStringDate(laststopdate, "HH:mm:ss") + " - " + personid);
			Logger.addRecordToLog("LOCAL DB ACTIVITY HISTORY INSERT FIELDS: " + activityid + " - " + tools.getStringDate(tools.LoadLongProjectPreferences(ctx, "LASTMOMENTTIMESTAMP").longValue(), "HH:mm:ss") + " - " + personid);
		}
		
		String INSERTING = "INSERTING ACTIVITY IN DB";
		Log.i(LOG_TAG,INSERTING);
		
		ContentValues values = new ContentValues();
		
		values.put("activityid", activityid);
		values.put("personid", personid);
		values.put("startdate", String.valueOf(startdate));
		values.put("stopdate", "null");
		values.put("vehicleid", vehicleid);
		values.put("vehiclename", "null");
		
		try {
			ctx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_TIMESHEET, values);
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// Runs even when the insert failed, because the exception is only printed.
		new GetAllTimesheet3().getAllActivityts3(ctx);
	}

	/**
	 * status 2 resets the counter before anything else. from picks the event time: 0 is now, 1 is
	 * backdated from the last stop, and 2 is the last stop itself. Any other value leaves
	 * formatedtime empty.
	 */
	public void insertStartactiviy(int activityid, String personid, Context ctx, int status, int from, int taskid) {

		String strtaskid = taskid > 0 ? String.valueOf(taskid) : "null";
		if(status == 2)tools.setZeroCountertime(ctx);
		long laststopdate = tools.LoadLongProjectPreferences(ctx, "LASTMOMENTTIMESTAMP");
		String formatedtime = "";		
		
		if(from == 0) {
			formatedtime =  tools.timeStampTZmillisec(Long.toString(System.currentTimeMillis()));
		} else if(from == 1) {
			// go back at most one minute from the last stop, otherwise to just after the last popup
			long tmp = tools.LoadLongProjectPreferences(ctx, "LASTPOPUP");
			long datePopup = laststopdate - tmp;
			
			long newlaststopdate;
			long previousDate;
			String laststop = "";	
			// Example: last stop 1,000,000 and popup 900,000 give a gap of 100,000, which exceeds
			// 60000, so the time is 940,000. With a popup of 950,000 the gap is 50,000 and the
			// time becomes 1,000,000 − 50,000 + 2000 = 952,000, which is the popup time plus 2000.
			if(datePopup > 60000){
				previousDate = 60000;
				newlaststopdate = laststopdate - previousDate;
				laststop = Long.toString(newlaststopdate);
			} else {
				previousDate = laststopdate - tmp;
				newlaststopdate = laststopdate - previousDate + 2000;
				laststop = Long.toString(newlaststopdate);
			}			
			
			formatedtime =  tools.timeStampTZmillisec(laststop);
		} else if(from == 2) {
			formatedtime =  tools.timeStampTZmillisec(Long.toString(laststopdate));
		}
		
		String ev = StatDef.timesheetArray[7];
		String et = StatDef.timesheetArray[8];

		String vehicleId = tools.LoadProjectPreferences(ctx, "vehicleid");
		// Same empty-to-null mapping as in insertactivityhistory.
		vehicleId = (vehicleId.equals("")) ? "null": vehicleId;

		String persid = personid;
		String kind = String.valueOf(status);
		
		if (StatDef.LOG_ENABLED) {
			Logger.addRecordToLog("LOCAL DB QUEUE ACTIVITY HISTORY INSERT TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
			Logger.addRecordToLog("LOCAL DB QUEUE ACTIVITY HISTORY INSERT FIELDS: " + activityid +" - "+ formatedtime +" - "+persid + " - FROM: "+ from);
		}

		try {
			ContentValues cv = new ContentValues();
			cv.put("eventid", "4"); //type of even: status
			cv.put("fld2", et);
			cv.put("fld3", ev);
			cv.put("fld4", String.valueOf(activityid)); //activityid
			cv.put("fld5", persid); //personid
			cv.put("fld6", vehicleId); //vehicleid
			// This millisecond value is the key that updateQueueretry, deletefromQueue and the
			// async callback match with fld7 =?, so two events created in the same millisecond
			// share a key.
			cv.put("fld7", String.valueOf(System.currentTimeMillis())); //event creation
			cv.put("fld8", kind); //1 or 2 start stop
			cv.put("fld9", formatedtime); //start stop time
			// The starting retry budget, which insertactivityhistory lowers by one on each send.
			cv.put("fld10", "40"); //retry
			cv.put("fld11", strtaskid); //taskid
			cv.put("fld12", "0");
			
			ctx.getContentResolver().insert(
					BelbeLorContentProvider.CONTENT_URI_EVENT, cv);
			Log.i(LOG_TAG, "INSERTED ACTIVITY IN EVENT TABLE QUEUE");
		} catch (Exception e) {
			Log.i(LOG_TAG, "ERROR INSERT ACTIVITY IN EVENT TABLE");
		}
	}

	/**
	 * Updates fld10 on every event row whose fld7 equals evtdate; a failure is only printed, so
	 * the caller proceeds as if it succeeded.
	 */
	public void updateQueueretry(Context ctx, String evtdate, int retry) {
		
		String[] selectionArgs = { evtdate };
		ContentValues values = new ContentValues();
		values.put("fld10", String.valueOf(retry));
		
		try{
			ctx.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_EVENT, values, "fld7 =?", selectionArgs);			

		}catch(Exception e){
			e.printStackTrace();			
		}
	}
	
	/**
	 * Deletes every event row keyed by evtdate; deleting a key that is already gone is not an
	 * error.
	 */
	public void deletefromQueue(Context ctx, String evtdate) {
		String[] selectionArgs = { evtdate };

		try {
			ctx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =?", selectionArgs);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
