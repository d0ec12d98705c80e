/*
 * Downloads a vehicle's delivery sheets from a web service, mirrors them into the local
 * delivery-sheet table, and then reads and edits that table. getDeliveryList builds an XML routine
 * request and turns it into a URL with QueryBuilder. It hands that URL to AsyncDeliverySheet,
 * which parses the JSON reply into ContentValues on a background thread and then replaces the
 * whole table on the UI thread. getAllDeliveryForTaskid reads one task's rows back,
 * updateDBRealQuantity changes a row's real quantity, and addToEventqueue inserts an event row.
 * The background parse and onPostExecute share instance fields, so overlapping fetches on one
 * instance would mix their state.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.belbelor.activity.DeliverySheetDisplay;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllDeliverySheet{
	
	/**
	 * Raw response text from the web service; doInBackground returns it, so a non-null result
	 * tells onPostExecute that fetching and parsing succeeded.
	 */
	String map;
	private SharedPreferences mPrefs;
	private static final String LOG_TAG = "GetAllDeliverySheet";
	private static final boolean DEBUG = false;
	
	JSONArray jResult = null;
	JSONObject jObj = null;
	Context context;
	
	ContentValues[] mValueDeliveryArray;
	/**
	 * Rows built on the background thread and consumed by onPostExecute; it is recreated on every
	 * fetch.
	 */
	List<ContentValues> mValueDeliverysheetList;
	private ArrayList<DeliverySheetDisplay> deliverysheetlist = new ArrayList<DeliverySheetDisplay>();
	Cursor cursorDeliverysheet;
	/**
	 * getAllDeliveryForTaskid clears and returns this same list instance, so a list a caller got
	 * earlier changes on the next call.
	 */
	private ArrayList<DeliverySheetDisplay> deliverysheetlistshow = new ArrayList<DeliverySheetDisplay>();
	
	/**
	 * Computes a date window, reads the token, company id and vehicle id from project preferences,
	 * and starts the async fetch; it returns before any data arrives.
	 */
	public void getDeliveryList(Context context){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String startt, stopp;
		// Midnight in seconds, since it is multiplied by 1000 below to give milliseconds for
		// timeStampTZ.
		long now = tools.getMidnightTime();
		
		int yesterday = 86400;
		// The window runs from one day before midnight to one second before seven days after it;
		// for midnight N the bounds are N-86400 and N+604799 seconds.
		startt = tools.timeStampTZ(Long.toString((now-yesterday)*1000));
		int week=604800;
		stopp = tools.timeStampTZ(Long.toString((now+week-1)*1000));
		
		String key = tools.LoadProjectPreferences(context, "token");
		String companyid = tools.LoadProjectPreferences(context, "companyid");
		String vehicleid = tools.LoadProjectPreferences(context, "vehicleid");
		
		// The routine name sent here is also the key used to pull the result array out of the JSON
		// reply in doInBackground, so both must use pgFunction[30].
		String msg = "<_routines>"
	    		+ "<_routine>"
	    		+ "<_name>" + StatDef.pgFunction[30] + "</_name>"
	    		
	    		+ "<_arguments>"
	    		+ "<p_companyid >" + companyid + "</p_companyid >"
	    		+ "<p_vehicleid >" + vehicleid + "</p_vehicleid >"
	    		+ "<p_start>" + startt + "</p_start>"
	    		+ "<p_stop>" + stopp + "</p_stop>"
	    		+ "</_arguments>"
	    		
	    		+ "<_options>"
	    		+ "<_fromCache>0</_fromCache>"
	    		+ "<_writeSchema>0</_writeSchema>"
	    		+ "</_options>"
	    		
	    		+ "</_routine>"
	    		+ "<_parallelExecution>0</_parallelExecution>"
	    		+ "<_returnType>json</_returnType>"
	    		+ "<_compression>2</_compression>"
	    		+ "</_routines>";
		QueryBuilder qb = new QueryBuilder();     	
	    String wsdaddress = qb.CreateWSRequest(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="), msg, 1,key);
	    
		// The table is only replaced later in onPostExecute, so callers reading it right after
		// this call still see the old rows.
		new AsyncDeliverySheet(context).execute(wsdaddress);
	}
	
	private class AsyncDeliverySheet extends AsyncTask<String, Void, String> {
		private Context myCtx;
		public AsyncDeliverySheet(Context context)
	  	    {
	  	    	this.myCtx = context;
	  	    }
		
		@Override
		protected String doInBackground(String... urls) {	
			try {
				// Blocking network call, allowed here because doInBackground runs off the UI
				// thread.
				map = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(map);
				jResult = jObj.getJSONArray(StatDef.pgFunction[30]);

				DeliverySheetDisplay deliverysheetdisplay;
				mValueDeliverysheetList = new ArrayList<ContentValues>();
				mValueDeliveryArray = new ContentValues[jResult.length()];
				
				for (int i = 0; i < jResult.length(); i++){
					JSONObject jOBase = jResult.getJSONObject(i);
					deliverysheetdisplay = new DeliverySheetDisplay();
					// getString throws if any key is missing, which jumps to the catch and returns
					// null, so one malformed row leaves the whole table unchanged.
					deliverysheetdisplay.setDeliverysheetid(jOBase.getString("deliverysheetid".trim()));
					deliverysheetdisplay.setTaskid(jOBase.getString("taskid".trim()));
					deliverysheetdisplay.setProduct(jOBase.getString("product".trim()));
					deliverysheetdisplay.setScheduledquantity(jOBase.getString("scheduledquantity".trim()));
					deliverysheetdisplay.setRealquantity(jOBase.getString("realquantity".trim()));
					deliverysheetdisplay.setMeasurement(jOBase.getString("measurement".trim()));
					deliverysheetdisplay.setOrdernumber(jOBase.getString("ordernumber".trim()));
					deliverysheetdisplay.setStreet(jOBase.getString("street".trim()));
					deliverysheetdisplay.setHousenumber(jOBase.getString("housenumber".trim()));
					deliverysheetdisplay.setCity(jOBase.getString("city".trim()));
					deliverysheetdisplay.setZipcode(jOBase.getString("zipcode".trim()));
					deliverysheetdisplay.setCountry(jOBase.getString("country".trim()));
				
					deliverysheetlist.add(deliverysheetdisplay);
					
					// These upper-case keys differ from the lower-case column names read in
					// getAllDeliveryForTaskid, and they must match what the delivery-sheet
					// provider accepts on bulkInsert.
					ContentValues v = new ContentValues();
					v.put("DELIVERYSHEETID", deliverysheetdisplay.getDeliverysheetid());
					v.put("TASKID", deliverysheetdisplay.getTaskid());
					v.put("PRODUCTID", deliverysheetdisplay.getProduct());
					v.put("SCHEDULEDQTAID", deliverysheetdisplay.getScheduledquantity());
					v.put("REALQTAID", deliverysheetdisplay.getRealquantity());
					v.put("MEASUREMENTID", deliverysheetdisplay.getMeasurement());
					v.put("ORDERNUMBERID", deliverysheetdisplay.getOrdernumber());
					v.put("STREETID", deliverysheetdisplay.getStreet());
					v.put("HOUSENUMBERID", deliverysheetdisplay.getHousenumber());
					v.put("CITYID", deliverysheetdisplay.getCity());
					v.put("ZIPCODEID", deliverysheetdisplay.getZipcode());
					v.put("COUNTRYID", deliverysheetdisplay.getCountry());
					mValueDeliverysheetList.add(v);
				}	
			} catch (Exception e) { 
				// Any network or JSON failure turns into null, which makes onPostExecute skip the
				// table update.
				return null;
			}
			
			return map;		
		}
		@Override
		protected void onPostExecute(String result) {
			// On failure the existing rows are kept and not cleared.
			if (result == null) return;
			try{
				ContentValues[] mValueGpsArray = new ContentValues[mValueDeliverysheetList.size()];
				mValueDeliverysheetList.toArray(mValueGpsArray);
				// Delete-all followed by bulk insert replaces the table, so a reply with an empty
				// array leaves it empty; if the insert throws after the delete, the table also
				// stays empty.
				myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_DELIVERYSHEET, null, null);
				myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_DELIVERYSHEET, mValueGpsArray);
			}catch (Exception e) { 
				e.printStackTrace();
			}
		}	
	}

	/**
	 * Returns the stored rows whose taskid equals the argument, sorted by product in ascending
	 * order; with no match it returns the cleared shared list, which is empty.
	 */
	public ArrayList<DeliverySheetDisplay> getAllDeliveryForTaskid (Context context, String taskid) {
		this.context = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// _id is selected but not read; each column below is looked up by name, so the order in
		// this array does not matter.
		String[] allColumns = {
				"_id",
				"deliverysheetid",
				"taskid",
				"product",
				"scheduledquantity",
				"realquantity",
				"measurement",
				"ordernumber", 
				"street", 
				"housenumber", 
				"city", 
				"zipcode", 
				"country" 
		};	
		deliverysheetlistshow.clear();
		// The task id is passed as a bound argument rather than placed into the SQL text.
		String whereClause = "taskid" +" =? ";
		String[] whereArgs = new String[] { taskid};
		String order = "product" + " ASC";
		cursorDeliverysheet = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_DELIVERYSHEET, allColumns, whereClause, whereArgs, order);
		if(cursorDeliverysheet.getCount() > 0){
		while (cursorDeliverysheet.moveToNext()) {
				String deliverysheetID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("deliverysheetid"));
				String tskID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("taskid"));
				String productID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("product"));
				String shchedQuantityID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("scheduledquantity"));
				String realQuantityID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("realquantity"));
				String measurementID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("measurement"));
				String ordernumberID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("ordernumber"));
				String streetID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("street"));
				String housenumberID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("housenumber"));
				String cityID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("city"));
				String zipcodeID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("zipcode"));
				String countryID = cursorDeliverysheet.getString(cursorDeliverysheet.getColumnIndex("country"));
							
				DeliverySheetDisplay deliverysheet = new DeliverySheetDisplay();
				deliverysheet.setDeliverysheetid(deliverysheetID);
				deliverysheet.setTaskid(tskID);
				deliverysheet.setProduct(productID);
				deliverysheet.setScheduledquantity(shchedQuantityID);
				deliverysheet.setRealquantity(realQuantityID);
				deliverysheet.setMeasurement(measurementID);
				deliverysheet.setOrdernumber(ordernumberID);
				deliverysheet.setStreet(streetID);
				deliverysheet.setHousenumber(housenumberID);
				deliverysheet.setCity(cityID);
				deliverysheet.setZipcode(zipcodeID);
				deliverysheet.setCountry(countryID);
				deliverysheetlistshow.add(deliverysheet);
			} 
	    }
		// The cursor is closed only after the loop, so an exception while reading rows would leave
		// it open.
		cursorDeliverysheet.close();
		return deliverysheetlistshow;
	} 

	/**
	 * Overwrites the real quantity of every row with the given delivery sheet id in the local
	 * table only; no request is sent from here.
	 */
	public void updateDBRealQuantity (Context context, String realqt, String deliverysheetiid){
		String whereClause = "deliverysheetid"+" =?";
		String[] whereArgs = new String[] {  deliverysheetiid};
	
		ContentValues values = new ContentValues();
		values.put("realquantity", realqt);
		try{
			context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_DELIVERYSHEET, values, whereClause, whereArgs);
		}catch(Exception e){ 
			e.printStackTrace();
		}	
	}
	
	/**
	 * Inserts one local event row with event id "9". The company id goes in fld5, the task in
	 * fld2, the JSON payload in fld6 and the current time in milliseconds in fld7. Every other
	 * listed field gets "0".
	 */
	public void addToEventqueue(Context context, String task, String jsonvalue){
		String state = "0";
		String idprefs;
			
		// For example, 1700000000000 ms would be stored as the string "1700000000000".
		long timestamp = System.currentTimeMillis(); 
		String lastvaluetimestamp = Long.toString(timestamp);

		ContentValues values = new ContentValues();
		values.put("eventid", "9");	
		idprefs = tools.LoadProjectPreferences(context, "companyid");	
		values.put("fld5", idprefs);
		values.put("fld2", task);
		values.put("fld3", state);
		values.put("fld4", state);	
		values.put("fld6", jsonvalue);	
		values.put("fld7", lastvaluetimestamp);
		values.put("fld8", state);
		values.put("fld11", state);
		values.put("fld9", state);
		values.put("fld12", state);
		values.put("fld10", state);	
		try{
			// A failed insert is only printed, so callers cannot tell whether the event was
			// queued.
			context.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, values);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
