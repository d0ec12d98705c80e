/*
 * Lists the sensor values held in StatDef.sensorvalueList under a label showing the time of the
 * last sensor update. onCreate builds the toolbar, the label and the RecyclerView, and registers
 * uiSensorUpdated for local "com.belbelor.SENSORS_REFRESH" broadcasts. Each broadcast re-reads the
 * SENSORS_TIMESTAMP preference and hands the adapter a fresh copy of the list. onDestroy
 * unregisters the receiver, so updates stop once the activity is destroyed.
 */
package com.belbelor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.SensorAdapter;
import com.belbelor.utils.CustomLinearLayoutManager;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class ActivitySensors extends AppCompatActivity {

    Context mContext;


    private RecyclerView mRecyclerView;

    private RecyclerView.LayoutManager mLayoutManager;


    private SensorAdapter mAdapter;
    LocalBroadcastManager localBroadcastManager;
    TextView tv_lastvalueupdate;
    String mSensorstimestamp, mLastsensorsvaluedate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensors_scalf);
        mContext = getApplicationContext();
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);


        tv_lastvalueupdate = (TextView) findViewById(R.id.txt_lastsensors_upd);

        mSensorstimestamp = tools.LoadProjectPreferences(mContext, "SENSORS_TIMESTAMP");
        // tools.getStringDate reformats the stored timestamp with this pattern, giving day, month
        // name, year and time for the label.
        mSensorstimestamp =   tools.getStringDate(mSensorstimestamp , "dd MMMM yyyy - HH:mm:ss ");
        mLastsensorsvaluedate = "Last update: ".concat(mSensorstimestamp);
        tv_lastvalueupdate.setText(mLastsensorsvaluedate);
        this.mRecyclerView = (RecyclerView) findViewById(R.id.message_recycler_view);
        this.mLayoutManager = new CustomLinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);

        // The adapter starts on the shared StatDef list itself, while later refreshes pass it a
        // copy.
        this.mAdapter = new SensorAdapter(mContext, StatDef.sensorvalueList, ActivitySensors.this);
        this.mRecyclerView.setAdapter(this.mAdapter);


        // The toolbar's home arrow closes the activity.
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button action
                finish();
            }
        });
        IntentFilter intentFilterSENSOR = new IntentFilter("com.belbelor.SENSORS_REFRESH");
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // LocalBroadcastManager delivers only broadcasts sent within this app's own process.
        localBroadcastManager.registerReceiver(uiSensorUpdated,intentFilterSENSOR);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here stops later refresh broadcasts from updating the views of a destroyed
        // activity.
        localBroadcastManager.unregisterReceiver(uiSensorUpdated);
        super.onDestroy();
    }


    /**
     * Created as a field initialiser, so it already exists when onCreate registers it.
     * LocalBroadcastManager calls onReceive on the main thread, which lets it update the views
     * directly.
     */
    private BroadcastReceiver uiSensorUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSensorstimestamp = tools.LoadProjectPreferences(mContext, "SENSORS_TIMESTAMP");
            mSensorstimestamp =   tools.getStringDate(mSensorstimestamp , "dd MMMM yyyy - HH:mm:ss ");
            mLastsensorsvaluedate = getResources().getString(R.string.last_update).concat(mSensorstimestamp);
            tv_lastvalueupdate.setText(mLastsensorsvaluedate);
            // clone makes a shallow copy: the adapter gets its own list object, but the elements
            // are the same objects as in StatDef.sensorvalueList.
            ArrayList senArray = (ArrayList) StatDef.sensorvalueList.clone();
            mAdapter.refreshAdapter(senArray);

        }
    };

}
