package com.belbelor.model;

/**
 * One vehicle-group row of the server's group list: the group id and the vehicle id (stored as the
 * group table's parentid).
 */
public class GroupVehicleDisplay {
	private String groupid;
	private String vehicleid;

	public String getGroupid() {
		return groupid;
	}

	public void setGroupid(String groupid) {
		this.groupid = groupid;
	}

	public String getVehicleid() {
		return vehicleid;
	}

	public void setVehicleid(String vehicleid) {
		this.vehicleid = vehicleid;
	}
}
