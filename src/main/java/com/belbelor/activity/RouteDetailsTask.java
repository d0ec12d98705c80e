/*
 * Fetches a pair of coordinates in the background and passes them to the rest of the app as a
 * local broadcast. doInBackground asks HereConnectClient for a Double array using the URL and
 * context given at construction. onPostExecute then reads the first two entries and sends them as
 * NEWROUTELAT and NEWROUTELNG under the ROUTE_ACTION action.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.webservices.HereConnectClient;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

public class RouteDetailsTask extends AsyncTask<String, String, Double[]> {

	private final String mUrl;
	private JSONObject jObj;
	private Context myCtx;
	/**
	 * Preset to two null entries, so a request that throws still returns a length-two array for
	 * onPostExecute to index.
	 */
	Double[] result = new Double[2];

	/**
	 * Only the URL and the context are kept; the other three arguments are not stored.
	 */
	public RouteDetailsTask(Context mContext, String u, String q1, int d, String q2) {
		mUrl = u;
		myCtx = mContext;
	}

	@Override
	protected Double[] doInBackground(String... uri) {
		HereConnectClient dtwc = new HereConnectClient();
		try {
			result = dtwc.sendHttpsRequest(myCtx, mUrl, "", 4, "");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return result;
		} catch (KeyManagementException e) {
			e.printStackTrace();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(Double[] result) {
		Double  route_lat = result[0];
		Double  route_lang = result[1];
		Intent rintent = new Intent("com.belbelor.ROUTE_ACTION");
		rintent.putExtra("NEWROUTELAT", route_lat);
		rintent.putExtra("NEWROUTELNG", route_lang);
		
		LocalBroadcastManager.getInstance(myCtx).sendBroadcast(rintent);	
	}

}
