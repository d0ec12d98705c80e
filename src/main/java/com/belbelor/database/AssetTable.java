/*
 * Defines the asset table and the hooks BelbeLorDbHelper uses to create it and rebuild it on a
 * version change.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AssetTable {


    //asset vars
    public static final String ASSET = "asset"; // asset table name
    public static final String ID = "_id";
    public static final String ASSET_ID = "assetid";
    public static final String ASSET_TIMESTAMP = "assettimestamp";
    public static final String ASSET_STATUS = "assetstatus";
    public static final String ASSET_TYPEID = "assettypeid";
    public static final String ASSET_DESCRIPTION = "assetdescription";

    /**
     * Besides assetid, the statement adds an integer column named asset, which is the same string
     * as the table name, so ASSET serves as both table and column name.
     */
    public static final String ASSET_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + ASSET + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + ASSET_ID + " integer , "
            + ASSET + " integer , "
            + ASSET_TIMESTAMP + " text , "
            + ASSET_STATUS + " integer , "
            + ASSET_TYPEID + " integer , "
            + ASSET_DESCRIPTION + " text ); ";

    /**
     * Holds the same string as ASSET. onUpgrade drops by this name, so the two must stay equal or
     * the drop misses the table onCreate made.
     */
    public static final String ASSET_TABLE = "asset";


    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(ASSET_TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(ActivityTypeTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + ASSET_TABLE);

        onCreate(database);

    }
}
