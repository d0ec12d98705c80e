/*
 * Carries one activity row for display: an id, its text, a visibility flag, a colour code, a
 * sequence number and a category id, each read and written through a plain getter and setter. It
 * declares Comparable, but its comparison treats every instance as equal.
 */
package com.belbelor.model;

@SuppressWarnings("unused")
public class Activityts3Display implements Comparable<Object> {

    private int activityid;
	private String activity;
	private boolean standardvisible;
	private int colorcode;
	private int sequencenumber;
	private int categoryid;

    public int getActivityid() {
        return activityid;
    }

    public void setActivityid(int activityid) {
        this.activityid = activityid;
    }

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public boolean isStandardvisible() {
        return standardvisible;
    }

    public void setStandardvisible(boolean standardvisible) {
        this.standardvisible = standardvisible;
    }

    public int getColorcode() {
        return colorcode;
    }

    public void setColorcode(int colorcode) {
        this.colorcode = colorcode;
    }

    public int getSequencenumber() {
        return sequencenumber;
    }

    public void setSequencenumber(int sequencenumber) {
        this.sequencenumber = sequencenumber;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    /**
     * Returns 0 for any argument, null included, so every pair compares equal; a stable sort such
     * as Collections.sort by natural order leaves the list in its incoming order.
     */
    @Override
    public int compareTo(Object another) {
        return 0;
    }
}
