/*
 * Lets the user pick a timesheet activity from a two-column grid. The grid is built from
 * GetAllTimesheet3, with Driving and End of day entries added depending on the stored current
 * activity and screen id. A stored POPUPEXPIRED flag is cleared and closes the screen at once.
 * Otherwise a local broadcast with MOVMENT 6 announces the popup. Launch extras select timer mode,
 * which hides up navigation and starts a 30-second TimeCounter. If that counter expires, it
 * switches the stored activity to 30 unless it is already 30, records the change, plays a sound,
 * broadcasts the new activity and finishes.
 */
package com.belbelor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.TsactivityRecyclerAdapter;
import com.belbelor.model.Activityts3Display;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.utils.Logger;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class ActivityPopUpTimesheet extends AppCompatActivity {
	private static final String LOG_TAG = "ActivityPopUpTimesheet";
	int mRowtosend = 0;
	private RecyclerView recyclerView;
	private ArrayList<Activityts3Display> recyclerDataArrayList;
	boolean isTimer = false;
	int from = 0;
	int mTstaskid = 0;
	int mDaytime = 0;
	long mPoptime = 0;
	int mActivityid=0;
	Activity mActivity;
	Context mContext;
	Logger logger;
	/**
	 * Created with the instance but started only in timer mode: 30000 ms with 1000 ms ticks.
	 * onDestroy cancels it so a pending onFinish cannot run after the screen closes.
	 */
	TimeCounter timer1 = new TimeCounter(30000, 1000);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tsheet);
		recyclerView = (RecyclerView) findViewById(R.id.idactivity);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		mContext = this.getApplicationContext();
		//Check if is expired popup
		boolean isexpired = tools.LoadBooleanProjectPreferences(mContext, "POPUPEXPIRED");
		if (isexpired) {
			tools.SaveBooleanProjectPreferences(mContext, "POPUPEXPIRED",	false);
			// finish does not end onCreate, so the grid below is still built before the screen
			// closes.
			finish();
		}else{
			Intent intent1 = new Intent("com.belbelor.wktimer1");
			intent1.putExtra("MOVMENT", 6);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
		}
		if(StatDef.LOG_ENABLED){
			Logger.addRecordToLog("POPUP START TIMESTAMP: "+tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
		}
		//get the screenid
		int mScreenid = tools.LoadIntProjectPreferences(mContext, "SCREEN_ID");		
		Log.d(LOG_TAG,"SCREEN: "+mScreenid);

		recyclerDataArrayList = new ArrayList<Activityts3Display>();
		GetAllTimesheet3 gActivity = new GetAllTimesheet3();
		recyclerDataArrayList = gActivity.getAllActivityts3(mContext);
		// The default is the current time, which the TSPOPTIME extra replaces when extras are
		// present.
		mPoptime = System.currentTimeMillis();
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			from = 0;
			try {
				isTimer = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// With any extras present, from becomes 1, and keys that are absent read as false or
			// 0.
			try {
				isTimer = extras.getBoolean("TIMERON");
				mTstaskid = extras.getInt("TSTASKID");
				mPoptime = extras.getLong("TSPOPTIME");
				from = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//get the current activity id
		mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
		// Driving (id 3) is offered only when the stored activity id is 0, 27 or 28, and the list
		// is then re-sorted by activity id.
		if(mActivityid==0 || mActivityid ==27 ||mActivityid==28){
			Activityts3Display mDriveActivity = new Activityts3Display();
			mDriveActivity.setActivityid(3); // driving
			mDriveActivity.setActivity("Driving");
			mDriveActivity.setStandardvisible(true);
			mDriveActivity.setColorcode(0);
			mDriveActivity.setSequencenumber(0);
			mDriveActivity.setCategoryid(0);		
			recyclerDataArrayList.add(mDriveActivity);
			recyclerDataArrayList=tools.getSortedActivityByactivityid(recyclerDataArrayList);
		}
		//add END OF DAY only when an activity is set and not on screen 1
		if(mActivityid!=0 && mScreenid!=1){ 
			Activityts3Display mEODActivity = new Activityts3Display();
			mEODActivity.setActivityid(0); //END OF DAY
			mEODActivity.setActivity("End of day");
			mEODActivity.setStandardvisible(true);
			mEODActivity.setColorcode(0);
			mEODActivity.setSequencenumber(0);
			mEODActivity.setCategoryid(0);		
			recyclerDataArrayList.add(mEODActivity);
			recyclerDataArrayList=tools.getSortedActivityByactivityid(recyclerDataArrayList);
		}

		// from and mTstaskid are forwarded so the adapter knows how the popup was opened and for
		// which task.
		TsactivityRecyclerAdapter recyclerAdapter = new TsactivityRecyclerAdapter(
				recyclerDataArrayList, this, this, from, mTstaskid);
		
		// Two columns per row.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(recyclerAdapter);

		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		// In timer mode the up arrow is hidden, so the grid or the timeout decides how the screen
		// closes.
		if (isTimer) {
			actionBar.setDisplayHomeAsUpEnabled(false);
			timer1.start();
		} else {
			actionBar.setDisplayHomeAsUpEnabled(true);

		}
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Stored under the same keys used by the launching extras.
		savedInstanceState.putSerializable("TIMERON", isTimer);
		savedInstanceState.putSerializable("TSTASKID", mTstaskid);
		savedInstanceState.putSerializable("TSPOPTIME", mPoptime);
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.i(LOG_TAG, "ON STOP");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(LOG_TAG, "ON PAUSE");
	}
	@Override
	protected void onStart() {
		super.onStart();
		Log.i(LOG_TAG, "ON START");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown whether or not it was started.
		timer1.cancel();
	}
	
	/**
	 * An inner class, so it uses the outer activity's mContext, mTstaskid and resources.
	 */
	public class TimeCounter extends CountDownTimer {
		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			
				Timesheet20InsertUpdate ts1 = new Timesheet20InsertUpdate();
				String personid = tools.LoadProjectPreferences(mContext, "personid"); 
				String vehicleid = tools.LoadProjectPreferences(mContext, "vehicleid");

				// The unspecified label is used both for the locally saved name and for the
				// broadcast's MOVMENTNAME.
				String spc=getResources().getString(R.string.actunspecified);
				// if not already on the UNSPECIFIED activity ,change activity for unspecified
				if((tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID") !=30)){
					//insert into timesheet data base
					ts1.insertStartactiviy(30,	personid, mContext,1,
							1,mTstaskid);
					// préférence change in background activity id
					tools.SaveIntProjectPreferences(mContext, "WKACTIVITYID",	30);
					// insert into the history activity table
					ts1.InsertActivityHistoryDB(mContext,30,personid, System.currentTimeMillis(),0,vehicleid);
					// sauvegarder wkactivity en Local
					tools.setWkativityidname(mContext, 30,spc);
					if(StatDef.LOG_ENABLED){
						Logger.addRecordToLog("POPUP UNSPECIFIED SET TIMESTAMP: "+tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
					}
				}
				// Any failure to load or play the sound is only printed, and the broadcast and
				// finish still follow.
				try {
					Uri notification = Uri.parse("android.resource://"+getPackageName()+"/"+R.raw.ding);
					Ringtone r1 = RingtoneManager.getRingtone(getApplicationContext(), notification);
					r1.play();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// send local broadcast for display and refresh UI
				Intent intent2 = new Intent("com.belbelor.wktimer2");
				// This is sent even when the stored activity was already 30, so listeners refresh
				// in either case.
				intent2.putExtra("MOVMENT", 3);
				intent2.putExtra("MOVMENTID", 30);
				intent2.putExtra("MOVMENTNAME", spc);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent2);
			
			// The screen closes once the timeout has been handled.
			finish();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
       return super.onKeyDown(keyCode, event);
    }
}
