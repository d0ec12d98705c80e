/*
 * Holds one unit's reported state, each field with a getter and setter: identifiers, vehicle and
 * driver names, position, time indicator, speed, port values, location and sensor text.
 * JsonDateToDate is a static helper that extracts the text between '(' and a zone offset sign from
 * a JSON date string. compareTo treats all objects as equal.
 */
package com.belbelor.activity;

public class UnitDisplay implements Comparable<Object> {
	private String companyid;
	private String unitid;
	private String groupid;
	private String vehiclename;
	/**
	 * Longitude and latitude are boxed Doubles, so they stay null until set, and unboxing a null
	 * getter result throws NullPointerException.
	 */
	private Double longitude;
	private Double latitude;
	private long timeindicator;
	private int velocity;
	private int inputport;
	private String location;
	private String vehicleid;
	private int outputport;
	private String sensordata;
	private String drivername;
	private String portsdecoded;
	
	public String getUnitid() {
		return unitid;
	}
	public void setUnitid(String unitid) {
		this.unitid = unitid;
	}

	public String getGroupid() {
		return groupid;
	}
	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}
	public String getVehiclename() {
		return vehiclename;
	}
	public void setVehiclename(String vehiclename) {
		this.vehiclename = vehiclename;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public long getTimeindicator() {
		return timeindicator;
	}
	public void setTimeindicator(long timeindicator) {
		this.timeindicator = timeindicator;
	}
	public int getVelocity() {
		return velocity;
	}
	public void setVelocity(int velocity) {
		this.velocity = velocity;
	}
	public int getInputport() {
		return inputport;
	}
	public void setInputport(int inputport) {
		this.inputport = inputport;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}

	public String getVehicleid() {
		return vehicleid;
	}
	public void setVehicleid(String vehicleid) {
		this.vehicleid = vehicleid;
	}
	public int getOutputport() {
		return outputport;
	}
	public void setOutputport(int outputport) {
		this.outputport = outputport;
	}

	public String getSensordata() {
		return sensordata;
	}
	public void setSensordata(String sensordata) {
		this.sensordata = sensordata;
	}	

	public String getDrivername() {
		return drivername;
	}
	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}
	public String getCompanyid() {
		return companyid;
	}
	public void setCompanyid(String companyid) {
		this.companyid = companyid;
	}
	public String getPortsdecoded() {
		return portsdecoded;
	}
	public void setPortsdecoded(String portsdecoded) {
		this.portsdecoded = portsdecoded;
	}


	/**
	 * Returns the text between '(' and the '+' or '-' of the offset. For "/Date(1500000000000+0100)/",
	 * '(' is at 5 and '+' at 19, giving "1500000000000". Input without a '+' or '-' offset after '('
	 * makes substring throw StringIndexOutOfBoundsException.
	 */
	public static String JsonDateToDate(final String date) {
		String blupdated ="";
		int fpos = date.indexOf("(");
		int lpos = date.indexOf("+");
		// The '-' search starts two characters past '(', which skips a leading minus sign of a
		// negative number; with no '(' at all, fpos is -1 and the search starts at index 1.
		if (lpos < 0) lpos = date.indexOf("-", fpos + 2);
		// With no '(' fpos is -1, so the result starts at index 0.
		blupdated = date.substring(fpos+1, lpos);
		return blupdated;
	}
	
	/**
	 * Returns 0 for any argument, including objects of other types, so a stable sort leaves a list
	 * of these in its existing order.
	 */
	public int compareTo(Object another) {
		return 0;
	}	
}
