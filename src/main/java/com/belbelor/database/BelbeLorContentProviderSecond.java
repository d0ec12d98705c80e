/*
 * Exposes seven SQLite tables (files, photo, generic, sensor_history, customstatus, form and
 * activityts3) to other components through content URIs that share one authority. Every operation
 * first resolves the URI with the static UriMatcher to a table code. It then opens the database
 * through the helper built in onCreate, runs the matching SQLite call and notifies observers of
 * the URI. Bulk inserts copy upper-case ContentValues keys into the table's columns inside one
 * transaction per call. Queries accept table URIs and single-row URIs for each table, deletes
 * accept single-row URIs only for attachments, and inserts and updates accept only table URIs.
 */
package com.belbelor.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils.InsertHelper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.HashSet;

/**
 * One helper instance, created in onCreate, is shared by every operation; each call asks it for
 * the writable database, so the first operation rather than onCreate opens the file.
 */
public class BelbeLorContentProviderSecond extends ContentProvider {

    private static final String LOG_TAG = "BelbeLorCProviderSecond";
    private static final boolean DEBUG = false;

    // Database related fields
    private BelbeLorDbHelper database;

    // used for the UriMatcher
    private static final int ALLDATA_ATTACH = 1;
    /**
     * Codes come in pairs: an odd value matches a table path alone, and the next even value
     * matches the same path followed by a numeric id, e.g. "photo" gives 3 and "photo/42" gives 4.
     */
    private static final int SINGLE_ROW_ATTACH = 2;
    private static final int ALLDATA_PHOTO = 3;
    private static final int SINGLE_ROW_PHOTO = 4;
    private static final int ALLDATA_GENERIC = 5;
    private static final int SINGLE_ROW_GENERIC = 6;
    private static final int ALLDATA_SENSOR = 7;
    private static final int SINGLE_ROW_SENSOR = 8;
    private static final int ALLDATA_CUSTOMSTATUS = 9;
    private static final int SINGLE_ROW_CUSTOMSTATUS = 10;
    private static final int ALLDATA_FORM = 11;
    private static final int SINGLE_ROW_FORM = 12;
    private static final int ALLDATA_ACTIVITYTS3 = 13;
    private static final int SINGLE_ROW_ACTIVITYTS3 = 14;

    private static final String AUTHORITY = "com.belbelor.provider2.belbelor";

    /**
     * The path segment "file" differs from the SQL table name "files"; the path only drives URI
     * matching, and every SQL call names the table directly.
     */
    private static final String ATTACH_BASE_PATH = "file";
    /**
     * Also the base for the URIs returned by insert, so a new attachment with row id 17 comes back
     * as this URI plus "/17", which the matcher maps to SINGLE_ROW_ATTACH.
     */
    public static final Uri CONTENT_URI_ATTACH = 
            Uri.parse("content://" + AUTHORITY + "/" + ATTACH_BASE_PATH);
    public static final String CONTENT_TYPE = 
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/attaches";
    public static final String CONTENT_ITEM_TYPE = 
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/attach";

    private static final String PHOTO_BASE_PATH = "photo";
    public static final Uri CONTENT_URI_PHOTO = 
            Uri.parse("content://" + AUTHORITY + "/" + PHOTO_BASE_PATH);
    public static final String CONTENT_TYPE_PHOTO = 
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/photos";
    public static final String CONTENT_ITEM_TYPE_PHOTO = 
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/photo";

    private static final String GENERIC_BASE_PATH = "generic";
    public static final Uri CONTENT_URI_GENERIC = 
            Uri.parse("content://" + AUTHORITY + "/" + GENERIC_BASE_PATH);
    public static final String CONTENT_TYPE_GENERIC = 
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/generics";
    public static final String CONTENT_ITEM_TYPE_GENERIC = 
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/generic";

    private static final String SENSOR_BASE_PATH = "sensor_history";
    public static final Uri CONTENT_URI_SENSOR = 
            Uri.parse("content://" + AUTHORITY + "/" + SENSOR_BASE_PATH);
    public static final String CONTENT_TYPE_SENSOR = 
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/sensor_historys";
    public static final String CONTENT_ITEM_TYPE_SENSOR = 
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/sensor_history";

    private static final String CUSTOMSTATUS_BASE_PATH = "customstatus";
    public static final Uri CONTENT_URI_CUSTOMSTATUS = 
            Uri.parse("content://" + AUTHORITY + "/" + CUSTOMSTATUS_BASE_PATH);
    public static final String CONTENT_TYPE_CUSTOMSTATUS = 
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/customstatuses";
    public static final String CONTENT_ITEM_TYPE_CUSTOMSTATUS = 
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/customstatus";

    private static final String FORM_BASE_PATH = "form";
    public static final Uri CONTENT_URI_FORM = 
            Uri.parse("content://" + AUTHORITY + "/" + FORM_BASE_PATH);
    public static final String CONTENT_TYPE_FORM = 
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/forms";
    public static final String CONTENT_ITEM_TYPE_FORM = 
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/form";

    private static final String ACTIVITYTS3_BASE_PATH = "activityts3";
    public static final Uri CONTENT_URI_ACTIVITYTS3 = 
            Uri.parse("content://" + AUTHORITY + "/" + ACTIVITYTS3_BASE_PATH);
    public static final String CONTENT_TYPE_ACTIVITYTS3 = 
            ContentResolver.CURSOR_DIR_BASE_TYPE + "/activityts3s";
    public static final String CONTENT_ITEM_TYPE_ACTIVITYTS = 
            ContentResolver.CURSOR_ITEM_BASE_TYPE + "/activityts3";

    /**
     * NO_MATCH is the root code, so a URI that fits no registered pattern yields -1 and falls into
     * each switch's default branch.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);
    static {
        sURIMatcher.addURI(AUTHORITY, ATTACH_BASE_PATH, ALLDATA_ATTACH);
        // The "#" wildcard accepts only a numeric segment, so "file/abc" matches nothing and is
        // rejected, while "file/17" matches with code 2.
        sURIMatcher.addURI(AUTHORITY, ATTACH_BASE_PATH + "/#", SINGLE_ROW_ATTACH);
        sURIMatcher.addURI(AUTHORITY, PHOTO_BASE_PATH, ALLDATA_PHOTO);
        sURIMatcher.addURI(AUTHORITY, PHOTO_BASE_PATH + "/#", SINGLE_ROW_PHOTO);
        sURIMatcher.addURI(AUTHORITY, GENERIC_BASE_PATH, ALLDATA_GENERIC);
        sURIMatcher.addURI(AUTHORITY, GENERIC_BASE_PATH + "/#", SINGLE_ROW_GENERIC);
        sURIMatcher.addURI(AUTHORITY, SENSOR_BASE_PATH, ALLDATA_SENSOR);
        sURIMatcher.addURI(AUTHORITY, SENSOR_BASE_PATH + "/#", SINGLE_ROW_SENSOR);
        sURIMatcher.addURI(AUTHORITY, CUSTOMSTATUS_BASE_PATH, ALLDATA_CUSTOMSTATUS);
        sURIMatcher.addURI(AUTHORITY, CUSTOMSTATUS_BASE_PATH + "/#", SINGLE_ROW_CUSTOMSTATUS);
        sURIMatcher.addURI(AUTHORITY, FORM_BASE_PATH, ALLDATA_FORM);
        sURIMatcher.addURI(AUTHORITY, FORM_BASE_PATH + "/#", SINGLE_ROW_FORM);
        sURIMatcher.addURI(AUTHORITY, ACTIVITYTS3_BASE_PATH, ALLDATA_ACTIVITYTS3);
        sURIMatcher.addURI(AUTHORITY, ACTIVITYTS3_BASE_PATH + "/#", SINGLE_ROW_ACTIVITYTS3);
    }

    /**
     * Only builds the helper; no database is opened here, so a database that cannot be opened
     * shows up as an exception from the first query, insert, update or delete instead.
     */
    @Override
    public boolean onCreate() {
        database = new BelbeLorDbHelper(getContext());
        return false;
    }

    /**
     * Deletes from the table chosen by the URI and returns the count from SQLiteDatabase.delete;
     * with a null selection on a table URI, every row of that table is removed.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsDeleted = 0;
        SQLiteDatabase sqlDB = database.getWritableDatabase();

        switch (sURIMatcher.match(uri)) {

        case ALLDATA_ATTACH:
            rowsDeleted = sqlDB.delete("files", selection, selectionArgs);
            break;
        // For "file/17" the path segments are ["file", "17"], so index 1 is the id; the matcher
        // has already ensured it is numeric, and it is compared with the fileid column, not _id.
        case SINGLE_ROW_ATTACH:
            String fileid = uri.getPathSegments().get(1);
            // Builds "fileid=17 AND (caller selection)"; the parentheses keep an OR inside the
            // caller's selection from widening the match past the id, and an empty or null
            // selection leaves just "fileid=17".
            rowsDeleted = sqlDB.delete("files",
                    "fileid"
                            + "="
                            + fileid
                            + (!TextUtils.isEmpty(selection) ? " AND ("
                                    + selection + ')' : ""), selectionArgs);
            break;

        case ALLDATA_PHOTO:
            rowsDeleted = sqlDB.delete("photo", selection, selectionArgs);
            break;

        case ALLDATA_GENERIC:
            rowsDeleted = sqlDB.delete("generic", selection, selectionArgs);
            break;

        case ALLDATA_SENSOR:
            rowsDeleted = sqlDB.delete("sensor_history", selection, selectionArgs);
            break;

        case ALLDATA_CUSTOMSTATUS:
            rowsDeleted = sqlDB.delete("customstatus", selection, selectionArgs);
            break;

        case ALLDATA_FORM:
            rowsDeleted = sqlDB.delete("form", selection, selectionArgs);
            break;
            
        case ALLDATA_ACTIVITYTS3:
            rowsDeleted = sqlDB.delete("activityts3", selection, selectionArgs);
            break;

        default:
            // Reached by unmatched URIs (-1) and by single-row URIs of every table except
            // attachments, so "photo/4" is rejected here rather than deleting a row.
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Runs only when no exception was thrown, and fires even when zero rows were deleted;
        // observers are notified on the exact URI passed in.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Accepts only table URIs; on success it returns the table's content URI with the new row id
     * appended, and on a failed insert it returns null without notifying anyone.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri insertedUri = null;
        SQLiteDatabase db = database.getWritableDatabase();

        switch (sURIMatcher.match(uri)) {

        case ALLDATA_ATTACH:
            // SQLiteDatabase.insert reports failure as -1, so only a positive id counts as
            // success; id 17 produces the attachment URI ending in "/17".
            long id = db.insert("files", "null", values);
            // check if insert was successful
            if (id > 0) {
                // notify all listeners of changes and return itemUri
                insertedUri = ContentUris.withAppendedId(CONTENT_URI_ATTACH,
                        id);
                // The notification goes to the new item's URI, so observers of the table URI hear
                // of it only if they registered for descendants.
                getContext().getContentResolver().notifyChange(insertedUri,
                        null);
                return insertedUri;
            }
            break;

        case ALLDATA_PHOTO:
            long idPhoto = db.insert("photo", "null", values);
            // check if insert was successful
            if (idPhoto > 0) {
                // notify all listeners of changes and return itemUri
                insertedUri = ContentUris.withAppendedId(CONTENT_URI_PHOTO,
                        idPhoto);
                getContext().getContentResolver().notifyChange(insertedUri,
                        null);
                return insertedUri;
            }
            break;
            
        case ALLDATA_GENERIC:
            long genericId = db.insert("generic", "null", values);
            // check if insert was successful
            if (genericId > 0) {
                // notify all listeners of changes and return itemUri
                insertedUri = ContentUris.withAppendedId(CONTENT_URI_GENERIC,
                        genericId);
                getContext().getContentResolver().notifyChange(insertedUri,
                        null);
                return insertedUri;
            }
            break;
            
        case ALLDATA_SENSOR:
            long sensorId = db.insert("sensor_history", "null", values);
            // check if insert was successful
            if (sensorId > 0) {
                // notify all listeners of changes and return itemUri
                insertedUri = ContentUris.withAppendedId(CONTENT_URI_SENSOR,
                        sensorId);
                getContext().getContentResolver().notifyChange(insertedUri,
                        null);
                return insertedUri;
            }
            break;
            
        case ALLDATA_CUSTOMSTATUS:
            long customstatusId = db.insert("customstatus", "null", values);
            // check if insert was successful
            if (customstatusId > 0) {
                // notify all listeners of changes and return itemUri
                insertedUri = ContentUris.withAppendedId(CONTENT_URI_CUSTOMSTATUS,
                        customstatusId);
                getContext().getContentResolver().notifyChange(insertedUri,
                        null);
                return insertedUri;
            }
            break;
            
        case ALLDATA_FORM:
            long formId = db.insert("form", "null", values);
            // check if insert was successful
            if (formId > 0) {
                // notify all listeners of changes and return itemUri
                insertedUri = ContentUris.withAppendedId(CONTENT_URI_FORM,
                        formId);
                getContext().getContentResolver().notifyChange(insertedUri,
                        null);
                return insertedUri;
            }            
            break;
            
        case ALLDATA_ACTIVITYTS3:
            long activityTs3Id = db.insert("activityts3", "null", values);
            // check if insert was successful
            if (activityTs3Id > 0) {
                // notify all listeners of changes and return itemUri
                insertedUri = ContentUris.withAppendedId(CONTENT_URI_ACTIVITYTS3,
                        activityTs3Id);
                getContext().getContentResolver().notifyChange(insertedUri,
                        null);
                return insertedUri;
            }            
            break;

        default:
            // Any URI that is not a table URI, including single-row forms such as "form/3", ends
            // here; android.database.SQLException is unchecked, so callers need no throws clause.
            throw new SQLException("Failed to insert row into " + uri);
        }

        // Reached only when a matched table's insert returned a non-positive id.
        return null;
    }
    
    /**
     * Inserts a batch through one precompiled InsertHelper per table and one transaction per call,
     * so the rows in the array commit together or not at all; URIs outside the seven table URIs
     * fall through the switch and return 0 without an exception or notification.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final long t = System.currentTimeMillis();
        int numberInserted = 0;
        SQLiteDatabase db = database.getWritableDatabase();
        switch (sURIMatcher.match(uri)) {
            case ALLDATA_ATTACH:
                // Column indexes are looked up once per call and reused for every row in the loop
                // below.
                InsertHelper ih_attach = new InsertHelper(db, "files");

                final int fileId_attach = ih_attach.getColumnIndex("fileid");
                final int filename_attach = ih_attach.getColumnIndex("filename");
                final int filetypeId_attach = ih_attach.getColumnIndex("filetypeid");
                final int file_attach = ih_attach.getColumnIndex("file");
                final int filesize_attach = ih_attach.getColumnIndex("filesize");
                final int extention_attach = ih_attach.getColumnIndex("extention");
                final int dateuploaded_attach = ih_attach.getColumnIndex("dateuploaded");
                final int tagid_attach = ih_attach.getColumnIndex("tagid");
                final int tagname_attach = ih_attach.getColumnIndex("tagname");
                final int description_attach = ih_attach.getColumnIndex("description");
                final int taskid_attach = ih_attach.getColumnIndex("taskid");
                

                // If any execute or cast throws, setTransactionSuccessful is skipped and
                // endTransaction in the finally block rolls back every row of this call before the
                // exception propagates, so no notification is sent.
                db.beginTransaction();
                try {
                    final int numValues_attach = values.length;
                    for (int i = 0; i < numValues_attach; i++) {
                        // Clears the previous row's bindings, so a value from row i cannot leak
                        // into row i+1.
                        ih_attach.prepareForInsert();

                        // Add the data for each column
                        ih_attach.bind(fileId_attach, (String) values[i].get("FILE_ID"));
                        // Each column is read from a different upper-case key, e.g. FILENAME fills
                        // filename. A missing key yields null, which bind(int, String) stores as
                        // NULL, while a value put as a non-String type throws ClassCastException.
                        ih_attach.bind(filename_attach, (String) values[i].get("FILENAME"));
                        ih_attach.bind(filetypeId_attach, (String) values[i].get("FILETYPE_ID"));
                        ih_attach.bind(file_attach, (String) values[i].get("FILE"));
                        ih_attach.bind(filesize_attach, (String) values[i].get("FILESIZE"));
                        ih_attach.bind(extention_attach, (String) values[i].get("EXTENTION"));
                        ih_attach.bind(dateuploaded_attach, (String) values[i].get("DATEUPLOADED"));
                        ih_attach.bind(tagid_attach, (String) values[i].get("TAG_ID"));
                        ih_attach.bind(tagname_attach, (String) values[i].get("TAG_NAME"));
                        ih_attach.bind(description_attach, (String) values[i].get("DESCRIPTION"));
                        ih_attach.bind(taskid_attach, (String) values[i].get("TASKID"));
                        
                        // Runs the compiled insert with the values bound for this row.
                        ih_attach.execute();
                    }
                    db.setTransactionSuccessful();
                    // Set to the array length once the whole loop has finished, so it counts the
                    // rows passed in; an empty array commits an empty transaction and returns 0,
                    // but still notifies.
                    numberInserted = numValues_attach;
                } finally {
                    db.endTransaction();
                    // Closed after endTransaction in the finally block, so the compiled statement
                    // is released whether the batch committed or failed.
                    ih_attach.close();
                }

                // One notification per batch on the table URI, not one per row.
                getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            case ALLDATA_PHOTO:
                InsertHelper ih_photo = new InsertHelper(db, "photo");

                // Only five photo columns are filled; any other column of the photo table gets its
                // default from the table definition.
                final int photo_filename = ih_photo.getColumnIndex("filename");
                final int photo_filenameno_path = ih_photo.getColumnIndex("filenamenopath");                
                final int photo_queued = ih_photo.getColumnIndex("queued");
                final int photo_dateuploaded = ih_photo.getColumnIndex("dateuploaded");
                final int photo_taskid = ih_photo.getColumnIndex("taskid");

                db.beginTransaction();
                try {
                    final int numValues_photo = values.length;
                    for (int i = 0; i < numValues_photo; i++) {
                        ih_photo.prepareForInsert();

                        // Add the data for each column
                        ih_photo.bind(photo_filename, (String) values[i].get("PHOTO_FILENAME"));
                        ih_photo.bind(photo_filenameno_path, (String) values[i].get("PHOTO_FILENAME_NOPATH"));
                        // InsertHelper has no Integer or Long overloads, so these casts unbox to
                        // int and long; PHOTO_QUEUED and PHOTO_DATEUPLOADED must be present with
                        // exactly those types, or the unboxing throws and the batch rolls back.
                        ih_photo.bind(photo_queued, (Integer) values[i].get("PHOTO_QUEUED"));
                        ih_photo.bind(photo_dateuploaded, (Long) values[i].get("PHOTO_DATEUPLOADED"));
                        // The task id is bound as text here, while the form and activityts3
                        // batches bind their numeric fields as Integer.
                        ih_photo.bind(photo_taskid, (String) values[i].get("PHOTO_TASKID"));

                        ih_photo.execute();
                    }
                    db.setTransactionSuccessful();
                    numberInserted = numValues_photo;
                } finally {
                    db.endTransaction();
                    ih_photo.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            case ALLDATA_GENERIC:
                InsertHelper ih_generic = new InsertHelper(db, "generic");

                final int generic_fld1 = ih_generic.getColumnIndex("fld1");
                final int generic_fld2 = ih_generic.getColumnIndex("fld2");
                final int generic_fld3 = ih_generic.getColumnIndex("fld3");
                final int generic_fld4 = ih_generic.getColumnIndex("fld4");
                final int generic_fld5 = ih_generic.getColumnIndex("fld5");
                final int generic_timestamp = ih_generic.getColumnIndex("timestamp");
                // The last two columns are numeric and the five fld columns are text.
                final int generic_type = ih_generic.getColumnIndex("type");

                db.beginTransaction();
                try {
                    final int numValues_generic = values.length;
                    for (int i = 0; i < numValues_generic; i++) {
                        ih_generic.prepareForInsert();

                        // Add the data for each column
                        ih_generic.bind(generic_fld1, (String) values[i].get("GENERIC_FLD1"));
                        ih_generic.bind(generic_fld2, (String) values[i].get("GENERIC_FLD2"));
                        ih_generic.bind(generic_fld3, (String) values[i].get("GENERIC_FLD3"));
                        ih_generic.bind(generic_fld4, (String) values[i].get("GENERIC_FLD4"));
                        ih_generic.bind(generic_fld5, (String) values[i].get("GENERIC_FLD5"));
                        // GENERIC_TIMESTAMP must be put as a Long and GENERIC_TYPE as an Integer;
                        // a missing key unboxes null and throws, aborting the whole batch, whereas
                        // missing fld keys only store NULL.
                        ih_generic.bind(generic_timestamp, (Long) values[i].get("GENERIC_TIMESTAMP"));
                        ih_generic.bind(generic_type, (Integer) values[i].get("GENERIC_TYPE"));

                        ih_generic.execute();
                    }
                    db.setTransactionSuccessful();
                    numberInserted = numValues_generic;
                } finally {
                    db.endTransaction();
                    ih_generic.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            case ALLDATA_SENSOR:
                InsertHelper ih_sensor = new InsertHelper(db, "sensor_history");

                // Every sensor column is bound as a String, so a row with absent keys is still
                // inserted, with NULLs in those columns.
                final int SENSOR_HISTORY_UNIT_ID_field = ih_sensor.getColumnIndex("sensor_history_unit_id");
                final int SENSOR_HISTORY_TIME_INDICATOR_field = ih_sensor.getColumnIndex("sensor_history_time_indicator");
                final int SENSOR_HISTORY_SENSORDATA_field = ih_sensor.getColumnIndex("sensor_history_sensordata");
                final int SENSOR_HISTORY_SENSOR1_field = ih_sensor.getColumnIndex("sensor_history_sensor1");
                final int SENSOR_HISTORY_SENSOR2_field = ih_sensor.getColumnIndex("sensor_history_sensor2");
                final int SENSOR_HISTORY_SENSOR3_field = ih_sensor.getColumnIndex("sensor_history_sensor3");
                final int SENSOR_HISTORY_SENSOR4_field = ih_sensor.getColumnIndex("sensor_history_sensor4");

                db.beginTransaction();
                try {
                    final int numValues_sensor = values.length;
                    for (int i = 0; i < numValues_sensor; i++) {
                        ih_sensor.prepareForInsert();

                        // Add the data for each column
                        ih_sensor.bind(SENSOR_HISTORY_UNIT_ID_field, (String) values[i].get("SENSOR_HISTORY_UNIT_ID"));
                        ih_sensor.bind(SENSOR_HISTORY_TIME_INDICATOR_field, (String) values[i].get("SENSOR_HISTORY_TIME_INDICATOR"));
                        ih_sensor.bind(SENSOR_HISTORY_SENSORDATA_field, (String) values[i].get("SENSOR_HISTORY_SENSORDATA"));
                        ih_sensor.bind(SENSOR_HISTORY_SENSOR1_field, (String) values[i].get("SENSOR_HISTORY_SENSOR1"));
                        ih_sensor.bind(SENSOR_HISTORY_SENSOR2_field, (String) values[i].get("SENSOR_HISTORY_SENSOR2"));
                        ih_sensor.bind(SENSOR_HISTORY_SENSOR3_field, (String) values[i].get("SENSOR_HISTORY_SENSOR3"));
                        ih_sensor.bind(SENSOR_HISTORY_SENSOR4_field, (String) values[i].get("SENSOR_HISTORY_SENSOR4"));

                        ih_sensor.execute();
                    }
                    db.setTransactionSuccessful();
                    numberInserted = numValues_sensor;
                } finally {
                    db.endTransaction();
                    ih_sensor.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            case ALLDATA_CUSTOMSTATUS:
                InsertHelper ih_customstatus = new InsertHelper(db, "customstatus");

                // All three status columns are bound as text, so CUSTOMSTATUS_ID must be put as a
                // String even though it names an id; an Integer value throws ClassCastException.
                final int CUSTOMSTATUS_ID_field = ih_customstatus.getColumnIndex("customstatusid");
                final int CUSTOMSTATUS_STATUSNAME_field = ih_customstatus.getColumnIndex("statusname");
                final int CUSTOMSTATUS_COLORCODE_field = ih_customstatus.getColumnIndex("colorcode");

                db.beginTransaction();
                try {
                    final int numValues_customstatus = values.length;
                    for (int i = 0; i < numValues_customstatus; i++) {
                        ih_customstatus.prepareForInsert();

                        // Add the data for each column
                        ih_customstatus.bind(CUSTOMSTATUS_ID_field, (String) values[i].get("CUSTOMSTATUS_ID"));
                        ih_customstatus.bind(CUSTOMSTATUS_STATUSNAME_field, (String) values[i].get("CUSTOMSTATUS_STATUSNAME"));
                        ih_customstatus.bind(CUSTOMSTATUS_COLORCODE_field, (String) values[i].get("CUSTOMSTATUS_COLORCODE"));

                        ih_customstatus.execute();
                    }
                    db.setTransactionSuccessful();
                    numberInserted = numValues_customstatus;
                } finally {
                    db.endTransaction();
                    ih_customstatus.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
                
            case ALLDATA_FORM:
                InsertHelper ih_form = new InsertHelper(db, "form");

                final int FORMITEMID_field = ih_form.getColumnIndex("formitemid");
                final int FORMID_field = ih_form.getColumnIndex("formid");
                final int FORM_FORMNAME_field = ih_form.getColumnIndex("formname");
                final int FORM_ITEMNAME_field = ih_form.getColumnIndex("itemname");
                final int FORM_ITEMID_field = ih_form.getColumnIndex("itemid");
                final int FORM_ITEMTYPEID_field = ih_form.getColumnIndex("itemtypeid");
                final int FORM_ACTIVE_field = ih_form.getColumnIndex("active");
                final int FORM_MEASUREMENT_field = ih_form.getColumnIndex("measurement");
                final int FORM_MANDATORY_field = ih_form.getColumnIndex("mandatory");
                final int FORM_DECIMALS_field = ih_form.getColumnIndex("decimals");
                final int FORM_MAXCHARACTERS_field = ih_form.getColumnIndex("maxcharacters");
                final int FORM_TASKID_field = ih_form.getColumnIndex("taskid");


                db.beginTransaction();
                try {
                    final int numValues_form = values.length;
                    for (int i = 0; i < numValues_form; i++) {
                        // In this table, only FORM_FORMNAME, FORM_ITEMNAME and FORM_MEASUREMENT
                        // may be absent; every Integer and Boolean key is unboxed, so it must be
                        // present with exactly that type.
                        ih_form.prepareForInsert();

                        // Add the data for each column
                        ih_form.bind(FORMITEMID_field, (Integer) values[i].get("FORM_FORMITEMID"));
                        ih_form.bind(FORMID_field, (Integer) values[i].get("FORM_FORMID"));
                        ih_form.bind(FORM_FORMNAME_field, (String) values[i].get("FORM_FORMNAME"));
                        ih_form.bind(FORM_ITEMNAME_field, (String) values[i].get("FORM_ITEMNAME"));
                        ih_form.bind(FORM_ITEMID_field, (Integer) values[i].get("FORM_ITEMID"));
                        ih_form.bind(FORM_ITEMTYPEID_field, (Integer) values[i].get("FORM_ITEMTYPEID"));
                        // A Boolean binds through bind(int, boolean), which stores 1 for true and
                        // 0 for false; FORM_ACTIVE put as the Integer 1 instead throws
                        // ClassCastException.
                        ih_form.bind(FORM_ACTIVE_field, (Boolean) values[i].get("FORM_ACTIVE"));
                        ih_form.bind(FORM_MEASUREMENT_field, (String) values[i].get("FORM_MEASUREMENT"));
                        ih_form.bind(FORM_MANDATORY_field, (Boolean) values[i].get("FORM_MANDATORY"));
                        // FORM_DECIMALS is cast to Boolean like FORM_ACTIVE and FORM_MANDATORY, so
                        // it must be put as a Boolean value.
                        ih_form.bind(FORM_DECIMALS_field, (Boolean) values[i].get("FORM_DECIMALS"));
                        ih_form.bind(FORM_MAXCHARACTERS_field, (Integer) values[i].get("FORM_MAXCHARACTERS"));
                        ih_form.bind(FORM_TASKID_field, (Integer) values[i].get("FORM_TASKID"));

                        ih_form.execute();
                    }
                    db.setTransactionSuccessful();
                    numberInserted = numValues_form;
                } finally {
                    db.endTransaction();
                    ih_form.close();
                }

                getContext().getContentResolver().notifyChange(uri, null);
                break;
                
                // Only ACTIVITYTS3, the activity text, may be missing; the id, color code,
                // sequence number and category id must be Integers and STANDARDVISIBLE must be a
                // Boolean.
                case ALLDATA_ACTIVITYTS3:
                    InsertHelper ih_activityts3 = new InsertHelper(db, "activityts3");

                    final int ACTIVITYID_field = ih_activityts3.getColumnIndex("activityid");
                    final int ACTIVITY_field = ih_activityts3.getColumnIndex("activity");
                    final int STANDARDVISIBLE_field = ih_activityts3.getColumnIndex("standardvisible");
                    final int COLORCODE_field = ih_activityts3.getColumnIndex("colorcode");
                    final int SEQUENCENUMBER_field = ih_activityts3.getColumnIndex("sequencenumber");
                    final int ACTIVITYTS3_CATEGORYID_field = ih_activityts3.getColumnIndex("categoryid");


                    db.beginTransaction();
                    try {
                        final int numValues_activityts3 = values.length;
                        for (int i = 0; i < numValues_activityts3; i++) {
                            ih_activityts3.prepareForInsert();

                            // Add the data for each column
                            ih_activityts3.bind(ACTIVITYID_field, (Integer) values[i].get("ACTIVITYTS3_ID"));
                            ih_activityts3.bind(ACTIVITY_field, (String) values[i].get("ACTIVITYTS3"));
                            ih_activityts3.bind(STANDARDVISIBLE_field, (Boolean) values[i].get("ACTIVITYTS3_STANDARDVISIBLE"));
                            ih_activityts3.bind(COLORCODE_field, (Integer) values[i].get("ACTIVITYTS3_COLORCODE"));
                            ih_activityts3.bind(SEQUENCENUMBER_field, (Integer) values[i].get("ACTIVITYTS3_SEQUENCENUMBER"));
                            ih_activityts3.bind(ACTIVITYTS3_CATEGORYID_field, (Integer) values[i].get("ACTIVITYTS3_CATEGORYID"));

                            ih_activityts3.execute();
                        }
                        db.setTransactionSuccessful();
                        numberInserted = numValues_activityts3;
                    } finally {
                        db.endTransaction();
                        ih_activityts3.close();
                    }

                    getContext().getContentResolver().notifyChange(uri, null);
                    break;
        }
        
        // Stays 0 for any URI the switch does not handle.
        return numberInserted;
    }

    /**
     * The projection is checked first, then the URI picks the table; single-row URIs add an id
     * filter that SQLiteQueryBuilder ANDs with the caller's selection, e.g. "generic/5" with
     * "type=?" runs WHERE (_id=5) AND (type=?).
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        // Check if the caller has requested a column which does not exists
        checkColumns(projection);

        // Set the table
        switch (sURIMatcher.match(uri)) {

        case ALLDATA_ATTACH:
            queryBuilder.setTables("files");
            checkColumns(projection);
            break;
        // The id comes from the last path segment and is compared with fileid, matching how delete
        // addresses single attachments.
        case SINGLE_ROW_ATTACH:
            queryBuilder.setTables("files");
            // Adding the ID to the original query
            queryBuilder.appendWhere("fileid" + "="
                    + uri.getLastPathSegment());
            break;

        case ALLDATA_PHOTO:
            queryBuilder.setTables("photo");
            checkColumns(projection);
            break;
        // For photos, the numeric segment is compared with the filename column, so "photo/12"
        // selects rows whose filename equals 12, not the row with _id 12.
        case SINGLE_ROW_PHOTO:
            queryBuilder.setTables("photo");
            queryBuilder.appendWhere("filename" + "="
                    + uri.getLastPathSegment());
            break;

        case ALLDATA_GENERIC:
            queryBuilder.setTables("generic");
            checkColumns(projection);
            break;
        // Generic, sensor, custom status, form and activityts3 rows are addressed by _id, unlike
        // attachments and photos.
        case SINGLE_ROW_GENERIC:
            queryBuilder.setTables("generic");
            // Adding the ID to the original query
            queryBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;

        case ALLDATA_SENSOR:
            queryBuilder.setTables("sensor_history");
            checkColumns(projection);
            break;
        case SINGLE_ROW_SENSOR:
            queryBuilder.setTables("sensor_history");
            // Adding the ID to the original query
            queryBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;

        case ALLDATA_CUSTOMSTATUS:
            queryBuilder.setTables("customstatus");
            checkColumns(projection);
            break;
        case SINGLE_ROW_CUSTOMSTATUS:
            queryBuilder.setTables("customstatus");
            // Adding the ID to the original query
            queryBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;

        case ALLDATA_FORM:
            queryBuilder.setTables("form");
            checkColumns(projection);
            break;
        case SINGLE_ROW_FORM:
            queryBuilder.setTables("form");
            // Adding the ID to the original query
            queryBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;
            
        case ALLDATA_ACTIVITYTS3:
            queryBuilder.setTables("activityts3");
            checkColumns(projection);
            break;
        case SINGLE_ROW_ACTIVITYTS3:
            queryBuilder.setTables("activityts3");
            // Adding the ID to the original query
            queryBuilder.appendWhere("_id" + "="
                    + uri.getLastPathSegment());
            break;

        default:
            // Unmatched URIs throw here, but only after checkColumns has run, so a bad projection
            // is reported first even for an unknown URI.
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        SQLiteDatabase db = database.getWritableDatabase();
        // groupBy and having are always null. The cursor is registered on the requested URI, so a
        // notifyChange from insert, update or delete on that URI prompts observers of the cursor
        // to reload.
        Cursor cursor = queryBuilder.query(db, projection, selection,
                selectionArgs, null, null, sortOrder);
        // make sure that potential listeners are getting notified
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    /**
     * Accepts only table URIs, so a single-row update has to express the id in the selection; the
     * return value is the count from SQLiteDatabase.update.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {

        int rowsUpdated = 0;
        SQLiteDatabase sqlDB = database.getWritableDatabase();
        
        switch (sURIMatcher.match(uri)) {

        case ALLDATA_ATTACH:
            rowsUpdated = sqlDB.update("files", values, selection,
                    selectionArgs);
            break;

        case ALLDATA_PHOTO:
            rowsUpdated = sqlDB.update("photo", values, selection,
                    selectionArgs);
            break;
            
        case ALLDATA_GENERIC:
            rowsUpdated = sqlDB.update("generic", values, selection,
                    selectionArgs);
            break;
            
        case ALLDATA_SENSOR:
            rowsUpdated = sqlDB.update("sensor_history", values, selection,
                    selectionArgs);
            break;
            
        case ALLDATA_CUSTOMSTATUS:
            rowsUpdated = sqlDB.update("customstatus", values, selection,
                    selectionArgs);
            break;
            
        case ALLDATA_FORM:
            rowsUpdated = sqlDB.update("form", values, selection,
                    selectionArgs);
            break;
            
        case ALLDATA_ACTIVITYTS3:
            rowsUpdated = sqlDB.update("activityts3", values, selection,
                    selectionArgs);
            break;

        default:
            throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        // Unlike delete, an update that changes no rows sends no notification.
        if (rowsUpdated > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }

    /**
     * Rejects a projection that names a column found in none of the tables; the list merges every
     * table's columns, so a name is checked against all tables together rather than against the
     * table being queried.
     */
    private void checkColumns(String[] projection) {
        // Duplicates such as "taskid", "filename", "dateuploaded" and "colorcode" appear because
        // several tables share those names; the HashSet below collapses them.
        String[] available = { "_id", "fileid", "filename",
                "file", "filetypeid",
                "filesize", "extention",
                "dateuploaded", "tagid",
                "tagname", "description",
                "taskid", "filename",
                "filenamenopath", "queued",
                "dateuploaded", "taskid", "fld1",
                "fld2", "fld3", "fld4",
                "fld5", "timestamp", "type", 
                "sensor_history_unit_id", "sensor_history_sensordata", 
                "sensor_history_time_indicator",
                "sensor_history_sensor1", "sensor_history_sensor2",
                "sensor_history_sensor3", "sensor_history_sensor4",
                "customstatusid", "statusname", "colorcode",
                "itemid", "formid", "formitemid",
                "formname", "itemname", "itemtypeid",
                "active", "decimals", "mandatory", "measurement",
                "maxcharacters", "taskid",
                "activityid", "activity", "standardvisible", 
                "colorcode", "sequencenumber", "categoryid",
                };

        // A null projection means all columns and skips the check, and an empty array passes
        // because containsAll on an empty set is true.
        if (projection != null) {
            HashSet<String> requestedColumns = new HashSet<String>(
                    Arrays.asList(projection));
            HashSet<String> availableColumns = new HashSet<String>(
                    Arrays.asList(available));
            // Check if all columns which are requested are available
            if (!availableColumns.containsAll(requestedColumns)) {
                throw new IllegalArgumentException(
                        "Unknown columns in projection");
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

}
