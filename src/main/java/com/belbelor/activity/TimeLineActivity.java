/*
 * Shows a day's timeline of moments in a drag-enabled RecyclerView whose rows come from the static
 * StatDef.statmergemomentlist. onCreate builds the toolbar and views, copies that list for a new
 * TimeLineAdapter, attaches an ItemTouchHelper and registers two LocalBroadcastManager receivers.
 * onStop unregisters the receivers and onResume registers them again, with deregExpexted recording
 * which state holds. onResume and the counter receiver both refresh the adapter from the static
 * list and choose the header date: yesterday's date only when PREF_TASK_YESTERDAY is set and the
 * list's first entry starts before today's midnight. SCREEN_ID is stored as 1 while the screen
 * opens and reset to 0 on the up and back paths.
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
import com.belbelor.adapter.TimeLineAdapter;
import com.belbelor.object.GetAllPackage;
import com.belbelor.object.GetMoments;
import com.belbelor.utils.CustomLinearLayoutManager;
import com.belbelor.utils.GPSTracker;
import com.belbelor.utils.ItemMoveCallback;
import com.belbelor.utils.LinearLayoutManagerWithSmoothScroller;
import com.belbelor.utils.StartDragListener;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class TimeLineActivity extends AppCompatActivity implements StartDragListener {

    Context mContext;
    private SharedPreferences mPrefs;
    /**
     * True while both receivers are registered. onCreate sets it after registering, onStop clears
     * it after unregistering, and onResume sets it again once it re-registers, so the first
     * onResume after onCreate does not register them a second time.
     */
    private boolean deregExpexted;
    /**
     * Copy of StatDef.statmergemomentlist cloned in onCreate; each TimeLineAdapter is built on it,
     * while later refreshes pass the static list itself.
     */
    ArrayList<MomentDisplay> timemom = new ArrayList<>();
    /**
     * Read once from PREF_TASK_YESTERDAY in onCreate, so a change to that preference only takes
     * effect when the activity is created again.
     */
    boolean showprevday=false;
    /**
     * Launch source from the FROM extra, or from saved state on recreation; stays 0 when neither
     * supplies it.
     */
    int from =0;
    /**
     * timetocheck holds the first list entry's start date and istoday whether it is at or after
     * today's midnight; both are recomputed in onResume and by the counter receiver.
     */
    long timetocheck = 0;
    boolean istoday=false;
    private GPSTracker gpstracker = null;

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TimeLineAdapter mAdapter;
    TextView tv_headdate;

    private ProgressBar bar;
    private RelativeLayout rl_progressbar;
    private RelativeLayout rl_setlist;
    private Boolean isDraganddrop;
    private Boolean isTimesheet;
    private Boolean isDescription;
    private ImageView img_description;
    private ImageView img_subject;

    ItemTouchHelper touchHelper;
    private ProgressBar mProgressBarupdschedtime;

    LocalBroadcastManager localBroadcastManager;

    /**
     * Scroll target copied from StatDef.cursize in onCreate, onResume and the description toggle.
     */
    int curSize;
    /**
     * tools.getMidnightTime multiplied by 1000, the bound that the first entry's start date is
     * compared with.
     */
    long starttodaytime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.timeline_scalf);
        mContext = getApplicationContext();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        deregExpexted = true;

        GetAllPackage gap = new GetAllPackage();
        // When getCountAllPackage reports zero, both package checks run with argument 1 before the
        // screen is built.
        if (gap.getCountAllPackage(mContext) == 0) {
            gap.checkListPackage(mContext, 1);
            gap.checkHistoryPackage(mContext, 1);
        }
        // The flag is cleared in onStop and added again in onResume.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        tv_headdate = findViewById(R.id.txt_timeline_date);
        bar = findViewById(R.id.progressBar);

        mProgressBarupdschedtime = findViewById(R.id.progressBarupdschedtime);
        rl_progressbar = findViewById(R.id.rlayout_progress);
        rl_setlist = findViewById(R.id.rlay_setlist);
        img_description = findViewById(R.id.img_description);
        img_subject = findViewById(R.id.img_subject);
        mRecyclerView = findViewById(R.id.timeline_recycler_view);

        tools.getNavigationBarSize(mContext);

        // The header shows yesterday's date at once when the preference is on; onResume keeps it
        // only if the list's first entry predates midnight.
        showprevday = mPrefs.getBoolean("PREF_TASK_YESTERDAY", false);

        if (showprevday){
            tv_headdate.setText(tools.getYesterdayDateString());
        }else {
            tv_headdate.setText(tools.getTodayDate());
        }
        ((NotificationManager) mContext.getSystemService(NOTIFICATION_SERVICE)).cancel(StatDef.TYPE_NOTIFY_TASK);

        // Registered here with deregExpexted already true, so onStop knows to remove them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(uiDriverUpdated,
                new IntentFilter("com.belbelor.COUNTER_UPDATED"));
        localBroadcastManager.registerReceiver(uiSpinnerTimeUpdated,
                new IntentFilter("com.belbelor.SPINNERTIMELINE_REFRESH"));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The up arrow resets SCREEN_ID to 0 before finishing, as onKeyDown does for the
                // back key.
                tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
                finish();
            }
        });

        tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 1);
        // On a fresh start FROM comes from the launching intent's extras; with no extras it stays
        // 0.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                from = 0;
            } else {
                from = extras.getInt("FROM");
            }
        } else {
            // A missing FROM entry yields null, whose unboxing to int throws; the catch leaves
            // from at 0.
            try {
                from =  (Integer) savedInstanceState.getSerializable("FROM");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The progress overlay shown here is hidden again in onResume.
        bar.setVisibility(View.VISIBLE);
        rl_progressbar.setVisibility(View.VISIBLE);

        // ArrayList.clone gives a new list holding the same MomentDisplay objects as the static
        // list.
        timemom = (ArrayList<MomentDisplay>) StatDef.statmergemomentlist.clone();

        mLayoutManager = new CustomLinearLayoutManager(mContext,LinearLayoutManager.VERTICAL,false);

        starttodaytime = (tools.getMidnightTime())*1000;
        timetocheck = 0;
        istoday = false;
        curSize = StatDef.cursize;
        mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(mContext));
        mAdapter = new TimeLineAdapter(mContext,timemom,this,this);
        mRecyclerView.smoothScrollToPosition(curSize);

        // requestDrag uses touchHelper, so it must be the helper attached next to the current
        // adapter; the description toggle rebuilds both together.
        ItemMoveCallback callback = new ItemMoveCallback(mAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.setAdapter(mAdapter);

        // Switches between the description and subject icons and saves the choice as
        // ISTASKDESCRIPTION. It then builds a new layout manager, adapter and touch helper and
        // refreshes from the static list, so the rows are drawn again under the new setting.
        rl_setlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (img_description.getVisibility() == View.VISIBLE){
                    img_description.setVisibility(View.GONE);
                    img_subject.setVisibility(View.VISIBLE);
                    tools.SaveBooleanProjectPreferences(mContext,"ISTASKDESCRIPTION",false);
                }else{
                    img_description.setVisibility(View.VISIBLE);
                    img_subject.setVisibility(View.GONE);
                    tools.SaveBooleanProjectPreferences(mContext,"ISTASKDESCRIPTION",true);
                }
                curSize = StatDef.cursize;
                mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(mContext));
                mAdapter = new TimeLineAdapter(mContext, timemom,TimeLineActivity.this,TimeLineActivity.this);
                mRecyclerView.smoothScrollToPosition(curSize);
                ItemMoveCallback callback = new ItemMoveCallback(mAdapter);
                touchHelper = new ItemTouchHelper(callback);
                touchHelper.attachToRecyclerView(mRecyclerView);

                mRecyclerView.setAdapter(mAdapter);
                mAdapter.refreshAdapter(StatDef.statmergemomentlist);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Each resume broadcasts com.belbelor.tsset with TSTASKID 0 to local receivers.
        Intent sendresolverintent = new Intent("com.belbelor.tsset");
        sendresolverintent.putExtra("TSTASKID", 0);
        LocalBroadcastManager slocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        slocalBroadcastManager.sendBroadcast(sendresolverintent);

        // A new GPSTracker is created on every resume.
        gpstracker = new GPSTracker(mContext);
        starttodaytime = (tools.getMidnightTime())*1000;
        // istoday is true for an empty list or when getStartdate throws NumberFormatException, and
        // false only when the first entry starts before midnight. Example: if getMidnightTime
        // returns 1000, starttodaytime is 1000000, and a first start of 999000 gives istoday
        // false.
        if (StatDef.statmergemomentlist.size() > 0){
            try {
                timetocheck = StatDef.statmergemomentlist.get(0).getStartdate();
                if (timetocheck < starttodaytime){
                    istoday = false;
                }else {
                    istoday = true;
                }
            } catch (NumberFormatException e) {
                istoday = true;
            }
        }else{
            istoday = true;
        }

        // Yesterday's date needs both the preference and istoday false; any other combination
        // shows today's date.
        if (showprevday && !istoday){
            tv_headdate.setText(tools.getYesterdayDateString());
        }else {
            tv_headdate.setText(tools.getTodayDate());
        }

        bar.setVisibility(View.GONE);
        rl_progressbar.setVisibility(View.GONE);

        // After onStop has unregistered the receivers and cleared deregExpexted, they are
        // registered again here.
        if (!deregExpexted) {
            slocalBroadcastManager.registerReceiver(uiDriverUpdated,
                    new IntentFilter("com.belbelor.COUNTER_UPDATED"));
            slocalBroadcastManager.registerReceiver(uiSpinnerTimeUpdated,
                    new IntentFilter("com.belbelor.SPINNERTIMELINE_REFRESH"));
            deregExpexted = true;
        }

        isDraganddrop = tools.LoadBooleanProjectPreferences(mContext,"DRAGANDDROP");
        isTimesheet = tools.LoadBooleanProjectPreferences(mContext,"TIMESHEETENABLED");
        rl_setlist.setVisibility(View.VISIBLE);
        // The icons follow the stored ISTASKDESCRIPTION value, which the toggle saves.
        if (tools.LoadBooleanProjectPreferences(mContext,"ISTASKDESCRIPTION")){
            img_description.setVisibility(View.VISIBLE);
            img_subject.setVisibility(View.GONE);
        }else{
            img_description.setVisibility(View.GONE);
            img_subject.setVisibility(View.VISIBLE);
        }
        // StatDef.isFirstTime is cleared on every resume.
        StatDef.isFirstTime=false;
        curSize = StatDef.cursize;
        if (curSize>0){
            bar.setVisibility(View.GONE);
            rl_progressbar.setVisibility(View.GONE);
        }

        // Scrolls to StatDef.cursize and refreshes the adapter from the static list.
        mRecyclerView.smoothScrollToPosition(curSize);
        mAdapter.refreshAdapter(StatDef.statmergemomentlist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The exit item finishes with result code 126, which reaches the caller's onActivityResult
        // if this screen was started for a result. Other items return false, so default handling
        // continues.
        if (id == R.id.menu_exit) {
            setResult(126);
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Undoes the keep-screen-on flag added in onCreate and onResume.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Unregisters only while the receivers are registered, then clears the flag so onResume
        // re-registers them.
        if (deregExpexted) {
            localBroadcastManager.unregisterReceiver(uiDriverUpdated);
            localBroadcastManager.unregisterReceiver(uiSpinnerTimeUpdated);
            deregExpexted = false;
        }
    }

    /**
     * StartDragListener callback: starts dragging the given row through the ItemTouchHelper
     * attached with the current adapter.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back resets SCREEN_ID to 0 and still passes the event to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Handles com.belbelor.SPINNERTIMELINE_REFRESH by its TYPE extra. 1 toasts the success text
     * and leaves mProgressBarupdschedtime as it is, 0 toasts no-connection and hides it, 2 only
     * hides it, and 3 toasts not-updated and hides it; other values do nothing. A missing TYPE
     * defaults to 0 and is handled as no connection.
     */
    private BroadcastReceiver uiSpinnerTimeUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("TYPE", 0);

            if (type == 1){				//Notify Type
                String tsset = getResources().getString(R.string.taskscheduled_updated);
                Toast.makeText(mContext,tsset, Toast.LENGTH_SHORT).show();

            }else if (type == 0){				//Notify Type
                String tsset = getResources().getString(R.string.internetnoconn);
                Toast.makeText(mContext,tsset, Toast.LENGTH_SHORT).show();
                mProgressBarupdschedtime.setVisibility(View.GONE);
            }else if (type == 2){				//Notify Type
                mProgressBarupdschedtime.setVisibility(View.GONE);
            }else if (type == 3){				//Notify Type
                String tsset = getResources().getString(R.string.taskscheduled_notupdated);
                Toast.makeText(mContext,tsset, Toast.LENGTH_SHORT).show();
                mProgressBarupdschedtime.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Handles com.belbelor.COUNTER_UPDATED. A FROM extra of 1 (default 0) adds a new-task toast
     * and a scroll. Every broadcast runs GetMoments().updateTaskStatus, refreshes the adapter from
     * the static list, recomputes the header date as onResume does and hides the progress overlay.
     */
    private BroadcastReceiver uiDriverUpdated = new BroadcastReceiver(){
        @SuppressWarnings("unused")
        @Override
        public void onReceive(Context context, Intent intent){

            int type = intent.getIntExtra("FROM", 0);
            if (type == 1){
                tools.displayToast(context,getResources().getString(R.string.newtask));
            }

            if(intent.getAction().equals("TASKLIST_UPDATED")){

            }

            new GetMoments().updateTaskStatus(mContext);
            // The item count is read before the refresh, so with FROM 1 the scroll target is the
            // size the list had before this broadcast.
            int cnt = mAdapter.getItemCount();

            if (type == 1){
                mRecyclerView.smoothScrollToPosition(cnt);
            }

            mAdapter.refreshAdapter(StatDef.statmergemomentlist);

            // Same date check as onResume: an empty list or a NumberFormatException counts as
            // today.
            starttodaytime = (tools.getMidnightTime())*1000;
            if (StatDef.statmergemomentlist.size() > 0){
                try {
                    timetocheck = StatDef.statmergemomentlist.get(0).getStartdate();
                    if (timetocheck < starttodaytime){
                        istoday = false;
                    }else {
                        istoday = true;
                    }
                } catch (NumberFormatException e) {
                    istoday = true;
                }
            }else{
                istoday = true;
            }

            if (showprevday && !istoday){
                tv_headdate.setText(tools.getYesterdayDateString());
            }else {
                tv_headdate.setText(tools.getTodayDate());
            }
            bar.setVisibility(View.GONE);
            rl_progressbar.setVisibility(View.GONE);
        }
    };
}
