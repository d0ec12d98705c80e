/*
 * Publishes one local SQLite database through Android's ContentResolver under a single authority,
 * with one URI path per table. A static UriMatcher turns each incoming URI into an integer code.
 * Every entry point (query, insert, bulkInsert, update and delete) switches on that code to choose
 * a table name, so the code constants, path strings and table names must change together.
 * Directory URIs are the main form. Only the vehicle path turns a numeric row id into a WHERE
 * clause, and only in query and delete. Writes notify the ContentResolver of the URI they touched,
 * and query cursors listen on the URI they were opened with. rawquery skips the matcher and runs
 * caller SQL directly on the same helper.
 */
package com.belbelor.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Holds one BelbeLorDbHelper per provider instance in the database field, and every entry point
 * reads it. So onCreate, or rawquery when onCreate has not run, must set it before any other call.
 * The static matcher, codes, paths and URIs are shared by all instances and are filled once when
 * the class loads.
 */
public class BelbeLorContentProvider extends ContentProvider {

    // used for the UriMatcher

    private static final int ALLDATA_VEHICLE = 1;
    private static final int SINGLE_ROW_VEHICLE = 2;

    /**
     * Codes come in pairs: the ALLDATA code is registered for the bare path and the SINGLE_ROW
     * code for the path plus a numeric id. The values only need to be distinct from each other and
     * from UriMatcher.NO_MATCH (-1), because the switches compare them and never do arithmetic on
     * them. A new table needs a new pair here, a registration in the static block and a case in
     * each switch that should support it.
     */
    private static final int ALLDATA_TASK = 3;
    private static final int SINGLE_ROW_TASK = 4;

    private static final int ALLDATA_MESSAGE = 5;
    private static final int SINGLE_ROW_MESSAGE = 6;


    private static final int ALLDATA_EVENT = 7;
    private static final int SINGLE_ROW_EVENT = 8;

    private static final int ALLDATA_GROUP = 9;
    private static final int SINGLE_ROW_GROUP = 10;

    private static final int ALLDATA_LOCATION = 11;
    private static final int SINGLE_ROW_LOCATION = 12;

    private static final int ALLDATA_ACTIVITY = 13;
    private static final int SINGLE_ROW_ACTIVITY = 14;

    private static final int ALLDATA_ACTIVITYTYPE = 15;
    private static final int SINGLE_ROW_ACTIVITYTYPE = 16;

    private static final int ALLDATA_PERSON = 17;
    private static final int SINGLE_ROW_PERSON = 18;

    private static final int ALLDATA_TIMESHEET = 19;
    private static final int SINGLE_ROW_TIMESHEET = 20;

    private static final int ALLDATA_PACKAGE = 23;
    private static final int SINGLE_ROW_PACKAGE = 24;

    private static final int ALLDATA_PACKAGELOAD = 25;
    private static final int SINGLE_ROW_PACKAGELOAD = 26;

    private static final int ALLDATA_ASSETTYPE = 27;
    private static final int SINGLE_ROW_ASSETTYPE = 28;

    private static final int ALLDATA_ASSET = 29;
    private static final int SINGLE_ROW_ASSET = 30;

    private static final int ALLDATA_ASSETH = 31;
    private static final int SINGLE_ROW_ASSETH = 32;

    private static final int ALLDATA_SIGNATURE = 33;
    private static final int SINGLE_ROW_SIGNATURE = 34;

    private static final int ALLDATA_MOMENT = 35;
    private static final int SINGLE_ROW_MOMENT = 36;

    private static final int ALLDATA_DELIVERYSHEET = 37;
    private static final int SINGLE_ROW_DELIVERYSHEET = 38;

    private static final int ALLDATA_PACKAGEH = 39;
    private static final int SINGLE_ROW_PACKAGEH = 40;

    private static final int ALLDATA_HERELOC = 41;
    private static final int SINGLE_ROW_HERELOC = 42;

    private static final int ALLDATA_TASKSET = 43;
    private static final int SINGLE_ROW_TASKSET = 44;



    /**
     * Each base path is the first segment after the authority and is used twice: to build the
     * public CONTENT_URI below and to register the matcher. Most paths equal the table names used
     * in the switches, but the event path maps to the table eventTable. The path alone never tells
     * which table is hit; the switch cases do.
     */
    private static final String VEHICLE_BASE_PATH = "last_unitvehicle";
    private static final String TASK_BASE_PATH = "task";
    private static final String MESSAGE_BASE_PATH = "message";
    private static final String EVENT_BASE_PATH = "event";
    private static final String GROUP_BASE_PATH = "groupunit";
    private static final String LOCATION_BASE_PATH = "location";
    private static final String ACTIVITY_BASE_PATH = "activity";
    private static final String ACTIVITYTYPE_BASE_PATH = "activitytype";
    private static final String PERSON_BASE_PATH = "person";
    private static final String TIMESHEET_BASE_PATH = "timesheet";
    private static final String PACKAGE_BASE_PATH = "package";
    private static final String PACKAGELOAD_BASE_PATH = "packageload";
    private static final String ASSETTYPE_BASE_PATH = "assettype";
    private static final String ASSET_BASE_PATH = "asset";
    private static final String ASSETH_BASE_PATH = "assethistory";
    private static final String SIGNATURE_BASE_PATH = "signature";
    private static final String MOMENT_BASE_PATH = "moment";
    private static final String DELIVERYSHEET_BASE_PATH = "deliverysheet";
    private static final String PACKAGEH_BASE_PATH = "packagehistory";
    private static final String HERELOC_BASE_PATH = "herelocation";
    /**
     * This path is the same string as the table name passed to insert, update, delete, query and
     * the InsertHelper in bulkInsert. Renaming it here changes only the URI, not the table.
     */
    private static final String TASKSET_BASE_PATH = "tasgroupsettings";


    /**
     * AUTHORITY is declared further down, but as a static final String initialised with a literal
     * it is a compile-time constant that is inlined here. That is why these initialisers see its
     * value despite the textual order. If it were computed at runtime instead, these fields would
     * be built before it was set and would read null.
     */
    public static final Uri CONTENT_URI_VEHICLE = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + VEHICLE_BASE_PATH);

    public static final Uri CONTENT_URI_TASK = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + TASK_BASE_PATH);

    public static final Uri CONTENT_URI_MESSAGE = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + MESSAGE_BASE_PATH);

    /**
     * Requests on this URI reach the table named eventTable in every switch, not a table named
     * event.
     */
    public static final Uri CONTENT_URI_EVENT = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + EVENT_BASE_PATH);

    public static final Uri CONTENT_URI_GROUP = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + GROUP_BASE_PATH);

    public static final Uri CONTENT_URI_LOCATION = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + LOCATION_BASE_PATH);

    public static final Uri CONTENT_URI_ACTIVITY = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + ACTIVITY_BASE_PATH);
    public static final Uri CONTENT_URI_ACTIVITYTYPE = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + ACTIVITYTYPE_BASE_PATH);
    public static final Uri CONTENT_URI_PERSON = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + PERSON_BASE_PATH);
    public static final Uri CONTENT_URI_TIMESHEET = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + TIMESHEET_BASE_PATH);

    public static final Uri CONTENT_URI_PACKAGE = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + PACKAGE_BASE_PATH);

    public static final Uri CONTENT_URI_PACKAGELOAD = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + PACKAGELOAD_BASE_PATH);

    public static final Uri CONTENT_URI_ASSETTYPE = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + ASSETTYPE_BASE_PATH);

    public static final Uri CONTENT_URI_ASSET = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + ASSET_BASE_PATH);

    public static final Uri CONTENT_URI_ASSETH = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + ASSETH_BASE_PATH);

    public static final Uri CONTENT_URI_SIGNATURE = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + SIGNATURE_BASE_PATH);

    public static final Uri CONTENT_URI_MOMENT = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + MOMENT_BASE_PATH);

    public static final Uri CONTENT_URI_DELIVERYSHEET = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + DELIVERYSHEET_BASE_PATH);

    public static final Uri CONTENT_URI_PACKAGEH = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + PACKAGEH_BASE_PATH);

    /**
     * insert, update, delete and query all accept this directory URI, but bulkInsert has no case
     * for it and returns 0 without writing.
     */
    public static final Uri CONTENT_URI_HERELOC = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + HERELOC_BASE_PATH);
    public static final Uri CONTENT_URI_TASKSET = Uri.parse("content://" + BelbeLorContentProvider.AUTHORITY
            + "/" + TASKSET_BASE_PATH);


    /**
     * MIME types for a single row.
     */
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/last_vehicle";
    /**
     * Each single-row string uses the vnd.android.cursor.item/ prefix that Android reserves for
     * one-row results. getType below returns null for every URI and does not hand any of these
     * out.
     */
    public static final String CONTENT_ITEM_TYPE_TASK = "vnd.android.cursor.item/task";
    public static final String CONTENT_ITEM_TYPE_MESSAGE = "vnd.android.cursor.item/message";
    public static final String CONTENT_ITEM_TYPE_EVENT = "vnd.android.cursor.item/event";
    public static final String CONTENT_ITEM_TYPE_GROUP = "vnd.android.cursor.item/groupunit";
    public static final String CONTENT_ITEM_TYPE_LOCATION = "vnd.android.cursor.item/location";
    public static final String CONTENT_ITEM_TYPE_ACTIVITY = "vnd.android.cursor.item/activity";
    public static final String CONTENT_ITEM_TYPE_ACTIVITYTYPE = "vnd.android.cursor.item/activity";
    public static final String CONTENT_ITEM_TYPE_PERSON = "vnd.android.cursor.item/person";
    public static final String CONTENT_ITEM_TYPE_TIMESHEET = "vnd.android.cursor.item/timesheet";
    public static final String CONTENT_ITEM_TYPE_PACKAGE = "vnd.android.cursor.item/package";
    public static final String CONTENT_ITEM_TYPE_PACKAGELOAD = "vnd.android.cursor.item/packageload";
    public static final String CONTENT_ITEM_TYPE_ASSETTYPE = "vnd.android.cursor.item/assettype";
    public static final String CONTENT_ITEM_TYPE_ASSET = "vnd.android.cursor.item/asset";
    public static final String CONTENT_ITEM_TYPE_ASSETH = "vnd.android.cursor.item/asseth";
    public static final String CONTENT_ITEM_TYPE_SIGNATURE = "vnd.android.cursor.item/signature";
    public static final String CONTENT_ITEM_TYPE_MOMENT = "vnd.android.cursor.item/moment";
    public static final String CONTENT_ITEM_TYPE_DELIVERYSHEET = "vnd.android.cursor.item/deliverysheet";
    public static final String CONTENT_ITEM_TYPE_PACKAGEH = "vnd.android.cursor.item/packageh";
    public static final String CONTENT_ITEM_TYPE_HERELOC = "vnd.android.cursor.item/herelocation";
    public static final String CONTENT_ITEM_TYPE_DASHBOARD = "vnd.android.cursor.item/dashboard";

    /**
     * MIME types for a set of rows.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/last_vehicles";
    /**
     * Each set-of-rows string uses the vnd.android.cursor.dir/ prefix for multi-row results and
     * pairs with the item string of the same table above.
     */
    public static final String CONTENT_TYPE_TASK = "vnd.android.cursor.dir/tasks";
    public static final String CONTENT_TYPE_MESSAGE = "vnd.android.cursor.dir/messages";
    public static final String CONTENT_TYPE_EVENT = "vnd.android.cursor.dir/events";
    public static final String CONTENT_TYPE_GROUP = "vnd.android.cursor.dir/groupunits";
    public static final String CONTENT_TYPE_LOCATION = "vnd.android.cursor.dir/locations";
    public static final String CONTENT_TYPE_ACTIVITY = "vnd.android.cursor.dir/activitys";
    public static final String CONTENT_TYPE_ACTIVITYTYPE = "vnd.android.cursor.dir/activitytypes";
    public static final String CONTENT_TYPE_PERSON = "vnd.android.cursor.dir/persons";
    public static final String CONTENT_TYPE_TIMESHEET = "vnd.android.cursor.dir/timesheets";
    public static final String CONTENT_TYPE_PACKAGE = "vnd.android.cursor.dir/packages";
    public static final String CONTENT_TYPE_PACKAGELOAD = "vnd.android.cursor.dir/packageloads";
    public static final String CONTENT_TYPE_ASSETTYPE = "vnd.android.cursor.dir/assettypes";
    public static final String CONTENT_TYPE_ASSET = "vnd.android.cursor.dir/assets";
    public static final String CONTENT_TYPE_ASSETH = "vnd.android.cursor.dir/asseths";
    public static final String CONTENT_TYPE_SIGNATURE = "vnd.android.cursor.dir/signatures";
    public static final String CONTENT_TYPE_MOMENT = "vnd.android.cursor.dir/moments";
    public static final String CONTENT_TYPE_DELIVERYSHEET = "vnd.android.cursor.dir/deliverysheets";
    public static final String CONTENT_TYPE_PACKAGEH = "vnd.android.cursor.dir/packagehs";
    public static final String CONTENT_TYPE_HERELOC = "vnd.android.cursor.dir/herelocations";
    public static final String CONTENT_TYPE_DASHBOARD = "vnd.android.cursor.dir/dashboards";

    // fields for my content provider
    private static final String AUTHORITY = "com.belbelor.provider.belbelor";

    // fields for UriMatcher
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    private static final boolean DEBUG = false;

    /**
     * Tag for the debug log written when an event row is inserted.
     */
    private static final String LOG_TAG = "BelbeLorContentProvider";

    /**
     * Set in onCreate, or lazily in rawquery from the caller's Context when still null. The other
     * entry points dereference it without a null check, so calling them before either has run
     * throws NullPointerException.
     */
    private BelbeLorDbHelper database;
    static {
        // Runs once at class load, after sURIMatcher has been assigned. Static initialisers run in
        // textual order, and using the field before its declaration would not compile, so this
        // block must stay below the field.
        sURIMatcher.addURI(AUTHORITY, VEHICLE_BASE_PATH, ALLDATA_VEHICLE);
        // The # wildcard matches one path segment made only of digits. So .../last_unitvehicle/42
        // matches SINGLE_ROW_VEHICLE, while .../last_unitvehicle/abc matches nothing and yields
        // NO_MATCH, which each switch sends to its default branch.
        sURIMatcher.addURI(AUTHORITY, VEHICLE_BASE_PATH + "/#",
                SINGLE_ROW_VEHICLE);

        sURIMatcher.addURI(AUTHORITY, TASK_BASE_PATH, ALLDATA_TASK);
        sURIMatcher.addURI(AUTHORITY, TASK_BASE_PATH + "/#",
                SINGLE_ROW_TASK);

        sURIMatcher.addURI(AUTHORITY, MESSAGE_BASE_PATH, ALLDATA_MESSAGE);
        sURIMatcher.addURI(AUTHORITY, MESSAGE_BASE_PATH + "/#",
                SINGLE_ROW_MESSAGE);


        sURIMatcher.addURI(AUTHORITY, EVENT_BASE_PATH, ALLDATA_EVENT);
        sURIMatcher.addURI(AUTHORITY, EVENT_BASE_PATH + "/#", SINGLE_ROW_EVENT);

        sURIMatcher.addURI(AUTHORITY, GROUP_BASE_PATH, ALLDATA_GROUP);
        sURIMatcher.addURI(AUTHORITY, GROUP_BASE_PATH + "/#", SINGLE_ROW_GROUP);

        sURIMatcher.addURI(AUTHORITY, LOCATION_BASE_PATH, ALLDATA_LOCATION);
        sURIMatcher.addURI(AUTHORITY, LOCATION_BASE_PATH + "/#", SINGLE_ROW_LOCATION);

        sURIMatcher.addURI(AUTHORITY, ACTIVITY_BASE_PATH, ALLDATA_ACTIVITY);
        sURIMatcher.addURI(AUTHORITY, ACTIVITY_BASE_PATH + "/#", SINGLE_ROW_ACTIVITY);

        sURIMatcher.addURI(AUTHORITY, ACTIVITYTYPE_BASE_PATH, ALLDATA_ACTIVITYTYPE);
        sURIMatcher.addURI(AUTHORITY, ACTIVITYTYPE_BASE_PATH + "/#", SINGLE_ROW_ACTIVITYTYPE);

        sURIMatcher.addURI(AUTHORITY, PERSON_BASE_PATH, ALLDATA_PERSON);
        sURIMatcher.addURI(AUTHORITY, PERSON_BASE_PATH + "/#", SINGLE_ROW_PERSON);

        sURIMatcher.addURI(AUTHORITY, TIMESHEET_BASE_PATH, ALLDATA_TIMESHEET);
        sURIMatcher.addURI(AUTHORITY, TIMESHEET_BASE_PATH + "/#", SINGLE_ROW_TIMESHEET);

        sURIMatcher.addURI(AUTHORITY, PACKAGE_BASE_PATH, ALLDATA_PACKAGE);
        sURIMatcher.addURI(AUTHORITY, PACKAGE_BASE_PATH + "/#", SINGLE_ROW_PACKAGE);

        sURIMatcher.addURI(AUTHORITY, PACKAGELOAD_BASE_PATH, ALLDATA_PACKAGELOAD);
        sURIMatcher.addURI(AUTHORITY, PACKAGELOAD_BASE_PATH + "/#", SINGLE_ROW_PACKAGELOAD);

        sURIMatcher.addURI(AUTHORITY, ASSETTYPE_BASE_PATH, ALLDATA_ASSETTYPE);
        sURIMatcher.addURI(AUTHORITY, ASSETTYPE_BASE_PATH + "/#", SINGLE_ROW_ASSETTYPE);

        sURIMatcher.addURI(AUTHORITY, ASSET_BASE_PATH, ALLDATA_ASSET);
        sURIMatcher.addURI(AUTHORITY, ASSET_BASE_PATH + "/#", SINGLE_ROW_ASSET);

        sURIMatcher.addURI(AUTHORITY, ASSETH_BASE_PATH, ALLDATA_ASSETH);
        sURIMatcher.addURI(AUTHORITY, ASSETH_BASE_PATH + "/#", SINGLE_ROW_ASSETH);

        sURIMatcher.addURI(AUTHORITY, SIGNATURE_BASE_PATH, ALLDATA_SIGNATURE);
        sURIMatcher.addURI(AUTHORITY, SIGNATURE_BASE_PATH + "/#", SINGLE_ROW_SIGNATURE);

        sURIMatcher.addURI(AUTHORITY, MOMENT_BASE_PATH, ALLDATA_MOMENT);
        sURIMatcher.addURI(AUTHORITY, MOMENT_BASE_PATH + "/#", SINGLE_ROW_MOMENT);

        sURIMatcher.addURI(AUTHORITY, DELIVERYSHEET_BASE_PATH, ALLDATA_DELIVERYSHEET);
        sURIMatcher.addURI(AUTHORITY, DELIVERYSHEET_BASE_PATH + "/#", SINGLE_ROW_DELIVERYSHEET);

        sURIMatcher.addURI(AUTHORITY, PACKAGEH_BASE_PATH, ALLDATA_PACKAGEH);
        sURIMatcher.addURI(AUTHORITY, PACKAGEH_BASE_PATH + "/#", SINGLE_ROW_PACKAGEH);

        sURIMatcher.addURI(AUTHORITY, HERELOC_BASE_PATH, ALLDATA_HERELOC);
        sURIMatcher.addURI(AUTHORITY, HERELOC_BASE_PATH + "/#", SINGLE_ROW_HERELOC);

        // Last pair registered. The matcher stops at the first segment that fails, so any deeper
        // path such as .../task/7/extra returns NO_MATCH.
        sURIMatcher.addURI(AUTHORITY, TASKSET_BASE_PATH, ALLDATA_TASKSET);
        sURIMatcher.addURI(AUTHORITY, TASKSET_BASE_PATH + "/#", SINGLE_ROW_TASKSET);
    }

    /**
     * Only constructs the helper from the provider's Context. The database itself is first
     * obtained when an operation calls getWritableDatabase, so failures in opening show up there,
     * not here.
     */
    @Override
    public boolean onCreate() {
        database = new BelbeLorDbHelper(getContext());
        return false;
    }

    /**
     * Deletes rows from the table chosen by the URI code and returns how many rows SQLite reports
     * as removed. Directory codes pass the caller's selection and arguments through unchanged.
     * Only SINGLE_ROW_VEHICLE narrows by id; every other single-row code and every unknown URI
     * throws IllegalArgumentException before touching the database.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The writable handle is fetched before the URI is checked, so even an unsupported URI
        // opens the database first.
        SQLiteDatabase db = database.getWritableDatabase();
        int rowsDeleted = 0;
        // The match result picks both the table name and whether the id in the path is used. No
        // case here falls through.
        switch (sURIMatcher.match(uri)) {
            case ALLDATA_VEHICLE:
                rowsDeleted = db.delete("last_unitvehicle", selection,
                        selectionArgs);
                break;

            case SINGLE_ROW_VEHICLE: {
                // Segment 0 is the base path and segment 1 is the id that the # wildcard matched,
                // so id is always a run of digits here.
                String id = uri.getPathSegments().get(1);
                // For .../last_unitvehicle/42 with selection "last_velocity>?", the WHERE clause
                // becomes last_unit_id=42 AND (last_velocity>?). With an empty or null selection
                // it is just last_unit_id=42. The parentheses keep an OR inside the caller's
                // selection from escaping the id test.
                rowsDeleted = db.delete("last_unitvehicle",
                        "last_unit_id"
                                + "="
                                + id
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ")" : ""), selectionArgs);
                break;
            }

            // With a null selection, SQLiteDatabase.delete removes every row of the table and
            // still returns the count, so a null selection empties the table.
            case ALLDATA_TASK:
                rowsDeleted = db.delete("task", selection,
                        selectionArgs);
                break;

            case ALLDATA_MESSAGE:
                rowsDeleted = db.delete("message", selection,
                        selectionArgs);
                break;

            // The event path deletes from eventTable; see the path constants above.
            case ALLDATA_EVENT:
                rowsDeleted = db.delete("eventTable", selection,
                        selectionArgs);
                break;

            case ALLDATA_GROUP:
                rowsDeleted = db.delete("groupunit", selection,
                        selectionArgs);
                break;

            case ALLDATA_LOCATION:
                rowsDeleted = db.delete("location", selection,
                        selectionArgs);
                break;

            case ALLDATA_ACTIVITY:
                rowsDeleted = db.delete("activity", selection,
                        selectionArgs);
                break;

            case ALLDATA_ACTIVITYTYPE:
                rowsDeleted = db.delete("activitytype", selection,
                        selectionArgs);
                break;

            case ALLDATA_PERSON:
                rowsDeleted = db.delete("person", selection,
                        selectionArgs);
                break;

            case ALLDATA_TIMESHEET:
                rowsDeleted = db.delete("timesheet", selection,
                        selectionArgs);
                break;

            case ALLDATA_PACKAGE:
                rowsDeleted = db.delete("package", selection,
                        selectionArgs);
                break;

            case ALLDATA_PACKAGELOAD:
                rowsDeleted = db.delete("packageload", selection,
                        selectionArgs);
                break;

            case ALLDATA_ASSETTYPE:
                rowsDeleted = db.delete("assettype", selection,
                        selectionArgs);
                break;

            case ALLDATA_ASSET:
                rowsDeleted = db.delete("asset", selection,
                        selectionArgs);
                break;

            case ALLDATA_ASSETH:
                rowsDeleted = db.delete("assethistory", selection,
                        selectionArgs);
                break;

            case ALLDATA_SIGNATURE:
                rowsDeleted = db.delete("signature", selection,
                        selectionArgs);
                break;

            case ALLDATA_MOMENT:
                rowsDeleted = db.delete("moment", selection,
                        selectionArgs);
                break;

            case ALLDATA_DELIVERYSHEET:
                rowsDeleted = db.delete("deliverysheet", selection,
                        selectionArgs);
                break;

            case ALLDATA_PACKAGEH:
                rowsDeleted = db.delete("packagehistory", selection,
                        selectionArgs);
                break;

            case ALLDATA_HERELOC:
                rowsDeleted = db.delete("herelocation", selection,
                        selectionArgs);
                break;
            case ALLDATA_TASKSET:
                rowsDeleted = db.delete("tasgroupsettings", selection,
                        selectionArgs);
                break;

            // Reached by every SINGLE_ROW code except the vehicle one and by URIs that did not
            // match. The exception leaves the method before notifyChange, so observers are not
            // told of a failed call.
            default:
                throw new IllegalArgumentException("Unsupported URI: "
                        + uri);
        }

        // Runs after every successful switch branch, even when rowsDeleted is 0, and notifies the
        // request URI itself. Observers registered on that URI, or on an ancestor with descendant
        // notifications enabled, are told.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowsDeleted;
    }

    /**
     * Returns null for every URI, including matched ones, so callers asking the resolver for a
     * MIME type get null here.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Inserts one row into the table chosen by the URI code and returns the new row's URI, built
     * by appending SQLite's row id to the table's CONTENT_URI. It returns null when SQLite rejects
     * the row, when an exception is caught in a try-wrapped branch, or for the vehicle path.
     * Unmatched URIs, single-row URIs and the group, location, activity, activitytype and person
     * paths reach the default branch and throw SQLException.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        // Stays 0 when a branch does not insert; the only use is the id > 0 test in each branch.
        long id=0;
        int uriType = sURIMatcher.match(uri);
        // Stays null unless a branch inserts successfully, and that null is what the caller
        // receives on any non-throwing failure.
        Uri _uri = null;

        switch (uriType) {

            // Most branches wrap the insert in try/catch. An exception inside, such as a
            // NullPointerException from null values, is printed and swallowed, and the method
            // returns null instead of throwing.
            case ALLDATA_TASKSET:
                try
                {

                    id = db.insert("tasgroupsettings", "null", values);
                    // SQLiteDatabase.insert returns -1 when the row is rejected, for example on a
                    // constraint violation. The id > 0 test then skips both the URI and the
                    // notification.
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_TASKSET, id);
                        // Notifies the new row's URI, not the directory URI. An observer on the
                        // directory only hears about it if it registered with descendant
                        // notifications enabled.
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_TASK:
                try
                {

                    id = db.insert("task", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_TASK, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_ASSET:
                try
                {

                    id = db.insert("asset", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_ASSET, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;


            // No row is written and no notification is sent, so this branch returns null. Vehicle
            // rows are written through bulkInsert instead.
            case ALLDATA_VEHICLE:
                // vehicle rows are not inserted here
                break;

            case ALLDATA_PACKAGE:
                try
                {

                    id = db.insert("package", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_PACKAGE, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_ASSETTYPE:
                try
                {
                    id = db.insert("assettype", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_ASSETTYPE, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_PACKAGELOAD:
                try
                {

                    id = db.insert("packageload", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_PACKAGELOAD, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            // Unlike most branches, this one has no try/catch, so an exception from the insert
            // reaches the caller instead of turning into a null result.
            case ALLDATA_TIMESHEET:

                id = db.insert("timesheet", "null", values);
                if (id > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI_TIMESHEET, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                }

                break;

            // Also without try/catch, so exceptions propagate. A rejected row still returns null
            // through the id test.
            case ALLDATA_MESSAGE:

                id = db.insert("message", "null", values);
                if (id > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI_MESSAGE, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                }

                break;

            case ALLDATA_HERELOC:
                try
                {

                    id = db.insert("herelocation", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_HERELOC, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_ASSETH:
                try
                {

                    id = db.insert("assethistory", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_ASSETH, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_PACKAGEH:
                try
                {

                    id = db.insert("packagehistory", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_PACKAGEH, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_SIGNATURE:
                try
                {

                    id = db.insert("signature", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_SIGNATURE, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_MOMENT:
                try
                {

                    id = db.insert("moment", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_MOMENT, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            case ALLDATA_DELIVERYSHEET:
                try
                {

                    id = db.insert("deliverysheet", "null", values);
                    if (id > 0) {
                        _uri = ContentUris.withAppendedId(CONTENT_URI_DELIVERYSHEET, id);
                        getContext().getContentResolver().notifyChange(_uri, null);
                    }

                } catch(Exception e){
                    e.printStackTrace();
                }
                break;

            // No try/catch here either. A successful insert is also written to the debug log.
            case ALLDATA_EVENT:

                id = db.insert("eventTable", "null", values);
                if (id > 0) {
                    _uri = ContentUris.withAppendedId(CONTENT_URI_EVENT, id);
                    getContext().getContentResolver().notifyChange(_uri, null);
                    // Concatenating ContentValues calls its toString, which lists every key and
                    // value of the inserted row in the log line.
                    Log.d(LOG_TAG, "INSERTED EVENT Value: " + values);
                }

                break;


            // SQLException is unchecked, so callers that do not catch it see the exception surface
            // from ContentResolver.insert.
            default:
                throw new SQLException("Failed to insert row into " + uri);
        }
        // Either the new row's URI or null; see the method comment for which cases give null.
        return _uri;
    }

    /**
     * Inserts an array of rows into the table chosen by the URI code, one transaction per call,
     * and returns values.length on success. Each branch opens a DatabaseUtils.InsertHelper on its
     * table, looks up every column's bind index once, then reads fixed keys from each
     * ContentValues and binds them. Codes without a branch (event, signature, herelocation,
     * packageload and every single-row code) return 0 without writing or notifying.
     */
    @Override
    public int bulkInsert (Uri uri, ContentValues[] values) {
        SQLiteDatabase db = this.database.getWritableDatabase();
        // Assigned in each branch and the default, so the compiler accepts the return below
        // without an initial value.
        int numInsertions;
        switch (sURIMatcher.match(uri)) {

            // Rows for this table need the four keys TASKGROUPSETTINGS_ID,
            // TASKGROUPSETTINGS_LOCNAME, TASKGROUPSETTINGS_SCHEDULEDTIME and
            // TASKGROUPSETTINGS_EXPANDED, stored as Integer, String, Long and Boolean.
            case ALLDATA_TASKSET:
            {
                // The helper is bound to this database handle and table, and is closed in the
                // finally block below once the batch ends.
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "tasgroupsettings");



                // Each lookup returns the bind position of the named column in the helper's insert
                // statement. They are read once here and reused for every row, so the loop does no
                // name lookups.
                Integer taskgroupsettings_id_index = spaceHelper.getColumnIndex("taskgroupsettingsid");
                Integer taskgroupsettings_locname_index = spaceHelper.getColumnIndex("taskgroupsettinslocname");
                Integer taskgroupsettings_scheduledtime_index = spaceHelper.getColumnIndex("taskgroupsettingsscheduledtime");
                Integer taskgroupsettings_expanded_index = spaceHelper.getColumnIndex("taskgroupsettingsexpanded");



                // One transaction for the whole batch: either every row in values is stored or, if
                // any row throws, none are.
                db.beginTransaction();
                try {

                    // Set before any row is written. If a row throws, the method exits by
                    // exception, so this count is only returned after all rows succeeded.
                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // The key names are upper case and differ from the column names. A missing
                        // key gives null, and unboxing null into int throws NullPointerException.
                        // A value of another boxed type throws ClassCastException; for example,
                        // put("TASKGROUPSETTINGS_SCHEDULEDTIME", 5) stores an Integer, so the Long
                        // cast fails, and the caller must put 5L.
                        int TASKGROUPSETTINGS_ID = (Integer) values[i].get("TASKGROUPSETTINGS_ID");
                        String TASKGROUPSETTINGS_LOCNAME = (String) values[i].get("TASKGROUPSETTINGS_LOCNAME");
                        long TASKGROUPSETTINGS_SCHEDULEDTIME = (Long) values[i].get("TASKGROUPSETTINGS_SCHEDULEDTIME");
                        // InsertHelper binds a boolean as 1 or 0, so this column holds an integer
                        // flag.
                        boolean TASKGROUPSETTINGS_EXPANDED = (Boolean) values[i].get("TASKGROUPSETTINGS_EXPANDED");


                        // Clears the bindings left from the previous row, so no value from row i-1
                        // carries over into row i.
                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(taskgroupsettings_id_index, TASKGROUPSETTINGS_ID);
                        spaceHelper.bind(taskgroupsettings_locname_index, TASKGROUPSETTINGS_LOCNAME);
                        spaceHelper.bind(taskgroupsettings_scheduledtime_index, TASKGROUPSETTINGS_SCHEDULEDTIME);
                        spaceHelper.bind(taskgroupsettings_expanded_index, TASKGROUPSETTINGS_EXPANDED);


                        // Executes the compiled insert for this row.
                        spaceHelper.execute();

                    }
                    // Only reached when every row executed, so a single failing row leaves the
                    // transaction unmarked.
                    db.setTransactionSuccessful();
                } finally {
                    // Commits if the transaction was marked successful and rolls it back
                    // otherwise. Closing the helper afterwards releases its compiled statement
                    // even when a row threw.
                    db.endTransaction();
                    spaceHelper.close();
                }
                // One notification for the whole batch, on the directory URI, sent only after the
                // commit because an exception would have skipped this line.
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            case ALLDATA_VEHICLE:
            {
                // Vehicle rows are written only through this branch, since insert returns null for
                // this path. Fifteen columns are bound per row.
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "last_unitvehicle");



                // The column names carry a last_ prefix while the keys read below do not, for
                // example last_unit_id is filled from the UNITID key.
                Integer unit_id_index = spaceHelper.getColumnIndex("last_unit_id");
                Integer vehicle_id_index = spaceHelper.getColumnIndex("last_vehicle_id");
                Integer group_id_index = spaceHelper.getColumnIndex("last_groupid");
                Integer time_indicator_index = spaceHelper.getColumnIndex("last_time_indicator");
                Integer longitude_index = spaceHelper.getColumnIndex("last_longitude");
                Integer latitude_index = spaceHelper.getColumnIndex("last_latitude");
                Integer velocity_index = spaceHelper.getColumnIndex("last_velocity");
                Integer input_port_index = spaceHelper.getColumnIndex("last_input_port");
                Integer output_port_index = spaceHelper.getColumnIndex("last_output_port");
                Integer sensordata_index = spaceHelper.getColumnIndex("last_sensordata");
                Integer location_index = spaceHelper.getColumnIndex("last_location");
                Integer vehiclename_index = spaceHelper.getColumnIndex("last_vehiclename");
                Integer drivername_index = spaceHelper.getColumnIndex("last_drivername");
                Integer companyid_index = spaceHelper.getColumnIndex("last_companyid");
                Integer portsetting_index = spaceHelper.getColumnIndex("last_portsetting");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // UNITID, VEHICLEID and GROUPID must be Strings, not numbers; an Integer
                        // stored under these keys throws ClassCastException at the cast.
                        String UNITID = (String) values[i].get("UNITID");
                        String VEHICLEID = (String) values[i].get("VEHICLEID");
                        String GROUPID = (String) values[i].get("GROUPID");
                        long TIMEINDICATOR = (Long) values[i].get("TIMEINDICATOR");
                        // The coordinate keys are the short forms LON and LAT, not LONGITUDE and
                        // LATITUDE, and both must be stored as Double.
                        double LONGITUDE = (Double) values[i].get("LON");
                        double LATITUDE = (Double) values[i].get("LAT");
                        // VELOCITY, INPUTPORT and OUTPUTPORT must be Integer; a Long under these
                        // keys fails the cast.
                        int VELOCITY = (Integer) values[i].get("VELOCITY");
                        int INPUTPORT = (Integer) values[i].get("INPUTPORT");
                        int OUTPUTPORT = (Integer) values[i].get("OUTPUTPORT");
                        String SENSORDATA = (String) values[i].get("SENSORDATA");
                        String LOCATION = (String) values[i].get("LOCATION");
                        String VEHICLENAME = (String) values[i].get("VEHICLENAME");
                        String DRIVERNAME = (String) values[i].get("DRIVERNAME");
                        String COMPANYID = (String) values[i].get("COMPANYID");
                        String PORTSETTING = (String) values[i].get("PORTSETTING");


                        // Same per-row sequence as the branch above: clear the bindings, bind
                        // every column, then execute.
                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(unit_id_index, UNITID);
                        spaceHelper.bind(vehicle_id_index, VEHICLEID);
                        spaceHelper.bind(group_id_index, GROUPID);
                        spaceHelper.bind(time_indicator_index, TIMEINDICATOR);
                        spaceHelper.bind(longitude_index, LONGITUDE);
                        spaceHelper.bind(latitude_index, LATITUDE);
                        spaceHelper.bind(velocity_index, VELOCITY);
                        spaceHelper.bind(input_port_index, INPUTPORT);
                        spaceHelper.bind(output_port_index, OUTPUTPORT);
                        spaceHelper.bind(sensordata_index, SENSORDATA);
                        spaceHelper.bind(location_index, LOCATION);
                        spaceHelper.bind(vehiclename_index, VEHICLENAME);
                        spaceHelper.bind(drivername_index, DRIVERNAME);
                        spaceHelper.bind(companyid_index, COMPANYID);
                        spaceHelper.bind(portsetting_index, PORTSETTING);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                // Notifies the vehicle directory URI once. A query cursor opened on that URI is
                // notified and can reload.
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;



            // The widest branch: forty columns per task row. Every key is the column concept
            // prefixed with TASK_, and each key must hold the exact boxed type its cast expects.
            case ALLDATA_TASK:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "task");



                // Index names mirror the column names one to one here, so each bind below pairs a
                // TASK_ key with the column of the same concept.
                Integer task_id_index = spaceHelper.getColumnIndex("taskid");
                Integer subject_index = spaceHelper.getColumnIndex("subject");
                Integer task_index = spaceHelper.getColumnIndex("task");
                Integer taskstatus_index = spaceHelper.getColumnIndex("taskstatus");
                Integer senderid_index = spaceHelper.getColumnIndex("senderid");
                Integer unitid_index = spaceHelper.getColumnIndex("unitid");
                Integer creationdate_index = spaceHelper.getColumnIndex("creationdate");
                Integer datetobesent_index = spaceHelper.getColumnIndex("datetobesent");
                Integer datesent_index = spaceHelper.getColumnIndex("datesent");
                Integer longitude_index = spaceHelper.getColumnIndex("longitude");
                Integer latitude_index = spaceHelper.getColumnIndex("latitude");
                Integer street_index = spaceHelper.getColumnIndex("street");
                Integer housenumber_index = spaceHelper.getColumnIndex("housenumber");
                Integer city_index = spaceHelper.getColumnIndex("city");
                Integer zipcode_index = spaceHelper.getColumnIndex("zipcode");
                Integer country_index = spaceHelper.getColumnIndex("country");
                Integer timeexecuted_index = spaceHelper.getColumnIndex("timeexecuted");
                Integer sendername_index = spaceHelper.getColumnIndex("sendername");
                Integer vehiclename_index = spaceHelper.getColumnIndex("vehiclename");
                Integer scheduledtime_index = spaceHelper.getColumnIndex("scheduledtime");
                Integer scheduledplus_index = spaceHelper.getColumnIndex("scheduledplus");
                Integer scheduledminus_index = spaceHelper.getColumnIndex("scheduledminus");
                Integer viapoints_index = spaceHelper.getColumnIndex("viapoints");
                Integer locationid_index = spaceHelper.getColumnIndex("locationid");
                Integer locationname_index = spaceHelper.getColumnIndex("locationname");
                Integer ispackaging_index = spaceHelper.getColumnIndex("ispackaging");
                Integer isassets_index = spaceHelper.getColumnIndex("isassets");
                Integer isremark_index = spaceHelper.getColumnIndex("isremark");
                Integer issignature_index = spaceHelper.getColumnIndex("issignature");
                Integer remark_index = spaceHelper.getColumnIndex("remark");
                Integer smsnotificationnumber_index = spaceHelper.getColumnIndex("smsnotificationnumber");
                Integer signee_index = spaceHelper.getColumnIndex("signee");
                Integer timestarted_index = spaceHelper.getColumnIndex("timestarted");
                Integer isattach_index = spaceHelper.getColumnIndex("isattach");
                Integer referencenumber_index = spaceHelper.getColumnIndex("referencenumber");
                Integer taskstatusmodified_index = spaceHelper.getColumnIndex("taskstatusmodified");
                Integer sequencenumber_index = spaceHelper.getColumnIndex("sequencenumber");
                Integer status_index = spaceHelper.getColumnIndex("status");
                Integer formid_index = spaceHelper.getColumnIndex("formid");
                Integer formitemvalue_index = spaceHelper.getColumnIndex("formitemvalue");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // TASK_ID, TASK_TASKSTATUS, TASK_UNIT_ID, TASK_SCHEDULEDPLUS,
                        // TASK_SCHEDULEDMINUS, TASK_SEQUENCENUMBER, TASK_STATUS and TASK_FORMID
                        // are unboxed to int, so each must be present and stored as Integer.
                        int TASK_ID = (Integer) values[i].get("TASK_ID");
                        String TASK_SUBJECT = (String) values[i].get("TASK_SUBJECT");
                        String TASK_TASK = (String) values[i].get("TASK_TASK");
                        int TASK_TASKSTATUS = (Integer) values[i].get("TASK_TASKSTATUS");
                        String TASK_SENDER_ID = (String) values[i].get("TASK_SENDER_ID");
                        int TASK_UNIT_ID = (Integer) values[i].get("TASK_UNIT_ID");
                        // The time fields TASK_CREATION_DATE, TASK_TIMEEXECUTED,
                        // TASK_SCHEDULEDTIME, TASK_TIMESTARTED and TASK_TASKSTATUSMODIFIED are
                        // unboxed to long. A row stored with put(key, 0) holds an Integer and
                        // throws ClassCastException, while put(key, 0L) works.
                        long TASK_CREATION_DATE = (Long) values[i].get("TASK_CREATION_DATE");
                        // The date-to-be-sent and date-sent fields are read as Strings, unlike the
                        // long creation date above.
                        String TASK_DATETOBESENT = (String) values[i].get("TASK_DATETOBESENT");
                        String TASK_DATESENT = (String) values[i].get("TASK_DATESENT");
                        // Coordinates for tasks are Strings, unlike the Double coordinates in the
                        // vehicle branch, so a Double stored under these keys fails the cast.
                        String TASK_LONGITUDE = (String) values[i].get("TASK_LONGITUDE");
                        String TASK_LATITUDE = (String) values[i].get("TASK_LATITUDE");
                        String TASK_STREET = (String) values[i].get("TASK_STREET");
                        String TASK_HOUSENUMBER = (String) values[i].get("TASK_HOUSENUMBER");
                        String TASK_CITY = (String) values[i].get("TASK_CITY");
                        String TASK_ZIPCODE = (String) values[i].get("TASK_ZIPCODE");
                        String TASK_COUNTRY = (String) values[i].get("TASK_COUNTRY");
                        long TASK_TIMEEXECUTED = (Long) values[i].get("TASK_TIMEEXECUTED");
                        String TASK_SENDERNAME = (String) values[i].get("TASK_SENDERNAME");
                        String TASK_VEHICLENAME = (String) values[i].get("TASK_VEHICLENAME");
                        long TASK_SCHEDULEDTIME = (Long) values[i].get("TASK_SCHEDULEDTIME");
                        int TASK_SCHEDULEDPLUS = (Integer) values[i].get("TASK_SCHEDULEDPLUS");
                        int TASK_SCHEDULEDMINUS = (Integer) values[i].get("TASK_SCHEDULEDMINUS");
                        String TASK_VIAPOINTS = (String) values[i].get("TASK_VIAPOINTS");
                        String TASK_LOCATION_ID = (String) values[i].get("TASK_LOCATION_ID");
                        String TASK_LOCATIONNAME = (String) values[i].get("TASK_LOCATIONNAME");
                        // The five flag keys must be Boolean, and each is bound as 1 or 0.
                        boolean TASK_ISPACKAGING = (Boolean) values[i].get("TASK_ISPACKAGING");
                        boolean TASK_ISASSETS = (Boolean) values[i].get("TASK_ISASSETS");
                        boolean TASK_ISREMARK = (Boolean) values[i].get("TASK_ISREMARK");
                        boolean TASK_ISSIGNATURE = (Boolean) values[i].get("TASK_ISSIGNATURE");
                        String TASK_REMARK = (String) values[i].get("TASK_REMARK");
                        String TASK_SMSNOTIFICATIONNUMBER = (String) values[i].get("TASK_SMSNOTIFICATIONNUMBER");
                        String TASK_SIGNEE = (String) values[i].get("TASK_SIGNEE");
                        long TASK_TIMESTARTED = (Long) values[i].get("TASK_TIMESTARTED");
                        boolean TASK_ISATTACH = (Boolean) values[i].get("TASK_ISATTACH");
                        String TASK_REFERENCENUMBER = (String) values[i].get("TASK_REFERENCENUMBER");
                        long TASK_TASKSTATUSMODIFIED = (Long) values[i].get("TASK_TASKSTATUSMODIFIED");
                        int TASK_SEQUENCENUMBER = (Integer) values[i].get("TASK_SEQUENCENUMBER");
                        int TASK_STATUS = (Integer) values[i].get("TASK_STATUS");
                        int TASK_FORMID = (Integer) values[i].get("TASK_FORMID");
                        String TASK_FORMITEMVALUE = (String) values[i].get("TASK_FORMITEMVALUE");


                        // A row that fails any cast above throws before this line, so no partial
                        // row is ever executed; the whole batch then rolls back in the finally
                        // block.
                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(task_id_index, TASK_ID);
                        spaceHelper.bind(subject_index, TASK_SUBJECT);
                        spaceHelper.bind(task_index, TASK_TASK);
                        spaceHelper.bind(taskstatus_index, TASK_TASKSTATUS);
                        spaceHelper.bind(senderid_index, TASK_SENDER_ID);
                        spaceHelper.bind(unitid_index, TASK_UNIT_ID);
                        spaceHelper.bind(creationdate_index, TASK_CREATION_DATE);
                        spaceHelper.bind(datetobesent_index, TASK_DATETOBESENT);
                        spaceHelper.bind(datesent_index, TASK_DATESENT);
                        spaceHelper.bind(longitude_index, TASK_LONGITUDE);
                        spaceHelper.bind(latitude_index, TASK_LATITUDE);
                        spaceHelper.bind(street_index, TASK_STREET);
                        spaceHelper.bind(housenumber_index, TASK_HOUSENUMBER);
                        spaceHelper.bind(city_index, TASK_CITY);
                        spaceHelper.bind(zipcode_index, TASK_ZIPCODE);
                        spaceHelper.bind(country_index, TASK_COUNTRY);
                        spaceHelper.bind(timeexecuted_index, TASK_TIMEEXECUTED);
                        spaceHelper.bind(sendername_index, TASK_SENDERNAME);
                        spaceHelper.bind(vehiclename_index, TASK_VEHICLENAME);
                        spaceHelper.bind(scheduledtime_index, TASK_SCHEDULEDTIME);
                        spaceHelper.bind(scheduledplus_index, TASK_SCHEDULEDPLUS);
                        spaceHelper.bind(scheduledminus_index, TASK_SCHEDULEDMINUS);
                        spaceHelper.bind(viapoints_index, TASK_VIAPOINTS);
                        spaceHelper.bind(locationid_index, TASK_LOCATION_ID);
                        spaceHelper.bind(locationname_index, TASK_LOCATIONNAME);
                        spaceHelper.bind(ispackaging_index, TASK_ISPACKAGING);
                        spaceHelper.bind(isassets_index, TASK_ISASSETS);
                        spaceHelper.bind(isremark_index, TASK_ISREMARK);
                        spaceHelper.bind(issignature_index, TASK_ISSIGNATURE);
                        spaceHelper.bind(remark_index, TASK_REMARK);
                        spaceHelper.bind(smsnotificationnumber_index, TASK_SMSNOTIFICATIONNUMBER);
                        spaceHelper.bind(signee_index, TASK_SIGNEE);
                        spaceHelper.bind(timestarted_index, TASK_TIMESTARTED);
                        spaceHelper.bind(isattach_index, TASK_ISATTACH);
                        spaceHelper.bind(referencenumber_index, TASK_REFERENCENUMBER);
                        spaceHelper.bind(taskstatusmodified_index, TASK_TASKSTATUSMODIFIED);
                        spaceHelper.bind(sequencenumber_index, TASK_SEQUENCENUMBER);
                        spaceHelper.bind(status_index, TASK_STATUS);
                        spaceHelper.bind(formid_index, TASK_FORMID);
                        spaceHelper.bind(formitemvalue_index, TASK_FORMITEMVALUE);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                // One notification on the task directory URI after the commit.
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;



            // Eleven columns per message row. The ids are Strings, the three time values are Longs
            // and DIRECTION and STATE are Integers.
            case ALLDATA_MESSAGE:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "message");



                // The modifieddate column is filled from the key MODIFIED, not MODIFIEDDATE; every
                // other key here is the column name in upper case.
                Integer messageid_index = spaceHelper.getColumnIndex("messageid");
                Integer senderid_index = spaceHelper.getColumnIndex("senderid");
                Integer receiverid_index = spaceHelper.getColumnIndex("receiverid");
                Integer unitid_index = spaceHelper.getColumnIndex("unitid");
                Integer message_index = spaceHelper.getColumnIndex("message");
                Integer creationdate_index = spaceHelper.getColumnIndex("creationdate");
                Integer datesent_index = spaceHelper.getColumnIndex("datesent");
                Integer direction_index = spaceHelper.getColumnIndex("direction");
                Integer state_index = spaceHelper.getColumnIndex("state");
                Integer deleteddate_index = spaceHelper.getColumnIndex("deleteddate");
                Integer modifieddate_index = spaceHelper.getColumnIndex("modifieddate");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        String MESSAGEID = (String) values[i].get("MESSAGEID");
                        String SENDERID = (String) values[i].get("SENDERID");
                        String RECEIVERID = (String) values[i].get("RECEIVERID");
                        String UNITID = (String) values[i].get("UNITID");
                        String MESSAGE = (String) values[i].get("MESSAGE");
                        long CREATIONDATE = (Long) values[i].get("CREATIONDATE");
                        long DATESENT = (Long) values[i].get("DATESENT");
                        int DIRECTION = (Integer) values[i].get("DIRECTION");
                        int STATE = (Integer) values[i].get("STATE");
                        long DELETEDDATE = (Long) values[i].get("DELETEDDATE");
                        // Read under MODIFIED and bound to modifieddate below.
                        long MODIFIED = (Long) values[i].get("MODIFIED");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(messageid_index, MESSAGEID);
                        spaceHelper.bind(senderid_index, SENDERID);
                        spaceHelper.bind(receiverid_index, RECEIVERID);
                        spaceHelper.bind(unitid_index, UNITID);
                        spaceHelper.bind(message_index, MESSAGE);
                        spaceHelper.bind(creationdate_index, CREATIONDATE);
                        spaceHelper.bind(datesent_index, DATESENT);
                        spaceHelper.bind(direction_index, DIRECTION);
                        spaceHelper.bind(state_index, STATE);
                        spaceHelper.bind(deleteddate_index, DELETEDDATE);
                        spaceHelper.bind(modifieddate_index, MODIFIED);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;


            // Five String columns per group row.
            case ALLDATA_GROUP:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "groupunit");



                Integer groupid_index = spaceHelper.getColumnIndex("groupid");
                Integer groupname_index = spaceHelper.getColumnIndex("groupname");
                Integer parentid_index = spaceHelper.getColumnIndex("parentid");
                Integer function_index = spaceHelper.getColumnIndex("function");
                // The colorcode column is filled from the key COLORNAME, so a value stored under
                // COLORCODE is ignored and this column gets null.
                Integer colorcode_index = spaceHelper.getColumnIndex("colorcode");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        String GROUPID = (String) values[i].get("GROUPID");
                        String GROUPNAME = (String) values[i].get("GROUPNAME");
                        String PARENTID = (String) values[i].get("PARENTID");
                        String FUNCTION = (String) values[i].get("FUNCTION");
                        // A missing String key does not throw; the cast of null succeeds and null
                        // is bound.
                        String COLORNAME = (String) values[i].get("COLORNAME");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(groupid_index, GROUPID);
                        spaceHelper.bind(groupname_index, GROUPNAME);
                        spaceHelper.bind(parentid_index, PARENTID);
                        spaceHelper.bind(function_index, FUNCTION);
                        spaceHelper.bind(colorcode_index, COLORNAME);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;



            // Two String columns per location row: the id and the name.
            case ALLDATA_LOCATION:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "location");



                Integer locationid_index = spaceHelper.getColumnIndex("locationid");
                Integer locationname_index = spaceHelper.getColumnIndex("locationname");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // A missing key gives null for a String, which is bound as-is, so a row
                        // with no LOCATIONID still inserts.
                        String LOCATIONID = (String) values[i].get("LOCATIONID");
                        String LOCATIONNAME = (String) values[i].get("LOCATIONNAME");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(locationid_index, LOCATIONID);
                        spaceHelper.bind(locationname_index, LOCATIONNAME);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;


            // Three String columns per activity row.
            case ALLDATA_ACTIVITY:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "activity");



                Integer activityid_index = spaceHelper.getColumnIndex("activityid");
                Integer activitytypeid_index = spaceHelper.getColumnIndex("activitytypeid");
                Integer activityname_index = spaceHelper.getColumnIndex("activityname");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // All three values are Strings, including the two ids, so Integer ids
                        // stored by the caller fail the cast.
                        String ACTIVITYID = (String) values[i].get("ACTIVITYID");
                        String ACTIVITYTYPEID = (String) values[i].get("ACTIVITYTYPEID");
                        String ACTIVITYNAME = (String) values[i].get("ACTIVITYNAME");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(activityid_index, ACTIVITYID);
                        spaceHelper.bind(activitytypeid_index, ACTIVITYTYPEID);
                        spaceHelper.bind(activityname_index, ACTIVITYNAME);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;


            // Two String columns per activity type row.
            case ALLDATA_ACTIVITYTYPE:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "activitytype");



                Integer activitytypeid_index = spaceHelper.getColumnIndex("activitytypeid");
                Integer activitytypename_index = spaceHelper.getColumnIndex("activitytypename");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // The key is read under the exact spelling ACTIVITYTYTPEID. A value stored
                        // as ACTIVITYTYPEID is not found, so this column receives null.
                        String ACTIVITYTYTPEID = (String) values[i].get("ACTIVITYTYTPEID");
                        String ACTIVITYTYPENAME = (String) values[i].get("ACTIVITYTYPENAME");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(activitytypeid_index, ACTIVITYTYTPEID);
                        spaceHelper.bind(activitytypename_index, ACTIVITYTYPENAME);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // Three String columns per person row: the id and the two name parts.
            case ALLDATA_PERSON:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "person");



                Integer personid_index = spaceHelper.getColumnIndex("personid");
                Integer personfirstname_index = spaceHelper.getColumnIndex("personfirstname");
                Integer personlastname_index = spaceHelper.getColumnIndex("personlastname");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // Same rule as the other String-only branches: a missing key binds null
                        // and does not throw.
                        String PERSONID = (String) values[i].get("PERSONID");
                        String PERSONFIRSTNAME = (String) values[i].get("PERSONFIRSTNAME");
                        String PERSONLASTNAME = (String) values[i].get("PERSONLASTNAME");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(personid_index, PERSONID);
                        spaceHelper.bind(personfirstname_index, PERSONFIRSTNAME);
                        spaceHelper.bind(personlastname_index, PERSONLASTNAME);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;


            // Six columns per timesheet row. Only the activity id is numeric; the person id, dates
            // and vehicle fields are Strings.
            case ALLDATA_TIMESHEET:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "timesheet");



                Integer activityid_index = spaceHelper.getColumnIndex("activityid");
                Integer personid_index = spaceHelper.getColumnIndex("personid");
                Integer startdate_index = spaceHelper.getColumnIndex("startdate");
                Integer stopdate_index = spaceHelper.getColumnIndex("stopdate");
                Integer vehicleid_index = spaceHelper.getColumnIndex("vehicleid");
                Integer vehiclename_index = spaceHelper.getColumnIndex("vehiclename");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // Unlike the activity branch, where the activity id is a String, here it
                        // must be an Integer, and a missing key throws NullPointerException on
                        // unboxing.
                        int TIMESHEET_ACTIVITYID = (Integer) values[i].get("TIMESHEET_ACTIVITYID");
                        String TIMESHEET_PERSONID = (String) values[i].get("TIMESHEET_PERSONID");
                        // The start and stop dates are Strings here, unlike the long time values
                        // in the task and message branches.
                        String TIMESHEET_STARTDATE = (String) values[i].get("TIMESHEET_STARTDATE");
                        String TIMESHEET_STOPDATE = (String) values[i].get("TIMESHEET_STOPDATE");
                        String TIMESHEET_VEHICLEID = (String) values[i].get("TIMESHEET_VEHICLEID");
                        String TIMESHEET_VEHICLENAME = (String) values[i].get("TIMESHEET_VEHICLENAME");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(activityid_index, TIMESHEET_ACTIVITYID);
                        spaceHelper.bind(personid_index, TIMESHEET_PERSONID);
                        spaceHelper.bind(startdate_index, TIMESHEET_STARTDATE);
                        spaceHelper.bind(stopdate_index, TIMESHEET_STOPDATE);
                        spaceHelper.bind(vehicleid_index, TIMESHEET_VEHICLEID);
                        spaceHelper.bind(vehiclename_index, TIMESHEET_VEHICLENAME);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // Three String columns per package row, read from PACKAGING-prefixed keys.
            case ALLDATA_PACKAGE:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "package");



                // The keys and columns differ: PACKAGINGTYPEID fills packagetypeid, PACKAGINGTYPE
                // fills packagename and PACKAGINGMAXIMUM fills packagemaximum.
                Integer packagetypeid_index = spaceHelper.getColumnIndex("packagetypeid");
                Integer packagename_index = spaceHelper.getColumnIndex("packagename");
                Integer packagemaximum_index = spaceHelper.getColumnIndex("packagemaximum");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        String PACKAGINGTYPEID = (String) values[i].get("PACKAGINGTYPEID");
                        String PACKAGINGTYPE = (String) values[i].get("PACKAGINGTYPE");
                        // The maximum is read as a String even though it names a quantity, so an
                        // Integer stored here throws ClassCastException.
                        String PACKAGINGMAXIMUM = (String) values[i].get("PACKAGINGMAXIMUM");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(packagetypeid_index, PACKAGINGTYPEID);
                        spaceHelper.bind(packagename_index, PACKAGINGTYPE);
                        spaceHelper.bind(packagemaximum_index, PACKAGINGMAXIMUM);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;


            // Two String columns per asset type row.
            case ALLDATA_ASSETTYPE:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "assettype");



                Integer assettypeid_index = spaceHelper.getColumnIndex("assettypeid");
                Integer assettypename_index = spaceHelper.getColumnIndex("assettypename");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        String ASSETTYPEID = (String) values[i].get("ASSETTYPEID");
                        String ASSETTYPENAME = (String) values[i].get("ASSETTYPENAME");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(assettypeid_index, ASSETTYPEID);
                        spaceHelper.bind(assettypename_index, ASSETTYPENAME);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // Six columns per asset row: ASSETID and ASSET_STATUS are unboxed to int,
            // ASSET_TIMESTAMP to long, and the rest are Strings.
            case ALLDATA_ASSET:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "asset");



                Integer assetid_index = spaceHelper.getColumnIndex("assetid");
                Integer asset_index = spaceHelper.getColumnIndex("asset");
                Integer assettimestamp_index = spaceHelper.getColumnIndex("assettimestamp");
                Integer assetstatus_index = spaceHelper.getColumnIndex("assetstatus");
                Integer assettypeid_index = spaceHelper.getColumnIndex("assettypeid");
                Integer assetdescription_index = spaceHelper.getColumnIndex("assetdescription");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        int ASSETID = (Integer) values[i].get("ASSETID");
                        String ASSET = (String) values[i].get("ASSET");
                        // The timestamp must be stored as Long; an Integer here fails the cast.
                        long ASSET_TIMESTAMP = (Long) values[i].get("ASSET_TIMESTAMP");
                        int ASSET_STATUS = (Integer) values[i].get("ASSET_STATUS");
                        String ASSET_TYPEID = (String) values[i].get("ASSET_TYPEID");
                        String ASSET_DESCRIPTION = (String) values[i].get("ASSET_DESCRIPTION");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(assetid_index, ASSETID);
                        spaceHelper.bind(asset_index, ASSET);
                        spaceHelper.bind(assettimestamp_index, ASSET_TIMESTAMP);
                        spaceHelper.bind(assetstatus_index, ASSET_STATUS);
                        spaceHelper.bind(assettypeid_index, ASSET_TYPEID);
                        spaceHelper.bind(assetdescription_index, ASSET_DESCRIPTION);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // Thirteen columns per asset history row, mixing int, long, double, boolean and String
            // values.
            case ALLDATA_ASSETH:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "assethistory");



                Integer assethid_index = spaceHelper.getColumnIndex("assethid");
                Integer assethname_index = spaceHelper.getColumnIndex("assethname");
                Integer assethtypename_index = spaceHelper.getColumnIndex("assethtypename");
                Integer assethdropoff_index = spaceHelper.getColumnIndex("assethdropoff");
                Integer assethlatitude_index = spaceHelper.getColumnIndex("assethlatitude");
                Integer assethlongitude_index = spaceHelper.getColumnIndex("assethlongitude");
                Integer assethlocationid_index = spaceHelper.getColumnIndex("assethlocationid");
                Integer assethtimestamp_index = spaceHelper.getColumnIndex("assethtimestamp");
                Integer assethvehicleid_index = spaceHelper.getColumnIndex("assethvehicleid");
                Integer assethtaskid_index = spaceHelper.getColumnIndex("assethtaskid");
                Integer assethstatus_index = spaceHelper.getColumnIndex("assethstatus");
                Integer assethtypeid_index = spaceHelper.getColumnIndex("assethtypeid");
                Integer assethhistoryid_index = spaceHelper.getColumnIndex("assethhistoryid");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // ASSETHID, ASSETH_LOCATIONID, ASSETH_VEHICLEID, ASSETH_TASKID,
                        // ASSETH_STATUS and ASSETH_HISTORYID are unboxed to int, so each must be a
                        // present Integer.
                        int ASSETHID = (Integer) values[i].get("ASSETHID");
                        String ASSETH_NAME = (String) values[i].get("ASSETH_NAME");
                        String ASSETH_TYPENAME = (String) values[i].get("ASSETH_TYPENAME");
                        // The drop-off flag must be Boolean and is bound as 1 or 0.
                        boolean ASSETH_DROPOFF = (Boolean) values[i].get("ASSETH_DROPOFF");
                        // Coordinates are Doubles here, as in the vehicle branch and unlike the
                        // String coordinates of the task and package history branches.
                        double ASSETH_LATITUDE = (Double) values[i].get("ASSETH_LATITUDE");
                        double ASSETH_LONGITUDE = (Double) values[i].get("ASSETH_LONGITUDE");
                        int ASSETH_LOCATIONID = (Integer) values[i].get("ASSETH_LOCATIONID");
                        long ASSETH_TIMESTAMP = (Long) values[i].get("ASSETH_TIMESTAMP");
                        int ASSETH_VEHICLEID = (Integer) values[i].get("ASSETH_VEHICLEID");
                        int ASSETH_TASKID = (Integer) values[i].get("ASSETH_TASKID");
                        int ASSETH_STATUS = (Integer) values[i].get("ASSETH_STATUS");
                        // The type id is a String while the other ids are ints, so the caller must
                        // store it as a String.
                        String ASSETH_TYPEID = (String) values[i].get("ASSETH_TYPEID");
                        int ASSETH_HISTORYID = (Integer) values[i].get("ASSETH_HISTORYID");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(assethid_index, ASSETHID);
                        spaceHelper.bind(assethname_index, ASSETH_NAME);
                        spaceHelper.bind(assethtypename_index, ASSETH_TYPENAME);
                        spaceHelper.bind(assethdropoff_index, ASSETH_DROPOFF);
                        spaceHelper.bind(assethlatitude_index, ASSETH_LATITUDE);
                        spaceHelper.bind(assethlongitude_index, ASSETH_LONGITUDE);
                        spaceHelper.bind(assethlocationid_index, ASSETH_LOCATIONID);
                        spaceHelper.bind(assethtimestamp_index, ASSETH_TIMESTAMP);
                        spaceHelper.bind(assethvehicleid_index, ASSETH_VEHICLEID);
                        spaceHelper.bind(assethtaskid_index, ASSETH_TASKID);
                        spaceHelper.bind(assethstatus_index, ASSETH_STATUS);
                        spaceHelper.bind(assethtypeid_index, ASSETH_TYPEID);
                        spaceHelper.bind(assethhistoryid_index, ASSETH_HISTORYID);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // Twenty-three columns per moment row. The columns carry an m_ prefix, and the keys a
            // MOMENT_ or MOMENT_TASK_ prefix.
            case ALLDATA_MOMENT:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "moment");



                // The first fourteen indexes are the m_mom_ columns describing the moment; the
                // rest, from m_taskid on, copy task fields into the same row.
                Integer moment_startdate_index = spaceHelper.getColumnIndex("m_mom_startdate");
                Integer moment_enddate_index = spaceHelper.getColumnIndex("m_mom_enddate");
                Integer moment_startloc_index = spaceHelper.getColumnIndex("m_mom_startloc");
                Integer moment_stoploc_index = spaceHelper.getColumnIndex("m_mom_stoploc");
                Integer moment_momtype_index = spaceHelper.getColumnIndex("m_mom_momtype");
                Integer moment_distance_index = spaceHelper.getColumnIndex("m_mom_distance");
                Integer moment_starttime_index = spaceHelper.getColumnIndex("m_mom_starttime");
                Integer moment_endtime_index = spaceHelper.getColumnIndex("m_mom_endtime");
                Integer moment_activity_index = spaceHelper.getColumnIndex("m_mom_activity");
                Integer moment_privacy_index = spaceHelper.getColumnIndex("m_mom_privacy");
                Integer moment_startlat_index = spaceHelper.getColumnIndex("m_mom_startlat");
                Integer moment_startlong_index = spaceHelper.getColumnIndex("m_mom_startlong");
                Integer moment_stoplat_index = spaceHelper.getColumnIndex("m_mom_stoplat");
                Integer moment_stoplong_index = spaceHelper.getColumnIndex("m_mom_stoplong");
                Integer taskid_index = spaceHelper.getColumnIndex("m_taskid");
                Integer subject_index = spaceHelper.getColumnIndex("m_subject");
                Integer taskstatus_index = spaceHelper.getColumnIndex("m_taskstatus");
                Integer creationdate_index = spaceHelper.getColumnIndex("m_creationdate");
                Integer scheduledtime_index = spaceHelper.getColumnIndex("m_scheduledtime");
                Integer issignature_index = spaceHelper.getColumnIndex("m_issignature");
                Integer smsnotificationnumber_index = spaceHelper.getColumnIndex("m_smsnotificationnumber");
                Integer signee_index = spaceHelper.getColumnIndex("m_signee");
                Integer description_index = spaceHelper.getColumnIndex("m_description");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // The start and end dates must be Longs, while the start and end times
                        // below are Strings, so both forms of the same moment are stored.
                        long MOMENT_STARTDATE = (Long) values[i].get("MOMENT_STARTDATE");
                        long MOMENT_ENDDATE = (Long) values[i].get("MOMENT_ENDDATE");
                        String MOMENT_STARTLOC = (String) values[i].get("MOMENT_STARTLOC");
                        String MOMENT_STOPLOC = (String) values[i].get("MOMENT_STOPLOC");
                        // The moment type is unboxed to int and the privacy flag to boolean; both
                        // throw if their key is missing.
                        int MOMENT_MOMTYPE = (Integer) values[i].get("MOMENT_MOMTYPE");
                        String MOMENT_DISTANCE = (String) values[i].get("MOMENT_DISTANCE");
                        String MOMENT_STARTTIME = (String) values[i].get("MOMENT_STARTTIME");
                        String MOMENT_ENDTIME = (String) values[i].get("MOMENT_ENDTIME");
                        String MOMENT_ACTIVITY = (String) values[i].get("MOMENT_ACTIVITY");
                        boolean MOMENT_PRIVACY = (Boolean) values[i].get("MOMENT_PRIVACY");
                        String MOMENT_STARTLAT = (String) values[i].get("MOMENT_STARTLAT");
                        String MOMENT_STARTLONG = (String) values[i].get("MOMENT_STARTLONG");
                        String MOMENT_STOPLAT = (String) values[i].get("MOMENT_STOPLAT");
                        String MOMENT_STOPLONG = (String) values[i].get("MOMENT_STOPLONG");
                        String MOMENT_TASK_ID = (String) values[i].get("MOMENT_TASK_ID");
                        String MOMENT_TASK_SUBJECT = (String) values[i].get("MOMENT_TASK_SUBJECT");
                        // The copied task fields are Strings here, including the status and
                        // creation date that are int and long in the task branch, so a task row's
                        // values cannot be copied in unchanged.
                        String MOMENT_TASK_TASKSTATUS = (String) values[i].get("MOMENT_TASK_TASKSTATUS");
                        String MOMENT_TASK_CREATION_DATE = (String) values[i].get("MOMENT_TASK_CREATION_DATE");
                        String MOMENT_TASK_SCHEDULEDTIME = (String) values[i].get("MOMENT_TASK_SCHEDULEDTIME");
                        // The copied signature flag must be Boolean and is bound as 1 or 0.
                        boolean MOMENT_TASK_ISSIGNATURE = (Boolean) values[i].get("MOMENT_TASK_ISSIGNATURE");
                        String MOMENT_TASK_SMSNOTIFICATIONNUMBER = (String) values[i].get("MOMENT_TASK_SMSNOTIFICATIONNUMBER");
                        String MOMENT_TASK_SIGNEE = (String) values[i].get("MOMENT_TASK_SIGNEE");
                        String MOMENT_TASK_DESCRIPTION = (String) values[i].get("MOMENT_TASK_DESCRIPTION");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(moment_startdate_index, MOMENT_STARTDATE);
                        spaceHelper.bind(moment_enddate_index, MOMENT_ENDDATE);
                        spaceHelper.bind(moment_startloc_index, MOMENT_STARTLOC);
                        spaceHelper.bind(moment_stoploc_index, MOMENT_STOPLOC);
                        spaceHelper.bind(moment_momtype_index, MOMENT_MOMTYPE);
                        spaceHelper.bind(moment_distance_index, MOMENT_DISTANCE);
                        spaceHelper.bind(moment_starttime_index, MOMENT_STARTTIME);
                        spaceHelper.bind(moment_endtime_index, MOMENT_ENDTIME);
                        spaceHelper.bind(moment_activity_index, MOMENT_ACTIVITY);
                        spaceHelper.bind(moment_privacy_index, MOMENT_PRIVACY);
                        spaceHelper.bind(moment_startlat_index, MOMENT_STARTLAT);
                        spaceHelper.bind(moment_startlong_index, MOMENT_STARTLONG);
                        spaceHelper.bind(moment_stoplat_index, MOMENT_STOPLAT);
                        spaceHelper.bind(moment_stoplong_index, MOMENT_STOPLONG);
                        spaceHelper.bind(taskid_index, MOMENT_TASK_ID);
                        spaceHelper.bind(subject_index, MOMENT_TASK_SUBJECT);
                        spaceHelper.bind(taskstatus_index, MOMENT_TASK_TASKSTATUS);
                        spaceHelper.bind(creationdate_index, MOMENT_TASK_CREATION_DATE);
                        spaceHelper.bind(scheduledtime_index, MOMENT_TASK_SCHEDULEDTIME);
                        spaceHelper.bind(issignature_index, MOMENT_TASK_ISSIGNATURE);
                        spaceHelper.bind(smsnotificationnumber_index, MOMENT_TASK_SMSNOTIFICATIONNUMBER);
                        spaceHelper.bind(signee_index, MOMENT_TASK_SIGNEE);
                        spaceHelper.bind(description_index, MOMENT_TASK_DESCRIPTION);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // Twelve String columns per delivery sheet row.
            case ALLDATA_DELIVERYSHEET:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "deliverysheet");



                Integer deliverysheetid_index = spaceHelper.getColumnIndex("deliverysheetid");
                Integer taskid_index = spaceHelper.getColumnIndex("taskid");
                // Several index names end in id while the columns do not: product,
                // scheduledquantity, realquantity, measurement, ordernumber and the address
                // columns are filled from keys such as PRODUCTID and SCHEDULEDQTAID.
                Integer productid_index = spaceHelper.getColumnIndex("product");
                Integer scheduledqtaid_index = spaceHelper.getColumnIndex("scheduledquantity");
                Integer realqtaid_index = spaceHelper.getColumnIndex("realquantity");
                Integer measurementid_index = spaceHelper.getColumnIndex("measurement");
                Integer ordernumberid_index = spaceHelper.getColumnIndex("ordernumber");
                Integer streetid_index = spaceHelper.getColumnIndex("street");
                Integer housenumberid_index = spaceHelper.getColumnIndex("housenumber");
                Integer cityid_index = spaceHelper.getColumnIndex("city");
                Integer zipcodeid_index = spaceHelper.getColumnIndex("zipcode");
                Integer countryid_index = spaceHelper.getColumnIndex("country");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // Every value is read as a String, so numeric quantities must be stored as
                        // text by the caller.
                        String DELIVERYSHEETID = (String) values[i].get("DELIVERYSHEETID");
                        String TASKID = (String) values[i].get("TASKID");
                        String PRODUCTID = (String) values[i].get("PRODUCTID");
                        String SCHEDULEDQTAID = (String) values[i].get("SCHEDULEDQTAID");
                        String REALQTAID = (String) values[i].get("REALQTAID");
                        String MEASUREMENTID = (String) values[i].get("MEASUREMENTID");
                        String ORDERNUMBERID = (String) values[i].get("ORDERNUMBERID");
                        String STREETID = (String) values[i].get("STREETID");
                        String HOUSENUMBERID = (String) values[i].get("HOUSENUMBERID");
                        String CITYID = (String) values[i].get("CITYID");
                        String ZIPCODEID = (String) values[i].get("ZIPCODEID");
                        String COUNTRYID = (String) values[i].get("COUNTRYID");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(deliverysheetid_index, DELIVERYSHEETID);
                        spaceHelper.bind(taskid_index, TASKID);
                        spaceHelper.bind(productid_index, PRODUCTID);
                        spaceHelper.bind(scheduledqtaid_index, SCHEDULEDQTAID);
                        spaceHelper.bind(realqtaid_index, REALQTAID);
                        spaceHelper.bind(measurementid_index, MEASUREMENTID);
                        spaceHelper.bind(ordernumberid_index, ORDERNUMBERID);
                        spaceHelper.bind(streetid_index, STREETID);
                        spaceHelper.bind(housenumberid_index, HOUSENUMBERID);
                        spaceHelper.bind(cityid_index, CITYID);
                        spaceHelper.bind(zipcodeid_index, ZIPCODEID);
                        spaceHelper.bind(countryid_index, COUNTRYID);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // Eighteen String columns per package history row, read from keys with a PCKH_ prefix.
            case ALLDATA_PACKAGEH:
            {
                DatabaseUtils.InsertHelper spaceHelper = new DatabaseUtils.InsertHelper(db, "packagehistory");



                // The column packagehlocation_leg_descr is filled from the shorter key
                // PCKH_LOC_LEG_DESCR; the other keys follow the column name after the prefix.
                Integer packagehhistoryid_index = spaceHelper.getColumnIndex("packagehhistoryid");
                Integer packagehtypeid_index = spaceHelper.getColumnIndex("packagehtypeid");
                Integer packagehtype_index = spaceHelper.getColumnIndex("packagehtype");
                Integer packagehaddress_index = spaceHelper.getColumnIndex("packagehaddress");
                Integer packagehdropoff_index = spaceHelper.getColumnIndex("packagehdropoff");
                Integer packagehlatitude_index = spaceHelper.getColumnIndex("packagehlatitude");
                Integer packagehlongitude_index = spaceHelper.getColumnIndex("packagehlongitude");
                Integer packagehlocationid_index = spaceHelper.getColumnIndex("packagehlocationid");
                Integer packagehlocation_leg_descr_index = spaceHelper.getColumnIndex("packagehlocation_leg_descr");
                Integer packagehperson_index = spaceHelper.getColumnIndex("packagehperson");
                Integer packagehpersonid_index = spaceHelper.getColumnIndex("packagehpersonid");
                Integer packagehpickup_index = spaceHelper.getColumnIndex("packagehpickup");
                Integer packagehtimestamp_index = spaceHelper.getColumnIndex("packagehtimestamp");
                Integer packagehtotal_index = spaceHelper.getColumnIndex("packagehtotal");
                Integer packagehvehicleid_index = spaceHelper.getColumnIndex("packagehvehicleid");
                Integer packagehvehicle_index = spaceHelper.getColumnIndex("packagehvehicle");
                Integer packagehmaximum_index = spaceHelper.getColumnIndex("packagehmaximum");
                Integer packagehtaskid_index = spaceHelper.getColumnIndex("packagehtaskid");



                db.beginTransaction();
                try {

                    numInsertions = values.length;
                    for (int i=0 ; i<values.length ; i++) {

                        // All values, including coordinates, timestamp and totals, are read as
                        // Strings, so none of them may be stored as a number.
                        String PCKH_HISTORYID = (String) values[i].get("PCKH_HISTORYID");
                        String PCKH_TYPEID = (String) values[i].get("PCKH_TYPEID");
                        String PCKH_TYPE = (String) values[i].get("PCKH_TYPE");
                        String PCKH_ADDRESS = (String) values[i].get("PCKH_ADDRESS");
                        String PCKH_DROPOFF = (String) values[i].get("PCKH_DROPOFF");
                        String PCKH_LATITUDE = (String) values[i].get("PCKH_LATITUDE");
                        String PCKH_LONGITUDE = (String) values[i].get("PCKH_LONGITUDE");
                        String PCKH_LOCATIONID = (String) values[i].get("PCKH_LOCATIONID");
                        String PCKH_LOC_LEG_DESCR = (String) values[i].get("PCKH_LOC_LEG_DESCR");
                        String PCKH_PERSON = (String) values[i].get("PCKH_PERSON");
                        String PCKH_PERSONID = (String) values[i].get("PCKH_PERSONID");
                        String PCKH_PICKUP = (String) values[i].get("PCKH_PICKUP");
                        String PCKH_TIMESTAMP = (String) values[i].get("PCKH_TIMESTAMP");
                        String PCKH_TOTAL = (String) values[i].get("PCKH_TOTAL");
                        String PCKH_VEHICLEID = (String) values[i].get("PCKH_VEHICLEID");
                        String PCKH_VEHICLE = (String) values[i].get("PCKH_VEHICLE");
                        String PCKH_MAXIMUM = (String) values[i].get("PCKH_MAXIMUM");
                        String PCKH_TASKID = (String) values[i].get("PCKH_TASKID");


                        spaceHelper.prepareForInsert();
                        spaceHelper.bind(packagehhistoryid_index, PCKH_HISTORYID);
                        spaceHelper.bind(packagehtypeid_index, PCKH_TYPEID);
                        spaceHelper.bind(packagehtype_index, PCKH_TYPE);
                        spaceHelper.bind(packagehaddress_index, PCKH_ADDRESS);
                        spaceHelper.bind(packagehdropoff_index, PCKH_DROPOFF);
                        spaceHelper.bind(packagehlatitude_index, PCKH_LATITUDE);
                        spaceHelper.bind(packagehlongitude_index, PCKH_LONGITUDE);
                        spaceHelper.bind(packagehlocationid_index, PCKH_LOCATIONID);
                        spaceHelper.bind(packagehlocation_leg_descr_index, PCKH_LOC_LEG_DESCR);
                        spaceHelper.bind(packagehperson_index, PCKH_PERSON);
                        spaceHelper.bind(packagehpersonid_index, PCKH_PERSONID);
                        spaceHelper.bind(packagehpickup_index, PCKH_PICKUP);
                        spaceHelper.bind(packagehtimestamp_index, PCKH_TIMESTAMP);
                        spaceHelper.bind(packagehtotal_index, PCKH_TOTAL);
                        spaceHelper.bind(packagehvehicleid_index, PCKH_VEHICLEID);
                        spaceHelper.bind(packagehvehicle_index, PCKH_VEHICLE);
                        spaceHelper.bind(packagehmaximum_index, PCKH_MAXIMUM);
                        spaceHelper.bind(packagehtaskid_index, PCKH_TASKID);


                        spaceHelper.execute();

                    }
                    db.setTransactionSuccessful();

                } finally {
                    db.endTransaction();
                    spaceHelper.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);


            }
            break;

            // No rows are written and no notification is sent. Returning 0 lets the caller detect
            // an unsupported path, which would otherwise silently write nothing.
            default:
                numInsertions = 0;
                break;
        }
        // Either values.length after a committed batch or 0 from the default branch. An empty
        // array in a supported branch also gives 0, but still opens and commits an empty
        // transaction and sends a notification.
        return numInsertions;
    }

    /**
     * Runs querystring exactly as given, with no bind arguments, through the provider's helper,
     * which is built from c only when none exists yet. The cursor has no notification URI, and the
     * caller must close it. Returns null when
     * the SQL throws SQLException.
     */
    public Cursor rawquery(String querystring,Context c) {
        // Lets the method be used before the framework has called onCreate. Once set, the helper
        // is kept, and later calls ignore their Context argument.
        if (database == null) {
            database = new BelbeLorDbHelper(c);
        }
        // A writable handle is used even for reads, as in query below, so one helper serves both.
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        Cursor cursor;
        try
        {
            // The SQL runs as given with no bind arguments, so any values must already be written
            // into querystring.
            cursor=sqlDB.rawQuery(querystring, null);
            return cursor;
        } catch (SQLException e) {
            // Appending an empty string turns a null exception message into the text null, so
            // Log.e always receives a non-null message.
            Log.e("Exception on query:-", e.getMessage() + "");
            return null;
        }

    }


    /**
     * Resolves the URI to a table, validates the projection against the known column names and
     * runs the query through SQLiteQueryBuilder with no grouping. Every ALLDATA code is supported;
     * of the single-row codes only the vehicle one is, and any other throws
     * IllegalArgumentException. The returned cursor is registered for change notifications on the
     * request URI.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        // Runs before the URI is matched, so a projection with an unknown column throws "Unknown
        // columns in projection" even when the URI itself is unsupported. A null projection passes
        // and selects all columns.
        checkColumns(projection);
        // Set the table
        switch (sURIMatcher.match(uri)) {
            case ALLDATA_VEHICLE:
                queryBuilder.setTables("last_unitvehicle");
                checkColumns(projection);
                break;

            // Adds the id from the path to the WHERE clause. For .../last_unitvehicle/42 with
            // selection "last_velocity>?", the builder produces (last_unit_id=42) AND
            // (last_velocity>?).
            case SINGLE_ROW_VEHICLE:
                queryBuilder.setTables("last_unitvehicle");
                // getLastPathSegment returns the digits matched by #, so the appended clause
                // compares against a plain number.
                queryBuilder.appendWhere("last_unit_id" + "=" + uri.getLastPathSegment());
                break;

            case ALLDATA_TASK:
                queryBuilder.setTables("task");
                checkColumns(projection);
                break;

            case ALLDATA_MESSAGE:
                queryBuilder.setTables("message");
                checkColumns(projection);
                break;


            // The event path reads eventTable, matching delete, insert and update.
            case ALLDATA_EVENT:
                queryBuilder.setTables("eventTable");
                checkColumns(projection);
                break;

            case ALLDATA_GROUP:
                queryBuilder.setTables("groupunit");
                checkColumns(projection);
                break;

            case ALLDATA_LOCATION:
                queryBuilder.setTables("location");
                checkColumns(projection);
                break;

            case ALLDATA_ACTIVITY:
                queryBuilder.setTables("activity");
                checkColumns(projection);
                break;

            case ALLDATA_ACTIVITYTYPE:
                queryBuilder.setTables("activitytype");
                checkColumns(projection);
                break;

            case ALLDATA_PERSON:
                queryBuilder.setTables("person");
                checkColumns(projection);
                break;

            case ALLDATA_TIMESHEET:
                queryBuilder.setTables("timesheet");
                checkColumns(projection);
                break;

            case ALLDATA_PACKAGE:
                queryBuilder.setTables("package");
                checkColumns(projection);
                break;

            case ALLDATA_PACKAGELOAD:
                queryBuilder.setTables("packageload");
                checkColumns(projection);
                break;

            case ALLDATA_ASSETTYPE:
                queryBuilder.setTables("assettype");
                checkColumns(projection);
                break;

            case ALLDATA_ASSET:
                queryBuilder.setTables("asset");
                checkColumns(projection);
                break;

            case ALLDATA_ASSETH:
                queryBuilder.setTables("assethistory");
                checkColumns(projection);
                break;

            case ALLDATA_SIGNATURE:
                queryBuilder.setTables("signature");
                checkColumns(projection);
                break;

            case ALLDATA_MOMENT:
                queryBuilder.setTables("moment");
                checkColumns(projection);
                break;

            case ALLDATA_DELIVERYSHEET:
                queryBuilder.setTables("deliverysheet");
                checkColumns(projection);
                break;

            case ALLDATA_PACKAGEH:
                queryBuilder.setTables("packagehistory");
                checkColumns(projection);
                break;

            case ALLDATA_HERELOC:
                queryBuilder.setTables("herelocation");
                checkColumns(projection);
                break;

            case ALLDATA_TASKSET:
                queryBuilder.setTables("tasgroupsettings");
                checkColumns(projection);
                break;

            // Unmatched URIs and every single-row code except the vehicle one end here, before the
            // database is opened.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // The database is opened only after the URI is accepted, unlike delete, which opens it
        // first.
        SQLiteDatabase db = database.getWritableDatabase();
        // Passes null for both groupBy and having, so sortOrder, when non-null, is the only clause
        // added after WHERE.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Updates rows in the table chosen by the URI code with the given values, selection and
     * arguments, and returns the count SQLite reports. Eleven directory codes are supported. The
     * task, message and asset history single-row codes are accepted but update nothing. Every
     * other code throws IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase sqlDB = database.getWritableDatabase();

        int rowsUpdated = 0;

        // Directory branches pass the selection through; a null selection updates every row of the
        // table.
        switch (sURIMatcher.match(uri)) {
            case ALLDATA_TASK:
                rowsUpdated = sqlDB.update("task", values, selection,
                        selectionArgs);
                break;
            // Accepted without error but no row is written, and since the count stays 0 no
            // notification is sent.
            case SINGLE_ROW_TASK:
                rowsUpdated = 0;
                break;
            case ALLDATA_MESSAGE:
                rowsUpdated = sqlDB.update("message", values, selection,
                        selectionArgs);
                break;
            case SINGLE_ROW_MESSAGE:
                rowsUpdated = 0;
                break;
            case ALLDATA_EVENT:
                rowsUpdated = sqlDB.update("eventTable", values, selection,
                        selectionArgs);
                break;
            case ALLDATA_MOMENT:
                rowsUpdated = sqlDB.update("moment", values, selection,
                        selectionArgs);
                break;
            case ALLDATA_DELIVERYSHEET:
                rowsUpdated = sqlDB.update("deliverysheet", values, selection,
                        selectionArgs);
                break;
            case ALLDATA_PACKAGEH:
                rowsUpdated = sqlDB.update("packagehistory", values, selection,
                        selectionArgs);
                break;
            case ALLDATA_ASSETH:
                rowsUpdated = sqlDB.update("assethistory", values, selection,
                        selectionArgs);
                break;
            case ALLDATA_HERELOC:
                rowsUpdated = sqlDB.update("herelocation", values, selection,
                        selectionArgs);
                break;
            case SINGLE_ROW_ASSETH:
                rowsUpdated = 0;
                break;
            case ALLDATA_SIGNATURE:
                rowsUpdated = sqlDB.update("signature", values, selection,
                        selectionArgs);
                break;

            case ALLDATA_TASKSET:
                rowsUpdated = sqlDB.update("tasgroupsettings", values, selection,
                        selectionArgs);
                break;
            // Covers unmatched URIs and the directory paths with no update branch (vehicle, group,
            // location, activity, activitytype, person, timesheet, package, packageload, assettype
            // and asset).
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Unlike delete, which always notifies, update notifies only when at least one row
        // changed, so a no-op update does not make cursors reload.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Rejects a projection that names a column outside a fixed list. It throws
     * IllegalArgumentException and leaves the query unchanged when it passes.
     */
    private void checkColumns(String[] projection) {

        // One union of column names for all tables, not tied to the URI. The check therefore only
        // rejects names that appear in no table's list; a column from another table passes here
        // and is left to SQLite. Duplicates such as _id and taskid are harmless because the list
        // is loaded into a set below.
        String[] available = {"_id", "last_companyid", "last_portsetting", "last_drivername",
                "last_input_port", "last_latitude", "last_longitude", "last_location",
                "last_output_port", "last_sensordata", "last_time_indicator", "last_unit_id",
                "last_vehicle_id", "last_vehiclename", "last_velocity", "last_groupid",

                "_id", "taskid", "subject", "task", "taskstatus", "senderid", "unitid",
                "creationdate", "datetobesent", "datesent", "longitude", "latitude", "street",
                "housenumber", "city", "zipcode", "country", "timeexecuted", "sendername",
                "vehiclename", "scheduledtime", "scheduledplus", "scheduledminus", "viapoints",
                "locationid", "locationname", "ispackaging", "isassets", "isremark", "issignature",
                "remark", "smsnotificationnumber", "signee", "timestarted", "isattach",
                "referencenumber", "taskstatusmodified", "sequencenumber", "status", "formid",
                "formitemvalue",

                "creationdate", "datesent", "deleteddate", "direction", "messageid", "message",
                "modifieddate", "receiverid", "senderid", "state", "unitid",

                "eventid", "fld7", "fld8", "fld11", "fld9", "fld2", "fld6", "fld12", "fld4",
                "fld3", "fld10", "fld5",

                "groupid", "groupname", "parentid", "function", "colorcode",

                "locationid", "locationname",

                "_id", "activityid", "personid", "startdate", "stopdate", "vehicleid",
                "vehiclename",

                "_id", "personid", "personfirstname", "personlastname",

                "_id", "activitytypeid", "activitytypename",

                "_id", "activityid", "activitytypeid", "activityname",

                "_id", "packageid", "packagetypeid", "packagename", "packagemaximum",

                "_id", "packageldropoff", "packagelpickup", "packageltaskid", "packageltimestamp",
                "packageltypeid",

                "assettypeid", "assettypename",

                "assetid", "asset", "assettimestamp", "assetstatus", "assettypeid",
                "assetdescription",

                "assethid", "assethname", "assethtypename", "assethdropoff", "assethlatitude",
                "assethlongitude", "assethtimestamp", "assethhistoryid", "assethvehicleid",
                "assethtaskid", "assethstatus", "assethtypeid", "assethlocationid",

                "signature", "signaturetaskid", "remark", "status", "timestamp", "signaturename",

                "_id", "m_mom_startdate", "m_mom_enddate", "m_mom_startloc", "m_mom_stoploc",
                "m_mom_momtype", "m_mom_distance", "m_mom_starttime", "m_mom_endtime",
                "m_mom_activity", "m_mom_privacy", "m_mom_startlat", "m_mom_startlong",
                "m_mom_stoplat", "m_mom_stoplong", "m_taskid", "m_subject", "m_taskstatus",
                "m_creationdate", "m_scheduledtime", "m_issignature", "m_smsnotificationnumber",
                "m_signee", "m_description",

                "_id", "deliverysheetid", "taskid", "product", "scheduledquantity", "realquantity",
                "measurement", "ordernumber", "street", "housenumber", "city", "zipcode", "country",

                "_id", "packagehhistoryid", "packagehtypeid", "packagehtype", "packagehaddress",
                "packagehdropoff", "packagehlatitude", "packagehlongitude", "packagehlocationid",
                "packagehlocation_leg_descr", "packagehperson", "packagehpersonid", "packagehpickup",
                "packagehtimestamp", "packagehtotal", "packagehvehicleid", "packagehvehicle",
                "packagehmaximum", "packagehtaskid",

                "_id", "herelocationname", "herelocationaddress", "herelocationlat",
                "herelocationlng", "herelocationdist", "herelocationdistlong", "herelocationtype",

                "taskgroupsettingsid", "_id", "taskgroupsettinslocname",
                "taskgroupsettingsscheduledtime", "taskgroupsettingsexpanded"};

        // A null projection means all columns and skips the check entirely. An empty array passes
        // too, because an empty set is contained in any set.
        if (projection != null) {
            // Turning the requested names into a set removes repeats, so asking for taskid twice
            // is checked once.
            HashSet<String> requestedColumns = new HashSet<String>(
                    Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(
                    Arrays.asList(available));
            // check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                // Thrown when even one requested name is missing; for example {"taskid", "foo"}
                // fails because foo is in no table's list.
                throw new IllegalArgumentException("Unknown columns in projection");
            }
        }
    }

}
