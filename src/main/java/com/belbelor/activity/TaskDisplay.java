/*
 * Holds one task record as a mutable bean that callers fill through setters and read through
 * getters. Most setters store the value as given. The two date setters pass strings of 19 or more
 * characters through JsonDateToDate, which keeps only the text inside the parentheses. The zipcode
 * and remark setters turn the literal text "null" into an empty string. The shared timeBuff field
 * carries the date string between the steps of setDatetobesent and setDatesent, so those setters
 * must not run at the same time on one instance.
 */
package com.belbelor.activity;

import android.util.Log;

/**
 * Implements Comparable<Object>, but compareTo gives 0 for every argument, so every pair of
 * instances compares equal.
 */
public class TaskDisplay implements Comparable<Object>{
       /**
        * datetobesent and datesent hold the converted string, the original short input, or "n.a";
        * they never hold a raw string of 19 or more characters that converted without error.
        */
       private String subject,task,senderid,datetobesent,datesent,longitude,latitude,sendername;
       private String street,housenumber,city,zipcode,country,vehiclename,viapoints,
               smsnotificationnumber,signee,remark,locationid,locationname,formitemvalue;
       /**
        * These long timestamps are stored exactly as passed, with no conversion, unlike the string
        * dates handled by the two date setters.
        */
       private long creationdate,timeexecuted,scheduledtime,timestarted,taskstatusmodified;
       /**
        * status and taskstatus are separate fields: setStatus writes one and setTaskStatus writes
        * the other, so a change to one is not seen by the other getter.
        */
       private int taskid,taskstatus,unitid,scheduledPlus,scheduledMinus,sequencenumber,status,formid,counter;
       private boolean ispackaging,isassets,isattach,issignature,isremark,extended;
       private String referencenumber;


    /**
     * Package-private scratch field that each date setter overwrites, so after a call it still
     * holds the last value that setter stored.
     */
    String timeBuff=null;
    private static final String LOG_TAG="TaskDisplay";
    /**
     * All Log.i calls in this class are guarded by this constant, so date conversion is logged
     * only when it is set to true.
     */
    private static final boolean DEBUG = false;

    public int getTaskid() {
        return taskid;
    }

    public void setTaskid(int taskid) {
        try {
            this.taskid = taskid;

        }catch(Exception e){e.printStackTrace();}
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        try {this.subject = subject;

        }catch(Exception e){e.printStackTrace();}
    }

    public String getTask() {
        return task;
    }

    public void setTask(String task) {
        try {this.task = task;

        }catch(Exception e){e.printStackTrace();}
    }
    public int getTaskStatus() {
        return taskstatus;
    }

    public void setTaskStatus(int taskstatus) {
        this.taskstatus = taskstatus;
    }

    public String getSenderid() {
        return senderid;
    }

    public void setSenderid(String senderid) {

        try {  this.senderid = senderid;}
        catch(Exception e){e.printStackTrace();}
    }

    public int getUnitid() {
        return unitid;
    }

    public void setUnitid(int unitid) {

        try {    this.unitid = unitid;
      }catch(Exception e){e.printStackTrace();}
    }

    public long getCreationdate() {
        return creationdate;
    }

    public void setCreationdate(long creationdate) {
        this.creationdate = creationdate;
    }

    public String getDatetobesent() {
        return datetobesent;
    }

    public void setDatetobesent(String datetobesent) {
        // Because the length check runs inside the try, a null argument throws
        // NullPointerException there and is stored as "n.a" instead of null.
        timeBuff=datetobesent;
        try{

            // Strings shorter than 19 characters skip conversion and are stored unchanged; for
            // example, "2020" stays "2020".
            if(timeBuff.length()>=19)
                timeBuff =JsonDateToDate(timeBuff);
        }catch (Exception e){timeBuff="n.a";}
        // The assignment sits after the try, so the field always receives the input, the converted
        // text, or "n.a".
        this.datetobesent=timeBuff;
        if(DEBUG)Log.i(LOG_TAG,"datetobesent="+this.datetobesent);
    }

    public String getDatesent() {
        return datesent;
    }

    public void setDatesent(String datesent) {
        // Same flow as setDatetobesent: null or unparseable input is stored as "n.a", input under
        // 19 characters is stored unchanged, and longer input is replaced by the text between the
        // parentheses.
        timeBuff=datesent;
        try{
            if(timeBuff.length()>=19)
                timeBuff =JsonDateToDate(timeBuff);

        }catch (Exception e){timeBuff="n.a";}
        this.datesent=timeBuff;
        if(DEBUG)Log.i(LOG_TAG,"datesent="+this.datesent);
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {

        try{this.longitude = longitude;}

        catch(Exception e){e.printStackTrace();}
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {

        try{this.latitude = latitude;}
        catch(Exception e){e.printStackTrace();}
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {

        try{this.street = street;}
        catch(Exception e){e.printStackTrace();}
    }

    public String getHousenumber() {
        return housenumber;
    }

    public void setHousenumber(String housenumber) {

        try{
            this.housenumber = housenumber;
        }catch(Exception e){e.printStackTrace();}

    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {

        try{   this.city = city;}

            catch(Exception e){e.printStackTrace();}
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {

        // There is no try here, so a null argument throws NullPointerException to the caller. Only
        // the exact text "null" is mapped to an empty string.
        if(zipcode.equals("null"))
        this.zipcode ="";
        else
            this.zipcode=zipcode;

    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        try{
            this.country = country;
        }catch(Exception e){e.printStackTrace();}

    }

    /**
     * Returns 0 even for null or for objects of other types, so sorting a list of these objects
     * leaves all elements tied.
     */
    @Override
    public int compareTo(Object o) {

        return 0;
    }


    public long getTimeexecuted() {
        return timeexecuted;
    }

    public void setTimeexecuted(long timeexecuted) {
        this.timeexecuted = timeexecuted;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        try{
            this.sendername = sendername;
        }catch(Exception e){e.printStackTrace();}
    }

    public String getVehiclename() {
        return vehiclename;
    }

    public void setVehiclename(String vehiclename) {

        try{
            this.vehiclename = vehiclename;
        }catch(Exception e){e.printStackTrace();}



    }

    public long getScheduledtime() {
        return scheduledtime;
    }

    public void setScheduledtime(long scheduledtime) {
        this.scheduledtime = scheduledtime;
    }

    public String getViapoints() {
        return viapoints;
    }

    public int getScheduledPlus() {
        return scheduledPlus;
    }

    public void setScheduledPlus(int scheduledPlus) {
        this.scheduledPlus = scheduledPlus;
    }

    public int getScheduledMinus() {
        return scheduledMinus;
    }

    public void setScheduledMinus(int scheduledMinus) {

        this.scheduledMinus=scheduledMinus;

    }
    public void setViapoints(String viapoints) {
        try{this.viapoints = viapoints;}
        catch(Exception e){e.printStackTrace();}
    }

    public boolean getIspackaging() {
        return ispackaging;
    }

    public void setIspackaging(boolean ispackaging) {
        this.ispackaging = ispackaging;
    }

    public String getLocationid() {
        return locationid;
    }

    public void setLocationid(String locationid) {

        try{

            this.locationid = locationid;
        }catch(Exception e){e.printStackTrace();}
    }

    // Returns the text between "(" and ")" of a JSON date; a trailing 5-char timezone offset is dropped.
    public  static String JsonDateToDate(String jsonDate) {
        if(DEBUG)Log.i(LOG_TAG,"jsonDate="+jsonDate);
        String begin = "(";
        String end = ")";

        // The check looks at the whole string, not only the part inside the parentheses, so a
        // negative number such as "(-5)" takes the offset branch below.
        if(jsonDate.contains("+")==false&&jsonDate.contains("-")==false){
            if(DEBUG)Log.i(LOG_TAG,"Not in use=");

            begin = "(";
            end = ")";
            // With no offset, everything inside the parentheses is kept; for example,
            // "/Date(1400000000000)/" gives "1400000000000". If "(" is missing, indexOf returns -1
            // and the copy starts at index 0.
            jsonDate=jsonDate.substring(jsonDate.indexOf(begin)+1, jsonDate.indexOf(end));

        }
        else{
            if(DEBUG)Log.i(LOG_TAG,"Alive=");

            begin = "(";
            end = ")";
            // The copy stops five characters before ")"; for example, "/Date(1400000000000+0200)/"
            // gives "1400000000000". Input whose ")" comes fewer than five characters after "("
            // makes substring throw, and the date setters catch that.
            jsonDate=jsonDate.substring(jsonDate.indexOf(begin)+1, jsonDate.indexOf(end)-5);

        }

        if(DEBUG)  Log.i(LOG_TAG,"jsonDate: " + jsonDate);

        return jsonDate;
    }


    public boolean getIsassets() {
        return isassets;
    }

    public void setIsassets(boolean isassets) {
        this.isassets = isassets;
    }

    public boolean getIsremark() {
        return isremark;
    }

    public void setIsremark(boolean isremark) {
        this.isremark = isremark;
    }

    public boolean getIssignature() {
        return issignature;
    }

    public void setIssignature(boolean issignature) {
        this.issignature = issignature;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {

        // Same rule as setZipcode: the text "null" becomes an empty string, and a null argument
        // throws NullPointerException because there is no try.
        if(remark.equals("null"))
            this.remark ="";
        else
            this.remark=remark;

    }

    public String getSmsnotificationnumber() {
        return smsnotificationnumber;
    }

    public void setSmsnotificationnumber(String smsnotificationnumber) {
        try{
            this.smsnotificationnumber = smsnotificationnumber;
        }catch(Exception e){e.printStackTrace();}
    }

    public String getSignee() {
        return signee;
    }

    public void setSignee(String signee) {
        try{
            this.signee = signee;
        }catch(Exception e){e.printStackTrace();}
    }

    public long getTimestarted() {
        return timestarted;
    }

    public void setTimestarted(long timestarted) {
        this.timestarted = timestarted;
    }

    public boolean getIsattach() {
        return isattach;
    }

    public void setIsattach(boolean isattach) {
        this.isattach = isattach;
    }

    public String getReferencenumber() {
        return referencenumber;
    }

    /**
     * Stores the value as given; there is no mapping of "null" text as in setRemark.
     */
    public void setReferencenumber(String referencenumber) {
        this.referencenumber = referencenumber;
    }

    public long getTaskstatusmodified() {
        return taskstatusmodified;
    }

    public void setTaskstatusmodified(long taskstatusmodified) {
        this.taskstatusmodified = taskstatusmodified;
    }

    public int getSequencenumber() {
        return sequencenumber;
    }

    public void setSequencenumber(int sequencenumber) {
        this.sequencenumber = sequencenumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getFormid() {
        return formid;
    }

    public void setFormid(int formid) {
        this.formid = formid;
    }

    public String getFormitemvalue() {
        return formitemvalue;
    }

    /**
     * Stores null and the text "null" unchanged; only setZipcode and setRemark apply that mapping.
     */
    public void setFormitemvalue(String formitemvalue) {
        this.formitemvalue = formitemvalue;
    }

    public String getLocationname() {
        return locationname;
    }

    public void setLocationname(String locationname) {
        this.locationname = locationname;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isExtended() {
        return extended;
    }

    /**
     * Sets a flag that no other member of this class reads; only isExtended returns it.
     */
    public void setExtended(boolean extended) {
        this.extended = extended;
    }
}
