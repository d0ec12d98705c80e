/*
 * Fetches the company's custom statuses from a web service and looks them up by id. GetLocationID
 * builds an XML routine request from the stored company id, turns it into a URL through
 * QueryBuilder and starts StatusList in the background. That task parses the JSON reply, refills
 * the shared StatDef.customstatuslist under its lock and replaces the custom-status table through
 * the content provider. The two lookup methods read either that table or the in-memory list, and
 * both fall back to a blank name with colour #FFFFFF when nothing matches.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.activity.CustomStatusDisplay;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCustomStatus {
	
	private static final String LOG_TAG = "GetCustomStatus";	
	String customstatus;	
	private SharedPreferences mPrefs;
	/**
	 * Gets one ContentValues per parsed status; it is copied to an array for bulkInsert.
	 */
	List<ContentValues> mValueCustomList = new ArrayList<ContentValues>();
	
	JSONArray jResult = null;
	JSONObject jObj = null;
	
	public void GetLocationID(Context context){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String getToken = tools.LoadProjectPreferences(context,"token");
		String companyid = tools.LoadProjectPreferences(context,"companyid");

		// The routine is named through StatDef.pgFunction[57], the same key StatusList later uses
		// to pull the result array out of the JSON reply, and the company id is its only argument.
		String request = 
				"<_routines>" +
				"<_routine>" +
				"<_name>"+ StatDef.pgFunction[57] +"</_name>" +
				"<_arguments>" +
				"<p_companyid>"+companyid+"</p_companyid>" + 
				"</_arguments>" +
				"</_routine>" +
				"<_returnType>json</_returnType>" +
				"<_compression>2</_compression>" +
				"</_routines>";
		QueryBuilder customstatuslist = new QueryBuilder();
		String urlFetchreturnlist = customstatuslist.CreateWSRequest(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="), request, 1, getToken);
		// Returns at once; the list and table are refreshed later on the AsyncTask's worker
		// thread, so a caller reading them right after may still see the old data.
		new StatusList(context).execute(urlFetchreturnlist);
		
	}
	
	/**
	 * Reads name and colour for one status id from the custom-status table; if several rows match,
	 * the last one read wins, and an empty result or any query error leaves the default pair.
	 */
	public String[] GetStatusDetailsById(Context ctx,String Id){
		Cursor objcursor = null;

		String[] projection = new String[]{
				"statusname",
				"colorcode"
		};
		
		String selection = "customstatusid =? " ;
		String[] selectionArgs = new String[]{Id};
		String [] StatusTask = new String[]{" ","#FFFFFF"};
		
		String StatusName ="";
		String StatusColorCode ="";
		 
		try
		{
			
			objcursor = ctx.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_CUSTOMSTATUS , projection, selection, selectionArgs, null);
			 	
	        if(objcursor.getCount() > 0)
	        {
            	StatusName ="0";
            	StatusColorCode ="0";
	        		
		        while(objcursor.moveToNext())
				{
		        		StatusName = objcursor.getString(objcursor.getColumnIndex("statusname"));
		        		StatusColorCode = objcursor.getString(objcursor.getColumnIndex("colorcode"));
				}
		        
		        StatusTask[0] = StatusName;
		        StatusTask[1] = StatusColorCode;
	        }
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closing in finally releases the cursor even when the query or a column read throws.
			if(objcursor != null)
			{
				objcursor.close();
			}
		}
		    
		return StatusTask;
			 
		} //GetStatusDetailsById
	
	/**
	 * Same lookup as GetStatusDetailsById but against StatDef.customstatuslist, holding its lock
	 * so StatusList cannot clear or refill it during the scan; the last matching entry wins.
	 */
	public String[] GetStatusArrayDetailsById(Context ctx,String Id){
		synchronized (StatDef.customstatuslist) {
		

		String [] StatusTask = new String[]{" ","#FFFFFF"}; 
		
		if(StatDef.customstatuslist.size()>0){
		
			for(int i=0;i<StatDef.customstatuslist.size();i++){
				
				if(StatDef.customstatuslist.get(i).getCustomstatusid().equals(Id)){
					
					
					StatusTask[0] = StatDef.customstatuslist.get(i).getCustomstatusname();
					StatusTask[1] = StatDef.customstatuslist.get(i).getCustomcolorcode();
					
				}
				
			}
		}
		    
		return StatusTask;
			 
		}
		} //GetStatusArrayDetailsById
	
	/**
	 * No onPostExecute is defined, so all effects happen inside doInBackground on the worker
	 * thread.
	 */
	private class StatusList extends AsyncTask<String, Void, String> {

        private Context myCtx;

        public StatusList(Context ctx) {
            this.myCtx = ctx;
        }

        @Override
        protected String doInBackground(String... params) {

        	try{
                customstatus = ConnectClient.GetJasonData(params[0]);
                jObj = new JSONObject(customstatus);
                jResult = jObj.getJSONArray(StatDef.pgFunction[57]);
                CustomStatusDisplay cusdata;
                cusdata = new CustomStatusDisplay();
                // Clearing and refilling happen under the lock the lookup takes, so a reader never
                // sees the list half-filled while the loop runs.
                synchronized (StatDef.customstatuslist) {
                StatDef.customstatuslist.clear();
                JSONObject innerObject;
                for (int i = 0; i < jResult.length(); i++) {
			
					innerObject = jResult.getJSONObject(i);
						
					cusdata = new CustomStatusDisplay();
						
					cusdata.setCustomstatusid(innerObject.getString("customstatusid"));
					cusdata.setCustomstatusname(innerObject.getString("customstatus"));
					cusdata.setCustomcolorcode(innerObject.getString("colorcode"));
						
					StatDef.customstatuslist.add(cusdata);
						
					//ADD TO DATABASE
					ContentValues values = new ContentValues();
						
					values.put("CUSTOMSTATUS_ID", cusdata.getCustomstatusid());
					values.put("CUSTOMSTATUS_STATUSNAME", cusdata.getCustomstatusname());
					values.put("CUSTOMSTATUS_COLORCODE", cusdata.getCustomcolorcode());
					
					mValueCustomList.add(values);
						
				}
                    
                }
                ContentValues[] arrValues = new ContentValues[mValueCustomList.size()];
        		mValueCustomList.toArray(arrValues);
        				    	
    	    	try{

        			// The whole table is deleted before the bulk insert, so old rows are replaced,
        			// not merged; this failure is caught on its own, so the in-memory list stays
        			// filled even if the database write fails.
        			myCtx.getContentResolver().delete(BelbeLorContentProviderSecond.CONTENT_URI_CUSTOMSTATUS , null, null);	
    				myCtx.getContentResolver().bulkInsert(BelbeLorContentProviderSecond.CONTENT_URI_CUSTOMSTATUS, arrValues);
    				
    	    	}catch(Exception ex){
    	    		ex.printStackTrace();
    	    	}
                
            }catch(Exception e){
            	// A network or JSON error ends the work here, leaving the database untouched and
            	// the list as the loop left it.
            	e.printStackTrace();
            	Log.i(LOG_TAG, "ASYNC ERROR");
            }



            return customstatus;
        }
    }

	
}//CLASS GetCustomStatus
