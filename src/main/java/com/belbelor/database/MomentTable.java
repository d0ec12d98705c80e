/*
 * Holds the schema of the moment table as one flat row. Each row carries a moment's fields in the
 * m_mom_ columns: start and end dates and times, start and stop places and coordinates, type,
 * distance, activity and privacy. The same row also carries a task's fields in the m_ columns,
 * with no foreign key tying them to any other table. onCreate creates the table if it is absent;
 * onUpgrade drops it and calls onCreate, losing every stored moment.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class MomentTable {
	
	  public static final String MOMENT_TABLE = "moment";

	  public static final String ID = "_id";
	  public static final String M_MOMENT_STARTDATE = "m_mom_startdate";
	  public static final String M_MOMENT_ENDDATE = "m_mom_enddate";
	  public static final String M_MOMENT_STARTLOC = "m_mom_startloc";
	  public static final String M_MOMENT_STOPLOC = "m_mom_stoploc";
	  public static final String M_MOMENT_MOMTYPE = "m_mom_momtype";
	  /**
	   * Declared real, so a decimal distance keeps its fraction; the unit is whatever the writer
	   * uses.
	   */
	  public static final String M_MOMENT_DISTANCE = "m_mom_distance";
	  public static final String M_MOMENT_STARTTIME = "m_mom_starttime";
	  public static final String M_MOMENT_ENDTIME = "m_mom_endtime";
	  public static final String M_MOMENT_ACTIVITY = "m_mom_activity";
	  /**
	   * Declared numeric: SQLite stores text that reads as a number, such as '1', as that number,
	   * and keeps other values as given.
	   */
	  public static final String M_MOMENT_PRIVACY = "m_mom_privacy";
	  /**
	   * The four coordinate columns are real, holding latitude and longitude as floating-point
	   * numbers, e.g. 52.37 and 4.89.
	   */
	  public static final String M_MOMENT_STARTLAT = "m_mom_startlat";
	  public static final String M_MOMENT_STARTLONG = "m_mom_startlong";
	  public static final String M_MOMENT_STOPLAT = "m_mom_stoplat";
	  public static final String M_MOMENT_STOPLONG = "m_mom_stoplong";
	  
	  /**
	   * The task columns start here; they share the table's single _id key and are all nullable,
	   * so a moment row can be stored with no task values.
	   */
	  public static final String M_TASK_ID = "m_taskid";
	  public static final String M_TASK_SUBJECT = "m_subject";
	  public static final String M_TASK_TASKSTATUS = "m_taskstatus";
	  public static final String M_TASK_CREATION_DATE = "m_creationdate";
	  public static final String M_TASK_SCHEDULEDTIME = "m_scheduledtime";
	  public static final String M_TASK_ISSIGNATURE = "m_issignature";
	  public static final String M_TASK_SMSNOTIFICATIONNUMBER = "m_smsnotificationnumber";
	  public static final String M_TASK_SIGNEE = "m_signee";
	  public static final String M_TASK_DESCRIPTION = "m_description";
	  
	  
	  
	  // Database creation sql statement
	  public static final String MOMENT_TABLE_CREATE = "CREATE TABLE if not exists  " + MOMENT_TABLE + " ("
		      + ID +" integer PRIMARY KEY autoincrement "+", "
		      + M_MOMENT_STARTDATE +" text "+", "
		      + M_MOMENT_ENDDATE +" text "+", "
		      + M_MOMENT_STARTLOC +" text "+", "
		      + M_MOMENT_STOPLOC +" text "+", "
		      + M_MOMENT_MOMTYPE +" integer "+", "
		      + M_MOMENT_DISTANCE +" real "+", "
		      + M_MOMENT_STARTTIME +" text "+", "
		      + M_MOMENT_ENDTIME +" text "+", "
		      + M_MOMENT_ACTIVITY +" text "+", "
		      + M_MOMENT_PRIVACY +" numeric "+", "
		      + M_MOMENT_STARTLAT +" real "+", "
		      + M_MOMENT_STARTLONG +" real "+", "
		      + M_MOMENT_STOPLAT +" real "+", "
		      + M_MOMENT_STOPLONG +" real "+", "
		      + M_TASK_ID +" integer "+", "
		      + M_TASK_SUBJECT +" text "+", "
		      + M_TASK_TASKSTATUS +" integer "+", "
		      + M_TASK_CREATION_DATE +" text "+", "
		      + M_TASK_SCHEDULEDTIME +" text"+", "
		      + M_TASK_ISSIGNATURE +" numeric"+", "
		      + M_TASK_SMSNOTIFICATIONNUMBER +" integer"+", "
		      + M_TASK_SIGNEE +" text"+", "
		      + M_TASK_DESCRIPTION +" text"+" ); ";
		      
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(MOMENT_TABLE_CREATE);
		  }
	  
	  public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			  int newVersion) {
		    Log.w(LastUnitTable.class.getName(), "Upgrading database from version "
		        + oldVersion + " to " + newVersion + ", which will destroy all old data");
		    database.execSQL("DROP TABLE IF EXISTS " + MOMENT_TABLE);
		    onCreate(database);
		  }	  		
}
