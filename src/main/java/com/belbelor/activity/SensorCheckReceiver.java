/*
 * Refreshes a vehicle's latest telemetry each time this broadcast arrives, and shares it through
 * preferences, a shared display list and local broadcasts. onReceive clears the alert flags, loads
 * the input and output port names and calls checkSensorValue. That method builds a web-service
 * request from the stored company id, vehicle id and token, then starts AsyncSensorValue. Its
 * doInBackground parses the first response row into receiver fields, saves distance, times,
 * position and ports, and broadcasts COUNTER_UPDATED and BEHAVIOR_REFRESH. onPostExecute then
 * reads those same fields to save temperatures, rebuild StatDef.sensorvalueList from the port bits
 * and broadcast SENSORS_REFRESH.
 */
package com.belbelor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SensorCheckReceiver extends BroadcastReceiver {

	private static final String LOG_TAG = "SensorCheckReceiver";
	private static final boolean DEBUG = false;

	SharedPreferences mPrefs;
	LocalBroadcastManager localBroadcastManager;

	static JSONArray jResult;
	static JSONObject jObj;

	String[] mArrayinputname;
	String[] mArrayoutputname;
	/**
	 * These fields are filled by doInBackground from the response row and read afterwards by
	 * onPostExecute, so they carry data from one stage to the next.
	 */
	String sensor;
	String vehicle_lat;
	String vehicle_long;
	Context context;
	int input_port;
	int output_port;
	String timestamp;
	
	String topspeed;
	

	// on/off state of each port bit
	int[] input_array = new int[] {};

	/**
	 * Distance in metres as received; getTodayDriven divides it by 1000 to produce the stored
	 * kilometre text.
	 */
	float todaydriven = 0;
	long totaltimedrive = 0;
	long todayworktime = 0;


	@Override
	public void onReceive(Context context, Intent intent) {
		
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		String VId = tools.LoadProjectPreferences(context, "vehicleid");
		String CId = tools.LoadProjectPreferences(context, "companyid");

		// Each received broadcast resets all four alert flags to "0" before fresh values arrive.
		tools.SaveProjectPreferences(context, "alert1", "0");
		tools.SaveProjectPreferences(context, "alert2", "0");
		tools.SaveProjectPreferences(context, "alert3", "0");
		tools.SaveProjectPreferences(context, "alert4", "0");

		// Indexed by bit position in onPostExecute, so each array needs at least eight names; a
		// shorter array throws and ends onPostExecute silently.
		mArrayinputname = context.getResources().getStringArray(R.array.input_portname);
		mArrayoutputname = context.getResources().getStringArray(R.array.output_portname);

		checkSensorValue(context, VId, CId);

	}// end on recieve

	private void checkSensorValue(Context context, String VId, String CId) {
		String url = "";

		// Wraps one call to the routine named by StatDef.pgFunction[32], with the company and
		// vehicle ids as arguments and a JSON result. The same name is later the key of the result
		// array in the response.
		String paramsUriReport = "<_routines><_routine><_name>" + StatDef.pgFunction[32] + "</_name>" + "<_arguments>"
				+ "<p_companyid>" + CId + "</p_companyid>"
				+ "<p_vehicleid>" + VId + "</p_vehicleid>"
				+ "</_arguments><_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine>"
				+ "<_parallelExecution>0</_parallelExecution><_returnType>json</_returnType><_compression>2</_compression></_routines>";

		// get Base Url
		url = tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value=");
		String paramsUri = new QueryBuilder().CreateWSRequest(url, paramsUriReport, 1,
				tools.LoadProjectPreferences(context, "token"));

		new AsyncSensorValue(context).execute(paramsUri);

	}

	private class AsyncSensorValue extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public AsyncSensorValue(Context mContext) {
			myCtx = mContext;
		}

		@Override
		protected String doInBackground(String... uri) {

			String responseString;
			try {

				responseString = ParseObject.getObject(uri[0]);
				jObj = new JSONObject(responseString);
				// Only the first element of the routine's array is read. A missing mandatory field
				// throws, and the outer catch then skips every save and broadcast below.
				jResult = jObj.getJSONArray(StatDef.pgFunction[32]);

				JSONObject jObject = jResult.getJSONObject(0);
				sensor = jObject.getString("sensordata");
				timestamp = jObject.getString("time_indicator");
				input_port = jObject.getInt("input_port");
				output_port = jObject.getInt("output_port");
				vehicle_lat = jObject.getString("latitude");
				vehicle_long = jObject.getString("longitude");
				try {
					todaydriven = jObject.getLong("totaldistance");
				} catch (JSONException e) {
					e.printStackTrace();
					// Fallback when totaldistance is absent: the previously stored kilometre text
					// is turned back into metres. A comma is swapped for a dot because
					// String.format may have written one under the default locale, so "12,5"
					// becomes 12500.
					todaydriven = Float.parseFloat(tools.LoadProjectPreferences(myCtx, "TOTALDRIVEN").replace(',', '.')) * 1000;
				}

				try {
					totaltimedrive = jObject.getLong("drivetime");
				} catch (JSONException e) {
					e.printStackTrace();
					totaltimedrive = 0;
				}

				try {
					todayworktime = jObject.getLong("worktime");
				} catch (JSONException e) {
					e.printStackTrace();
					todayworktime = 0;
				}
				
				try {
					topspeed = jObject.getString("topspeed");
				} catch (JSONException e) {
					e.printStackTrace();
					topspeed = "0";
				}

				tools.SaveIntPreferences(myCtx, "input_port", input_port);
				tools.SaveIntPreferences(myCtx, "output_port", output_port);
				tools.SaveProjectPreferences(myCtx, "vehicle_lat", vehicle_lat);
				tools.SaveProjectPreferences(myCtx, "vehicle_long", vehicle_long);
				// Stored as text that onPostExecute and other readers pick up from preferences,
				// after the numeric values have been formatted for display.
				tools.SaveProjectPreferences(myCtx, "TOTALDRIVEN", getTodayDriven(todaydriven));
				tools.SaveProjectPreferences(myCtx, "TOTALTIMEDRIVEN", getTotalTimeFromSecs(totaltimedrive));
				tools.SaveProjectPreferences(myCtx, "TODAYWORKTIME", getTotalTimeFromSecs(todayworktime));
				tools.SaveProjectPreferences(myCtx, "TOPSPEED", topspeed);

				Intent uIntent = new Intent("com.belbelor.COUNTER_UPDATED");
				uIntent.putExtra("TASKNUM", 99999);
				uIntent.putExtra("TYPE", 0);

				// onPostExecute reuses this manager, so it must be set here before the background
				// step returns.
				localBroadcastManager = LocalBroadcastManager.getInstance(myCtx);
				localBroadcastManager.sendBroadcast(uIntent);

				Intent vIntent = new Intent("com.belbelor.BEHAVIOR_REFRESH");
				localBroadcastManager.sendBroadcast(vIntent);

			} catch (Exception e) {
				Log.d(LOG_TAG, "exception SENSOR ASYNC ERROR");
			}// end try

			// Hands the raw comma-separated sensordata to onPostExecute; a JSON null arrives as
			// the text "null".
			return sensor;
		}

		@Override
		protected void onPostExecute(String result) {

			try {
				String[] text;
				// The string "null" means no sensor data, and all four sensor values are then
				// stored as 9999.
				if (!result.equals("null")) {
					text = result.split(",");

					LastValueUnitDisplay lastValueUnitDisplay = new LastValueUnitDisplay();
					lastValueUnitDisplay.setTimestamp(timestamp);

					tools.SaveProjectPreferences(myCtx, "SENSORS_TIMESTAMP", lastValueUnitDisplay.getTimestamp());

					for (int i = 0; i < text.length; i++) {
						text[i] = text[i].trim();
						// Every trimmed field is stored under temp0, temp1 and so on, whatever the
						// field count.
						tools.SaveProjectPreferences(myCtx, "temp".concat(Integer.toString(i)), text[i]);
					}

					// Cleared before rebuilding so rows don't pile up across refreshes. If
					// sensordata holds fewer than four fields, the text[3] access throws, and the
					// list stays empty.
					StatDef.sensorvalueList.clear();

					// Each of the first four fields is converted to Celsius; a "No sensor" reading
					// is stored as 9999 instead.
					if (!convertFromOffsetValue(text[0]).equals("No sensor")) {
						tools.SaveProjectPreferences(myCtx, "SENSOR_1_VALUE", convertFromOffsetValue(text[0]));
					} else {
						tools.SaveProjectPreferences(myCtx, "SENSOR_1_VALUE", "9999");
					}

					if (!convertFromOffsetValue(text[1]).equals("No sensor")) {
						tools.SaveProjectPreferences(myCtx, "SENSOR_2_VALUE", convertFromOffsetValue(text[1]));
					} else {
						tools.SaveProjectPreferences(myCtx, "SENSOR_2_VALUE", "9999");
					}

					if (!convertFromOffsetValue(text[2]).equals("No sensor")) {
						tools.SaveProjectPreferences(myCtx, "SENSOR_3_VALUE", convertFromOffsetValue(text[2]));
					} else {
						tools.SaveProjectPreferences(myCtx, "SENSOR_3_VALUE", "9999");
					}

					if (!convertFromOffsetValue(text[3]).equals("No sensor")) {
						tools.SaveProjectPreferences(myCtx, "SENSOR_4_VALUE", convertFromOffsetValue(text[3]));
					} else {
						tools.SaveProjectPreferences(myCtx, "SENSOR_4_VALUE", "9999");
					}

					lastValueUnitDisplay.setInput_port(input_port);
					lastValueUnitDisplay.setInput_port(output_port);

					// input port states
					input_array = setStatus(input_port);
					for (int i = 0; i <= input_array.length - 1; i++) {
						int row = 0;
						String value = "";
						if (input_array[i] == 0) {
							value = "Off";
							row = 4;
						} else {
							value = "On";
							row = 3;
						}

						SensorDisplay loadCsvObjDeviceStats = buildSensorValueList(mArrayinputname[i], value,
								lastValueUnitDisplay.getTimestamp(), row);
						StatDef.sensorvalueList.add(loadCsvObjDeviceStats);

					}// end for i

					// output port states
					input_array = setStatus(output_port);
					for (int i = 0; i <= input_array.length - 1; i++) {
						String value = "";
						int row = 0;
						if (input_array[i] == 0) {
							value = "Off";
							row = 6;
						} else {
							value = "On";
							row = 5;
						}

						SensorDisplay loadCsvObjDeviceStats = buildSensorValueList(mArrayoutputname[i], value,
								lastValueUnitDisplay.getTimestamp(), row);
						StatDef.sensorvalueList.add(loadCsvObjDeviceStats);

					}// end for i

				} else {

					tools.SaveProjectPreferences(myCtx, "SENSOR_1_VALUE", "9999");
					tools.SaveProjectPreferences(myCtx, "SENSOR_2_VALUE", "9999");
					tools.SaveProjectPreferences(myCtx, "SENSOR_3_VALUE", "9999");
					tools.SaveProjectPreferences(myCtx, "SENSOR_4_VALUE", "9999");
				}

				Intent vIntent = new Intent("com.belbelor.SENSORS_REFRESH");
				localBroadcastManager.sendBroadcast(vIntent);
				
			} catch (Exception e) {
			}// end try

		}

		// raw value is hundredths of a kelvin; returns degrees Celsius
		private String convertFromOffsetValue(String value) {

			float sensorvalue = 0;
			try {
				sensorvalue = Float.parseFloat(value);
				sensorvalue = (sensorvalue - 27315) / 100;

			} catch (NumberFormatException e) {
				e.printStackTrace();

			}

			if (sensorvalue == -273.15f) {
				return "No sensor";
			} else {
				return Float.toString(sensorvalue);
			}

		}

	}// end asynce

	/**
	 * Wraps one port's name, On/Off text, timestamp and row type in a SensorDisplay entry for
	 * StatDef.sensorvalueList.
	 */
	private SensorDisplay buildSensorValueList(String title, String value1, String dataTime, int rowtype) {

		SensorDisplay psd = new SensorDisplay();
		psd.setSensorname(title);
		psd.setSensorvalue(value1);
		psd.setTimestamp(dataTime);
		psd.setRowtype(rowtype);

		return psd;

	}

	/**
	 * Expands the low eight bits of sa into a 0/1 array, least significant bit first. For example,
	 * sa = 5 gives {1,0,1,0,0,0,0,0}; higher bits are ignored.
	 */
	public int[] setStatus(int sa) {

		int[] result = new int[] { 0, 0, 0, 0, 0, 0, 0, 0};

		for (int c = 0; c <= 7; c++) {

			if (((1 << c) & ((long) sa & 0xFFFFFFFF)) != 0) {
				if (((((long) sa & 0xFFFFFFFF)) == 0))
					result[c] = 0;
				else
					result[c] = 1;
			}

		}
		return result;

	}

	/**
	 * Returns 1 for values of at least 1 and 2 otherwise; unparsable text counts as 0 and so gives
	 * 2.
	 */
	private int setTemperatureRowType(String value) {
		int rowtype = 0;
		float num1 = 0f;
		try {
			num1 = Float.parseFloat(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		if (num1 >= 1)
			rowtype = 1;
		else
			rowtype = 2;

		return rowtype;

	}

	/**
	 * Converts metres to kilometres with one decimal under the default locale. For example, 12500
	 * gives "12.5", or "12,5" where the locale uses a comma.
	 */
	public String getTodayDriven(float todaydriven) {
		String km = "00.0";
		try {
			float m = 00;

			m = ((float) todaydriven) / 1000;
			String mystring = Float.toString(m);
			km = String.format("%.1f", m);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return km;
	}

	/**
	 * Formats seconds as hours:minutes, dropping one leading zero from the hours. For example,
	 * 3725 gives 1 hour and 2 minutes, so "1:02"; 0 gives "0:00"; 36000 gives "10:00".
	 */
	public String getTotalTimeFromSecs(long totaltime) {
		String time = "";
		String m = "";
		String h = "";

		long hr = totaltime / 3600;

		long min = (totaltime % 3600) / 60;
		m = String.format("%02d", min);
		h = String.format("%02d", hr);

		if (h.startsWith("0")) {
			h = h.substring(1);

		}
		time = h.concat(":").concat(m);

		return time;
	}
}// end sensor check receiver
