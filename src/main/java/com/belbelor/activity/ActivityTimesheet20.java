/*
 * A time-tracking screen for a work day, driven by two persisted integers: WKACTIVITYTYPE (0
 * stopped, 1 started, 2 paused, 3 restarted, 4 activity, 999 activity being closed) and
 * WKACTIVITYID. The start, pause, restart and end buttons each write a history row through
 * Timesheet20InsertUpdate and then change the type. Each timer tick reads the type to choose which
 * counter grows, and setCurrentview maps the same type to the visible layouts. Back and other keys
 * lead through a close dialog to logoutOrContinuenew, which ends or keeps the current activity and
 * finishes with result 21. The vehicle button instead stores the state and finishes with result
 * 20.
 */
package com.belbelor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.model.Activityts3Display;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.services.Foregroundts2;
import com.belbelor.services.TimerService;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;

import java.util.ArrayList;

/**
 * Work-day timesheet screen. A one-second CountDownTimer counts day, break and current-activity
 * seconds, and the state is mirrored into project preferences so it survives restarts. Activity
 * changes arrive on the local broadcast "com.belbelor.wktimer2", and formatted times go out on
 * "com.belbelor.wktimer3".
 */
public class ActivityTimesheet20 extends AppCompatActivity {
    /**
     * Holds the application context. It is used for preferences, broadcasts, services and toasts,
     * while every dialog is built on the activity itself.
     */
    Context mContext;
    private static final String LOG_TAG = "ActivityTS20";
    SharedPreferences mPrefs;
    TextView tv_daytime, tv_breaktime, tv_activityname, tv_activityduration;
    Button btn_selectvehicle;
    /**
     * dtime and btime start at "00:00:00", but atime stays null until the first tick formats it.
     */
    String dtime = "00:00:00", btime = "00:00:00", atime;
    RelativeLayout rl_btn_wkpause, rl_btn_wkrestart, rl_btn_wkend, rl_startwkday, rl_startstopwkday, rlayoutsection_activityday, rlayoutbtn_setactivity;
    /**
     * daytime, breaktime and activitytime count seconds. hours, minutes and seconds are scratch
     * fields that are reused for each of the three formatted strings.
     */
    int daytime, breaktime, activitytime, hours, minutes, seconds, typeofinsert = 1, mIntenrecactid, mActivityid;
    LinearLayout lay_btnbse;
    private String mIntentrecactname, mActivityname;
    /**
     * Set true once onCreate registers the receivers. onDestroy checks it and clears it, so its
     * cleanup runs at most once per instance.
     */
    boolean deregExpexted;
    /**
     * Static, so every instance shares it. onCreate assigns it twice, and the second instance is
     * the one passed to startService. Back, the vehicle button and onDestroy stop the service with
     * it.
     */
    public static Intent mTimerServiceIntent;
    /**
     * Guards startForegroundService and stopForegroundService, so each sends one intent per state
     * change even when called repeatedly.
     */
    private boolean m_foregroundServiceStarted;
    /**
     * Partial wake lock acquired in onCreate with no timeout. It is released only by the vehicle
     * button or by onDestroy, and only when isHeld() reports it held.
     */
    private PowerManager.WakeLock wl;
    /**
     * ActivityQueue replays only event rows whose eventid column parses to this value.
     */
    private static final int EVENTTIMESHEETINSERT = 4;
    private int mActivitytype;
    /**
     * True when getAllActivityts3 returned more than one row. It switches both the tick counting
     * and setCurrentview into activity mode.
     */
    private boolean mHasactivity;
    /**
     * Checked before every timer.start() so a counter already ticking is not started again. onTick
     * sets it back to true on every tick, so clearing it without cancel() lasts at most one
     * second.
     */
    private boolean isTimerrunning = false;
    private boolean isToclose = true;
    Handler handler;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Handles "com.belbelor.wktimer2" broadcasts, which announce that a new current activity was
     * chosen.
     */
    private BroadcastReceiver uiTimerUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only MOVMENT 3 is acted on. Any other value, or a missing extra (read as 0), leaves
            // the state unchanged.
            if (intent.getIntExtra("MOVMENT", 0) == 3) {
                mIntenrecactid = intent.getIntExtra("MOVMENTID", 0);
                mIntentrecactname = intent.getStringExtra("MOVMENTNAME");
                mActivityname = mIntentrecactname;
                // Zeroes the stored activity duration for the new activity. The in-memory
                // activitytime is reset only further down, when mActivityid is non-zero.
                tools.SaveIntProjectPreferences(mContext, "ACTIVITYTIME", 0);
                GetAllTimesheet3 gttv = new GetAllTimesheet3();
                // mActivityid comes from the last database activity for the person, not from the
                // intent. The intent's id goes to WKACTIVITYID instead, and the next tick reloads
                // mActivityid from that key.
                mActivityid = gttv.getLastActivityidBypersonid(mContext, tools.LoadProjectPreferences(mContext, "personid"));
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYID", mIntenrecactid);
                tools.SaveProjectPreferences(mContext, "WKACTIVITYNAME", mIntentrecactname);

                // Runs before the name is set, because case 4 of setCurrentview writes the name
                // from preferences. The next line then shows the intent's name, which was just
                // saved under the same key.
                setCurrentview();
                tv_activityname.setText(mIntentrecactname);

                // When the database has no last activity (0), the counter is neither reset nor
                // started.
                if (mActivityid != 0) {
                    activitytime = 0;
                    if (!isTimerrunning)
                        timer.start();
                }
            }
        }
    };


    /**
     * Receives the formatted times that this activity's own TimeCounter broadcasts. Its local
     * strings shadow the int fields of the same names, and a missing extra gives a null string,
     * which TextView shows as empty.
     */
    private BroadcastReceiver uiInfoUpdated = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String duration = intent.getStringExtra("DURATION");
                String breaktime = intent.getStringExtra("BREAKTIME");
                String daytime = intent.getStringExtra("DAYTIME");
                tv_activityduration.setText(duration);
                tv_breaktime.setText(breaktime);
                tv_daytime.setText(daytime);
            }
        }
    };

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives this activity. That is why it is used for the
        // LocalBroadcastManager registrations, which onDestroy must undo.
        mContext = getApplicationContext();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        setContentView(R.layout.activity_startnewts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar is installed as the action bar but hidden immediately.
        getSupportActionBar().hide();
        mTimerServiceIntent = new Intent(this, TimerService.class);

        btn_selectvehicle = findViewById(R.id.btn_selectvehicle);
        rl_btn_wkpause = findViewById(R.id.btn_pause);
        rl_btn_wkend = findViewById(R.id.btn_end);
        rl_btn_wkrestart = findViewById(R.id.btn_restart);
        rl_startwkday = findViewById(R.id.rlay_btn_startwkday);
        rl_startstopwkday = findViewById(R.id.rlay_wkdaystartstop);
        rlayoutsection_activityday = findViewById(R.id.section_activityday);
        rlayoutbtn_setactivity = findViewById(R.id.rlay_btn_activity);
        lay_btnbse = findViewById(R.id.lay_btnbse);
        tv_daytime = findViewById(R.id.txt_day_time);
        tv_breaktime = findViewById(R.id.txt_break_time);
        tv_activityname = findViewById(R.id.lbl_activity_title);
        tv_activityduration = findViewById(R.id.lbl_activity_duration);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoshutCpu");
        // Held without a timeout, so the CPU keeps running while the screen is off. It stays held
        // until the vehicle button or onDestroy releases it.
        wl.acquire();
        deregExpexted = true;
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // these receivers.
        localBroadcastManager.registerReceiver(uiTimerUpdated, new IntentFilter("com.belbelor.wktimer2"));
        localBroadcastManager.registerReceiver(uiInfoUpdated, new IntentFilter("com.belbelor.wktimer3"));
        startForegroundService();

        // After recreation the counters come from the bundle that onSaveInstanceState wrote. If
        // the timer was running, it restarts right away, and the later start checks then skip
        // because isTimerrunning is already true.
        if (savedInstanceState != null) {
            daytime = savedInstanceState.getInt("DAYTIME");
            breaktime = savedInstanceState.getInt("BREAKTIME");
            activitytime = savedInstanceState.getInt("ACTIVITYTIME");
            mActivityid = savedInstanceState.getInt("ACTIVITYID");
            mActivityname = savedInstanceState.getString("ACTIVITYNAME");
            isTimerrunning = savedInstanceState.getBoolean("TIMERSTATUS");

            if (isTimerrunning)
                timer.start();

        } else {
            // On a fresh start the counters come from preferences, which are written on back, on
            // the vehicle button and at the end of onCreate.
            daytime = tools.LoadIntProjectPreferences(mContext, "DAYTIME");
            breaktime = tools.LoadIntProjectPreferences(mContext, "BREAKTIME");
            activitytime = tools.LoadIntProjectPreferences(mContext, "ACTIVITYTIME");
        }


        // Blocks the main thread for 200 ms before the database reads below. An interrupt only
        // prints the stack trace, and the code carries on.
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


        GetAllTimesheet3 getAllTimesheet3 = new GetAllTimesheet3();
        getAllTimesheet3.getLastActivityidBypersonid(mContext, tools.LoadProjectPreferences(mContext, "personid"));
        // The list is used only for its size, to decide between activity mode and restoring the
        // day state.
        ArrayList<Activityts3Display> activityts3Displays = getAllTimesheet3.getAllActivityts3(mContext);

        // Overrides any id restored from the bundle. Any non-zero stored id starts the counter.
        mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");

        if (mActivityid != 0) {
            if (!isTimerrunning) {
                isTimerrunning = true;
                timer.start();
            }
        }
        // More than one row means activity mode. An empty list or a single row takes the restore
        // path below.
        if (activityts3Displays.size() > 1) {
            mHasactivity = true;
        } else {
            //RESTORE THE VIEW STATE FROM THE LAST ACTIVITY
            mActivityid = getAllTimesheet3.getLastActivityidBypersonid(mContext, tools.LoadProjectPreferences(mContext, "personid"));
            mHasactivity = false;
            if (mActivityid == 0) {
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
            } else if (mActivityid == 1) {
                if (!isTimerrunning) {
                    isTimerrunning = true;
                    timer.start();
                }
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 2);
            } else if (mActivityid == 2) {
                if (!isTimerrunning) {
                    isTimerrunning = true;
                    timer.start();
                }
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 3);
            }
        }

        // Writes the chosen counters back, so preferences match memory even when the values came
        // from the bundle.
        tools.SaveIntProjectPreferences(mContext, "DAYTIME", daytime);
        tools.SaveIntProjectPreferences(mContext, "BREAKTIME", breaktime);
        // Result 20 is the default. Only the close paths later replace it with 21.
        setResult(20);

        // Leaves the screen with result 20. It maps the id to a type the same way the restore path
        // does, stores the counters and id, stops both services and the counter, releases the wake
        // lock and finishes.
        btn_selectvehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopForegroundService();

                tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
                // With no current id the day counts as not started, so both counters are zeroed
                // before they are saved.
                if (mActivityid == 0) {
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
                    daytime = 0;
                    breaktime = 0;
                } else {

                    if (mActivityid == 1) {
                        tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 2);

                    } else if (mActivityid == 2) {
                        tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 3);
                    }
                }

                tools.SaveIntProjectPreferences(mContext, "DAYTIME", daytime);
                tools.SaveIntProjectPreferences(mContext, "BREAKTIME", breaktime);
                // The same id goes under two keys, one of them WKACTIVITYIDFROMNOVEHICLE.
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYIDFROMNOVEHICLE", mActivityid);
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYID", mActivityid);
                setResult(20);
                stopService(mTimerServiceIntent);
                if (isTimerrunning) {
                    timer.cancel();
                    isTimerrunning = false;

                }
                // Checked because release() on a reference-counted wake lock that is not held
                // throws a RuntimeException.
                if (wl.isHeld()) {
                    wl.release();
                }
                finish();


            }
        });
        // The day can end only from type 1 or 3: then the counter is cancelled and isTimerrunning
        // is left false. From type 2 only the paused toast is shown and the break goes on counting.
        rl_btn_wkend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 1 || tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 3) {
                    isTimerrunning = true;
                    if (isTimerrunning) {
                        timer.cancel();

                    }
                    isTimerrunning = false;
                    Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                    String pid = tools.LoadProjectPreferences(mContext, "personid");
                    // Records history code 0 at the current time, then calls insertStartactiviy
                    // with 2 as both its first and fourth arguments.
                    timesheet2InsertUpdate.InsertActivityHistoryDB(mContext, 0, pid, System.currentTimeMillis(), 0L, "null");
                    timesheet2InsertUpdate.insertStartactiviy(2, pid, mContext, 2, 0, 0);

                    // The layout is switched here directly because the counter has just been
                    // cancelled, so no tick will call setCurrentview.
                    rl_startwkday.setVisibility(View.VISIBLE);
                    rl_startstopwkday.setVisibility(View.GONE);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYID", 0);

                } else {
                    // Any type other than 1 or 3 reaches this branch, including 0, 4 and 999, not
                    // only pause.
                    Toast toastend;
                    toastend = Toast.makeText(mContext, getResources().getString(R.string.youarepaused), Toast.LENGTH_LONG);
                    toastend.setGravity(Gravity.CENTER, 0, 0);
                    toastend.show();
                }
            }
        });

        // Pause does not cancel the counter. It records history code 1 and sets type 2, so later
        // ticks add to breaktime instead of daytime. For example, at daytime 3600 and breaktime 0,
        // two ticks give 3600 and 2.
        rl_btn_wkpause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isTimerrunning = false;

                Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                String pid = tools.LoadProjectPreferences(mContext, "personid");
                timesheet2InsertUpdate.InsertActivityHistoryDB(mContext, 1, pid, System.currentTimeMillis(), 0L, "null");
                timesheet2InsertUpdate.insertStartactiviy(1, pid, mContext, 1, 0, 0);

                rl_btn_wkpause.setVisibility(View.GONE);
                rl_btn_wkrestart.setVisibility(View.VISIBLE);
                // This holds only until the next tick, which reloads mActivityid from
                // WKACTIVITYID. This handler does not write that key.
                mActivityid = 1;
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 2);
            }
        });

        // Records history code 2 and sets type 3. Without activity mode, type 3 ticks count toward
        // daytime again, just as type 1 does.
        rl_btn_wkrestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isTimerrunning = false;

                Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                String pid = tools.LoadProjectPreferences(mContext, "personid");
                timesheet2InsertUpdate.InsertActivityHistoryDB(mContext, 2, pid, System.currentTimeMillis(), 0L, "null");
                timesheet2InsertUpdate.insertStartactiviy(2, pid, mContext, 1, 0, 0);
                rl_btn_wkpause.setVisibility(View.VISIBLE);
                rl_btn_wkrestart.setVisibility(View.GONE);
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 3);
            }
        });

        //CALLS THE ACTIVITY POPUP WINDOW
        rlayoutbtn_setactivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fades the pressed view from 30% to full opacity over 250 ms as click feedback.
                AlphaAnimation buttonClick = new AlphaAnimation(0.3F, 1F);
                buttonClick.setDuration(250);
                view.startAnimation(buttonClick);
                Intent b = new Intent(mContext, ActivityPopUpTimesheet.class);
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(b, 100);
            }
        });

        //STARTS THE DAY WHEN A NEW STATE IS INITIATED
        rl_startwkday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In activity mode, DAYTIME is saved one second lower than the shown value. For
                // example, daytime 125 shows 125/3600=0, (125%3600)/60=2 and 125%60=5, which is
                // "00:02:05", and stores 124. The type becomes 4 and the activity popup opens.
                if (mHasactivity) {
                    tools.SaveIntProjectPreferences(mContext, "DAYTIME", daytime - 1);
                    hours = daytime / 3600;
                    minutes = (daytime % 3600) / 60;
                    seconds = daytime % 60;
                    dtime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                    tv_daytime.setText(dtime);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 4);


                    AlphaAnimation buttonClick = new AlphaAnimation(0.3F, 1F);
                    buttonClick.setDuration(250);
                    view.startAnimation(buttonClick);
                    Intent b = new Intent(mContext, ActivityPopUpTimesheet.class);
                    startActivityForResult(b, 100);

                } else {
                    // Without activity mode it starts the day directly: the counter runs, the type
                    // is 1 and the id is 2. It also records history code 2 and calls
                    // insertStartactiviy(2, …, 1, …).
                    if (!isTimerrunning) {
                        timer.start();
                    }
                    rl_startwkday.setVisibility(View.GONE);
                    rl_startstopwkday.setVisibility(View.VISIBLE);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 1);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYID", 2);
                    Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                    String pid = tools.LoadProjectPreferences(mContext, "personid");
                    timesheet2InsertUpdate.InsertActivityHistoryDB(mContext, 2, pid, System.currentTimeMillis(), 0L, "null");
                    timesheet2InsertUpdate.insertStartactiviy(2, pid, mContext, 1, 0, 0);
                }
            }
        });
        mTimerServiceIntent = new Intent(this, TimerService.class);
        // TimerService is started here and stopped on back, on the vehicle button and in
        // onDestroy.
        startService(mTimerServiceIntent);


    }


    /**
     * The timer runs for 24 hours (1000·60·60·24 = 86,400,000 ms, within int range) and ticks
     * every 1000 ms. onFinish is empty, so after 86,400 ticks from a single start the counters
     * stop until start() is called again. As a field initializer it exists before onCreate runs.
     */
    TimeCounter timer = new TimeCounter(1000 * 60 * 60 * 24, 1000);

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {


        // These keys share their names with the preference keys but live only in the bundle that
        // onCreate reads back.
        savedInstanceState.putInt("DAYTIME", daytime);
        savedInstanceState.putInt("BREAKTIME", breaktime);
        savedInstanceState.putInt("ACTIVITYTIME", activitytime);
        savedInstanceState.putInt("ACTIVITYID", mActivityid);
        savedInstanceState.putString("ACTIVITYNAME", mActivityname);
        savedInstanceState.putBoolean("TIMERSTATUS", isTimerrunning);


        super.onSaveInstanceState(savedInstanceState);
        Log.i(LOG_TAG, "ON SAVED INSTANCE");
    }


    //GET THE ACTIVITY NAME SELECTED FROM THE ActivityPopUpTimesheet activity or popup
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        // Result 126 is ignored for any request. Otherwise only request 100 with RESULT_OK (-1) is
        // handled, and that result must carry an Intent with the ACTIVITY extra.
        if (resultCode != 126) {
            if (requestCode == 100) {
                if (resultCode == -1) {
                    mActivityname = data.getStringExtra("ACTIVITY");
                    tv_activityname.setText(mActivityname);
                    tools.SaveProjectPreferences(mContext, "WKACTIVITYNAMEFROMNOVEHICLE", mActivityname);
                    // The id is read from WKACTIVITYID, not from the result. If it is 0, the close
                    // flow opens; either way the counter is then started if it is not running.
                    mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
                    if (mActivityid == 0) {
                        logoutOrContinuenew(mContext);
                    }

                    if (!isTimerrunning)
                        timer.start();
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the layout from the stored type, because ticks may not be running to do it.
        setCurrentview();
    }

    //OVERRIDES THE BACK AND VOLUME BUTTONS; ANY OTHER KEY IS HANDLED LIKE BACK
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys are reported as not handled by this method.
            case KeyEvent.KEYCODE_VOLUME_UP:
                return false;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return false;

            // Delete is the only key passed on to the default handling.
            case KeyEvent.KEYCODE_DEL:
                return super.onKeyDown(keyCode, event);

            case KeyEvent.KEYCODE_BACK:
            // Back and every unlisted key stop TimerService and save the counters and LASTSTART.
            // When a day state exists (type not 0), the close dialog opens; otherwise the activity
            // finishes with result 21.
            default:

                stopService(mTimerServiceIntent);
                tools.SaveIntProjectPreferences(mContext, "DAYTIME", daytime);
                tools.SaveIntProjectPreferences(mContext, "BREAKTIME", breaktime);
                tools.SaveLongProjectPreferences(mContext, "LASTSTART", System.currentTimeMillis());
                if (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") != 0) {
                    closeappTs20(this);
                } else {
                    setResult(21);
                    finish();
                }
                return false;
        }
    }

    /**
     * Both start and stop are sent with startService to Foregroundts2, differing only in the
     * action, and are sent through the application context.
     */
    private void startForegroundService() {
        if (m_foregroundServiceStarted == false) {
            m_foregroundServiceStarted = true;
            Intent startIntent = new Intent(mContext, Foregroundts2.class);
            startIntent.setAction(Foregroundts2.START_ACTION);
            mContext.getApplicationContext().startService(startIntent);

        }
    }

    public void stopForegroundService() {
        if (m_foregroundServiceStarted) {
            m_foregroundServiceStarted = false;
            Intent stopIntent = new Intent(mContext, Foregroundts2.class);
            stopIntent.setAction(Foregroundts2.STOP_ACTION);
            mContext.getApplicationContext().startService(stopIntent);
        }
    }

    //THE STATUS TYPES IS THE FOLLOWING:
    //0-STOP, 1-STARTDAY, 2-PAUSE, 3-RESTART, 4-ACTIVITY
    public void setCurrentview() {
        // In activity mode the stored type is overridden. With no current id it is forced to 0 and
        // the counter is cancelled, which can happen from inside onTick itself. With an id it is
        // forced to 4 and saved.
        mActivitytype = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE");
        if (mHasactivity && mActivityid == 0) {
            mActivitytype = 0;
            tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
            if (isTimerrunning) {
                timer.cancel();
                isTimerrunning = false;
            }
        } else if (mHasactivity && mActivityid != 0) {
            mActivitytype = 4;
            tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 4);
        } else if (mHasactivity) {
            mActivitytype = 4;
        }


        // Types with no case here, such as 999, leave every view as it is. Because onTick calls
        // this method each second, the layout is reapplied on every tick.
        switch (mActivitytype) {
            //CLEAN ALL SELECTIONS AND READY
            case 0:

                rl_startwkday.setVisibility(View.VISIBLE);
                rl_startstopwkday.setVisibility(View.GONE);
                rlayoutsection_activityday.setVisibility(View.GONE);
                break;

            //START A NEW DAY (STARTING STATE)
            case 1:
                rl_startwkday.setVisibility(View.GONE);
                rl_startstopwkday.setVisibility(View.VISIBLE);
                rlayoutsection_activityday.setVisibility(View.GONE);
                break;

            //DISPLAY THE PAUSE STATE
            case 2:
                rl_startwkday.setVisibility(View.GONE);
                rl_startstopwkday.setVisibility(View.VISIBLE);
                rl_btn_wkpause.setVisibility(View.GONE);
                rl_btn_wkrestart.setVisibility(View.VISIBLE);
                rlayoutsection_activityday.setVisibility(View.GONE);
                break;

            //DISPLAY THE RESTARTED STATE
            case 3:

                rl_startwkday.setVisibility(View.GONE);
                rl_btn_wkpause.setVisibility(View.VISIBLE);
                rl_btn_wkrestart.setVisibility(View.GONE);
                rl_startstopwkday.setVisibility(View.VISIBLE);
                rlayoutsection_activityday.setVisibility(View.GONE);
                break;


            //IF USER HAS ACTIVITY LOGGED
            case 4:
                // Activity mode hides the pause/restart buttons and the lay_btnbse row, and shows
                // the activity section with the stored name.
                rl_btn_wkpause.setVisibility(View.GONE);
                rl_btn_wkrestart.setVisibility(View.GONE);
                rl_startstopwkday.setVisibility(View.VISIBLE);
                rl_startwkday.setVisibility(View.GONE);
                lay_btnbse.setVisibility(View.GONE);
                rlayoutsection_activityday.setVisibility(View.VISIBLE);
                tv_activityname.setText(tools.LoadProjectPreferences(mContext, "WKACTIVITYNAME"));
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(LOG_TAG, "onConfiguration config changed");
        // Only records that the configuration changed. No view or counter is touched.
        isToclose = false;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receivers, cancels the counter, stops both services and releases the
        // wake lock. A recreated instance registers, acquires and starts them all again in its own
        // onCreate.
        if (deregExpexted) {
            localBroadcastManager.unregisterReceiver(uiTimerUpdated);
            localBroadcastManager.unregisterReceiver(uiInfoUpdated);
            deregExpexted = false;
            timer.cancel();
            Log.i(LOG_TAG, "ON DESTROY");
            stopForegroundService();
            stopService(mTimerServiceIntent);
            if (isTimerrunning) {
                timer.cancel();
                isTimerrunning = false;
                isToclose = true;
            }
            if (wl.isHeld()) {
                wl.release();
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();

        Log.i(LOG_TAG, "ON STOP");
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.i(LOG_TAG, "ON PAUSE");
    }

    /**
     * The message depends on the TS20 flag and on whether a day state exists. Yes finishes with
     * result 21, and No only closes the dialog.
     */
    protected void logoutOrContinue(final Context mycontext) {
        String theMessage = "";

        if (tools.LoadBooleanProjectPreferences(mycontext, "TS20")) {
            if (tools.LoadIntProjectPreferences(mycontext, "WKACTIVITYTYPE") != 0) {
                theMessage = getResources().getString(R.string.quitts20);
            } else {
                theMessage = getResources().getString(R.string.quit);
            }
        } else {
            theMessage = "";
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this)

                .setMessage(theMessage)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {


                        setResult(21);
                        finish();

                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .show();

        // Returns false for every key, so the dialog keeps its normal key handling, back included.
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                }
                return false; // pass on to be processed as normal

            }
        });


    }

    /**
     * Entry point of the close flow. In activity mode it shows the end-or-overnight dialog.
     * Otherwise it asks a yes/no question whose message stays empty unless TS20 is set and the
     * type is not 0.
     */
    protected void logoutOrContinuenew(final Context mycontext) {

        if (mHasactivity) {
            showEndorOvernight(this, mycontext.getResources().getString(R.string.logout));
        } else {

            String theMessage = "";
            if (tools.LoadBooleanProjectPreferences(mycontext, "TS20")) {
                if (tools.LoadIntProjectPreferences(mycontext, "WKACTIVITYTYPE") != 0) {
                    theMessage = getResources().getString(R.string.quitts20);
                }
            }
            AlertDialog alertDialog = new AlertDialog.Builder(this)

                    .setMessage(theMessage)
                    .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {


                            setResult(21);
                            finish();

                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();

            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    }
                    return false; // pass on to be processed as normal

                }
            });


        }

    }

    //DISPLAYS THE END OR OVERNIGHT DIALOG USING THE customdlg_endorovernight LAYOUT
    private void showEndorOvernight(Context mycontext, String theMessage) {
        // Whether activity 23 exists decides which dialog is built. If it exists, the user
        // chooses; if not, the current activity is ended at once and the screen closes by itself.
        GetAllTimesheet3 getAllTimesheet4 = new GetAllTimesheet3();
        boolean existActivity = getAllTimesheet4.existActivityByID(mycontext, 23);
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_endorovernight);
        TextView Title = (TextView) npDialog.findViewById(R.id.dialog_title_right);
        TextView txt_text = (TextView) npDialog.findViewById(R.id.confirmtxt);
        TextView Title1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
        Title1.setText(theMessage);
        Button setfirstBtn = (Button) npDialog.findViewById(R.id.setfirstBtn);
        Button setsecondBtn = (Button) npDialog.findViewById(R.id.setsecondBtn);
        Button setthirdBtn = (Button) npDialog.findViewById(R.id.setthirdBtn);
        Button setfoursthBtn = (Button) npDialog.findViewById(R.id.setfourthBtn);
        String second;
        second = mycontext.getResources().getString(R.string.waitingcloseapp);

        // Only the first button is hidden, so second (finish with 21), third (overnight) and
        // fourth (end activity) stay available.
        if (existActivity) {
            setfirstBtn.setVisibility(View.GONE);
            txt_text.setText(mycontext.getResources().getString(R.string.stayovernight));
        } else {
            // All four buttons are hidden, so the listeners attached in the later else branch
            // cannot be clicked.
            setfirstBtn.setVisibility(View.GONE);
            setsecondBtn.setVisibility(View.GONE);
            setthirdBtn.setVisibility(View.GONE);
            setfoursthBtn.setVisibility(View.GONE);
            txt_text.setText(second);
            Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
            String pid = tools.LoadProjectPreferences(mycontext, "personid");
            int preactivityid = tools.LoadIntProjectPreferences(mycontext, "WKACTIVITYID");
            // Type 999 makes onTick skip activity counting. With mHasactivity true and type 999,
            // the first test fails and 999 matches neither 1, 3 nor 2, so no counter grows.
            tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 999);
            timesheet2InsertUpdate.insertStartactiviy(preactivityid, pid, mycontext, 2, 0, 0);
            // Passes id 0 and a single space as the name.
            tools.setWkativityidname(mycontext, 0, " ");
            // Replays queued timesheet events before the screen closes.
            ActivityQueue(mycontext);
            handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    setResult(21);
                    finish();
                    npDialog.dismiss();
                }
            };
            // After 5000 ms on the main thread's handler, the screen sets result 21, finishes and
            // dismisses the dialog.
            handler.postDelayed(r, 5000);
        }

        if (existActivity) {
            //ACTIONS FOR setfirstBtn
            setfirstBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    npDialog.dismiss();
                }
            });
            //ACTIONS FOR setsecondBtn
            setsecondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(21);
                    finish();
                }
            });
            //ACTIONS FOR setthirdBtn
            setthirdBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Starts activity 23 with the overnight string as its name, replays the queue
                    // and closes after 5 s.
                    setfirstBtn.setVisibility(View.GONE);
                    setsecondBtn.setVisibility(View.GONE);
                    setthirdBtn.setVisibility(View.GONE);
                    setfoursthBtn.setVisibility(View.GONE);
                    txt_text.setText(second);
                    String pid = tools.LoadProjectPreferences(mycontext, "personid");
                    Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                    timesheet2InsertUpdate.insertStartactiviy(23, pid, mycontext, 1, 0, 0);
                    String overnight = getResources().getString(R.string.actovernight);

                    tools.setWkativityidname(mycontext, 23, overnight);


                    ActivityQueue(mycontext);
                    handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            setResult(21);
                            finish();
                            npDialog.dismiss();
                        }
                    };
                    handler.postDelayed(r, 5000);
                }
            });
            //ACTIONS FOR setfoursthBtn
            setfoursthBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Ends the current activity the same way as the automatic path: type 999,
                    // insertStartactiviy with the previous id, id 0 and name " ", queue replay,
                    // then close after 5 s.
                    setfirstBtn.setVisibility(View.GONE);
                    setsecondBtn.setVisibility(View.GONE);
                    setthirdBtn.setVisibility(View.GONE);
                    setfoursthBtn.setVisibility(View.GONE);
                    txt_text.setText(second);

                    Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                    String pid = tools.LoadProjectPreferences(mycontext, "personid");
                    int preactivityid = tools.LoadIntProjectPreferences(mycontext, "WKACTIVITYID");
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 999);
                    timesheet2InsertUpdate.insertStartactiviy(preactivityid, pid, mycontext, 2, 0, 0);
                    tools.setWkativityidname(mycontext, 0, " ");
                    ActivityQueue(mycontext);
                    handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            setResult(21);
                            finish();
                            npDialog.dismiss();
                        }
                    };
                    handler.postDelayed(r, 5000);
                }
            });
        } else {
            //ACTIONS FOR setfirstBtn
            setfirstBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    npDialog.dismiss();
                }
            });
            //ACTIONS FOR setsecondBtn
            setsecondBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult(21);
                    finish();
                }
            });
            //ACTIONS FOR setthirdBtn
            setthirdBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Ends the current activity without replaying the queue and finishes with
                    // result 21 at once.
                    Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                    String pid = tools.LoadProjectPreferences(mycontext, "personid");
                    int preactivityid = tools.LoadIntProjectPreferences(mycontext, "WKACTIVITYID");
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 999);
                    timesheet2InsertUpdate.insertStartactiviy(preactivityid, pid, mycontext, 2, 0, 0);
                    tools.setWkativityidname(mycontext, 0, " ");
                    setResult(21);
                    finish();

                }
            });
            //ACTIONS FOR setfoursthBtn
            setfoursthBtn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    npDialog.dismiss();
                }
            });


        }

        npDialog.show();
    }

    /**
     * Here the second and fourth buttons finish without setResult, so the result stays at whatever
     * was set earlier. The third ends the current activity and only dismisses the dialog. The
     * fourth starts activity 23 under the literal name "Overnight".
     */
    private void showExitEndorOvernight(Context mycontext, String theMessage) {
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_exitendorovernight);
        TextView Title = (TextView) npDialog.findViewById(R.id.dialog_title_right);
        TextView Title1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
        Title1.setText(theMessage);
        Button setfirstBtn = (Button) npDialog.findViewById(R.id.setfirstBtn);
        Button setsecondBtn = (Button) npDialog.findViewById(R.id.setsecondBtn);
        Button setthirdBtn = (Button) npDialog.findViewById(R.id.setthirdBtn);
        Button setfoursthBtn = (Button) npDialog.findViewById(R.id.setfourthBtn);
        //ACTIONS FOR setfirstBtn
        setfirstBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });
        //ACTIONS FOR setsecondBtn
        setsecondBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                npDialog.dismiss();
            }
        });
        //ACTIONS FOR setthirdBtn
        setthirdBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                String pid = tools.LoadProjectPreferences(mycontext, "personid");
                int preactivityid = tools.LoadIntProjectPreferences(mycontext, "WKACTIVITYID");
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 999);
                timesheet2InsertUpdate.insertStartactiviy(preactivityid, pid, mycontext, 2, 0, 0);
                tools.setWkativityidname(mycontext, 0, " ");
                npDialog.dismiss();

            }
        });
        //ACTIONS FOR setfoursthBtn
        setfoursthBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                String pid = tools.LoadProjectPreferences(mycontext, "personid");
                timesheet2InsertUpdate.insertStartactiviy(23, pid, mycontext, 1, 0, 0);
                String overnight = "Overnight";
                tools.setWkativityidname(mycontext, 23, overnight);
                finish();
                npDialog.dismiss();

            }
        });

        npDialog.show();
    }

    //DISPLAYS THE CLOSE APP DIALOG customdlg_tsclose
    protected void closeappTs20(final Context mycontext) {
        // Built on the context passed in, which is the activity itself when called from onKeyDown.
        final Dialog closeappdlg = new Dialog(mycontext);
        closeappdlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
        closeappdlg.setContentView(R.layout.customdlg_tsclose);
        TextView Title1 = (TextView) closeappdlg.findViewById(R.id.dialog_title1);
        Title1.setText("Close app");
        Button setBtn = (Button) closeappdlg.findViewById(R.id.setBtn);
        // Confirm hands over to logoutOrContinuenew, and cancel only dismisses the dialog.
        setBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                logoutOrContinuenew(ActivityTimesheet20.this);
                closeappdlg.dismiss();
            }
        });
        closeappdlg.findViewById(R.id.CancelButton_NumberPicker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeappdlg.dismiss();

            }
        });
        closeappdlg.show();


    }

    private void ActivityQueue(Context mycontext) {
        // fld12 is projected but never read below.
        String[] proj = {"_id", "fld7", "fld6", "eventid", "fld2", "fld9", "fld10", "fld8", "fld5", "fld4", "fld3", "fld11", "fld12"};

        // Reads every row of the event table, ordered by fld7.
        Cursor cursor = getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, proj, null, null, "fld7");
        // With no rows, nothing is replayed and the cursor is simply closed.
        if (cursor.getCount() > 0) {
            String fld2 = "";
            String fld3 = "";
            String fld4 = "";
            String fld5 = "";
            String fld6 = "";
            String fld7 = "";
            String fld8 = "";
            String fld9 = "";
            String fld10 = "";
            String fld11 = "";
            // moveToNext starts from before the first row, so every row is visited once.
            while (cursor.moveToNext()) {


                String idevent = cursor.getString(cursor.getColumnIndex("eventid"));
                fld2 = cursor.getString(cursor.getColumnIndex("fld2"));
                fld3 = cursor.getString(cursor.getColumnIndex("fld3"));
                fld4 = cursor.getString(cursor.getColumnIndex("fld4"));
                fld5 = cursor.getString(cursor.getColumnIndex("fld5"));
                fld6 = cursor.getString(cursor.getColumnIndex("fld6"));
                fld7 = cursor.getString(cursor.getColumnIndex("fld7"));
                fld8 = cursor.getString(cursor.getColumnIndex("fld8"));
                fld9 = cursor.getString(cursor.getColumnIndex("fld9"));
                fld10 = cursor.getString(cursor.getColumnIndex("fld10"));
                fld11 = cursor.getString(cursor.getColumnIndex("fld11"));
                // eventid, fld8 and fld10 must hold integer text. Any other value makes
                // Integer.parseInt throw NumberFormatException, which ends the replay.
                int eventid = Integer.parseInt(idevent);
                switch (eventid) {
                    //EVENTS
                    case EVENTTIMESHEETINSERT: {
                        Timesheet20InsertUpdate timesheet2InsertUpdate = new Timesheet20InsertUpdate();
                        // The columns go to insertactivityhistory in the order fld4, fld3, fld2,
                        // fld5, fld6, fld9, fld7, then fld8 and fld10 as ints, then fld11.
                        timesheet2InsertUpdate.insertactivityhistory(mycontext, fld4, fld3, fld2, fld5, fld6, fld9, fld7, Integer.parseInt(fld8), Integer.parseInt(fld10), fld11);
                    }
                    break;
                }
            }
        }// have event
        cursor.close();


    }


    //TIMER CLASS
    public class TimeCounter extends CountDownTimer {
        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            isTimerrunning = true;
            // Activity mode (when not closing, i.e. type not 999) counts a break when WKACTIVITYID
            // is 1 or the type is 3; anything else counts day time. Otherwise types 1 and 3 add to
            // daytime and type 2 to breaktime. Types 0, 4 and 999 add nothing, but the formatting
            // and broadcast below still run.
            if (mHasactivity && tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") != 999) {
                if ((tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID") == 1) || (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 3)) {
                    breaktime++;
                    activitytime++;

                } else {
                    daytime++;
                    activitytime++;
                }
            } else if ((tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 1) || (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 3)) {
                daytime++;
                activitytime++;
            } else if (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 2) {
                breaktime++;
                activitytime++;
            }


            // Splits the seconds into fields. For example, 3725 gives 3725/3600=1,
            // (3725%3600)/60=2 and 3725%60=5, so "01:02:05". %02d pads to at least two digits, so
            // 100 hours prints as "100".
            hours = daytime / 3600;
            minutes = (daytime % 3600) / 60;
            seconds = daytime % 60;
            dtime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            tools.SaveLongProjectPreferences(mContext, "LASTSTART", System.currentTimeMillis());


            hours = breaktime / 3600;
            minutes = (breaktime % 3600) / 60;
            seconds = breaktime % 60;
            btime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

            hours = activitytime / 3600;
            minutes = (activitytime % 3600) / 60;
            seconds = activitytime % 60;
            atime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            tools.SaveLongProjectPreferences(mContext, "LASTSTART", System.currentTimeMillis());
            tv_activityname.setText(tools.LoadProjectPreferences(mContext, "WKACTIVITYNAME"));
            // Keeps the in-memory id following WKACTIVITYID, which the receivers, buttons and
            // dialogs write.
            mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");

            // Only the activity duration is persisted on every tick. DAYTIME and BREAKTIME are
            // written on back, on the vehicle button, on start-day and at the end of onCreate.
            tools.SaveIntProjectPreferences(mContext, "ACTIVITYTIME", activitytime);


            Intent intentt = new Intent("com.belbelor.wktimer3");
            intentt.putExtra("DURATION", atime);
            intentt.putExtra("BREAKTIME", btime);
            intentt.putExtra("DAYTIME", dtime);
            // The broadcast is received by uiInfoUpdated in this same activity, which writes the
            // three strings to the screen.
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intentt);
            // May cancel this very counter when activity mode has no current id.
            setCurrentview();
        }
    }

    //RECEIVER FOR THE SYSTEM CLOSE DIALOGS BROADCAST (NOT REGISTERED)
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing action or reason throws NullPointerException inside the try, and it is
            // only printed.
            try {
                String action = intent.getAction();
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                    String reason = intent.getStringExtra("reason");
                    reason.equals("recentapps");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
