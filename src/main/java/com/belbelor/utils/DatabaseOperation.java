/*
 * Moves MomentDisplay records in and out of the moment table through the content resolver. The two
 * insert methods turn each record into a ContentValues row and collect the rows in
 * mValueMomentList. They then delete every moment row and bulk insert the collected rows, so the
 * table is replaced rather than merged. The two read methods query rows whose m_mom_startdate is
 * at or after a cutoff, sort them by start date, and rebuild MomentDisplay objects column by
 * column. The cutoff comes from tools.getMidnightTime and the PREF_TASK_YESTERDAY preference. The
 * two update methods change single columns on matching rows in place.
 */
package com.belbelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.belbelor.activity.MomentDisplay;
import com.belbelor.database.BelbeLorContentProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies MomentDisplay objects to and from the moment table of BelbeLorContentProvider through the
 * content resolver.
 */
public class DatabaseOperation {

    private static final String LOG_TAG = "DatabaseOperation";

    private static final boolean DEBUG = false;

    /**
     * Default shared preferences, fetched again at the start of each read method just to read
     * PREF_TASK_YESTERDAY.
     */
    private SharedPreferences mPrefs;

    /**
     * Both insert methods append their rows here, and each insert sends the whole list to
     * bulkInsert. Nothing in this class removes entries, so the list holds every row added through
     * this instance.
     */
    public List<ContentValues> mValueMomentList = new ArrayList<ContentValues>();

    /**
     * Builds one row per MomentDisplay, keyed by the MOMENT_* names, then replaces the table
     * contents with the collected rows.
     */
    public void insertMomentsInDb(ArrayList<MomentDisplay> arrayMomentList, Context context) {

        // Using <= with size() - 1 covers every index once. An empty input adds no rows.
        for (int i = 0; i <= arrayMomentList.size() - 1; i++) {
            ContentValues values = new ContentValues();
            values.put("MOMENT_STARTDATE", arrayMomentList.get(i).getStartdate());
            values.put("MOMENT_ENDDATE", arrayMomentList.get(i).getEnddate());
            values.put("MOMENT_STARTLOC", arrayMomentList.get(i).getStartlocation());
            values.put("MOMENT_STOPLOC", arrayMomentList.get(i).getStoplocation());
            values.put("MOMENT_MOMTYPE", arrayMomentList.get(i).getMomenttype());
            values.put("MOMENT_DISTANCE", arrayMomentList.get(i).getDistance());
            values.put("MOMENT_STARTTIME", arrayMomentList.get(i).getStarttime());
            values.put("MOMENT_ENDTIME", arrayMomentList.get(i).getEndtime());
            values.put("MOMENT_ACTIVITY", arrayMomentList.get(i).getActivity());
            values.put("MOMENT_PRIVACY", arrayMomentList.get(i).getPrivacy());
            values.put("MOMENT_STARTLAT", arrayMomentList.get(i).getMomstartlat());
            values.put("MOMENT_STARTLONG", arrayMomentList.get(i).getMomstartlong());
            values.put("MOMENT_STOPLAT", arrayMomentList.get(i).getMomstoplat());
            values.put("MOMENT_STOPLONG", arrayMomentList.get(i).getMomstoplong());
            // Task fields go into the same row as the movement fields, so each moment row also
            // carries its task data.
            values.put("MOMENT_TASK_ID", arrayMomentList.get(i).getTaskid());
            values.put("MOMENT_TASK_TASKSTATUS", arrayMomentList.get(i).getTaskStatus());
            values.put("MOMENT_TASK_SUBJECT", arrayMomentList.get(i).getSubject());
            values.put("MOMENT_TASK_CREATION_DATE", arrayMomentList.get(i).getCreationdate());
            values.put("MOMENT_TASK_SCHEDULEDTIME", arrayMomentList.get(i).getScheduledtime());
            values.put("MOMENT_TASK_ISSIGNATURE", arrayMomentList.get(i).getIssignature());
            values.put("MOMENT_TASK_SMSNOTIFICATIONNUMBER", arrayMomentList.get(i).getSmsnotificationnumber());
            values.put("MOMENT_TASK_SIGNEE", arrayMomentList.get(i).getSignee());
            values.put("MOMENT_TASK_DESCRIPTION", arrayMomentList.get(i).getTaskdescription());

            mValueMomentList.add(values);
        }

        try {

            // toArray fills the pre-sized array in list order, so rows reach the provider in the
            // same order they were added.
            ContentValues[] bulkArray = new ContentValues[mValueMomentList.size()];
            mValueMomentList.toArray(bulkArray);
            // A null selection deletes every moment row before the insert. If bulkInsert then
            // throws, the catch only prints the error, so the table stays empty and the caller is
            // not told.
            context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_MOMENT, null, null);
            context.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_MOMENT, bulkArray);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Column names read back by both query methods. The loops look each column up by name, so
     * order here does not matter; m_mom_stoplong is listed before m_mom_stoplat without effect. A
     * name read in a loop but absent here makes getColumnIndex return -1 and the read fail.
     */
    String[] projection = new String[]{
            "_id",
            "m_mom_startdate",
            "m_mom_enddate",
            "m_mom_startloc",
            "m_mom_stoploc",
            "m_mom_momtype",
            "m_mom_distance",
            "m_mom_starttime",
            "m_mom_endtime",
            "m_mom_activity",
            "m_mom_privacy",
            "m_mom_startlat",
            "m_mom_startlong",
            "m_mom_stoplong",
            "m_mom_stoplat",
            "m_taskid",
            "m_subject",
            "m_taskstatus",
            "m_creationdate",
            "m_scheduledtime",
            "m_issignature",
            "m_smsnotificationnumber",
            "m_signee",
            "m_description",
    };

    /**
     * Returns moments starting at or after a cutoff, oldest first. A query with no matching rows
     * gives an empty list.
     */
    public ArrayList<MomentDisplay> getAllMomentsfromDb(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<MomentDisplay> mArrayMomentList = new ArrayList<MomentDisplay>();

        String d_str[] = {"0"};
        MomentDisplay moment = new MomentDisplay();

        long cDiffAdd;
        long midNightTime = 0;
        midNightTime = tools.getMidnightTime();

        // With PREF_TASK_YESTERDAY set, the cutoff moves 86400 back from midnight, so the 86400
        // before midnight are included. A midnight of 1000000 gives a cutoff of 913600; otherwise
        // the cutoff is 1000000 itself.
        if ((mPrefs.getBoolean("PREF_TASK_YESTERDAY", false))) {
            cDiffAdd = midNightTime - 86400;
        } else {
            cDiffAdd = midNightTime;
        }
        String cDiffAdd2 = Long.toString(cDiffAdd);
        String sortOrder =
                "m_mom_startdate" + " " + "ASC";

        // The cutoff is bound as the single selection argument, and the provider compares it
        // against m_mom_startdate with >=.
        String strTaskList[] = {cDiffAdd2};
        String selection = "m_mom_startdate" + " >=?";

        // The sort order makes rows arrive in ascending start date, which is the order they are
        // added to the returned list.
        Cursor cursor = context.getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_MOMENT,
                projection,
                selection,
                strTaskList,
                sortOrder
        );

        // Rows are read only when the cursor has any. The cursor is closed below on either path.
        if (cursor.getCount() > 0) {

            // moveToNext on a fresh cursor moves to the first row, so the loop visits every row
            // exactly once.
            while (cursor.moveToNext()) {

                long rstartDate = cursor.getLong(cursor.getColumnIndex("m_mom_startdate"));
                long renddate = cursor.getLong(cursor.getColumnIndex("m_mom_enddate"));
                String rstartLocation = cursor.getString(cursor.getColumnIndex("m_mom_startloc"));
                String rstopLocation = cursor.getString(cursor.getColumnIndex("m_mom_stoploc"));
                // If reading the moment type throws, the error is printed and the type stays 0
                // instead of aborting the whole read.
                int rmomentType = 0;
                try {
                    rmomentType = cursor.getInt(cursor.getColumnIndex("m_mom_momtype"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Distance, times and coordinates are read with getString and stored on the moment
                // as strings.
                String rdistance = cursor.getString(cursor.getColumnIndex("m_mom_distance"));
                String rstartTime = cursor.getString(cursor.getColumnIndex("m_mom_starttime"));
                String rendTime = cursor.getString(cursor.getColumnIndex("m_mom_endtime"));
                String ractivity = cursor.getString(cursor.getColumnIndex("m_mom_activity"));
                // Privacy and signature are stored as integers. Any value above 0 reads as true; 0
                // or below reads as false.
                boolean rprivacy = (cursor.getInt(cursor.getColumnIndex("m_mom_privacy")) > 0);
                String rstartLat = cursor.getString(cursor.getColumnIndex("m_mom_startlat"));
                String rstartLong = cursor.getString(cursor.getColumnIndex("m_mom_startlong"));
                String rstopLat = cursor.getString(cursor.getColumnIndex("m_mom_stoplat"));
                String rstopLong = cursor.getString(cursor.getColumnIndex("m_mom_stoplong"));
                String taskid = cursor.getString(cursor.getColumnIndex("m_taskid"));
                String subject = cursor.getString(cursor.getColumnIndex("m_subject"));
                String taskStatus = cursor.getString(cursor.getColumnIndex("m_taskstatus"));
                String scheduledTime = cursor.getString(cursor.getColumnIndex("m_scheduledtime"));
                boolean issignature = (cursor.getInt(cursor.getColumnIndex("m_issignature")) > 0);
                String smsNotificationNumber = cursor.getString(cursor.getColumnIndex("m_smsnotificationnumber"));
                String signee = cursor.getString(cursor.getColumnIndex("m_signee"));
                String taskDescription = cursor.getString(cursor.getColumnIndex("m_description"));


                // m_creationdate is in the projection but not read here, so moments from this
                // method get no creation date from the table.
                MomentDisplay movDis = new MomentDisplay();
                movDis.setStartdate(rstartDate);
                movDis.setEnddate(renddate);
                movDis.setStartlocation(rstartLocation);
                movDis.setStoplocation(rstopLocation);
                movDis.setMomenttype(rmomentType);
                movDis.setDistance(rdistance);
                movDis.setStarttime(rstartTime);
                movDis.setEndtime(rendTime);
                movDis.setActivity(ractivity);
                movDis.setPrivacy(rprivacy);
                movDis.setMomstartlat(rstartLat);
                movDis.setMomstartlong(rstartLong);
                movDis.setMomstoplat(rstopLat);
                movDis.setMomstoplong(rstopLong);
                movDis.setTaskid(taskid);
                movDis.setSubject(subject);
                movDis.setTaskStatus(taskStatus);
                movDis.setScheduledtime(scheduledTime);
                movDis.setIssignature(issignature);
                movDis.setSmsnotificationnumber(smsNotificationNumber);
                movDis.setSignee(signee);
                movDis.setTaskdescription(taskDescription);

                mArrayMomentList.add(movDis);

            }
        }
        cursor.close();

        return mArrayMomentList;
    }

    /**
     * Same query, mapping and ordering as getAllMomentsfromDb, but the preference flag works the
     * other way and the creation date is copied as well.
     */
    public ArrayList<MomentDisplay> getAllTodayMomentsfromDb(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<MomentDisplay> mArrayMomentList = new ArrayList<MomentDisplay>();

        String d_str[] = {"0"};
        MomentDisplay moment = new MomentDisplay();

        long cDiffAdd;
        long cDiff;
        long midNightTime;
        midNightTime = tools.getMidnightTime();
        // By default the cutoff is 86400 before midnight: a midnight of 1000000 gives 913600. With
        // PREF_TASK_YESTERDAY set it becomes midnight itself, 1000000, the reverse of
        // getAllMomentsfromDb.
        cDiff = midNightTime - 86400;
        cDiffAdd = midNightTime;

        String cDiff2 = Long.toString(cDiff);

        if ((mPrefs.getBoolean("PREF_TASK_YESTERDAY", false))) {
            cDiff2 = Long.toString(cDiffAdd);
        }

        String sortOrder =
                "m_mom_startdate" + " " + "ASC";

        String strTaskList[] = {cDiff2};
        String selection = "m_mom_startdate" + " >=?";

        Cursor cursor = context.getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_MOMENT,
                projection,
                selection,
                strTaskList,
                sortOrder
        );

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {

                long rstartDate = cursor.getLong(cursor.getColumnIndex("m_mom_startdate"));
                long renddate = cursor.getLong(cursor.getColumnIndex("m_mom_enddate"));
                String rstartLocation = cursor.getString(cursor.getColumnIndex("m_mom_startloc"));
                String rstopLocation = cursor.getString(cursor.getColumnIndex("m_mom_stoploc"));
                int rmomentType = 0;
                // A failing getInt on the moment type falls back to 0, as in getAllMomentsfromDb.
                try {
                    rmomentType = cursor.getInt(cursor.getColumnIndex("m_mom_momtype"));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                String rdistance = cursor.getString(cursor.getColumnIndex("m_mom_distance"));
                String rstartTime = cursor.getString(cursor.getColumnIndex("m_mom_starttime"));
                String rendTime = cursor.getString(cursor.getColumnIndex("m_mom_endtime"));
                String ractivity = cursor.getString(cursor.getColumnIndex("m_mom_activity"));
                boolean rprivacy = (cursor.getInt(cursor.getColumnIndex("m_mom_privacy")) > 0);
                String rstartLat = cursor.getString(cursor.getColumnIndex("m_mom_startlat"));
                String rstartLong = cursor.getString(cursor.getColumnIndex("m_mom_startlong"));
                String rstopLat = cursor.getString(cursor.getColumnIndex("m_mom_stoplat"));
                String rstopLong = cursor.getString(cursor.getColumnIndex("m_mom_stoplong"));
                String taskid = cursor.getString(cursor.getColumnIndex("m_taskid"));
                String subject = cursor.getString(cursor.getColumnIndex("m_subject"));
                String taskStatus = cursor.getString(cursor.getColumnIndex("m_taskstatus"));
                // Unlike getAllMomentsfromDb, the creation date is read here and set on each
                // moment.
                String creationDate = cursor.getString(cursor.getColumnIndex("m_creationdate"));
                String scheduledTime = cursor.getString(cursor.getColumnIndex("m_scheduledtime"));
                boolean issignature = (cursor.getInt(cursor.getColumnIndex("m_issignature")) > 0);
                String smsNotificationNumber = cursor.getString(cursor.getColumnIndex("m_smsnotificationnumber"));
                String signee = cursor.getString(cursor.getColumnIndex("m_signee"));
                String taskDescription = cursor.getString(cursor.getColumnIndex("m_description"));

                MomentDisplay movDis = new MomentDisplay();
                movDis.setStartdate(rstartDate);
                movDis.setEnddate(renddate);
                movDis.setStartlocation(rstartLocation);
                movDis.setStoplocation(rstopLocation);
                movDis.setMomenttype(rmomentType);
                movDis.setDistance(rdistance);
                movDis.setStarttime(rstartTime);
                movDis.setEndtime(rendTime);
                movDis.setActivity(ractivity);
                movDis.setPrivacy(rprivacy);
                movDis.setMomstartlat(rstartLat);
                movDis.setMomstartlong(rstartLong);
                movDis.setMomstoplat(rstopLat);
                movDis.setMomstoplong(rstopLong);
                movDis.setTaskid(taskid);
                movDis.setSubject(subject);
                movDis.setTaskStatus(taskStatus);
                movDis.setCreationdate(creationDate);
                movDis.setScheduledtime(scheduledTime);
                movDis.setIssignature(issignature);
                movDis.setSmsnotificationnumber(smsNotificationNumber);
                movDis.setSignee(signee);
                movDis.setTaskdescription(taskDescription);

                // Each row becomes a new MomentDisplay, so the returned list shares no objects
                // with earlier calls.
                mArrayMomentList.add(movDis);


            }
        }
        cursor.close();

        return mArrayMomentList;
    }


    /**
     * Sets the end date and end time on every row whose m_mom_startdate equals momentId. momentId
     * must therefore carry the moment's start date value; if no row matches, nothing changes.
     */
    public void updateMomentEndTime(Context context, long momentId, long momentEndDate, String momentEndTime) {

        String d_str[] = {"0"};

        String strTaskList[] = {Long.toString(momentId)};
        String selection = "m_mom_startdate" + " =?";

        ContentValues values_temp = new ContentValues();
        values_temp.put("m_mom_enddate", momentEndDate);
        values_temp.put("m_mom_endtime", momentEndTime);

        // The update goes through the provider, so only rows matching the start date selection are
        // touched.
        context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_MOMENT, values_temp, selection, strTaskList);

    }

    /**
     * Same mapping and delete-then-bulk-insert replacement as insertMomentsInDb, appending to the
     * same mValueMomentList. Subject and status are put in a different order, which does not
     * change the resulting row.
     */
    public void insertMoments2InDb(ArrayList<MomentDisplay> arrayMovedList, Context context) {

        for (int i = 0; i <= arrayMovedList.size() - 1; i++) {
            ContentValues values = new ContentValues();
            values.put("MOMENT_STARTDATE", arrayMovedList.get(i).getStartdate());
            values.put("MOMENT_ENDDATE", arrayMovedList.get(i).getEnddate());
            values.put("MOMENT_STARTLOC", arrayMovedList.get(i).getStartlocation());
            values.put("MOMENT_STOPLOC", arrayMovedList.get(i).getStoplocation());
            values.put("MOMENT_MOMTYPE", arrayMovedList.get(i).getMomenttype());
            values.put("MOMENT_DISTANCE", arrayMovedList.get(i).getDistance());
            values.put("MOMENT_STARTTIME", arrayMovedList.get(i).getStarttime());
            values.put("MOMENT_ENDTIME", arrayMovedList.get(i).getEndtime());
            values.put("MOMENT_ACTIVITY", arrayMovedList.get(i).getActivity());
            values.put("MOMENT_PRIVACY", arrayMovedList.get(i).getPrivacy());
            values.put("MOMENT_STARTLAT", arrayMovedList.get(i).getMomstartlat());
            values.put("MOMENT_STARTLONG", arrayMovedList.get(i).getMomstartlong());
            values.put("MOMENT_STOPLAT", arrayMovedList.get(i).getMomstoplat());
            values.put("MOMENT_STOPLONG", arrayMovedList.get(i).getMomstoplong());
            values.put("MOMENT_TASK_ID", arrayMovedList.get(i).getTaskid());
            values.put("MOMENT_TASK_SUBJECT", arrayMovedList.get(i).getSubject());
            values.put("MOMENT_TASK_TASKSTATUS", arrayMovedList.get(i).getTaskStatus());
            values.put("MOMENT_TASK_CREATION_DATE", arrayMovedList.get(i).getCreationdate());
            values.put("MOMENT_TASK_SCHEDULEDTIME", arrayMovedList.get(i).getScheduledtime());
            values.put("MOMENT_TASK_ISSIGNATURE", arrayMovedList.get(i).getIssignature());
            values.put("MOMENT_TASK_SMSNOTIFICATIONNUMBER", arrayMovedList.get(i).getSmsnotificationnumber());
            values.put("MOMENT_TASK_SIGNEE", arrayMovedList.get(i).getSignee());
            values.put("MOMENT_TASK_DESCRIPTION", arrayMovedList.get(i).getTaskdescription());
            mValueMomentList.add(values);
        }
        try {
            ContentValues[] bulkArray = new ContentValues[mValueMomentList.size()];
            mValueMomentList.toArray(bulkArray);
            // The delete runs before the insert, so afterwards the table holds exactly the
            // collected rows. If bulkInsert fails after the delete, the table holds nothing.
            context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_MOMENT, null, null);
            context.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_MOMENT, bulkArray);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Writes the new status to every row whose m_taskid equals taskID. A task stored on several
     * moment rows gets all of them updated.
     */
    public void updateTaskStatus(Context context, String taskID, String taskstatus) {

        String taskIdTemp = taskID;
        String strTaskList[] = {taskIdTemp};
        String selection = "m_taskid" + " =?";

        ContentValues values = new ContentValues();
        values.put("m_taskstatus", taskstatus);

        context.getContentResolver().update(BelbeLorContentProvider.CONTENT_URI_MOMENT, values, selection, strTaskList);
        Intent i = new Intent("com.belbelor.COUNTER_UPDATED");
        i.putExtra("TASKNUM", 99999);
        i.putExtra("TYPE", 0);


    }

}
