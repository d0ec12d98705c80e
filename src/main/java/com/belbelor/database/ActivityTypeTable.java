/*
 * Defines the activitytype table, which pairs an activitytypeid with a name, and the create and
 * rebuild hooks BelbeLorDbHelper calls.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ActivityTypeTable {
    //Activity type table
    public static final String ACTIVITYTYPE_TABLE = "activitytype"; // activitytype table name
    public static final String ID = "_id";
    public static final String ACTIVITYTYPE_ID = "activitytypeid";
    public static final String ACTIVITYTYPE_NAME = "activitytypename";

    /**
     * Only _id is a key, so nothing makes activitytypeid unique and the same type id can be stored
     * twice.
     */
    public static final String ACTIVITYTYPE_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + ACTIVITYTYPE_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + ACTIVITYTYPE_ID + " integer , "
            + ACTIVITYTYPE_NAME + " text ); ";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(ACTIVITYTYPE_TABLE_CREATE);
    }

    /**
     * Drops and recreates the table, so every stored type is lost on any version change.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(ActivityTypeTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + ACTIVITYTYPE_TABLE);

        onCreate(database);

    }
}
