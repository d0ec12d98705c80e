/*
 * Defines the form table and the create and rebuild hooks BelbeLorDbHelper calls. Each row is one
 * item of a form tied to a task, with its type, active flag, unit, mandatory flag, decimal count
 * and character limit.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FormTable {

    // form vars
    public static final String FORM_TABLE = "form";
    public static final String ID = "_id";
    public static final String FORM_FORMITEMID = "formitemid";
    public static final String FORM_FORMID = "formid";
    public static final String FORM_FORMNAME = "formname";
    public static final String FORM_ITEMNAME = "itemname";
    public static final String FORM_ITEMID = "itemid";
    public static final String FORM_ITEMTYPEID = "itemtypeid";
    public static final String FORM_ACTIVE = "active";
    public static final String FORM_MEASUREMENT = "measurement";
    public static final String FORM_MANDATORY = "mandatory";
    public static final String FORM_DECIMALS = "decimals";
    public static final String FORM_MAXCHARACTERS = "maxcharacters";
    public static final String FORM_TASKID = "taskid";

    /**
     * Every column except itemid is text, so flags and counts such as mandatory or decimals come
     * back as strings. itemid has numeric affinity, so a value written as 7.0 is stored as the
     * integer 7.
     */
    public static final String FORM_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + FORM_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + FORM_FORMITEMID + " text , "
            + FORM_FORMID + " text , "
            + FORM_FORMNAME + " text , "
            + FORM_ITEMNAME + " text , "
            + FORM_ITEMID + " numeric , "
            + FORM_ITEMTYPEID + " text , "
            + FORM_ACTIVE + " text , "
            + FORM_MEASUREMENT + " text , "
            + FORM_MANDATORY + " text , "
            + FORM_DECIMALS + " text , "
            + FORM_MAXCHARACTERS + " text , "
            + FORM_TASKID + " text ); ";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(FORM_TABLE_CREATE);

    }

    /**
     * Drops and recreates the table on any version change, so every stored form item is lost.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(LastUnitTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + FORM_TABLE);

        onCreate(database);

    }
}
