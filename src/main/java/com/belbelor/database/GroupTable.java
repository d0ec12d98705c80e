/*
 * Defines the groupunit table of groups, each with a name, parent id, function and color code, and
 * the create and rebuild hooks BelbeLorDbHelper calls.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GroupTable {

	// Group vars
	public static final String GROUP_TABLE = "groupunit"; // Group table name
	public static final String ID = "_id";
	public static final String GROUP_ID = "groupid"; 
	public static final String GROUP_GROUPNAME = "groupname";
	/**
	 * parentid is an integer with no foreign key, so nothing checks that it matches an existing
	 * groupid or stops a group from naming itself as parent.
	 */
	public static final String GROUP_PARENTID = "parentid";
	public static final String GROUP_FUNCTION = "function";
	public static final String GROUP_COLORCODE = "colorcode";
	
	public static final String GROUP_TABLE_CREATE = "CREATE TABLE if not exists " + " " 
			+ GROUP_TABLE + " (" 
			+ ID +" integer PRIMARY KEY autoincrement , " 
			+ GROUP_ID+" integer , "  
			+ GROUP_GROUPNAME +" text , " 
			+ GROUP_PARENTID +" integer , " 
			+ GROUP_FUNCTION + " text , " 
			+ GROUP_COLORCODE + " text ); ";
	
	public static void onCreate(SQLiteDatabase database) {

		database.execSQL(GROUP_TABLE_CREATE);
	}

	/**
	 * Drops and recreates groupunit on any version change, losing all groups.
	 */
	public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		Log.w(GroupTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

		database.execSQL("DROP TABLE IF EXISTS " + GROUP_TABLE);

		onCreate(database);
	}
}
