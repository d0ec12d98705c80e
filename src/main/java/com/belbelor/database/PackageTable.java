/*
 * Defines the package table of package id, package type id, name and a maximum, and creates it
 * when absent or drops and recreates it on an open SQLiteDatabase the caller passes in.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PackageTable {
	

	  public static final String PACKAGE_TABLE = "package";

	  /**
	   * Filled by SQLite through integer PRIMARY KEY autoincrement; packageid is a separate
	   * nullable column, so a lookup by package id may match several rows.
	   */
	  public static final String ID = "_id";
	  public static final String PACKAGE_ID = "packageid";
	  public static final String PACKAGETYPE_ID = "packagetypeid";
	  public static final String PACKAGE_NAME = "packagename";
	  public static final String PACKAGE_MAXIMUM = "packagemaximum";
	  
	  // Database creation sql statement
	  public static final String PACKAGE_TABLE_CREATE = "CREATE TABLE if not exists  " + PACKAGE_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + PACKAGE_ID +" integer "+", "
		      + PACKAGETYPE_ID +" integer "+", "
		      + PACKAGE_NAME +" text "+", "
		      + PACKAGE_MAXIMUM +" integer "+"); ";

	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(PACKAGE_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			  int newVersion) {
		    Log.w(PackageTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + PACKAGE_TABLE);
		    onCreate(database);
		  }	  	  
}
