/*
 * Holds two activity entries side by side, each with an id, a type id and a name, in string fields
 * ending in sx and dx, read and written through plain getters and setters.
 */
package com.belbelor.activity;

public class ActivityDoubleListDisplay implements Comparable<Object> {
    private String activityidsx;
    private String activityiddx;
    private String activitytypeidsx;
    private String activitytypeiddx;
    private String activitynamesx;
    private String activitynamedx;


    public String getActivityidsx() {
        return activityidsx;
    }

    public void setActivityidsx(String activityidsx) {
        this.activityidsx = activityidsx;
    }

    public String getActivityiddx() {
        return activityiddx;
    }

    public void setActivityiddx(String activityiddx) {
        this.activityiddx = activityiddx;
    }

    public String getActivitytypeidsx() {
        return activitytypeidsx;
    }

    public void setActivitytypeidsx(String activitytypeidsx) {
        this.activitytypeidsx = activitytypeidsx;
    }

    public String getActivitytypeiddx() {
        return activitytypeiddx;
    }

    public void setActivitytypeiddx(String activitytypeiddx) {
        this.activitytypeiddx = activitytypeiddx;
    }

    public String getActivitynamesx() {
        return activitynamesx;
    }

    public void setActivitynamesx(String activitynamesx) {
        this.activitynamesx = activitynamesx;
    }

    public String getActivitynamedx() {
        return activitynamedx;
    }

    public void setActivitynamedx(String activitynamedx) {
        this.activitynamedx = activitynamedx;
    }

    /**
     * Reports every pair as equal, so a sort over these objects finds no order and a stable sort
     * such as Collections.sort keeps their existing sequence.
     */
    @Override
    public int compareTo(Object o) {
        return 0;
    }
}
