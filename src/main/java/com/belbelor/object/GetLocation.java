/*
 * Finds company locations near a point and publishes them for a spinner. GetLocationID sends the
 * company id, the coordinates and a fixed radius of 1000 to the location routine and starts
 * LocationList. The task parses each location, blanks address parts the server sends as the text
 * "null", and computes each one's distance from the coordinates held in StatDef.timesheetArray.
 * When it ends, with or without an error, it clears StatDef.asyncstatus, copies its list into
 * StatDef.locationlist and broadcasts SPINNER_REFRESH locally.
 */
package com.belbelor.object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.activity.LocationDisplay;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetLocation {
	
	String location;	
	private SharedPreferences mPrefs;
	
	JSONArray jResult = null;
	JSONObject jObj = null;
	ArrayList<LocationDisplay> loclist = new ArrayList<LocationDisplay>();
	
	public void GetLocationID(Context context,String Longitude,String Latitude){
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String getToken = tools.LoadProjectPreferences(context,"token");
		String companyid = tools.LoadProjectPreferences(context,"companyid");

		// Longitude goes into p_lng and latitude into p_lat; the method takes Longitude before
		// Latitude.
		String request = 
				"<_routines>" +
				"<_routine>" +
				"<_name>gpsb_location_find_by_company</_name>" +
				"<_arguments>" +
				"<p_companyid>"+companyid+"</p_companyid>" + 
				"<p_lng>"+Longitude+"</p_lng>" +
				"<p_lat>"+Latitude+"</p_lat>" +
				"<p_radius>1000</p_radius>" +
				"</_arguments>" +
				"</_routine>" +
				"<_returnType>json</_returnType>" +
				"<_compression>2</_compression>" +
				"</_routines>";
		QueryBuilder locationlist = new QueryBuilder();
		String urlFetchreturnlist = locationlist.CreateWSRequest(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="), request, 1, getToken);
		new LocationList(context).execute(urlFetchreturnlist);
		
	}
	
	private class LocationList extends AsyncTask<String, Void, String> {

        private Context myCtx;
        private LocalBroadcastManager broadcaster;
        

        public LocationList(Context ctx) {
            this.myCtx = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
        	
        	// The broadcaster is fetched before the try so the error path can still send the
        	// refresh.
        	broadcaster = LocalBroadcastManager.getInstance(myCtx);
        	        	

        	try{
				location = ConnectClient.GetJasonData(params[0]);
                jObj = new JSONObject(location);

                jResult = jObj.getJSONArray("gpsb_location_find_by_company");

                JSONObject innerObject;
        		LocationDisplay locdata;


                locdata = new LocationDisplay();
                // loclist is a field of the outer GetLocation, so it is cleared first; reusing the
                // instance would otherwise append to earlier results.
                loclist.clear();

                for (int i = 0; i < jResult.length(); i++) {
			
					innerObject = jResult.getJSONObject(i);
						
					locdata = new LocationDisplay();
						
					locdata.setLocationid(innerObject.getString("locationid"));
					String locstreet = innerObject.getString("street");
					// A JSON null comes back from getString as the text "null"; these address
					// parts are blanked instead.
					if (locstreet.equals("null")) {locstreet = "";}
					locdata.setStreet(locstreet);
					String lochousenumber = innerObject.getString("housenumber");
					if (lochousenumber.equals("null")) {lochousenumber = "";}
					locdata.setHousenumber(lochousenumber);
					String loczipcode = innerObject.getString("zipcode");
					if (loczipcode.equals("null")) {loczipcode = "";}
					locdata.setZipcode(loczipcode);
					String loccity = innerObject.getString("city");
					if (loccity.equals("null")) {loccity = "";}
					locdata.setCity(loccity);
					String loccountry = innerObject.getString("country");
					if (loccountry.equals("null")) {loccountry = "";}
					locdata.setCountry(loccountry);
					// address_full and legacy_description are stored as received, without the
					// "null" check.
					locdata.setAddress_full(innerObject.getString("address_full"));
					locdata.setLegacy_description(innerObject.getString("legacy_description"));
					locdata.setLat(innerObject.getDouble("latitude"));
					locdata.setLng(innerObject.getDouble("longitude"));
					double distance;
					try{
					    
					    double Latitude =0.0;
					    double Longitude =0.0;
					    
					    // Entries 7 and 8 of the timesheet array are parsed as the current
					    // latitude and longitude; if either is not a number the distance becomes
					    // 0.0 and the location is still added.
					    Latitude = Double.parseDouble(StatDef.timesheetArray[7]);
					    Longitude = Double.parseDouble(StatDef.timesheetArray[8]);					    
						    
						distance = tools.calcDistanceFromCoordinates(Latitude,Longitude,locdata.getLat(),locdata.getLng());
					    						
						locdata.setDistance(distance);
						
					}catch(NumberFormatException ex){
						ex.printStackTrace();
						distance = 0.0;
						locdata.setDistance(distance);
					}
												                		
					loclist.add(locdata);
						
				}
                
        		
                
            }catch(Exception e){
            	// On an error the refresh is broadcast here and again below, and the published
            	// list holds whatever locations were parsed before the failure.
            	e.printStackTrace();
            	Log.i("GetLocation", "ASYNC ERROR");
                StatDef.asyncstatus = false;

                Intent sendIntent = new Intent("com.belbelor.SPINNER_REFRESH");
                broadcaster.sendBroadcast(sendIntent);
                
            }
        	
        	StatDef.asyncstatus = false;
			// A shallow clone, so a later clear of loclist does not empty the published list,
			// though the LocationDisplay objects are shared.
			StatDef.locationlist = (ArrayList<LocationDisplay>) loclist.clone();
						                	    	
	    	Intent sendIntent = new Intent("com.belbelor.SPINNER_REFRESH");
	    	broadcaster.sendBroadcast(sendIntent);
            
            return location;

            
        }
    }

	
}//CLASS GetLocation
