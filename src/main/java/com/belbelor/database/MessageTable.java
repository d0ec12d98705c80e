/*
 * Describes the message table as column-name constants plus a CREATE statement, with two static
 * hooks that run on a SQLiteDatabase the caller already has open. onCreate builds the table only
 * if it is missing. onUpgrade discards the table and builds it again from the same statement,
 * whatever the two version numbers are. Every column except _id is nullable, so an insert may
 * leave any of them out.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MessageTable {
	
	  /**
	   * 
CREATE TABLE if not exists message (
	_id integer PRIMARY KEY autoincrement , 
	messageid integer, 
	senderid integer , 
	receiverid integer , 
	unitid integer , 
	message text , 
	creationdate text , 
	datesent text , 
	direction integer , 
	state integer , 
	deleteddate text , 
	modifieddate text ); 
	   * 
	   */
	  public static final String MESSAGE_TABLE = "message";

	  /**
	   * The table's own row key, filled by SQLite; messageid is a separate nullable integer with
	   * no uniqueness rule, so the same messageid can appear in several rows.
	   */
	  public static final String ID = "_id";
	  public static final String MESSAGE_ID = "messageid";
	  public static final String MESSAGE_SENDERID = "senderid";
	  public static final String MESSAGE_RECEIVERID = "receiverid";
	  public static final String MESSAGE_UNITID = "unitid";
	  public static final String MESSAGE_MESSAGE = "message";
	  /**
	   * The date columns are declared text, so SQLite stores and compares them as strings in
	   * whatever format the writer supplies.
	   */
	  public static final String MESSAGE_CREATION_DATE = "creationdate";
	  public static final String MESSAGE_DATESENT = "datesent";
	  public static final String MESSAGE_DIRECTION = "direction";
	  public static final String MESSAGE_STATE = "state";
	  public static final String MESSAGE_DELETEDDATE = "deleteddate";
	  public static final String MESSAGE_MOFIFIED = "modifieddate";
	  
	  
	  // Database creation sql statement
	  public static final String MESSAGE_TABLE_CREATE = "CREATE TABLE if not exists  " + MESSAGE_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + MESSAGE_ID +" integer"+", "
		      + MESSAGE_SENDERID +" integer "+", "
		      + MESSAGE_RECEIVERID +" integer "+", "
		      + MESSAGE_UNITID +" integer "+", "
		      + MESSAGE_MESSAGE +" text "+", "
		      + MESSAGE_CREATION_DATE +" text "+", "
		      + MESSAGE_DATESENT +" text "+", "
		      + MESSAGE_DIRECTION +" integer "+", "
		      + MESSAGE_STATE +" integer "+", "
		      + MESSAGE_DELETEDDATE +" text "+", "
		      + MESSAGE_MOFIFIED +" text "+"); ";

	  
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(MESSAGE_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			  int newVersion) {
		    Log.w(LastUnitTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + MESSAGE_TABLE);
		    onCreate(database);
		  }	  		
}
