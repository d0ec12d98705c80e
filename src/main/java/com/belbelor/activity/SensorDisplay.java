/*
 * Mutable holder for one displayed row, made of a sensor name, a main value, four further value
 * strings, a timestamp string and an integer row type. Each field has a plain getter and setter
 * with no checks. Any string field stays null until it is set.
 */
package com.belbelor.activity;

public class SensorDisplay {

	String sensorname;
	String sensorvalue;
	String timestamp;
	/**
	 * Defaults to 0 when never set; no code here limits its range.
	 */
	int rowtype;
	String sensorvalue1;
	String sensorvalue2;
	String sensorvalue3;
	String sensorvalue4;
	
	public String getSensorname() {
		return sensorname;
	}
	public void setSensorname(String sensorname) {
		this.sensorname = sensorname;
	}
	public String getSensorvalue() {
		return sensorvalue;
	}
	public void setSensorvalue(String sensorvalue) {
		this.sensorvalue = sensorvalue;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public int getRowtype() {
		return rowtype;
	}
	public void setRowtype(int rowtype) {
		this.rowtype = rowtype;
	}
	public String getSensorvalue1() {
		return sensorvalue1;
	}
	public void setSensorvalue1(String sensorvalue1) {
		this.sensorvalue1 = sensorvalue1;
	}
	public String getSensorvalue2() {
		return sensorvalue2;
	}
	public void setSensorvalue2(String sensorvalue2) {
		this.sensorvalue2 = sensorvalue2;
	}
	public String getSensorvalue3() {
		return sensorvalue3;
	}
	public void setSensorvalue3(String sensorvalue3) {
		this.sensorvalue3 = sensorvalue3;
	}
	public String getSensorvalue4() {
		return sensorvalue4;
	}
	public void setSensorvalue4(String sensorvalue4) {
		this.sensorvalue4 = sensorvalue4;
	}
}
