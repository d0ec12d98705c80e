/*
 * Defines the deliverysheet table, one row per product line of a task with scheduled and real
 * quantity, unit, order number and address, plus the hooks BelbeLorDbHelper uses to create and
 * rebuild it.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DeliverySheetTable {



    // sheet vars
    public static final String DELIVERYSHEET_TABLE = "deliverysheet";
    public static final String ID = "_id";
    public static final String DELIVERYSHEET_ID = "deliverysheetid";
    /**
     * taskid is a plain integer column with no foreign key, so many rows can share one task and
     * rows remain when that task no longer exists.
     */
    public static final String TASK_ID = "taskid";
    public static final String PRODUCT = "product";
    /**
     * Both quantity columns have integer affinity, so a whole number stays an integer, while a
     * fractional amount such as 2.5 cannot convert losslessly and is kept as a real.
     */
    public static final String SCHEDULEDQTA = "scheduledquantity";
    public static final String REALQTA = "realquantity";
    public static final String MEASUREMENT = "measurement";
    public static final String ORDERNUMBER = "ordernumber";
    public static final String STREET = "street";
    /**
     * housenumber and zipcode are text, so values like 12a or the leading zero in 0123 survive
     * unchanged.
     */
    public static final String HOUSENUMBER = "housenumber";
    public static final String CITY = "city";
    public static final String ZIPCODE = "zipcode";
    public static final String COUNTRY = "country";

    // Delivery sheet
    public static final String DELIVERYSHEET_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + DELIVERYSHEET_TABLE + " ("
            + ID + " integer PRIMARY KEY autoincrement , "
            + DELIVERYSHEET_ID + " integer , "
            + TASK_ID + " integer , "
            + PRODUCT + " text , "
            + SCHEDULEDQTA + " integer , "
            + REALQTA + " integer , "
            + MEASUREMENT + " text , "
            + ORDERNUMBER + " integer , "
            + STREET + " text , "
            + HOUSENUMBER + " text , "
            + CITY + " text , "
            + ZIPCODE + " text , "
            + COUNTRY + " text ); ";


    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(DELIVERYSHEET_TABLE_CREATE);
    }

    /**
     * Drops and recreates the table on any version change, so all delivery lines are lost.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(ActivityTypeTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + DELIVERYSHEET_TABLE);

        onCreate(database);

    }
}
