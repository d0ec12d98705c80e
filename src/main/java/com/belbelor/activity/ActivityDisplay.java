/*
 * Plain data holder for an activity row; the setters store values without checks, so the ids read
 * 0 and the name null until they are set.
 */
package com.belbelor.activity;

/**
 * One row of the activity table (activityid, activitytypeid, activityname).
 */
public class ActivityDisplay {
	private int activityid;
	private int activitytypeid;
	private String activityname;

	public int getActivityid() {
		return activityid;
	}

	public void setActivityid(int activityid) {
		this.activityid = activityid;
	}

	public int getActivitytypeid() {
		return activitytypeid;
	}

	public void setActivitytypeid(int activitytypeid) {
		this.activitytypeid = activitytypeid;
	}

	public String getActivityname() {
		return activityname;
	}

	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}
}
