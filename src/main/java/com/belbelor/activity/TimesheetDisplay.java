/*
 * Holds one timesheet record for display, as strings plus an int activity id. The start and stop
 * setters pass values of 19 or more characters through JsonDateToDate, which takes the text inside
 * the parentheses of a JSON date and drops a five-character zone offset. Any value that throws
 * there is stored as "n.a".
 */
package com.belbelor.activity;

public class TimesheetDisplay implements Comparable<TimesheetDisplay> {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "TimesheetDisplay";

    private String duration;
    private int activityid;
    private String personid;
    private String startdate;
    private String stopdate;
    private String vehicleid;
    private String vehiclename;

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getActivityid() {
        return activityid;
    }

    public void setActivityid(int activityid) {
        this.activityid = activityid; }

    public String getPersonid() {
        return personid;
    }

    public void setPersonid(String personid) {
        this.personid = personid; }

    /**
     * Scratch value shared by both date setters; it keeps the last value either one processed.
     */
    String timeBuff=null;
    public String getStartdate() {
        return startdate;
    }

    /**
     * Values shorter than 19 characters are stored unchanged; a null value throws on length() and
     * is stored as "n.a".
     */
    public void setStartdate( String startdate) {
        timeBuff= startdate;
        try{
            if ( timeBuff.length() >=19 )
                timeBuff =  JsonDateToDate(timeBuff);
        }catch ( Exception e){
            timeBuff = "n.a";
        } this.startdate = timeBuff;
    }
    public String getStopdate() {
        return stopdate;
    }

    public void setStopdate( String stopdate) {
        timeBuff= stopdate;
        try{
            if ( timeBuff.length() >=19 )
                timeBuff =  JsonDateToDate(timeBuff);
        }catch ( Exception e){
            timeBuff = "n.a";
        } this.stopdate = timeBuff;
    }

    public String getVehicleid() {
        return vehicleid;
    }

    public void setVehicleid(String vehicleid) {
        this.vehicleid = vehicleid;
    }

    public String getVehiclename() {
        return vehiclename;
    }

    public void setVehiclename(String vehiclename) {
        this.vehiclename = vehiclename;
    }


    /**
     * Without '+' or '-', the result is the text between '(' and ')': for "/Date(1500000000000)/"
     * that is indexes 6 to 18, "1500000000000". With a '+' or '-', the end moves five characters
     * before ')', so "/Date(1500000000000+0100)/" gives the same digits.
     */
    public static String JsonDateToDate(final String date) {
        String blupdated ="";
        int fpos = date.indexOf("(");
        if (!date.contains("+") && !date.contains("-")){
            int lpos = date.indexOf(")");
            blupdated = date.substring(fpos+1, lpos);
        }else{
            //determine pipe where ZONE string is attached
            int lpos = date.indexOf(")")-5;
            blupdated = date.substring(fpos+1, lpos);
        }
        return blupdated;
    }

    /**
     * Reports every pair as equal, so a stable sort such as Collections.sort keeps the existing
     * order.
     */
    public int compareTo(TimesheetDisplay another) {
        return 0;
    }


}
