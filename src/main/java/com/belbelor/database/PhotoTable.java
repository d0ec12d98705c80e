/*
 * Defines the photo table, one row per photo file with its full path, its bare file name, an
 * upload date, a queued marker and a task id. Hooks create the table if absent, or drop and
 * rebuild it, on an open SQLiteDatabase.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PhotoTable {
	

	  public static final String PHOTO_TABLE = "photo";

	  public static final String ID = "_id";
	  public static final String PHOTO_FILENAME = "filename";
	  public static final String PHOTO_FILENAME_NOPATH = "filenamenopath";
	  public static final String PHOTO_DATEUPLOADED = "dateuploaded";
	  /**
	   * Declared text, so even a number written here, such as 1, is stored as the string '1'.
	   */
	  public static final String PHOTO_QUEUED = "queued";
	  public static final String PHOTO_TASKID = "taskid";
	  
	  
	  // Database creation sql statement
	  public static final String PHOTO_TABLE_CREATE = "CREATE TABLE if not exists  " + PHOTO_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + PHOTO_FILENAME +" text "+", "
		      + PHOTO_FILENAME_NOPATH +" text "+", "
		      + PHOTO_DATEUPLOADED +" text "+", "
		      + PHOTO_QUEUED +" text "+", "
		      + PHOTO_TASKID +" integer "+"); ";

	  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(PHOTO_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			  int newVersion) {
		    Log.w(LastUnitTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + PHOTO_TABLE);
		    onCreate(database);
		  }	  		
}
