/*
 * Queues a timesheet activity event by inserting one row into the event table through
 * BelbeLorContentProvider. InsertInDB reads the notes and person id from StatDef.timesheetArray
 * and the vehicle id from project preferences. It puts these and the current timestamp into fixed
 * column names, then logs either success or the caught failure.
 */
package com.belbelor.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import org.json.JSONObject;

public class TimesheetInsert {

    private static final boolean DEBUG = false;
    private static final String LOG_TAG = "TimesheetInsert";
    String gpsb_personvehicle_timesheet_insert;
    private String mVehicleId;
    private String mCurrentMidnightTime;
    private Long mMidnightTime;
    private String mDateTimeNow;

    public SharedPreferences prefs;

    JSONObject jResult = null;
    JSONObject jObj = null;
    String jsonResult = "";
    String eventCreationdate;
    int wsType;

    private String[] request = new String[1];

    {
        request[0] = "gpsb_personvehicle_timesheet_insert";
    }

    private String []jRequest = new String[2];

    /**
     * StatDef.timesheetArray must hold at least nine entries, since indexes 7 and 8 are read
     * before the try block and a failure there is not caught. Insert failures inside the try are
     * only logged, so the caller gets no signal.
     */
    public void InsertInDB(int timesheetactivityid, String timesheetactivityName, Context resolvcontext, int lastid) {

        String eventCreationdate;

        eventCreationdate = tools.timeStampTZmillisec(Long.toString(System.currentTimeMillis()));

        String tsnotes = StatDef.timesheetArray[7];
        String personid = StatDef.timesheetArray[8];

        String vehicleId = tools.LoadProjectPreferences(resolvcontext, "vehicleid");
        // An empty stored vehicle id is written as the text "null".
        if (vehicleId.equals("")) {
            vehicleId="null";
        }

        ContentValues mNewValues = new ContentValues();

        try{
            // eventid is "4"; fld7 and fld11 both take the same creation timestamp, and fld9,
            // fld10 and fld12 start at "0".
            mNewValues.put("eventid", "4");
            mNewValues.put("fld5", timesheetactivityName);
            mNewValues.put("fld2", personid);
            mNewValues.put("fld3", tsnotes);
            mNewValues.put("fld4", String.valueOf(timesheetactivityid));
            mNewValues.put("fld6", vehicleId);
            mNewValues.put("fld7", eventCreationdate);
            mNewValues.put("fld8", String.valueOf(lastid));
            mNewValues.put("fld11", eventCreationdate);
            mNewValues.put("fld9", "0");
            mNewValues.put("fld12", "0");
            mNewValues.put("fld10", "0");

            resolvcontext.getContentResolver().insert(
                    BelbeLorContentProvider.CONTENT_URI_EVENT,
                    mNewValues);

            Log.i(LOG_TAG, "INSERTED ACTIVITY IN EVENT TABLE QUEUE");
        }catch (Exception e){
            Log.e(LOG_TAG, "ERROR INSERT ACTIVITY IN EVENT TABLE", e);
        }
    }
}
