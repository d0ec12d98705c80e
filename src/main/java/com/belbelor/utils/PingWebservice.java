/*
 * Asks the server for the newest release record of an app and logs the version number it reports.
 * CheckLastRelease formats the routine XML with the app id, builds the query with
 * tools.getUrlbyosversion and the stored token, and runs AsyncCheckLastRelease. That task reads
 * vernum from the first row of the result array. Nothing beyond the log line uses the number.
 */
package com.belbelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

public class PingWebservice {
	private static final String LOG_TAG = "PingWebservice";
	/**
	 * Static, so every instance shares them and each check overwrites them.
	 */
	static JSONObject jObj;
	static JSONArray jResult;
	static String jsonName = StatDef.pgFunction[47];
	Logger logger;
	private SharedPreferences mPrefs;
	public void CheckLastRelease(Context context,String appid,int vernum){	
   	String token = tools.LoadProjectPreferences(context, "token");
  	mPrefs = PreferenceManager.getDefaultSharedPreferences(context);	
    	
			// Only p_appid is filled; the result set is requested as JSON, with compression 2 and
			// the schema written.
			String externalData = 
			 		"<_routines><_routine><_name>"+
			 		StatDef.pgFunction[47]+
			 		"</_name><_arguments><p_appid>%s</p_appid>"+
			 		"<s_personid></s_personid></_arguments><_options><_writeSchema>1</_writeSchema></_options></_routine><_compression>2</_compression><_returnType>json</_returnType></_routines>";
			externalData = String.format(externalData,appid);
           QueryBuilder qb2 = new QueryBuilder();			
			qb2.setUrlwebservices(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="));
			qb2.setPgfunction(externalData);
		
			qb2.setType(1);
			// The token is appended to the query as its own parameter.
			qb2.setToken("&token=".concat(token));
			final String requestString2 = qb2.CreateQuery();		
		    Log.i(LOG_TAG,"SENDING PING REQUEST");
			AsyncCheckLastRelease taskping = new AsyncCheckLastRelease (context,appid,vernum);
			taskping.execute(new String[] { requestString2 });		
	}

	private class AsyncCheckLastRelease extends AsyncTask<String, Void, Integer> {
		
		private Context myCtx;
		private String myAppid;
		private int myVersioncode;
		
		public AsyncCheckLastRelease(Context ctx, String appid,int versioncode){
			this.myCtx = ctx;
			this.myAppid = appid;
			this.myVersioncode=versioncode;
			
		}
	
		@Override
		protected Integer doInBackground(String... params) {
			   // ver stays 0 when the array is empty or the request or parsing fails, so 0 means
			   // no version was found.
			   int ver=0;
			try {
				String stringa = ParseObject.getObject(params);		
				jObj = new JSONObject(stringa);
				jResult = jObj.getJSONArray(jsonName);
				if (jResult.length() > 0) {
					JSONObject jObjsub = jResult.getJSONObject(0);					
					jObjsub.getString("appversion");					
					ver = jObjsub.getInt("vernum");
				}
			} catch (Exception e) {
			    // Failures are recorded only while StatDef.LOG_ENABLED is set; otherwise they pass
			    // silently.
			    if(StatDef.LOG_ENABLED){
		 		Logger.addRecordToLog("PING ASYNC EXCEPTION " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss"));
				Log.i(LOG_TAG,"PING ASYNC EXCEPTION");
			    }
			}
		return ver;	
		}	
		@Override
		protected void onPostExecute(Integer toParse) {			
			Log.i(LOG_TAG,"PING ASYNC VERNUM: "+toParse);
		}
	}
}
