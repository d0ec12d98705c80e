/*
 * Drives a workday timesheet screen. Buttons start, pause, restart and end a working day, or open
 * an activity picker, while a one-second timer adds up worked, break and activity seconds. Most
 * state is shared through project preferences read and written with tools. WKACTIVITYTYPE selects
 * which buttons and sections setCurrentview shows, and DAYTIME, BREAKTIME and ACTIVITYTIME hold
 * the running totals in seconds, which each tick reloads, increments and writes back. onAttach
 * starts the timer and registers two local broadcast receivers, onActivityCreated loads the last
 * activity and wires the buttons, and onDetach unregisters the receivers, cancels the timer and
 * saves the totals.
 */
package com.belbelor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.ActivityChat;
import com.belbelor.activity.ActivityDoubleListDisplay;
import com.belbelor.activity.ActivityPopUpTimesheet;
import com.belbelor.activity.MomentDisplay;
import com.belbelor.activity.TaskListActivity;
import com.belbelor.activity.TimeLineActivity;
import com.belbelor.model.Activityts3Display;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.utils.DatabaseOperation;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;

import java.util.ArrayList;

/**
 * Runs in one of two modes chosen by mHasactivity. With an activity list, the start button opens
 * the activity picker and the pause, restart and end buttons do nothing. Without one, those
 * buttons record workday transitions directly and change the stored state code.
 */
public class OneFragmentTs2 extends Fragment {


    private Context mContext;
    private FragmentActivity mActivity;
    /**
     * True when getAllActivityts3 returned more than one entry; it is saved on rotation but
     * recomputed in onActivityCreated.
     */
    private boolean mHasactivity;
    /**
     * Stored activities loaded in onActivityCreated; only its size is used here, to choose the
     * mode.
     */
    private ArrayList<Activityts3Display> activityDataArrayList;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView tv_numtasktodo, tv_numnewmessage, tv_todaydriven, tv_totaltimedrive, tv_vehicle, tv_activityname, tv_activityduration;
    private RelativeLayout rlayouttask, rlayoutmessage, rlayoutsection_workday, rlayoutsection_activityday, rlayoutbtn_startwkday, rlayoutbtn_pause, rlayoutbtn_restart, rlayoutbtn_endwork, rlayoutbtn_setactivity;
    private TextView tv_worktime, tv_stoptime, tv_processdate, tv_breaktime;
    private SharedPreferences prefs;
    /**
     * Screen state code read by setCurrentview: 0 not started, 1 working, 2 paused, 3 restarted
     * after a pause, 4 activity, and 999 also shows the start button. It mirrors the
     * WKACTIVITYTYPE preference.
     */
    private int mActivitytype = 0;
    /**
     * Seconds spent in the current activity, reloaded from ACTIVITYTIME on each tick and reset to
     * 0 when a new-activity broadcast arrives.
     */
    private int activitytime;
    private int numTask, numMsg;
    private String numtask;
    private String nummsg;
    /**
     * Taken from the attaching context in onAttach; onDetach unregisters both receivers through
     * this same instance.
     */
    LocalBroadcastManager localBroadcastManager;
    private ImageView img_weathericon;
    private TextView tv_temp;
    private TextView tv_condition;
    private TextView tv_wind;
    private TextView tv_press;
    private TextView tv_hum;
    private boolean attach;
    FragmentManager fm;
    boolean isVisible;
    ArrayList<ActivityDoubleListDisplay> actlist = new ArrayList<>();
    /**
     * Today's moments from the database; onActivityCreated resets the stored drive and work totals
     * when it holds at most one entry.
     */
    ArrayList<MomentDisplay> timemom = new ArrayList<>();
    /**
     * Set in onCreate and onActivityCreated and cleared by onDetach, so the receivers are
     * unregistered and the totals saved only once per arming.
     */
    private boolean deregExpexted;
    private int mIntenrecactid;
    private String mIntentrecactname;
    /**
     * Cast from the host in onAttach; it stays null if the host does not implement the interface,
     * because the ClassCastException is only printed.
     */
    UiListenerExit uiCallbackExit;
    UiListenerLogoutts2 uiCallbackLogoutTs2;
    /**
     * Worked seconds for the day. Together with breaktime it is loaded from and saved to DAYTIME
     * and BREAKTIME on every tick, so the totals outlive this fragment.
     */
    int daytime = 0;
    int breaktime = 0;
    /**
     * Scratch fields reused to split daytime, breaktime and activitytime into HH:MM:SS.
     */
    int hours = 0;
    int minutes = 0;
    int seconds = 0;
    /**
     * Last formatted work time; for example, 3725 seconds gives 01:02:05.
     */
    String dtime = "00:00:00";
    String btime = "00:00:00";
    int typeofinsert = 1;
    boolean ts20set = false;
    /**
     * Id of the current activity. 0 means none, and setCurrentview and onActivityResult branch on
     * it.
     */
    int mActivityid = 0;
    String personid;
    private String atime;

    View v;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mContext = mActivity.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        deregExpexted = true;

         /*
          * Restore the saved activity state after screen rotation
          * */
        if (savedInstanceState != null) {
            // Restores the values written by onSaveInstanceState; onActivityCreated overwrites
            // both again from the database.
            mActivityid = (Integer) savedInstanceState.getSerializable("ACTIVITYID");
            mHasactivity = (Boolean) savedInstanceState.getSerializable("HASACTIVITY");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds the views in this fragment's own layout. The work time, break time and vehicle
        // labels are looked up later in the host activity instead.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        rlayouttask = (RelativeLayout) view.findViewById(R.id.btn_tasklist);
        rlayoutmessage = (RelativeLayout) view.findViewById(R.id.btn_message);
        tv_numtasktodo = (TextView) view.findViewById(R.id.txt_newtask_notif);
        tv_numnewmessage = (TextView) view.findViewById(R.id.txt_newmessage_notif);
        tv_todaydriven = (TextView) view.findViewById(R.id.txt_driven);
        tv_totaltimedrive = (TextView) view.findViewById(R.id.txt_drivetime);
        tv_activityname = (TextView) view.findViewById(R.id.lbl_activity_title);
        img_weathericon = (ImageView) view.findViewById(R.id.weathericon);
        tv_temp = (TextView) view.findViewById(R.id.txt_temperature);
        tv_condition = (TextView) view.findViewById(R.id.txt_condition);
        tv_wind = (TextView) view.findViewById(R.id.txt_wind);

        rlayoutbtn_startwkday = (RelativeLayout) view.findViewById(R.id.rlay_btn_startwkday);
        rlayoutsection_workday = (RelativeLayout) view.findViewById(R.id.section_workday);
        rlayoutsection_activityday = (RelativeLayout) view.findViewById(R.id.section_activityday);
        rlayoutbtn_pause = (RelativeLayout) view.findViewById(R.id.rlay_btn_pause);
        rlayoutbtn_restart = (RelativeLayout) view.findViewById(R.id.rlay_btn_restart);
        rlayoutbtn_endwork = (RelativeLayout) view.findViewById(R.id.rlay_btn_end);
        rlayoutbtn_setactivity = (RelativeLayout) view.findViewById(R.id.rlay_btn_activity);
        tv_stoptime = (TextView) view.findViewById(R.id.stoptime);
        tv_processdate = (TextView) view.findViewById(R.id.processDate);
        tv_activityduration = (TextView) view.findViewById(R.id.lbl_activity_duration);
    }

    /**
     * From Java doc:
     * <p>
     * Called when a fragment is first attached to its context. onCreate(Bundle) will
     * be called after this.
     */
    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        /*
         * Interface to communicate with the activity. Exiting the app requires functionality inside activity
         * */
        try {
            uiCallbackExit = (UiListenerExit) ctx;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        /**
         * Interface to communicate with the activity. Logging out requires functionality inside activity*/
        try {
            uiCallbackLogoutTs2 = (UiListenerLogoutts2) ctx;
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }

        // Starts the count-up clock as soon as the fragment is attached; both onDetach and
        // onDestroy cancel it.
        timer1.start();

        /**
         * Setup the broadcast receivers for counter and activity updates
         */
        localBroadcastManager = LocalBroadcastManager.getInstance(ctx);
        // COUNTER_UPDATED carries task, message and drive updates to uiCounterUpdated, and
        // wktimer2 announces a new activity to uiTimerUpdated.
        localBroadcastManager.registerReceiver(uiCounterUpdated,
                new IntentFilter("com.belbelor.COUNTER_UPDATED"));
        localBroadcastManager.registerReceiver(uiTimerUpdated,
                new IntentFilter("com.belbelor.wktimer2"));

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored as Serializable so that onCreate can read them back with getSerializable and
        // casts.
        outState.putSerializable("ACTIVITYID", mActivityid);
        outState.putSerializable("HASACTIVITY", mHasactivity);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-arms cleanup, because onDetach clears this flag after unregistering.
        deregExpexted = true;
        GetAllTimesheet3 getloadact = new GetAllTimesheet3();
        // Looks up the most recent activity id for the saved personid.
        mActivityid = getloadact.getLastActivityidBypersonid(mActivity, tools.LoadProjectPreferences(getActivity(), "personid"));

        Log.i(" Frag2", "On Create ActivityID: " + mActivityid);
        Log.i(" Frag2", "On Create Activityname: " + tools.LoadProjectPreferences(mContext, "WKACTIVITYNAME"));
        Log.i(" Frag2", "On Create ActivityID: " + tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID"));
        // Ids 30 and 3 get fixed names from string resources. The name is stored through
        // setWkativityidname and as WKACTIVITYNAME and shown at once; other ids keep the stored
        // name.
        if (mActivityid == 30) {
            String actname = getResources().getString(R.string.actunspecified);
            tools.setWkativityidname(mContext, 30, actname);
            tools.SaveProjectPreferences(mActivity, "WKACTIVITYNAME", actname);
            tv_activityname.setText(actname);
        } else if (mActivityid == 3) {
            String actname = getResources().getString(R.string.actdriving);
            tools.setWkativityidname(mContext, 3, actname);
            tools.SaveProjectPreferences(mActivity, "WKACTIVITYNAME", actname);
            tv_activityname.setText(actname);
        }
        // More than one stored activity switches to activity mode. Otherwise the last id becomes a
        // workday state: id 0 gives state 0, id 1 gives paused (2), id 2 gives restarted (3), and
        // any other id leaves WKACTIVITYTYPE as stored.
        activityDataArrayList = getloadact.getAllActivityts3(mActivity);
        if (activityDataArrayList.size() > 1) {
            mHasactivity = true;
        } else {
            mHasactivity = false;
            if (mActivityid == 0) {
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
            } else if (mActivityid == 1) {
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 2);
            } else if (mActivityid == 2) {
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 3);
            }
        }
        // Vehicle -- work time -- break time

        tv_vehicle = (TextView) getActivity().findViewById(R.id.txt_vehicle_tab);
        tools.getNavigationBarSize(mContext);
        tv_worktime = (TextView) getActivity().findViewById(R.id.txt_dayworktime);
        tv_breaktime = (TextView) getActivity().findViewById(R.id.txt_breaktime);
        tv_stoptime = (TextView) getActivity().findViewById(R.id.stoptime);
        // The task counter falls back to 0 if loading throws, and the badge is hidden when there
        // are no tasks.
        numTask = 0;
        try {
            numTask = tools.LoadIntProjectPreferences(mContext, "TASKCOUNTER");
        } catch (Exception e) {
            numTask = 0;
            e.printStackTrace();
        }
        numtask = Integer.toString(numTask);
        try {
            tv_numtasktodo.setText(numtask);
        } catch (Exception e) {
            numtask = "0";
            e.printStackTrace();
        }
        if (numTask == 0) {
            tv_numtasktodo.setVisibility(View.GONE);
        } else {
            tv_numtasktodo.setVisibility(View.VISIBLE);
        }

        DatabaseOperation db = new DatabaseOperation();
        timemom = db.getAllTodayMomentsfromDb(mContext);

        // With at most one moment recorded today, the stored drive distance, drive time and work
        // time strings are reset to zero.
        if (timemom.size() <= 1) {

            tools.SaveProjectPreferences(mContext, "TOTALDRIVEN", "0");
            tools.SaveProjectPreferences(mContext, "TOTALTIMEDRIVEN", "0:00");
            tools.SaveProjectPreferences(mContext, "TODAYWORKTIME", "0:00");
        }
        tools.convertPixelsToDp(171.0F);

        // Opens the grouped task list when GROUPBYLOCATION is set and the timeline otherwise; both
        // use request code 126.
        rlayouttask.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // An alpha fade from 0.3 to 1.0 over 250 ms gives click feedback, and every button
                // here uses the same effect.
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(250);
                v.startAnimation(animation1);
                if (tools.LoadBooleanProjectPreferences(mActivity, "GROUPBYLOCATION")) {
                    Intent i1 = new Intent(mActivity, TaskListActivity.class);
                    startActivityForResult(i1, 126);
                } else {
                    Intent i1 = new Intent(mActivity, TimeLineActivity.class);
                    startActivityForResult(i1, 126);
                }
            }
        });
        rlayoutmessage.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(250);
                v.startAnimation(animation1);
                Intent im = new Intent(mActivity, ActivityChat.class);
                startActivity(im);
            }
        });

        // Request code 100 routes the picked activity to onActivityResult.
        rlayoutbtn_setactivity.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Animation animation1 = new AlphaAnimation(0.3f, 1.0f);
                animation1.setDuration(250);
                v.startAnimation(animation1);

                Intent i = new Intent(mActivity, ActivityPopUpTimesheet.class);
                startActivityForResult(i, 100);
            }
        });

        rlayoutbtn_startwkday.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                // In activity mode, saves the day time, shows it formatted and switches to state 4
                // before opening the activity picker.
                if (mHasactivity) {
                    /* Save the day time before moving to the choose activity menu */
                    tools.SaveIntProjectPreferences(mContext, "DAYTIME", daytime - 1);
                    // Splits seconds into HH:MM:SS. For example, 3725 gives 3725 / 3600 = 1 hour,
                    // (3725 % 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds, so 01:02:05.
                    hours = daytime / 3600;
                    minutes = (daytime % 3600) / 60;
                    seconds = daytime % 60;
                    dtime = String.format("%02d:%02d:%02d", hours, minutes, seconds);

                    tv_worktime.setText(dtime);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 4);

                    Intent i = new Intent(mActivity, ActivityPopUpTimesheet.class);
                    startActivityForResult(i, 100);
                } else {
                    // Without an activity list, starting the day records history type 2 with the
                    // current time and inserts the start row. It then reveals the workday section
                    // with only the pause button and moves to state 1, so ticks count as work.
                    Timesheet20InsertUpdate newactiv = new Timesheet20InsertUpdate();
                    personid = tools.LoadProjectPreferences(mContext, "personid");
                    newactiv.InsertActivityHistoryDB(mContext, 2, personid, System.currentTimeMillis(), 0, "null");

                    newactiv.insertStartactiviy(2, personid, mContext, 1, 0, 0);

                    rlayoutbtn_startwkday.setVisibility(View.GONE);
                    rlayoutsection_workday.setVisibility(View.VISIBLE);
                    rlayoutbtn_restart.setVisibility(View.GONE);
                    rlayoutbtn_pause.setVisibility(View.VISIBLE);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 1);
                }
            }

        });
        rlayoutbtn_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause records history type 1 and moves to state 2, where each tick adds break
                // time instead of work time; it is ignored in activity mode.
                if (!mHasactivity) {
                    Timesheet20InsertUpdate newactiv = new Timesheet20InsertUpdate();
                    personid = tools.LoadProjectPreferences(mContext, "personid");
                    newactiv.InsertActivityHistoryDB(mContext, 1, personid, System.currentTimeMillis(), 0, "null");
                    newactiv.insertStartactiviy(1, personid, mContext, 1, 0, 0);
                    rlayoutbtn_pause.setVisibility(View.GONE);
                    rlayoutbtn_restart.setVisibility(View.VISIBLE);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 2);
                }
            }
        });
        rlayoutbtn_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restart records history type 2 again and moves to state 3, which ticks count as
                // work, just like state 1.
                if (!mHasactivity) {
                    Timesheet20InsertUpdate newactiv = new Timesheet20InsertUpdate();
                    personid = tools.LoadProjectPreferences(mContext, "personid");
                    newactiv.InsertActivityHistoryDB(mContext, 2, personid, System.currentTimeMillis(), 0, "null");
                    newactiv.insertStartactiviy(2, personid, mContext, 1, 0, 0);

                    rlayoutbtn_pause.setVisibility(View.VISIBLE);
                    rlayoutbtn_restart.setVisibility(View.GONE);
                    tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 3);
                }
            }
        });
        rlayoutbtn_endwork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mHasactivity) {
                    // The day can end only from state 1 or 3; from paused state 2 a centred toast
                    // is shown instead. Ending records history type 0, resets WKACTIVITYTYPE and
                    // WKACTIVITYID to 0 and shows the start button again.
                    if (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 1 || tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 3) {
                        Timesheet20InsertUpdate newactiv = new Timesheet20InsertUpdate();
                        personid = tools.LoadProjectPreferences(mContext, "personid");
                        newactiv.InsertActivityHistoryDB(mContext, 0, personid, System.currentTimeMillis(), 0, "null");
                        newactiv.insertStartactiviy(2, personid, mContext, 2, 0, 0);
                        rlayoutbtn_startwkday.setVisibility(View.VISIBLE);
                        rlayoutsection_workday.setVisibility(View.GONE);
                        tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
                        tools.SaveIntProjectPreferences(mContext, "WKACTIVITYID", 0);
                    } else {
                        Toast toast = Toast.makeText(mActivity, getResources().getString(R.string.youarepaused), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }

            }
        });
        // Reloads the last activity id from the database once more, after the buttons are wired.
        mActivityid = getloadact.getLastActivityidBypersonid(mActivity, tools.LoadProjectPreferences(getActivity(), "personid"));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 126 from any launched screen makes the host show the exit dialog; it is
        // checked before the request code.
        if (resultCode == 126) {
            uiCallbackExit.ShowExitOrContinue(mActivity.getApplicationContext());
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String temp = data.getStringExtra("ACTIVITY");
            tv_activityname.setText(temp);
            mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
            tools.SaveProjectPreferences(mActivity, "WKACTIVITYNAME", temp);
            setCurrentview();
            if (mActivityid == 0) {
                uiCallbackLogoutTs2.ShowLogoutOrContinuets2(mActivity.getApplicationContext());
            }
        }
    }

    /**
     * Maps each of the 18 listed icon codes to the drawable of the same name prefixed with w; any
     * other code leaves the current image unchanged.
     */
    private void setWeathericon(String iconid) {
        switch (iconid) {
            case "01d":
                img_weathericon.setImageResource(R.drawable.w01d);
                break;
            case "01n":
                img_weathericon.setImageResource(R.drawable.w01n);
                break;
            case "02d":
                img_weathericon.setImageResource(R.drawable.w02d);
                break;
            case "02n":
                img_weathericon.setImageResource(R.drawable.w02n);
                break;
            case "03d":
                img_weathericon.setImageResource(R.drawable.w03d);
                break;
            case "03n":
                img_weathericon.setImageResource(R.drawable.w03n);
                break;
            case "04d":
                img_weathericon.setImageResource(R.drawable.w04d);
                break;
            case "04n":
                img_weathericon.setImageResource(R.drawable.w04n);
                break;
            case "09d":
                img_weathericon.setImageResource(R.drawable.w09d);
                break;
            case "09n":
                img_weathericon.setImageResource(R.drawable.w09n);
                break;
            case "10d":
                img_weathericon.setImageResource(R.drawable.w10d);
                break;
            case "10n":
                img_weathericon.setImageResource(R.drawable.w10n);
                break;
            case "11d":
                img_weathericon.setImageResource(R.drawable.w11d);
                break;
            case "11n":
                img_weathericon.setImageResource(R.drawable.w11n);
                break;
            case "13d":
                img_weathericon.setImageResource(R.drawable.w13d);
                break;
            case "13n":
                img_weathericon.setImageResource(R.drawable.w13n);
                break;
            case "50d":
                img_weathericon.setImageResource(R.drawable.w50d);
                break;
            case "50n":
                img_weathericon.setImageResource(R.drawable.w50n);
                break;
        }
    }

    /**
     * From Java doc:
     * <p>
     * To draw a UI for the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view,
                             Bundle savedInstanceState) {
        // Inflates without attaching to the container, because the fragment manager adds the
        // returned view itself.
        v = inflater.inflate(R.layout.fragment_onets2, view, false);
        ts20set = true;
        return v;
    }


    /**
     * From Java doc:
     * <p>
     * Called when the fragment is visible to the user and actively running.
     */
    @Override
    public void onResume() {
        // Refreshes what broadcasts may have changed while the fragment was not running: forecast,
        // screen state, drive totals, vehicle name, and the task and message badges, each hidden
        // when its count is 0.
        super.onResume();
        setForecast();
        setCurrentview();
        tv_todaydriven.setText(tools.LoadProjectPreferences(mContext, "TOTALDRIVEN"));
        tv_totaltimedrive.setText(tools.LoadProjectPreferences(mContext, "TOTALTIMEDRIVEN"));
        // Reads DRIVER from the default shared preferences rather than through tools, falling back
        // to the driver_not_set string.
        tv_vehicle.setText(prefs.getString("DRIVER", getString(R.string.driver_not_set)));
        numTask = tools.LoadIntProjectPreferences(mContext, "TASKCOUNTER");
        numtask = Integer.toString(numTask);
        tv_numtasktodo.setText(numtask);
        if (numTask == 0) {
            tv_numtasktodo.setVisibility(View.GONE);
        }
        numMsg = tools.LoadIntProjectPreferences(mContext, "MSGCOUNTER");

        nummsg = Integer.toString(numMsg);
        tv_numnewmessage.setText(nummsg);
        if (numMsg == 0) {
            tv_numnewmessage.setVisibility(View.GONE);
        }
        // Marks the fragment as running; onStop clears it.
        attach = true;
        setCurrentview();
    }

    /**
     * In activity mode the state is forced from the activity id, 0 giving state 0 and anything
     * else state 4, and saved back; otherwise the stored WKACTIVITYTYPE is used as loaded. It is
     * called from onResume, onActivityResult, the new-activity receiver and every timer tick.
     */
    public void setCurrentview() {
        mActivitytype = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE");
        if (mHasactivity && mActivityid == 0) {
            mActivitytype = 0;
            tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
        } else if (mHasactivity && mActivityid != 0) {
            mActivitytype = 4;
            tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 4);
        } else if (!mHasactivity) {
            tools.LoadIntProjectPreferences(mContext, " WKACTIVITYTYPE");

        } else {
            mActivitytype = 4;
        }
        try {
            // Each case sets only some views, so the others keep the visibility of the previous
            // state; for example, state 1 leaves the restart button as it was. Unknown codes
            // change nothing.
            switch (mActivitytype) {

                case 0:// work not started
                    rlayoutbtn_startwkday.setVisibility(View.VISIBLE);
                    rlayoutsection_workday.setVisibility(View.GONE);
                    rlayoutsection_activityday.setVisibility(View.GONE);
                    break;
                case 1:// working
                    rlayoutbtn_startwkday.setVisibility(View.GONE);
                    rlayoutsection_workday.setVisibility(View.VISIBLE);
                    rlayoutbtn_pause.setVisibility(View.VISIBLE);
                    break;
                case 2:// paused
                    rlayoutbtn_startwkday.setVisibility(View.GONE);
                    rlayoutsection_workday.setVisibility(View.VISIBLE);
                    rlayoutbtn_pause.setVisibility(View.GONE);
                    rlayoutbtn_restart.setVisibility(View.VISIBLE);
                    break;
                case 3:// restarted after a pause
                    rlayoutbtn_pause.setVisibility(View.VISIBLE);
                    rlayoutbtn_restart.setVisibility(View.GONE);
                    rlayoutsection_workday.setVisibility(View.VISIBLE);
                    break;
                case 4:// activity
                    rlayoutbtn_pause.setVisibility(View.GONE);
                    rlayoutbtn_restart.setVisibility(View.GONE);
                    rlayoutsection_workday.setVisibility(View.GONE);
                    rlayoutsection_activityday.setVisibility(View.VISIBLE);
                    break;
                case 999:
                    rlayoutbtn_startwkday.setVisibility(View.VISIBLE);
                    rlayoutsection_workday.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onDetach() {
        // Unregisters both receivers, stops the timer and persists the latest totals at most once
        // per arming; any failure is only printed.
        super.onDetach();
        try {
            /* Unregisters the receivers and saves the times */
            if (deregExpexted) {
                localBroadcastManager.unregisterReceiver(uiCounterUpdated);
                localBroadcastManager.unregisterReceiver(uiTimerUpdated);
                deregExpexted = false;
                timer1.cancel();
                tools.SaveIntProjectPreferences(mContext, "DAYTIME", daytime);
                tools.SaveIntProjectPreferences(mContext, "BREAKTIME", breaktime);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        attach = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer again, which also covers a destroy without a detach; cancelling a
        // stopped CountDownTimer has no further effect.
        timer1.cancel();
    }

    /**
     * Reads LASTWEATHERFORECAST as a comma-separated list and uses field 7 for the icon code, 2
     * for temperature, 1 for condition and 5 for wind. The icon is read first, so a list with
     * fewer than eight fields throws before any label changes, and the exception is only printed.
     */
    public void setForecast() {
        try {

            tools.LoadProjectPreferences(getActivity(), "LASTWEATHERFORECAST");
            String[] forecast = tools.LoadProjectPreferences(getActivity(), "LASTWEATHERFORECAST").split(",");

            setWeathericon(forecast[7]);
            tv_temp.setText(forecast[2]);
            tv_condition.setText(forecast[1]);
            tv_wind.setText(forecast[5]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles new-activity broadcasts and acts only on MOVMENT 3. The id and name from MOVMENTID
     * and MOVMENTNAME become the current activity in preferences and on screen. ACTIVITYTIME is
     * reset so the activity duration restarts from 00:00:00 on the next tick.
     */
    private BroadcastReceiver uiTimerUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int intentrec = intent.getIntExtra("MOVMENT", 0);

            if (intentrec == 3) {
                mIntenrecactid = intent.getIntExtra("MOVMENTID", 0);
                mIntentrecactname = intent.getStringExtra("MOVMENTNAME");

                tools.SaveIntProjectPreferences(mContext, "ACTIVITYTIME", 0);
                GetAllTimesheet3 getloadact = new GetAllTimesheet3();
                // mActivityid is reloaded from the database while WKACTIVITYID comes from the
                // broadcast; the next tick replaces mActivityid with the saved preference.
                mActivityid = getloadact.getLastActivityidBypersonid(mContext, tools.LoadProjectPreferences(getActivity(), "personid"));
                tools.SaveIntProjectPreferences(mContext, "WKACTIVITYID", mIntenrecactid);
                tools.SaveProjectPreferences(mActivity, "WKACTIVITYNAME", mIntentrecactname);
                setCurrentview();
                tv_activityname.setText(mIntentrecactname);
            }
        }

    };
    /**
     * Updates the message and task counters, or the drive totals and the forecast,
     * when a counter broadcast is received.
     */
    private BroadcastReceiver uiCounterUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                DatabaseOperation db = new DatabaseOperation();
                // Today's moments are reloaded on every counter broadcast, whatever its type.
                timemom = db.getAllTodayMomentsfromDb(mContext);

                // TYPE 2 refreshes the message badge from MSGNUM, 1 the task badge from TASKNUM,
                // and any other value the drive totals, forecast and work and break times. Each
                // count is saved, so onResume shows it again.
                int type = intent.getIntExtra("TYPE", 0);

                if (type == 2) { //Msg
                    numMsg = intent.getIntExtra("MSGNUM", 0);
                    tools.SaveIntProjectPreferences(context, "MSGCOUNTER", numMsg);
                    nummsg = Integer.toString(numMsg);
                    tv_numnewmessage.setText(nummsg);
                    if (numMsg == 0) {
                        tv_numnewmessage.setVisibility(View.GONE);
                    } else {
                        tv_numnewmessage.setVisibility(View.VISIBLE);
                    }
                } else {  //tasks
                    if (type == 1) {
                        // These locals shadow the numTask and numtask fields, so the fields keep
                        // their previous values.
                        int numTask = intent.getIntExtra("TASKNUM", 0);
                        tools.SaveIntProjectPreferences(context, "TASKCOUNTER", numTask);
                        String numtask = Integer.toString(numTask);
                        tv_numtasktodo.setText(numtask);

                        if (numTask == 0) {
                            tv_numtasktodo.setVisibility(View.GONE);
                        } else {
                            tv_numtasktodo.setVisibility(View.VISIBLE);
                        }
                    } else {
                        try {
                            tv_todaydriven.setText(tools.LoadProjectPreferences(context, "TOTALDRIVEN"));
                            tv_totaltimedrive.setText(tools.LoadProjectPreferences(context, "TOTALTIMEDRIVEN"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            setForecast();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            tools.getWorktime(tools.LoadIntProjectPreferences(getActivity(), "DAYTIME"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            tools.getBreaktime(tools.LoadIntProjectPreferences(getActivity(), "BREAKTIME"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.i("ONETS2", "EXCCEPTION: " + e);
            }

        }
    };


    /**
     * Runs for 86,400,000 ms, that is 24 hours, ticking every 1000 ms: about 86,400 ticks, each
     * adding at most one second to work or break time.
     */
    TimeCounter timer1 = new TimeCounter(86400000, 1000);

    /**
     * Uses a CountDownTimer as a one-second clock. The remaining time is ignored and the totals
     * live in preferences, so a recreated fragment continues from the saved values.
     */
    public class TimeCounter extends CountDownTimer {
        /**
         * Counts ticks since the timer started; reset to 0 when the 24 hours run out.
         */
        int countUpTimer;

        public TimeCounter(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countUpTimer = 0;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            countUpTimer++;

            // Reloads the totals before incrementing, so changes made elsewhere are picked up,
            // such as DAYTIME saved by the start button or ACTIVITYTIME reset by a new-activity
            // broadcast.
            daytime = tools.LoadIntProjectPreferences(mContext, "DAYTIME");
            breaktime = tools.LoadIntProjectPreferences(mContext, "BREAKTIME");
            activitytime = tools.LoadIntProjectPreferences(mContext, "ACTIVITYTIME");

            tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE");
            // In activity mode with a non-zero state, a WKACTIVITYID of 1 or a state of 3 adds a
            // second to break time, and anything else adds it to work time. Otherwise, state 1 or
            // 3 adds to work time, state 2 to break time, and state 0 adds nothing. Activity time
            // grows whenever one of the others does.
            if (mHasactivity && tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") != 0) {
                if (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID") == 1 || tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 3) {
                    breaktime++;
                    activitytime++;
                } else {
                    daytime++;
                    activitytime++;
                }
            } else {
                if (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 1 || tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 3) {
                    daytime++;
                    activitytime++;
                } else {
                    if (tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 2) {
                        breaktime++;
                        activitytime++;
                    }
                }
            }
            // For example, 59 seconds shows 00:00:59 and the next tick's 60 shows 00:01:00.
            hours = daytime / 3600;
            minutes = (daytime % 3600) / 60;
            seconds = daytime % 60;
            dtime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            // Stamps LASTSTART with the current time on every tick.
            tools.SaveLongProjectPreferences(mContext, "LASTSTART", System.currentTimeMillis());
            if (tv_worktime != null) {
                tv_worktime.setText(dtime);
            }

            // Break and activity seconds are formatted the same way as work time.
            hours = breaktime / 3600;
            minutes = (breaktime % 3600) / 60;
            seconds = breaktime % 60;
            btime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            hours = activitytime / 3600;
            minutes = (activitytime % 3600) / 60;
            seconds = activitytime % 60;
            atime = String.format("%02d:%02d:%02d", hours, minutes, seconds);
            tools.SaveLongProjectPreferences(mContext, "LASTSTART", System.currentTimeMillis());

            if (tv_breaktime != null) {
                tv_breaktime.setText(btime);
            }

            if (tv_activityname != null) {
                tv_activityname.setText(tools.LoadProjectPreferences(mContext, "WKACTIVITYNAME"));
            }
            if (tv_activityduration != null) {
                tv_activityduration.setText(atime);
            }
            // Syncs the activity id from WKACTIVITYID, writes all three totals back so the next
            // tick and onDetach start from them, then refreshes the screen state.
            mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
            tools.SaveIntProjectPreferences(mContext, "DAYTIME", daytime);
            tools.SaveIntProjectPreferences(mContext, "BREAKTIME", breaktime);
            tools.SaveIntProjectPreferences(mContext, "ACTIVITYTIME", activitytime);
            setCurrentview();
        }
    }

    /**
     * Implemented by the host activity; onActivityResult calls it when the activity picker leaves
     * the activity id at 0.
     */
    public interface UiListenerLogoutts2 {
        /**
         * Display the logout or continue activity dialog
         */
        public void ShowLogoutOrContinuets2(Context context);
    }

    /**
     * Lets the fragment ask its containing activity to show the exit dialog.
     */
    public interface UiListenerExit {
        /**
         * Display the Exit or continue dialog
         */
        public void ShowExitOrContinue(Context context);
    }
}
