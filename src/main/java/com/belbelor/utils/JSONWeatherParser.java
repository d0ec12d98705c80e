package com.belbelor.utils;

import com.belbelor.model.Weather;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the weather service's current-weather reply into a Weather.
 */
public class JSONWeatherParser {

	/**
	 * Reads name, weather[0].description and icon, main.temp, humidity and pressure, and
	 * wind.speed and deg. A missing field throws, and no Weather is returned.
	 */
	public static Weather getWeather(String data) throws JSONException {
		Weather weather = new Weather();
		JSONObject jObj = new JSONObject(data);

		Weather.Location loc = new Weather.Location();
		loc.setCity(jObj.getString("name"));

		JSONObject jWeather = jObj.getJSONArray("weather").getJSONObject(0);
		weather.currentCondition.setDescr(jWeather.getString("description"));
		weather.currentCondition.setIcon(jWeather.getString("icon"));

		JSONObject mainObj = jObj.getJSONObject("main");
		weather.currentCondition.setHumidity(mainObj.getInt("humidity"));
		weather.currentCondition.setPressure(mainObj.getInt("pressure"));
		weather.temperature.setTemp((float) mainObj.getDouble("temp"));

		JSONObject wObj = jObj.getJSONObject("wind");
		weather.wind.setSpeed((float) wObj.getDouble("speed"));
		weather.wind.setDeg(wObj.getInt("deg"));

		weather.location = loc;
		return weather;
	}
}
