/*
 * Downloads a unit's sensor data for a time window and stores it in the sensor table. GetDayMoment
 * builds the routine request from the stored unit id, start, stop and UTC offset, clears the
 * sensor table on the calling thread and starts AsyncGetMoment. The task fetches the JSON reply,
 * decompresses each row's rawdatawithsensors, turns the text back into bytes with ISO-8859-1 and
 * hands them to tools.getrawdatacoordinates with mValueSensorList. onPostExecute then clears the
 * table again and bulk-inserts the collected rows.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMomentSensors {
	
	private static final String LOG_TAG = "GetMomentSensors";
	
	private SharedPreferences mPrefs;
	
	/**
	 * Static, so these are shared by every instance and every running task.
	 */
	static JSONObject jObj;
	static JSONArray jResult;

	public void GetDayMoment(Context ctx,String start,String stop,String offset){
		
		Context context = ctx;
		String unitid = tools.LoadProjectPreferences(context,"unitid");
		String getToken = tools.LoadProjectPreferences(context,"token");
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String query =
					"<_routines>" +
					"<_routine>" +
					"<_name>"+ StatDef.pgFunction[45] +"</_name>" +
					"<_arguments>" +
					"<p_unitid>"+unitid+"</p_unitid>" + 
					"<p_start>"+start+"</p_start>" +
					"<p_stop>"+stop+"</p_stop>" +
					"<p_utc_offset>"+offset+"</p_utc_offset>" +					
					"</_arguments>" +
					"<_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options>" +
					"</_routine>" +
					"<_parallelExecution>0</_parallelExecution>" +
					"<_returnType>json</_returnType>" +
					"<_compression>2</_compression>" +
					"</_routines>";
		
		QueryBuilder SensorfetchMoment = new QueryBuilder();
		SensorfetchMoment.setUrlwebservices(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="));
		SensorfetchMoment.setPgfunction(query);
		SensorfetchMoment.setType(1);
		// The token is given its "&token=" prefix here before CreateQuery assembles the URL.
		SensorfetchMoment.setToken("&token=".concat(getToken));
		String urlFetchMoment = SensorfetchMoment.CreateQuery();
		
		// Cleared before the fetch starts, so old sensor rows are gone during the download and
		// stay gone if it fails.
		context.getContentResolver().delete(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, null, null); //Clear old Data
		
		new AsyncGetMoment(context).execute(urlFetchMoment);		
	}
	private class AsyncGetMoment extends AsyncTask<String, Void, String> {

		
		private Context myCtx;
		private List<ContentValues> mValueSensorList;
		private List<ContentValues> mValueSensorListGet;
		
		public AsyncGetMoment(Context ctx) {
			this.myCtx = ctx;
		}

		@Override
		protected String doInBackground(String... params) {
						
			try{	String urlresponse;            
					urlresponse = ParseObject.getObject(params);
					jObj = new JSONObject(urlresponse);
					jResult = jObj.getJSONArray(StatDef.pgFunction[45]);
					
					JSONObject innerObject;
					String data;
					
					// Created only after the reply parses; if fetching or parsing fails first it
					// stays null, onPostExecute's size() throws and is caught, and nothing is
					// inserted.
					mValueSensorList = new ArrayList<ContentValues>();					
					
					
					for (int i = 0; i < jResult.length(); i++) {
											
												
						innerObject = jResult.getJSONObject(i);
						data = tools.decompress(innerObject.getString("rawdatawithsensors")); //DECOMPRESS DATA AND ADD TO DATABASE
						
						Log.d(LOG_TAG, "data decompressed"+data);
						
						// ISO-8859-1 maps each char from 0 to 255 to one byte, so the decompressed
						// text becomes the raw byte sequence unchanged.
						byte[] datadecoded = data.getBytes(Charset.forName("iso8859-1"));
														
						// onPostExecute inserts mValueSensorList, not the returned
						// mValueSensorListGet, so only rows added to the passed list reach the
						// table.
						mValueSensorListGet = tools.getrawdatacoordinates(myCtx,datadecoded,mValueSensorList);//decoding	
														
					}													
					
			}
    		catch (Exception e){
    			Log.e(LOG_TAG, "ASYNC EXCEPTION");
    		}
			
			return null;
			
		}

		@Override
		protected void onPostExecute(String params){
						
			try{
				
				ContentValues[] arrValues = new ContentValues[mValueSensorList.size()];
				mValueSensorList.toArray(arrValues);
			    	    	
				myCtx.getContentResolver().delete(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, null, null);
				myCtx.getContentResolver().bulkInsert(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, arrValues);
				
			} catch(Exception e){
				Log.e(LOG_TAG,"+error +");
				e.printStackTrace();
			}	
							
		}//onPostExecute
		
	} 
	
}
