/*
 * Plain data holder for an activity type row; the setters store values unchecked, so the id reads
 * 0 and the name null until set.
 */
package com.belbelor.activity;

/**
 * One row of the activitytype table (activitytypeid, activitytypename).
 */
public class ActivitytypeDisplay {
	private int activitytypeid;
	private String activitytypename;

	public int getActivitytypeid() {
		return activitytypeid;
	}

	public void setActivitytypeid(int activitytypeid) {
		this.activitytypeid = activitytypeid;
	}

	public String getActivitytypename() {
		return activitytypename;
	}

	public void setActivitytypename(String activitytypename) {
		this.activitytypename = activitytypename;
	}
}
