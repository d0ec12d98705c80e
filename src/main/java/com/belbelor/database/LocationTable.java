/*
 * Defines the location table, which pairs an autoincrement _id with a location id and a name, and
 * lets the caller create it, or drop and recreate it, on an open SQLiteDatabase.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LocationTable {
	
	  /**
	   * 
	   * Location Table
	   * 
	   */

	  public static final String ID = "_id";
	  public static final String LOCATION_TABLE = "location";

	  public static final String LOCATION_ID = "locationid";
	  public static final String LOCATION_NAME = "locationname";

	  
	  
	  // Database creation sql statement
	  public static final String LOCATION_TABLE_CREATE = "CREATE TABLE if not exists  " + LOCATION_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + LOCATION_ID +" integer "+", "		
		      + LOCATION_NAME +" text "+"); ";

	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(LOCATION_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
		    Log.w(LocationTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    // Dropping first is what lets onCreate build the current columns; the version numbers
		    // only feed the log message, so any upgrade, e.g. 3 to 4, clears all rows.
		    database.execSQL("DROP TABLE IF EXISTS " + LOCATION_TABLE);
		    onCreate(database);
		  }	  
}
