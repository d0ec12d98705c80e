/*
 * Defines the person table, holding a person id with first and last name, and creates it when
 * missing or, on upgrade, drops it and creates it again, losing all rows.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class PersonTable {
	

	  public static final String PERSON_TABLE = "person";

	  public static final String ID = "_id";
	  public static final String PERSON_ID = "personid";
	  public static final String PERSON_FIRSTNAME = "personfirstname";
	  public static final String PERSON_LASTNAME = "personlastname";
	  
	  
	  // Database creation sql statement
	  public static final String PERSON_TABLE_CREATE = "CREATE TABLE if not exists  " + PERSON_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + PERSON_ID +" integer "+", "
		      + PERSON_FIRSTNAME +" text "+","
		      + PERSON_LASTNAME +" text "+"); ";
  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(PERSON_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			  int newVersion) {
		    // Only the log uses the version numbers: a call from 1 to 2 logs 'Upgrading database
		    // from version 1 to 2, which will destroy all old data' under this class's name.
		    Log.w(PersonTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + PERSON_TABLE);
		    onCreate(database);
		  }	  	  
}
