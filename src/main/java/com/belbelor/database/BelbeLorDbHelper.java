/*
 * Opens the SQLite file belbelor.db through SQLiteOpenHelper and forwards the framework's
 * lifecycle callbacks to static table classes. On a brand-new file, onCreate has each class run
 * its CREATE statement. When the stored version is below DATABASE_VERSION, onUpgrade hands both
 * version numbers to each class.
 */
package com.belbelor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class BelbeLorDbHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "belbelor.db";
	/**
	 * Raising this, say from 126 to 127, makes the next open call onUpgrade(db, 126, 127), and
	 * ActivityTable and the other drop-and-recreate classes then erase their rows.
	 */
	private static final int DATABASE_VERSION = 126;
	

	/**
	 * A null cursor factory selects the default cursors. No file is opened here; creation or
	 * upgrade happens on the first getReadableDatabase or getWritableDatabase call.
	 */
	public BelbeLorDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Runs once, when the file does not exist yet, so a table class missing from this list would
	 * have no table on a fresh install.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {

		LastUnitTable.onCreate(database);
		TaskTable.onCreate(database);
		MessageTable.onCreate(database);
		EventTable.onCreate(database);
		GroupTable.onCreate(database);
		LocationTable.onCreate(database);
		TimesheetTable.onCreate(database);
		PersonTable.onCreate(database);
		ActivityTable.onCreate(database);
		ActivityTypeTable.onCreate(database);
		PackageTable.onCreate(database);
		PackageHistoryTable.onCreate(database);
		PackageLoadTable.onCreate(database);
		AssetTypeTable.onCreate(database);
		AssetTable.onCreate(database);
		AssetHistoryTable.onCreate(database);
		SignatureTable.onCreate(database);
		MomentTable.onCreate(database);
		DeliverySheetTable.onCreate(database);
		HerelocationTable.onCreate(database);
		FileTable.onCreate(database);
		PhotoTable.onCreate(database);
		GenericTable.onCreate(database);
		SensorHistoryTable.onCreate(database);
		CustomStatusTable.onCreate(database);
		FormTable.onCreate(database);
		ActivityTs3Table.onCreate(database);
		TaskGroupsettingsTable.onCreate(database);
	}

	/**
	 * Names the same 28 classes as onCreate; a class left out here would keep its old schema after
	 * an upgrade.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

		LastUnitTable.onUpgrade(database, oldVersion, newVersion);
		TaskTable.onUpgrade(database, oldVersion, newVersion);
		MessageTable.onUpgrade(database, oldVersion, newVersion);
		EventTable.onUpgrade(database, oldVersion, newVersion);
		GroupTable.onUpgrade(database, oldVersion, newVersion);
		TimesheetTable.onUpgrade(database, oldVersion, newVersion);
		PersonTable.onUpgrade(database, oldVersion, newVersion);
		ActivityTable.onUpgrade(database, oldVersion, newVersion);
		ActivityTypeTable.onUpgrade(database, oldVersion, newVersion);
		LocationTable.onUpgrade(database, oldVersion, newVersion);
		PackageTable.onUpgrade(database, oldVersion, newVersion);
		PackageHistoryTable.onUpgrade(database, oldVersion, newVersion);
		PackageLoadTable.onUpgrade(database, oldVersion, newVersion);
		AssetTypeTable.onUpgrade(database, oldVersion, newVersion);
		AssetTable.onUpgrade(database, oldVersion, newVersion);
		AssetHistoryTable.onUpgrade(database, oldVersion, newVersion);
		SignatureTable.onUpgrade(database, oldVersion, newVersion);
		MomentTable.onUpgrade(database, oldVersion, newVersion);
		DeliverySheetTable.onUpgrade(database, oldVersion, newVersion);
		HerelocationTable.onUpgrade(database, oldVersion, newVersion);
		FileTable.onUpgrade(database, oldVersion, newVersion);
		PhotoTable.onUpgrade(database, oldVersion, newVersion);
		GenericTable.onUpgrade(database, oldVersion, newVersion);
		SensorHistoryTable.onUpgrade(database, oldVersion, newVersion);
		CustomStatusTable.onUpgrade(database, oldVersion, newVersion);
		FormTable.onUpgrade(database, oldVersion, newVersion);
		ActivityTs3Table.onUpgrade(database, oldVersion, newVersion);
		TaskGroupsettingsTable.onUpgrade(database, oldVersion, newVersion);
		
	}
}
