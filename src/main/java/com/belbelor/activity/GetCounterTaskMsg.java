/*
 * Counts the unit's scheduled tasks and recent incoming messages through the content provider,
 * saves each count in project preferences and announces it with a local COUNTER_UPDATED broadcast.
 * Both counting methods load the unit id from project preferences and build their time windows
 * from getMidnightTime, which gives today's local midnight in epoch seconds. The task window can
 * be widened by the yesterday and tomorrow preferences, and its status filter depends on the
 * requested type. The message count is also compared with the previously saved count to report how
 * many are new. The prefs, unitid and broadcast manager fields are overwritten on every call.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.tools;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class GetCounterTaskMsg {

  private static final String LOG_TAG = GetCounterTaskMsg.class.getSimpleName();
  private static final boolean DEBUG = false;
  /**
   * One day in seconds, used to shift the second-based window bounds by whole days.
   */
  private static final long DAYSECONDS = (long) (86400);
  private SharedPreferences prefs;
  private String unitid;
  LocalBroadcastManager localBroadcastManager;

  /**
   * Counts the unit's tasks whose scheduledtime falls in the window, saves the count as
   * TASKCOUNTER, broadcasts it and returns it as a string.
   */
  public String getCounterTaskTodo(Context context, int type) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    unitid = tools.LoadProjectPreferences(context, "unitid");
    String time = "";
    String time1 = "";
    String Selection = "";
    String[] Argument_Value = new String[4];

    String[] projection = {
      "_id",
      "taskid",
      "subject",
      "task",
      "taskstatus",
      "senderid",
      "unitid",
      "creationdate",
      "datetobesent",
      "datesent",
      "longitude",
      "latitude",
      "street",
      "housenumber",
      "city",
      "zipcode",
      "country",
      "timeexecuted",
      "sendername",
      "vehiclename",
      "scheduledtime",
      "scheduledplus",
      "scheduledminus",
      "viapoints",
      "ispackaging"
    };

    // With midnight M = 1000000, today's window ends at timetomorrow - 1 = 1086399, and
    // timetomorrow2 = 1172799 is the last second of tomorrow.
    long timenow = getMidnightTime();
    long timeyesterday = timenow - DAYSECONDS;
    long timetomorrow = timenow + DAYSECONDS;
    long timetomorrow2 = timenow + DAYSECONDS + DAYSECONDS - 1;

    // With the yesterday preference set and M = 1000000, the window starts at 913600 instead of
    // 1000000.
    if (prefs.getBoolean("PREF_TASK_YESTERDAY", false)) {
      time = Long.toString(timeyesterday);
    } else {
      time = Long.toString(timenow);
    }
    if (prefs.getBoolean("PREF_TASK_TOMORROW", false)) {
      time1 = Long.toString(timetomorrow2);
    } else {
      time1 = Long.toString(timetomorrow - 1);
    }

    // Type 0 counts only taskstatus 1, type 1 counts status 2 or higher, and type 2 ignores
    // status.
    switch (type) {
      case 0:
        Selection = "unitid =? AND scheduledtime >=? AND scheduledtime <=? AND taskstatus =?";
        Argument_Value = new String[] {unitid, time, time1, "1"};

        break;
      case 1:
        Selection = "unitid =? AND scheduledtime >=? AND scheduledtime <=? AND taskstatus >=?";
        Argument_Value = new String[] {unitid, time, time1, "2"};
        break;

      case 2:
        // all
        Selection = "unitid =? AND scheduledtime >=? AND scheduledtime <=?";
        Argument_Value = new String[] {unitid, time, time1};
        break;
      default:
        Selection = "0";
        break;
    }

    Cursor cursor =
        context
            .getContentResolver()
            .query(
                BelbeLorContentProvider.CONTENT_URI_TASK,
                projection,
                Selection,
                Argument_Value,
                "scheduledtime");

    // The string form is returned and sent as TASK_COUNT, while the int form is saved and sent as
    // TASKNUM.
    String tasks = Integer.toString(cursor.getCount());
    cursor.close();

    int intTask = Integer.parseInt(tasks);
    tools.SaveIntProjectPreferences(context, "TASKCOUNTER", intTask);

    Intent counterIntentTask = new Intent("com.belbelor.COUNTER_UPDATED");
    counterIntentTask.putExtra("TASK_COUNT", tasks);
    counterIntentTask.putExtra("TASKNUM", intTask);
    // TYPE 1 marks a task count so receivers of the shared action can tell it apart from the
    // message count, which uses TYPE 2.
    counterIntentTask.putExtra("TYPE", 1);
    localBroadcastManager = LocalBroadcastManager.getInstance(context);
    localBroadcastManager.sendBroadcast(counterIntentTask);
    return tasks;
  }

  /** Counts the incoming messages of the last week and returns how many were added since the last count. */
  public int getCounterMessage(Context context) {
    int tt;

    int msgCounterNew = 0;
    int result = 0;
    unitid = tools.LoadProjectPreferences(context, "unitid");
    long timenow = getMidnightTime();
    // The window runs from midnight seven days ago through the last second of today, so with M =
    // 1000000 it covers 395200 to 1086399.
    long mSecondsW = timenow - DAYSECONDS * 7;
    long mSecondsD = timenow + DAYSECONDS - 1;
    String selw = Long.toString(mSecondsW);
    String selwd = Long.toString(mSecondsD);

    // The previous count must be read here, before it is overwritten with the new one below,
    // because the difference is the result.
    tt = tools.LoadIntProjectPreferences(context, "MSGCOUNTER");
    String[] projection = {
      "creationdate",
      "datesent",
      "deleteddate",
      "direction",
      "messageid",
      "message",
      "modifieddate",
      "receiverid",
      "senderid",
      "state",
      "unitid"
    };

    String Selection =
        "unitid =? AND creationdate >= ? AND creationdate <= ? AND direction = ? AND state <> ?";

    String[] Argument_Value = {unitid, selw, selwd, "1", "3"};

    Cursor cursor =
        context
            .getContentResolver()
            .query(
                BelbeLorContentProvider.CONTENT_URI_MESSAGE,
                projection,
                Selection,
                Argument_Value,
                "creationdate");

    String tasks = Integer.toString(cursor.getCount());
    cursor.close();

    int intTask = Integer.parseInt(tasks);
    tools.SaveIntProjectPreferences(context, "MSGCOUNTER", intTask);

    Intent counterIntentMsg = new Intent("com.belbelor.COUNTER_UPDATED");
    counterIntentMsg.putExtra("MSGNUM", intTask);
    counterIntentMsg.putExtra("TYPE", 2);
    localBroadcastManager = LocalBroadcastManager.getInstance(context);
    localBroadcastManager.sendBroadcast(counterIntentMsg);

    msgCounterNew = intTask;
    // With a stored count of 5 and 8 matching rows, this returns 3; a repeated call with no
    // changes returns 0, and it is negative if rows dropped out.
    result = msgCounterNew - tt;
    return result;
  }

  /**
   * Uses the device's default time zone, so the result is local midnight in seconds since the
   * epoch.
   */
  public long getMidnightTime() {

    /**
     * Create Date
     *
     * <p>Copy the current date
     *
     * <p>Set Hours and so on to 0
     */
    Date now = new Date();
    Calendar Hourly = new GregorianCalendar();
    Hourly.setTime(now);

    Hourly.set(Calendar.HOUR_OF_DAY, 0);
    Hourly.set(Calendar.MINUTE, 0);
    Hourly.set(Calendar.SECOND, 0);
    Hourly.set(Calendar.MILLISECOND, 0);
    Date date = Hourly.getTime();
    // Milliseconds are already zero, so dividing by 1000 gives whole seconds with nothing lost.
    long timenow = date.getTime() / 1000;
    return timenow;
  }
}
