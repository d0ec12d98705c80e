/*
 * Builds XML routine calls for a packaging-history web service, sends them on background
 * AsyncTasks, and keeps the content provider's package, package-history and event tables in step.
 * Each request method writes its request into the shared jRequest[0] slot and then starts a task
 * whose doInBackground reads that slot, so the slot holds only the latest request. The
 * FLAGQUEUEINSPACKAGEHISTORY preference is set true by InsertPackageEvent and set false by create
 * right after its upload starts. The bulk upload's onPostExecute sets the flag true again, whether
 * the call succeeds or fails.
 */
package com.belbelor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllPackage;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;

import org.json.JSONObject;

public class PackageHistoryInsert {
	private static final String LOG_TAG = PackageHistoryInsert.class.getSimpleName();
	private static final boolean 	DEBUG = false;
	public SharedPreferences		prefs;
	JSONObject jResult = null;
	JSONObject jObj = null; 
	String jsonResult = "";
	String gpsb_packaging_history_bulkimport;
	int wsType;
	String eventCreationdate;
    /**
     * The routine name in the bulk XML comes from request[0], and onPostExecute uses the same
     * string as the key of the JSON reply.
     */
    private String[] request = {"gpsb_packaging_history_bulkimport"};  
    /**
     * Only index 0 is ever written here; the whole array is handed to ParseObject.getObject.
     */
    private String[] jRequest = new String[2];  
	
	/**
	 * packageHistory must have at least 9 entries: [0] latitude, [1] longitude, [2] type ids, [3]
	 * drop-offs, [4] timestamp, [5] pickups, [6] vehicle, [7] task id, [8] location id.
	 */
	public void create(String[] packageHistory, Context ctx) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Kept in a field so the task's onPostExecute can delete the queued event rows whose fld7
		// equals this value.
		eventCreationdate = packageHistory[4];
		long tivisTime = System.currentTimeMillis();
		String taskID = packageHistory[7];
		// A task id of "0" is sent as the literal text null inside p_taskid.
		if (packageHistory[7].equals("0"))
		{
			taskID = "null";
		}		
		String mood = tools.LoadProjectPreferences(ctx, "personid");
		
		// Entries 2, 3 and 5 are serialized lists; each is split and then wrapped by BuildXmlArray
		// under its own argument tag.
		String[] splitType	 	= tools.derialize(packageHistory[2]);
		String[] splitDropOff	= tools.derialize(packageHistory[3]);
		String[] splitPickup	= tools.derialize(packageHistory[5]);
		
		String CreateArrayTypeId 	= tools.BuildXmlArray(splitType, "p_packagingtypeids");
		String CreateArrayDropOff 	= tools.BuildXmlArray(splitDropOff, "p_dropoffs");
		String CreateArrayPickup 	= tools.BuildXmlArray(splitPickup, "p_pickups");
		String timestampTZ = tools.timeStampTZ(packageHistory[4]);
		String urlbyos = tools.getUrlbyosversion(ctx);
		gpsb_packaging_history_bulkimport = 
			"<_routines><_routine><_name>"+request[0]+"</_name>" +
			"<_arguments><p_companyid >"+tools.LoadProjectPreferences(ctx, "companyid")+"</p_companyid >" +
			CreateArrayTypeId +
			"<p_vehicleid >"+packageHistory[6]+"</p_vehicleid >" +
			"<p_timestamp >"+timestampTZ+"</p_timestamp >" +
			"<p_latitude >"+packageHistory[0]+"</p_latitude >" +
			"<p_longitude >"+packageHistory[1]+"</p_longitude >" +
			"<p_locationid>"+packageHistory[8]+"</p_locationid >" +
			CreateArrayDropOff + 
			CreateArrayPickup +
			"<p_taskid>"+taskID+"</p_taskid></_arguments></_routine>" +
			"<_compression>2</_compression></_routines>";
		
		// The endpoint is the OS-dependent base URL with ExecuteScalar?value= appended; the
		// request builder combines it with the XML, wsType 8 and the saved token.
		String gpsb_packaging_history_bulkimportUrl = urlbyos.concat("ExecuteScalar?value="); 
		wsType = 8;
		QueryBuilder qb = new QueryBuilder();
		jRequest[0] = qb.CreateWSRequest(gpsb_packaging_history_bulkimportUrl,gpsb_packaging_history_bulkimport, wsType, tools.LoadProjectPreferences(ctx, "token"));

		InsertPackageToS CreatePackageToS = new InsertPackageToS(ctx);
		// No arguments are passed, because doInBackground reads jRequest rather than its
		// parameters.
		CreatePackageToS.execute(new String[0][]);
		// Runs right after the task starts, so the flag is false until onPostExecute sets it true
		// again.
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEINSPACKAGEHISTORY", false);
	}
	
	/**
	 * packageLoad indices used: [2] type, [3] drop-off, [4] pickup, [5] timestamp, [6] task id,
	 * [7] location id.
	 */
	public void InsertInDB(Context ctx, String[] packageLoad) {
		ContentValues values = new ContentValues();
		GetAllPackage gap = new GetAllPackage(); 
		values.put("packageltaskid", packageLoad[6]);
		values.put("packageltypeid", packageLoad[2]);
		values.put("packageldropoff", packageLoad[3]);
		values.put("packagelpickup", packageLoad[4]);
		values.put("packageltimestamp", packageLoad[5]);
		values.put("packagellocationid", packageLoad[7]);
		// When the task id is already stored, its package-load rows are deleted first, so the
		// single insert replaces them; both branches insert the same values.
		if(gap.TaskidInTableExist(ctx, packageLoad[6])){
			int nmbrofDeletedRow= DeleteRows(ctx, "packageltaskid", new String[] {packageLoad[6]}, BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD);
			if(DEBUG)Log.w(LOG_TAG, "packageLoad id exist and "+nmbrofDeletedRow+" rows deleted");			
			ctx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, values);
		}else{
			ctx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, values);
		}
	}
	public void InsertQtyHistoryDB(Context ctx, String dropoff, String pickup, String taskid,String typeid) {
		ContentValues values = new ContentValues();
		values.put("packagehtaskid", taskid);
		values.put("packagehdropoff", dropoff);
		values.put("packagehpickup", pickup);
		values.put("packagehtypeid", typeid);
		
		try {		
			// Exceptions are printed and swallowed, so the caller cannot tell that the insert
			// failed.
			ctx.getContentResolver().insert(BelbeLorContentProvider .CONTENT_URI_PACKAGEH, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void deleteRowQtyHistoryDB(Context ctx, String column, String[] selectionArg, Uri contentURI) {
		// column is used as the whole where clause, so the caller must pass a full clause with
		// placeholders, for example "packagehtaskid =?" with one selection value.
		int nmbrofDeletedRow = ctx.getContentResolver().delete(contentURI, column, selectionArg);
		if (DEBUG)Log.w(LOG_TAG, nmbrofDeletedRow + " rows deleted");
	}
	
	/**
	 * Queues a package event row with eventid "5"; packageEvent needs 8 entries, with [5] stored
	 * in fld7 and [4] in fld8.
	 */
	public void InsertPackageEvent(Context ctx, String[] packageEvent){
		ContentValues values = new ContentValues();						
		values.put("eventid", "5");
		values.put("fld5", tools.LoadProjectPreferences(ctx, "vehicleid"));
		values.put("fld2", packageEvent[0]);
		values.put("fld3", packageEvent[1]);
		values.put("fld4", packageEvent[2]);		
		values.put("fld6", packageEvent[3]);
		values.put("fld7", packageEvent[5]);
		values.put("fld8", packageEvent[4]);
		values.put("fld11", packageEvent[6]);
		values.put("fld9", tools.LoadProjectPreferences(ctx, "companyid"));
		values.put("fld12", packageEvent[7]);
		values.put("fld10", "0");
		ctx.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, values);
		// Setting the flag to true marks that a package-history event is waiting in the event
		// table.
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEINSPACKAGEHISTORY", true);
		if (DEBUG) Log.w(LOG_TAG, "packageEvent to be do IN BACKGROUND >>>> InsertPackageEvent");
	}

	// deleting rows from tables
	private int DeleteRows(Context ctx, String column, String[] selection, Uri contentURI) 
	{
		// For column "packageltaskid" this gives "packageltaskid =?", bound to selection[0].
		String whereClause = column + " =?";
		int nmbrofDeletedRow = ctx.getContentResolver().delete(contentURI, whereClause, selection);

		if (DEBUG)Log.w(LOG_TAG, nmbrofDeletedRow + " rows deleted");
		return nmbrofDeletedRow;
	}

	public int DeletePackageRows(Context ctx, String ptype, String ptypeid)
	{
		String[] selection = {ptype,ptypeid};			
		// A row is deleted only when both its type and its type id match.
		String whereClause = "packagehtype =? AND packagehtypeid =? ";			
		int nmbrofDeletedRow = ctx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_PACKAGEH, whereClause, selection);
		if (DEBUG)Log.w(LOG_TAG, nmbrofDeletedRow + " rows deleted");
		return nmbrofDeletedRow;
	}
	public int DeletePackageRowsBytaskid(Context ctx, String ptype, int ptaskid)
	{
		String ptaskid_s = "0";
		
		try {
			// For example, ptaskid 42 becomes "42", which is bound as the second placeholder.
			ptaskid_s = Integer.toString(ptaskid);			
		} catch (Exception e) {
			if (DEBUG)Log.e(LOG_TAG, e.getMessage(),e);
		}		
		String[] selection = {ptype,ptaskid_s};			
		String whereClause = "packagehtype =? AND packagehtaskid =? ";			
		int nmbrofDeletedRow = ctx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_PACKAGEH, whereClause, selection);
		if (DEBUG)Log.w(LOG_TAG, nmbrofDeletedRow + " rows deleted");
		return nmbrofDeletedRow;
	}
	
	private int DeleteOldTaskRows(Context ctx, String column, String[] selection, Uri contentURI) 
	{
		// Deletes the rows whose column value is less than selection[0].
		String whereClause = column + " <?";
		int nmbrofDeletedRow = ctx.getContentResolver().delete(contentURI, whereClause, selection);
		if (DEBUG)Log.w(LOG_TAG, nmbrofDeletedRow + " rows deleted");
		return nmbrofDeletedRow;
	}

	private class InsertPackageToS extends AsyncTask<String[], Void, String> {    
		private Context myCtx;		
		public InsertPackageToS(Context ctx) {
			myCtx = ctx;			
		}
		@Override
		protected String doInBackground(String[]... arg0) {
			String result="";
			try {				
				// Any exception makes the result null, and onPostExecute then fails to parse it
				// and lands in its catch block.
				result = ParseObject.getObject(jRequest);
				if(DEBUG)Log.i(LOG_TAG, "InsertPackage Runnable > " +result);					
			} catch (Exception e) {				
				result= null;
			}
			return result;
		}    	
		protected void onPostExecute(String result) {
			try {	
				// The reply is expected as {"gpsb_packaging_history_bulkimport": {"returnValue":
				// ...}}; a missing key or a missing object throws and goes to the catch block.
				jObj = new JSONObject(result);				
				jResult = jObj.getJSONObject(request[0]);				
				jsonResult = jResult.getString("returnValue");				
				// Only the exact string "true" deletes the queued events; any other value leaves
				// the events in place and the flag false.
				if (jsonResult.equals("true")) {
					String[] arg= new String[]{eventCreationdate};
							
					int delete_LoadPackage = myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_EVENT, "fld7 =?", arg);					
					Log.i(LOG_TAG, "Package Event deleted : " + delete_LoadPackage);
					tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSPACKAGEHISTORY", true);
					// Runs only after a successful upload, with 0 passed to checkHistoryPackage.
					new GetAllPackage().checkHistoryPackage(myCtx,0);
				}
			
			} catch (Exception e) {
				e.printStackTrace();
				tools.SaveBooleanProjectPreferences(myCtx, "FLAGQUEUEINSPACKAGEHISTORY", true);
			} 
		}
	}

	/**
	 * Sends one history entry, taken from vAll at index, with new drop-off and pickup counts; the
	 * local row is updated only after the server call.
	 */
	public void createSinglePackage(Context ctx,ArrayList<PackageDisplay> vAll, String dropoff, String pickup, int index) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		String packagehhistoryid = vAll.get(index).getPackagehhistoryid();			
		String packagehtypeid  	 = vAll.get(index).getPackagehtypeid();
		String packagehvehicleid = vAll.get(index).getPackagehvehicleid();			
		String packagehtimestamp = vAll.get(index).getPackagehtimestamp();
		String packagehlatitude  = vAll.get(index).getPackagehlatitude();
		String packagehlongitude = vAll.get(index).getPackagehlongitude();
		String packagehaddress 	 = vAll.get(index).getPackagehaddress();
		String packagehlocationid= vAll.get(index).getPackagehlocationid();
		String packagehtaskid 	= vAll.get(index).getPackagehtaskid();
		
		String mood = tools.LoadProjectPreferences(ctx, "personid");
		
		String datetext = tools.timeStampTZ(packagehtimestamp);
		String urlbyos = tools.getUrlbyosversion(ctx);
	
		String gpsb_packaging_history_importparamChanged = 
			("<_routines><_routine><_name>gpsb_packaging_history_import</_name>" +
			"<_arguments><p_companyid >"+tools.LoadProjectPreferences(ctx, "companyid")+"</p_companyid >" +
			"<p_packaginghistoryid>"+packagehhistoryid+"</p_packaginghistoryid>" +
			"<p_packagingtypeid>"+packagehtypeid+"</p_packagingtypeid>" +
			"<p_vehicleid >"+packagehvehicleid+"</p_vehicleid >" +
			"<p_timestamp >"+datetext+"</p_timestamp >" +
			"<p_latitude >"+packagehlatitude+"</p_latitude >" +	
			"<p_longitude >"+packagehlongitude+"</p_longitude >" +
			"<p_address>"+packagehaddress+"</p_address>" +
			"<p_dropoff>"+dropoff+"</p_dropoff>"+
			"<p_pickup>"+pickup+"</p_pickup>"+
			"<p_locationid>"+packagehlocationid+"</p_locationid >" +
			"<p_taskid>"+packagehtaskid+"</p_taskid>" +
			"<p_personid>"+mood+"</p_personid></_arguments></_routine>" +			
			"<_compression>2</_compression>" +
			"</_routines>");
		
		String gpsb_packaging_history_importUrl = urlbyos.concat("ExecuteScalar?value="); 
		// The order matches the parameters of UpdateSinglePackageQty (dropoff, pickup, taskid,
		// packagehid, typeid), which onPostExecute passes through unchanged.
		String[] param = {dropoff,pickup,packagehtaskid,packagehhistoryid,packagehtypeid};
		wsType = 8;
	
		QueryBuilder qb = new QueryBuilder();
		jRequest[0] = qb.CreateWSRequest(gpsb_packaging_history_importUrl, gpsb_packaging_history_importparamChanged, wsType, tools.LoadProjectPreferences(ctx, "token"));
	
		UpdateEntryPackageToS CreatePackageToS = new UpdateEntryPackageToS(ctx);
		CreatePackageToS.execute(new String[][] { param });
	}
	
	public void deleteEntryPackage(Context ctx, String historyid) {
		prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		
		// This endpoint is built from the DBSERVER preference and not from getUrlbyosversion; when
		// the preference is unset, the base is an empty string.
		String urldbServer = prefs.getString(PreferencesActivity.DBSERVER, "");
		
		String entrydelete = 
			("<_routines><_routine><_name>gpsb_packaging_history_delete</_name>" +
			"<_arguments><p_packaginghistoryid >"+historyid+"</p_packaginghistoryid></_arguments></_routine><_compression>2</_compression>" +			
			"</_routines>");
		
		
	
		String gpsb_packaging_history_delete_param = urldbServer.concat("ExecuteScalar?value="); 
		wsType = 8;
	
		QueryBuilder qb = new QueryBuilder();
		jRequest[0] = qb.CreateWSRequest(gpsb_packaging_history_delete_param, entrydelete, wsType, tools.LoadProjectPreferences(ctx, "token"));
	
		DeleteEntryPackageToS CreatePackageToS = new DeleteEntryPackageToS(ctx);
		CreatePackageToS.execute(new String[][] { });
	
	}
	
	private class UpdateEntryPackageToS extends AsyncTask<String[], Void, String[]> {    
		private Context myCtx;		
		public UpdateEntryPackageToS(Context ctx) {
			myCtx = ctx;			
		}
		@Override
		protected String[] doInBackground(String[]... params) {				
			// Only indices 0 to 4 are filled; the rest stay null.
			String[] param = new String[10];
			String[] data = params[0];
			param[0] = data[0];
			param[1] = data[1];
			param[2] = data[2];
			param[3] = data[3];
			param[4] = data[4];			
			try {
				// The reply is ignored and errors are swallowed, so the local update in
				// onPostExecute runs whether the server call worked or not.
				String result = ParseObject.getObject(jRequest);				
			} catch (Exception e) {
			}
			return param;
		}
		
		protected void onPostExecute(String[] result){
			GetAllPackage gap = new GetAllPackage();
			
			UpdateSinglePackageQty(myCtx, result[0],result[1],result[2],result[3],result[4]);
			gap.checkHistoryPackage(myCtx,0);
		}
	}
	
	private class DeleteEntryPackageToS extends AsyncTask<String[], Void, String> {    
		private Context myCtx;		
		public DeleteEntryPackageToS(Context ctx) {
			myCtx = ctx;			
		}
		@Override
		protected String doInBackground(String[]... arg0) {
			String result="";
			try {				
				result = ParseObject.getObject(jRequest);					
			} catch (Exception e) {				
				result= null;
			}
			return result;
		}    	
		protected void onPostExecute(String result) {
			GetAllPackage gap = new GetAllPackage();
			
		}
	}
	
	/**
	 * Synchronized on this instance; it changes only the drop-off and pickup of rows that match
	 * the task, the type and the history id.
	 */
	public synchronized void UpdateSinglePackageQty(Context ctx, String dropoff, String pickup, String taskid,String packagehid,String typeid) {
		String whereClause = "packagehtaskid =? AND packagehtypeid =? AND packagehhistoryid =? ";		
		String[] selection = {taskid,typeid,packagehid};
		ContentValues values = new ContentValues();
		values.put("packagehdropoff", dropoff);
		values.put("packagehpickup", pickup);
		try {			
			int rowupdate = ctx.getContentResolver().update(BelbeLorContentProvider .CONTENT_URI_PACKAGEH, values, whereClause, selection);		
			if (DEBUG)	Log.i(LOG_TAG, "UpdateSinglePackageQty " +rowupdate + " items affected with taskid " + taskid + " and packageType " + typeid + " and packagehid " + packagehid);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	public synchronized void UpdateSinglePackageQtyNoYetHistory(Context ctx, String dropoff, String pickup, String taskid,String typeid) {		
		// Without the history id, every history row for this task and type pair is updated.
		String whereClause = "packagehtaskid =? AND packagehtypeid =? ";		
		String[] selection = {taskid,typeid};
		ContentValues values = new ContentValues();
		values.put("packagehdropoff", dropoff);
		values.put("packagehpickup", pickup);
		values.put("packagehtaskid", taskid);
		try {			
			int rowupdate = ctx.getContentResolver().update(BelbeLorContentProvider .CONTENT_URI_PACKAGEH, values, whereClause, selection);
			if (DEBUG) Log.i(LOG_TAG, "UpdateSinglePackageQtyNoYetHistory " +rowupdate + " items affected with taskid " + taskid + " and packageType " + typeid);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

}
