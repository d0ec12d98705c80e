package com.belbelor.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.model.PhotoModel;
import com.belbelor.webservices.ParseObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compares the files the server holds for a task with what the device has. Files missing from
 * the local attachment table are asked for with a "com.belbelor.ATTACHMENTCHECK" broadcast, which
 * RefreshDbService answers by downloading them. Photos marked as sent (queued "2") whose file the
 * server does not hold go back to queued "0", so they can be sent again.
 */
public class TaskCheckAttachment {

    private static final String LOG_TAG = "TaskCheckAttachment";
    private static final String EXTRA_TASKID = "EXTRATASKID";
    static JSONObject jObj;
    static JSONArray jResult;
    static String jsonName = StatDef.pgFunction[41];
    public ArrayList<PhotoModel> photoListTocheck = new ArrayList<PhotoModel>();

    /**
     * Runs in the background. includecontent false asks for the file list only.
     */
    public void CheckTaskPhoto(Context myCtx, String referenceid, boolean includecontent) {

        new AsyncCheckAttachment(myCtx, referenceid).execute(TaskGetAttachment.filesUrl(myCtx, referenceid, includecontent));
    }

    /**
     * The task's stored photos whose queued value equals queued ("2": sent to the server).
     */
    public ArrayList<PhotoModel> photoList(Context myCtx, String taskid, String queued) {

        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        String[] projection = {"filename", "filenamenopath", "queued", "dateuploaded", "taskid"};
        String[] selectionArgs = {taskid, queued};
        Cursor cursor = myCtx.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO, projection,
                "taskid =? AND queued =? ", selectionArgs, null);

        while (cursor.moveToNext()) {
            PhotoModel photo = new PhotoModel();
            photo.setFilename(cursor.getString(cursor.getColumnIndex("filename")));
            photo.setFilenamenopath(cursor.getString(cursor.getColumnIndex("filenamenopath")));
            photo.setQueue(cursor.getInt(cursor.getColumnIndex("queued")));
            photo.setDateuploaded(cursor.getLong(cursor.getColumnIndex("dateuploaded")));
            photo.setTaskid(cursor.getString(cursor.getColumnIndex("taskid")));
            photos.add(photo);
        }
        cursor.close();
        return photos;
    }

    /**
     * True when the local attachment table holds this file for the task.
     */
    private boolean attachmentExist(Context myCtx, String taskid, String fileid) {
        String[] projection = {"fileid", "taskid"};
        String[] selectionArgs = {taskid, fileid};
        Cursor cursor = myCtx.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_ATTACH, projection,
                "taskid =? AND fileid =? ", selectionArgs, null);
        boolean exist = cursor.getCount() > 0;
        cursor.close();
        return exist;
    }

    private class AsyncCheckAttachment extends AsyncTask<String, Void, String> {

        private Context myCtx;
        private String myTaskid;
        private List<String> mFileids;
        private List<String> mFilenames;

        public AsyncCheckAttachment(Context fCtx, String taskid) {
            this.myCtx = fCtx;
            this.myTaskid = taskid;
        }

        @Override
        protected String doInBackground(String... urls) {
            try {
                String s = ParseObject.getObject(urls);
                jObj = new JSONObject(s);
                jResult = jObj.getJSONArray(jsonName);
                List<String> fileids = new ArrayList<String>();
                List<String> filenames = new ArrayList<String>();
                for (int i = 0; i < jResult.length(); i++) {
                    JSONObject jFile = jResult.getJSONObject(i);
                    fileids.add(jFile.getString("fileid"));
                    // Server names may carry a Windows path; only the last part is compared.
                    String[] fullPath = jFile.getString("filename").split("\\\\");
                    filenames.add(fullPath[fullPath.length - 1]);
                }
                mFileids = fileids;
                mFilenames = filenames;
            } catch (Exception e) {
                Log.d(LOG_TAG, "ASYNC EXCEPTION");
            }
            return null;
        }

        /**
         * Nothing changes when the reply could not be read.
         */
        @Override
        protected void onPostExecute(final String success) {
            if (mFileids == null) {
                return;
            }
            try {
                for (String fileid : mFileids) {
                    if (!attachmentExist(myCtx, myTaskid, fileid)) {
                        Intent intent = new Intent("com.belbelor.ATTACHMENTCHECK");
                        intent.putExtra(EXTRA_TASKID, myTaskid);
                        LocalBroadcastManager.getInstance(myCtx).sendBroadcast(intent);
                        break;
                    }
                }

                photoListTocheck = photoList(myCtx, myTaskid, "2");
                PhotoAttachmentAsync queue = new PhotoAttachmentAsync();
                for (PhotoModel photo : photoListTocheck) {
                    if (!mFilenames.contains(photo.getFilenamenopath())) {
                        queue.updateQueueStatus(myCtx, myTaskid, "0", photo.getFilenamenopath());
                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "+attachment check error +");
                e.printStackTrace();
            }
        }
    }
}
