/*
 * Defines the column names and the create statement for the task group settings table, plus
 * helpers that create the table and rebuild it on a version change; callers use the constants to
 * build queries against it.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TaskGroupsettingsTable {
	public static final String TASKGROUPSETTINGS_TABLE = "tasgroupsettings";
	public static final String ID = "_id";
	public static final String TASKGROUPSETTINGS_ID = "taskgroupsettingsid";
	public static final String TASKGROUPSETTINGS_LOCNAME = "taskgroupsettinslocname";
	public static final String TASKGROUPSETTINGS_SCHEDULEDTIME = "taskgroupsettingsscheduledtime";
	public static final String TASKGROUPSETTINGS_EXPANDED = "taskgroupsettingsexpanded";

	// Database creation sql statement
	public static final String TASKGROUPSETTINGS_TABLE_CREATE = "CREATE TABLE if not exists  "
			+ TASKGROUPSETTINGS_TABLE
			+ " ("
			+ ID
			+ " integer PRIMARY KEY autoincrement , "
			+ TASKGROUPSETTINGS_ID
			+ " integer , "
			+ TASKGROUPSETTINGS_LOCNAME
			+ " text ,"
			+ TASKGROUPSETTINGS_SCHEDULEDTIME
			+ " text ,"
			+ TASKGROUPSETTINGS_EXPANDED
			+ " text ); ";

	// Method to create the table
	public static void onCreate(SQLiteDatabase database) {
		// The statement uses IF NOT EXISTS, so calling this on a database that already has the
		// table leaves the table and its rows unchanged.
		database.execSQL(TASKGROUPSETTINGS_TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(PersonTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// Dropping first means the recreated table is empty and follows the current schema; rows
		// kept from the old version are lost.
		db.execSQL("DROP TABLE IF EXISTS " + TASKGROUPSETTINGS_TABLE);
		onCreate(db);
	}
}
