/*
 * Mutable bean for a package and one of its history entries: ids, names, limits, vehicle, person,
 * position, address, counts and type, all held as strings. Fields are public and have plain
 * accessors, except setPackagehtimestamp, which unwraps a parenthesised date through
 * JsonDateToDate and stores "n.a" when that fails. The natural ordering treats all packages as
 * equal.
 */
package com.belbelor.activity;

/**
 * Bean holder for packages details.
 *  
 */
public class PackageDisplay implements Comparable<Object> {
	
	/**
	 * Fields are public, so direct writes skip the setters, including the timestamp normalisation
	 * in setPackagehtimestamp.
	 */
	public String packageid;
	public String packagetypeid;
	public String packagename;
	public String packagemaximum;
	public String packagehid;
	public String packagehtypeid;
	public String packagehvehicleid;
	public String packagehvehicle;
	public String packagehpersonid;
	public String packagehperson;
	public String packagehtimestamp;
	public String packagehlatitude;
	public String packagehlongitude;
	public String packagehaddress;
	public String packagehlocationid;
	public String packagehlocation_leg_descr;
	public String packagehdropoff;
	public String packagehpickup;
	public String packagehtotal;
	public String packagehmaximum;
	public String packagehtaskid;
	public String packagehhistoryid;	
	public String packagehtype;
	
	
	public String getPackageid() {
		return packageid;
	}

	public void setPackageid(String packageid) {
		this.packageid = packageid;
	}
	
	public String getPackagetypeid() {
		return packagetypeid;
	}

	public void setPackagetypeid(String packagetypeid) {
		this.packagetypeid = packagetypeid;
	}
	
	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}
	
	public String getPackagemaximum() {
		return packagemaximum;
	}

	public void setPackagemaximum(String packagemaximum) {
		this.packagemaximum = packagemaximum;
	}
	
	
	
	public String getPackagehid() {
		return packagehid;
	}

	public void setPackagehid(String packagehid) {
		this.packagehid = packagehid;
	}
	
	public String getPackagehtypeid() {
		return packagehtypeid;
	}

	public void setPackagehtypeid(String packagehtypeid) {
		this.packagehtypeid = packagehtypeid;
	}
	
	public String getPackagehvehicleid() {
		return packagehvehicleid;
	}

	public void setPackagehvehicleid(String packagehvehicleid) {
		this.packagehvehicleid = packagehvehicleid;
	}
	
	public String getPackagehvehicle() {
		return packagehvehicle;
	}

	public void setPackagehvehicle(String packagehvehicle) {
		this.packagehvehicle = packagehvehicle;
	}
	
	public String getPackagehpersonid() {
		return packagehpersonid;
	}

	public void setPackagehpersonid(String packagehpersonid) {
		this.packagehpersonid = packagehpersonid;
	}
	
	public String getPackagehperson() {
		return packagehperson;
	}

	public void setPackagehperson(String packagehperson) {
		this.packagehperson = packagehperson;
	}
	
	public String getPackagehtimestamp() {
		return packagehtimestamp;
	}
	/**
	 * Scratch value for setPackagehtimestamp; it still holds the last stored result after the
	 * call.
	 */
	String timeBuff = null;
	/**
	 * Inputs of 19 or more characters are unwrapped, so "/Date(1400000000000+0000)/" is stored as
	 * "1400000000000", and shorter ones are stored unchanged. Null, or a long string the helper
	 * cannot cut, is stored as "n.a".
	 */
	public void setPackagehtimestamp(String packagehtimestamp) {
		timeBuff = packagehtimestamp;
		try {
			if (timeBuff.length() >= 19)
				timeBuff = JsonDateToDate(timeBuff);
		} catch (Exception Ex) {
			timeBuff ="n.a";
		}
		this.packagehtimestamp = timeBuff;
	}
	
	public String getPackagehlatitude() {
		return packagehlatitude;
	}

	public void setPackagehlatitude(String packagehlatitude) {
		this.packagehlatitude = packagehlatitude;
	}
	
	public String getPackagehlongitude() {
		return packagehlongitude;
	}

	public void setPackagehlongitude(String packagehlongitude) {
		this.packagehlongitude = packagehlongitude;
	}
	
	public String getPackagehaddress() {
		return packagehaddress;
	}

	public void setPackagehaddress(String packagehaddress) {
		this.packagehaddress = packagehaddress;
	}
	
	public String getPackagehlocationid() {
		return packagehlocationid;
	}

	public void setPackagehlocationid(String packagehlocationid) {
		this.packagehlocationid = packagehlocationid;
	}
	
	public String getPackagehlocation_leg_descr() {
		return packagehlocation_leg_descr;
	}

	public void setPackagehlocation_leg_descr(String packagehlocation_leg_descr) {
		this.packagehlocation_leg_descr = packagehlocation_leg_descr;
	}
	
	public String getPackagehdropoff() {
		return packagehdropoff;
	}

	public void setPackagehdropoff(String packagehdropoff) {
		this.packagehdropoff = packagehdropoff;
	}
	
	public String getPackagehpickup() {
		return packagehpickup;
	}

	public void setPackagehpickup(String packagehpickup) {
		this.packagehpickup = packagehpickup;
	}
	
	public String getPackagehtotal() {
		return packagehtotal;
	}

	public void setPackagehtotal(String packagehtotal) {
		this.packagehtotal = packagehtotal;
	}
	
	public String getPackagehmaximum() {
		return packagehmaximum;
	}

	public void setPackagehmaximum(String packagehmaximum) {
		this.packagehmaximum = packagehmaximum;
	}
	
	public String getPackagehtaskid() {
		return packagehtaskid;
	}

	public void setPackagehtaskid(String packagehtaskid) {
		this.packagehtaskid = packagehtaskid;
	}
	
	public String getPackagehhistoryid() {
		return packagehhistoryid;
	}

	public void setPackagehhistoryid(String packagehhistoryid) {
		this.packagehhistoryid = packagehhistoryid;
	}
	
	
	public String getPackagehtype() {
		return packagehtype;
	}

	public void setPackagehtype(String packagehtype) {
		this.packagehtype = packagehtype;
	}
	
	/*********
	 * 
	 * @param datewcf date string holding its value between parentheses
	 * @return the value between the parentheses, without a trailing zone offset
	 */
	public static String JsonDateToDate(String datewcf){
		// With no '(' the start index becomes 0. "(12+0000)" has ')' at 8 and contains '+', so the
		// end is 3 and the result is "12". Text with '-' but no parentheses gives an end of -6,
		// and substring throws StringIndexOutOfBoundsException.
		int ini = datewcf.indexOf("(");
		int fim = 0;
        if(datewcf.contains("+")|| datewcf.contains("-"))
        		fim = datewcf.indexOf(")")-5;//remove the '+0000'	
        else
        	fim = datewcf.indexOf(")");
		// Throws whenever the end falls before the start or below zero; setPackagehtimestamp
		// catches this and stores "n.a".
		return datewcf.substring(ini+1,fim);
	}

	@Override
	public int compareTo(Object another) {
		// Every pair compares equal, so a stable sort keeps the input order.
		return 0;
	}
}
