/*
 * Provides the schema of the packagehistory table and the two hooks that build and rebuild it on
 * an open SQLiteDatabase passed in by the caller. Each row gathers a package type and count with
 * the place, person, vehicle and task it relates to. For several of these it keeps both an id and
 * display text, such as packagehvehicleid next to packagehvehicle. onCreate does nothing when the
 * table already exists, while onUpgrade drops the table first and then calls onCreate, so it ends
 * with an empty table.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PackageHistoryTable {
	
	  /**
	   * 
CREATE TABLE if not exists packagehistory (
	_id integer PRIMARY KEY autoincrement , 
	packagehhistoryid integer , 
	packagehtypeid integer , 
	packagehtype integer , 
	packagehaddress text , 
	packagehdropoff numeric , 
	packagehlatitude real , 
	packagehlongitude real , 
	packagehlocationid integer , 
	packagehlocation_leg_descr text , 
	packagehperson text , 
	packagehpersonid integer , 
	packagehpickup text , 
	packagehtimestamp text , 
	packagehtotal integer , 
	packagehvehicleid integer , 
	packagehvehicle text , 
	packagehmaximum integer , 
	packagehtaskid integer ); 
	   * 
	   */
	  public static final String PACKAGEHISTORY_TABLE = "packagehistory";

	  /**
	   * SQLite's own row key; packagehhistoryid is a separate nullable integer with no unique
	   * constraint, so two rows may carry the same history id.
	   */
	  public static final String ID = "_id";
	  public static final String PACKAGEH_HISTORY_ID = "packagehhistoryid";
	  public static final String PACKAGEH_TYPE_ID = "packagehtypeid";
	  public static final String PACKAGEH_TYPE = "packagehtype";
	  public static final String PACKAGEH_ADDRESS = "packagehaddress";
	  /**
	   * Declared numeric while the pickup column is text, so the two differ in affinity: a dropoff
	   * of '5' is stored as the number 5, a pickup of '5' as the string.
	   */
	  public static final String PACKAGEH_DROPOFF = "packagehdropoff";
	  public static final String PACKAGEH_LATITUDE = "packagehlatitude";
	  public static final String PACKAGEH_LONGITUDE = "packagehlongitude";
	  public static final String PACKAGEH_LOCATIONID = "packagehlocationid";
	  public static final String PACKAGEH_LOC_LEG_DESCR = "packagehlocation_leg_descr";
	  public static final String PACKAGEH_PERSON = "packagehperson";
	  public static final String PACKAGEH_PERSONID = "packagehpersonid";
	  public static final String PACKAGEH_PICKUP = "packagehpickup";
	  /**
	   * A text column, so timestamps sort in string order; rows sort by time only if writers use
	   * one fixed-width format.
	   */
	  public static final String PACKAGEH_TIMESTAMP = "packagehtimestamp";
	  public static final String PACKAGEH_TOTAL = "packagehtotal";
	  public static final String PACKAGEH_VEHICLEID = "packagehvehicleid";
	  public static final String PACKAGEH_VEHICLE = "packagehvehicle";
	  public static final String PACKAGEH_MAXIMUM = "packagehmaximum";
	  public static final String PACKAGEH_TASKID = "packagehtaskid";
	  
	  // Database creation sql statement
	  public static final String PACKAGEHISTORY_TABLE_CREATE = "CREATE TABLE if not exists  " + PACKAGEHISTORY_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + PACKAGEH_HISTORY_ID +" integer "+", "
		      + PACKAGEH_TYPE_ID +" integer "+", "
		      + PACKAGEH_TYPE +" integer "+", "
		      + PACKAGEH_ADDRESS +" text "+", "
		      + PACKAGEH_DROPOFF +" numeric "+", "
		      + PACKAGEH_LATITUDE +" real "+", "
		      + PACKAGEH_LONGITUDE +" real "+", "
		      + PACKAGEH_LOCATIONID +" integer "+", "
		      + PACKAGEH_LOC_LEG_DESCR +" text "+", "
		      + PACKAGEH_PERSON +" text "+", "
		      + PACKAGEH_PERSONID +" integer "+", "
		      + PACKAGEH_PICKUP +" text "+", "
		      + PACKAGEH_TIMESTAMP +" text "+", "
		      + PACKAGEH_TOTAL +" integer "+", "
		      + PACKAGEH_VEHICLEID +" integer "+", "
		      + PACKAGEH_VEHICLE +" text "+", "
		      + PACKAGEH_MAXIMUM +" integer "+", "
		      + PACKAGEH_TASKID +" integer "+"); ";

	  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(PACKAGEHISTORY_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			  int newVersion) {
		    Log.w(PackageHistoryTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + PACKAGEHISTORY_TABLE);
		    onCreate(database);
		  }	  	  
}
