/*
 * Defines the files table, which records files by name, type, size, extension, upload date, tag
 * and task, and the hooks BelbeLorDbHelper uses to create and rebuild it.
 */
package com.belbelor.database;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class FileTable {
    // Files vars

    public static final String FILE_TABLE = "files"; // Files table name
    public static final String ID = "_id";
    public static final String FILE_ID = "fileid";
    public static final String FILENAME = "filename";
    public static final String FILETYPE_ID = "filetypeid";
    public static final String FILE = "file";
    /**
     * filesize is text, so sorting by it compares characters and 900 sorts after 1000.
     */
    public static final String FILESIZE = "filesize";
    public static final String EXTENTION = "extention";
    public static final String DATEUPLOADED = "dateuploaded";
    public static final String TASKID = "taskid";
    public static final String TAG_ID = "tagid";
    public static final String TAG_NAME = "tagname";
    public static final String DESCRIPTION = "description";

    /**
     * taskid comes last in this statement though its constant is declared earlier; table column
     * order follows this string, which matters for SELECT * and positional cursor reads.
     */
    public static final String FILE_TABLE_CREATE = "CREATE TABLE if not exists " + " "
            + FILE_TABLE + " (" + ID + " integer PRIMARY KEY autoincrement , "
            + FILE_ID + " integer, "
            + FILENAME + " text , "
            + FILETYPE_ID + " integer , "
            + FILE + " text , "
            + FILESIZE + " text , "
            + EXTENTION + " text , "
            + DATEUPLOADED + " text , "
            + TAG_ID + " integer , "
            + TAG_NAME + " text , "
            + DESCRIPTION + " text , "
            + TASKID + " integer ); ";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(FILE_TABLE_CREATE);

    }

    /**
     * Drops and recreates the table on any version change, losing every file record.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        Log.w(LastUnitTable.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        database.execSQL("DROP TABLE IF EXISTS " + FILE_TABLE);

        onCreate(database);
    }
}
