/*
 * Keeps the local package tables in step with a web service and reads them back for display.
 * checkListPackage and checkHistoryPackage build an XML routine request, and their AsyncTasks
 * fetch JSON off the main thread, turn each element into ContentValues, then wipe and bulk-insert
 * the package or history table on the main thread. getAllPackageDisplays1 lists package types and,
 * for each one, calls getAllPackageFromTaskidPackageidDisplays to attach the first history row for
 * a task. The fields map, jObj, jResult, package1 and package3 are shared by these methods and
 * both tasks, so what an instance returns depends on what ran on it before.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.activity.PackageDisplay;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllPackage {
	
	private final static String LOG_TAG = "GetAllPackage";
	private final static boolean DEBUG = false;
	
	/**
	 * Working JSON state of whichever AsyncTask ran last; map is also the value doInBackground
	 * returns on success.
	 */
	JSONArray jResult = null;
	JSONObject jObj = null;
	String map;
	
	Context context;
	/**
	 * Rows built in doInBackground and inserted in onPostExecute; each task replaces its list
	 * before filling it, so onPostExecute sees only the rows of its own fetch.
	 */
	List<ContentValues> mValuePackageList;
	List<ContentValues> mValuePackageHistoryList;
	
	private SharedPreferences mPrefs;
	
	/**
	 * package3 gathers package types while getAllPackageDisplays1 runs and is emptied once they
	 * are merged; package1 is the list that method returns, and both AsyncTasks also append parsed
	 * rows to it.
	 */
	private ArrayList<PackageDisplay> package3 = new ArrayList<PackageDisplay>();
	private ArrayList<PackageDisplay> package1 = new ArrayList<PackageDisplay>();
	
	private Cursor cursoravailable;

	public GetAllPackage() {
	}
	
	/**
	 * Returns one entry per package type, merged with the first history row found for taskid and
	 * that type. When packages is null the package table is queried for types with packagetypeid
	 * above "0", ordered by name; a passed cursor is read from its current position instead.
	 */
	public ArrayList<PackageDisplay> getAllPackageDisplays1(Context ctx, Cursor packages, String taskid, String dropoffpickup) {
		this.context = ctx;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		String packageTypeId = "";
		
		ArrayList<PackageDisplay> packageFromtaskidpackageid = new ArrayList<PackageDisplay>();
		
		String pckdata[] = {"_id", 
				"packagename",
				"packagetypeid",
				"packagemaximum"
				}; 
		String condition3="0";
		String[] args3 = {condition3};
		String orderby3 = "packagename ASC";
		// package1 is the returned list itself, so clearing it also empties any list a caller kept
		// from an earlier call.
		package1.clear();
		
		if (packages==null) packages = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_PACKAGE, pckdata, "packagetypeid >?", args3, orderby3);
		
		if(packages.getCount()>0){
			// Only packagetypeid and packagename are read; each row becomes a bare type entry in
			// package3.
			while(packages.moveToNext()) { 
			  
				packageTypeId = packages.getString(packages.getColumnIndex("packagetypeid"));
				String packname= packages.getString(packages.getColumnIndex("packagename"));
				
				PackageDisplay pack = new PackageDisplay();
				
				pack.setPackagetypeid(packageTypeId);
                pack.setPackagename(packname);
			  
                package3.add(pack);
			}
		}
		
		if(!package3.isEmpty()){
			
			for (int i = 0; i < package3.size(); i++) {

				// One history query per type; with types 3 and 5 this runs two queries, and only
				// element 0 of each result is used.
				packageFromtaskidpackageid = getAllPackageFromTaskidPackageidDisplays(ctx,null, taskid, package3.get(i).getPackagetypeid(), "ASC");

				String getPackagehdropoff;
				String getPackagehpickup;
				String with_got_packageh;
				PackageDisplay pack = new PackageDisplay();
				
				// With history, the first row's fields are copied into pack, and its dropoff,
				// pickup and history id are kept for the setters that follow.
				if (packageFromtaskidpackageid.size()>0) {
				
					getPackagehdropoff = packageFromtaskidpackageid.get(0).getPackagehdropoff();
					getPackagehpickup = packageFromtaskidpackageid.get(0).getPackagehpickup();
					
					pack.setPackagehhistoryid(packageFromtaskidpackageid.get(0).getPackagehhistoryid());
					with_got_packageh=packageFromtaskidpackageid.get(0).getPackagehhistoryid();
					
					pack.setPackagehtypeid(packageFromtaskidpackageid.get(0).getPackagehtypeid());
					pack.setPackagehtype(packageFromtaskidpackageid.get(0).getPackagehtype());
					pack.setPackagehvehicleid(packageFromtaskidpackageid.get(0).getPackagehvehicleid());
					pack.setPackagehvehicle(packageFromtaskidpackageid.get(0).getPackagehvehicle());
					pack.setPackagehpersonid(packageFromtaskidpackageid.get(0).getPackagehpersonid());
					pack.setPackagehperson(packageFromtaskidpackageid.get(0).getPackagehperson());
					pack.setPackagehtimestamp(packageFromtaskidpackageid.get(0).getPackagehtimestamp());
					pack.setPackagehlatitude(packageFromtaskidpackageid.get(0).getPackagehlatitude());
					pack.setPackagehlongitude(packageFromtaskidpackageid.get(0).getPackagehlongitude());
					pack.setPackagehaddress(packageFromtaskidpackageid.get(0).getPackagehaddress());
					pack.setPackagehlocationid(packageFromtaskidpackageid.get(0).getPackagehlocationid());
					pack.setPackagehlocation_leg_descr(packageFromtaskidpackageid.get(0).getPackagehlocation_leg_descr());
					pack.setPackagehdropoff(packageFromtaskidpackageid.get(0).getPackagehdropoff());
					pack.setPackagehpickup(packageFromtaskidpackageid.get(0).getPackagehpickup());
					pack.setPackagehtotal(packageFromtaskidpackageid.get(0).getPackagehtotal());
					pack.setPackagehmaximum(packageFromtaskidpackageid.get(0).getPackagehmaximum());
					pack.setPackagehtaskid(packageFromtaskidpackageid.get(0).getPackagehtaskid());
					
					packageFromtaskidpackageid.clear();
				}
				else {
					// Without history the type still appears, with dropoff and pickup "0" and
					// history id the literal text "null". Example: types 3 and 5 with history only
					// for type 3 at dropoff 2 give type 3 with dropoff 2 and type 5 with dropoff
					// "0".
					getPackagehdropoff = "0";
					getPackagehpickup = "0";
					with_got_packageh="null";
				}
				
				// Type id and name always come from the package row; the three setters after them
				// re-apply the dropoff, pickup and history id chosen above, which is how the
				// no-history entries get their defaults.
				pack.setPackagetypeid(package3.get(i).getPackagetypeid());
				pack.setPackagename(package3.get(i).getPackagename());
				
				pack.setPackagehdropoff(getPackagehdropoff);
				pack.setPackagehpickup(getPackagehpickup);
				pack.setPackagehhistoryid(with_got_packageh);
				package1.add(pack);
				

			}
			 
		// Emptied so the next call starts from no gathered types.
		package3.clear();
			
		}
		// The cursor is closed whether it was passed in or queried here, so a caller must not use
		// a passed cursor afterwards.
		packages.close();
		
		return package1;
	}
	
	/**
	 * Returns every history row whose type id equals packageid and whose task id equals taskid,
	 * one PackageDisplay per row with all history fields set, sorted by type id with order
	 * appended as given.
	 */
	public ArrayList<PackageDisplay> getAllPackageFromTaskidPackageidDisplays(Context ctx, Cursor packages, String taskid, String packageid, String order) {
		this.context = ctx;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		ArrayList<PackageDisplay> packageH1 = new ArrayList<PackageDisplay>();
		
		String pckdata1[] = {"_id", 
				"packagehhistoryid",
				"packagehtypeid",
				"packagehtype",
				"packagehaddress",
				"packagehdropoff",
				"packagehlatitude",
				"packagehlongitude",
				"packagehlocationid",
				"packagehlocation_leg_descr",
				"packagehperson",
				"packagehpersonid",
				"packagehpickup",
				"packagehtimestamp",
				"packagehtotal",
				"packagehvehicleid",
				"packagehvehicle",
				"packagehmaximum",
				"packagehtaskid"
			}; 
		// Argument order follows the selection: packageid binds to packagehtypeid and taskid to
		// packagehtaskid.
		String[] args1 = {packageid,taskid};
		String orderby1 = "packagehtypeid "+order;
		
		// the passed cursor is ignored, the history table is always queried
        try {
            packages = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_PACKAGEH, pckdata1, "packagehtypeid =? AND packagehtaskid =?", args1, orderby1);
        } catch (Exception exception) {
            // A failing query is printed and leaves packages null.
            exception.printStackTrace();
            packages = null;
        }

		// When counting throws, the thread waits 500 ms; an interrupt during the wait is only
		// logged, and the count is read again in the next statement.
		try {
			packages.getCount();
		} catch (Exception e) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				Log.e("GetAllPackage", "null cursor count");
			}
		}
		
		if(packages.getCount()>0){
			while(packages.moveToNext()) { 
			  
				String packagehhistoryid = packages.getString(packages.getColumnIndex("packagehhistoryid"));
				String packagehtypeid = packages.getString(packages.getColumnIndex("packagehtypeid"));
				String packagehtype = packages.getString(packages.getColumnIndex("packagehtype"));
				String packagehvehicleid = packages.getString(packages.getColumnIndex("packagehvehicleid"));
				String packagehvehicle = packages.getString(packages.getColumnIndex("packagehvehicle"));
				String packagehpersonid = packages.getString(packages.getColumnIndex("packagehpersonid"));
				String packagehperson = packages.getString(packages.getColumnIndex("packagehperson"));
				String packagehtimestamp = packages.getString(packages.getColumnIndex("packagehtimestamp"));
				String packagehlatitude = packages.getString(packages.getColumnIndex("packagehlatitude"));
				String packagehlongitude = packages.getString(packages.getColumnIndex("packagehlongitude"));
				String packagehaddress = packages.getString(packages.getColumnIndex("packagehaddress"));
				String packagehlocationid = packages.getString(packages.getColumnIndex("packagehlocationid"));
				String packagehlocation_leg_descr = packages.getString(packages.getColumnIndex("packagehlocation_leg_descr"));
				String packagehdropoff = packages.getString(packages.getColumnIndex("packagehdropoff"));
				String packagehpickup = packages.getString(packages.getColumnIndex("packagehpickup"));
				String packagehtotal = packages.getString(packages.getColumnIndex("packagehtotal"));
				String packagehmaximum = packages.getString(packages.getColumnIndex("packagehmaximum"));
				String packagehtaskid = packages.getString(packages.getColumnIndex("packagehtaskid"));
				
				PackageDisplay pack = new PackageDisplay();
				
				pack.setPackagehhistoryid(packagehhistoryid);
				pack.setPackagehtypeid(packagehtypeid);
				pack.setPackagehtype(packagehtype);
				pack.setPackagehvehicleid(packagehvehicleid);
				pack.setPackagehvehicle(packagehvehicle);
				pack.setPackagehpersonid(packagehpersonid);
				pack.setPackagehperson(packagehperson);
				pack.setPackagehtimestamp(packagehtimestamp);
				pack.setPackagehlatitude(packagehlatitude);
				pack.setPackagehlongitude(packagehlongitude);
				pack.setPackagehaddress(packagehaddress);
				pack.setPackagehlocationid(packagehlocationid);
				pack.setPackagehlocation_leg_descr(packagehlocation_leg_descr);
				pack.setPackagehdropoff(packagehdropoff);
				pack.setPackagehpickup(packagehpickup);
				pack.setPackagehtotal(packagehtotal);
				pack.setPackagehmaximum(packagehmaximum);
				pack.setPackagehtaskid(packagehtaskid);
				
				packageH1.add(pack);
			  
			}
		}
		
		// The cursor is closed here, so the returned list is the only copy of the rows.
		packages.close();
		return packageH1;
	}

	/**
	 * True when at least one package-load row has this task id. The cursor is kept in a field and
	 * is closed here once counted.
	 */
	public boolean TaskidInTableExist(Context ctx, String taskid){
		
		String[] data1 = {"_id", 
				"packageltaskid"}; 
		String condition1=taskid;
		String[] args1 = {condition1};
		
		cursoravailable = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, data1, "packageltaskid =?", args1, null);
		
		boolean exists = cursoravailable.getCount() > 0;
		cursoravailable.close();
		
		return exists;
	}
	
	//deleting old package task rows
	public int DeleteOldPackageTaskRows(Context ctx,String otherwhere,String[] otherwherearg2, Uri URI){
		// Builds "column <?" from otherwhere, so rows whose value in that column is below the
		// single argument are deleted; otherwherearg2 needs exactly one element. Example:
		// "timestamp" with {"500"} removes rows with timestamp under 500. Returns the provider's
		// delete count.
		String where1 = otherwhere + " <?" ;
  	    int countdelete1 = ctx.getContentResolver().delete(URI, where1, otherwherearg2);
		
		return countdelete1;
	}
	
	// Package list from the web service
	public void checkListPackage(Context ctx, int type){  
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// Token and company id come from project preferences; the company id is placed as text
		// inside the XML request.
		String getToken 	= tools.LoadProjectPreferences(ctx, "token");
		String companyid    = tools.LoadProjectPreferences(ctx, "companyid");
		
		
		// The request names routine StatDef.pgFunction[19] with no cache and a JSON return type;
		// the same routine name is the JSON key the list task reads its array from.
		String list_packages = "<_routines><_routine><_name>"+StatDef.pgFunction[19]+"</_name><_arguments><p_companyid >"+companyid+"</p_companyid ></_arguments><_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine><_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";

		QueryBuilder QB = new QueryBuilder();
		// CreateWSRequest yields the request string the task fetches; the task runs
		// asynchronously, so this method returns before the table is refreshed.
		String LPWS_response = QB.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteReturnSet?value="), list_packages, 1, getToken);
	
	new ListPackage(ctx).execute(LPWS_response);

	}
	
	// Package history from the web service
	public void checkHistoryPackage(Context ctx, int type){ 
        mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		String getToken 	= tools.LoadProjectPreferences(ctx, "token");
		String companyid    = tools.LoadProjectPreferences(ctx, "companyid");
		String vehicleid = tools.LoadProjectPreferences(ctx, "vehicleid");
		
		// The window spans one day either side of midnight: start is midnight minus 86400 and stop
		// midnight plus 86400, each multiplied by 1000 before formatting. Example: midnight
		// 1,000,000 gives start 913,600,000 and stop 1,086,400,000.
		long tMid 		= tools.getMidnightTime();
		long tZstart 	= tMid - ((long)1*3600*24);
		long timestart= tZstart*1000; 
		String tsTZstart= tools.timeStampTZ(Long.toString(timestart));
		
		long tZstop 	= tMid + ((long)1*3600*24);
		long timestop= tZstop*1000; 
		String tsTZstop= tools.timeStampTZ(Long.toString(timestop));
	
		// Only company, the window and the vehicle id are filled; the other filters are sent as
		// null. Results come back under the key StatDef.pgFunction[20].
		String payment_history = "<_routines><_routine><_name>"+StatDef.pgFunction[20]+"</_name><_arguments><p_companyid >"+companyid+"</p_companyid ><p_start >"+tsTZstart+"</p_start><p_stop >"+tsTZstop+"</p_stop ><p_locationid >null</p_locationid><p_location>null</p_location><p_packagingtypeid >null</p_packagingtypeid ><p_vehicleids>"+vehicleid+"</p_vehicleids ><p_personids>null</p_personids ><p_groupid >null</p_groupid ></_arguments><_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine><_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";

		QueryBuilder QB = new QueryBuilder();
		String LPWS_response = QB.CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteReturnSet?value="), payment_history, 1, getToken);
	
	new HistoryPackage(ctx).execute(LPWS_response);

	}
	
	
	/**
	 * Fetches the package type list: doInBackground parses the response and onPostExecute replaces
	 * the package table with it.
	 */
	private class ListPackage extends AsyncTask<String, Void, String> {
		
		private Context myCtx;
		
		public ListPackage(Context ctx) {
			myCtx = ctx;
		}
		
		
		  protected String doInBackground(String... urls) {
			  
			  try {
				  // Any exception here, from the fetch, the parsing or a missing key, returns
				  // null, so a partly built list never reaches the table.
				  map = ConnectClient.GetJasonData(urls[0]);
				  
				  jObj = new JSONObject(map);
				  jResult = jObj.getJSONArray(StatDef.pgFunction[19]);
				  
				  // A fresh list per run keeps rows from an earlier fetch from being inserted
				  // again.
				  mValuePackageList = new ArrayList<ContentValues>();
				  
				  for (int i = 0; i < jResult.length(); i++) {
					  
					  JSONObject jR = jResult.getJSONObject(i);
					  
					  PackageDisplay pack = new PackageDisplay();
					  pack.setPackagetypeid(jR.getString("packagingtypeid"));
					  pack.setPackagename(jR.getString("packagingtype"));
					  pack.setPackagemaximum(jR.getString("maximum"));
					  
					  package1.add(pack);
					  
					  ContentValues mNewValues = new ContentValues();
					  mNewValues.put("PACKAGINGTYPEID", pack.getPackagetypeid());
					  mNewValues.put("PACKAGINGTYPE", pack.getPackagename());
					  mNewValues.put("PACKAGINGMAXIMUM", pack.getPackagemaximum());
					  
					  mValuePackageList.add(mNewValues);
					  
				  }

				} catch (Exception e) {
					Log.e(LOG_TAG,"ASYNC EXCEPTION");
					return null;
				}

			return map;
	    }

		protected void onPostExecute(String result) {
			 		
			try {
			
				// onPostExecute runs even when doInBackground returned null. A null result returns
				// here, before the delete, so the table is left unchanged.
				if (result == null) return;
				ContentValues ContentValuesArray[] = new ContentValues[mValuePackageList.size()];
				
				mValuePackageList.toArray(ContentValuesArray);			  
					
				// The delete runs before the insert, so a successful fetch with zero elements
				// leaves the table empty; an exception in either call is only printed.
				myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_PACKAGE, null, null);
				myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_PACKAGE, ContentValuesArray);
			
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	}
	
	/**
	 * Same flow as ListPackage for the history routine, filling mValuePackageHistoryList and
	 * replacing the history table.
	 */
	private class HistoryPackage extends AsyncTask<String, Void, String> {
		
		private Context myCtx;
		public HistoryPackage(Context ctx) {
			myCtx = ctx;
		}
		  protected String doInBackground(String... urls) {
			  
			  try {
				  map = ConnectClient.GetJasonData(urls[0]);
				  
				  jObj = new JSONObject(map);
				  jResult = jObj.getJSONArray(StatDef.pgFunction[20]);
				  
				  mValuePackageHistoryList = new ArrayList<ContentValues>();
				  
				  for (int i = 0; i < jResult.length(); i++) {
					  JSONObject jR = jResult.getJSONObject(i);
					  
					  PackageDisplay pack = new PackageDisplay();
					  // Every key is read with getString, which throws when a key is absent, so
					  // one incomplete element makes the whole run return null.
					  pack.setPackagehhistoryid(jR.getString("packaginghistoryid"));
					  pack.setPackagehtypeid(jR.getString("packagingtypeid"));
					  pack.setPackagehtype(jR.getString("packagingtype"));
					  pack.setPackagehvehicleid(jR.getString("vehicleid"));
					  pack.setPackagehvehicle(jR.getString("vehicle"));
					  pack.setPackagehpersonid(jR.getString("personid"));
					  pack.setPackagehperson(jR.getString("person"));
					  pack.setPackagehtimestamp(jR.getString("timestamp"));
					  pack.setPackagehlatitude(jR.getString("latitude"));
					  pack.setPackagehlongitude(jR.getString("longitude"));
					  pack.setPackagehaddress(jR.getString("address"));
					  pack.setPackagehlocationid(jR.getString("locationid"));
					  pack.setPackagehlocation_leg_descr(jR.getString("location_legacy_description"));
					  pack.setPackagehdropoff(jR.getString("dropoff"));
					  pack.setPackagehpickup(jR.getString("pickup"));
					  pack.setPackagehtotal(jR.getString("total"));
					  pack.setPackagehmaximum(jR.getString("maximum"));
					  pack.setPackagehtaskid(jR.getString("taskid"));
					  
					  package1.add(pack);
					  
					  ContentValues mNewValues = new ContentValues();
					  mNewValues.put("PCKH_HISTORYID", pack.getPackagehhistoryid());
					  mNewValues.put("PCKH_TYPEID", pack.getPackagehtypeid());
					  mNewValues.put("PCKH_TYPE", pack.getPackagehtype());
					  mNewValues.put("PCKH_VEHICLEID", pack.getPackagehvehicleid());
					  mNewValues.put("PCKH_VEHICLE", pack.getPackagehvehicle());
					  mNewValues.put("PCKH_PERSONID", pack.getPackagehpersonid());
					  mNewValues.put("PCKH_PERSON", pack.getPackagehperson());
					  mNewValues.put("PCKH_TIMESTAMP", pack.getPackagehtimestamp());
					  mNewValues.put("PCKH_LATITUDE", pack.getPackagehlatitude());
					  mNewValues.put("PCKH_LONGITUDE", pack.getPackagehlongitude());
					  mNewValues.put("PCKH_ADDRESS", pack.getPackagehaddress());
					  mNewValues.put("PCKH_LOCATIONID", pack.getPackagehlocationid());
					  mNewValues.put("PCKH_LOCATIONLEGDESCR", pack.getPackagehlocation_leg_descr());
					  mNewValues.put("PCKH_DROPOFF", pack.getPackagehdropoff());
					  mNewValues.put("PCKH_PICKUP", pack.getPackagehpickup());
					  mNewValues.put("PCKH_TOTAL", pack.getPackagehtotal());
					  mNewValues.put("PCKH_MAXIMUM", pack.getPackagehmaximum());
					  mNewValues.put("PCKH_TASKID", pack.getPackagehtaskid());
					  
					  mValuePackageHistoryList.add(mNewValues);
					  
				  }
	 			
				} catch (Exception e) {
					Log.e(LOG_TAG,"ASYNC EXCEPTION");
					return null;
				}
			return map;
	    }

		protected void onPostExecute(String result) {	
			
			try {
			
					// As in the list task, a failed fetch returns before the delete, leaving the
					// history table unchanged.
					if (result == null) return;
					ContentValues ContentValuesArray[] = new ContentValues[mValuePackageHistoryList.size()];
					
					mValuePackageHistoryList.toArray(ContentValuesArray);
				
					// Removes all history rows, not just those inside the fetched window, before
					// inserting the new ones.
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_PACKAGEH, null, null);
					myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_PACKAGEH, ContentValuesArray);
				  
		  			
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
	}
	
	//GETTING ALL COUNTER for package 
	public int getCountAllPackage(Context ctx) {
		// Counts rows with the same projection, filter and order as the query
		// getAllPackageDisplays1 runs when given no cursor.
		this.context = ctx;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String pckdata[] = {"_id", 
				"packagename",
				"packagetypeid",
				"packagemaximum"
				}; 
		String condition3="0";
		String[] args3 = {condition3};
		String orderby3 = "packagename ASC";
		
		Cursor packages = ctx.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_PACKAGE, pckdata, "packagetypeid >?", args3, orderby3);
		int countPackages = packages.getCount();
		
		packages.close();
		return countPackages;
	}
	
}
