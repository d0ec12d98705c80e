/*
 * Fetches current weather for a coordinate pair and caches a summary in project preferences.
 * CheckLastWeatherUpdate builds a request URL and starts an AsyncTask. doInBackground fetches the
 * text through ParseObject.getObject and parses it with JSONWeatherParser on a worker thread.
 * onPostExecute runs on the main thread: it formats the fields, maps the wind speed to a label
 * with windtype, and stores a timestamp and one comma-joined string.
 */
package com.belbelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.belbelor.R;
import com.belbelor.model.Weather;
import com.belbelor.webservices.ParseObject;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWeatherUpdate {

	private static final boolean DEBUG = false;

	private static final String LOG_TAG = "GetWeatherUpdate";

	private SharedPreferences mPrefs;
	static JSONObject jObj;
	static JSONArray jResult;


	/**
	 * Returns at once; the result lands in preferences later, under LASTWEATHERTIMESTAMP and
	 * LASTWEATHERFORECAST.
	 */
	public void CheckLastWeatherUpdate(Context context,String servadr, String latitude, String longitude){

		String url ="";

		// The coordinates are inserted as given, with metric units so the temperature is in
		// Celsius and the wind speed in metres per second, and the language is taken from the
		// R.string.language resource.
		url = "http://api.openweathermap.org/data/2.5/weather?lat="+latitude+"&lon="+longitude+"&units=metric&lang="+context.getResources().getString(R.string.language)+"&appid=YOUR_OPENWEATHERMAP_APP_ID";



		new AsyncCheckLastWeatherUpdate(context).execute(url);
	}




	private class AsyncCheckLastWeatherUpdate extends AsyncTask<String, Void, Weather> {

		private Context myCtx;

		public AsyncCheckLastWeatherUpdate(Context sentContext) {
			myCtx = sentContext;
		}

		@Override
		protected Weather doInBackground(String... params) {

			// Starts from an empty Weather so that a failed fetch or parse still hands a non-null
			// object to onPostExecute; the exception itself is only logged.
			Weather weather = new Weather();

			try {

				String data = ParseObject.getObject(params);

				weather = JSONWeatherParser.getWeather(data);

			}catch(Exception e){
				Log.d(LOG_TAG, "ASYNC EXCEPTION");

			}

			return weather;

		}

		@Override
		protected void onPostExecute(Weather weather) {

			try {
				DecimalFormat df = new DecimalFormat("0.0");

				// The timestamp is written before any field is read, so it is updated even when a
				// later step throws and no forecast is saved.
				tools.SaveLongProjectPreferences(myCtx, "LASTWEATHERTIMESTAMP", System.currentTimeMillis());

				String cityNow = weather.location.getCity();
				String condDescription = weather.currentCondition.getDescr();
				// Math.round gives a whole number, so 21.6 becomes "22°C".
				String temperature = (Math.round(weather.temperature.getTemp() - 0) )+ "°C";
				String humidity = "Humidity: " + weather.currentCondition.getHumidity() + "%";
				String pressure = "Pressure: " + weather.currentCondition.getPressure() + " hPa";

				double roundTwoSpeed;

				double windecimal = (double) weather.wind.getSpeed();

				// Scaling by 10 before Math.round and dividing by 10 afterwards keeps one decimal:
				// 3.46 becomes 34.6, rounds to 35, then becomes 3.5.
				windecimal = windecimal*10;



				try {
					long round = Math.round(windecimal);
					roundTwoSpeed = round;
				}catch(Exception ex){
					ex.printStackTrace();
					return;
				}

				// Wind speed rounded to one decimal place
				roundTwoSpeed = roundTwoSpeed/10;

				try {
					// Because the speed now has one decimal, it falls inside one of the windtype
					// bands; 3.5 gives the gentlebreeze label.
					String wind = windtype(roundTwoSpeed, myCtx);

					String deg = weather.wind.getDeg() +"°";
					String icon = weather.currentCondition.getIcon();

					// Eight fields in a fixed order (city, description, temperature, humidity,
					// pressure, wind label, wind direction and icon code) are joined by commas, so
					// a reader splitting on commas gets them back in this order.
					String values = cityNow + ","+condDescription+","+temperature+","+humidity+","+pressure+","+wind+","+deg+","+icon;
					tools.SaveProjectPreferences(myCtx, "LASTWEATHERFORECAST", values);
				}catch(Exception ex){
					ex.printStackTrace();
					return;
				}

			}catch(Exception ex){
				ex.printStackTrace();
			}


		}
	}

	/**
	 * Maps a speed in metres per second to a localized label using bands from calm up to hurricane
	 * above 32.6. Each bound is a one-decimal value, matching the rounding done before the call. A
	 * speed that matches no band, such as a negative one, returns the empty string.
	 */
	private String windtype(double windSpeed, Context ctx){

		String retvalue ="";

		if ((windSpeed >= 0) && (windSpeed <= 0.2))
			retvalue = ctx.getResources().getString(R.string.calm);
		else
			if ((windSpeed >= 0.3) && (windSpeed <= 1.5))
				retvalue = ctx.getResources().getString(R.string.lightair);
			else
				if ((windSpeed >= 1.6) && (windSpeed <= 3.3))
					retvalue = ctx.getResources().getString(R.string.lightbreeze);
				else
					if ((windSpeed >= 3.4) && (windSpeed <= 5.4))
						retvalue = ctx.getResources().getString(R.string.gentlebreeze);
					else
						if ((windSpeed >= 5.5) && (windSpeed <= 7.9))
							retvalue = ctx.getResources().getString(R.string.moderatebreeze);
						else
							if ((windSpeed >= 8.0) && (windSpeed <= 10.7))
								retvalue = ctx.getResources().getString(R.string.freshbreeze);
							else
								if ((windSpeed >= 10.8) && (windSpeed <= 13.8))
									retvalue = ctx.getResources().getString(R.string.strongbreeze);
								else
									if ((windSpeed >= 13.9) && (windSpeed <= 17.1))
										retvalue = ctx.getResources().getString(R.string.highwind);
									else
										if ((windSpeed >= 17.2) && (windSpeed <= 20.7))
											retvalue = ctx.getResources().getString(R.string.freshgale);
										else
											if ((windSpeed >= 20.8) && (windSpeed <= 24.4))
												retvalue = ctx.getResources().getString(R.string.stronggale);
											else
												if ((windSpeed >= 24.5) && (windSpeed <= 28.4))
													retvalue = ctx.getResources().getString(R.string.storm);
												else
													if ((windSpeed >= 28.5) && (windSpeed <= 32.6))
														retvalue = ctx.getResources().getString(R.string.violentstorm);
													else
														if (windSpeed > 32.6)
															retvalue = ctx.getResources().getString(R.string.hurricane);

		return retvalue;
	}


}
