/*
 * Holds the schema of the packageload table, which records for a task a package type, drop-off and
 * pickup values, a location id and a timestamp. Static hooks create the table if it is missing, or
 * drop and recreate it, on an open SQLiteDatabase.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PackageLoadTable {

	  public static final String PACKAGELOAD_TABLE = "packageload";

	  public static final String ID = "_id";
	  
	  public static final String PACKAGEL_TASKID = "packageltaskid";
	  public static final String PACKAGEL_TYPE_ID = "packageltypeid";
	  public static final String PACKAGEL_DROPOFF = "packageldropoff";
	  public static final String PACKAGEL_PICKUP = "packagelpickup";
	  public static final String PACKAGEL_LOCATIONID = "packagellocationid";
	  public static final String PACKAGEL_TIMESTAMP = "packageltimestamp";
	  

	  // Database creation sql statement
	  public static final String PACKAGELOAD_TABLE_CREATE = "CREATE TABLE if not exists  " + PACKAGELOAD_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + PACKAGEL_TASKID +" integer "+", "
		      + PACKAGEL_TYPE_ID +" integer "+", "
		      + PACKAGEL_DROPOFF +" numeric "+", "
		      + PACKAGEL_PICKUP +" text "+", "
		      + PACKAGEL_LOCATIONID +" integer "+", "
		      + PACKAGEL_TIMESTAMP +" text "+"); ";
  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(PACKAGELOAD_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			  int newVersion) {
		    Log.w(PackageLoadTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    // The drop comes before onCreate because CREATE TABLE IF NOT EXISTS leaves an existing
		    // table untouched; without the drop, a changed column list would never be applied.
		    database.execSQL("DROP TABLE IF EXISTS " + PACKAGELOAD_TABLE);
		    onCreate(database);
		  }	  	  
}
