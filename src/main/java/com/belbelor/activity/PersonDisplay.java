/*
 * Carries one person's id, first name and last name as text through plain getters and setters;
 * nothing is checked, so any field never set stays null.
 */
package com.belbelor.activity;

/**
 * One row of the person table (personid, personfirstname, personlastname).
 */
public class PersonDisplay {
	/**
	 * Kept as text rather than a number, so it is stored and returned exactly as given.
	 */
	private String personid;
	private String personfirstname;
	private String personlastname;

	public String getPersonid() {
		return personid;
	}

	public void setPersonid(String personid) {
		this.personid = personid;
	}

	public String getPersonfirstname() {
		return personfirstname;
	}

	public void setPersonfirstname(String personfirstname) {
		this.personfirstname = personfirstname;
	}

	public String getPersonlastname() {
		return personlastname;
	}

	public void setPersonlastname(String personlastname) {
		this.personlastname = personlastname;
	}
}
