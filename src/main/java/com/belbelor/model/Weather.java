package com.belbelor.model;

/**
 * Current weather at one place, as JSONWeatherParser reads it from the weather service's reply.
 * location stays null until a reply has been read, so a default Weather fails on its first read.
 */
public class Weather {

	public Location location;
	public CurrentCondition currentCondition = new CurrentCondition();
	public Temperature temperature = new Temperature();
	public Wind wind = new Wind();

	public static class Location {
		private String city;

		public String getCity() {
			return city;
		}

		public void setCity(String city) {
			this.city = city;
		}
	}

	/**
	 * Humidity in percent and pressure in hPa; descr and icon as the service words them.
	 */
	public static class CurrentCondition {
		private String descr;
		private String icon;
		private int humidity;
		private int pressure;

		public String getDescr() {
			return descr;
		}

		public void setDescr(String descr) {
			this.descr = descr;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getHumidity() {
			return humidity;
		}

		public void setHumidity(int humidity) {
			this.humidity = humidity;
		}

		public int getPressure() {
			return pressure;
		}

		public void setPressure(int pressure) {
			this.pressure = pressure;
		}
	}

	/**
	 * Degrees in the units of the request (metric: °C).
	 */
	public static class Temperature {
		private float temp;

		public float getTemp() {
			return temp;
		}

		public void setTemp(float temp) {
			this.temp = temp;
		}
	}

	/**
	 * Speed in the units of the request (metric: m/s) and direction in degrees.
	 */
	public static class Wind {
		private float speed;
		private int deg;

		public float getSpeed() {
			return speed;
		}

		public void setSpeed(float speed) {
			this.speed = speed;
		}

		public int getDeg() {
			return deg;
		}

		public void setDeg(int deg) {
			this.deg = deg;
		}
	}
}
