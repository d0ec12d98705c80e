/*
 * Keeps a local table of delivery tasks and builds TaskDisplay lists from it for the screens, and
 * refreshes that table from a web service. getAllTaskDisplays1 filters rows by unit, by a date
 * window taken from preferences and by status, then rebuilds task1, counts tasks with status 1 and
 * sends counter and task-list broadcasts. getAllTaskDisplays2 builds a grouped list with one
 * header row per location and time, followed by its tasks; the groups' expanded flags are stored
 * by setExpandedTaskDisplays and read by GetSTasksettingsByTaskid. checkListTask1 builds the
 * request and starts ListTask, which parses the JSON and reconciles each status with local state
 * on a worker thread. On the main thread ListTask then replaces the task table, reloads
 * StatDef.tasklist through getAllTaskDisplays1 and starts the delivery-sheet and form loads. The
 * methods share the task1, selectionArgs, orderBy and context fields, so getTaskDetaildByTaskId
 * sorts by whatever getAllTaskDisplays1 set last.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.activity.TaskDisplay;
import com.belbelor.activity.TaskOptionInsert;
import com.belbelor.activity.TaskStatusUpdate;
import com.belbelor.activity.TaskUtility;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllTask {

	/**
	 * Backing list returned by getAllTaskDisplays2, which clears and refills this same object on
	 * each call, so a reference held by a caller changes on the next call.
	 */
	ArrayList<TaskDisplay> rawtasklist;
	/**
	 * Static, so one value is shared by every GetAllTask instance; in this class it is only
	 * written, through setEmptyList.
	 */
	private static boolean emptyList;
	private String unitid;
	private SharedPreferences mPrefs;
	/**
	 * Collects rows for getAllTaskDisplays1; ListTask also adds parsed server tasks to it, and
	 * getAllTaskDisplays1 calls clearList before refilling it.
	 */
	Task task1;
	/**
	 * jResult, jObj and map are written by ListTask.doInBackground on the AsyncTask worker thread.
	 */
	JSONArray jResult = null;
	JSONObject jObj = null;
	BelbeLorContentProvider gpsp;
	/**
	 * Scratch buffer for getArray, reset at the start of every call.
	 */
	String sViapoints;
	/**
	 * Replaced by each query method. The three-zero default only remains if getAllTaskDisplays1
	 * gets a tasklisttype other than 0, 1 or 2 before any other method has set this field.
	 */
	String[] selectionArgs;
	/**
	 * Set by getAllTaskDisplays1 and reused by getTaskDetaildByTaskId, which sorts by whatever the
	 * last list call chose, or by the empty default.
	 */
	String orderBy;
	String map;
	Cursor cursorTask;
	/**
	 * Set by the list and detail methods; setExpandedTaskDisplays and getAllTaskDisplays1
	 * broadcast through this field.
	 */
	Context context;
	private static final String LOG_TAG = "GetAllTask";
	private static final boolean DEBUG = false;
	/**
	 * Number of rows with taskstatus 1 found by the last getAllTaskDisplays1 call, compared with
	 * the saved TASKCOUNTER to decide which broadcasts go out.
	 */
	private int numtask;

	/**
	 * The provider is created directly rather than through a ContentResolver, because
	 * getAllTaskDisplays2 calls its rawquery method.
	 */
	public GetAllTask() {
		jResult = null;
		jObj = null;
		sViapoints = "";
		selectionArgs = new String[] { "0", "0", "0" };
		orderBy = "";
		task1 = new Task();
		rawtasklist = new ArrayList<>();
		gpsp = new BelbeLorContentProvider();
	}

	/**
	 * Reads the current unit's tasks inside the date window and status filter, rebuilds task1 from
	 * them and sends the badge and list broadcasts. tasklisttype 0 keeps status 1 only, 1 keeps
	 * status 2 and above, and 2 keeps every status; sorting is appended to the ORDER BY clause.
	 */
	public ArrayList<TaskDisplay> getAllTaskDisplays1(Context context, final String sorting, int tasklisttype) {
		String selection = "0";
		this.context = context;

		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		// prev_counter is read before this call overwrites TASKCOUNTER, so change_tasknum below
		// measures the change since the previous run.
		unitid = tools.LoadProjectPreferences(context, "unitid");
		int prev_counter = tools.LoadIntProjectPreferences(this.context, "TASKCOUNTER");

		String[] projection = new String[] { "_id", "taskid", "subject",
				"task", "taskstatus", "senderid",
				"unitid", "creationdate", "datetobesent",
				"datesent", "longitude", "latitude",
				"street", "housenumber", "city",
				"zipcode", "country", "timeexecuted",
				"sendername", "vehiclename", "scheduledtime",
				"scheduledplus", "scheduledminus", "viapoints",
				"locationid", "locationname", "ispackaging",
				"isassets", "isremark", "issignature",
				"remark", "smsnotificationnumber", "signee",
				"timestarted", "isattach", "referencenumber",
				"sequencenumber", "status", "formid",
				"formitemvalue" };

		long t = tools.getMidnightTime();
		// one_day is 86400, a day counted in seconds, so t and every bound built here are in
		// seconds too.
		long one_day = 86400;
		long yesterday = t - one_day;
		long tomorrow = t + one_day;
		// Worked example: with t at midnight today, lastday is t + 86400 + 259200 - 1 = t +
		// 345599, the last second of the third day after tomorrow.
		long lastday = tomorrow + (one_day * 3) - 1; // three more days minus 1 second

		String start = Long.toString(t);
		String end;

		// By default the window is today only, from t to t + 86399. The yesterday option moves
		// start back to t - 86400, and the tomorrow option moves end out to lastday.
		if (mPrefs.getBoolean("PREF_TASK_YESTERDAY", false)) {
			start = Long.toString(yesterday);
		}
		if (mPrefs.getBoolean("PREF_TASK_TOMORROW", false)) {
			end = Long.toString(lastday);
		} else {
			end = Long.toString(tomorrow - 1);
		}

		// A tasklisttype outside 0 to 2 matches no case, which leaves selection as "0" and
		// selectionArgs as whatever the field last held.
		switch (tasklisttype) {
		case 0: // show only new assigned task
			selectionArgs = new String[] { unitid, start, end, "1" };
			selection = "unitid =? AND scheduledtime >=? AND scheduledtime <=? AND taskstatus =?";
			break;
		case 1: // show only opened message
			selectionArgs = new String[] { unitid, start, end, "2" };
			// taskstatus >= 2 also admits every higher status, not just 2.
			selection = "unitid =? AND scheduledtime >=? AND scheduledtime <=? AND taskstatus >=? ";
			break;
		case 2: // show all message
			selectionArgs = new String[] { unitid, start, end };
			selection = "unitid =? AND scheduledtime >=? AND scheduledtime <=?  ";
			break;
		}

		// The sort direction attaches only to the last ORDER BY column. With TASKSEQUENCEID 1 and
		// "DESC" the clause is "scheduledtime, sequencenumber, taskid DESC", so scheduledtime and
		// sequencenumber still sort ascending.
		orderBy = "scheduledtime " + sorting;
		if (tools.LoadIntProjectPreferences(context, "TASKSEQUENCEID") == 1) {
			orderBy = "scheduledtime, sequencenumber, taskid " + sorting;
		} else if (tools.LoadIntProjectPreferences(context, "TASKSEQUENCEID") == 2) {
			orderBy = "sequencenumber, scheduledtime, taskid " + sorting;
		}
		// Columns below are looked up by name with getColumnIndex, so the projection order does
		// not matter, but every name read below must appear in projection.
		Cursor cursor = context.getContentResolver().query(
				BelbeLorContentProvider.CONTENT_URI_TASK, projection,
				selection, selectionArgs, orderBy);

		setEmptyList(false);
		task1.clearList();
		numtask = 0;

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int _taskid = cursor.getInt(cursor
						.getColumnIndex("taskid"));
				String _subject = cursor
						.getString(cursor
								.getColumnIndex("subject"));
				String _task = cursor
						.getString(cursor
								.getColumnIndex("task"));
				int _taskstatus = cursor
						.getInt(cursor
								.getColumnIndex("taskstatus"));
				String _senderid = cursor
						.getString(cursor
								.getColumnIndex("senderid"));
				int _unitid = cursor
						.getInt(cursor
								.getColumnIndex("unitid"));
				long _creationdate = cursor
						.getLong(cursor
								.getColumnIndex("creationdate"));
				String _datetobesent = cursor
						.getString(cursor
								.getColumnIndex("datetobesent"));
				String _datesent = cursor
						.getString(cursor
								.getColumnIndex("datesent"));
				String _longitude = cursor
						.getString(cursor
								.getColumnIndex("longitude"));
				String _latitude = cursor
						.getString(cursor
								.getColumnIndex("latitude"));
				String _street = cursor
						.getString(cursor
								.getColumnIndex("street"));
				String _housenumber = cursor
						.getString(cursor
								.getColumnIndex("housenumber"));
				String _city = cursor
						.getString(cursor
								.getColumnIndex("city"));
				String _zipcode = cursor
						.getString(cursor
								.getColumnIndex("zipcode"));
				String _country = cursor
						.getString(cursor
								.getColumnIndex("country"));
				long _timeexecuted = cursor
						.getLong(cursor
								.getColumnIndex("timeexecuted"));
				String _sendername = cursor
						.getString(cursor
								.getColumnIndex("sendername"));
				String _vehiclename = cursor
						.getString(cursor
								.getColumnIndex("vehiclename"));
				long _scheduledtime = cursor
						.getLong(cursor
								.getColumnIndex("scheduledtime"));
				int _scheduledPlus = cursor
						.getInt(cursor
								.getColumnIndex("scheduledplus"));
				int _scheduledMinus = cursor
						.getInt(cursor
								.getColumnIndex("scheduledminus"));
				String _viapoints = cursor
						.getString(cursor
								.getColumnIndex("viapoints"));
				String _locationid = cursor
						.getString(cursor
								.getColumnIndex("locationid"));
				String _locationname = cursor
						.getString(cursor
								.getColumnIndex("locationname"));
				// Flag columns are stored as integers, and any positive value reads as true.
				boolean _ispackaging = cursor
						.getInt(cursor
								.getColumnIndex("ispackaging")) > 0;
				boolean _isassets = cursor
						.getInt(cursor
								.getColumnIndex("isassets")) > 0;
				boolean _isremark = cursor
						.getInt(cursor
								.getColumnIndex("isremark")) > 0;
				boolean _issignature = cursor
						.getInt(cursor
								.getColumnIndex("issignature")) > 0;
				String _remark = cursor
						.getString(cursor
								.getColumnIndex("remark"));
				String _smsnotificationnumber = cursor
						.getString(cursor
								.getColumnIndex("smsnotificationnumber"));
				String _signee = cursor
						.getString(cursor
								.getColumnIndex("signee"));
				long _timestarted = cursor
						.getLong(cursor
								.getColumnIndex("timestarted"));
				boolean _isattach = cursor
						.getInt(cursor
								.getColumnIndex("isattach")) > 0;
				String _referencenumber = cursor
						.getString(cursor
								.getColumnIndex("referencenumber"));
				int _sequencenumber = cursor
						.getInt(cursor
								.getColumnIndex("sequencenumber"));

				int _status = cursor
						.getInt(cursor
								.getColumnIndex("status"));
				int _formid = cursor
						.getInt(cursor
								.getColumnIndex("formid"));
				String _formitemvalue = cursor
						.getString(cursor
								.getColumnIndex("formitemvalue"));
				TaskDisplay display = new TaskDisplay();
				display.setTaskid(_taskid);
				display.setSubject(_subject);
				display.setTask(_task);
				display.setTaskStatus(_taskstatus);
				display.setSenderid(_senderid);
				display.setUnitid(_unitid);
				display.setCreationdate(_creationdate);
				display.setDatetobesent(_datetobesent);
				display.setDatesent(_datesent);
				display.setLongitude(_longitude);
				display.setLatitude(_latitude);
				display.setStreet(_street);
				display.setHousenumber(_housenumber);
				display.setCity(_city);
				display.setZipcode(_zipcode);
				display.setCountry(_country);
				display.setTimeexecuted(_timeexecuted);
				display.setSendername(_sendername);
				display.setVehiclename(_vehiclename);
				display.setScheduledtime(_scheduledtime);
				display.setLocationid(_locationid);
				display.setLocationname(_locationname);
				display.setScheduledPlus(_scheduledPlus);
				display.setScheduledMinus(_scheduledMinus);
				// The literal text "null" and empty strings pass through unchanged; any other
				// value is rewritten by getArray into its pipe-separated form.
				if (!_viapoints.equals("null") && !_viapoints.equals(""))
					_viapoints = getArray(_viapoints);
				display.setViapoints(_viapoints);
				display.setIspackaging(_ispackaging);
				display.setIsassets(_isassets);
				display.setIsremark(_isremark);
				display.setIssignature(_issignature);
				display.setRemark(_remark);
				display.setSmsnotificationnumber(_smsnotificationnumber);
				display.setSignee(_signee);
				display.setTimestarted(_timestarted);
				display.setIsattach(_isattach);
				display.setReferencenumber(_referencenumber);
				display.setSequencenumber(_sequencenumber);
				display.setStatus(_status);
				display.setFormid(_formid);
				display.setFormitemvalue(_formitemvalue);
				// Add this task to the list
				task1.addItem(display);
				// Count the new tasks
				if (display.getTaskStatus() == 1)
					numtask++;
			}// while end

		} // if end

		cursor.close();

		// Example: prev_counter 2 and numtask 3 give change_tasknum 1, which triggers TASK_UPDATED
		// below; going from 3 to 2 gives -1, which does not.
		int change_tasknum = numtask - prev_counter;

		// When both numtask and prev_counter are 0, neither branch runs, so no COUNTER_UPDATED is
		// sent and TASKCOUNTER stays 0.
		if (numtask > 0) { // update counter if num of tasks > 0
			Intent counter_intent = new Intent("com.belbelor.COUNTER_UPDATED");
			counter_intent.putExtra("TASKNUM", this.numtask);
			counter_intent.putExtra("TYPE", 1);
			// FROM is added only while startTasknotification is still set; the flag is cleared
			// further down, after both counter branches have checked it.
			if (StatDef.startTasknotification) {
				counter_intent.putExtra("FROM", 1);
			}
			LocalBroadcastManager.getInstance(this.context).sendBroadcast(
					counter_intent);
			tools.SaveIntProjectPreferences(this.context, "TASKCOUNTER",
					this.numtask);
		} else if (numtask == 0 && prev_counter >= 1) {
			// to reset the counter in TASK BADGE so next time the system
			// will notify when counter will increase
			Intent counter_intent = new Intent("com.belbelor.COUNTER_UPDATED");
			counter_intent.putExtra("TASKNUM", this.numtask);
			counter_intent.putExtra("TYPE", 1);
			if (StatDef.startTasknotification) {
				counter_intent.putExtra("FROM", 1);
			}
			LocalBroadcastManager.getInstance(this.context).sendBroadcast(
					counter_intent);
			tools.SaveIntProjectPreferences(this.context, "TASKCOUNTER",
					this.numtask);
		}
		// While the one-shot flag is set, TASK_UPDATED goes out whatever the count change; after
		// it is cleared, only a rise in status-1 tasks triggers it. This intent goes through
		// tools.sendImplicitBroadcast, not LocalBroadcastManager.
		if (StatDef.startTasknotification || change_tasknum > 0) {
			Intent taskintent = new Intent("com.belbelor.TASK_UPDATED");
			taskintent.putExtra("TYPE", 1);
			tools.sendImplicitBroadcast(this.context, taskintent);

			StatDef.startTasknotification = false;
		}

		// ListTask.onPostExecute stores this result in StatDef.tasklist.
		return task1.getList();

	}

	/**
	 * Requests the vehicle's tasks from one day before today's midnight to the end of the sixth
	 * day after today, then starts ListTask to fetch and store them. The method returns at once,
	 * and the table is replaced later, when the AsyncTask finishes.
	 */
	public void checkListTask1(Context ctx, int listtask) {

		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		String token = tools.LoadProjectPreferences(ctx, "token");
		String vehicleid = tools.LoadProjectPreferences(ctx, "vehicleid");
		String startTimeStamptz;
		String endTimeStamptz;

		// Uses this class's own getMidnightTime, which gives local midnight in seconds, not the
		// tools helper that the list methods use.
		long t = this.getMidnightTime();

		long start = t - 86400; // always load one day before
		// Multiplied by 1000 because timeStampTZ is given milliseconds; for example, t = 1000000
		// gives start = 913600 seconds, then 913600000 milliseconds.
		start *= 1000;

		startTimeStamptz = tools.timeStampTZ(Long.toString(start));

		// 604800 is seven days of 86400 seconds, so end is the last second of the sixth day after
		// today.
		long end = t + 604800 - 1; // seven days from midnight minus 1 second
		end *= 1000;
		endTimeStamptz = tools.timeStampTZ(Long.toString(end));

		String functionName = StatDef.pgFunction[58];
		// p_limit and p_offset are sent as the text null.
		String arguments = "<p_vehicleid>" + vehicleid + "</p_vehicleid>"
				+ "<p_fromscheduledtime>" + startTimeStamptz
				+ "</p_fromscheduledtime>" + "<p_toscheduledtime>"
				+ endTimeStamptz + "</p_toscheduledtime>"
				+ "<p_limit>null</p_limit><p_offset>null</p_offset>";
		String postData = "<_routines><_routine><_name>" + functionName
				+ "</_name><_arguments>" + arguments + "</_arguments>"
				+ "</_routine><_returnType>json</_returnType><_compression>2</_compression></_routines>";

		QueryBuilder querybuilder = new QueryBuilder();
		// The envelope and the stored token are handed to QueryBuilder.CreateWSRequest, which
		// builds the request string that ListTask receives as urls[0].
		String querystring = querybuilder.CreateWSRequest(
				tools.getUrlbyosversion(ctx).concat("ExecuteReturnSet?value="),
				postData, 1, token);

		// A new ListTask is made for each call. If calls overlap, each one deletes and refills the
		// whole task table when it finishes, so the last to finish wins.
		ListTask listing = new ListTask(ctx);
		listing.execute(querystring);

	}

	/**
	 * Writes the static flag that all instances share.
	 */
	public void setEmptyList(boolean list) {
		emptyList = list;
	}

	/**
	 * The GregorianCalendar uses the default time zone. Zeroing hour, minute, second and
	 * millisecond gives local midnight, and dividing by 1000 turns it into whole seconds.
	 */
	public long getMidnightTime() {
		long time = 0;

		Calendar today = new GregorianCalendar();
		Date datenow = new Date();
		today.setTime(datenow);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Date date = today.getTime();

		time = (long) date.getTime() / 1000;

		return time;
	}

	/**
	 * Turns "x1,y1;x2,y2" into "|y1|x1|y2|x2|": entries are split on semicolons and trimmed, then
	 * the two comma parts are swapped and each is followed by a pipe. Every entry needs a comma,
	 * because elem2[1] is read; parts after a second comma are dropped, and split also drops
	 * trailing empty entries.
	 */
	public String getArray(String elem) {
		sViapoints = "";
		String trimmed = "|";
		String elem1[] = elem.split(";");

		for (int i = 0; i < elem1.length; i++) {
			elem1[i] = elem1[i].trim();
			String elem2[] = elem1[i].split(",");
			trimmed = trimmed.concat(elem2[1]).concat("|")
					.concat(elem2[0]).concat("|");
		}
		sViapoints = sViapoints.concat(trimmed);
		return sViapoints;
	}

	/**
	 * Reads every stored row with the given taskid into a new list, without the unit or date
	 * filters; task1, the counters and the broadcasts are not touched. Ordering comes from the
	 * orderBy field last set by getAllTaskDisplays1, or its empty default.
	 */
	public ArrayList<TaskDisplay> getTaskDetaildByTaskId(Context context, String sort, int taskid) {
		this.context = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		ArrayList<TaskDisplay> list = new ArrayList<>();

		String[] projection = new String[] { "_id", "taskid", "subject",
				"task", "taskstatus", "senderid",
				"unitid", "creationdate", "datetobesent",
				"datesent", "longitude", "latitude",
				"street", "housenumber", "city",
				"zipcode", "country", "timeexecuted",
				"sendername", "vehiclename", "scheduledtime",
				"scheduledplus", "scheduledminus", "viapoints",
				"locationid", "locationname", "ispackaging",
				"isassets", "isremark", "issignature",
				"remark", "smsnotificationnumber", "signee",
				"timestarted", "isattach", "referencenumber",
				"sequencenumber", "status", "formid",
				"formitemvalue" };

		selectionArgs = new String[] { String.valueOf(taskid) };

		String selection = "taskid =? " ;

		Cursor cursor = context.getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_TASK, projection,
                selection, selectionArgs, orderBy);

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				int _taskid = cursor.getInt(cursor
						.getColumnIndex("taskid"));
				String _subject = cursor
						.getString(cursor
								.getColumnIndex("subject"));
				String _task = cursor
						.getString(cursor
								.getColumnIndex("task"));
				int _taskstatus = cursor
						.getInt(cursor
								.getColumnIndex("taskstatus"));
				String _senderid = cursor
						.getString(cursor
								.getColumnIndex("senderid"));
				int _unitid = cursor
						.getInt(cursor
								.getColumnIndex("unitid"));
				long _creationdate = cursor
						.getLong(cursor
								.getColumnIndex("creationdate"));
				String _datetobesent = cursor
						.getString(cursor
								.getColumnIndex("datetobesent"));
				String _datesent = cursor
						.getString(cursor
								.getColumnIndex("datesent"));
				String _longitude = cursor
						.getString(cursor
								.getColumnIndex("longitude"));
				String _latitude = cursor
						.getString(cursor
								.getColumnIndex("latitude"));
				String _street = cursor
						.getString(cursor
								.getColumnIndex("street"));
				String _housenumber = cursor
						.getString(cursor
								.getColumnIndex("housenumber"));
				String _city = cursor
						.getString(cursor
								.getColumnIndex("city"));
				String _zipcode = cursor
						.getString(cursor
								.getColumnIndex("zipcode"));
				String _country = cursor
						.getString(cursor
								.getColumnIndex("country"));
				long _timeexecuted = cursor
						.getLong(cursor
								.getColumnIndex("timeexecuted"));
				String _sendername = cursor
						.getString(cursor
								.getColumnIndex("sendername"));
				String _vehiclename = cursor
						.getString(cursor
								.getColumnIndex("vehiclename"));
				long _scheduledtime = cursor
						.getLong(cursor
								.getColumnIndex("scheduledtime"));
				int _scheduledPlus = cursor
						.getInt(cursor
								.getColumnIndex("scheduledplus"));
				int _scheduledMinus = cursor
						.getInt(cursor
								.getColumnIndex("scheduledminus"));
				String _viapoints = cursor
						.getString(cursor
								.getColumnIndex("viapoints"));
				String _locationid = cursor
						.getString(cursor
								.getColumnIndex("locationid"));
				String _locationname = cursor
						.getString(cursor
								.getColumnIndex("locationname"));
				boolean _ispackaging = cursor
						.getInt(cursor
								.getColumnIndex("ispackaging")) > 0;
				boolean _isassets = cursor
						.getInt(cursor
								.getColumnIndex("isassets")) > 0;
				boolean _isremark = cursor
						.getInt(cursor
								.getColumnIndex("isremark")) > 0;
				boolean _issignature = cursor
						.getInt(cursor
								.getColumnIndex("issignature")) > 0;
				String _remark = cursor
						.getString(cursor
								.getColumnIndex("remark"));
				String _smsnotificationnumber = cursor
						.getString(cursor
								.getColumnIndex("smsnotificationnumber"));
				String _signee = cursor
						.getString(cursor
								.getColumnIndex("signee"));
				long _timestarted = cursor
						.getLong(cursor
								.getColumnIndex("timestarted"));
				boolean _isattach = cursor
						.getInt(cursor
								.getColumnIndex("isattach")) > 0;
				String _referencenumber = cursor
						.getString(cursor
								.getColumnIndex("referencenumber"));
				int _sequencenumber = cursor
						.getInt(cursor
								.getColumnIndex("sequencenumber"));
				int _status = cursor
						.getInt(cursor
								.getColumnIndex("status"));
				int _formid = cursor
						.getInt(cursor
								.getColumnIndex("formid"));
				String _formitemvalue = cursor
						.getString(cursor
								.getColumnIndex("formitemvalue"));

				TaskDisplay display = new TaskDisplay();
				display.setTaskid(_taskid);
				display.setSubject(_subject);
				display.setTask(_task);
				display.setTaskStatus(_taskstatus);
				display.setSenderid(_senderid);
				display.setUnitid(_unitid);
				display.setCreationdate(_creationdate);
				display.setDatetobesent(_datetobesent);
				display.setDatesent(_datesent);
				display.setLongitude(_longitude);
				display.setLatitude(_latitude);
				display.setStreet(_street);
				display.setHousenumber(_housenumber);
				display.setCity(_city);
				display.setZipcode(_zipcode);
				display.setCountry(_country);
				display.setTimeexecuted(_timeexecuted);
				display.setSendername(_sendername);
				display.setVehiclename(_vehiclename);
				display.setScheduledtime(_scheduledtime);
				display.setLocationid(_locationid);
				display.setLocationname(_locationname);
				display.setScheduledPlus(_scheduledPlus);
				display.setScheduledMinus(_scheduledMinus);
				if (!_viapoints.equals("null") && !_viapoints.equals(""))
					_viapoints = getArray(_viapoints);
				display.setViapoints(_viapoints);
				display.setIspackaging(_ispackaging);
				display.setIsassets(_isassets);
				display.setIsremark(_isremark);
				display.setIssignature(_issignature);
				display.setRemark(_remark);
				display.setSmsnotificationnumber(_smsnotificationnumber);
				display.setSignee(_signee);
				display.setTimestarted(_timestarted);
				display.setIsattach(_isattach);
				display.setReferencenumber(_referencenumber);
				display.setSequencenumber(_sequencenumber);
				display.setStatus(_status);
				display.setFormid(_formid);
				display.setFormitemvalue(_formitemvalue);
				list.add(display);
			} // while end

		} // if end

		cursor.close();

		return list;
	}

	/**
	 * Builds a grouped list: for each distinct location and scheduled time in the date window, one
	 * header row followed by every task at that place and time. Unlike getAllTaskDisplays1, it
	 * runs raw SQL with no unit filter and sends no counter or task broadcasts. The query text is
	 * set only when TASKSEQUENCEID is 1 or 2.
	 */
	public ArrayList<TaskDisplay> getAllTaskDisplays2(Context context, final String sorting, int tasklisttype) {
		String query = "";
		rawtasklist.clear();
		this.context = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		unitid = tools.LoadProjectPreferences(context, "unitid");
		int prev_counter = tools.LoadIntProjectPreferences(this.context, "TASKCOUNTER");

		String[] projection = new String[]{"_id", "taskid", "subject",
				"task", "taskstatus", "senderid",
				"unitid", "creationdate", "datetobesent",
				"datesent", "longitude", "latitude",
				"street", "housenumber", "city",
				"zipcode", "country", "timeexecuted",
				"sendername", "vehiclename", "scheduledtime",
				"scheduledplus", "scheduledminus", "viapoints",
				"locationid", "locationname", "ispackaging",
				"isassets", "isremark", "issignature",
				"remark", "smsnotificationnumber", "signee",
				"timestarted", "isattach", "referencenumber",
				"sequencenumber", "status", "formid",
				"formitemvalue"};

		long t = tools.getMidnightTime();
		long one_day = 86400;
		long yesterday = t - one_day;
		long tomorrow = t + one_day;
		long lastday = tomorrow + (one_day * 3) - 1; // three more days minus 1 second

		String start = Long.toString(t);
		String end;

		// The window is built the same way as in getAllTaskDisplays1: today by default, widened by
		// the yesterday and tomorrow options.
		if (mPrefs.getBoolean("PREF_TASK_YESTERDAY", false)) {
			start = Long.toString(yesterday);
		}

		if (mPrefs.getBoolean("PREF_TASK_TOMORROW", false)) {
			end = Long.toString(lastday);
		} else {
			end = Long.toString(tomorrow - 1);
		}

		// The columns selected next to count() are not aggregated, so for a group with several
		// tasks SQLite takes taskid, taskstatus, task and the coordinates from one of the group's
		// rows. Mode 1 orders groups by time then sequence, and mode 2 by sequence then time.
		if (tools.LoadIntProjectPreferences(context, "TASKSEQUENCEID") == 1) {
			query = "select locationname,taskid,taskstatus,scheduledtime,task,latitude,longitude, count(locationname) from task where scheduledtime >= " + start
					+ " AND scheduledtime <= " + end + " group by scheduledtime,locationname , scheduledtime order by scheduledtime , sequencenumber asc";
		} else if (tools.LoadIntProjectPreferences(context, "TASKSEQUENCEID") == 2) {
			query = "select locationname,taskid,taskstatus,scheduledtime,task,latitude,longitude, count(locationname) from task where scheduledtime >= " + start
					+ " AND scheduledtime <= " + end + " group by locationname , scheduledtime order by sequencenumber , scheduledtime asc";
		}

		Cursor cursor = gpsp.rawquery(query, this.context);

		setEmptyList(false);
		rawtasklist.clear();
		numtask = 0;

		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {

				// Read by position, so the indexes must match the select list; index 7 is
				// count(locationname), the number of tasks in the group with a non-null location
				// name.
				String _locationname = cursor.getString(0);
				int _taskid = cursor.getInt(1);
				int _taskstatus = cursor.getInt(2);
				long _scheduledtime = cursor.getLong(3);
				String _task = cursor.getString(4);
				String _latitude = cursor.getString(5);
				String _longitude = cursor.getString(6);
				Integer _counter = cursor.getInt(7);


				TaskDisplay grouplistdisplay = new TaskDisplay();
				grouplistdisplay.setTaskid(_taskid);
				grouplistdisplay.setLocationname(_locationname);
				// Header rows carry the group's status plus 10, so status 1 becomes 11, while the
				// member rows added below keep the stored value.
				grouplistdisplay.setTaskStatus(_taskstatus + 10);
				grouplistdisplay.setScheduledtime(_scheduledtime);
				grouplistdisplay.setTask(_task);
				grouplistdisplay.setLatitude(_latitude);
				grouplistdisplay.setLongitude(_longitude);
				grouplistdisplay.setCounter(_counter);
				// The expanded state is looked up by the header's taskid, the id that
				// setExpandedTaskDisplays stores under; when no row is stored the group counts as
				// collapsed.
				boolean _resume = GetSTasksettingsByTaskid(this.context, _taskid);
				grouplistdisplay.setExtended(_resume);

				// Adding list to object
				rawtasklist.add(grouplistdisplay);

				// quotes in the location name are doubled for the SQL literal
				String escapedLocationname = String.valueOf(_locationname).replace("'", "''");
                String subquery = query;
                // Members share the header's exact scheduledtime and locationname; mode 1 sorts
                // them by time and mode 2 by sequencenumber.
                if (tools.LoadIntProjectPreferences(context, "TASKSEQUENCEID") == 1) {
                subquery = "SELECT * FROM task where scheduledtime = " + _scheduledtime + " AND locationname = '" + escapedLocationname + "' order by scheduledtime";
                } else if (tools.LoadIntProjectPreferences(context, "TASKSEQUENCEID") == 2) {
                    subquery = "SELECT * FROM task where scheduledtime = " + _scheduledtime + " AND locationname = '" + escapedLocationname + "' order by sequencenumber";
                }
				// One extra query runs per group, and its cursor is closed before the next group
				// is read.
				Cursor cursor2 = gpsp.rawquery(subquery, this.context);

				if (cursor2.getCount() > 0) {
					while (cursor2.moveToNext()) {
						int _taskid2 = cursor2.getInt(cursor2.getColumnIndex("taskid"));
						String _subject2 = cursor2.getString(cursor2.getColumnIndex("subject"));
						String _task2 = cursor2.getString(cursor2.getColumnIndex("task"));
						int _taskstatus2 = cursor2.getInt(cursor2.getColumnIndex("taskstatus"));
						String _senderid2 = cursor2.getString(cursor2.getColumnIndex("senderid"));
						int _unitid2 = cursor2.getInt(cursor2.getColumnIndex("unitid"));
						long _creationdate2 = cursor2.getLong(cursor2.getColumnIndex("creationdate"));
						String _datetobesent2 = cursor2.getString(cursor2.getColumnIndex("datetobesent"));
						String _datesent2 = cursor2.getString(cursor2.getColumnIndex("datesent"));
						String _longitude2 = cursor2.getString(cursor2.getColumnIndex("longitude"));
						String _latitude2 = cursor2.getString(cursor2.getColumnIndex("latitude"));
						String _street2 = cursor2.getString(cursor2.getColumnIndex("street"));
						String _housenumber2 = cursor2.getString(cursor2.getColumnIndex("housenumber"));
						String _city2 = cursor2.getString(cursor2.getColumnIndex("city"));
						String _zipcode2 = cursor2.getString(cursor2.getColumnIndex("zipcode"));
						String _country2 = cursor2.getString(cursor2.getColumnIndex("country"));
						long _timeexecuted2 = cursor2.getLong(cursor2.getColumnIndex("timeexecuted"));
						String _sendername2 = cursor2.getString(cursor2.getColumnIndex("sendername"));
						String _vehiclename2 = cursor2.getString(cursor2.getColumnIndex("vehiclename"));
						long _scheduledtime2 = cursor2.getLong(cursor2.getColumnIndex("scheduledtime"));
						String _viapoints2 = cursor2.getString(cursor2.getColumnIndex("viapoints"));
						int _scheduledPlus2 = cursor2.getInt(cursor2.getColumnIndex("scheduledplus"));
						int _scheduledMinus2 = cursor2.getInt(cursor2.getColumnIndex("scheduledminus"));
						String _locationid2 = cursor2.getString(cursor2.getColumnIndex("locationid"));
						String _locationname2 = cursor2.getString(cursor2.getColumnIndex("locationname"));
						boolean _ispackaging2 = cursor2.getInt(cursor2.getColumnIndex("ispackaging")) > 0;
						boolean _isassets2 = cursor2.getInt(cursor2.getColumnIndex("isassets")) > 0;
						boolean _isremark2 = cursor2.getInt(cursor2.getColumnIndex("isremark")) > 0;
						boolean _issignature2 = cursor2.getInt(cursor2.getColumnIndex("issignature")) > 0;
						String _remark2 = cursor2.getString(cursor2.getColumnIndex("remark"));
						String _smsnotificationnumber2 = cursor2.getString(cursor2.getColumnIndex("smsnotificationnumber"));
						String _signee2 = cursor2.getString(cursor2.getColumnIndex("signee"));
						long _timestarted2 = cursor2.getLong(cursor2.getColumnIndex("timestarted"));
						boolean _isattach2 = cursor2.getInt(cursor2.getColumnIndex("isattach")) > 0;
						String _referencenumber2 = cursor2.getString(cursor2.getColumnIndex("referencenumber"));
						int _status2 = cursor2.getInt(cursor2.getColumnIndex("status"));
						int _formid2 = cursor2.getInt(cursor2.getColumnIndex("formid"));
						String _formitemvalue2 = cursor2.getString(cursor2.getColumnIndex("formitemvalue"));

						TaskDisplay display = new TaskDisplay();
						display.setTaskid(_taskid2);
						display.setSubject(_subject2);
						display.setTask(_task2);
						display.setTaskStatus(_taskstatus2);
						display.setSenderid(_senderid2);
						display.setUnitid(_unitid2);
						display.setCreationdate(_creationdate2);
						display.setDatetobesent(_datetobesent2);
						display.setDatesent(_datesent2);
						display.setLongitude(_longitude2);
						display.setLatitude(_latitude2);
						display.setStreet(_street2);
						display.setHousenumber(_housenumber2);
						display.setCity(_city2);
						display.setZipcode(_zipcode2);
						display.setCountry(_country2);
						display.setTimeexecuted(_timeexecuted2);
						display.setSendername(_sendername2);
						display.setVehiclename(_vehiclename2);
						display.setScheduledtime(_scheduledtime2);
						display.setLocationid(_locationid2);
                        display.setLocationname(_locationname2);
						display.setScheduledPlus(_scheduledPlus2);
						display.setScheduledMinus(_scheduledMinus2);
						if (!_viapoints2.equals("null") && !_viapoints2.equals(""))
							_viapoints2 = getArray(_viapoints2);
						display.setViapoints(_viapoints2);
						display.setIspackaging(_ispackaging2);
						display.setIsassets(_isassets2);
						display.setIsremark(_isremark2);
						display.setIssignature(_issignature2);
						display.setRemark(_remark2);
						display.setSmsnotificationnumber(_smsnotificationnumber2);
						display.setSignee(_signee2);
						display.setTimestarted(_timestarted2);
						display.setIsattach(_isattach2);
						display.setReferencenumber(_referencenumber2);
						display.setStatus(_status2);
						display.setFormid(_formid2);
						display.setFormitemvalue(_formitemvalue2);

						// Every member row takes the header's expanded flag, so a group opens or
						// closes as a whole.
						display.setExtended(_resume);

						rawtasklist.add(display);
					}
				}
				cursor2.close();

			} // while end

		} // if end

		cursor.close();

		return rawtasklist;
	}

	/**
	 * Stores the expand state for one group. Any row with the same id is deleted before the
	 * insert, so repeated calls do not pile up rows that GetSTasksettingsByTaskid would then have
	 * to choose between. A failed delete is printed, and the insert is still attempted.
	 */
	public void setExpandedTaskDisplays(Context context, int _taskgroupsettingsid, String _taskgroupsettinslocname, long _taskgroupsettingsscheduledtime, boolean _taskgroupsettingsexpanded) {

		String tselection;
		String[] tselectionArgs;

		tselection = "taskgroupsettingsid =?";
		tselectionArgs = new String[]{Integer.toString(_taskgroupsettingsid)};
		try {
			context.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_TASKSET, tselection, tselectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		ContentValues values = new ContentValues();
		values.put("taskgroupsettingsid", _taskgroupsettingsid);
		values.put("taskgroupsettinslocname", _taskgroupsettinslocname);
		values.put("taskgroupsettingsscheduledtime", _taskgroupsettingsscheduledtime);
		values.put("taskgroupsettingsexpanded", _taskgroupsettingsexpanded);

		try {
			context.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_TASKSET, values);

			// The broadcast goes through the context field set by an earlier list or detail call,
			// not the context parameter, and carries no TASKNUM or TYPE extras.
			Intent counter_intent = new Intent("com.belbelor.COUNTER_UPDATED");
			LocalBroadcastManager.getInstance(this.context).sendBroadcast(counter_intent);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns false when no settings row exists for the id.
	 */
	public boolean GetSTasksettingsByTaskid(Context context, int taskid) {
		boolean _state = false;

		String[] tprojection = new String[]{"taskgroupsettingsid", "taskgroupsettinslocname", "taskgroupsettingsscheduledtime", "taskgroupsettingsexpanded"};

		String tselection;
		String[] tselectionArgs;

		tselection = "taskgroupsettingsid =?";
		tselectionArgs = new String[]{Integer.toString(taskid)};
		Cursor cursor2 = context.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_TASKSET, tprojection, tselection, tselectionArgs, "taskgroupsettingsid");

		if (cursor2.getCount() > 0) {
			while (cursor2.moveToNext()) {
				int _taskgroupsettingsexpanded = cursor2.getInt(cursor2.getColumnIndex("taskgroupsettingsexpanded"));
				// the last matching row decides the state
				_state = _taskgroupsettingsexpanded > 0;
			}

		}
		cursor2.close();
		return _state;

	}

	/**
	 * Returns one TaskDisplay per task at the exact location name and scheduled time, with only
	 * taskid set. It uses its own provider instance rather than the gpsp field.
	 */
	public ArrayList<TaskDisplay> getTaskidtoUpdate(Context context, String locname, long scheduledtime) {
		String query = "";
		ArrayList<TaskDisplay> list = new ArrayList<TaskDisplay>();
		BelbeLorContentProvider provider = new BelbeLorContentProvider();
		// quotes in the location name are doubled for the SQL literal
		query = "SELECT * FROM task where scheduledtime = " + scheduledtime +" AND " + "locationname = " + "'" + String.valueOf(locname).replace("'", "''") +"'" + " order by scheduledtime";

		Cursor cursor2 = provider.rawquery(query, context);

		if (cursor2.getCount() > 0) {
			while (cursor2.moveToNext()) {
				int _taskid = cursor2.getInt(cursor2.getColumnIndex("taskid"));

				TaskDisplay display = new TaskDisplay();
				display.setTaskid(_taskid);

				list.add(display);
			}
		}
		cursor2.close();
		return list;
	}

	/**
	 * Fetches the task list on a worker thread and converts it into ContentValues in
	 * TaskUtility.mValueTaskList. On the main thread it then replaces the local task table with
	 * them. It reads and writes the enclosing instance's map, jObj, jResult and task1.
	 */
	private class ListTask extends AsyncTask<String, Void, String> {

		private Context myCtx;
		/**
		 * Loaded from the ATTACHMENT preference on each run; when it is false, the server's
		 * attachments field is not read at all.
		 */
		private boolean mIsattach = false;

		public ListTask(Context ctx) {

			myCtx = ctx;

		}

		@Override
		protected String doInBackground(String... urls) {
			String response = "";

			try {
				map = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(map);

				jResult = jObj
						.getJSONArray(StatDef.pgFunction[58]);

				mIsattach = tools.LoadBooleanProjectPreferences(myCtx, "ATTACHMENT");

				// TaskUtility's static list is replaced at the start of each run, so it holds only
				// this response's rows.
				TaskUtility.mValueTaskList = new ArrayList<ContentValues>();

				TaskUtility.mValueTaskArray = new ContentValues[jResult
                .length()];

				for (int i = 0; i < jResult.length(); i++) {
					JSONObject jObject = jResult.getJSONObject(i);

					TaskDisplay display = new TaskDisplay();

					display.setTaskid(jObject.getInt("taskid"));
					display.setSubject(jObject.getString("subject"));
					display.setTask(jObject.getString("task"));
                    // A missing or non-integer taskstatus defaults to 1 instead of aborting the
                    // run.
                    try {
                        display.setTaskStatus(jObject.getInt("taskstatus"));
                    } catch (JSONException e) {
                        display.setTaskStatus(1);
                    }
					display.setSenderid(jObject.getString("senderid"));
					// unitid comes from preferences, not the response; a non-numeric value throws
					// NumberFormatException, which the outer handler catches.
					display.setUnitid( Integer.parseInt(tools
							.LoadProjectPreferences(myCtx, "unitid")));
					display.setCreationdate(tools
							.jsonDateTostringepochMillis(jObject
									.getString("creationdate")));

					display.setDatetobesent(jObject.getString("datetobesent"));
					display.setDatesent(jObject.getString("datesent"));
					display.setLongitude(jObject.getString("longitude"));
					display.setLatitude(jObject.getString("latitude"));
					display.setStreet(jObject.getString("street"));
					display.setHousenumber(jObject.getString("housenumber"));
					display.setCity(jObject.getString("city"));
					display.setZipcode(jObject.getString("zipcode"));
					display.setCountry(jObject.getString("country"));
					display.setTimeexecuted(tools.jsonDateTostringepochMillis(jObject
							.getString("timeexecuted")));
					display.setSendername(jObject.getString("sendername"));
					display.setVehiclename(jObject.getString("vehiclename"));
					display.setScheduledtime(tools.jsonDateTostringepochMillis(jObject
							.getString("scheduledtime")));
					display.setViapoints(jObject.getString("viapoints"));
					display.setScheduledPlus(tools.stringToint(jObject
							.getString("scheduledPlus")));
					display.setScheduledMinus(tools.stringToint(jObject
							.getString("scheduledMinus")));
					display.setLocationid(jObject.getString("locationid"));
					display.setLocationname(jObject.getString("locationname"));
					display.setIspackaging(jObject.getBoolean("ispackaging"));
					// The server field isassettracking feeds the isassets flag.
					display.setIsassets(jObject.getBoolean("isassettracking"));
					display.setIsremark(jObject.getBoolean("isremark"));

                    // A missing issignature is logged and treated as false, so the run goes on.
                    try {
                        display.setIssignature(jObject.getBoolean("issignature"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        display.setIssignature(false);
                    }

					display.setRemark(jObject.getString("remark"));
					display.setSmsnotificationnumber(jObject.getString("smsnotificationnumber"));
					display.setSignee(jObject.getString("signee"));
					display.setTimestarted(tools.jsonDateTostringepochMillis(jObject
                            .getString("timestarted")));

					if (mIsattach)
						display.setIsattach(jObject.getBoolean("attachments"));
					else
						display.setIsattach(false);

					display.setReferencenumber(jObject.getString("referencenumber"));

					// task status modified timestamp
					display.setTaskstatusmodified(tools
							.jsonDateTostringepochMillis(jObject
									.getString("taskstatusmodified")));

                    // sequencenumber, status and formid each default to 0 when absent, each in its
                    // own try, so one missing value does not affect the others.
                    try {
                        display.setSequencenumber(jObject.getInt("sequencenumber"));
                    } catch (JSONException e) {
                        display.setSequencenumber(0);
                    }

                    try {
                        display.setStatus(jObject.getInt("status"));
                    } catch (JSONException e) {
                       display.setStatus(0);
                    }

                    try {
                        display.setFormid(jObject.getInt("formid"));
                    } catch (JSONException e) {
                        display.setFormid(0);
                    }
					display.setFormitemvalue(jObject.getString("formitemvalue"));

					// Also added to the shared task1 list, which getAllTaskDisplays1 clears when
					// onPostExecute calls it.
					task1.addItem(display);

					// result[0] is compared with the server status as text, and result[1] is
					// parsed as a timestamp.
					String[] result = tools.TaskStatusCheck(myCtx,
							Integer.toString(display.getTaskid()));

					int taskstatus = display.getTaskStatus();

					// When the local status differs and the server's taskstatusmodified is not
					// later than the local stamp, the local status wins: it is stored instead of
					// the server's and sent back with UpdateTaskStatus. Example: server status 1
					// stamped 1000 and local status 3 stamped 2000 give 1000 <= 2000, so 3 is
					// kept; with the server stamped 3000, the server's 1 is stored.
					try {

						long createstamp = display.getTaskstatusmodified();
						long taskstatusmodified = Long.parseLong(result[1]);
						String servertaskstatus = Integer.toString(taskstatus);

						if (!result[0].equals(servertaskstatus)) {
							if (!result[0].equals(servertaskstatus)) {
								if (createstamp <= taskstatusmodified) {

									TaskStatusUpdate update = new TaskStatusUpdate();

									taskstatus = Integer.parseInt(result[0]);

									String task_id = Integer.toString(display.getTaskid());

									// A positive qcount sends an extra update that uses qcount as
									// the modified value, before the update stamped with
									// result[1].
									long qcount = tools.TaskQueueCheck(
											myCtx, task_id);

									String url = tools.getUrlbyosversion(myCtx);
									if (qcount > 0) {

										String newtaskstatusmodified = Long
												.toString(qcount);
										update.UpdateTaskStatus(
												Integer.toString(display
														.getTaskid()), result[0],
												tools.LoadProjectPreferences(
														myCtx, "token"), url, myCtx, newtaskstatusmodified);

									}
									TaskStatusUpdate update1 = new TaskStatusUpdate();
									update1.UpdateTaskStatus(Integer.toString(display.getTaskid()), result[0],
											tools.LoadProjectPreferences(myCtx, "token"), url, myCtx, result[1]);

								}
							}
						}
					} catch (NumberFormatException ex) {
						// A non-numeric result[0] or result[1] is logged here, and the server
						// status is kept for storage.
						ex.printStackTrace();
						Log.e(LOG_TAG, "ERROR CALCULATING TASKSTATUS");
					}

					String suggestedWeight = "0";
					String suggestedCode = "0";


					try {
						// Only tasks with remark or signature enabled check the remark queue. The
						// three returned values go to updateTaskOption, with each "0" sent as the
						// text "null".
						if(display.getIsremark() || display.getIssignature()) {
							String[] returnValue = tools.remarkQueueCheck(myCtx, Integer.toString(display.getTaskid()), "10");
							suggestedCode = returnValue[0];
							suggestedWeight = returnValue[1];

							if (!(suggestedCode == "0" && suggestedWeight == "0")) {

								TaskOptionInsert taskoption = new TaskOptionInsert();

								if (returnValue[0].equals("0"))
									returnValue[0] = "null";
								if (returnValue[1].equals("0"))
									returnValue[1] = "null";
								if (returnValue[2].equals("0"))
									returnValue[2] = "null";

								taskoption.updateTaskOption(myCtx, Integer.toString(display.getTaskid()), returnValue[0], returnValue[1], returnValue[2]);


							}

						}
					}catch (Exception e) {
						// A failure here is logged and does not stop the task from being stored.
						e.printStackTrace();
						Log.e(LOG_TAG, "ERROR REMARK or SIGNATURE");
					}

					try {
						// The keys are the TASK_ column names that bulkInsert receives.
						// TASK_TASKSTATUS takes the reconciled taskstatus, while display and task1
						// keep the server's value.
						ContentValues values = new ContentValues();
						values.put("TASK_ID", display.getTaskid());
						values.put("TASK_SUBJECT", display.getSubject());
						values.put("TASK_TASK", display.getTask());
						values.put("TASK_TASKSTATUS", taskstatus);
						values.put("TASK_SENDER_ID", display.getSenderid());
						values.put("TASK_UNIT_ID", display.getUnitid());
						values.put("TASK_CREATION_DATE", display.getCreationdate());
						values.put("TASK_DATETOBESENT", display.getDatetobesent());
						values.put("TASK_DATESENT", display.getDatesent());
						values.put("TASK_LONGITUDE", display.getLongitude());
						values.put("TASK_LATITUDE", display.getLatitude());
						values.put("TASK_STREET", display.getStreet());
						values.put("TASK_HOUSENUMBER", display.getHousenumber());
						values.put("TASK_CITY", display.getCity());
						values.put("TASK_ZIPCODE", display.getZipcode());
						values.put("TASK_COUNTRY", display.getCountry());
						values.put("TASK_TIMEEXECUTED", display.getTimeexecuted());
						values.put("TASK_SENDERNAME", display.getSendername());
						values.put("TASK_VEHICLENAME", display.getVehiclename());
						values.put("TASK_SCHEDULEDTIME", display.getScheduledtime());
						values.put("TASK_SCHEDULEDPLUS", display.getScheduledPlus());
						values.put("TASK_SCHEDULEDMINUS", display.getScheduledMinus());
						values.put("TASK_VIAPOINTS", display.getViapoints());
						values.put("TASK_LOCATION_ID", display.getLocationid());
						values.put("TASK_LOCATIONNAME", display.getLocationname());
						values.put("TASK_ISPACKAGING", display.getIspackaging());
						values.put("TASK_ISASSETS", display.getIsassets());
						values.put("TASK_ISREMARK", display.getIsremark());
						values.put("TASK_ISSIGNATURE", display.getIssignature());
						values.put("TASK_REMARK", display.getRemark());
						values.put("TASK_SMSNOTIFICATIONNUMBER", display.getSmsnotificationnumber());
						values.put("TASK_SIGNEE", display.getSignee());
						values.put("TASK_TIMESTARTED", display.getTimestarted());
						values.put("TASK_ISATTACH", display.getIsattach());
						values.put("TASK_REFERENCENUMBER", display.getReferencenumber());
						values.put("TASK_TASKSTATUSMODIFIED", display.getTaskstatusmodified());
						values.put("TASK_SEQUENCENUMBER", display.getSequencenumber());
						values.put("TASK_STATUS", display.getStatus());
						values.put("TASK_FORMID", display.getFormid());
						values.put("TASK_FORMITEMVALUE", display.getFormitemvalue());
						TaskUtility.mValueTaskList.add(values);

					} catch (Exception e) {
						// A failure while building the values aborts the whole run, the same way
						// the outer handler does.
						tools.postToken(myCtx);
						return null;
					}

				}

			} catch (Exception e) {
				tools.postToken(myCtx);
				return null;
			}
			// Returns the raw response, so onPostExecute can tell success (not null) from failure
			// (null).
			response = map;
			return response;

		}

		@Override
		protected void onPostExecute(String result) {

			// A null result leaves the task table and StatDef.tasklist as they were.
			if (result == null) {
				Log.d(LOG_TAG, "TASK LIST NULL");
			} else {
				try {

					if (result == null) {
						Log.d(LOG_TAG, "TASK LIST2 NULL");
					}

					ContentValues[] ContentArray = new ContentValues[TaskUtility.mValueTaskList.size()];
					TaskUtility.mValueTaskList.toArray(ContentArray);

					// The table is cleared and refilled from this run's values, so tasks missing
					// from the response are removed locally, and an empty response array leaves
					// the table empty.
					myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_TASK, null, null);//delete task
					myCtx.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_TASK, ContentArray);

					// Rebuilt after the insert with type 2, all statuses, in ascending order, so
					// the list and the counter broadcasts reflect the new rows.
					StatDef.tasklist = getAllTaskDisplays1(myCtx, "ASC", 2);

					// Delivery sheets and forms are loaded only after the tasks are stored, and
					// any exception in this block is printed without retrying.
					GetAllDeliverySheet getdelivery = new GetAllDeliverySheet();
					getdelivery.getDeliveryList(myCtx);

					GetAllForm getform = new GetAllForm();
					getform.GetFormItemsByvehicleid(myCtx);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
