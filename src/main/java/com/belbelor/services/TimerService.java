/*
 * Runs a sticky started service whose one-second Handler tick drives three countdowns and, while a
 * timesheet activity is active, a GPS-based drive/stop detector. Each tick decrements the
 * countdowns, then updateTimerExpiredCheck fires the 60-second broadcast, the token post or the
 * weather check as each countdown reaches zero, and reloads it. The detector compares pairs of GPS
 * readings, counts moving and still samples in windows of about 35 ticks, and broadcasts a drive
 * or stop change on "com.belbelor.wktimer1". Two flags, set by those sends and by the receiver,
 * decide which change may go next. When there is a connection, ActivityQueue handles at most one
 * queued event row at startup, at shutdown and on every 11th active tick.
 */
package com.belbelor.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.GPSTracker;
import com.belbelor.utils.GetWeatherUpdate;
import com.belbelor.utils.Logger;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;

public class TimerService extends Service {

    private static final boolean LOGGER_ENABLED = false;
    private static final String LOG_TAG = "TimerService";

    private final Handler handler = new Handler();
    Context context;
    Logger logger;
    private int delay;
    public static final long UPD_TIMER = 60;
    private static final long REFRESH_TOKEN = 300;
    private static final long REFRESH_WEATHER = 3600;
    LocalBroadcastManager localBroadcastManager;
    /**
     * The three countdowns hold seconds left, counted in ticks: each tick lowers them by one, and
     * a countdown is reloaded from its constant when it reaches zero.
     */
    private long mUpdateTimer;
    private long mUpdateRefreshTokenTimer;
    private long mUpdateRefreshWeatherTimer;

    private GPSTracker gpstracker = null;

    boolean isStop = false;

    public void setmUpdateTimer(long secs) {
        this.mUpdateTimer = secs;
    }

    public void setmUpdateRefreshTokenTimer(long secs) {
        this.mUpdateRefreshTokenTimer = secs;
    }

    public void setmUpdateRefreshWeatherTimer(long secs) {
        this.mUpdateRefreshWeatherTimer = secs;
    }

    /**
     * Loads all three countdowns before any tick runs, so the first 60-second broadcast comes on
     * the 60th tick, after 60 decrements take the value from 60 to 0.
     */
    @Override

    public void onCreate() {
        super.onCreate();

        this.setmUpdateTimer(UPD_TIMER);
        this.setmUpdateRefreshTokenTimer(REFRESH_TOKEN);
        this.setmUpdateRefreshWeatherTimer(REFRESH_WEATHER);

        context = this.getApplicationContext();

        gpstracker = new GPSTracker(context);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Broadcasts on "com.belbelor.wktimer2" decide which movement change, drive or stop, may
        // be sent next.
        localBroadcastManager.registerReceiver(uiTimerUpdated, new IntentFilter("com.belbelor.wktimer2"));

        if (tools.IsInternet(context))
            ActivityQueue();

    }

    /**
     * Each start request removes any pending tick before posting a new one, so repeated starts
     * keep a single tick chain instead of doubling its rate; START_STICKY asks the system to
     * recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Restart the repeating one-second tick
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
        return START_STICKY;
    }

    @Override
    public void onDestroy() {

        // Handles one more queued event before teardown, and unregisters the receiver from
        // onCreate so it no longer changes the send flags.
        if (tools.IsInternet(context))
            ActivityQueue();
        // Remove any active call to the repeated update process.
        handler.removeCallbacks(sendUpdatesToUI);
        localBroadcastManager.unregisterReceiver(uiTimerUpdated);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called once per tick, after decrementTimers. The detector block runs only when
     * TIMESHEETENABLED is true and WKACTIVITYID is above zero, while the countdown checks further
     * down run on every tick.
     */
    public void updateTimerExpiredCheck() {


        int id = tools.LoadIntProjectPreferences(context, "WKACTIVITYID");
        Log.i(LOG_TAG, "MOVMENT SERVICE ACTIVITYID: " + id);
        if (tools.LoadBooleanProjectPreferences(context, "TIMESHEETENABLED") && id > 0) {
            Log.i(LOG_TAG, "MOVMENT TIMER DETECT ON");

            // stopmomenttimer counts active ticks since a window last saw at least two moving
            // samples. When it reaches 116 it goes back to 0 and sends a stop change (MOVMENT 2)
            // if a stop is allowed; after that only a drive may be sent.
            stopmomenttimer++;
            if (stopmomenttimer >= 116) {
                stopmomenttimer = 0;

                if (isNeedtosendstop) {
                    isNeedtosendstop = false;
                    isNeedtosenddrive = true;
                    Intent intent = new Intent("com.belbelor.wktimer1");
                    intent.putExtra("MOVMENT",
                            2);
                    movtype = 1;
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(intent);

                }
            }
            // partialtimer paces the GPS pairs, partialtimertot measures the sampling window, and
            // partialtimerqueue paces ActivityQueue, which runs on every 11th active tick when
            // there is a connection.
            partialtimer++;
            partialtimertot++;
            partialtimerqueue++;



            if(partialtimerqueue >= 11)
            {
                partialtimerqueue = 0;

                if (tools.IsInternet(context))
                    ActivityQueue();
            }

            // Two-tick cycle: on the tick where partialtimer is 1, the last known StatDef position
            // is kept as the reference and a fresh fix is requested; on the next tick the distance
            // from that reference to the current position is measured and partialtimer goes back
            // to 0.
            if (partialtimer == 1) {
                sampledlat = StatDef.GPSLAT;
                sampledlong = StatDef.GPSLNG;
                gpstracker.getLocation();
            }
            if (partialtimer >= 2) {
                gpstracker.getLocation();
                distance = tools.calcDistanceFromCoordinates(
                        sampledlat, sampledlong, StatDef.GPSLAT,
                        StatDef.GPSLNG);


                // Distances above 14 count as moving and distances below 10 as still; values from
                // 10 to 14 count as neither, so a reading near the threshold does not tip the
                // result.
                if (distance > 14) {
                    sampledrivenum++;
                } else if (distance < 10) {
                    samplestopnum++;
                }

                partialtimer = 0;
            }

            // Three moving samples close the window at once by pushing the total past 35. Pairs
            // end on every second tick, so the earliest close is the sixth tick of a window;
            // otherwise the window closes on its 35th tick after about 17 comparisons.
            if (sampledrivenum >= 3) {
                partialtimertot = 36;
            }
            if (partialtimertot >= 35)
            {
                // Two or more moving samples in a window keep the stop countdown from reaching
                // 116.
                if (sampledrivenum >= 2) {

                    stopmomenttimer = 0;

                }


                if (sampledrivenum >= 3) {
                    mCountdrivemom++;
                    mCountstopmom = 0;
                    stopmomenttimer = 0;
                    // The drive change (MOVMENT 1) is sent only while isNeedtosenddrive is set;
                    // sending it allows a stop next and blocks a second drive.
                    if (mCountdrivemom >= 1) {
                        if (isNeedtosenddrive) {
                            mCountdrivemom = 0;
                            isNeedtosenddrive = false;
                            isNeedtosendstop = true;

                            Intent intent = new Intent("com.belbelor.wktimer1");
                            intent.putExtra("MOVMENT", 1);
                            movtype = 1;
                            LocalBroadcastManager.getInstance(context)
                                    .sendBroadcast(intent);
                        }
                    }
                }

                // Every closed window clears its counters, so samples never carry over into the
                // next window.
                partialtimertot = 0;
                sampledrivenum = 0;
                samplestopnum = 0;

            }

        }

        // Each countdown is checked for exactly zero after decrementTimers has run, and is
        // reloaded in the same tick so it never goes negative.
        if (mUpdateTimer == 0) {
            this.setmUpdateTimer(UPD_TIMER);
            mScore = 6;
            Log.w(LOG_TAG, "60 secs timer expired");
            Intent intent = new Intent("com.belbelor.wktimer");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        }

        if (mUpdateRefreshTokenTimer == 0) {
            this.setmUpdateRefreshTokenTimer(REFRESH_TOKEN);
            tools.postToken(context);
            Log.w(LOG_TAG, "300 secs timer expired");
        }


        // Every 3600 ticks asks GetWeatherUpdate to check the last weather update, passing entries
        // 7 and 8 of StatDef.timesheetArray as they stand at that moment.
        if (mUpdateRefreshWeatherTimer == 0) {
            this.setmUpdateRefreshWeatherTimer(REFRESH_WEATHER);
            new GetWeatherUpdate()
                    .CheckLastWeatherUpdate(
                            context,
                            "YOUR_WEATHER_API_KEY",
                            StatDef.timesheetArray[7],
                            StatDef.timesheetArray[8]);

            Log.w(LOG_TAG, "3600 secs timer expired");
        }

    }

    /**
     * The runnable calls this before updateTimerExpiredCheck, and that order is what makes the
     * checks see zero on the 60th, 300th and 3600th tick.
     */
    public void decrementTimers() {
        this.setmUpdateTimer(mUpdateTimer - 1);
        this.setmUpdateRefreshTokenTimer(mUpdateRefreshTokenTimer - 1);
        this.setmUpdateRefreshWeatherTimer(mUpdateRefreshWeatherTimer - 1);

    }

    /**
     * Reacts only to MOVMENT 3. MOVMENTID 27 or 28 clears both flags, so no drive or stop change
     * is sent until a later broadcast sets one. MOVMENTID 3 allows only a stop next, and any other
     * id, including a missing one read as 0, allows only a drive next.
     */
    private BroadcastReceiver uiTimerUpdated =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    if (intent.getIntExtra("MOVMENT", 0) == 3) {
                        int lastmove = intent.getIntExtra("MOVMENTID",0);
                        if (lastmove == 27) {

                            isNeedtosendstop = false;
                            isNeedtosenddrive = false;
                        }
                        else if (lastmove == 28) {
                            isNeedtosendstop = false;
                            isNeedtosenddrive = false;

                        }
                        else if (lastmove != 3) {
                            isNeedtosendstop = false;
                            isNeedtosenddrive = true;

                        }
                        else if (lastmove == 3) {
                            isNeedtosendstop = true;
                            isNeedtosenddrive = false;

                        }

                    }
                }
            };

    /**
     * Self-rescheduling tick: each run posts itself again 1000 ms later, and the chain stops only
     * when onDestroy removes the pending callback.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            delay = 1000;
            decrementTimers();
            updateTimerExpiredCheck();
            Log.w(LOG_TAG, "1 sec timer expired");
            handler.postDelayed(this, delay);
        }
    };

    private int mCountdrivemom;
    private int mCountstopmom;
    int mScore = 6;
    int samplestopnum = 0;
    int sampledrivenum = 0;
    boolean isSample = true;
    int partialtimer = 0;
    int partialtimertot = 0;
    int partialtimertotsec = 0;
    double sampledlat = 0;
    double sampledlong = 0;

    double distance = 0;

    int movtype = 0;

    /**
     * Both flags start true, so the first detected change of either kind is sent.
     */
    private boolean isNeedtosenddrive = true;
    private boolean isNeedtosendstop = true;

    private int stopmomenttimer = 0;

    private int partialtimerqueue = 0;


    private static final int EVENTTIMESHEETINSERT = 4;

    /**
     * Reads at most one queued event, the row with the lowest fld7, and forwards it to
     * Timesheet20InsertUpdate when its eventid equals EVENTTIMESHEETINSERT; rows with other event
     * ids are read but not forwarded.
     */
    private void ActivityQueue() {
        //check for something to enqueue

        String[] projection = new String[]{
                "_id",
                "fld7",
                "fld6",
                "eventid",
                "fld2",
                "fld9",
                "fld10",
                "fld8",
                "fld5",
                "fld4",
                "fld3",
                "fld11",
                "fld12",

        };

        // The sort string carries LIMIT 1 after the ordering, so at most one row, the one with the
        // lowest fld7, is expected.
        String sort = "fld7 ASC LIMIT 1";

        Cursor cursor = getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_EVENT, projection, null,
                null, sort);


        if (cursor.getCount() > 0) {
            while (cursor.moveToNext()) {

                String EVENT_ID = cursor.getString(cursor.getColumnIndex("eventid"));
                String twoString = cursor.getString(cursor.getColumnIndex("fld2"));
                String threeString = cursor.getString(cursor.getColumnIndex("fld3"));
                String fourString = cursor.getString(cursor.getColumnIndex("fld4"));
                String fiveString = cursor.getString(cursor.getColumnIndex("fld5"));
                String sixString = cursor.getString(cursor.getColumnIndex("fld6"));
                String sevenString = cursor.getString(cursor.getColumnIndex("fld7"));
                String eightString = cursor.getString(cursor.getColumnIndex("fld8"));
                String nineString = cursor.getString(cursor.getColumnIndex("fld9"));
                String tenString = cursor.getString(cursor.getColumnIndex("fld10"));
                String elevenString = cursor.getString(cursor.getColumnIndex("fld11"));


                // Integer.parseInt throws NumberFormatException for a non-numeric eventid, fld8 or
                // fld10; nothing here catches it, so it reaches the caller, which is onCreate,
                // onDestroy or the tick.
                int eventId = Integer.parseInt(EVENT_ID);


                // The arguments follow a different order from the projection: fld4, fld3, fld2,
                // fld5, fld6, fld9 and fld7, then fld8 and fld10 as ints, then fld11.
                if (eventId == EVENTTIMESHEETINSERT)
                    new Timesheet20InsertUpdate().insertactivityhistory(context, fourString, threeString,
                            twoString, fiveString, sixString, nineString, sevenString,
                            Integer.parseInt(eightString), Integer.parseInt(tenString), elevenString);

                Log.w(LOG_TAG, "6 secs timer expired");


            }
        }

        cursor.close();

    }

}
