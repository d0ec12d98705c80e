/*
 * Defines the eventTable table, whose columns after eventid are only numbered fld2 to fld12, and
 * the hooks BelbeLorDbHelper uses to create it and to rebuild it on a version change.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EventTable {

	// Event vars
	public static final String EVENT_TABLE = "eventTable"; // event  table name 
	public static final String ID = "_id";
	/**
	 * E_EVENT_FLD1 maps to the column name eventid rather than fld1, so SQL written without the
	 * constant must say eventid.
	 */
	public static final String E_EVENT_FLD1 = "eventid";
	public static final String E_EVENT_FLD2 = "fld2";
	public static final String E_EVENT_FLD3 = "fld3";
	public static final String E_EVENT_FLD4 = "fld4";
	public static final String E_EVENT_FLD5 = "fld5";
	public static final String E_EVENT_FLD6 = "fld6";
	public static final String E_EVENT_FLD7 = "fld7";
	public static final String E_EVENT_FLD8 = "fld8";
	public static final String E_EVENT_FLD9 = "fld9";
	public static final String E_EVENT_FLD10 = "fld10";
	public static final String E_EVENT_FLD11 = "fld11";
	public static final String E_EVENT_FLD12 = "fld12";
	
	
	/**
	 * fld2 is integer while fld3 to fld12 are text, so a number written to fld3 comes back as a
	 * string.
	 */
	public static final String EVENT_TABLE_CREATE = "CREATE TABLE if not exists " + " " 
			+ EVENT_TABLE + " (" 
			+ ID +" integer PRIMARY KEY autoincrement , " 
			+ E_EVENT_FLD1 +" integer , " 
			+ E_EVENT_FLD2 +" integer , " 
			+ E_EVENT_FLD3 +" text , " 
			+ E_EVENT_FLD4 +" text , " 
			+ E_EVENT_FLD5 +" text , "
			+ E_EVENT_FLD6 +" text , "
			+ E_EVENT_FLD7 +" text , "
			+ E_EVENT_FLD8 +" text , "
			+ E_EVENT_FLD9 +" text , "
			+ E_EVENT_FLD10 +" text , "
			+ E_EVENT_FLD11 +" text , "
			+ E_EVENT_FLD12 +" text ); ";
	
	public static void onCreate(SQLiteDatabase database) {

		database.execSQL(EVENT_TABLE_CREATE);

	}

	/**
	 * Drops and recreates the table on any version change, discarding every stored event.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		Log.w(EventTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		database.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE);

		onCreate(database);
	}
}
