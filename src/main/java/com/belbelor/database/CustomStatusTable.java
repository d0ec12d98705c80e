/*
 * Defines the customstatus table, in which each row holds a status id with a name and color code,
 * plus the create and rebuild hooks called by BelbeLorDbHelper.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class CustomStatusTable {


    // customestatus vars
    public static final String CUSTOMSTATUS_TABLE = "customstatus"; // custom status table name
    public static final String ID = "_id";
    public static final String CUSTOMSTATUS_ID = "customstatusid"; // custom status id
    public static final String CUSTOMSTATUS_STATUSNAME = "statusname"; // status name
    public static final String CUSTOMSTATUS_COLORCODE = "colorcode"; // status color code

    /**
     * colorcode is text, so the value is stored exactly as written and no format is checked here.
     */
    public static final String CUSTOMSTATUS_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + CUSTOMSTATUS_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + CUSTOMSTATUS_ID + " integer , "
            + CUSTOMSTATUS_STATUSNAME + " text , "
            + CUSTOMSTATUS_COLORCODE + " text ); ";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(CUSTOMSTATUS_TABLE_CREATE);

    }

    /**
     * Drops and recreates the table on any version change, so the status list stays empty until
     * something writes it again.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(GroupTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + CUSTOMSTATUS_TABLE);

        onCreate(database);

    }
}
