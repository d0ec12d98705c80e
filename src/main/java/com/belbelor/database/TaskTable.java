/*
 * Holds the column names of the task table and the SQL that creates it, plus static create and
 * upgrade helpers for a database open helper to call. The constants are the single source of
 * column names, so queries and the create string agree only while both use them. An upgrade never
 * migrates data: it drops the table and runs the same create path. A fresh install and an upgraded
 * install therefore end with the same schema, but the upgraded one loses every stored task.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class TaskTable {
	public static final String TASK_TABLE = "task";
	public static final String ID = "_id";
	public static final String TASK_ID = "taskid";
	/**
	 * Declared near the top, but the create statement places this column after signee, so the
	 * table's physical column order follows the string, not the order of these fields.
	 */
	public static final String TASK_TIMESTARTED = "timestarted";
	public static final String TASK_SUBJECT = "subject";
	/**
	 * This column has the same name as the table, which SQLite allows because table names and
	 * column names are resolved separately.
	 */
	public static final String TASK_TASK = "task";
	public static final String TASK_TASKSTATUS = "taskstatus";
	public static final String TASK_SENDER_ID = "senderid";
	public static final String TASK_UNIT_ID = "unitid";
	public static final String TASK_CREATION_DATE = "creationdate";
	public static final String TASK_DATETOBESENT = "datetobesent";
	public static final String TASK_DATESENT = "datesent";
	public static final String TASK_LONGITUDE = "longitude";
	public static final String TASK_LATITUDE = "latitude";
	public static final String TASK_STREET = "street";
	public static final String TASK_HOUSENUMBER = "housenumber";
	public static final String TASK_CITY = "city";
	public static final String TASK_ZIPCODE = "zipcode";
	public static final String TASK_COUNTRY = "country";
	public static final String TASK_TIMEEXECUTED = "timeexecuted";
	public static final String TASK_SENDERNAME = "sendername";
	public static final String TASK_VEHICLENAME = "vehiclename";
	public static final String TASK_SCHEDULEDTIME = "scheduledtime";
	public static final String TASK_SCHEDULEDPLUS = "scheduledplus";
	public static final String TASK_SCHEDULEDMINUS = "scheduledminus";
	public static final String TASK_VIAPOINTS = "viapoints";
	public static final String TASK_LOCATION_ID = "locationid";
	public static final String TASK_LOCATIONNAME = "locationname";
	/**
	 * These four flags, like the isattach column declared boolean, get numeric affinity in SQLite,
	 * so booleans written through ContentValues are stored as 1 and 0.
	 */
	public static final String TASK_ISPACKAGING = "ispackaging";
	public static final String TASK_ISASSETS = "isassets";
	public static final String TASK_ISREMARK = "isremark";
	public static final String TASK_ISSIGNATURE = "issignature";
	public static final String TASK_REMARK = "remark";
	public static final String TASK_SMSNOTIFICATIONNUMBER = "smsnotificationnumber";
	public static final String TASK_SIGNEE = "signee";
	public static final String TASK_ISATTACH = "isattach";
	public static final String TASK_REFERENCENUMBER = "referencenumber";
	public static final String TASK_TASKSTATUSMODIFIED = "taskstatusmodified";
	public static final String TASK_SEQUENCENUMBER = "sequencenumber";
	public static final String TASK_STATUS = "status";
	public static final String TASK_FORMID = "formid";
	public static final String TASK_FORMITEMVALUE = "formitemvalue";



	// Database creation sql statement
	public static final String TASK_TABLE_CREATE = "CREATE TABLE if not exists  "
			+ TASK_TABLE
			+ " ("
			+ ID
			+ " integer PRIMARY KEY autoincrement , "
			+ TASK_ID
			+ " integer , "
			+ TASK_SUBJECT
			+ " text , "
			+ TASK_TASK
			+ " text , "
			+ TASK_TASKSTATUS
			+ " integer , "
			+ TASK_SENDER_ID
			+ " integer , "
			+ TASK_UNIT_ID
			+ " integer , "
			+ TASK_CREATION_DATE
			+ " text , "
			+ TASK_DATETOBESENT
			+ " text , "
			+ TASK_DATESENT
			+ " text , "
			+ TASK_LONGITUDE
			+ " real , "
			+ TASK_LATITUDE
			+ " real, "
			+ TASK_STREET
			+ " text , "
			+ TASK_HOUSENUMBER
			+ " text, "
			+ TASK_CITY
			+ " text , "
			+ TASK_ZIPCODE
			+ " text , "
			+ TASK_COUNTRY
			+ " text , "
			+ TASK_TIMEEXECUTED
			+ " text, "
			+ TASK_SENDERNAME
			+ " text , "
			+ TASK_VEHICLENAME
			+ " text , "
			+ TASK_SCHEDULEDTIME
			+ " text, "
			+ TASK_SCHEDULEDPLUS
			+ " integer, "
			+ TASK_SCHEDULEDMINUS
			+ " integer, "
			+ TASK_VIAPOINTS
			+ " text, "
			+ TASK_LOCATION_ID
			+ " integer, "
			+ TASK_LOCATIONNAME
			+ " text, "
			+ TASK_ISPACKAGING
			+ " numeric, "
			+ TASK_ISASSETS
			+ " numeric, "
			+ TASK_ISREMARK
			+ " numeric, "
			+ TASK_ISSIGNATURE
			+ " numeric, "
			+ TASK_REMARK
			+ " text, "
			+ TASK_SMSNOTIFICATIONNUMBER
			+ " text, "
			+ TASK_SIGNEE
			+ " text, "
			+ TASK_TIMESTARTED
			+ " text, "
			+ TASK_ISATTACH
			+ " boolean, "
			+ TASK_REFERENCENUMBER
			+ " text, "
			+ TASK_TASKSTATUSMODIFIED
			+ " text, "
			+ TASK_SEQUENCENUMBER
			+ " integer, "
			+ TASK_STATUS
			+" text, "
			+ TASK_FORMID
			+" text, "
			+ TASK_FORMITEMVALUE
			+" text "
			+ "); ";

	// Method to create the table
	public static void onCreate(SQLiteDatabase database) {
		// No column has NOT NULL or a default value, so every column other than _id is null on
		// rows inserted without it.
		database.execSQL(TASK_TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Log.w(LastUnitTable.class.getName(), "Upgrading database from version "
				+ oldVersion + " to " + newVersion
				+ ", which will destroy all old data");
		// IF EXISTS keeps the drop from failing when the table was never created, and onCreate
		// then rebuilds it empty.
		db.execSQL("DROP TABLE IF EXISTS " + TASK_TABLE);
		onCreate(db);
	}
}
