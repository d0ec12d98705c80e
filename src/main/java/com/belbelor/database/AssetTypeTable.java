/*
 * Defines the assettype table, which maps an assettypeid to a name, and the hooks that create and
 * rebuild it for BelbeLorDbHelper.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AssetTypeTable {

    //asset type table
    public static final String ASSETTYPE_TABLE = "assettype"; // assettype table name
    public static final String ID = "_id";
    public static final String ASSETTYPE_ID = "assettypeid";
    public static final String ASSETTYPE_NAME = "assettypename";

    /**
     * Only _id is a key, so two rows may share an assettypeid and a lookup by it can return both.
     */
    public static final String ASSETTYPE_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + ASSETTYPE_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + ASSETTYPE_ID + " integer , "
            + ASSETTYPE_NAME + " text ); ";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(ASSETTYPE_TABLE_CREATE);
    }

    /**
     * Erases every stored asset type on any version change by dropping and recreating the table.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(ActivityTypeTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + ASSETTYPE_TABLE);

        onCreate(database);

    }
}
