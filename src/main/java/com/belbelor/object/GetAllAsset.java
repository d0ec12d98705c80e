/*
 * Keeps a local copy of assets, asset types and asset history in the app's content provider and
 * syncs it with a web service. Methods such as getAsset, getAssetTypes and checkHistoryAsset build
 * an XML routine call, turn it into a request URL with QueryBuilder and hand it to an AsyncTask.
 * That task downloads JSON, maps each row to ContentValues and replaces the matching table with a
 * delete followed by a bulk insert. The other public methods query, update or delete those tables
 * directly through the ContentResolver and map rows to AssetDisplay objects. checkAssetQueue
 * drains queued asset events (event id 8), resolving asset ids locally and asking the server to
 * create unknown assets within a per-event retry budget. The tasks share the map, jObj, jResult
 * and mValue* fields of the enclosing instance, so two tasks running at once on one instance write
 * to the same fields.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.activity.AssetDisplay;
import com.belbelor.activity.AssetHistoryInsert;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllAsset {
	private static final boolean DEBUG = false;

	private static final String LOG_TAG = "GetAllAsset";

	/**
	 * Raw JSON text of the latest response read by any task on this instance. Each doInBackground
	 * returns it as the task result, so a non-null result means the download and parse got past
	 * the task's try block.
	 */
	String map;
	private	SharedPreferences mPrefs;
	
	/**
	 * Response array and object of whichever task parsed last; every task overwrites both.
	 */
	JSONArray jResult = null;
	JSONObject jObj = null;
	/**
	 * Filled by checkListAssetType and never cleared in this class, so each call on the same
	 * instance appends another full copy of the type table to the list it returns.
	 */
	List<AssetDisplay> assettypeList = new ArrayList<AssetDisplay>();

	/**
	 * Collect every AssetDisplay parsed by the AssetType and Asset tasks; they keep growing with
	 * each import run on the same instance.
	 */
	private ArrayList<AssetDisplay> assettype  = new ArrayList<AssetDisplay>();
	private ArrayList<AssetDisplay> asset  = new ArrayList<AssetDisplay>();
	/**
	 * Filled by checkListAsset and, like assettypeList, never cleared, so repeated calls append to
	 * the earlier rows.
	 */
	private ArrayList<AssetDisplay> assetList   = new ArrayList<AssetDisplay>();
	/**
	 * Holds at most one entry at a time: checkAssetQueue adds one event, builds the upload arrays
	 * from it and clears it again.
	 */
	private ArrayList<AssetDisplay> assetQueueList   = new ArrayList<AssetDisplay>();
	/**
	 * Shared result of the three getAllAssetHistory methods. Each call clears it first and returns
	 * this same list object, so a list a caller got earlier changes whenever any of them runs
	 * again.
	 */
	private ArrayList<AssetDisplay> assetHistoryList   = new ArrayList<AssetDisplay>();
	
	/** assethistory **/
	List<ContentValues> mValueAssetHistoryList;
	/** asset history **/
	ContentValues[] mValueAssetHistoryArray;
	
	/**
	 * Built on the worker thread by Asset and read in onPostExecute, which runs after
	 * doInBackground has finished, so the list is complete before it is written to the table.
	 */
	List<ContentValues> mValueAssetList;
	ContentValues[] mValueAssetArray;
	
	/**
	 * Filled by AssetType in the same way: in the background, then read in onPostExecute.
	 */
	List<ContentValues> mValueAssetTypeList;
	ContentValues[] mValueAssetTypeArray;
	
	/**
	 * Overwritten with the context argument by most lookup methods and used inside them, so it
	 * holds the last caller's context.
	 */
	Context context;
	/**
	 * Cursors kept as fields by some queries; each is closed before its method returns, so none
	 * stays usable afterwards.
	 */
	Cursor cursorAsset;
	Cursor cursoravailable;
	Cursor cursorassetid;
	Cursor cursorassetavailable;

	
	
	/**
	 * Requests asset history for the stored company, vehicle and person through routine 34 and
	 * returns 0 at once. The result arrives later, when HistoryAsset replaces the local history
	 * table. The returned 0 says nothing about whether that request succeeds.
	 */
	public int checkHistoryAsset1(Context ctx, int toDayORyesterday){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	    String token = tools.LoadProjectPreferences(ctx, "token");
		String companyId = tools.LoadProjectPreferences(ctx, "companyid");
		String vehicleid  = tools.LoadProjectPreferences(ctx, "vehicleid");
		String personId = tools.LoadProjectPreferences(ctx, "personid");
		
		long midnight = tools.getMidnightTime();
		// getMidnightTime is multiplied by 1000 before formatting, so it is in seconds. Adding
		// 86400 seconds moves one day forward. Example: midnight M gives a window of [M, M+86400]
		// for 10 and [M-86400, M+86400] otherwise, each sent as milliseconds.
		long next = midnight + 86400L; 
		
		// 10 selects today, anything else starts from yesterday
		String filterdtStart = (toDayORyesterday == 10) ? tools.timeStampTZ(Long.toString(midnight*1000L)) :  tools.timeStampTZ(Long.toString((midnight-86400L) *1000L));
		
		String filterdtStop = tools.timeStampTZ(Long.toString(next*1000L)); 
		
		String post_params = "<_routines><_routine><_name>"+StatDef.pgFunction[34]+"</_name>"+
				"<_arguments><p_companyid >"+companyId+"</p_companyid >"+
				"<p_vehicleid>"+ vehicleid +"</p_vehicleid>"+
				"<p_start >"+filterdtStart+"</p_start>"+
				"<p_stop >"+filterdtStop+"</p_stop >"+
				"<s_personid >"+personId+"</s_personid></_arguments>"+
				"<_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine>"+
				"<_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";
		QueryBuilder qury = new QueryBuilder();
		// The XML routine call and the token go through QueryBuilder to form the GET URL for the
		// ExecuteReturnSet endpoint.
		String url = qury.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteReturnSet?value="),post_params, 1, token);
		// A new task per call. On success, HistoryAsset clears and rewrites the whole asset
		// history table, so two overlapping calls both rewrite it and the later finisher wins.
		new HistoryAsset(ctx).execute(url);
		return 0;
	}

	

	
	/**
	 * Same request and time window as checkHistoryAsset1, but through routine 65 and without the
	 * company id argument. HistoryAsset reads the response under whichever of the two routine
	 * names is present.
	 */
	public int checkHistoryAsset(Context ctx, int toDayORyesterday){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	    String token = tools.LoadProjectPreferences(ctx, "token");
		tools.LoadProjectPreferences(ctx, "companyid");
		String vehicleid  = tools.LoadProjectPreferences(ctx, "vehicleid");
		String personId = tools.LoadProjectPreferences(ctx, "personid");
		
		long midnight = tools.getMidnightTime();
		long next = midnight + 86400L; 
		
		// 10 selects today, anything else starts from yesterday
		String filterdtStart = (toDayORyesterday == 10) ? tools.timeStampTZ(Long.toString(midnight*1000L)) :  tools.timeStampTZ(Long.toString((midnight-86400L) *1000L));
		
		String filterdtStop = tools.timeStampTZ(Long.toString(next*1000L)); 
		
		String post_params = "<_routines><_routine><_name>"+StatDef.pgFunction[65]+"</_name>"+
				"<_arguments>"+
				"<p_vehicleid>"+ vehicleid +"</p_vehicleid>"+
				"<p_start >"+filterdtStart+"</p_start>"+
				"<p_stop >"+filterdtStop+"</p_stop >"+
				"<s_personid >"+personId+"</s_personid></_arguments>"+
				"<_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine>"+
				"<_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";
		QueryBuilder qury = new QueryBuilder();
		String url = qury.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteReturnSet?value="),post_params, 1, token);
		new HistoryAsset(ctx).execute(url);
		return 0;
	}
	
	/**
	 * Builds the display list for one task and dropoff flag from two queries. First, a raw SQL
	 * join of assethistory with asset adds each asset's description. Second, a provider query
	 * fetches history rows with assethid 2, which need no asset row and get the description text
	 * "null". A positive taskid matches every timestamp; a taskid of 0 or below limits both
	 * queries to today by midnight time.
	 */
	public ArrayList<AssetDisplay> getAllAssetHistoryForTaskid(Context ctx, int taskid,boolean isdropoff,String date){
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String dropoffs;
		if (isdropoff){
			dropoffs = "1";
		}else{
			dropoffs = "0";
		}
		
		long midnight = tools.getMidnightTime();
		// Midnight in milliseconds, the unit stored in assethtimestamp. Example: a midnight of
		// 1000 seconds gives the text "1000000".
		String lasttime = Long.toString(midnight*1000L);
		
		String[] projection = {"_id",
				  "assethid",
				  "assethname",
				  "assethtypename",
				  "assethdropoff",
				  "assethlatitude",
				  "assethlongitude",
				  "assethtimestamp",
				  "assethvehicleid",
				  "assethtaskid",
				  "assethstatus",
				  "assethtypeid",
				  "assethhistoryid",
				  "assethlocationid"};
		
		assetHistoryList.clear();
		boolean fulldatastatus = false;
		
		String TaskidString = Integer.toString(taskid);
		BelbeLorContentProvider mgpsbudyDB = new BelbeLorContentProvider();
		
		// The INNER JOIN drops history rows whose assethid has no row in asset. Such rows reach
		// the result only if they also match the second query.
		String fulldatasql = "select a.assethid,a.assethname,a.assethtypename,a.assethdropoff,a.assethtaskid,a.assethstatus,a.assethtypeid,a.assethtimestamp,a.assethlatitude,a.assethlongitude,a.assethhistoryid,a.assethlocationid,s.assetdescription,s.assettimestamp from assethistory a INNER JOIN asset s ON a.assethid = s.assetid where a.assethtaskid = "+ TaskidString +" AND a.assethdropoff = "+ dropoffs +" " ;
		
		String fulldatasqlwithdate = "select a.assethid,a.assethname,a.assethtypename,a.assethdropoff,a.assethtaskid,a.assethstatus,a.assethtypeid,a.assethtimestamp,a.assethlatitude,a.assethlongitude,a.assethhistoryid,a.assethlocationid,s.assetdescription,s.assettimestamp from assethistory a INNER JOIN asset s ON a.assethid = s.assetid where a.assethtaskid = "+ TaskidString +" AND a.assethdropoff = "+ dropoffs +" AND a.assethtimestamp = "+lasttime+" " ;
		
		// Example: taskid 12 uses the join with no time filter. taskid 0 uses the variant that
		// also requires assethtimestamp to equal lasttime exactly.
		if (taskid > 0){
			fulldatastatus = true;
		}
		
		Cursor c1 = mgpsbudyDB.rawquery( ((fulldatastatus) ? fulldatasql : fulldatasqlwithdate) , context);
		int assetIdrecord,taskIdrecord,assetStatus,historyId,locationId;
		String assetName,assetTypeNamerecord,assetTypeIdrecord,Description;
		Double assetlatitude,assetlongitude;
		long timestamp;
		boolean assetDropoff;
		// The count check only guards the loop; moveToNext already returns false on an empty
		// cursor, so an empty result adds nothing.
		if(c1.getCount()>0){
			while(c1.moveToNext()){
				assetIdrecord = c1.getInt(c1.getColumnIndex("assethid"));
				assetName  = c1.getString(c1.getColumnIndex("assethname"));
				assetTypeNamerecord = c1.getString(c1.getColumnIndex("assethtypename"));
				assetDropoff = c1.getInt(c1.getColumnIndex("assethdropoff")) > 0;
				taskIdrecord = c1.getInt(c1.getColumnIndex("assethtaskid"));
				assetStatus = c1.getInt(c1.getColumnIndex("assethstatus"));
				assetTypeIdrecord = c1.getString(c1.getColumnIndex("assethtypeid"));
				// The type id read from the row is replaced by a lookup in the asset type table by
				// type name. That lookup returns null when the name is not in the table.
				assetTypeIdrecord = getAssetTypeByAssetTypeName(context, assetTypeNamerecord);
				timestamp = c1.getLong(c1.getColumnIndex("assethtimestamp"));
				assetlatitude = c1.getDouble(c1.getColumnIndex("assethlatitude"));
				assetlongitude = c1.getDouble(c1.getColumnIndex("assethlongitude"));
				historyId = c1.getInt(c1.getColumnIndex("assethhistoryid"));
				locationId = c1.getInt(c1.getColumnIndex("assethlocationid"));
				// Only the join query has the assetdescription column; the second loop below
				// stores the text "null" in its place.
				Description = c1.getString(c1.getColumnIndex("assetdescription"));
				
				AssetDisplay assetfromdb = new AssetDisplay();
				assetfromdb.setAssetid(assetIdrecord);
				assetfromdb.setAssettname(assetName);
				assetfromdb.setAssettypename(assetTypeNamerecord);
				assetfromdb.setDropoff(assetDropoff);
				assetfromdb.setAsset_status(assetStatus);
				assetfromdb.setAsset_taskid(taskIdrecord);
				assetfromdb.setAssettypeid(assetTypeIdrecord);
				assetfromdb.setAsset_latitude(assetlatitude);
				assetfromdb.setAsset_longitude(assetlongitude);
				assetfromdb.setAsset_timestamp(timestamp);
				assetfromdb.setAsset_historyid(historyId);
				assetfromdb.setAssett_locationid(locationId);
				assetfromdb.setAsset_description(Description);
				
				assetHistoryList.add(assetfromdb);	
			}
		}
		
		c1.close();
		
		// Selection for the second query: rows of this task and flag whose assethid is "2".
		// Without a positive taskid it keeps rows stamped strictly after midnight, whereas the
		// join required equality.
		String whereclause,whereArgs[];
		if (fulldatastatus){
			String[] selectionstring = {String.valueOf(taskid),dropoffs,"2"};
			whereArgs = selectionstring;
			whereclause = "assethtaskid =? AND "+  
		    		"assethdropoff =? AND "+ 
		    		"assethid =?";
		} else {
			String[] selectionstring = {String.valueOf(taskid),dropoffs,lasttime,"2"};
			whereArgs = selectionstring;
			whereclause = "assethtaskid =? AND "+  
		    		"assethdropoff =? AND "+ 
		    		"assethtimestamp >? AND "+
		    		"assethid =?";
		}
		
		// Ordered by the dropoff flag, so 0 rows come before 1 rows. Since each call fixes one
		// flag, the order of rows is whatever the provider returns for that key.
		Cursor c2 = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSETH, 
				projection,
				whereclause,
				whereArgs,
				"assethdropoff ASC");
		
		if (c2.getCount() > 0){
			while (c2.moveToNext())
			{
				assetIdrecord = c2.getInt(c2.getColumnIndex("assethid"));
				assetName  = c2.getString(c2.getColumnIndex("assethname"));
				assetTypeNamerecord = c2.getString(c2.getColumnIndex("assethtypename"));
				assetDropoff = c2.getInt(c2.getColumnIndex("assethdropoff")) > 0;
				taskIdrecord = c2.getInt(c2.getColumnIndex("assethtaskid"));
				assetStatus = c2.getInt(c2.getColumnIndex("assethstatus"));
				assetTypeIdrecord = c2.getString(c2.getColumnIndex("assethtypeid"));
				assetTypeIdrecord = getAssetTypeByAssetTypeName(context, assetTypeNamerecord);
				timestamp = c2.getLong(c2.getColumnIndex("assethtimestamp"));
				assetlatitude = c2.getDouble(c2.getColumnIndex("assethlatitude"));
				assetlongitude = c2.getDouble(c2.getColumnIndex("assethlongitude"));
				historyId = c2.getInt(c2.getColumnIndex("assethhistoryid"));
				locationId = c2.getInt(c2.getColumnIndex("assethlocationid"));
				
				AssetDisplay assetfromdb = new AssetDisplay();
				assetfromdb.setAssetid(assetIdrecord);
				assetfromdb.setAssettname(assetName);
				assetfromdb.setAssettypename(assetTypeNamerecord);
				assetfromdb.setDropoff(assetDropoff);
				assetfromdb.setAsset_status(assetStatus);
				assetfromdb.setAsset_taskid(taskIdrecord);
				assetfromdb.setAssettypeid(assetTypeIdrecord);
				assetfromdb.setAsset_latitude(assetlatitude);
				assetfromdb.setAsset_longitude(assetlongitude);
				assetfromdb.setAsset_timestamp(timestamp);
				assetfromdb.setAsset_historyid(historyId);
				assetfromdb.setAssett_locationid(locationId);
				assetfromdb.setAsset_description("null");
				
				// Appended after all join rows. If the asset table holds id 2, a history row with
				// assethid 2 can match both queries and appear twice in the list.
				assetHistoryList.add(assetfromdb);
			}
		}
		c2.close();
		
		return assetHistoryList;
		
	}
	
	
	/**
	 * Returns the history rows for one location id and dropoff flag that are stamped after today's
	 * midnight in milliseconds. They are mapped like the task lookups, but without the location id
	 * or description fields.
	 */
	public ArrayList<AssetDisplay> getAllAssetHistoryForLocationid(Context ctx, String locationid,boolean isdropoff,String date){
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String dropoffs;
		if (isdropoff){
			dropoffs = "1";
		}else{
			dropoffs = "0";
		}
		
		long midnight = tools.getMidnightTime();
		String lasttime = Long.toString(midnight*1000L);
		
		String[] projection = {"_id",
				  "assethid",
				  "assethname",
				  "assethtypename",
				  "assethdropoff",
				  "assethlatitude",
				  "assethlongitude",
				  "assethtimestamp",
				  "assethvehicleid",
				  "assethtaskid",
				  "assethstatus",
				  "assethtypeid",
				  "assethhistoryid"};
		
		
		assetHistoryList.clear();
		
		String whereclause,whereArgs[];

		// Three arguments bound in the order of the three placeholders below. A row stamped
		// exactly at midnight is excluded, because the comparison is strict.
		String[] selectionstring = {locationid,dropoffs,lasttime};
		whereArgs = selectionstring;
		whereclause = "assethlocationid =? AND "+  
	    		"assethdropoff =? AND "+ 
	    		"assethtimestamp >? ";
		
		Cursor cursorLocation = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSETH, 
				projection,
				whereclause,
				whereArgs,
				"assethdropoff ASC");
		
		if (cursorLocation.getCount() > 0){
			while (cursorLocation.moveToNext())
			{
				int assetIdrecord = cursorLocation.getInt(cursorLocation.getColumnIndex("assethid"));
				String assetName  = cursorLocation.getString(cursorLocation.getColumnIndex("assethname"));
				String assetTypeNamerecord = cursorLocation.getString(cursorLocation.getColumnIndex("assethtypename"));
				boolean assetDropoff = cursorLocation.getInt(cursorLocation.getColumnIndex("assethdropoff")) > 0;
				int taskIdrecord = cursorLocation.getInt(cursorLocation.getColumnIndex("assethtaskid"));
				int assetStatus = cursorLocation.getInt(cursorLocation.getColumnIndex("assethstatus"));
				String assetTypeIdrecord = cursorLocation.getString(cursorLocation.getColumnIndex("assethtypeid"));
				// As in the task lookups, the stored type id is replaced by the id found for the
				// type name, or by null.
				assetTypeIdrecord = getAssetTypeByAssetTypeName(context, assetTypeNamerecord);
				long timestamp = cursorLocation.getLong(cursorLocation.getColumnIndex("assethtimestamp"));
				Double assetlatitude = cursorLocation.getDouble(cursorLocation.getColumnIndex("assethlatitude"));
				Double assetlongitude = cursorLocation.getDouble(cursorLocation.getColumnIndex("assethlongitude"));
				int historyId = cursorLocation.getInt(cursorLocation.getColumnIndex("assethhistoryid"));
				
				AssetDisplay assetfromdb = new AssetDisplay();
				assetfromdb.setAssetid(assetIdrecord);
				assetfromdb.setAssettname(assetName);
				assetfromdb.setAssettypename(assetTypeNamerecord);
				assetfromdb.setDropoff(assetDropoff);
				assetfromdb.setAsset_status(assetStatus);
				assetfromdb.setAsset_taskid(taskIdrecord);
				assetfromdb.setAssettypeid(assetTypeIdrecord);
				assetfromdb.setAsset_latitude(assetlatitude);
				assetfromdb.setAsset_longitude(assetlongitude);
				assetfromdb.setAsset_timestamp(timestamp);
				assetfromdb.setAsset_historyid(historyId);
				
				assetHistoryList.add(assetfromdb);
			}
		}
		cursorLocation.close();
		
		return assetHistoryList;
		
	}
	
	
	
	
	/**
	 * Returns every history row of one task that has the given status, with no time or dropoff
	 * filter, ordered with dropoff 0 first. Unlike the location lookup, its projection includes
	 * assethlocationid, so the location id is copied.
	 */
	public ArrayList<AssetDisplay> getAllAssetHistoryForTaskid(Context ctx, int taskid, int status, String date){
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		
		String[] projection = {"_id",
				  "assethid",
				  "assethname",
				  "assethtypename",
				  "assethdropoff",
				  "assethlatitude",
				  "assethlongitude",
				  "assethtimestamp",
				  "assethvehicleid",
				  "assethtaskid",
				  "assethstatus",
				  "assethtypeid",
				  "assethhistoryid",
				  "assethlocationid"};
		assetHistoryList.clear();
		
		// Both values are bound as strings. Example: taskid 7 and status 4 select rows with
		// assethtaskid 7 and assethstatus 4, which is the status HistoryAsset writes for every
		// imported row.
		String[] selectionstring = {String.valueOf(taskid),String.valueOf(status)};
		String whereclause = "assethtaskid =? AND "+ 
							 "assethstatus =?";
		
		cursorAsset = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSETH, 
				projection,
				whereclause,
				selectionstring,
				"assethdropoff ASC");
		
		if (cursorAsset.getCount() > 0){
			while (cursorAsset.moveToNext())
			{
				int assetIdrecord = cursorAsset.getInt(cursorAsset.getColumnIndex("assethid"));
				String assetName  = cursorAsset.getString(cursorAsset.getColumnIndex("assethname"));
				String assetTypeNamerecord = cursorAsset.getString(cursorAsset.getColumnIndex("assethtypename"));
				boolean assetDropoff = cursorAsset.getInt(cursorAsset.getColumnIndex("assethdropoff")) > 0;
				int taskIdrecord = cursorAsset.getInt(cursorAsset.getColumnIndex("assethtaskid"));
				int assetStatus = cursorAsset.getInt(cursorAsset.getColumnIndex("assethstatus"));
				String assetTypeIdrecord = cursorAsset.getString(cursorAsset.getColumnIndex("assethtypeid"));
				assetTypeIdrecord = getAssetTypeByAssetTypeName(context, assetTypeNamerecord);
				long timestamp = cursorAsset.getLong(cursorAsset.getColumnIndex("assethtimestamp"));
				double assetlatitude = cursorAsset.getDouble(cursorAsset.getColumnIndex("assethlatitude"));
				double assetlongitude = cursorAsset.getDouble(cursorAsset.getColumnIndex("assethlongitude"));
				int historyId = cursorAsset.getInt(cursorAsset.getColumnIndex("assethhistoryid"));
				int locationId = cursorAsset.getInt(cursorAsset.getColumnIndex("assethlocationid"));
				
				
				AssetDisplay assetfromdb = new AssetDisplay();
				assetfromdb.setAssetid(assetIdrecord);
				assetfromdb.setAssettname(assetName);
				assetfromdb.setAssettypename(assetTypeNamerecord);
				assetfromdb.setDropoff(assetDropoff);
				assetfromdb.setAsset_status(assetStatus);
				assetfromdb.setAsset_taskid(taskIdrecord);
				assetfromdb.setAssettypeid(assetTypeIdrecord);
				assetfromdb.setAsset_latitude(assetlatitude);
				assetfromdb.setAsset_longitude(assetlongitude);
				assetfromdb.setAsset_timestamp(timestamp);
				assetfromdb.setAsset_historyid(historyId);
				assetfromdb.setAssett_locationid(locationId);
				
				assetHistoryList.add(assetfromdb);
			}
		}
		cursorAsset.close();
		
		return assetHistoryList;
		
	}
	
	/**
	 * Sets assethstatus on every history row of the task. This overload stores the status text as
	 * given; the int overload below stores it as an integer.
	 */
	public void updateAssetHistoryStatus(Context context,String taskid,String Status){
		String[] selectionstring = {taskid};
		String whereclause = "assethtaskid =?";
		
		ContentValues values = new ContentValues();
		values.put("assethstatus" , Status);
		
		context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_ASSETH, values, whereclause, selectionstring);
	}
	
	public void updateAssetHistoryStatus(Context context,int taskid,int status){
		String[] selectionstring = {String.valueOf(taskid)};
		String whereclause = "assethtaskid =?";
		
		ContentValues values = new ContentValues();
		values.put("assethstatus" , status);
		
		context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_ASSETH, values, whereclause, selectionstring);
	}
	
	
	/**
	 * Renames history rows of a task that match both the old name and the type name; rows of other
	 * types with the same name keep their name.
	 */
	public void updateAssetHistoryAsset(Context context,String taskid,String assetname,String assettypename,String newassetname){
		String[] selectionstring = {taskid,assetname,assettypename};
		String whereclause = "assethtaskid =? AND "+
							 "assethname =? AND "+
							 "assethtypename =?";
		
		ContentValues values = new ContentValues();
		values.put("assethname" , newassetname);
		
		context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_ASSETH, values, whereclause, selectionstring);
	}
	
	/** assettype mobile db operation start from here **/
	
	public List<AssetDisplay> checkListAssetType(Context ctx,String ordervalue){
		// Reads every asset type with assettypeid >= 0, sorted by name. ordervalue is appended to
		// the ORDER BY text, so it must be an order keyword such as ASC or DESC.
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String[] projection = {"_id",
			  "assettypeid",
			  "assettypename",
			  };

		
		String[] selcetionargs = {"0"};
		
		String selectionString = "assettypeid >=?";
		String sortOrder = "assettypename " +ordervalue;
		
		cursoravailable = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, projection, selectionString, selcetionargs, sortOrder);
		

		if (cursoravailable.getCount() > 0){
			while (cursoravailable.moveToNext())
			{
				String assettypeid = cursoravailable.getString(cursoravailable.getColumnIndex("assettypeid"));
				String assettypename = cursoravailable.getString(cursoravailable.getColumnIndex("assettypename"));
				
				AssetDisplay assettypefromdb = new AssetDisplay();
				assettypefromdb.setAssettypeid(assettypeid);
				assettypefromdb.setAssettypename(assettypename);

			    assettypeList.add(assettypefromdb);
			}
		}
		
		cursoravailable.close();
		
		return assettypeList;
		
	}
	
	/**
	 * Returns the assettypeid of a type with exactly this name, or null when there is none. The
	 * loop keeps the last row, so with duplicate names the result is the one that sorts last in
	 * ascending assettypeid order. The history lookups call it once per row.
	 */
	public String getAssetTypeByAssetTypeName(Context ctx,String assettypename){
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String assettypeid = null;
		
		String[] projection = {"_id",
				  "assettypeid",
				  "assettypename",
				  };

			
			String[] selcetionargs = {assettypename};
			
			String selectionString = "assettypename =?";
			String sortOrder = "assettypeid " +"ASC";
			
			cursoravailable = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, projection, selectionString, selcetionargs, sortOrder);
			

			if (cursoravailable.getCount() > 0){
				while (cursoravailable.moveToNext())
				{
					assettypeid = cursoravailable.getString(cursoravailable.getColumnIndex("assettypeid"));
				}
			}
			
			cursoravailable.close();
			
			return assettypeid;
	
	}
	
	/**
	 * Reads every asset with assetid >= 0, ordered by assetid in the direction that ordervalue
	 * names, and appends them to assetList.
	 */
	public ArrayList<AssetDisplay> checkListAsset(Context ctx,String ordervalue){
		context = ctx;
		
		String[] projection = {"_id",
			  "assetid",
			  "asset",
			  "assettimestamp",
			  "assetstatus",
			  "assettypeid"
			  };
		
		String[] selcetionargs = {"0"};
		
		String selectionString = "assetid >=?";
		String sortOrder = "assetid " +ordervalue;
		
		cursorassetavailable = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSET, projection, selectionString, selcetionargs, sortOrder);
		

		if (cursorassetavailable.getCount() > 0){
			while (cursorassetavailable.moveToNext())
			{
				int assetid = cursorassetavailable.getInt(cursorassetavailable.getColumnIndex("assetid"));
				String assetname = cursorassetavailable.getString(cursorassetavailable.getColumnIndex("asset"));
				long asset_timestamp = cursorassetavailable.getLong(cursorassetavailable.getColumnIndex("assettimestamp"));
				int asset_status = cursorassetavailable.getInt(cursorassetavailable.getColumnIndex("assetstatus"));
				String assettypeid = cursorassetavailable.getString(cursorassetavailable.getColumnIndex("assettypeid"));
				
				
				AssetDisplay assetfromdb = new AssetDisplay();
				assetfromdb.setAssetid(assetid);
				assetfromdb.setAsset(assetname);
				assetfromdb.setAsset_timestamp(asset_timestamp);
				assetfromdb.setAsset_status(asset_status);
				assetfromdb.setAssettypeid(assettypeid);
			    assetList.add(assetfromdb);
			}
		}
		cursorassetavailable.close();
		
		return assetList;
		
	}
	
	/**
	 * Drains queued asset events from the event table, oldest fld7 first. Each event's asset is
	 * looked up by type name and name. An unresolved id (2, 3 or the not-found value 999999) with
	 * retries left asks the server to create the asset and lowers the stored retry count. A
	 * resolved id is uploaded through AssetHistoryInsert and its event row is deleted. An
	 * unresolved event whose retry count is already 0 is deleted without upload.
	 */
	public void checkAssetQueue(Context ctx){
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		

		// event type 8 holds queued asset events
		String[] selcetionargs = { "8" };
		
		String[] projection = {"_id",
				  "fld7",
				  "fld6",
				  "eventid",
				  "fld2",
				  "fld10",
				  "fld8",
				  "fld5",
				  "fld4",
				  "fld3",
				  "fld9",
				  "fld11",
				  "fld12"};
		
		String selectionString = "eventid =?";
		// fld7 holds the event time in milliseconds. Together with event id 8, it is also the key
		// that deleteRow and decrementdbretry use.
		String sortOrder = "fld7";
		
		Cursor cursorEventProvider = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, projection, selectionString, selcetionargs, sortOrder);
		
		
		if (cursorEventProvider.getCount() > 0){
			Log.d(LOG_TAG, "DB QUEUE COUNT : " + cursorEventProvider.getCount());
			Log.d(LOG_TAG, "DB queue check Time: " + tools.timeStampTZ(Long.toString(System.currentTimeMillis())));
			
			
			while (cursorEventProvider.moveToNext())
			{
				String latitude  = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld2"));
				String longitude  = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld3"));
				String assetname = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld5"));
				String dropoff = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld6"));
				long eventTime = cursorEventProvider.getLong(cursorEventProvider.getColumnIndex("fld7"));
				String assettypename = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld8"));
				int retry = cursorEventProvider.getInt(cursorEventProvider.getColumnIndex("fld9"));
				String receiptid = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld10"));
				String distance = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld11"));
				String speed = cursorEventProvider.getString(cursorEventProvider.getColumnIndex("fld12"));
				
				// Arguments go in as (type name, name). getIntAssetId matches its third argument
				// against the asset column and its second against assettypeid. When no row
				// matches, it already posts a create request and returns 999999.
				int assetID = getIntAssetId(context, assettypename, assetname);
				// Example: with retry 1 and no match, the count is stored as 0 and the row stays.
				// On the next call the read retry is 0, so the else-if below deletes the row. A
				// not-found id leads to two create requests in the same pass.
				if (assetID == 3 || assetID == 2 || assetID == 999999){
					if (retry > 0){
						addNewAssetID(context,assetname,assettypename);
						decrementdbretry(context, 8, retry-1, eventTime);
					}
				}
				
				if (assetID != 3 && assetID != 2 && assetID != 999999){
					AssetDisplay assetfromdb = new AssetDisplay();
					assetfromdb.setAssetid(assetID);
					// Boolean.valueOf yields true only for the text "true" in any letter case; a
					// stored "1" gives false.
					assetfromdb.setDropoff(Boolean.valueOf(dropoff));
					assetfromdb.setAsset_timestamp(eventTime);
			    	assetQueueList.add(assetfromdb);
			    	
			    	// Each call sees the single queued entry, so both arrays hold that entry at
			    	// index 0 and a null at index 1.
			    	String[] asset = BuildArrayAsset(assetQueueList,1);
			    	String[] locationarray = BuildArrayAsset(assetQueueList,2);
			    	
					String assetjson = tools.serialize(asset); 
					String locationjson = tools.serialize(locationarray);
					
					// InsertAssetEvent's outcome is not checked here. The row is deleted as soon
					// as the call returns.
					new AssetHistoryInsert().InsertAssetEvent(context, assetjson, locationjson, latitude, longitude, distance, distance, receiptid, speed);
					
					assetQueueList.clear();
					// Deletes every event-8 row with this fld7 value, so two queued events with
					// the same millisecond are removed together.
					deleteRow(context, Long.toString(eventTime));
					
				} else if (retry == 0){
					deleteRow(context, Long.toString(eventTime));
				}
				
			}
		}
		cursorEventProvider.close();

	}
	
	/**
	 * Turns the list into strings for serialization: mode 1 takes asset ids, mode 2 takes dropoff
	 * flags, and any other mode leaves every slot null. The array has one slot more than the list,
	 * and that last slot is never filled. Example: one entry with id 15 and dropoff true gives
	 * ["15", null] in mode 1 and ["true", null] in mode 2.
	 */
	private String[] BuildArrayAsset(ArrayList<AssetDisplay> assetlist,int mode){
		String[] assets = new String[assetlist.size()+1];
		
		
		for(int i=0; i<=assetlist.size()-1; i++){
			switch(mode){
			case 1:
				assets[i] = String.valueOf(assetlist.get(i).getAssetid());
				break;
			case 2:
				assets[i] = String.valueOf(assetlist.get(i).getDropoff());
				break;
		}
			
		}
		return assets;
		
	}
	
	/**
	 * Looks up an asset id as text. The description argument is matched against the asset column
	 * and assetname against assettypeid. It returns "999999" and posts a create request when no
	 * row matches. With several matches, the last row in asset order wins.
	 */
	public String getAssetId(Context ctx,String assetname,String description){
		String Id = "999999";
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String[] projection = {"_id",
			  "assetid",
			  "asset",
			  "assettimestamp",
			  "assetstatus",
			  "assettypeid"
			  };
		
		String[] selcetionargs = {description,assetname};
		String selectionString = "asset =? AND "
								+"assettypeid =?";
		String sortOrder = "asset";
		
		cursorassetid = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSET, projection, selectionString, selcetionargs, sortOrder);
		

		if (cursorassetid.getCount() > 0){
			while (cursorassetid.moveToNext())
			{
				Id = cursorassetid.getString(cursorassetid.getColumnIndex("assetid"));
			}
		}else{
			//create on server
			addNewAssetID(context, description, assetname);
		}
		cursorassetid.close();
		
		
		return Id;	
		
		
	}
	
/**
 * Integer form of getAssetId, with the same argument mapping, the same 999999 fallback and the
 * same create request on a miss. checkAssetQueue relies on 999999 to recognise that miss.
 */
public int getIntAssetId(Context ctx,String assetname,String description){
		
		context = ctx;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		int Id = 999999;
		
		String[] projection = {"_id",
			  "assetid",
			  "asset",
			  "assettimestamp",
			  "assetstatus",
			  "assettypeid"
			  };
		
		String[] selcetionargs = {description,assetname};
		String selectionString = "asset =? AND "
								+"assettypeid =?";
		String sortOrder = "asset";
		
		Cursor cursorIntAssetId = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_ASSET, projection, selectionString, selcetionargs, sortOrder);
		

		if (cursorIntAssetId.getCount() > 0){
			while (cursorIntAssetId.moveToNext())
			{
				Id = cursorIntAssetId.getInt(cursorIntAssetId.getColumnIndex("assetid"));
			}
		}else{
			//create on server
			addNewAssetID(context, description, assetname);
		}
		cursorIntAssetId.close();
		
		
		return Id;	
		
		
	}
	
	/**
	 * Asks the server to create an asset through routine 24, with a null asset id and a null
	 * location. The description argument is sent as p_assettypeid and assetname as p_asset.
	 * Nothing is written locally here: AsyncAssetImport reloads the whole asset table after the
	 * call, so the new id reaches local lookups only once that reload completes.
	 */
	public void addNewAssetID(Context ctx,String assetname,String description){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	    String token = tools.LoadProjectPreferences(ctx, "token");
		tools.LoadProjectPreferences(ctx, "companyid");
		
		String post_params = "<_routines><_routine><_name>"+StatDef.pgFunction[24]+"</_name>"+
		"<_arguments><p_assetid>null</p_assetid ><p_assettypeid>"+description+"</p_assettypeid>"+
		"<p_asset>"+assetname+"</p_asset><p_locationid>null</p_locationid></_arguments>"+
		"<_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine>"+
		"<_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";
		
		QueryBuilder qury = new QueryBuilder();
		// Uses the ExecuteScalar endpoint, unlike the list requests, which use ExecuteReturnSet.
		String url = qury.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteScalar?value="),post_params, 1, token);
		new AsyncAssetImport(ctx).execute(url);
		
	}
	
	
	/**
	 * Inserts one asset row with each value stored as the given text; no existing row is checked
	 * or replaced.
	 */
	public void addToAssetTable(Context context, String id,String description,String typeid,String timestamp,String status){

		ContentValues values = new ContentValues();
		
		values.put("assetid" , id);
		values.put("asset" , description);
		values.put("assettimestamp" , timestamp);
		values.put("assetstatus" , status);
		values.put("assettypeid" , typeid);
		context.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_ASSET, values);	
	}
	
	
	/**
	 * Downloads the company's asset types through routine 22. The AssetType task replaces the
	 * local type table once the download parses.
	 */
	public void getAssetTypes(Context ctx){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	    String token = tools.LoadProjectPreferences(ctx, "token");
		String companyId = tools.LoadProjectPreferences(ctx, "companyid");
		
		String post_params = "<_routines><_routine><_name>"+StatDef.pgFunction[22]+"</_name>"+
		"<_arguments><p_companyid >"+companyId+"</p_companyid ></_arguments>"+
		"<_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine>"+
		"<_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";
		
		QueryBuilder qury = new QueryBuilder();
		String url = qury.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteReturnSet?value="),post_params, 1, token);
		new AssetType(ctx).execute(url);
		
	}
	
	
	/**
	 * Deletes the history rows that match type, task, dropoff flag and name. dropoffs must be in
	 * the stored form, "1" or "0", as the boolean overload below produces it.
	 */
	public void deleteAssetHistoryRow(Context context,String assettypename,String taskid,String assetname,String dropoffs){
		String[] selectionstring = {assettypename,taskid,dropoffs, assetname};
		String whereclause = "assethtypename =? AND "+
							 "assethtaskid =? AND "+
							 "assethdropoff =? AND "+  
							 "assethname =?"; 
		
		context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, whereclause, selectionstring);
	}
	
	
	/**
	 * Boolean overload: true maps to "1" and false to "0", followed by the same four-column match
	 * as above.
	 */
	public void deleteAssetHistoryRow(Context context,String assettypename,int taskid,String assetname,boolean dropoff){
		String dropoffs;
		if (dropoff){
			dropoffs = "1";
		}else{
			dropoffs = "0";
		}
		String[] selectionstring = {assettypename,String.valueOf(taskid),dropoffs, assetname};
		String whereclause = "assethtypename =? AND "+
							 "assethtaskid =? AND "+
							 "assethdropoff =? AND "+  
							 "assethname =?"; 
		context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, whereclause, selectionstring);
		Log.i(LOG_TAG, "TRYING TO DELETE ROW");
	}
	
	/**
	 * Deletes every history row of the task, whatever its asset or flag.
	 */
	public void deleteAssetHistoryRowNoId(Context context,String taskid){
		String[] selectionstring = {taskid};
		String whereclause = "assethtaskid =? "; 
		
		context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, whereclause, selectionstring);
	}
	
	public void deleteAssetHistoryRowNoId(Context context,int taskid){
		String[] selectionstring = {String.valueOf(taskid)};
		String whereclause = "assethtaskid =? "; 
		
		context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, whereclause, selectionstring);
	}
	

	/**
	 * Requests all assets through routine 23 with an empty person argument; the Asset task then
	 * replaces the local asset table.
	 */
	public void getAsset(Context ctx){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	    String token = tools.LoadProjectPreferences(ctx, "token");
		tools.LoadProjectPreferences(ctx, "companyid");
		tools.LoadProjectPreferences(ctx, "personid");
		
		String post_params = "<_routines><_routine><_name>"+StatDef.pgFunction[23]+"</_name>"+
		"<_arguments><s_personid ></s_personid ></_arguments>"+
		"<_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine>"+
		"<_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";
		
		QueryBuilder qury = new QueryBuilder();
		String url = qury.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteReturnSet?value="),post_params, 1, token);
		new Asset(ctx).execute(url);

	}
	
	/**
	 * Removes queued asset events (event id 8) whose fld7 equals the given time text, and returns
	 * the number of rows the provider reports as deleted.
	 */
	public int deleteRow(Context context, String time) {

        String selcetionargs[] = {time, "8" };
        String selectionString = "fld7 =? AND "
                + "eventid =?";

		return context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, selectionString, selcetionargs);
	}
	
	/**
	 * Stores the new retry count as text in fld9 for rows with this event time and type. The
	 * method is synchronized on this instance, so concurrent calls through one GetAllAsset run one
	 * at a time.
	 */
	public synchronized void decrementdbretry(Context context,int eventType,int retry,long time){
    	
        String selcetionargs[] = {Long.toString(time),Integer.toString(eventType)};
        String selectionString = "fld7 =? AND "
        		+ "eventid =?";
        
        ContentValues args = new ContentValues();
        args.put("fld9", Integer.toString(retry));
    	
    	context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_EVENT, args ,selectionString, selcetionargs);
    }
	

	/**
	 * Downloads the full asset list on a worker thread and replaces the local asset table on the
	 * main thread. doInBackground maps each JSON row into ContentValues held in mValueAssetList.
	 * Any exception there yields a null result, and onPostExecute then skips the table.
	 */
	private class Asset extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public Asset(Context context) {
			myCtx = context;
			
		}
		@Override
		protected String doInBackground(String... urls) {
			try {
				map = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(map);

				// The array is found under the routine name that getAsset sent; a response without
				// that key throws and ends the import.
				jResult = jObj.getJSONArray(StatDef.pgFunction[23]);

				mValueAssetList = new ArrayList<ContentValues>();
				mValueAssetArray = new ContentValues[jResult.length()];
					
					for (int i = 0; i < jResult.length(); i++)
					{
						JSONObject jDataObject = jResult.getJSONObject(i);

					    
					    AssetDisplay assetData = new AssetDisplay();
					    
					    assetData.setAssetid(jDataObject.getInt("assetid"));
					    assetData.setAsset(jDataObject.getString("asset"));
					    // Every imported asset gets this same fixed timestamp and status 1,
					    // whatever the server sent.
					    assetData.setAsset_timestamp(1546300800000L);
					    assetData.setAsset_status(1);
					    assetData.setAssettypeid(jDataObject.getString("assettypeid"));
					    
					    if (jDataObject.getString("description") != null){
					    	assetData.setAsset_description(jDataObject.getString("description"));
					    } else {
					    	assetData.setAsset_description(jDataObject.getString(""));
					    }
					    

					    asset.add(assetData);
					 
					    // Keys are upper-case column names for the asset provider; each row
					    // becomes one element of the later bulk insert.
					    ContentValues values = new ContentValues();
					    values.put("ASSETID",assetData.getAssetid());
					    values.put("ASSET",assetData.getAsset());
					    values.put("ASSET_TIMESTAMP",assetData.getAsset_timestamp());
					    values.put("ASSET_STATUS",assetData.getAsset_status());
					    values.put("ASSET_TYPEID",assetData.getAssettypeid());
					    values.put("ASSET_DESCRIPTION",assetData.getAsset_description());
					    
					    mValueAssetList.add(values);

					}
					
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
				e.printStackTrace();
				return null;
			}

			return map;
		}

		
		@Override
		protected void onPostExecute(String result) {
			try {

					// If doInBackground failed, result is null and the table is left untouched.
					if (result == null){
						return;
					}
					ContentValues[] assetValues = new ContentValues[mValueAssetList.size()];
					mValueAssetList.toArray(assetValues);
					// Delete followed by insert replaces the table as a whole. If the delete
					// succeeds and bulkInsert throws, the table stays empty until the next
					// successful import.
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_ASSET, null, null);
					myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_ASSET, assetValues);
					
			} catch (Exception e) {
				Log.e(LOG_TAG, "+error +");
				e.printStackTrace();
			}
		}
	}
	
	/** assetHistory **/
	private class HistoryAsset extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public HistoryAsset(Context context) {
			myCtx = context;
			
		}
		/**
		 * Does all its work on the worker thread, including the table write, so onPostExecute has
		 * nothing left to do. Each JSON row becomes a history ContentValues, and the whole history
		 * table is then cleared and filled from them. Any exception outside the inner try blocks
		 * abandons the import before the table is touched, for example a missing taskid or a
		 * non-numeric vehicle preference.
		 */
		@Override
		protected String doInBackground(String... urls) {
			try {
				map = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(map);
				// The response array is keyed by the routine name sent in the request, which is
				// routine 65 or routine 34.
				jResult = jObj.has(StatDef.pgFunction[65]) ? jObj.getJSONArray(StatDef.pgFunction[65]) : jObj.getJSONArray(StatDef.pgFunction[34]);

				mValueAssetHistoryList = new ArrayList<ContentValues>();
				mValueAssetHistoryArray = new ContentValues[jResult.length()];
					
					for (int i = 0; i < jResult.length(); i++)
					{
						
						JSONObject jDataObject = jResult.getJSONObject(i);

					    
					    AssetDisplay assetData = new AssetDisplay();
					    
					    assetData.setAsset_taskid(tools.stringToint(jDataObject.getString("taskid")));
					   

					    // Integer.parseInt throws on a non-numeric assetid, which ends the whole
					    // import through the outer catch.
					    assetData.setAssetid(Integer.parseInt(jDataObject.getString("assetid")));
					    assetData.setAssettname(jDataObject.getString("asset"));
					    assetData.setAssettypename(jDataObject.getString("assettype"));
					    
					    
					    // locationid is optional: a missing key only prints the exception and
					    // leaves the field as AssetDisplay initialises it.
					    try {
					    	assetData.setAssett_locationid(tools.stringToint(jDataObject.getString("locationid")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					 
					    
					    // A missing dropoff, latitude or longitude defaults to false or 0.0, so
					    // the row can still be stored.
					    try {
						    assetData.setDropoff(jDataObject.getBoolean("dropoff"));
						} catch (JSONException e) {
							e.printStackTrace();
							assetData.setDropoff(false);
						}
					    
					    try {
						    assetData.setAsset_latitude(jDataObject.getDouble("latitude"));
						} catch (JSONException e) {
							e.printStackTrace();
							assetData.setAsset_latitude(0.00D);
						}
					    
					    try {
						    assetData.setAsset_longitude(jDataObject.getDouble("longitude"));
						} catch (JSONException e) {
							e.printStackTrace();
							assetData.setAsset_longitude(0.00D);
						}
					    
					    // The JSON date text is converted to epoch milliseconds, the unit that the
					    // local lookups compare against midnight times 1000.
					    assetData.setAsset_timestamp(tools.jsonDateTostringepochMillis(jDataObject.getString("timestamp")));
					    assetData.setAsset_vehicleid(tools.stringToint(jDataObject.getString("vehicleid")));
					    
					    // org.json's getString returns the text "null" for a JSON null, and the
					    // check further down relies on that.
					    String vechicleid = jDataObject.getString("vehicleid");
					    jDataObject.getString("assethistoryid");
					    
					    try {
					    	assetData.setAsset_historyid(tools.stringToint(jDataObject.getString("assethistoryid")));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					    
					    try {
					    	assetData.setAssett_locationid(tools.stringToint(jDataObject.getString("locationid")));
						} catch (JSONException e) {
							e.printStackTrace();
						}

					    ContentValues values = new ContentValues();
					    values.put("ASSETH_TASKID",assetData.getAsset_taskid());
					    values.put("ASSETHID",assetData.getAssetid());
					    values.put("ASSETH_NAME",assetData.getAssettname());
					    values.put("ASSETH_TYPENAME",assetData.getAssettypename());
					    try {
					    	values.put("ASSETH_DROPOFF", assetData.getDropoff());
						} catch (Exception e) {
							e.printStackTrace();
						}
					    values.put("ASSETH_LATITUDE",assetData.getAsset_latitude());
					    values.put("ASSETH_LONGITUDE",assetData.getAsset_longitude());
					    values.put("ASSETH_LOCATIONID",assetData.getAssett_locationid());
					    values.put("ASSETH_TIMESTAMP",assetData.getAsset_timestamp());
					    // The stored vehicle id comes from preferences, not from the response.
					    // Integer.parseInt throws when the preference is not a number, and the
					    // outer catch then drops the import.
					    int vid =  Integer.parseInt(tools.LoadProjectPreferences(myCtx, "vehicleid"));
					    values.put("ASSETH_VEHICLEID",vid);
					    values.put("ASSETH_HISTORYID",assetData.getAsset_historyid());
					    values.put("ASSETH_LOCATIONID",assetData.getAssett_locationid());
					    
					    // Every imported row gets status 4. The vehicle id is the only difference:
					    // it is reset to 0 when the server's vehicleid is JSON null.
					    if (vechicleid.equals("null")){
					    	values.put("ASSETH_STATUS",4);
					    	values.put("ASSETH_VEHICLEID",0);
					    } else {
					    	values.put("ASSETH_STATUS",4);
					    }
					    
					   
					    mValueAssetHistoryList.add(values);
					    
					    
					}
					
					// toArray fills the array sized from jResult.length(), which equals the list
					// size because each loop pass adds exactly one entry.
					mValueAssetHistoryList.toArray(mValueAssetHistoryArray);
					
					// The delete runs even when the response array is empty, which leaves an empty
					// history table. A failure in either call is only printed, and map is still
					// returned.
					try {
						myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, null, null);
						myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_ASSETH, mValueAssetHistoryArray);
					} catch (Exception e) {
						e.printStackTrace();
					}
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
				return null;
			}

			return map;
		}

		@Override
		protected void onPostExecute(String result) {
			
		}
	}
	
	/** assettype **/
	private class AssetType extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public AssetType(Context context) {
			myCtx = context;
			
		}
		/**
		 * Maps each row's assettypeid and assettype into ContentValues for onPostExecute; the
		 * array key is the routine name that getAssetTypes sent.
		 */
		@Override
		protected String doInBackground(String... urls) {
			try {
				map = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(map);
				jResult = jObj.getJSONArray(StatDef.pgFunction[22]);

				mValueAssetTypeList = new ArrayList<ContentValues>();
				mValueAssetTypeArray = new ContentValues[jResult.length()];
					
					for (int i = 0; i < jResult.length(); i++)
					{
						
						JSONObject jDataObject = jResult.getJSONObject(i);

					    
					    AssetDisplay assettypeData = new AssetDisplay();
					    
					    assettypeData.setAssettypeid(jDataObject.getString("assettypeid"));
					    assettypeData.setAssettypename(jDataObject.getString("assettype"));
					    assettype.add(assettypeData);
					    ContentValues values = new ContentValues();
					    values.put("ASSETTYPEID",assettypeData.getAssettypeid());
					    values.put("ASSETTYPENAME",assettypeData.getAssettypename());
					    mValueAssetTypeList.add(values);
					    
					}
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
				return null;
			}

			return map;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// Same failure rules as the asset import: a failed import leaves the type table
				// untouched.
				if (result == null){
					return;
				}
				// Sized from the list rather than from jResult, so it holds exactly the rows
				// parsed.
				ContentValues[] assetTypeValues = new ContentValues[mValueAssetTypeList.size()];
				mValueAssetTypeList.toArray(assetTypeValues);
				// Replaces the whole type table; the history methods' lookups by type name then
				// see only the types from this download.
				myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, null, null);
				myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, assetTypeValues);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private class AsyncAssetImport extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public AsyncAssetImport(Context context) {
			myCtx = context;
			
		}
		/**
		 * Sends the create request and parses the reply only as a JSON check; a failure returns
		 * null.
		 */
		@Override
		protected String doInBackground(String... urls) {
			try {
				map = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(map);
				
			} catch (Exception e) {
				Log.e(LOG_TAG, "ASYNC EXCEPTION");
				return null;
			}

			return map;
		}

		
		@Override
		protected void onPostExecute(String result) {
			// Runs whether or not the request succeeded, since result is not checked. The reload
			// brings any asset the server created into the local table.
			try {
				// A fresh GetAllAsset is used, so the Asset task writes its map, jObj and list
				// fields on that instance, not on this one.
				new GetAllAsset().getAsset(myCtx);
			} catch (Exception e) {
				Log.e(LOG_TAG, "+error +");
				e.printStackTrace();
			}
		}
	}
	
}
