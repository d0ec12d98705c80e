/*
 * Defines the activityts3 table, whose rows carry an activity with its name, visibility flag,
 * color code, sequence number and category, plus the hooks BelbeLorDbHelper uses to create and
 * rebuild it.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ActivityTs3Table {

    //Activity ts3 table
    public static final String ACTIVITYTS3_TABLE = "activityts3"; // activityts3 table name
    public static final String ID = "_id";
    public static final String ACTIVITYTS3_ID = "activityid";
    public static final String ACTIVITYTS3 = "activity";
    public static final String ACTIVITYTS3_STANDARDVISIBLE = "standardvisible";
    public static final String ACTIVITYTS3_COLORCODE = "colorcode";
    public static final String ACTIVITYTS3_SEQUENCENUMBER = "sequencenumber";
    public static final String ACTIVITYTS3_CATEGORYID = "categoryid";


    /**
     * All columns except _id and activityid are declared text, so SQLite stores numbers written to
     * them as strings; an ORDER BY on sequencenumber compares characters and puts "10" before "9".
     */
    public static final String ACTIVITYTS3_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + ACTIVITYTS3_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + ACTIVITYTS3_ID + " integer , "
            + ACTIVITYTS3 + " text , "
            + ACTIVITYTS3_STANDARDVISIBLE + " text , "
            + ACTIVITYTS3_COLORCODE + " text , "
            + ACTIVITYTS3_SEQUENCENUMBER + " text , "
            + ACTIVITYTS3_CATEGORYID + " text ); ";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(ACTIVITYTS3_TABLE_CREATE);
    }

    /**
     * Drops and recreates the table on any version change, discarding every row.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(ActivityTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + ACTIVITYTS3_TABLE);

        onCreate(database);

    }
}
