/*
 * Defines the signature table, keyed by task id, which stores a signature, remark, status,
 * timestamp and signer name, with hooks to create it if missing or to drop and recreate it.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SignatureTable {

	/**
	 * integer PRIMARY KEY without autoincrement makes this the rowid: there is at most one row per
	 * task id, a second insert with the same id fails, and for a null id SQLite assigns one.
	 */
	public static final String SIGNATURETASK_ID = "signaturetaskid";
	public static final String SIGNATURE = "signature";
	public static final String REMARK = "remark";
	public static final String STATUS = "status";
	public static final String TIMESTAMP = "timestamp";
	public static final String SIGNATURE_TABLE = "signature";
	public static final String SIGNATURE_NAME = "signaturename";

	// Database creation sql statement
	public static final String SIGNATURE_TABLE_CREATE = "CREATE TABLE if not exists  "
			+ SIGNATURE_TABLE
			+ " ("
			+ SIGNATURETASK_ID
			+ " integer PRIMARY KEY "
			+ ", "
			+ SIGNATURE
			+ " text "
			+ ", "
			+ REMARK
			+ " text "
			+ ", "
			+ STATUS
			+ " numeric "
			+ ", "
			+ TIMESTAMP
			+ " text "
			+ ", "
			+ SIGNATURE_NAME + " text " + "); ";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(SIGNATURE_TABLE_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		Log.w(SignatureTable.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		database.execSQL("DROP TABLE IF EXISTS " + SIGNATURE_TABLE);
		onCreate(database);
	}
}
