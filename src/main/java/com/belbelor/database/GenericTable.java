/*
 * Defines a generic table of five numbered text fields plus a timestamp and a type, with hooks
 * BelbeLorDbHelper uses to create it and rebuild it on a version change.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class GenericTable {


    //Generic History field
    public static final String GENERIC_TABLE = "generic"; // generic table name
    public static final String ID = "_id";
    public static final String GENERIC_FLD1 = "fld1";
    public static final String GENERIC_FLD2 = "fld2";
    public static final String GENERIC_FLD3 = "fld3";
    public static final String GENERIC_FLD4 = "fld4";
    public static final String GENERIC_FLD5 = "fld5";
    /**
     * timestamp is text, so ordering by it follows character order, which matches time order only
     * when every value uses one fixed sortable format.
     */
    public static final String GENERIC_TIMESTAMP = "timestamp";
    /**
     * Every column besides _id is text, and nothing in the schema ties a type value to what fld1
     * to fld5 hold.
     */
    public static final String GENERIC_TYPE = "type";

    public static final String GENERIC_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + GENERIC_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + GENERIC_FLD1 + " text , "
            + GENERIC_FLD2 + " text , "
            + GENERIC_FLD3 + " text , "
            + GENERIC_FLD4 + " text , "
            + GENERIC_FLD5 + " text , "
            + GENERIC_TIMESTAMP + " text , "
            + GENERIC_TYPE + " text ); ";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(GENERIC_TABLE_CREATE);


    }

    /**
     * Drops and recreates the table on any version change, discarding every stored row.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(LastUnitTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + GENERIC_TABLE);

        onCreate(database);

    }
}
