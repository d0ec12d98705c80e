/*
 * Holds the address parts, coordinates and distance of a location through plain getters and
 * setters, and offers one shared comparator so a list of these objects can be ordered by the
 * stored distance once it has been filled in.
 */
package com.belbelor.activity;

import java.util.Comparator;

/**
 * One company location from the server, with its distance in metres from the last known position.
 */
public class LocationDisplay {
	private String locationid;
	private String street;
	private String housenumber;
	private String zipcode;
	private String city;
	private String country;
	private String address_full;
	private String legacy_description;
	private double lat;
	private double lng;
	/**
	 * Boxed so it can stay null until a distance is set, unlike lat and lng, which start at 0.0
	 * when never set.
	 */
	private Double distance;

	public String getLocationid() {
		return locationid;
	}

	public void setLocationid(String locationid) {
		this.locationid = locationid;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getHousenumber() {
		return housenumber;
	}

	public void setHousenumber(String housenumber) {
		this.housenumber = housenumber;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getAddress_full() {
		return address_full;
	}

	public void setAddress_full(String address_full) {
		this.address_full = address_full;
	}

	public String getLegacy_description() {
		return legacy_description;
	}

	public void setLegacy_description(String legacy_description) {
		this.legacy_description = legacy_description;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	/**
	 * Sorts ascending by distance, nearest first.
	 */
	public static Comparator<LocationDisplay> distanceComparator = new Comparator<LocationDisplay>() {

		@Override
		public int compare(LocationDisplay l1, LocationDisplay l2) {
			// Double.compareTo returns a negative value when l1 is nearer: for 45.5 and 120.0 it
			// gives -1, so 45.5 comes first. Every location must have its distance set before
			// sorting, because a null distance throws here.
			return l1.getDistance().compareTo(l2.getDistance());
		}
	};
}
