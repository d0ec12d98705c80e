/*
 * Downloads a task's attachments, writes each file's decoded content into the app cache directory,
 * and replaces that task's rows in the attachment provider. GetTaskAttachments builds the request
 * with filesUrl and runs AsyncGetAttachment. Its background step turns each JSON row into
 * ContentValues and a cache file, and onPostExecute deletes the task's stored rows, bulk-inserts
 * the new ones and then calls TaskCheckAttachment.photoList. attachmentList and
 * getTaskWithAttachment read back from the providers. splitPathFile gives both the display name
 * and the cache file name, so "fileid name" identifies a file in both places.
 */
package com.belbelor.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.Nullable;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.model.TaskAttachmentDisplay;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result fields are static and shared by every instance, so overlapping downloads overwrite
 * one another's values there. Each download stores the rows from its own list.
 */
public class TaskGetAttachment {

    private static final String LOG_TAG = "TaskGetAttachment";
    private static final boolean DEBUG = false;
    static JSONObject jObj;
    static JSONArray jResult;
    static String jsonName = StatDef.pgFunction[41];
    private SharedPreferences mPrefs;
    /**
     * Mirrors the rows of the latest download, filled row by row as parsing goes on.
     */
    static ContentValues mValueAttachArray[];
    static List<ContentValues> mValueAttachList;
    /**
     * Holds the target of the current row and is reset to null before each row so that a new path
     * is built.
     */
    private File cacheFile = null;

    public void GetTaskAttachments(Context myCtx, String referenceid, boolean includecontent) {

        Context _context = myCtx;
        mPrefs = PreferenceManager.getDefaultSharedPreferences(_context);

        // referenceid serves both as the server's reference and as the TASKID stored with each
        // row.
        new AsyncGetAttachment(myCtx, referenceid).execute(filesUrl(myCtx, referenceid, includecontent));

    }

    /**
     * The request for the files the server holds for referenceid, with their content when
     * includecontent is true.
     */
    static String filesUrl(Context myCtx, String referenceid, boolean includecontent) {

        String token = tools.LoadProjectPreferences(myCtx, "token");

        //Build WebService
        String xmlString = String
                .format(
                        "<_routines><_routine><_name>gpsb_attachments_getfiles</_name><_arguments><p_fileid isNull=\"true\">null</p_fileid><p_referenceid>%s</p_referenceid><p_includecontent>%s</p_includecontent></_arguments><_options><_writeSchema>1</_writeSchema></_options></_routine><_compression>2</_compression><_returnType>json</_returnType></_routines>",
                        referenceid, includecontent);
        // includecontent is formatted through %s, so it reaches the server as "true" or "false".
        QueryBuilder q = new QueryBuilder();
        q.setUrlwebservices(tools.getUrlbyosversion(myCtx).concat(
                "ExecuteReturnSet?value="));
        q.setPgfunction(xmlString);
        q.setType(1);
        q.setToken("&token=".concat(token));

        return q.CreateQuery();
    }

    public ArrayList<TaskAttachmentDisplay> attachmentList(Context myCtx, String taskid) {

        ArrayList<TaskAttachmentDisplay> MyList = new ArrayList<TaskAttachmentDisplay>();

        Cursor cursor;

        String[] fromAttach = {"_id",
                "fileid"
                , "filename"
                , "taskid"
                , "tagid"
        };

        String args[] = {taskid};

        // Reads only rows whose taskid column equals taskid, and they come back in the provider's
        // default order.
        cursor = myCtx.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_ATTACH, fromAttach,
                "taskid =?", args, null);

        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String fname = cursor.getString(cursor.getColumnIndex("filename"));
                String fileid = cursor.getString(cursor.getColumnIndex("fileid"));
                String tagid = cursor.getString(cursor.getColumnIndex("tagid"));

                TaskAttachmentDisplay catinsert = new TaskAttachmentDisplay();

                // For "C:\docs\a.pdf" with fileid "17", this gives "17 a.pdf".
                catinsert.setFilename(splitPathFile(fname, fileid));
                catinsert.setFileid(fileid);
                catinsert.setTagid(tagid);

                MyList.add(catinsert);
            }
        }
        cursor.close();
        return MyList;

    }

    /**
     * Returns true only when the file should be written. cacheFile is built only when null, so the
     * first name given after a reset is used until the next reset. A name whose canonical path
     * leaves the cache directory yields false, so nothing is written for it.
     */
    private boolean cacheFileDoesNotExist (Context myCtx,String taskOrdId) {

        if (cacheFile == null) {
            this.cacheFile = new File(myCtx.getCacheDir(), taskOrdId);
        }

        if (!isInsideCacheDir(myCtx, this.cacheFile)) {
            return false;
        }

        return !this.cacheFile.exists();
    }

    private boolean isInsideCacheDir(Context myCtx, File file) {
        try {
            String base = myCtx.getCacheDir().getCanonicalPath();
            String path = file.getCanonicalPath();
            // The separator is appended so that a sibling folder such as "cache2" does not match
            // the prefix "cache", and so that the cache directory itself does not count as inside.
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects cacheFile to have been set by cacheFileDoesNotExist. The Base64 text is turned back
     * into bytes one char per byte, then decoded. Invalid Base64 makes Base64.decode throw
     * IllegalArgumentException, which reaches the caller's catch.
     */
    private void createCacheFile(Context myCtx,String stringfile){

        byte[] mBytesFile = new byte[0];

        try {
            mBytesFile = stringfile.getBytes("iso8859-1");
        } catch (UnsupportedEncodingException eb) {
            eb.printStackTrace();
        }

        byte[] buffer = Base64.decode(mBytesFile,Base64.DEFAULT);
        FileOutputStream outStream = null;
        ByteArrayOutputStream myByteFile = new ByteArrayOutputStream();

        try {
            // buffer is ready for this write operation
            outStream = new FileOutputStream(cacheFile);
            // The bytes pass through an in-memory buffer and are then copied to the file stream in
            // one writeTo call.
            myByteFile.write(buffer);
            myByteFile.writeTo(outStream);
            myByteFile.close();

        } catch (IOException eso) {
            eso.printStackTrace();
        } finally {
            // Closes the file in the finally block, so it is closed even when a write throws.
            close(outStream);
        }
    }
    private void close(@Nullable Closeable closeable) {
        if (closeable == null) return;

        try {
            closeable.close();
        } catch (IOException ignore) {
            ignore.printStackTrace();
        }
    }

    /*
    * Function for splitting file full name to short name (filename)
    * */

    public String splitPathFile( String filename,String fileid){

        // The regex matches one backslash. A name made only of backslashes, such as "\\", splits
        // to an empty array, and the else branch then keeps the whole name.
        String[] fullPath = filename.split("\\\\");
        if (fullPath.length > 0) {
            return fileid.concat(" ").concat(fullPath[fullPath.length-1]);
        }else{
            return fileid.concat(" ").concat(filename);
        }

    }

    /*
* Function for splitting android file full name to short name (filename)
* */

    public String splitAndroidPathFile( String filename, String fileid){

        // Keeps only the last "/" segment with no fileid prefix, so "/sdcard/a.jpg" gives "a.jpg".
        String[] fullPath = filename.split("/");
        if (fullPath.length > 0) {
            return fullPath[fullPath.length-1];
        }else{
            return filename;
        }

    }

    /**
     * Returns the taskid of each task whose isattach column holds the string "true", in ascending
     * order. The array is sized from the row count, so it is empty when no row matches.
     */
    public String[] getTaskWithAttachment(Context myCtx) {

        String[] taskwa;

        String[] fromList = {"_id", "taskid",
                "isattach"};
        String args[] = {"true"};
        Cursor cursor = myCtx.getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_TASK, fromList,
                "isattach =? ", args, "taskid ASC ");

        taskwa = new String[cursor.getCount()];

        int i = 0;
        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                taskwa[i] = cursor.getString(cursor
                        .getColumnIndex("taskid"));
                i = i + 1;
            }
        }
        cursor.close();
        return taskwa;
    }

    private class AsyncGetAttachment extends AsyncTask<String, Void, String> {


        private Context myCtx;
        private String myTaskid;
        private List<ContentValues> myValues;


        public AsyncGetAttachment(Context fCtx, String taskid) {
            this.myCtx = fCtx;
            this.myTaskid = taskid;
        }

        @Override
        protected String doInBackground(String... urls) {
            String s = null;

            try {
                s = ParseObject.getObject(urls);
                jObj = new JSONObject(s);
                jResult = jObj.getJSONArray(jsonName);
                // A fresh list for each run. The static field points at the same list until the
                // catch block swaps it.
                myValues = new ArrayList<ContentValues>();
                mValueAttachList = myValues;
                // Sized to the full reply, so until the last row is done the later slots stay
                // null.
                mValueAttachArray = new ContentValues[jResult.length()];

                for (int i = 0; i < jResult.length(); i++) {

                    JSONObject jTask = jResult.getJSONObject(i);

                    TaskAttachmentDisplay catinsert = new TaskAttachmentDisplay();

                    catinsert.setFileid(jTask.getString("fileid"));
                    catinsert.setFilename(jTask.getString("filename"));
                    catinsert.setFiletypeid(jTask.getString("filetypeid"));
                    catinsert.setFile(jTask.getString("file"));
                    // The Base64 file content is kept aside for the cache write below.
                    String mstring = jTask.getString("file");
                    catinsert.setFilesize(jTask.getString("filesize"));
                    catinsert.setExtention(jTask.getString("extention"));
                    catinsert.setDateuploaded(jTask.getString("dateuploaded"));
                    catinsert.setTagid(jTask.getString("tagid"));
                    catinsert.setTagname(jTask.getString("tagname"));
                    catinsert.setDescription(jTask.getString("description"));

                    try {
                        // Each row adds a pause of 100 ms, so a reply of 20 rows takes about 2 s
                        // longer.
                        Thread.sleep(100);
                    } catch(InterruptedException ex) {
                        ex.printStackTrace();
                    }

                    catinsert.setTaskid(this.myTaskid);
                    // Without this reset, cacheFileDoesNotExist would keep the first row's path
                    // and every later row would write to it.
                    cacheFile = null;

                    //---------------------------------------------create content values

                    ContentValues value = new ContentValues();
                    value.put("FILE_ID", catinsert.getFileid());
                    value.put("FILENAME", catinsert.getFilename());
                    value.put("FILETYPE_ID", catinsert.getFiletypeid());
                    value.put("FILE", catinsert.getFile());
                    value.put("FILESIZE", catinsert.getFilesize());
                    value.put("EXTENTION", catinsert.getExtention());
                    value.put("DATEUPLOADED", catinsert.getDateuploaded());
                    value.put("TAG_ID", catinsert.getTagid());
                    value.put("TAG_NAME", catinsert.getTagname());
                    value.put("DESCRIPTION", catinsert.getDescription());
                    value.put("TASKID", catinsert.getTaskid());

                    myValues.add(value);
                    // Copies the list so far into the front of the static array after each row.
                    myValues.toArray(mValueAttachArray);

                    //----------------------------------------- Set TaskAttachments to Cache
                    String pathtoshow = splitPathFile(catinsert.getFilename(), catinsert.getFileid());

                    // Uses the same "fileid name" string as the display name, so the cached file
                    // matches what attachmentList shows.
                    boolean isCacheFile = cacheFileDoesNotExist (this.myCtx,pathtoshow);

                    if(isCacheFile) {
                        // create the file for the cache
                        createCacheFile(this.myCtx,mstring);
                    }
                }

            } catch (Exception e) {
                Log.d(LOG_TAG, "ASYNC EXCEPTION");
                // On any failure the list is emptied. onPostExecute then keeps the task's stored
                // rows and inserts none.
                mValueAttachList = new ArrayList<ContentValues>();
                myValues = null;
            }
            // The result is not used; onPostExecute decides from myValues.
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            // myValues is null only after the background step failed, which leaves the stored rows
            // untouched.
            if (myValues == null) {
                return;
            }
            try {
                final ContentValues[] mValueAttachArrayforList = new ContentValues[myValues
                        .size()];
                myValues.toArray(mValueAttachArrayforList);

                // Deleting before inserting replaces the task's attachments instead of adding
                // duplicates. A reply with no rows removes them all.
                String mTaskId[] = {this.myTaskid};

                //----------------------delete attach for task
                this.myCtx.getContentResolver().delete(BelbeLorContentProviderSecond.CONTENT_URI_ATTACH,
                        "taskid = ? ", mTaskId);

                //-------------------------Update Attach into database
                this.myCtx.getContentResolver().bulkInsert(
                        BelbeLorContentProviderSecond.CONTENT_URI_ATTACH, mValueAttachArrayforList);

                TaskCheckAttachment rch = new TaskCheckAttachment();
                // Runs after the insert so that photoList sees the new rows. The "2" argument is
                // passed as it stands.
                rch.photoListTocheck = rch.photoList(this.myCtx,this.myTaskid,"2");

            } catch (Exception e) {
                Log.e(LOG_TAG, "+attachment error +");
                e.printStackTrace();
            }
        }

    }


}
