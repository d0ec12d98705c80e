/*
 * Names the columns of the activity table and builds it; BelbeLorDbHelper runs onCreate on a new
 * database and onUpgrade on a version change.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ActivityTable {


    // activity vars
    public static final String ACTIVITY_TABLE = "activity"; // activity table name
    public static final String ID = "_id";
    public static final String ACTIVITY_ID = "activityid";
    public static final String ACTIVITYTYPE_ID = "activitytypeid";
    public static final String ACTIVITY_NAME = "activityname";

    /**
     * Uses if not exists, so a second run against a database that already has the table does
     * nothing.
     */
    public static final String ACTIVITY_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + ACTIVITY_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + ACTIVITY_ID + " integer , "
            + ACTIVITYTYPE_ID + " integer , "
            + ACTIVITY_NAME + " text ); ";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(ACTIVITY_TABLE_CREATE);
    }

    /**
     * Drops and rebuilds the table, losing every row whatever the two versions are; they feed only
     * the log line.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(ActivityTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + ACTIVITY_TABLE);

        onCreate(database);

    }
}
