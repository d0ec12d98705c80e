package com.belbelor.activity;

/**
 * One row of the groupunit table. UnitUtility fills only groupid and parentid (the vehicle id)
 * from the server, so groupname, function and colorcode stay null there.
 */
public class GroupDisplay {
	private String groupid;
	private String groupname;
	private String parentid;
	private String function;
	private String colorcode;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getFunction() {
		return function;
	}

	public String getColorcode() {
		return colorcode;
	}
}
