/*
 * Shows the stored task list in a RecyclerView whose rows can be dragged to reorder, under a
 * header date that is today or, if enabled, yesterday. onCreate loads the task displays into the
 * shared StatDef.tasklist and hands a cloned list to TaskListAdapter, with an ItemTouchHelper that
 * requestDrag drives. onResume and the uiDriverUpdated receiver each reload StatDef.tasklist from
 * GetAllTask, refresh the adapter and compare the first item's time with today's midnight to
 * choose the header date. uiSpinnerTimeUpdated turns a TYPE extra into toasts and hides the
 * schedule-update progress bar. Both receivers are registered in onCreate, dropped in onStop and
 * registered again in onResume, with deregExpexted tracking which state they are in.
 */
package com.belbelor.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.TaskListAdapter;
import com.belbelor.object.GetAllPackage;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetMoments;
import com.belbelor.utils.CustomLinearLayoutManager;
import com.belbelor.utils.GPSTracker;
import com.belbelor.utils.ItemMoveCallbackTask;
import com.belbelor.utils.LinearLayoutManagerWithSmoothScroller;
import com.belbelor.utils.StartDragListener;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class TaskListActivity extends AppCompatActivity implements StartDragListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TaskListAdapter mAdapter;
    /**
     * List given to the adapter; in onCreate it ends up as a clone of StatDef.tasklist, so it is a
     * separate ArrayList that holds the same TaskDisplay objects.
     */
    ArrayList<TaskDisplay> timemom = new ArrayList<TaskDisplay>();
    ArrayList<TaskDisplay> timemom1 = new ArrayList<TaskDisplay>();
    TextView tv_headdate;
    /**
     * Read once in onCreate from PREF_TASK_YESTERDAY, so a change to that preference only affects
     * the header after the activity is created again.
     */
    boolean showprevday = false;
    LocalBroadcastManager localBroadcastManager;
    private SharedPreferences mPrefs;
    private ProgressBar bar;
    private Boolean isDraganddrop, isTimesheet,isDescription;
    /**
     * FROM value from the launch intent or saved state; it stays 0 when neither supplies one.
     */
    int from = 0;
    int curSize;
    long timetocheck = 0;
    private ImageView img_subject, img_description;
    private RelativeLayout rl_progressbar,rl_setlist;
    private ProgressBar mProgressBarupdschedtime;

    /**
     * Current context
     */
    Context mContext;
    private boolean deregExpexted;
    long starttodaytime;
    /**
     * True when the first listed item is at or after today's midnight, and also when the list is
     * empty or reading its time throws NumberFormatException.
     */
    boolean istoday = false;
    private GPSTracker gpstracker = null;
    /**
     * Handles com.belbelor.SPINNERTIMELINE_REFRESH by reacting to the outcome of a scheduled-time
     * update.
     */
    private BroadcastReceiver uiSpinnerTimeUpdated = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing TYPE extra defaults to 0, so it is handled as the no-connection case. TYPE
            // 1 shows a toast but leaves the progress bar as it is, TYPE 2 only hides the bar, and
            // values outside 0 to 3 do nothing.
            int wstype = intent.getIntExtra("TYPE", 0);
            if (wstype == 1) {

                String tasktoasttext = getResources().getString(
                        R.string.taskscheduled_updated);

                Toast.makeText(mContext, tasktoasttext, Toast.LENGTH_SHORT).show();
            }
            if (wstype == 0) {
                String tasktoasttext = getResources().getString(
                        R.string.internetnoconn);

                Toast.makeText(mContext, tasktoasttext, Toast.LENGTH_SHORT).show();

                mProgressBarupdschedtime.setVisibility(View.GONE);
            }
            if (wstype == 2) {

                mProgressBarupdschedtime.setVisibility(View.GONE);

            }
            if (wstype == 3) {
                String tasktoasttext = getResources().getString(
                        R.string.taskscheduled_notupdated);

                Toast.makeText(mContext, tasktoasttext, Toast.LENGTH_SHORT).show();

                mProgressBarupdschedtime.setVisibility(View.GONE);


            }
        }


    };


    /**
     * Built in onCreate around the adapter, so requestDrag can only be used after onCreate has
     * run.
     */
    ItemTouchHelper touchHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_scalf);
        mContext = this.getApplicationContext();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Set before the receivers are registered below, so the first onResume after onCreate sees
        // true and does not register them a second time.
        deregExpexted = true;
        GetAllPackage pack = new GetAllPackage();
        int numpack = pack.getCountAllPackage(mContext);
        // The list and history package checks run only when no package is stored yet, and each is
        // passed 1.
        if (numpack == 0) {
            pack.checkListPackage(mContext, 1);
            pack.checkHistoryPackage(mContext, 1);
        }
        // To keep the screen on (prevent screen from dimming) while in this activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);

        tv_headdate = (TextView) findViewById(R.id.txt_timeline_date);
        bar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressBarupdschedtime = findViewById(R.id.progressBarupdschedtime);
        rl_progressbar = (RelativeLayout) findViewById(R.id.rlayout_progress);
        rl_setlist = (RelativeLayout) findViewById(R.id.rlay_setlist);
        rl_setlist.setVisibility(View.GONE);

        img_description = (ImageView) findViewById(R.id.img_description);
        img_description.setVisibility(View.GONE);

        img_subject = (ImageView) findViewById(R.id.img_subject);
        img_subject.setVisibility(View.GONE);

        mRecyclerView = (RecyclerView) findViewById(R.id.timeline_recycler_view);

        tools.getNavigationBarSize(mContext);


        showprevday = mPrefs.getBoolean("PREF_TASK_YESTERDAY", false);
        if (showprevday) {
            tv_headdate.setText(tools.getYesterdayDateString());
        } else {
            tv_headdate.setText(tools.getTodayDate());
        }

        //Cancel any previous task notification
        NotificationManager notificationManager =
                (NotificationManager) mContext.
                        getSystemService(Context.NOTIFICATION_SERVICE);
        // Opening the list clears any notification posted under the StatDef.TYPE_NOTIFY_TASK id.
        notificationManager.cancel(StatDef.TYPE_NOTIFY_TASK);

        localBroadcastManager = LocalBroadcastManager.getInstance(TaskListActivity.this);
        // While deregExpexted is true, both receivers count as registered. onStop unregisters them
        // and clears the flag, and onResume registers them again.
        localBroadcastManager.registerReceiver(uiDriverUpdated,
                new IntentFilter(
                        "com.belbelor.COUNTER_UPDATED"));
        localBroadcastManager.registerReceiver(uiSpinnerTimeUpdated,
                new IntentFilter("com.belbelor.SPINNERTIMELINE_REFRESH"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
                finish();
            }
        });

        // SCREEN_ID stays 1 while this screen is shown; the up button and the back key set it back
        // to 0.
        tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 1);
        if (savedInstanceState == null) {
            final Bundle extras = getIntent().getExtras();
            // With no extras, from is set to 0. With extras but no FROM key, getInt also returns
            // 0.
            if (extras == null) {
                from = 0;
            } else {
                from = extras.getInt("FROM");
            }

        } else {
            try {
                // If the saved state has no FROM entry, unboxing the null throws, and the catch
                // leaves from unchanged.
                from = (Integer) savedInstanceState.getSerializable("FROM");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The loading indicators stay visible until onResume hides them.
        bar.setVisibility(View.VISIBLE);
        rl_progressbar.setVisibility(View.VISIBLE);
        GetAllTask task = new GetAllTask();

        timemom =  StatDef.tasklist = task.getAllTaskDisplays2(mContext, "ASC", 2);

        timemom = task.getAllTaskDisplays2(mContext, "ASC", 2);

        // ArrayList.clone is shallow, so reloading StatDef.tasklist later does not change this
        // list object, although the items inside it are shared.
        timemom = (ArrayList<TaskDisplay>) StatDef.tasklist.clone();

        mLayoutManager = new CustomLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        // Midnight is multiplied by 1000 so it is on the same scale as the item times it is
        // compared with.
        starttodaytime = tools.getMidnightTime() * 1000L;
        timetocheck = 0;
        istoday = false;

        curSize = StatDef.cursize;
        // use a linear layout manager
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(mContext));
        mAdapter = new TaskListAdapter(mContext, timemom, this, this);
        // ItemMoveCallbackTask wraps the adapter, and touchHelper receives the drags that
        // requestDrag starts.
        touchHelper = new ItemTouchHelper(new ItemMoveCallbackTask(mAdapter));
        touchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.smoothScrollToPosition(curSize);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Each resume sends com.belbelor.tsset locally with TSTASKID set to 0.
        Intent intent = new Intent("com.belbelor.tsset");
        int tstaskid = 0;
        intent.putExtra("TSTASKID", tstaskid);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(intent);


        gpstracker = new GPSTracker(mContext);
        starttodaytime = tools.getMidnightTime() * 1000L;
        // The shared list is reloaded and pushed to the adapter on every resume, so changes made
        // while the screen was away appear when it returns.
        StatDef.tasklist = new GetAllTask().getAllTaskDisplays2(mContext, "ASC", 2);
        mAdapter.refreshAdapter(StatDef.tasklist);
        starttodaytime = tools.getMidnightTime() * 1000L;
        // The start date of the first merged moment decides the header. Example: if starttodaytime
        // is 1,700,000,000,000 and the start date is 1,699,990,000,000, the start date is earlier,
        // so istoday becomes false and, with showprevday on, the header shows yesterday.
        if (StatDef.statmergemomentlist.size() > 0) {
            try {
                timetocheck = StatDef.statmergemomentlist.get(0).getStartdate();
                if (timetocheck < starttodaytime) {
                    istoday = false;
                } else {
                    istoday = true;
                }
            } catch (NumberFormatException e) {
                istoday = true;
            }
        } else {
            istoday = true;
        }
        // The header can only show yesterday when showprevday is on and the first item falls
        // before midnight; in every other case it shows today.
        if (showprevday) {

            if (istoday) {
                tv_headdate.setText(tools.getTodayDate());
            } else {
                tv_headdate.setText(tools.getYesterdayDateString());
            }
        } else {
            tv_headdate.setText(tools.getTodayDate());
        }
        bar.setVisibility(View.GONE);
        rl_progressbar.setVisibility(View.GONE);

        // This local manager is the same object as the field, because
        // LocalBroadcastManager.getInstance returns one instance for each process. Registering
        // again here pairs with the unregister in onStop.
        if (deregExpexted == false) {
            localBroadcastManager.registerReceiver(uiDriverUpdated, new
                    IntentFilter("com.belbelor.COUNTER_UPDATED"));
            localBroadcastManager.registerReceiver(uiSpinnerTimeUpdated,
                    new IntentFilter("com.belbelor.SPINNERTIMELINE_REFRESH"));
            deregExpexted = true;
        }
        isDraganddrop = tools.LoadBooleanProjectPreferences(mContext, "DRAGANDDROP");
        isTimesheet = tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED");

        StatDef.isFirstTime = false;
        curSize = StatDef.cursize;
        if (curSize > 0) {
            bar.setVisibility(View.GONE);
            rl_progressbar.setVisibility(View.GONE);
        }

        mRecyclerView.smoothScrollToPosition(curSize);
        mAdapter.refreshAdapter(StatDef.tasklist);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_task, menu);
        return true;
    }

    /**
     * menu_exit finishes with result code 126. Any other item returns false, which leaves it to
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_exit:
                setResult(126);
                finish();
                return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Screen-on is dropped once the screen is no longer visible. onResume adds it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (deregExpexted) {
            localBroadcastManager.unregisterReceiver(uiDriverUpdated);
            localBroadcastManager.unregisterReceiver(uiSpinnerTimeUpdated);
            deregExpexted = false;
        }
    }

    /**
     * The activity is the StartDragListener, and this method hands the row to touchHelper so the
     * drag begins.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    public ArrayList setHeadergroupTaskbylocation(ArrayList scheduleTimeline) {
        for (int x = 0; x <= scheduleTimeline.size() - 1; x++) {

            ArrayList<TaskDisplay> objch1 = new ArrayList<TaskDisplay>();
        }

        return scheduleTimeline;
    }

    /**
     * Handles com.belbelor.COUNTER_UPDATED by refreshing the task statuses, the list and the
     * header.
     */
    private BroadcastReceiver uiDriverUpdated = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // This local from hides the activity field of the same name. A value of 1 adds a
            // new-task toast and a scroll to the end of the list.
            int from = intent.getIntExtra("FROM", 0);
            if(from ==1) {
                tools.displayToast(context, getResources().getString(R.string.newtask));
            }
            intent.getAction().equals("TASKLIST_UPDATED");

            new GetMoments().updateTaskStatus(mContext);
            // The count is taken before the list is reloaded, so the scroll target is based on the
            // old size.
            int listSize = mAdapter.getItemCount();
            if (from ==1){
                mRecyclerView.smoothScrollToPosition(listSize);
            }
            StatDef.tasklist = new GetAllTask().getAllTaskDisplays2(mContext, "ASC", 2);

            mAdapter.refreshAdapter(StatDef.tasklist);

            starttodaytime = tools.getMidnightTime() * 1000L;
            // Unlike onResume, this uses the scheduled time of the first task rather than the
            // start date of the first merged moment.
            if (StatDef.tasklist.size() > 0) {
                try {

                    timetocheck = StatDef.tasklist.get(0).getScheduledtime();
                    if (timetocheck < starttodaytime) {
                        istoday = false;
                    } else {
                        istoday = true;
                    }
                } catch (NumberFormatException e) {
                    istoday = true;
                }
            } else {
                istoday = true;
            }


            if (showprevday) {

                if (!istoday) {
                    tv_headdate.setText(tools.getYesterdayDateString());

                } else {
                    tv_headdate.setText(tools.getTodayDate());
                }
            } else {
                tv_headdate.setText(tools.getTodayDate());
            }
            bar.setVisibility(View.GONE);
            rl_progressbar.setVisibility(View.GONE);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key clears SCREEN_ID and then passes on to default handling, which closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
        }


        return super.onKeyDown(keyCode, event);
    }

}
