/*
 * Declares the timesheet table, whose rows record an activity and a person with start and stop
 * dates and a vehicle, together with the statement that creates it and an upgrade that replaces
 * it.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TimesheetTable {
	public static final String TIMESHEET_TABLE = "timesheet";
	public static final String ID = "_id";
	public static final String TIMESHEET_ACTIVITYID = "activityid";
	public static final String TIMESHEET_PERSONID = "personid";
	/**
	 * Dates are stored in text columns, so comparing or ordering them in SQL gives time order only
	 * if callers write them in a format that sorts as text.
	 */
	public static final String TIMESHEET_STARTDATE = "startdate";
	public static final String TIMESHEET_STOPDATE = "stopdate";
	public static final String TIMESHEET_VEHICLEID = "vehicleid";
	public static final String TIMESHEET_VEHICLENAME = "vehiclename";

	// Database creation sql statement
	public static final String TIMESHEET_TABLE_CREATE = "CREATE TABLE if not exists  "
			+ TIMESHEET_TABLE
			+ " ("
			+ ID
			+ " integer PRIMARY KEY autoincrement , "
			+ TIMESHEET_ACTIVITYID
			+ " integer , "
			+ TIMESHEET_PERSONID
			+ " integer , "
			+ TIMESHEET_STARTDATE
			+ " text , "
			+ TIMESHEET_STOPDATE
			+ " text , "
			+ TIMESHEET_VEHICLEID
			+ " integer , "
			+ TIMESHEET_VEHICLENAME
			+ " text ); ";

	// Method to create the table
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TIMESHEET_TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(TimesheetTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Recreating after the drop leaves an empty table on the new schema; old timesheet rows
		// are not carried across.
		db.execSQL("DROP TABLE IF EXISTS " + TIMESHEET_TABLE);
		onCreate(db);
	}
}
