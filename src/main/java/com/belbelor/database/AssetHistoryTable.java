/*
 * Defines the assethistory table and the hooks BelbeLorDbHelper uses to create and rebuild it.
 * Each row stores an asset's name, type, drop-off flag, position, location, vehicle, task and
 * status with a timestamp.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AssetHistoryTable {


    //This is used for tracking the changes of assets
    // asset history vars
    public static final String ASSETHISTORY_TABLE = "assethistory"; // assethistory table name
    public static final String ID = "_id";
    /**
     * Kept separate from the local _id key; no constraint forbids several rows sharing one
     * assethid.
     */
    public static final String ASSETH_ID = "assethid";
    public static final String ASSETH_NAME = "assethname";
    public static final String ASSETH_TYPENAME = "assethtypename";
    public static final String ASSETH_DROPOFF = "assethdropoff";
    public static final String ASSETH_LATITUDE = "assethlatitude";
    public static final String ASSETH_LONGITUDE = "assethlongitude";
    public static final String ASSETH_LOCATIONID = "assethlocationid";
    public static final String ASSETH_TIMESTAMP = "assethtimestamp";
    public static final String ASSETH_VEHICLEID = "assethvehicleid";
    public static final String ASSETH_TASKID = "assethtaskid";
    public static final String ASSETH_STATUS = "assethstatus";
    public static final String ASSETH_TYPEID = "assethtypeid";
    public static final String ASSETH_HISTORYID = "assethhistoryid";

    /**
     * Latitude and longitude use real affinity, so fractional degrees are kept. Because
     * assethtimestamp is text, ordering by it is chronological only if every writer uses one
     * sortable format.
     */
    public static final String ASSETISTORY_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + ASSETHISTORY_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + ASSETH_ID + " integer , "
            + ASSETH_NAME + " text , "
            + ASSETH_TYPENAME + " text , "
            + ASSETH_DROPOFF + " integer , "
            + ASSETH_LATITUDE + " real , "
            + ASSETH_LONGITUDE + " real , "
            + ASSETH_LOCATIONID + " integer , "
            + ASSETH_TIMESTAMP + " text , "
            + ASSETH_VEHICLEID + " integer , "
            + ASSETH_TASKID + " integer , "
            + ASSETH_STATUS + " integer , "
            + ASSETH_TYPEID + " text , "
            + ASSETH_HISTORYID + " integer ); ";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(ASSETISTORY_TABLE_CREATE);
    }

    /**
     * Drops and recreates the table whatever the two versions are, so the whole recorded history
     * is erased on any upgrade.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(PackageHistoryTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + ASSETHISTORY_TABLE);

        onCreate(database);

    }
}
