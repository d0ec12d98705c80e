/*
 * Defines the sensor_history table, whose rows hold a unit id, a time indicator and raw sensor
 * data, all three required, plus four optional sensor columns. Hooks create the table when
 * missing, or drop and recreate it, on an open SQLiteDatabase.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SensorHistoryTable {

	public static final String SENSOR_HISTORY_TABLE = "sensor_history";

	public static final String ID = "_id";
	/**
	 * This and the next two columns are NOT NULL, so an insert that omits any of them fails with a
	 * constraint error; the four sensor columns may be left null.
	 */
	public static final String SENSOR_HISTORY_UNIT_ID = "sensor_history_unit_id";
	public static final String SENSOR_HISTORY_TIME_INDICATOR = "sensor_history_time_indicator";
	public static final String SENSOR_HISTORY_SENSORDATA = "sensor_history_sensordata";
	public static final String SENSOR_HISTORY_SENSOR1 = "sensor_history_sensor1";
	public static final String SENSOR_HISTORY_SENSOR2 = "sensor_history_sensor2";
	public static final String SENSOR_HISTORY_SENSOR3 = "sensor_history_sensor3";
	public static final String SENSOR_HISTORY_SENSOR4 = "sensor_history_sensor4";
	

	// Database creation sql statement
	public static final String SENSOR_HISTORY_TABLE_CREATE = "CREATE TABLE if not exists "+ SENSOR_HISTORY_TABLE + " ("
			+ ID + "  integer PRIMARY KEY autoincrement" + ", "
			+ SENSOR_HISTORY_UNIT_ID + " integer not null" + ", "
			+ SENSOR_HISTORY_TIME_INDICATOR + " text not null" + ", "
			+ SENSOR_HISTORY_SENSORDATA + " text not null" + ", "
			+ SENSOR_HISTORY_SENSOR1 + " text" + ", "
			+ SENSOR_HISTORY_SENSOR2 + " text" + ", "
			+ SENSOR_HISTORY_SENSOR3 + " text" + ", "
			+ SENSOR_HISTORY_SENSOR4 + " text); ";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(SENSOR_HISTORY_TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(LastUnitTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Dropped before onCreate so the recreated table has the current columns.
		database.execSQL("DROP TABLE IF EXISTS " + SENSOR_HISTORY_TABLE);
		onCreate(database);
	}
}
