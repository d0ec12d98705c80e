/*
 * Keeps the device's local store in step with the server from a background service whose single
 * Handler runnable reposts itself about once a second. Each tick reloads the unit, token, company
 * and vehicle preferences, runs the motion and worked-minute bookkeeping, and watches for
 * connectivity coming back. It then counts down several per-job tick counters and runs each job's
 * fetch, upload or cleanup when its counter reaches zero. The event table in the content provider
 * serves as the outgoing queue: CheckQueue replays its rows by event type, while ActivityQueue and
 * ActivityQueueAsset handle only the oldest row. Three local broadcast receivers change the
 * push-connection and motion flags that the tick reads, or fetch attachments for one task;
 * onCreate registers them and does a one-time sync before onStartCommand starts the tick loop.
 */
package com.belbelor.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.location.LocationRequest;
import com.belbelor.activity.ActivityPopUpDialog;
import com.belbelor.activity.AssetHistoryInsert;
import com.belbelor.activity.DeliverySheetRealQuantityUpdate;
import com.belbelor.activity.FormItemsupsert;
import com.belbelor.activity.GetCounterTaskMsg;
import com.belbelor.activity.MessageInsert;
import com.belbelor.activity.MessageStateUpdate;
import com.belbelor.activity.PackageHistoryInsert;
import com.belbelor.activity.SplashActivity;
import com.belbelor.activity.TaskOptionInsert;
import com.belbelor.activity.TaskStatusUpdate;
import com.belbelor.activity.TaskUtility;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.object.GetAllAsset;
import com.belbelor.object.GetAllDeliverySheet;
import com.belbelor.object.GetAllMessage;
import com.belbelor.object.GetAllPackage;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetAllTimesheet;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.object.GetCustomStatus;
import com.belbelor.object.GetMoments;
import com.belbelor.utils.GPSTracker;
import com.belbelor.utils.GetWeatherUpdate;
import com.belbelor.utils.Logger;
import com.belbelor.utils.Readandsendlogtodb;
import com.belbelor.utils.SendLogtodb;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.TaskCheckAttachment;
import com.belbelor.utils.TaskCheckLastRelease;
import com.belbelor.utils.TaskGetAttachment;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Runs only as a started service: onBind returns null, and onStartCommand schedules the tick. The
 * counters and flags below are plain fields used by the tick and by the receivers. Local
 * broadcasts are delivered on the main thread, the thread the field-initialized Handler is bound
 * to, so a receiver does not run in the middle of a tick.
 */
public class RefreshDbService extends Service {

    /**
     * Identity values reloaded from project preferences at the start of every tick, so a value
     * saved elsewhere is picked up within about a second.
     */
    private String mUnitid;
    private String mVehicleId;
    private String mToken;
    private String mCompanyId;
    /**
     * Extra key read by uiAttachUpdated; an ATTACHMENTCHECK broadcast without it does nothing.
     */
    private static final String EXTRA_TASKID = "EXTRATASKID";

    /**
     * Reset value for mUpdateTimer, counted in ticks. At one tick per second the task and message
     * fetch in updateTimerExpiredCheck runs about every 65 seconds, and setting
     * StatDef.reloadTimer restarts this count.
     */
    public static final long UPD_TIMER                          = 65 ;   //secondi, timer per lettura task e messaggi
    /**
     * Reset value for mCheckCountTimer: the IP check and the draining of pushed tasks run every 15
     * ticks.
     */
    private static final long CHECK_COUNT_TIMER                 = 15;   //secondi, timer per controllo IP e task push
    /**
     * Reset value for mCheckSensorTimer: photo checks, the vehicle sensor broadcast and the form
     * item upload run every 90 ticks.
     */
    private static final long CHECK_SENSOR_TIMER                = 90;   //secondi, timer per allegati e coda formitems
    /**
     * Reset value for mCheckTimesheetTimer, about one hour of one-second ticks.
     */
    private static final long CHECK_TIMESHEET_TIMER             = 3600; //secondi timer per timesheet permessi e accessi
    private boolean msgFlag = false;
    private boolean updFlag = false;
    private boolean taskFlag = false;
    /**
     * Set when the queue timer expires. It makes CheckQueue also send rows marked 88 and leave the
     * per-type last dates unchanged. CheckQueue clears it after walking a non-empty cursor.
     */
    private boolean queueRetry = false;
    /**
     * Copies of the FLAGQUEUE* preferences, reloaded just before each use in CheckQueue; when one
     * is false, status-0 rows of that event type are held back.
     */
    private boolean mFlagQueueinsMsg = false;
    private boolean mFlagQueueinsTsheet = false;
    private boolean mFlagQueueinsPackagehistory = false;
    private boolean mFlagQueueinsAssethistory = false;
    private boolean mFlagQueueStatusTask = false;
    private boolean mFlagQueueStatusMsg = false;
    private boolean mFlagQueueupdDeliverySheet = false;
    /**
     * Set by recPushstate; while false, each sensor timer expiry also polls tasks and messages.
     */
    private boolean mFlagPushconnected = false;

    LocalBroadcastManager localBroadcastManager;
    public SharedPreferences prefs;
    SharedPreferences mPrefs;

    Long mMidnightTime;
    String mCurrentMidnightTime;
    private String mDateTimeNow;
    private String mMessageCount;
    private String mTaskCount;

    /**
     * Built with no Looper argument, so it posts to the thread that constructs the service; every
     * step of a tick runs there in sequence.
     */
    private final Handler handler = new Handler();
    /**
     * Milliseconds between ticks. onCreate reads it from the RetryTime preference, and run sets it
     * to 1000 before each repost, so ticks are one second apart.
     */
    int delay = 0;
    Context context;
    /**
     * Last eventid parsed in CheckQueue, used to pick the switch case.
     */
    private int eventType = 0;
    /**
     * Codes compared with the eventid column of the event table in CheckQueue; 4 and 10 are also
     * matched by literal in ActivityQueue and ActivityQueueAsset.
     */
    private static final int EVENTMESSAGE = 1;
    private static final int EVENTTASK = 2;
    private static final int EVENTMSGSTATE = 3;
    private static final int EVENTTIMESHEETINSERT = 4;
    private static final int EVENTPACKAGEINSERT = 5;
    private static final int EVENTMAIL = 6;
    private static final int EVENTASSETINSERT = 7;
    private static final int ASSETQUEUE = 8;
    private static final int EVENTDELIVERYQUEUE = 9;
    private static final int NEWASSET = 10;
    private static final int TIMEOUT_QUEUE = 15;
    /**
     * Reset value for mCheckGenericOneMinuteTimer: 60 ticks, about a minute.
     */
    private static final long CHECK_GENERIC_TIMER =60;
    ConnectivityManager cm;
    private static final String LOG_TAG = "RefreshDbService";
    private static final long QUEUE_TIMER = 15;
    /**
     * Counts ASSETQUEUE rows seen by CheckQueue across passes; the asset queue check runs on the
     * eleventh, and then the count restarts.
     */
    int counterq=0;
    String username, password;
    private GPSTracker gpstracker = null;
    /**
     * Connectivity seen on the previous tick; a difference from the current state marks a change.
     * It starts false, so being online at the first tick counts as coming back online.
     */
    boolean IsInternetChanged;
    boolean IsConnectionStatusChanged;
    boolean isStop = false;
    boolean isSample = true;
    /**
     * partialtimer counts ticks in a five-tick sampling window; partialtimertot counts ticks
     * toward the 35-tick movement evaluation.
     */
    int partialtimer = 0; int partialtimertot = 0;
    Logger logger;
    /**
     * Position captured at the first tick of each window and compared with the current position at
     * its fifth.
     */
    double sampledlat = 0; double sampledlong = 0;
    /**
     * Windows whose distance stayed under 10, cleared with the drive count after each evaluation.
     */
    int samplestopnum = 0;
    /**
     * Windows whose distance exceeded 16. Two in one evaluation restart the stop countdown, and
     * four trigger the drive path.
     */
    int sampledrivenum = 0;
    /**
     * Last distance from tools.calcDistanceFromCoordinates, also written to the log once a minute
     * when logging is on.
     */
    double distance =0.0;
    int movtype =0;
    int mScore = 6;
    /**
     * Gate that lets the drive broadcast go out once per transition. It is cleared when the
     * broadcast is sent and re-armed by the stop path or by uiTimerUpdated.
     */
    private boolean isNeedtosenddrive = true;
    /**
     * Gate for the stop broadcast, the mirror of isNeedtosenddrive.
     */
    private boolean isNeedtosendstop = true;
    private long mStarttime=0;
    private long mStoptime=0;
    /**
     * Counts task-row sightings in CheckQueue that were passed over; only every fifth sighting is
     * processed.
     */
    private int eventdelay=0;
    private int mCountdrivemom;
    private int mCountstopmom;
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 5000; /* 5 secs */
    /**
     * Ticks since movement was last seen. At 116 the stop path runs, and two or more drive samples
     * in an evaluation set it back to 0.
     */
    private int stopmomenttimer=0;
    private LocationRequest mLocationRequest;
    /**
     * Calls of sensorTimerExpiredCheck since the last PUSHCHECK broadcast.
     */
    private int pushchecktimer=0;
    /**
     * Calls since the log was last sent; it advances only while logging is on.
     */
    private int sendlogchecktimer=0;

    /**
     * Countdown counters in ticks. Each is decremented by decrementTimers or by its own handler
     * and reset when it reaches zero; the day counter is reset to the seconds left until midnight.
     */
    private long mUpdateTimer;
    private long mCheckSensorTimer;
    private long mCheckCountTimer;
    private long mQueueTimer;
    private long mCheckTimesheetTimer;
    private long mCheckOneDayTimer;
    private long mCheckGenericOneMinuteTimer;
    /**
     * Per-type count of CheckQueue passes that met a status-0 row dated like the last row sent; at
     * 90 that row is re-dated and marked 88.
     */
    int timesheet_timecount;
    int task_timecount;
    int package_timecount;
    int asset_timecount;
    int msg_timecount;
    int deliverysheet_timecount;
    int msgstate_timecount;
    /**
     * Per-type fld7 of the last row sent on a normal pass; a status-0 row with the same fld7 is
     * treated as already sent and skipped.
     */
    String lastTimesheetDate;
    String lastTaskDate;
    String lastPackageDate;
    String lastAssetDate;
    String lastMessageDate;
    String lastMsgStateDate;
    String lastDeliverysheetDate;

    /**
     * Task ids returned by getTaskWithAttachment, overwritten on each attachment check.
     */
    private String[] attachlist;
    // Broadcast receiver for task attachments
    private BroadcastReceiver uiAttachUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Handles ATTACHMENTCHECK by fetching the attachments of the task named in the extra,
            // with true as the third argument, the same value the hourly check passes.
            if (intent.hasExtra(EXTRA_TASKID)) {
                String currentTask = intent.getStringExtra(EXTRA_TASKID);
                new TaskGetAttachment().GetTaskAttachments(context, currentTask, true);
            }

        }
    };

    private BroadcastReceiver recPushstate = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
         // A missing PUSH_CONNECTION reads as 0, so only an explicit non-zero value marks push as
         // connected.
         int actionBroadCast = intent.getIntExtra("PUSH_CONNECTION",0);
            if (actionBroadCast == 0) {
                mFlagPushconnected = false;
            }
            else {
                mFlagPushconnected = true;
            }
        }
    };

    public void setTaskFlag(boolean taskFlag) {
        this.taskFlag = taskFlag;
    }

    public void setmUpdateTimer(long mUpdateTimer) {
        this.mUpdateTimer = mUpdateTimer;
    }

    public void setmCheckSensorTimer(long mCheckSensorTimer) {
        this.mCheckSensorTimer = mCheckSensorTimer;
    }

    public void setmCheckCountTimer(long mCheckCountTimer) {
        this.mCheckCountTimer = mCheckCountTimer;
    }

    public void setmCheckTimesheetTimer(long mCheckTimesheetTimer) {
        this.mCheckTimesheetTimer = mCheckTimesheetTimer;
    }


    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmCompanyId() {
        return mCompanyId;
    }

    public void setmCompanyId(String mCompanyId) {
        this.mCompanyId = mCompanyId;
    }

    public void setmVehicleId(String mVehicleId) {
        this.mVehicleId = mVehicleId;
    }

    public void setmUnitid(String mUnitid) {
        this.mUnitid = mUnitid;
    }

    public void setMsgFlag(boolean msgFlag) {
        this.msgFlag = msgFlag;
    }

    public boolean isQueueRetry() {
        return queueRetry;
    }

    public void setQueueRetry(boolean queueRetry) {
        this.queueRetry = queueRetry;
    }

    public boolean ismFlagQueueinsMsg() {
        return mFlagQueueinsMsg;
    }

    public void setmFlagQueueinsMsg(boolean mFlagQueueinsMsg) {
        this.mFlagQueueinsMsg = mFlagQueueinsMsg;
    }

    public boolean ismFlagQueueinsTsheet() {
        return mFlagQueueinsTsheet;
    }

    public void setmFlagQueueinsTsheet(boolean mFlagQueueinsTsheet) {
        this.mFlagQueueinsTsheet = mFlagQueueinsTsheet;
    }

    public boolean ismFlagQueueinsPackagehistory() {
        return mFlagQueueinsPackagehistory;
    }

    public void setmFlagQueueinsPackagehistory(boolean mFlagQueueinsPackagehistory) {
        this.mFlagQueueinsPackagehistory = mFlagQueueinsPackagehistory;
    }

    public boolean ismFlagQueueinsAssethistory() {
        return mFlagQueueinsAssethistory;
    }

    public void setmFlagQueueinsAssethistory(boolean mFlagQueueinsAssethistory) {
        this.mFlagQueueinsAssethistory = mFlagQueueinsAssethistory;
    }

    public boolean ismFlagQueueStatusTask() {
        return mFlagQueueStatusTask;
    }

    public void setmFlagQueueStatusTask(boolean mFlagQueueStatusTask) {
        this.mFlagQueueStatusTask = mFlagQueueStatusTask;
    }

    public boolean ismFlagQueueStatusMsg() {
        return mFlagQueueStatusMsg;
    }

    public void setmFlagQueueStatusMsg(boolean mFlagQueueStatusMsg) {
        this.mFlagQueueStatusMsg = mFlagQueueStatusMsg;
    }

    public boolean ismFlagQueueupdDeliverySheet() {
        return mFlagQueueupdDeliverySheet;
    }

    public void setmFlagQueueupdDeliverySheet(boolean mFlagQueueupdDeliverySheet) {
        this.mFlagQueueupdDeliverySheet = mFlagQueueupdDeliverySheet;
    }

    public void setmCheckGenericOneMinuteTimer(long mCheckGenericOneMinuteTimer) {
        this.mCheckGenericOneMinuteTimer = mCheckGenericOneMinuteTimer;
    }

    public long getmCheckOneDayTimer() {
        return mCheckOneDayTimer;
    }

    public void setmCheckOneDayTimer(long mCheckOneDayTimer) {
        this.mCheckOneDayTimer = mCheckOneDayTimer;
    }

    private BroadcastReceiver uiTimerUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        // Only MOVMENT equal to 3 is acted on. A MOVMENTID of 27 or 28 disarms both the drive and
        // the stop broadcasts, and 3 arms stop and disarms drive. Any other value, including a
        // missing id read as 0, arms drive and disarms stop.
        int movensign = intent.getIntExtra("MOVMENT",0);
            if (movensign == 3) {
                int movmentid = intent.getIntExtra("MOVMENTID",0);
                if (movmentid == 27) {
                    isNeedtosendstop = false;
                    isNeedtosenddrive = false;
                }
                else if (movmentid == 28) {
                    isNeedtosendstop = false;
                    isNeedtosenddrive = false;
                }
               else {
                    if (movmentid != 3) {
                        isNeedtosendstop = false;
                        isNeedtosenddrive = true;
                        if (StatDef.LOG_ENABLED == true) {
                            logger.addRecordToLog("MOVMENT ABLE DETECTION TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                        }
                    } else if (movmentid == 3) {
                        isNeedtosendstop = true;
                        isNeedtosenddrive = false;
                        if (StatDef.LOG_ENABLED == true) {
                            logger.addRecordToLog("MOVMENT DISABLE DETECTION TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                        }
                    }
                }
            }
        }
    };

    /******************
     * inizializza il service
     */
    @Override
    public void onCreate() {
        // Order matters: preferences and the delay are read first, and the counters get their
        // starting values. GPS and the receivers are set up next, and only then does the initial
        // sync run, because its fetches and broadcasts read the identity and flags loaded here.
        super.onCreate();
        setmUnitid(tools.LoadProjectPreferences(getApplicationContext(), "unitid"));
        mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // parseInt throws on a non-numeric RetryTime, which aborts onCreate.
        delay = Integer.parseInt(mPrefs.getString("RetryTime", "5000"));
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Starting counts, so each periodic job first fires one full period after the loop starts.
        setmUpdateTimer(UPD_TIMER);
        setmCheckCountTimer(CHECK_COUNT_TIMER);
        setmCheckSensorTimer(CHECK_SENSOR_TIMER);
        setmQueueTimer(QUEUE_TIMER);
        setmCheckTimesheetTimer(CHECK_TIMESHEET_TIMER);
        setmCheckGenericOneMinuteTimer(CHECK_GENERIC_TIMER);
        password = mPrefs.getString("PASSWORD", "");
        username = mPrefs.getString("USERNAME", "");

        setMsgFlag(true);
        setTaskFlag(true);

        context = getApplicationContext();
        gpstracker = new GPSTracker(context);
        // Seeds the movement sample with the last shared position, so the first window measures
        // from a real point.
        sampledlat = StatDef.GPSLAT;
        sampledlong = StatDef.GPSLNG;

        // getInstance returns the same process-wide instance whatever context it is given, so this
        // reassignment keeps the object from the earlier call.
        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        // register local receivers
        localBroadcastManager.registerReceiver(uiAttachUpdated, new IntentFilter("com.belbelor.ATTACHMENTCHECK"));
        localBroadcastManager.registerReceiver(recPushstate, new IntentFilter("com.belbelor.PUSHSTATE"));
        localBroadcastManager.registerReceiver(uiTimerUpdated, new IntentFilter("com.belbelor.wktimer2"));

        // Initial sync before the tick loop starts: delivery sheets, activities, the oldest queued
        // timesheet and asset rows, and the person list.
        new GetAllDeliverySheet().getDeliveryList(context);
        GetAllTimesheet timesheet = new GetAllTimesheet();
        new GetAllTimesheet3().checkListActivity(context, 1);
        ActivityQueue();
        ActivityQueueAsset();
        timesheet.checkListPerson(context, 1);
        // Startup values for the queue preferences that CheckQueue reloads. With them true, the
        // preference check in CheckQueue does not hold back status-0 package, asset and delivery
        // rows.
        tools.SaveBooleanProjectPreferences(context, "FLAGCHECKQUEUE", true);
        tools.SaveBooleanProjectPreferences(context, "MANUALUPDATE", false);
        tools.SaveBooleanProjectPreferences(context, "FLAGQUEUEINSTSHEET", true);
        tools.SaveBooleanProjectPreferences(context, "FLAGQUEUEINSPACKAGEHISTORY", true);
        tools.SaveBooleanProjectPreferences(context, "FLAGQUEUEINSASSETHISTORY", true);
        tools.SaveBooleanProjectPreferences(context, "FLAGQUEUEUPDDELIVERYSHEET", true);
        // Reloaded so the identity fields hold the stored values before the task and moment
        // fetches below use them.
        setmUnitid(tools.LoadProjectPreferences(getApplicationContext(), "unitid"));
        setmToken(tools.LoadProjectPreferences(getApplicationContext(), "token"));
        setmCompanyId(tools.LoadProjectPreferences(getApplicationContext(), "companyid"));
        setmVehicleId(tools.LoadProjectPreferences(getApplicationContext(), "vehicleid"));
        StatDef.LOG_ENABLED = tools.LoadBooleanProjectPreferences(context, "isandroiddebug");
        new GetAllTask().checkListTask1(getApplicationContext(), 2);
        GetMoments m = new GetMoments();
        // Local midnight in seconds times 1000 gives milliseconds; it is formatted with the
        // current time to request moments from midnight to now for the vehicle.
        mMidnightTime = tools.getMidnightTime() * 1000;
        mCurrentMidnightTime = tools.timeStampTZ(mMidnightTime.toString());
        mDateTimeNow = tools.timeStampTZ(tools.getUnixTimestamp());
        mUnitid = tools.LoadProjectPreferences(context, "unitid");
        mVehicleId = tools.LoadProjectPreferences(context, "vehicleid");
        m.GetMomentsByDate(context, mCurrentMidnightTime, mDateTimeNow, mVehicleId);
        GetAllAsset a = new GetAllAsset();
        a.getAsset(context);
        a.getAssetTypes(context);
        a.checkHistoryAsset(context, 1);
        a.deleteAssetHistoryRowNoId(context, "NOID");
        GetCounterTaskMsg ctt = new GetCounterTaskMsg();
        GetAllPackage pack = new GetAllPackage();
        GetCustomStatus gcs = new GetCustomStatus();
        gcs.GetLocationID(context);
        pack.checkListPackage(context, 1);
        pack.checkHistoryPackage(context, 1);
        checkForNewTask(context);
        GetUnitMessage();
        // With the TS20 preference on, requests a weather update with StatDef.timesheetArray
        // entries 7 and 8, then broadcasts wktimer1 without extras.
        if (tools.LoadBooleanProjectPreferences(context, "TS20") == true) {
            GetWeatherUpdate getWeather = new GetWeatherUpdate();
            getWeather.CheckLastWeatherUpdate(context, "YOUR_WEATHER_API_KEY", StatDef.timesheetArray[7], StatDef.timesheetArray[8]);
            Intent intentsend = new Intent("com.belbelor.wktimer1");
            localBroadcastManager.getInstance(context).sendBroadcast(intentsend);
        }
        // Stores the count of tasks to do; parseInt throws if the counter is not numeric.
        int countertask = Integer.parseInt(ctt.getCounterTaskTodo(context, 0));
        tools.SaveIntProjectPreferences(context, "TASKCOUNTER", countertask);
        tools.SaveLongProjectPreferences(context, "LASTPUSH_TIMESTAMP", System.currentTimeMillis());
        // Fresh list that countTimerExpiredCheck moves into the task table every 15 ticks.
        TaskUtility.mValuePushTaskList = new ArrayList<ContentValues>();
        Intent intentsensor = new Intent("com.belbelor.CHECK_VEHICLE_SENSOR_ACTION");
        // Delivered as explicit broadcasts to each manifest receiver for the action.
        sendImplicitBroadcast(context, intentsensor);
        // Seconds until the next local midnight plus 120, so the first daily job runs about two
        // minutes after midnight.
        setmCheckOneDayTimer(setDiffTimeout() + 120);
        // Only when online, checks photos for each task that has attachments.
        if (tools.LoadBooleanProjectPreferences(context, "ATTACHMENT") == true && tools.IsInternet(context) == true) {
            TaskGetAttachment att = new TaskGetAttachment();
            attachlist = att.getTaskWithAttachment(context);
            for (int c = 0; c < attachlist.length; c++) {
                TaskCheckAttachment checkAttachmentt = new TaskCheckAttachment();
                checkAttachmentt.CheckTaskPhoto(context, attachlist[c], false);
            }
        }
        // Posts the token, deletes cache files and attachment rows older than two days, and shows
        // the queue popup if rows are queued.
        tools.postToken(context);
        setFilesDelete();
        cleanAttachmentTable(context);
        checkAndShowPopup(context);

        // Release check that passes the current version code.
        TaskCheckLastRelease checkRelease = new TaskCheckLastRelease();
        int versionCode = tools.displayVersionCode(context);
        checkRelease.CheckLastRelease(context,"101", versionCode);
        cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /******************
     * (ri)avvia il handler
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing any pending run first keeps a repeated start from stacking a second loop; the
        // first tick runs one second later.
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000);
        // 1 is Service.START_STICKY, so the system restarts the service after killing it and calls
        // this again, possibly with a null intent, which is not read here.
        return 1;
    }

    /******************
     * stoppa il handler
     */
    @Override
    public void onDestroy() {
        // Pending ticks are removed before teardown so none runs against a destroyed service; the
        // receivers are then unregistered to match onCreate.
        handler.removeCallbacks(sendUpdatesToUI);
        super.onDestroy();
        localBroadcastManager.unregisterReceiver(uiAttachUpdated);
        localBroadcastManager.unregisterReceiver(recPushstate);
        localBroadcastManager.unregisterReceiver(uiTimerUpdated);
    }

    /******************
     * cerca la mezzanotte del giorno Corrente
     */
    public long getMidnightTime() {
        // Today's local midnight as epoch seconds, found by setting the calendar to now and
        // zeroing the time fields. At 14:30 it returns the seconds value of 00:00 that day.
        long midnighttime;
        Calendar calendar = new GregorianCalendar();
        Date trialTime = new Date();
        calendar.setTime(trialTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        midnighttime = calendar.getTime().getTime() / 1000;
        return midnighttime;
    }

    /******************
     * runnable che richiede i dati al belbeLor Server
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {

            // Fixes the interval at one second before any work, so every repost uses 1000.
            delay = 1000;
            setmUnitid(tools.LoadProjectPreferences(getApplicationContext(), "unitid"));
            setmToken(tools.LoadProjectPreferences(getApplicationContext(), "token"));
            setmCompanyId(tools.LoadProjectPreferences(getApplicationContext(), "companyid"));
            setmVehicleId(tools.LoadProjectPreferences(getApplicationContext(), "vehicleid"));
            // Runs every tick whatever the connectivity, so motion sampling and worked minutes
            // advance offline too.
            handleGenericOneMinuteTick();

            //has network connectivity changed?
            if (IsInternetChanged == tools.IsInternet(context)) {
                IsConnectionStatusChanged = false;
            } else {
                IsConnectionStatusChanged = true;
                if (tools.IsInternet(context) == true) {
                    Intent networkIntent = new Intent("com.belbelor.NETWORKCONNECTIONREFRESH");
                    networkIntent.putExtra("ACTIONNET", 1);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(networkIntent);
                }
            }
            IsInternetChanged = tools.IsInternet(context);

            // Online without a token, only the queue counter moves, so the queue job keeps posting
            // the token while the other counters pause. Online with a token, all counters move and
            // each job checks its expiry. Offline, or with StatDef.NOINTERNET set, only the minute
            // and day counters move.
            if (tools.IsInternet(context) == true) {
                if (StatDef.NOINTERNET == false) {
                    if (tools.LoadProjectPreferences(context, "token").equals("")) {
                        setmQueueTimer(mQueueTimer - 1);
                        queueTimerExpiredCheck();
                    } else {
                        decrementTimers();
                        updateTimerExpiredCheck();
                        countTimerExpiredCheck();
                        sensorTimerExpiredCheck();
                        timesheetTimerExpiredCheck();
                        handleGenericOneDayTick(context, getmCheckOneDayTimer());
                        queueTimerExpiredCheck();
                    }
                } else {
                    handleGenericOneDayTick(context, getmCheckOneDayTimer());
                }
            } else {
                handleGenericOneDayTick(context, getmCheckOneDayTimer());
            }
            // Queue replay runs on every online tick without StatDef.NOINTERNET, token or not. On
            // a queue expiry with a token, CheckQueue therefore runs twice in one tick: first with
            // queueRetry true, then as a normal pass.
            if (tools.IsInternet(context) == true && StatDef.NOINTERNET == false) {
                CheckQueue();
            }
            // Reposting after the work means each interval is one second plus the time the work
            // took.
            handler.postDelayed(this, delay);
        }
    };

    /******************
     * decrementa tutti i timer associati ad una determinata operazione
     */
    public void decrementTimers() {
        // Called only on online ticks with a token. Each counter is checked for zero right after
        // this and reset at zero, so values stay between 0 and their constant.
        setmUpdateTimer(mUpdateTimer - 1);
        setmCheckCountTimer(mCheckCountTimer - 1);
        setmCheckSensorTimer(mCheckSensorTimer - 1);
        setmQueueTimer(mQueueTimer - 1);
        setmCheckTimesheetTimer(mCheckTimesheetTimer - 1);
    }

    /******************
     * cerca task e messaggi da belbeLor
     */
    public void updateTimerExpiredCheck() {
        // A reloadTimer request restarts the 65-tick count, and clearing the flag makes one
        // request act once.
        if (StatDef.reloadTimer == true) {
            StatDef.reloadTimer = false;
            setmUpdateTimer(UPD_TIMER);
        }
        // At zero: fetches tasks with moments, messages and asset history. When attachments are
        // on, it also shows the popup if rows are queued.
        if (mUpdateTimer == 0) {
            setmUpdateTimer(UPD_TIMER);
            getUnitTasks();
            GetUnitMessage();
            GetAllAsset ass = new GetAllAsset();
            ass.checkHistoryAsset(context, 1);
            if (tools.LoadBooleanProjectPreferences(context, "ATTACHMENT") == true) {
                checkAndShowPopup(context);
            }
        }
    }

    /******************
     * azzera il timer dei Task se entrati
     * uno nuovo
     */
    public void countTimerExpiredCheck() {
        // The token is posted again when the first non-loopback IPv4 differs from LAST_IP. A null
        // IP throws inside the try, is caught, and leaves LAST_IP unchanged.
        if (mCheckCountTimer == 0) {
            String ip = getMobileIP();
            try {
                if (!ip.equals(tools.LoadProjectPreferences(context, "LAST_IP"))) {
                    tools.postToken(context);
                }
                tools.SaveProjectPreferences(context, "LAST_IP", ip);
            } catch (Exception e) {
                e.printStackTrace();
            }
            setmCheckCountTimer(CHECK_COUNT_TIMER);
            // Pushed tasks are copied to an array, the list is cleared, and the array is bulk
            // inserted in one call. The display task list, deliveries and today's moments are then
            // refreshed.
            if (TaskUtility.mValuePushTaskList.size() > 0) {
                ContentValues[] insertbulkTask = new ContentValues[TaskUtility.mValuePushTaskList.size()];
                TaskUtility.mValuePushTaskList.toArray(insertbulkTask);
                TaskUtility.mValuePushTaskList.clear();
                context.getContentResolver().bulkInsert(BelbeLorContentProvider.CONTENT_URI_TASK, insertbulkTask);
                StatDef.tasklist = new GetAllTask().getAllTaskDisplays1(context, "ASC", 2);
                new GetAllDeliverySheet().getDeliveryList(context);
                GetMoments m = new GetMoments();
                mMidnightTime = tools.getMidnightTime() * 1000;
                mCurrentMidnightTime = tools.timeStampTZ(mMidnightTime.toString());
                mDateTimeNow = tools.timeStampTZ(tools.getUnixTimestamp());
                mUnitid = tools.LoadProjectPreferences(context, "unitid");
                mVehicleId = tools.LoadProjectPreferences(context, "vehicleid");
                m.GetMomentsByDate(context, mCurrentMidnightTime, mDateTimeNow, mVehicleId);
            }
        } else {
            // Between expiries, StatDef.startTasknotification makes every tick fetch tasks; this
            // method does not clear it.
            if (StatDef.startTasknotification == true) {
                getUnitTasks();
            }
        }
        // StatDef.startMessagenotification makes every tick fetch messages, expiry ticks included.
        if (StatDef.startMessagenotification == true) {
            GetUnitMessage();
        }
    }

    /******************
     * controlli periodici: push, invio log,
     * allegati e coda formitems
     */
    public void sensorTimerExpiredCheck() {
        //scan info per push
        if (pushchecktimer >= 40) {
            // The counter runs from 0 and the broadcast goes out once it has reached 40, so it is
            // sent on every 41st call, about every 41 seconds while online with a token.
            pushchecktimer = 0;
            Intent pushIntent = new Intent("com.belbelor.PUSHCHECK");
            LocalBroadcastManager.getInstance(context).sendBroadcast(pushIntent);
        }
        else
            pushchecktimer++;

        // Logs use the same scheme: with logging on, the log is read and sent on every 301st call.
        if (StatDef.LOG_ENABLED == true) {
            if(sendlogchecktimer >= 300) {
                sendlogchecktimer = 0;
                String logmessages = Readandsendlogtodb.Readlog(context);
                new SendLogtodb().InsertLogindb(context, logmessages);
            }
            else
                sendlogchecktimer++;
        }

        // Every 90 ticks it reloads the debug flag, checks task photos if attachments are on, asks
        // manifest receivers to check vehicle sensors, and records LAST_TIMESTAMP. It also polls
        // tasks and messages if push is down and uploads queued form items.
        if (mCheckSensorTimer == 0) {
            setmCheckSensorTimer(CHECK_SENSOR_TIMER);
            StatDef.LOG_ENABLED = tools.LoadBooleanProjectPreferences(context, "isandroiddebug");
            tools.LoadBooleanProjectPreferences(context, "TIMESHEETENABLED").booleanValue();
            if (tools.LoadBooleanProjectPreferences(context, "ATTACHMENT") == true) {
                TaskGetAttachment att = new TaskGetAttachment();
                attachlist = att.getTaskWithAttachment(context);
                for (int c = 0; c < attachlist.length; c++) {
                    TaskCheckAttachment checkAttachmentt = new TaskCheckAttachment();
                    checkAttachmentt.CheckTaskPhoto(context, attachlist[c], false);
                }
            }
            sendImplicitBroadcast(context, new Intent("com.belbelor.CHECK_VEHICLE_SENSOR_ACTION"));
            long currentTime = System.currentTimeMillis();
            tools.SaveLongProjectPreferences(context, "LAST_TIMESTAMP", currentTime);
            if (mFlagPushconnected == false) {
                getUnitTasks();
                GetUnitMessage();
            }
            //handle task to upload
            HandleItemsQueue();
        }
    }
    /******************
     * gestisce la coda dei dati non ancora
     * inviati al server
     */
    public void queueTimerExpiredCheck() {
        // Every 15 ticks it marks the next CheckQueue pass as a retry and posts the token. With a
        // token, it replays the queue and the oldest timesheet and asset rows.
        if (mQueueTimer == 0) {
            setmQueueTimer(QUEUE_TIMER);
            setQueueRetry(true);
            tools.postToken(context);
            if (StatDef.LOG_ENABLED==true) {
                String token_log = "SERVICE TOKEN 15 sec REq TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS");
                logger.addRecordToLog(token_log);
            }
            if (!tools.LoadProjectPreferences(context, "token").equals("")) {
                CheckQueue();
                ActivityQueue();
                ActivityQueueAsset();
            }
        }
    }
    /******************
     * aggiorna il timesheet record
     */
    public void timesheetTimerExpiredCheck() {
        // About hourly: weather, activities, permissions through a new SplashActivity object, a
        // network refresh broadcast and a token post. Then come attachment downloads for each task
        // with attachments and the two-day cleanup of cache files and attachment rows.
        if (mCheckTimesheetTimer == 0) {
            setmCheckTimesheetTimer(CHECK_TIMESHEET_TIMER);
            GetWeatherUpdate getWeather = new GetWeatherUpdate();
            getWeather.CheckLastWeatherUpdate(context, "YOUR_WEATHER_API_KEY", StatDef.timesheetArray[7],StatDef.timesheetArray[8]);
            GetAllTimesheet ats = new GetAllTimesheet();
            new GetAllTimesheet3().checkListActivity(context,1);
            SplashActivity spa = new SplashActivity();
            spa.getPermissions(username, password, getmCompanyId(), context);
            Intent networkIntent = new Intent("com.belbelor.NETWORKCONNECTIONREFRESH");
            networkIntent.putExtra("ACTIONNET", 1);
            LocalBroadcastManager.getInstance(context).sendBroadcast(networkIntent);
            tools.postToken(context);
            if (StatDef.LOG_ENABLED==true) {
                String token_log = "SERVICE TOKEN 3600 sec REq TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS");
                logger.addRecordToLog(token_log);
            }
            if (tools.LoadBooleanProjectPreferences(context, "ATTACHMENT") == true) {
                TaskGetAttachment att = new TaskGetAttachment();
                attachlist = att.getTaskWithAttachment(context);
                for (int c = 0; c < attachlist.length; c++)
                    att.GetTaskAttachments(context, attachlist[c], true);
            }
            setFilesDelete();
            cleanAttachmentTable(context);
        }
    }
    /******************
     * chiamato ad ogni tick: rileva movimento/sosta
     * e aggiorna i timer della giornata
     */
    public void handleGenericOneMinuteTick()
    {
        // Counts down on every call, once per pass.
        setmCheckGenericOneMinuteTimer(mCheckGenericOneMinuteTimer - 1);
        // Read each tick; the movement logic below runs only when timesheets are enabled and an
        // activity id greater than 0 is stored.
        int timeSheetActivity;
        timeSheetActivity = tools.LoadIntProjectPreferences(context, "WKACTIVITYID");
        //check interval for motion changes
        if (tools.LoadBooleanProjectPreferences(context, "TIMESHEETENABLED") == true && timeSheetActivity > 0) {
            // Stop path: after 116 ticks with no reset from drive samples, an armed stop swaps the
            // two flags. The MOVMENT 2 broadcast is sent only when the activity id is 3, but the
            // flags swap for any id.
            stopmomenttimer++;
            if (stopmomenttimer >= 116 ) {
                stopmomenttimer = 0;
                if (isNeedtosendstop == true) {
                    isNeedtosendstop = false;
                    isNeedtosenddrive = true;
                    if (timeSheetActivity == 3) {
                        Intent intentsend = new Intent("com.belbelor.wktimer1");
                        intentsend.putExtra("MOVMENT", 2); //need to stop
                        movtype = 1;
                        localBroadcastManager.getInstance(context).sendBroadcast(intentsend);
                        if (StatDef.LOG_ENABLED == true) {
                            logger.addRecordToLog("MOVMENT STOP BROADCAST TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                        }
                    }
                }
            }
            // Tick 1 of a window saves the last shared position and requests a fix, and tick 5
            // compares the current shared position with it. A distance over 16 is a drive sample,
            // under 10 a stop sample, and 10 to 16 neither; then the window restarts.
            partialtimer++;
            partialtimertot++;
            if (partialtimer == 1) {
                sampledlat = StatDef.GPSLAT;
                sampledlong = StatDef.GPSLNG;
                gpstracker.getLocation();
            }
            if (partialtimer >= 5) {
                gpstracker.getLocation();
                distance = tools.calcDistanceFromCoordinates(sampledlat, sampledlong, StatDef.GPSLAT, StatDef.GPSLNG);
                if ( distance > 16)
                    sampledrivenum++;
                else if ( distance < 10)
                    samplestopnum++;
                partialtimer = 0;
            }
            // Four drive samples push partialtimertot past 35, so the evaluation runs this tick.
            // With a distance of 20 at ticks 5, 10, 15 and 20, the fourth sample lands at tick 20
            // and the drive broadcast goes out then rather than at tick 35.
            if (sampledrivenum >= 4)
                partialtimertot = 36;

            // ogni 35 tick verifica se il veicolo si e' spostato
            if (partialtimertot >= 35) {
                //has moved? reset stoptimer
                if (sampledrivenum >= 2) {
                    // Two or more drive samples in the period restart the stop countdown, which
                    // delays the stop broadcast.
                    stopmomenttimer = 0;
                }
                //check if was moving
                if ( sampledrivenum >=4 ) {
                    // Four or more drive samples count as movement and restart the stop countdown.
                    // If drive is armed, MOVMENT 1 is sent and stop is re-armed.
                    mCountdrivemom++;
                    mCountstopmom = 0;
                    stopmomenttimer = 0;
                    if (mCountdrivemom >= 1 && isNeedtosenddrive == true) {
                        mCountdrivemom = 0;
                        isNeedtosenddrive = false;
                        isNeedtosendstop = true;
                        Intent intentsend = new Intent("com.belbelor.wktimer1");
                        intentsend.putExtra("MOVMENT", 1); //driving
                        movtype = 1;
                        localBroadcastManager.getInstance(context).sendBroadcast(intentsend);
                        if (StatDef.LOG_ENABLED == true) {
                            logger.addRecordToLog("MOVMENT DRIVE BROADCAST TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                        }
                    }
                }
                // Every evaluation, with or without movement, starts the next 35-tick period with
                // empty counts, while the current five-tick window carries on.
                partialtimertot =0;
                sampledrivenum=0;
                samplestopnum=0;
            }
        }
        // Every 60 ticks it adds a minute to the day or break time, records LAST_TIMESTAMP and
        // sends wktimer1 with no extras. With logging on, it also writes the latest distance and
        // positions.
        if (mCheckGenericOneMinuteTimer == 0) {
            setmCheckGenericOneMinuteTimer(CHECK_GENERIC_TIMER);
            setTimerwkday(context);
            long currentTime = System.currentTimeMillis();
            tools.SaveLongProjectPreferences(context, "LAST_TIMESTAMP", currentTime);
            Intent intentsend = new Intent("com.belbelor.wktimer1");
            localBroadcastManager.getInstance(context).sendBroadcast(intentsend);
            try
            {
                if (StatDef.LOG_ENABLED == true) {
                    String portlog = "SERVICE RUNNING TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS");
                    logger.addRecordToLog(portlog);
                    logger.addRecordToLog("Distance: " + distance + " " +sampledlat + " " +sampledlong + " " +StatDef.GPSLAT +" "+StatDef.GPSLNG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /******************
     * It's called by ticks to check at regular intervals if a day has passed
     */
    public void handleGenericOneDayTick(Context context, long loopingTimer) {
        // The caller passes the current value, so this counts down one per tick. At zero it resets
        // to the seconds until next midnight plus 120 and runs the to-do check. It then passes now
        // minus 172800000 ms (2 × 86400 × 1000, two days) to DeleteOldSignatureRows for the
        // timestamp column.
        setmCheckOneDayTimer(loopingTimer - 1);
        if (getmCheckOneDayTimer() == 0) {
            setmCheckOneDayTimer(setDiffTimeout() + 120);
            checkForNewTask(context);
            try
            {
                Long delete24hours = System.currentTimeMillis() - 172800000; //2 days
                String deletetimestamp = Long.toString(delete24hours);
                String[] args = new String[]{deletetimestamp};
                TaskOptionInsert option = new TaskOptionInsert();
                option.DeleteOldSignatureRows(context, "timestamp", args,BelbeLorContentProvider.CONTENT_URI_SIGNATURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /******************
     * check for new task
     */
    public void checkForNewTask(Context context) {
        // Counts with the service's context field. A non-zero count of tasks to do sends
        // TASK_UPDATED with TYPE 1 as explicit broadcasts; parseInt throws on a non-numeric
        // counter.
        GetCounterTaskMsg ctt = new GetCounterTaskMsg();
        int countertask = Integer.parseInt(ctt.getCounterTaskTodo(this.context, 0));
        if (countertask > 0) {
            Intent i = new Intent("com.belbelor.TASK_UPDATED");
            i.putExtra("TYPE", 1);
            sendImplicitBroadcast(this.context, i);
        }
    }
    /******************
     * riprova le operazione in sospeso
     */
    private void CheckQueue() {
        // Walks every event row in fld7 order. Array slots: 0 fld6, 1 fld7 (the creation date used
        // as the row key), 2 eventid, 3 fld2, 4 fld10 (status), 5 fld8, 6 fld5, 7 fld4, 8 fld3, 9
        // fld11, 10 fld12.
        String[] inserloadDTO = new String[11];
        inserloadDTO[0] = "MESSAGE-EMPTY";
        String[] cols = {"_id", "fld7", "fld6", "eventid", "fld2", "fld10", "fld8", "fld5", "fld4", "fld3", "fld11", "fld12"};
        Cursor cur = getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, cols, null, null, "fld7");
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                inserloadDTO[0] = cur.getString(cur.getColumnIndex("fld6"));
                inserloadDTO[1] = cur.getString(cur.getColumnIndex("fld7"));
                inserloadDTO[2] = cur.getString(cur.getColumnIndex("eventid"));
                inserloadDTO[3] = cur.getString(cur.getColumnIndex("fld2"));
                inserloadDTO[4] = cur.getString(cur.getColumnIndex("fld10"));
                inserloadDTO[5] = cur.getString(cur.getColumnIndex("fld8"));
                inserloadDTO[6] = cur.getString(cur.getColumnIndex("fld5"));
                inserloadDTO[7] = cur.getString(cur.getColumnIndex("fld4"));
                inserloadDTO[8] = cur.getString(cur.getColumnIndex("fld3"));
                inserloadDTO[9] = cur.getString(cur.getColumnIndex("fld11"));
                inserloadDTO[10] = cur.getString(cur.getColumnIndex("fld12"));

                // Rows whose fld6 is the literal MESSAGE-EMPTY are passed over.
                if (!inserloadDTO[0].equals("MESSAGE-EMPTY")) {
                    // parseInt throws on a non-numeric eventid.
                    eventType = Integer.parseInt(inserloadDTO[2]);
                    switch (eventType) {
                        case EVENTPACKAGEINSERT:
                            // A package row with no fld11 is deleted by its creation date instead
                            // of being sent.
                            if (inserloadDTO[9] == null) {
                                String[] args = new String[]{inserloadDTO[1]};
                                tools.deleteRowGeneric(context, "fld7 = ? ", args, BelbeLorContentProvider.CONTENT_URI_EVENT);
                            } else {
                                setmFlagQueueinsPackagehistory(tools.LoadBooleanProjectPreferences(context, "FLAGQUEUEINSPACKAGEHISTORY"));
                                // Repeat guard shared by the sending cases. A status-0 row dated
                                // like the last row sent is counted. At the 90th such sighting its
                                // date becomes now and its status 88, and the switch ends for this
                                // row.
                                if (inserloadDTO[4].equals("0")) {
                                    if (inserloadDTO[1].equals(lastPackageDate)) package_timecount++;
                                    if (package_timecount >= 90) {
                                        package_timecount = 0;
                                        changeEventCreationdate(Long.toString(System.currentTimeMillis()), lastPackageDate);
                                        break;
                                    }
                                }
                                // Skip rules: a status-0 row waits while the preference flag is
                                // false, or when its date equals the last one sent. A status-88
                                // row waits unless this is a retry pass. Any other status matches
                                // none of these and is sent on every pass.
                                if ((!ismFlagQueueinsPackagehistory() && inserloadDTO[4].equals("0")) ||
                                        (inserloadDTO[4].equals("0") && inserloadDTO[1].equals(lastPackageDate) && ismFlagQueueinsPackagehistory()) ||
                                        (inserloadDTO[4].equals("88") && !isQueueRetry()))
                                    break;
                                else {
                                    PackageHistoryInsert i = new PackageHistoryInsert();
                                    String[] packageDTO = new String[]{inserloadDTO[3], inserloadDTO[8], inserloadDTO[7],
                                            inserloadDTO[0], inserloadDTO[1], inserloadDTO[5], inserloadDTO[6], inserloadDTO[9],
                                            inserloadDTO[10]};
                                    i.create(packageDTO, context);
                                    package_timecount = 0;
                                    // Only a normal pass records the date, so retries of 88 rows
                                    // do not change which status-0 row counts as sent.
                                    if (!isQueueRetry()) {
                                        lastPackageDate = inserloadDTO[1];
                                    }
                                }
                            }
                            break;
                        // Same scheme as packages, except that the row deleted unsent is one with
                        // no fld8.
                        case EVENTASSETINSERT:
                            if (inserloadDTO[5] == null) {
                                String[] args = new String[]{inserloadDTO[1]};
                                tools.deleteRowGeneric(context, "fld7 = ? ", args, BelbeLorContentProvider.CONTENT_URI_EVENT);
                            } else {
                                setmFlagQueueinsAssethistory(tools.LoadBooleanProjectPreferences(context, "FLAGQUEUEINSASSETHISTORY"));
                                if (inserloadDTO[4].equals("0")) {
                                    if (inserloadDTO[1].equals(lastAssetDate)) asset_timecount++;
                                    if (asset_timecount >= 90) {
                                        asset_timecount = 0;
                                        changeEventCreationdate(Long.toString(System.currentTimeMillis()), lastAssetDate);
                                        break;
                                    }
                                }
                                if ((!ismFlagQueueinsAssethistory() && inserloadDTO[4].equals("0")) ||
                                        (inserloadDTO[4].equals("0") && inserloadDTO[1].equals(lastAssetDate) && ismFlagQueueinsAssethistory()) ||
                                        (inserloadDTO[4].equals("88") && !isQueueRetry()))
                                    break;
                                else {
                                    AssetHistoryInsert ins = new AssetHistoryInsert();
                                    ins.create(context, inserloadDTO[7], inserloadDTO[0], inserloadDTO[3],
                                            inserloadDTO[8], inserloadDTO[1], inserloadDTO[9],
                                            inserloadDTO[10], inserloadDTO[5]);
                                    asset_timecount = 0;
                                    if (!isQueueRetry()) {
                                        lastAssetDate = inserloadDTO[1];
                                    }
                                }
                            }
                            break;
                        // Delivery rows have no deletion step. The same repeat guard and skip
                        // rules run before the real delivered quantity is updated.
                        case EVENTDELIVERYQUEUE:
                            setmFlagQueueupdDeliverySheet(tools.LoadBooleanProjectPreferences(context, "FLAGQUEUEUPDDELIVERYSHEET"));
                            if (inserloadDTO[4].equals("0")) {
                                if (inserloadDTO[1].equals(lastDeliverysheetDate))
                                    deliverysheet_timecount++;
                                if (deliverysheet_timecount >= 90) {
                                    deliverysheet_timecount = 0;
                                    changeEventCreationdate(Long.toString(System.currentTimeMillis()), lastDeliverysheetDate);
                                    break;
                                }
                            }
                            if ((!ismFlagQueueupdDeliverySheet() && inserloadDTO[4].equals("0")) ||
                                    (inserloadDTO[4].equals("0") && inserloadDTO[1].equals(lastDeliverysheetDate) && ismFlagQueueupdDeliverySheet()) ||
                                    (inserloadDTO[4].equals("88") && !isQueueRetry()))
                                break;
                            else {
                                DeliverySheetRealQuantityUpdate duq = new DeliverySheetRealQuantityUpdate();
                                duq.UpdateRealDeliveredQuantity(context, inserloadDTO[6], inserloadDTO[3], inserloadDTO[0], inserloadDTO[1]);
                                deliverysheet_timecount = 0;
                                if (!isQueueRetry()) {
                                    lastDeliverysheetDate = inserloadDTO[1];
                                }
                            }
                            break;
                        // Row data is not used here. The eleventh ASSETQUEUE sighting, counted
                        // across passes, triggers one asset queue check.
                        case ASSETQUEUE:
                            counterq++;
                            if ((counterq > 10)) {
                                GetAllAsset asset = new GetAllAsset();
                                asset.checkAssetQueue(context);
                                counterq = 0;
                            }
                            break;
                        case EVENTTASK:
                            // Other sightings only increment eventdelay, so one in five task-row
                            // sightings goes through the deletion check, the guard and the status
                            // update.
                            if (eventdelay >= 4) {
                                eventdelay = 0;
                                if (inserloadDTO[3] == null) {
                                    String[] args = new String[]{inserloadDTO[1]};
                                    tools.deleteRowGeneric(context, "fld7 = ? ", args, BelbeLorContentProvider.CONTENT_URI_EVENT);
                                } else {
                                    setmFlagQueueStatusTask(tools.LoadBooleanProjectPreferences(context, "FLAGQUEUESTATUSTASK"));
                                    if (inserloadDTO[4].equals("0")) {
                                        if (inserloadDTO[1].equals(lastTaskDate)) task_timecount++;
                                        if (task_timecount >= 90) {
                                            task_timecount = 0;
                                            changeEventCreationdate(Long.toString(System.currentTimeMillis()), lastTaskDate);
                                            break;
                                        }
                                    }
                                    if ((!ismFlagQueueStatusTask() && inserloadDTO[4].equals("0")) ||
                                            (inserloadDTO[4].equals("0") && inserloadDTO[1].equals(lastTaskDate) && ismFlagQueueStatusTask()) ||
                                            (inserloadDTO[4].equals("88") && !isQueueRetry()))
                                        break;
                                    else {
                                        TaskStatusUpdate taskStatusUpdate = new TaskStatusUpdate();
                                        String urlUNIT = tools.getUrlbyosversion(context);
                                        taskStatusUpdate.UpdateTaskStatus(inserloadDTO[3], inserloadDTO[0],
                                                tools.LoadProjectPreferences(getApplicationContext(), "token"), urlUNIT, context, inserloadDTO[1]);
                                        task_timecount = 0;
                                        if (!isQueueRetry()) {
                                            lastTaskDate = inserloadDTO[1];
                                        }
                                    }
                                }
                            } else {
                                ++eventdelay;
                            }
                            break;
                        // Message rows use the same guard and skip rules and are sent with the
                        // stored person and unit ids.
                        case EVENTMESSAGE:
                            setmFlagQueueinsMsg(tools.LoadBooleanProjectPreferences(context, "FLAGQUEUEINSMSG"));
                            if (inserloadDTO[4].equals("0")) {
                                if (inserloadDTO[1].equals(lastMessageDate)) msg_timecount++;
                                if (msg_timecount >= 90) {
                                    msg_timecount = 0;
                                    changeEventCreationdate(Long.toString(System.currentTimeMillis()), lastMessageDate);
                                    break;
                                }
                            }
                            if ((!ismFlagQueueinsMsg() && inserloadDTO[4].equals("0")) ||
                                    (inserloadDTO[4].equals("0") && inserloadDTO[1].equals(lastMessageDate) && ismFlagQueueinsMsg()) ||
                                    (inserloadDTO[4].equals("88") && !isQueueRetry()))
                                break;
                            else {
                                MessageInsert mi = new MessageInsert();
                                mi.InsertMessageFromUnit(tools.LoadProjectPreferences(getApplicationContext(), "personid"),
                                        tools.LoadProjectPreferences(getApplicationContext(), "unitid"), inserloadDTO[0], inserloadDTO[5], inserloadDTO[1], context);
                                msg_timecount = 0;
                                if (!isQueueRetry()) {
                                    lastMessageDate = inserloadDTO[1];
                                }
                            }
                            break;
                        // Timesheet rows are left here; ActivityQueue sends them once they are the
                        // oldest row.
                        case EVENTTIMESHEETINSERT:
                            break;
                        // Message-state rows use the same guard and skip rules and are sent with
                        // the stored unit id.
                        case EVENTMSGSTATE:
                            setmFlagQueueStatusMsg(tools.LoadBooleanProjectPreferences(context, "FLAGQUEUESTATUSMSG"));
                            if (inserloadDTO[4].equals("0")) {
                                if (inserloadDTO[1].equals(lastMsgStateDate)) msgstate_timecount++;
                                if (msgstate_timecount >= 90) {
                                    msgstate_timecount = 0;
                                    changeEventCreationdate(Long.toString(System.currentTimeMillis()), lastMsgStateDate);
                                    break;
                                }
                            }
                            if ((!ismFlagQueueStatusMsg() && inserloadDTO[4].equals("0")) ||
                                    (inserloadDTO[4].equals("0") && inserloadDTO[1].equals(lastMsgStateDate) && ismFlagQueueStatusMsg()) ||
                                    (inserloadDTO[4].equals("88") && !isQueueRetry()))
                                break;
                            else {
                                MessageStateUpdate messageStatusUpdate = new MessageStateUpdate();
                                messageStatusUpdate.UpdateMessageStatus(inserloadDTO[3], inserloadDTO[0],
                                        tools.LoadProjectPreferences(getApplicationContext(), "unitid"), context, inserloadDTO[1]);
                                msgstate_timecount = 0;
                                if (!isQueueRetry()) {
                                    lastMsgStateDate = inserloadDTO[1];
                                }
                            }
                            break;
                    }

                }
            }
            // Ends retry mode after any non-empty pass; an empty table leaves queueRetry as it
            // was.
            setQueueRetry(false);

        }
        cur.close();
    }
    /******************
     * cerca i Task per l'unita corrente
     */
    private void getUnitTasks() {
        // Refreshes the task list and reloads today's moments, from local midnight to now, for the
        // stored vehicle.
        new GetAllTask().checkListTask1(getApplicationContext(), 2);
        GetMoments m = new GetMoments();
        mMidnightTime = tools.getMidnightTime() * 1000;
        mCurrentMidnightTime = tools.timeStampTZ(mMidnightTime.toString());
        mDateTimeNow = tools.timeStampTZ(tools.getUnixTimestamp());
        mUnitid = tools.LoadProjectPreferences(context, "unitid");
        mVehicleId = tools.LoadProjectPreferences(context, "vehicleid");
        m.GetMomentsByDate(context, mCurrentMidnightTime, mDateTimeNow, mVehicleId);
    }
    /******************
     * cerca i messaggi per l'unita corrente
     */
    private void GetUnitMessage() {
        new GetAllMessage().GetUnitMessage(getApplicationContext());
    }
    public void setmQueueTimer(long mQueueTimer) {
        this.mQueueTimer = mQueueTimer;
    }
    /**
     * Returning null refuses binding, so clients can only start the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    // Reset the creation date of the queued event and mark it for retry (88)
    public synchronized void changeEventCreationdate(String creationdate, String lastcreationdate){
        // Matches on the old creation date, so every event row sharing that fld7 is re-dated and
        // marked 88; after this only retry passes send it. The synchronized modifier locks on the
        // service instance.
        String[] args = new String[]{lastcreationdate};
        ContentValues localContentValues = new ContentValues();
        localContentValues.put("fld7", creationdate);
        localContentValues.put("fld10", "88");
        getContentResolver().update(
                BelbeLorContentProvider.CONTENT_URI_EVENT, localContentValues,
                "fld7 =?", args);

    }

    public long setDiffTimeout()
    {
        // Seconds left until the next local midnight: midnight in seconds plus 86400, minus now in
        // seconds. At 22:00 that is 7200; callers add 120, so with one-second ticks the counter
        // reaches zero at about 00:02.
        long currentTime = tools.getLongUnixTimestamp();
        currentTime = currentTime / 1000;
        return (tools.getMidnightTime()+ 86400 - currentTime) ;
    }
    /**
     * Lists the manifest-declared receivers for the intent and sends each an explicit copy with
     * its component set. Implicit broadcasts do not reach manifest receivers on Android 8.0 and
     * later. With no match nothing is sent, and receivers registered at runtime are not listed.
     */
    private static void sendImplicitBroadcast(Context ctx, Intent i) {
        PackageManager pm = ctx.getPackageManager();
        List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

        for (ResolveInfo resolveInfo : matches) {
            Intent explicit = new Intent(i);
            ComponentName cn =
                    new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName,
                            resolveInfo.activityInfo.name);
            explicit.setComponent(cn);
            ctx.sendBroadcast(explicit);
        }
    }
    private void setFilesDelete () {
        //delete old cache files
        File cache = getCacheDir();
        // Passes a two-day age in milliseconds to tools.deleteOldFiles for the app cache
        // directory.
        if (cache.exists())
            tools.deleteOldFiles(cache, 172800000);
    }
    private void cleanAttachmentTable(Context context){
        // Deletes attachment rows whose dateuploaded is below now minus two days in milliseconds.
        Long delete24hours = System.currentTimeMillis() - 172800000; //2 days
        String deletetimestamp = Long.toString(delete24hours);
        String[] listattach = new String[]{deletetimestamp};
        tools.deleteRowGeneric(context,"dateuploaded < ? ", listattach,BelbeLorContentProviderSecond.CONTENT_URI_ATTACH);
    }
    private void checkAndShowPopup(Context context) {
        // Opens the popup activity when online and tools.getCountRowQueued with 1 reports rows.
        if (tools.IsInternet(context) == true && tools.getCountRowQueued(context, 1) > 0) {
            // Check here queue state and count
            Intent dialogIntent = new Intent(context, ActivityPopUpDialog.class);
            // A service has no activity task of its own, so starting an activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(dialogIntent);
        }
    }
    /**
     * Returns the host address of the first non-loopback IPv4 address, taking interfaces in the
     * order the system lists them. It returns null when there is none or the enumeration throws.
     */
    public static String getMobileIP() {
        String ipv4 = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface Interface = en.nextElement();
                for (Enumeration<InetAddress> enu= Interface.getInetAddresses(); enu.hasMoreElements(); ) {
                    InetAddress inetAddress = enu.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        ipv4 = inetAddress.getHostAddress().toString();
                        return ipv4;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("RefreshDbService","Exception in Get IP Address: " + ex.toString());
        }
        return null;
    }

    public void setTimerwkday(Context context) {
        // Called every 60 ticks. Activity type 1 or 3 adds one minute to DAYTIME and type 2 adds
        // one to BREAKTIME; either also stores now as LASTSTART, and other types change nothing.
        // DAYTIME 479 becomes 480, that is eight hours.
        int timeactivitytype = tools.LoadIntProjectPreferences(context, "WKACTIVITYTYPE");
        if (timeactivitytype == 1 || timeactivitytype == 3) {
            int daymin = tools.LoadIntProjectPreferences(context, "DAYTIME")+1;
            int hours = daymin / 60;
            int minutes = daymin % 60;
            String f = String.format("%02d:%02d", hours, minutes);
            long laststart = System.currentTimeMillis();
            tools.SaveLongProjectPreferences(context, "LASTSTART", laststart);
            tools.SaveIntProjectPreferences(context, "DAYTIME", daymin);
        } else if (timeactivitytype == 2) {
            int breakmin = tools.LoadIntProjectPreferences(context, "BREAKTIME")+1;
            int hours = breakmin / 60;
            int minutes = breakmin % 60;
            String f = String.format("%02d:%02d", hours, minutes);
            long laststart = System.currentTimeMillis();
            tools.SaveLongProjectPreferences(context, "LASTSTART", laststart);
            tools.SaveIntProjectPreferences(context, "BREAKTIME", breakmin);
        }
    }

    public void HandleItemsQueue() {
        String urlform = "";
        String access_token = "";
        String vehid = "";
        String vehserial = "";
        long creation_time = 0;
        // URL and token are read once before the loop. Every type-10 row of the generic table is
        // sent in timestamp order, and no row is removed here.
        urlform = tools.getUrlbyosversion(context);
        access_token = tools.LoadProjectPreferences(context, "token");

        String[] formfield = {"fld1", "fld2", "fld3", "fld4", "timestamp"};
        String[] args = new String[]{Integer.toString(10)};
        Cursor cur = getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_GENERIC, formfield, "type =? ", args, "timestamp ASC");
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                vehid = cur.getString(cur.getColumnIndex("fld1"));
                vehserial = cur.getString(cur.getColumnIndex("fld2"));
                String instancetype = cur.getString(cur.getColumnIndex("fld3"));
                String itemid = cur.getString(cur.getColumnIndex("fld4"));
                creation_time = cur.getLong(cur.getColumnIndex("timestamp"));
                FormItemsupsert formItemsupsert = new FormItemsupsert();
                formItemsupsert.UpdateTaskFormitems(vehid, vehserial, instancetype, itemid, creation_time, urlform, access_token, context);
            }
        }
        cur.close();
    }
    private void ActivityQueue() {
        String vehServer = "";
        String vehtimestamp_end = "";
        String vehtimestamp_start = "";
        String vehwkactivitytypeid = "";
        String vehwkactivityid = "";
        String vehtimestamp = "";
        String vehreceipt = "";
        String vehidmodel = "";
        String creation_time = "";
        String vehfld11 = "";
        String[] cols = {"_id", "fld7", "fld6", "eventid", "fld2","fld9", "fld10", "fld8", "fld5", "fld4", "fld3","fld11", "fld12"};
        // LIMIT 1 appended to the sort order limits the query to the oldest event row. Only an
        // eventid of 4 is sent as activity history, so timesheet rows go out one per call and wait
        // behind any older row of another type.
        Cursor cur = getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, cols, null, null, "fld7 ASC LIMIT 1");
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                vehtimestamp_end = cur.getString(cur.getColumnIndex("fld2"));
                vehtimestamp_start = cur.getString(cur.getColumnIndex("fld3"));
                vehwkactivitytypeid = cur.getString(cur.getColumnIndex("fld4"));
                vehwkactivityid = cur.getString(cur.getColumnIndex("fld5"));
                vehreceipt = cur.getString(cur.getColumnIndex("fld6"));
                creation_time = cur.getString(cur.getColumnIndex("fld7"));
                vehidmodel = cur.getString(cur.getColumnIndex("fld8"));
                vehServer = cur.getString(cur.getColumnIndex("fld9"));
                vehtimestamp = cur.getString(cur.getColumnIndex("fld10"));
                vehfld11 = cur.getString(cur.getColumnIndex("fld11"));
                if (Integer.parseInt(cur.getString(cur.getColumnIndex("eventid"))) == 4) {
                    Timesheet20InsertUpdate timesheet20 = new Timesheet20InsertUpdate();
                    // fld8 and fld10 are parsed as ints, so non-numeric values throw.
                    timesheet20.insertactivityhistory(context, vehwkactivitytypeid, vehtimestamp_start, vehtimestamp_end, vehwkactivityid,
                            vehreceipt, vehServer, creation_time, Integer.parseInt(vehidmodel), Integer.parseInt(vehtimestamp), vehfld11);
                }
            }
        }
        cur.close();
    }
    private void ActivityQueueAsset() {
        String vehwkactivityid = "",vehtimestamp_end = "",vehwkactivitytypeid = "",vehServerTime = "";
        String[] cols = new String[]{"_id", "fld7", "fld6", "eventid", "fld2", "fld9", "fld10", "fld8", "fld5", "fld4", "fld3", "fld11", "fld12"};
        // Same oldest-row query; only an eventid of 10 is sent as an asset update, using fld2,
        // fld3, fld4 and fld10 parsed as an int.
        Cursor cur = getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, cols, null, null, "fld7 ASC LIMIT 1");
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                vehwkactivityid = cur.getString(cur.getColumnIndex("fld2"));
                vehtimestamp_end = cur.getString(cur.getColumnIndex("fld3"));
                vehwkactivitytypeid = cur.getString(cur.getColumnIndex("fld4"));
                vehServerTime = cur.getString(cur.getColumnIndex("fld10"));
                if (Integer.parseInt(cur.getString(cur.getColumnIndex("eventid"))) == 10) {
                    AssetHistoryInsert assetUpdate = new AssetHistoryInsert();
                    assetUpdate.update(context, vehwkactivityid, vehtimestamp_end, vehwkactivitytypeid, Integer.parseInt(vehServerTime));
                }
            }
        }
        cur.close();
    }
}
