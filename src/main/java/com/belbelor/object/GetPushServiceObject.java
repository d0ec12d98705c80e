/*
 * Turns push payloads, which are JSON strings with TableName, Action and Record keys, into local
 * database rows, saved preferences and refresh broadcasts. switchAction reads the table and action
 * and starts one of four AsyncTasks. Each task parses the Record JSON on a background thread and
 * finishes on the UI thread in onPostExecute. Pushed tasks are queued in a static list and written
 * in bulk, and task updates rewrite one row by taskid. Messages are inserted once per message id,
 * and sensor pushes update preferences, the shared StatDef sensor list and a sensor history table.
 * The outer parse fields (record, jObjRecord, action, tkdisplay and others) are written by
 * whichever task runs, and jObj is static, so it is shared across instances as well.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.activity.LastValueUnitDisplay;
import com.belbelor.activity.MessageDisplay;
import com.belbelor.activity.MomentDisplay;
import com.belbelor.activity.SensorDisplay;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.activity.TaskUtility;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPushServiceObject {
    private static final String LOG_TAG = "GetPushServiceObject";
    private String record;
    /**
     * Parsed Record object, overwritten by each task that parses; every task reads it only inside
     * its own doInBackground.
     */
    private JSONObject jObjRecord = null;
    /**
     * Static, so one value is shared by every GetPushServiceObject; switchAction declares a local
     * jObj of its own and never touches this field.
     */
    static JSONObject jObj = null;
    private String tablename;
    /**
     * Written by the tasks; switchAction reads a local variable of the same name instead of this
     * field.
     */
    private String action;
    private String mDateTimeNow;
    MessageDisplay msgdisplay;
    private String mVehicleId;

    TaskDisplay tkdisplay;
    ContentValues insertValues;

    /**
     * Set by the reload threads as getMidnightTime times 1000, then passed as text to timeStampTZ;
     * overlapping reload threads write the same fields.
     */
    Long mMidnightTime;
    String mCurrentMidnightTime;

    ArrayList<MomentDisplay> momentDisplayList = new ArrayList<>();

    /**
     * Replaced with a new list on every message parse, and read back by
     * InsertNewMessage.onPostExecute.
     */
    List<ContentValues> mValueMessageList;

    /**
     * Dispatches on TableName and Action. For tasks, "3" inserts and "2" updates; for messages,
     * "3" inserts; for sensor rows, "2" updates. Other tables and codes, action "2" for messages
     * and action "3" for sensor rows do no database work. TableName, Action and Record must all be
     * present, or getString throws, the catch logs it and nothing starts. The whole response, not
     * just Record, goes to the task, which parses it again.
     */
    public void switchAction(Context activity, String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            tablename = jObj.getString("TableName");
            String action = jObj.getString("Action");
            record = jObj.getString("Record");
            switch (tablename) {
                case "driver_task_001":
                    if (action.equals("3")) {
                        insertNewTask(activity, response);
                        // The task runs asynchronously, so this log line is written before the row
                        // is parsed or queued.
                        Log.i(LOG_TAG, "INSERTING TASK LIST: " + tools.getTodayHHmm());
                    } else if (action.equals("2")) {
                        updateTask(activity, response);
                    }
                    break;
                case "driver_message_01":
                    if (action.equals("3")) {
                        insertNewMessage(activity, response);
                    } else if (action.equals("2")) {

                    }
                    break;
                case "driver_unitvehicle_001":
                    if (action.equals("3")) {
                        Log.i(LOG_TAG, "INSERTING SENSOR VALUES: " + response);
                    } else if (action.equals("2")) {
                        updateSensorValues(activity, response);
                        Log.i(LOG_TAG, "UPDATING SENSOR VALUES: " + tools.getTodayHHmm());
                    }
                    break;
                default:
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each call builds a fresh AsyncTask because an AsyncTask instance can be executed only once;
     * execute() returns at once and the work completes later.
     */
    public void insertNewTask(Context mContext, String responses) {
        new InsertNewTask(mContext).execute(responses);
    }

    public void updateTask(Context mContext, String responses) {
        new UpdateTask(mContext).execute(responses);
    }

    public void insertNewMessage(Context mContext, String responses) {
        new InsertNewMessage(mContext).execute(responses);
    }

    public void updateSensorValues(Context mContext, String responses) {
        new UpdateSensorValues(mContext).execute(responses);
    }

    /**
     * Divides by 1000 and formats with one decimal in the default locale, e.g. 12345 gives 12.345
     * and then "12.3"; in a locale with a comma decimal it gives "12,3", and the TOTALDRIVEN
     * reader in UpdateSensorValues replaces ',' with '.' before parsing it back. "00.0" is
     * returned only if formatting throws.
     */
    public String getTodayDriven(float value) {
        float m = (value / 1000);
        String strdf = "00.0";
        try {
            strdf = String.format("%.1f", m);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strdf;
    }

    /**
     * Builds H:MM from seconds and drops leftover seconds. Hours are padded to two digits and then
     * one leading zero is removed: 3725 s gives hour 1 and minute 2, so "01" becomes "1" and the
     * result is "1:02". 36000 s gives "10:00", and 0 s gives "0:00".
     */
    public String getTotalTimeFromSecs(long mSecs) {
        long hour = mSecs / 3600;
        long minute = (mSecs % 3600) / 60;

        String strHour = String.format("%02d", hour);
        String strMinute = String.format("%02d", minute);

        if (strHour.startsWith("0")) {
            strHour = strHour.substring(1);
        }
        String result = strHour.concat(":").concat(strMinute);
        return result;
    }

    /**
     * onPostExecute passes row type 3 or 4 for an input that is on or off, and 5 or 6 for an
     * output that is on or off.
     */
    private SensorDisplay buildSensorValueList(String _name, String _value, String _created, int _type) {
        SensorDisplay tempSensor = new SensorDisplay();
        tempSensor.setSensorname(_name);
        tempSensor.setSensorvalue(_value);
        tempSensor.setTimestamp(_created);
        tempSensor.setRowtype(_type);
        return tempSensor;
    }

    // Splits the low 8 bits of the port value into 0/1 flags.
    public int[] setStatus(int input) {
        // Starts all zero, so only set bits need a write.
        int[] mTempInput = new int[]{0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i <= 7; i++) {
            // Bit i maps to index i: 5 (binary 101) gives [1,0,1,0,0,0,0,0]. Bits above bit 7 are
            // ignored. With this outer test true, the else branch below is the one taken and
            // writes 1.
            if ((((1 << i) & input) != 0)) {
                if (((1 << i) & input) == 0) {
                    mTempInput[i] = 0;
                } else {
                    mTempInput[i] = 1;
                }
            }
        }
        return mTempInput;
    }

    /**
     * Parses one pushed task into a ContentValues row on the background thread and queues it in
     * TaskUtility.mValuePushTaskList. onPostExecute writes the whole queue in one bulkInsert, but
     * only when the previous push was more than 3 s earlier.
     */
    private class InsertNewTask extends AsyncTask<String, Void, String> {
        private int myTime;
        private Context myCtx;
        /**
         * Taken from the ATTACHMENT preference, not from the push, so TASK_ISATTACH follows the
         * device setting.
         */
        private boolean mIsattach = false;

        public InsertNewTask(Context mCtx) {
            myCtx = mCtx;
        }

        /**
         * Keys read without their own try are required. A missing taskid, subject, task,
         * taskstatus, address or coordinate field, viapoints, scheduledPlus, scheduledMinus,
         * sender, vehiclename, locationid, ispackaging, isassettracking, remark,
         * smsnotificationnumber, signee or referencenumber throws to the outer catch, and nothing
         * is queued.
         */
        @Override
        protected String doInBackground(String... p1) {
            // Fallback date text for the optional date keys; a missing key keeps it, and
            // dateFromPushservice converts it like a real value.
            String mScheduledTime = "2018-01-01T01:01:01+00:00";
            mIsattach = tools.LoadBooleanProjectPreferences(myCtx, "ATTACHMENT");
            try {
                // Writes the shared outer fields; the Record text is parsed again into jObjRecord
                // just below.
                jObj = new JSONObject(p1[0]);
                action = jObj.getString("Action");
                record = jObj.getString("Record");

                jObjRecord = new JSONObject(record);
                tkdisplay = new TaskDisplay();
                tkdisplay.setTaskid(jObjRecord.getInt("taskid"));
                tkdisplay.setSubject(jObjRecord.getString("subject"));
                tkdisplay.setTask(jObjRecord.getString("task"));
                tkdisplay.setTaskStatus(jObjRecord.getInt("taskstatus"));
                // Sender id is the fixed text "0" for pushed tasks; the sender name comes from the
                // "sender" key further down.
                tkdisplay.setSenderid("0");
                // The unitid preference must parse as an int, or NumberFormatException ends the
                // parse and nothing is queued.
                tkdisplay.setUnitid(Integer.parseInt(tools.LoadProjectPreferences(myCtx, "unitid")));
                String mCreationDate = "2018-01-01T01:01:01+00:00";
                try {
                    mCreationDate = jObjRecord.getString("creationdate");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                // The converted creation date is parsed as a long, as are timeexecuted and
                // scheduledtime below; text that is not numeric ends the parse.
                String creationdate = tools.dateFromPushservice(mCreationDate);
                tkdisplay.setCreationdate(Long.parseLong(creationdate));
                String mDateToBeSent = "2018-01-01T01:01:01+00:00";
                try {
                    mDateToBeSent = jObjRecord.getString("datetobesent");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String datetobesent = tools.dateFromPushservice(mDateToBeSent);
                // datetobesent and datesent are stored as the converted text, with no Long
                // parsing.
                tkdisplay.setDatetobesent(datetobesent);

                String mDateSent = "2018-01-01T01:01:01+00:00";
                try {
                    mDateSent = jObjRecord.getString("datesent");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String datesent = tools.dateFromPushservice(mDateSent);
                tkdisplay.setDatesent(datesent);

                tkdisplay.setLongitude(jObjRecord.getString("longitude"));
                tkdisplay.setLatitude(jObjRecord.getString("latitude"));
                tkdisplay.setStreet(jObjRecord.getString("street"));
                tkdisplay.setHousenumber(jObjRecord.getString("housenumber"));
                tkdisplay.setCity(jObjRecord.getString("city"));
                tkdisplay.setZipcode(jObjRecord.getString("zipcode"));
                tkdisplay.setCountry(jObjRecord.getString("country"));

                String mTimeExecuted = "2018-01-01T01:01:01+00:00";
                try {
                    mTimeExecuted = jObjRecord.getString("timeexecuted");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String timeexecuted = tools.dateFromPushservice(mTimeExecuted);
                tkdisplay.setTimeexecuted(Long.parseLong(timeexecuted));

                // Cleared here and set again from "sender" and "vehiclename" below; if either key
                // is missing, the parse ends there anyway.
                tkdisplay.setSendername("");
                tkdisplay.setVehiclename("");

                try {
                    mScheduledTime = jObjRecord.getString("scheduledtime");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String scheduledtime = tools.dateFromPushservice(mScheduledTime);

                tkdisplay.setScheduledtime(Long.parseLong(scheduledtime));
                tkdisplay.setViapoints(jObjRecord.getString("viapoints"));
                tkdisplay.setScheduledPlus(tools.stringToint(jObjRecord.getString("scheduledPlus")));
                tkdisplay.setScheduledMinus(tools.stringToint(jObjRecord.getString("scheduledMinus")));
                tkdisplay.setSendername(jObjRecord.getString("sender"));
                tkdisplay.setVehiclename(jObjRecord.getString("vehiclename"));

                tkdisplay.setLocationid(jObjRecord.getString("locationid"));
                // org.json getBoolean accepts a boolean or the text "true" or "false"; any other
                // value throws and ends the parse.
                tkdisplay.setIspackaging(jObjRecord.getBoolean("ispackaging"));
                tkdisplay.setIsassets(jObjRecord.getBoolean("isassettracking"));

                // The optional flags and numbers from here on fall back to false, 0 or "" when
                // missing or of the wrong type, so the row is still queued.
                try {
                    tkdisplay.setIsremark(jObjRecord.getBoolean("isremark"));
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    tkdisplay.setIsremark(false);
                }

                try {
                    tkdisplay.setIssignature(jObjRecord.getBoolean("issignature"));
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    tkdisplay.setIssignature(false);
                }

                try {
                    tkdisplay.setSequencenumber(jObjRecord.getInt("sequencenumber"));
                } catch (JSONException jex) {
                    tkdisplay.setSequencenumber(0);
                }

                try {
                    tkdisplay.setStatus(jObjRecord.getInt("status"));
                } catch (JSONException jex) {
                    tkdisplay.setStatus(0);
                }

                tkdisplay.setRemark(jObjRecord.getString("remark"));
                tkdisplay.setSmsnotificationnumber(jObjRecord.getString("smsnotificationnumber"));
                tkdisplay.setSignee(jObjRecord.getString("signee"));

                try {
                    // timestarted is read as a plain number and not passed through
                    // dateFromPushservice.
                    tkdisplay.setTimestarted(jObjRecord.getLong("timestarted"));
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    tkdisplay.setTimestarted(0L);
                }
                if (mIsattach) {
                    tkdisplay.setIsattach(true);
                } else {
                    tkdisplay.setIsattach(false);
                }
                tkdisplay.setReferencenumber(jObjRecord.getString("referencenumber"));

                try {
                    tkdisplay.setFormid(jObjRecord.getInt("formid"));
                } catch (JSONException je) {
                    tkdisplay.setFormid(0);
                    je.printStackTrace();
                }

                try {
                    tkdisplay.setFormitemvalue(jObjRecord.getString("formitemvalue"));
                } catch (JSONException je) {
                    tkdisplay.setFormitemvalue("");
                    je.printStackTrace();
                }

                // Upper-case TASK_ column names for the bulk insert into the task content URI;
                // UpdateTask writes the same values under lower-case names.
                insertValues = new ContentValues();
                insertValues.put("TASK_ID", tkdisplay.getTaskid());
                insertValues.put("TASK_SUBJECT", tkdisplay.getSubject());
                insertValues.put("TASK_TASK", tkdisplay.getTask());
                insertValues.put("TASK_TASKSTATUS", tkdisplay.getTaskStatus());
                insertValues.put("TASK_SENDER_ID", tkdisplay.getSenderid());
                insertValues.put("TASK_UNIT_ID", tkdisplay.getUnitid());
                insertValues.put("TASK_CREATION_DATE", tkdisplay.getCreationdate());
                insertValues.put("TASK_DATETOBESENT", tkdisplay.getDatetobesent());
                insertValues.put("TASK_DATESENT", tkdisplay.getDatesent());
                insertValues.put("TASK_LONGITUDE", tkdisplay.getLongitude());
                insertValues.put("TASK_LATITUDE", tkdisplay.getLatitude());
                insertValues.put("TASK_STREET", tkdisplay.getStreet());
                insertValues.put("TASK_HOUSENUMBER", tkdisplay.getHousenumber());
                insertValues.put("TASK_CITY", tkdisplay.getCity());
                insertValues.put("TASK_ZIPCODE", tkdisplay.getZipcode());
                insertValues.put("TASK_COUNTRY", tkdisplay.getCountry());
                insertValues.put("TASK_TIMEEXECUTED", tkdisplay.getTimeexecuted());
                insertValues.put("TASK_SENDERNAME", tkdisplay.getSendername());
                insertValues.put("TASK_VEHICLENAME", tkdisplay.getVehiclename());
                insertValues.put("TASK_SCHEDULEDTIME", tkdisplay.getScheduledtime());
                insertValues.put("TASK_SCHEDULEDPLUS", tkdisplay.getScheduledPlus());
                insertValues.put("TASK_SCHEDULEDMINUS", tkdisplay.getScheduledMinus());
                insertValues.put("TASK_VIAPOINTS", tkdisplay.getViapoints());
                insertValues.put("TASK_LOCATION_ID", tkdisplay.getLocationid());
                insertValues.put("TASK_ISPACKAGING", tkdisplay.getIspackaging());
                insertValues.put("TASK_ISASSETS", tkdisplay.getIsassets());
                insertValues.put("TASK_ISREMARK", tkdisplay.getIsremark());
                insertValues.put("TASK_ISSIGNATURE", tkdisplay.getIssignature());
                insertValues.put("TASK_REMARK", tkdisplay.getRemark());
                insertValues.put("TASK_SMSNOTIFICATIONNUMBER", tkdisplay.getSmsnotificationnumber());
                insertValues.put("TASK_SIGNEE", tkdisplay.getSignee());
                insertValues.put("TASK_TIMESTARTED", tkdisplay.getTimestarted());
                insertValues.put("TASK_ISATTACH", tkdisplay.getIsattach());
                insertValues.put("TASK_REFERENCENUMBER", tkdisplay.getReferencenumber());
                // A fixed constant, not a value from the push; UpdateTask writes the same
                // constant.
                insertValues.put("TASK_TASKSTATUSMODIFIED", 1546300800000L);
                insertValues.put("TASK_SEQUENCENUMBER", tkdisplay.getSequencenumber());
                insertValues.put("TASK_STATUS", tkdisplay.getStatus());
                insertValues.put("TASK_FORMID", tkdisplay.getFormid());
                insertValues.put("TASK_FORMITEMVALUE", tkdisplay.getFormitemvalue());

                // The row is queued in the static TaskUtility.mValuePushTaskList, not inserted
                // here; onPostExecute decides when the list is written. If a required key is
                // missing, the catch below logs the error and ends the task with nothing queued.
                // onPostExecute still runs and may flush rows queued by earlier pushes.
                TaskUtility.mValuePushTaskList.add(insertValues);

            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not parse pushed task", e);
            }
            return null;
        }

        /**
         * Runs on the UI thread. It flushes the queue only if more than 3000 ms passed since the
         * saved LASTPUSH_TIMESTAMP, and then it always saves the current time. Take pushes at 0 s,
         * 1 s and 2 s after a long pause: the first flushes its own row, and the next two only
         * queue. A push at 10 s then flushes both queued rows together with its own.
         */
        @Override
        protected void onPostExecute(String p1) {
            try {
                long mCurrent = System.currentTimeMillis() - tools.LoadLongProjectPreferences(myCtx, "LASTPUSH_TIMESTAMP");
                if (mCurrent > 3000) {
                    // Copies the queue to an array and clears it before the insert, so the next
                    // flush does not write these rows again.
                    ContentValues[] values2 = new ContentValues[TaskUtility.mValuePushTaskList.size()];
                    TaskUtility.mValuePushTaskList.toArray(values2);
                    TaskUtility.mValuePushTaskList.clear();
                    myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_TASK, values2);

                    // Reloads on a new thread to keep the queries off the UI thread. It refreshes
                    // StatDef.tasklist, then the delivery list, then today's moments from midnight
                    // to now for the saved vehicle id.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            StatDef.tasklist = new GetAllTask().getAllTaskDisplays1(myCtx, "ASC", 2);

                            GetAllDeliverySheet getAllDeliverySheet = new GetAllDeliverySheet();
                            getAllDeliverySheet.getDeliveryList(myCtx);

                            GetMoments mGetMoments = new GetMoments();
                            // Midnight comes from getMidnightTime times 1000, and now comes from
                            // getUnixTimestamp; both go through timeStampTZ before the moments
                            // query.
                            mMidnightTime = tools.getMidnightTime() * 1000L;
                            mCurrentMidnightTime = tools.timeStampTZ(mMidnightTime.toString());
                            mDateTimeNow = tools.timeStampTZ(tools.getUnixTimestamp());
                            mVehicleId = tools.LoadProjectPreferences(myCtx, "vehicleid");
                            mGetMoments.GetMomentsByDate(myCtx, mCurrentMidnightTime, mDateTimeNow, mVehicleId);
                        }
                    }).start();
                }
                // Saved on every push, flushed or not, so a burst of pushes each under 3 s apart
                // keeps postponing the flush.
                tools.SaveLongProjectPreferences(myCtx, "LASTPUSH_TIMESTAMP", System.currentTimeMillis());
            } catch (Exception e) {
                Log.e("GetPushServiceObject", "+error +");
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses a pushed task like InsertNewTask but keeps the row in updateValues. On the UI thread
     * it rewrites the row whose taskid matches, with no queue and no time gap.
     */
    private class UpdateTask extends AsyncTask<String, Void, String> {
        private int myTime;
        private Context myCtx;
        private ContentValues updateValues;
        /**
         * Kept so onPostExecute can build the where argument after parsing.
         */
        private int taskid;

        private boolean mIsattach = false;

        public UpdateTask(Context mCtx) {
            myCtx = mCtx;
        }

        /**
         * Required keys, optional keys and defaults match InsertNewTask. A failure before
         * updateValues is built leaves it null, and onPostExecute then returns early.
         */
        @Override
        protected String doInBackground(String... p1) {
            mIsattach = tools.LoadBooleanProjectPreferences(myCtx, "ATTACHMENT");
            try {
                jObj = new JSONObject(p1[0]);

                action = jObj.getString("Action");
                record = jObj.getString("Record");

                Log.i("onMessageReceived", "-- updated -- " + p1[0]);

                jObjRecord = new JSONObject(record);

                tkdisplay = new TaskDisplay();
                taskid = jObjRecord.getInt("taskid");
                tkdisplay.setTaskid(taskid);
                tkdisplay.setSubject(jObjRecord.getString("subject"));
                tkdisplay.setTask(jObjRecord.getString("task"));
                tkdisplay.setTaskStatus(jObjRecord.getInt("taskstatus"));
                tkdisplay.setSenderid("0");
                tkdisplay.setUnitid(Integer.parseInt(tools.LoadProjectPreferences(myCtx, "unitid")));
                String mCreationDate = "2018-01-01T01:01:01+00:00";
                try {
                    mCreationDate = jObjRecord.getString("creationdate");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String creationdate = tools.dateFromPushservice(mCreationDate);
                tkdisplay.setCreationdate(Long.parseLong(creationdate));
                String mDateToBeSent = "2018-01-01T01:01:01+00:00";
                try {
                    mDateToBeSent = jObjRecord.getString("datetobesent");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String datetobesent = tools.dateFromPushservice(mDateToBeSent);
                tkdisplay.setDatetobesent(datetobesent);

                String mDateSent = "2018-01-01T01:01:01+00:00";

                try {
                    mDateSent = jObjRecord.getString("datesent");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String datesent = tools.dateFromPushservice(mDateSent);
                tkdisplay.setDatesent(datesent);

                tkdisplay.setLongitude(jObjRecord.getString("longitude"));
                tkdisplay.setLatitude(jObjRecord.getString("latitude"));
                tkdisplay.setStreet(jObjRecord.getString("street"));
                tkdisplay.setHousenumber(jObjRecord.getString("housenumber"));
                tkdisplay.setCity(jObjRecord.getString("city"));
                tkdisplay.setZipcode(jObjRecord.getString("zipcode"));
                tkdisplay.setCountry(jObjRecord.getString("country"));

                String mTimeExecuted = "2018-01-01T01:01:01+00:00";
                try {
                    mTimeExecuted = jObjRecord.getString("timeexecuted");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String timeexecuted = tools.dateFromPushservice(mTimeExecuted);
                tkdisplay.setTimeexecuted(Long.parseLong(timeexecuted));

                tkdisplay.setSendername("");
                tkdisplay.setVehiclename("");

                String mScheduledTime = "2018-01-01T01:01:01+00:00";
                try {
                    mScheduledTime = jObjRecord.getString("scheduledtime");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                }
                String scheduledtime = tools.dateFromPushservice(mScheduledTime);

                tkdisplay.setScheduledtime(Long.parseLong(scheduledtime));
                tkdisplay.setViapoints(jObjRecord.getString("viapoints"));
                tkdisplay.setScheduledPlus(tools.stringToint(jObjRecord.getString("scheduledPlus")));
                tkdisplay.setScheduledMinus(tools.stringToint(jObjRecord.getString("scheduledMinus")));
                tkdisplay.setSendername(jObjRecord.getString("sender"));
                tkdisplay.setVehiclename(jObjRecord.getString("vehiclename"));

                tkdisplay.setLocationid(jObjRecord.getString("locationid"));
                tkdisplay.setIspackaging(jObjRecord.getBoolean("ispackaging"));
                tkdisplay.setIsassets(jObjRecord.getBoolean("isassettracking"));

                try {
                    tkdisplay.setIsremark(jObjRecord.getBoolean("isremark"));
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    tkdisplay.setIsremark(false);
                }

                try {
                    tkdisplay.setIssignature(jObjRecord.getBoolean("issignature"));
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    tkdisplay.setIssignature(false);
                }

                try {
                    tkdisplay.setSequencenumber(jObjRecord.getInt("sequencenumber"));
                } catch (JSONException jex) {
                    tkdisplay.setSequencenumber(0);
                }

                try {
                    tkdisplay.setStatus(jObjRecord.getInt("status"));
                } catch (JSONException jex) {
                    tkdisplay.setStatus(0);
                }

                tkdisplay.setRemark(jObjRecord.getString("remark"));
                tkdisplay.setSmsnotificationnumber(jObjRecord.getString("smsnotificationnumber"));
                tkdisplay.setSignee(jObjRecord.getString("signee"));

                try {
                    tkdisplay.setTimestarted(jObjRecord.getLong("timestarted"));
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    tkdisplay.setTimestarted(0L);
                }
                if (mIsattach) {
                    tkdisplay.setIsattach(true);
                } else {
                    tkdisplay.setIsattach(false);
                }
                tkdisplay.setReferencenumber(jObjRecord.getString("referencenumber"));

                try {
                    tkdisplay.setFormid(jObjRecord.getInt("formid"));
                } catch (JSONException je) {
                    tkdisplay.setFormid(0);
                    je.printStackTrace();
                }

                try {
                    tkdisplay.setFormitemvalue(jObjRecord.getString("formitemvalue"));
                } catch (JSONException je) {
                    tkdisplay.setFormitemvalue("");
                    je.printStackTrace();
                }

                updateValues = new ContentValues();
                // The taskid column is written too, with the same id that the where clause
                // matches.
                updateValues.put("taskid", tkdisplay.getTaskid());
                updateValues.put("subject", tkdisplay.getSubject());
                updateValues.put("task", tkdisplay.getTask());
                updateValues.put("taskstatus", tkdisplay.getTaskStatus());
                updateValues.put("senderid", tkdisplay.getSenderid());
                updateValues.put("unitid", tkdisplay.getUnitid());
                updateValues.put("creationdate", tkdisplay.getCreationdate());
                updateValues.put("datetobesent", tkdisplay.getDatetobesent());
                updateValues.put("datesent", tkdisplay.getDatesent());
                updateValues.put("longitude", tkdisplay.getLongitude());
                updateValues.put("latitude", tkdisplay.getLatitude());
                updateValues.put("street", tkdisplay.getStreet());
                updateValues.put("housenumber", tkdisplay.getHousenumber());
                updateValues.put("city", tkdisplay.getCity());
                updateValues.put("zipcode", tkdisplay.getZipcode());
                updateValues.put("country", tkdisplay.getCountry());
                updateValues.put("timeexecuted", tkdisplay.getTimeexecuted());
                updateValues.put("sendername", tkdisplay.getSendername());
                updateValues.put("vehiclename", tkdisplay.getVehiclename());
                updateValues.put("scheduledtime", tkdisplay.getScheduledtime());
                updateValues.put("scheduledplus", tkdisplay.getScheduledPlus());
                updateValues.put("scheduledminus", tkdisplay.getScheduledMinus());
                updateValues.put("viapoints", tkdisplay.getViapoints());
                updateValues.put("locationid", tkdisplay.getLocationid());
                updateValues.put("ispackaging", tkdisplay.getIspackaging());
                updateValues.put("isassets", tkdisplay.getIsassets());
                updateValues.put("isremark", tkdisplay.getIsremark());
                updateValues.put("issignature", tkdisplay.getIssignature());
                updateValues.put("remark", tkdisplay.getRemark());
                updateValues.put("smsnotificationnumber", tkdisplay.getSmsnotificationnumber());
                updateValues.put("signee", tkdisplay.getSignee());
                updateValues.put("timestarted", tkdisplay.getTimestarted());
                updateValues.put("isattach", tkdisplay.getIsattach());
                updateValues.put("referencenumber", tkdisplay.getReferencenumber());
                updateValues.put("taskstatusmodified", 1546300800000L);
                updateValues.put("sequencenumber", tkdisplay.getSequencenumber());
                updateValues.put("status", tkdisplay.getStatus());
                updateValues.put("formid", tkdisplay.getFormid());
                updateValues.put("formitemvalue", tkdisplay.getFormitemvalue());
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not parse pushed task update", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String p1) {

            try {
                // updateValues is still null if parsing failed, and then nothing is updated or
                // reloaded. Any exception from the update is caught just below, so the reload
                // after it still runs.
                if (updateValues == null) {
                    return;
                }
                // The id as text fills the single ? in "taskid =?".
                String delTaskId = String.valueOf(taskid);

                String[] arg = new String[1];
                arg[0] = delTaskId;
                try {
                    myCtx.getContentResolver()
                            .update(BelbeLorContentProvider.CONTENT_URI_TASK, updateValues, "taskid =?", arg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Unlike the insert path, this reload refreshes only the task list and today's
                // moments, not the delivery list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        StatDef.tasklist = new GetAllTask().getAllTaskDisplays1(myCtx, "ASC", 2);

                        GetMoments mGetMoments = new GetMoments();
                        mMidnightTime = tools.getMidnightTime() * 1000L;
                        mCurrentMidnightTime = tools.timeStampTZ(mMidnightTime.toString());
                        mDateTimeNow = tools.timeStampTZ(tools.getUnixTimestamp());
                        mVehicleId = tools.LoadProjectPreferences(myCtx, "vehicleid");
                        mGetMoments.GetMomentsByDate(myCtx, mCurrentMidnightTime, mDateTimeNow, mVehicleId);

                        Log.i("onMessageReceived", "-- updated --");
                    }
                }).start();
            } catch (Exception e) {
                Log.e("GetPushServiceObject", "+update error +");
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses one pushed message and queues it only when messageid is not the text "null" and
     * direction is 1. onPostExecute inserts it if that id is not already stored, then reloads the
     * messages.
     */
    private class InsertNewMessage extends AsyncTask<String, Void, String> {
        private int myTime;
        private Context myCtx;

        public InsertNewMessage(Context mCtx) {
            myCtx = mCtx;
        }

        @Override
        protected String doInBackground(String... p1) {
            try {
                jObj = new JSONObject(p1[0]);
                action = jObj.getString("Action");
                record = jObj.getString("Record");
                jObjRecord = new JSONObject(record);
                // A fresh list for each parse, held in the outer field so onPostExecute can read
                // it.
                mValueMessageList = new ArrayList<>();

                msgdisplay = new MessageDisplay();

                // Every key here is required, and each date must convert to a number; any failure
                // ends the parse with the list left empty.
                msgdisplay.setUnitid(jObjRecord.getString("unitid"));
                msgdisplay.setMessageid(jObjRecord.getString("messageid"));
                msgdisplay.setSenderid(jObjRecord.getString("senderid"));
                msgdisplay.setReceiverid(jObjRecord.getString("receiverid"));
                msgdisplay.setMessage(jObjRecord.getString("message"));
                String creationdate = tools.dateFromPushservice(jObjRecord.getString("creationdate"));
                msgdisplay.setCreationdate(Long.parseLong(creationdate));

                String datesent = tools.dateFromPushservice(jObjRecord.getString("datesent"));
                msgdisplay.setDatesent(Long.parseLong(datesent));

                String deleteddate = tools.dateFromPushservice(jObjRecord.getString("deleteddate"));
                msgdisplay.setDeleteddate(Long.parseLong(deleteddate));

                msgdisplay.setDirection(tools.stringToint(jObjRecord.getString("direction")));
                msgdisplay.setState(tools.stringToint(jObjRecord.getString("state")));

                String modified = tools.dateFromPushservice(jObjRecord.getString("modified"));
                msgdisplay.setModified(Long.parseLong(modified));

                // org.json getString returns the text "null" for a JSON null, so a message without
                // an id is skipped.
                if (!jObjRecord.getString("messageid").equals("null")) {
                    ContentValues insertValues = new ContentValues();

                    insertValues.put("UNITID", msgdisplay.getUnitid());
                    insertValues.put("MESSAGEID", msgdisplay.getMessageid());
                    insertValues.put("SENDERID", msgdisplay.getSenderid());

                    insertValues.put("RECEIVERID", msgdisplay.getReceiverid());
                    insertValues.put("MESSAGE", msgdisplay.getMessage());
                    insertValues.put("CREATIONDATE", msgdisplay.getCreationdate());

                    insertValues.put("DATESENT", msgdisplay.getDatesent());
                    insertValues.put("DELETEDDATE", msgdisplay.getDeleteddate());
                    insertValues.put("DIRECTION", msgdisplay.getDirection());

                    insertValues.put("MODIFIED", msgdisplay.getModified());
                    insertValues.put("STATE", msgdisplay.getState());

                    // Rows with any other direction are parsed and then dropped.
                    if (msgdisplay.getDirection() == 1) {
                        mValueMessageList.add(insertValues);

                    }
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "Could not parse pushed message", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String p1) {
            try {
                // The list holds at most one row, and the existence check looks at its MESSAGEID.
                // When the list is empty, get(0) throws, and the catch skips both the insert and
                // the message reload.
                ContentValues[] values3 = new ContentValues[mValueMessageList.size()];
                mValueMessageList.toArray(values3);
                if (!new GetAllMessage().MessageidInTableExist(
                        myCtx, mValueMessageList.get(0).get("MESSAGEID").toString())) {
                    myCtx.getContentResolver().
                            bulkInsert(BelbeLorContentProvider.CONTENT_URI_MESSAGE, values3);

                }
                // Reloads messages after the check, whether or not a row was inserted.
                new GetAllMessage().getAllMessageDisplays(myCtx, "1", "0", "ASC");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles a pushed vehicle status in two steps. doInBackground saves ports, position,
     * distance, drive time, work time and top speed as preferences, then sends counter and
     * behavior broadcasts. onPostExecute splits sensordata into four temperature slots, rebuilds
     * StatDef.sensorvalueList from the port bits, stores one history row and sends
     * SENSORS_REFRESH.
     */
    private class UpdateSensorValues extends AsyncTask<String, Void, String> {
        int input_port;
        int output_port;
        /**
         * Raw distance; getTodayDriven divides it by 1000 before it is saved as TOTALDRIVEN.
         */
        float todaydriven = 0.0f;
        long totaltimedrive = 0;
        long todayworktime = 0;
        String sensor;
        String timestamp;
        String topspeed;
        String vehicle_lat;
        String vehicle_long;
        int[] input_array = new int[]{};
        LocalBroadcastManager localBroadcastManager;
        private Context myCtx;
        String[] mArrayinputname;
        String[] mArrayoutputname;
        /**
         * Created in doInBackground and holds the single history row that onPostExecute builds.
         */
        List<ContentValues> mValueSensorList;

        public UpdateSensorValues(Context mCtx) {
            myCtx = mCtx;
        }

        @Override
        protected String doInBackground(String... p1) {
            // The display loops index these arrays from 0 to 7, so each needs at least eight
            // names, or the loop throws into the outer catch.
            mArrayinputname = myCtx.getResources().getStringArray(R.array.input_portname);
            mArrayoutputname = myCtx.getResources().getStringArray(R.array.output_portname);
            try {
                jObj = new JSONObject(p1[0]);

                action = jObj.getString("Action");
                record = jObj.getString("Record");

                mValueSensorList = new ArrayList<>();

                jObjRecord = new JSONObject(record);
                // Handed on to onPostExecute as the return value; it stays null if parsing fails
                // before this line.
                sensor = jObjRecord.getString("sensordata");
                String mTimeStamp = jObjRecord.getString("time_indicator");
                timestamp = tools.dateFromPushservice(mTimeStamp);
                input_port = jObjRecord.getInt("input_port");
                output_port = jObjRecord.getInt("output_port");
                vehicle_lat = jObjRecord.getString("latitude");
                vehicle_long = jObjRecord.getString("longitude");

                // totaldistance is read as a whole number into a float; getTodayDriven later
                // divides it by 1000. The saved TOTALDRIVEN preference is parsed only when the key
                // is missing, converted back from kilometres. If that preference does not parse as
                // a number, the try ends and every save and broadcast below is skipped.
                try {
                    todaydriven = jObjRecord.getLong("totaldistance");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    todaydriven = Float.parseFloat(tools.LoadProjectPreferences(myCtx, "TOTALDRIVEN").replace(',', '.')) * 1000f;
                }

                try {
                    // drivetime and worktime go to getTotalTimeFromSecs as seconds; a missing key
                    // gives 0, which is saved as "0:00".
                    totaltimedrive = jObjRecord.getLong("drivetime");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    totaltimedrive = 0;
                }

                try {
                    todayworktime = jObjRecord.getLong("worktime");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    todayworktime = 0;
                }

                try {
                    // Kept as the received text, with "0" when the key is missing.
                    topspeed = jObjRecord.getString("topspeed");
                } catch (JSONException jex) {
                    jex.printStackTrace();
                    topspeed = "0";
                }

                // These saves run only after every field above has parsed, so an earlier failure
                // leaves all of these preferences unchanged.
                tools.SaveIntPreferences(myCtx, "input_port", input_port);
                tools.SaveIntPreferences(myCtx, "output_port", output_port);
                tools.SaveProjectPreferences(myCtx, "vehicle_lat", vehicle_lat);
                tools.SaveProjectPreferences(myCtx, "vehicle_long", vehicle_long);

                tools.SaveProjectPreferences(myCtx, "TOTALDRIVEN", getTodayDriven(todaydriven));
                tools.SaveProjectPreferences(myCtx, "TOTALTIMEDRIVEN", getTotalTimeFromSecs(totaltimedrive));
                tools.SaveProjectPreferences(myCtx, "TODAYWORKTIME", getTotalTimeFromSecs(todayworktime));
                tools.SaveProjectPreferences(myCtx, "TOPSPEED", topspeed);

                // LocalBroadcastManager.sendBroadcast may be called from this background thread;
                // registered receivers are run on the main thread.
                Intent mintent = new Intent("com.belbelor.COUNTER_UPDATED");
                mintent.putExtra("TASKNUM", 99999);
                mintent.putExtra("TYPE", 0);
                localBroadcastManager = LocalBroadcastManager.getInstance(myCtx);
                localBroadcastManager.sendBroadcast(mintent);

                // Ask listeners to refresh the behavior data.
                Intent mIntentBehavior = new Intent("com.belbelor.BEHAVIOR_REFRESH");
                localBroadcastManager.sendBroadcast(mIntentBehavior);
            } catch (Exception e) {
                Log.d("GetPushServiceObject", "exception SENSOR ASYNC ERROR");
            }
            // Returned even after a failure. A null value makes p1.equals throw in onPostExecute,
            // the outer catch logs it, and no sensor preference, list or broadcast changes.
            return sensor;
        }

        @Override
        protected void onPostExecute(String p1) {
            try {
                // The text "null" (a JSON null in sensordata) sets all four SENSOR_n_VALUE
                // preferences to "9999".
                if (!p1.equals("null")) {
                    // Needs at least four comma-separated values. With three, temp0 to temp2 and
                    // the timestamp are saved and the list is cleared. Index 3 then throws, so the
                    // broadcast and the history insert are skipped.
                    String[] mTempSensor = p1.split(",");
                    LastValueUnitDisplay lastdisplay = new LastValueUnitDisplay();
                    lastdisplay.setTimestamp(timestamp);
                    tools.SaveProjectPreferences(myCtx, "SENSORS_TIMESTAMP", lastdisplay.getTimestamp());

                    for (int i = 0; i < mTempSensor.length; i++) {
                        mTempSensor[i] = mTempSensor[i].trim();
                        // Each trimmed raw value is also saved as temp0, temp1 and so on, before
                        // any conversion.
                        tools.SaveProjectPreferences(myCtx, "temp" + Integer.toString(i), mTempSensor[i]);
                    }

                    // Cleared before the rebuild, so SENSORS_REFRESH listeners see only this
                    // push's rows.
                    StatDef.sensorvalueList.clear();

                    // A slot that reads "No sensor" saves "9999" and leaves that sensor unset on
                    // lastdisplay; otherwise a raw "27815" converts to 5.0 and is saved as "5.0".
                    if (!convertFromOffsetValue(mTempSensor[0]).equals("No sensor")) {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_1_VALUE", convertFromOffsetValue(mTempSensor[0]));
                        lastdisplay.setSensorT1(convertFromOffsetValue(mTempSensor[0]));
                    } else {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_1_VALUE", "9999");
                    }

                    if (!convertFromOffsetValue(mTempSensor[1]).equals("No sensor")) {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_2_VALUE", convertFromOffsetValue(mTempSensor[1]));
                        lastdisplay.setSensorT2(convertFromOffsetValue(mTempSensor[1]));
                    } else {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_2_VALUE", "9999");
                    }

                    if (!convertFromOffsetValue(mTempSensor[2]).equals("No sensor")) {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_3_VALUE", convertFromOffsetValue(mTempSensor[2]));
                        lastdisplay.setSensorT3(convertFromOffsetValue(mTempSensor[2]));
                    } else {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_3_VALUE", "9999");
                    }

                    if (!convertFromOffsetValue(mTempSensor[3]).equals("No sensor")) {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_4_VALUE", convertFromOffsetValue(mTempSensor[3]));
                        lastdisplay.setSensorT4(convertFromOffsetValue(mTempSensor[3]));
                    } else {
                        tools.SaveProjectPreferences(myCtx, "SENSOR_4_VALUE", "9999");
                    }

                    /****STORE PORT INT ******/
                    lastdisplay.setInput_port(input_port);
                    lastdisplay.setInput_port(output_port);

                    /***** SENSOR HISTORY LOGS ****/
                    ContentValues sensorHistoryValue = new ContentValues();
                    // One history row per push, holding the unit id, the timestamp and the four
                    // converted values, with SENSORDATA stored empty.
                    sensorHistoryValue.put("SENSOR_HISTORY_UNIT_ID",
                            tools.LoadProjectPreferences(myCtx, "unitid"));
                    sensorHistoryValue.put("SENSOR_HISTORY_TIME_INDICATOR", lastdisplay.getTimestamp());
                    sensorHistoryValue.put("SENSOR_HISTORY_SENSORDATA", "");

                    sensorHistoryValue.put("SENSOR_HISTORY_SENSOR1", lastdisplay.getSensorT1());
                    sensorHistoryValue.put("SENSOR_HISTORY_SENSOR2", lastdisplay.getSensorT2());
                    sensorHistoryValue.put("SENSOR_HISTORY_SENSOR3", lastdisplay.getSensorT3());
                    sensorHistoryValue.put("SENSOR_HISTORY_SENSOR4", lastdisplay.getSensorT4());

                    /****MULTIPLE INSERT **/
                    mValueSensorList.add(sensorHistoryValue);

                    /****LIST DISPLAY ***/
                    input_array = setStatus(input_port);
                    // Adds eight rows for the input bits, then eight for the output bits, each
                    // marked On or Off.
                    for (int i = 0; i <= input_array.length - 1; i++) {
                        if (input_array[i] == 0) {
                            StatDef.sensorvalueList.add(buildSensorValueList(mArrayinputname[i], "Off", lastdisplay.getTimestamp(), 4));
                        } else {
                            StatDef.sensorvalueList.add(buildSensorValueList(mArrayinputname[i], "On", lastdisplay.getTimestamp(), 3));
                        }
                    }
                    input_array = setStatus(output_port);
                    for (int i = 0; i <= input_array.length - 1; i++) {
                        if (input_array[i] == 0) {
                            StatDef.sensorvalueList.add(buildSensorValueList(mArrayoutputname[i], "Off", lastdisplay.getTimestamp(), 6));
                        } else {
                            StatDef.sensorvalueList.add(buildSensorValueList(mArrayoutputname[i], "On", lastdisplay.getTimestamp(), 5));
                        }
                    }
                } else {
                    tools.SaveProjectPreferences(myCtx, "SENSOR_1_VALUE", "9999");
                    tools.SaveProjectPreferences(myCtx, "SENSOR_2_VALUE", "9999");
                    tools.SaveProjectPreferences(myCtx, "SENSOR_3_VALUE", "9999");
                    tools.SaveProjectPreferences(myCtx, "SENSOR_4_VALUE", "9999");
                }

                // Fetched again because doInBackground may have thrown before setting it. This
                // broadcast is sent on both branches.
                localBroadcastManager = LocalBroadcastManager.getInstance(myCtx);
                Intent sensorintent = new Intent("com.belbelor.SENSORS_REFRESH");
                localBroadcastManager.sendBroadcast(sensorintent);

                try {
                    // On the "null" branch the list is empty and an empty array is inserted. An
                    // insert failure is only logged, after the broadcast has already gone out.
                    ContentValues[] values2 = new ContentValues[mValueSensorList.size()];
                    mValueSensorList.toArray(values2);
                    //Inserting the data into the database using Contentresolver or Contentprovider.
                    myCtx.getContentResolver().bulkInsert(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR, values2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Exception e) {
                Log.d("GetPushServiceObject", "exception post SENSOR ASYNC ERROR");
            }
        }

        // Raw value is in hundredths of a Kelvin; converts it to degrees Celsius.
        private String convertFromOffsetValue(String temperature) {
            // Stays 0.0 when the text does not parse, which gives "0.0" rather than "No sensor".
            float mTemp = 0.0f;
            try {
                mTemp = (Float.parseFloat(temperature) - 27315.0f) / 100.0f;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }

            // Only a raw 0 lands here: "0" gives (0 - 27315) / 100 = -273.15 and is reported as
            // "No sensor", while "29815" gives "25.0".
            if (mTemp == -273.15f) {
                return "No sensor";
            } else {
                return Float.toString(mTemp);
            }
        }

    }
}
