/*
 * Holds the herelocation table's name, column names and schema, with static hooks that act on an
 * open SQLiteDatabase passed in by the caller. onCreate runs CREATE TABLE IF NOT EXISTS, so
 * calling it again on an existing table changes nothing. onUpgrade drops the table and calls
 * onCreate, losing every row.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class HerelocationTable {
	
	  public static final String HERELOCATION_TABLE = "herelocation";

	  /**
	   * Named _id, the column Android's CursorAdapter looks for; integer PRIMARY KEY autoincrement
	   * lets SQLite fill it and never reuse the id of a deleted row.
	   */
	  public static final String ID = "_id";
	  public static final String HERELOCATION_NAME = "herelocationname";
	  public static final String HERELOCATION_ADDRESS = "herelocationaddress";
	  public static final String HERELOCATION_LAT = "herelocationlat";
	  public static final String HERELOCATION_LNG = "herelocationlng";
	  public static final String HERELOCATION_DIST = "herelocationdist";
	  public static final String HERELOCATION_DISTLONG = "herelocationdistlong";
	  public static final String HERELOCATION_TYPE = "herelocationtype";	  


	  
	  // Database creation sql statement
	  public static final String HERELOCATION_TABLE_CREATE = "CREATE TABLE if not exists  " + HERELOCATION_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + HERELOCATION_NAME +" text "+", "
		      + HERELOCATION_ADDRESS +" text "+", "
		      + HERELOCATION_LAT +" real "+", "
		      + HERELOCATION_LNG +" real "+", "
		      + HERELOCATION_DIST +" integer "+", "
		      + HERELOCATION_DISTLONG +" integer "+", "
		      + HERELOCATION_TYPE +" integer "+"); ";

	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(HERELOCATION_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
		    Log.w(LocationTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    // The drop must come first, since the IF NOT EXISTS create would otherwise keep the
		    // old table and its old columns.
		    database.execSQL("DROP TABLE IF EXISTS " + HERELOCATION_TABLE);
		    onCreate(database);
		  }	  
}
