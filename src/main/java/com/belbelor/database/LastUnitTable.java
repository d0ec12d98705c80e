package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Last reported state per unit and vehicle. The javadoc below repeats the DDL built in
 * LAST_UNITVEHICLE_TABLE_CREATE, so change both together.
 */
public class LastUnitTable {
	
	  /**
	   * 
	   * Last Unit Vehicle Database Table
	   * 
CREATE TABLE if not exists last_unitvehicle (
	_id  integer PRIMARY KEY autoincrement, 
	last_unit_id integer not null, 
	last_vehicle_id integer not null, 
	last_groupid integer , 
	last_time_indicator numeric , 
	last_longitude real not null, 
	last_latitude real  not null, 
	last_velocity integer , 
	last_input_port integer , 
	last_output_port integer, 
	last_sensordata text, 
	last_location text, 
	last_vehiclename text  not null,
	last_drivername text not null,
	last_companyid integer  not null,
	last_portsetting text ); 

	   * 
	   */
	  public static final String LAST_UNITVEHICLE_TABLE = "last_unitvehicle";

	  /**
	   * _id is an alias for the rowid, and it is the column name Android's CursorAdapter requires.
	   */
	  public static final String ID = "_id";
	  /**
	   * Unit id, vehicle id, longitude, latitude, vehicle name, driver name and company id are NOT
	   * NULL. An insert lacking any of them fails with a constraint error.
	   */
	  public static final String LAST_UNIT_ID = "last_unit_id";
	  public static final String LAST_VEHICLE_ID = "last_vehicle_id";
	  public static final String LAST_GROUPID = "last_groupid";
	  /**
	   * Numeric affinity: text that looks like a number is converted to INTEGER or REAL on insert.
	   */
	  public static final String LAST_TIME_INDICATOR = "last_time_indicator";
	  public static final String LAST_LONGITUDE = "last_longitude";
	  public static final String LAST_LATITUDE = "last_latitude";
	  public static final String LAST_VELOCITY = "last_velocity";
	  public static final String LAST_INPUT_PORT = "last_input_port";
	  public static final String LAST_OUTPUT_PORT = "last_output_port";
	  public static final String LAST_SENSORDATA = "last_sensordata";
	  public static final String LAST_VEHICLENAME = "last_vehiclename";
	  public static final String LAST_DRIVERNAME = "last_drivername";
	  public static final String LAST_COMPANYID = "last_companyid";
	  public static final String LAST_PORTSETTING = "last_portsetting";
	  public static final String LAST_LOCATION = "last_location";
	  
	  // Database creation sql statement
	  public static final String LAST_UNITVEHICLE_TABLE_CREATE = "CREATE TABLE if not exists " + LAST_UNITVEHICLE_TABLE + " ("
		      + ID + "  integer PRIMARY KEY autoincrement" + ", "
		      + LAST_UNIT_ID + " integer not null" + ", "
		      + LAST_VEHICLE_ID + " integer not null" + ", "
		      + LAST_GROUPID + " integer " + ", "
		      + LAST_TIME_INDICATOR + " numeric " + ", "
		      + LAST_LONGITUDE + " real not null" + ", "
		      + LAST_LATITUDE + " real  not null" + ", "
		      + LAST_VELOCITY + " integer " + ", "
		      + LAST_INPUT_PORT + " integer " + ", "
		      + LAST_OUTPUT_PORT + " integer" + ", "
		      + LAST_SENSORDATA + " text" + ", "
		      + LAST_LOCATION + " text" + ", "
		      + LAST_VEHICLENAME + " text  not null" + ", "
		      + LAST_DRIVERNAME + " text not null" + ", "
		      + LAST_COMPANYID + " integer  not null" + ","
		      + LAST_PORTSETTING + " text); ";

	  /**
	   * With IF NOT EXISTS this leaves an existing table untouched, so column changes reach
	   * installed databases only through onUpgrade.
	   */
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(LAST_UNITVEHICLE_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
		      int newVersion) {
		    Log.w(LastUnitTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    // Every row is lost here. oldVersion and newVersion are only logged, so no version
		    // pair gets a migration.
		    database.execSQL("DROP TABLE IF EXISTS " + LAST_UNITVEHICLE_TABLE);
		    onCreate(database);
		  }	  
}
