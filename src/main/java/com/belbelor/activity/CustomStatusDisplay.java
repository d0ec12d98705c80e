/*
 * Holds one custom status as three strings (id, name and color code), each with a plain getter and
 * setter. compareTo returns 0 for any argument, so every pair compares equal and a stable sort
 * keeps insertion order.
 */
package com.belbelor.activity;

public class CustomStatusDisplay implements Comparable<Object> {
	private String customstatusid;
	private String customstatusname;
	private String customcolorcode;

	public String getCustomstatusid() {
		return customstatusid;
	}

	public void setCustomstatusid(String customstatusid) {
		this.customstatusid = customstatusid;
	}

	public String getCustomstatusname() {
		return customstatusname;
	}

	public void setCustomstatusname(String customstatusname) {
		this.customstatusname = customstatusname;
	}

	public String getCustomcolorcode() {
		return customcolorcode;
	}

	public void setCustomcolorcode(String customcolorcode) {
		this.customcolorcode = customcolorcode;
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}
}
