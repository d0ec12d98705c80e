package com.belbelor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.fragment.AssetCompleteFragment;
import com.belbelor.fragment.FragmentAttachment;
import com.belbelor.fragment.FragmentDeliverySheet;
import com.belbelor.fragment.FragmentForm;
import com.belbelor.fragment.MapFragment;
import com.belbelor.fragment.PackageFragment;
import com.belbelor.fragment.RemarksFragment;
import com.belbelor.fragment.SignFragment;
import com.belbelor.model.Activityts3Display;
import com.belbelor.object.GetAllAsset;
import com.belbelor.object.GetAllDeliverySheet;
import com.belbelor.object.GetAllPackage;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.object.GetCustomStatus;
import com.belbelor.object.GetMoments;
import com.belbelor.utils.DatabaseOperation;
import com.belbelor.utils.GPSTracker;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.TaskCheckAttachment;
import com.belbelor.utils.TaskTruckDimensionsAsync;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ActivityTaskDetails extends AppCompatActivity implements MapFragment.UiMapListener, SignFragment.UiListener,PackageFragment.UiListenerP, AssetCompleteFragment.UiAssetTitle,
																			FragmentForm.UiListenerF, RemarksFragment.UiListenerR, FragmentDeliverySheet.UiListenerD { 


	private static final String EXTRA_DATA = ActivityTaskDetails.class.getPackage().getName() +".extra.DATA";
	private static final String EXTRA_PHOTOSELECTION = "EXTRAPHOTOSELECTION";
	private String mActivityname;
	private int mActivityid;
	public interface DimCallback { 
		void onTaskDone(); 
	}
	public interface UpDimCallback { 
		void onUpTaskDone();
	}
	private int activitytime, mLocaltaskid;
	Context mContext;
	private Button btnFinish, btnAccept, btnDecline;
	private RelativeLayout rlSview, rlCvview, rlayoutsection_activityday;
	private RelativeLayout  rlFinish, rlTasktimesheet, rlayoutbtn_setactivity, rlAccept, 
	rlEta, rlStartnavi, rlStartNotif, rlCat;
	private ImageButton btnAttach, btnPhoto;
	private Button btnDeclineAfterStart;
	FragmentManager fm;
	FragmentTransaction ft;
	private Intent hereintent3;
	private TextView tv_titlebar, tv_address, tv_plannedtime, tv_planneddate, tv_activityduration,
	tv_started, tv_taskdscription, tv_statusname, tv_statuscolor, tv_activityname;
	LinearLayout lay_btnbse;
	private String mTaskid = null, mLongitude = null, mLatitude = null, mViapoints = null, 
			mNotstarted, mTimestarted,
	mAddress, mHousenumber, mStreet, mZipcode, mCity, mCountry,
	mStatusname, mStatuscolorcode, mStatuscustomid, mTasksubject, mCustomstatus[], miIdinprogress;
	private int mPosition, mNexttype, mTotaloption;
	private String mAssetids, mDropoffs;
	String mTag;
	private boolean mIspackaging, mIsassettracking, mTaskIsAssetTracking,mDeregExpexted;
	private long mDv, mDeltaminus, mDeltaplus;
	private boolean mIsinprogress = false;
	private Fragment mFragment = null;
	ArrayList<AssetDisplay> assetListToSend = new ArrayList<AssetDisplay>();
	ArrayList<TaskDisplay> localtasklist = new ArrayList<TaskDisplay>();
	private GPSTracker gpstracker = null;
	String mOneOf[] = new String[7];
	ArrayList<MomentDisplay> timemom = new ArrayList<MomentDisplay>();
	ArrayList<TaskDisplay> tasklist = new ArrayList<TaskDisplay>();
	private boolean mIsattachment, hasTaskForm;
	private int formid;
	private boolean mIstimesheet;
	ArrayList<FormItemDisplay> formitemlist = new ArrayList<FormItemDisplay>();
	String mTimenow;
	private boolean mHasactivity;
	private int mActivitytype;
	private SharedPreferences mPrefs;
	private boolean isTimerrunning = false;
	int daytime, breaktime;
	LocalBroadcastManager localBroadcastManager;
	
	private List<Uri> mSelection;
	
	static final int REQUEST_PHOTO_ACTIVITY = 1;
	RelativeLayout rl_btn_wkpause, rl_btn_wkend, rl_btn_wkrestart, rl_startwkday, rl_startstopwkday;
	
	/**
	 * POSITION, INPROGRESS and TASKID are stored as Serializable and cast back in onCreate, so the
	 * put and the get must change together. The timesheet values are restored only when the
	 * timesheet is enabled.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putSerializable("POSITION", mPosition);
		savedInstanceState.putSerializable("INPROGRESS", mIsinprogress);
		savedInstanceState.putSerializable("TASKID", mLocaltaskid);
		savedInstanceState.putInt("DAYTIME", daytime);
		savedInstanceState.putInt("BREAKTIME", breaktime);
		savedInstanceState.putInt("ACTIVITYTIME", activitytime);
		savedInstanceState.putInt("ACTIVITYID", mActivityid);
		savedInstanceState.putString("ACTIVITYNAME", mActivityname);
		savedInstanceState.putBoolean("TIMERSTATUS", isTimerrunning);
		savedInstanceState.putBoolean("HASACTIVITY", mHasactivity);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.taskdetails_scrollview_scalf);
		// mContext is the application context and serves preferences, broadcasts and toasts;
		// dialogs are built with this activity instead.
		mContext = this.getApplicationContext();

		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		hereintent3 = new Intent(mContext, HereNaviActivity.class);
		gpstracker = new GPSTracker(mContext);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Cleared so that remarks typed on an earlier task do not carry over.
		StatDef.remarksTyped = "";

		mIsattachment = tools.LoadBooleanProjectPreferences(mContext, "ATTACHMENT");
		mIstimesheet =  tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED");
		
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(false);
		bar.setDisplayShowCustomEnabled(true);
		/** Go back */
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();	
			}
		});
		
		timemom.clear();
		
		tools.getNavigationBarSize(mContext);
		tv_titlebar = (TextView) findViewById(R.id.toolbar_title);
		tv_address = (TextView) findViewById(R.id.lbl_taskaddress);
		tv_plannedtime = (TextView) findViewById(R.id.lbl_tasktiming_hhmm);
		tv_planneddate = (TextView) findViewById(R.id.lbl_tasktiming_ggmmyy);
		tv_started = (TextView) findViewById(R.id.lbl_tasketa_hhmm);
		tv_taskdscription = (TextView) findViewById(R.id.txt_task_description);
		tv_statusname = (TextView) findViewById(R.id.txt_customstatus);
		tv_statuscolor = (TextView) findViewById(R.id.lbl_customsquare);
		rlSview = (RelativeLayout) findViewById(R.id.rlayout_nestedsview);
		rlCvview = (RelativeLayout) findViewById(R.id.rlayout_cvtaskdesc);
		rlFinish = (RelativeLayout) findViewById(R.id.panel_button_finish);
		rlAccept = (RelativeLayout) findViewById(R.id.panel_button_accept);
		rlStartnavi = (RelativeLayout) findViewById(R.id.rlayout_startnavi);
		rlStartNotif = (RelativeLayout) findViewById(R.id.rlayout_startnotification);
		rlTasktimesheet = (RelativeLayout) findViewById(R.id.rlayout_tasktimesheetsection);
		rlEta = (RelativeLayout) findViewById(R.id.task_eta_section);
		rlCat = (RelativeLayout) findViewById(R.id.rlayout_cvcategory);
		rl_btn_wkpause = (RelativeLayout) findViewById(R.id.btn_pause);
		rl_btn_wkend = (RelativeLayout) findViewById(R.id.btn_end);
		rl_btn_wkrestart = (RelativeLayout) findViewById(R.id.btn_restart);
		rl_startwkday = (RelativeLayout) findViewById(R.id.rlay_btn_startwkday);
		rl_startstopwkday = (RelativeLayout) findViewById(R.id.rlay_wkdaystartstop);
		rlayoutsection_activityday = (RelativeLayout) findViewById(R.id.section_activityday);
		rlayoutbtn_setactivity = (RelativeLayout) findViewById(R.id.rlay_btn_activity);
		lay_btnbse = (LinearLayout) findViewById(R.id.lay_btnbse);
		tv_activityname = (TextView) findViewById(R.id.lbl_activity_title);
		tv_activityduration = (TextView) findViewById(R.id.lbl_activity_duration);
		btnDecline = (Button) findViewById(R.id.btn_declinetask);
		btnAccept = (Button) findViewById(R.id.btn_accepttask);
		btnFinish = (Button) findViewById(R.id.btn_finishtask);
		btnAttach = (ImageButton) findViewById(R.id.taskattach_img_dx);
		btnPhoto = (ImageButton) findViewById(R.id.taskphoto_img_dx);
		btnDeclineAfterStart = (Button) findViewById(R.id.btn_finishdeclinetask);
		// Marks the receivers as registered so that onStop unregisters them only once. onStop
		// clears the flag, and onResume sets it again.
		mDeregExpexted = true;
		localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
		localBroadcastManager.registerReceiver(uiAttachUpdated,new IntentFilter("com.belbelor.ATTACHMENTCHECK"));
		localBroadcastManager.registerReceiver(uiTimerUpdated,new IntentFilter("com.belbelor.wktimer2"));
		
		if (mIstimesheet) {
			rlTasktimesheet.setVisibility(View.VISIBLE);
		}else{
			rlTasktimesheet.setVisibility(View.GONE);
		}

		if (mIsattachment) {
			btnAttach.setVisibility(View.VISIBLE);
			btnPhoto.setVisibility(View.VISIBLE);
		}else{
			btnAttach.setVisibility(View.GONE);
			btnPhoto.setVisibility(View.GONE);
		}

		if (savedInstanceState == null) {

			Bundle extras = getIntent().getExtras(); 
			if(extras == null) {
				mPosition= 0;
				mIsinprogress = false;
				mLocaltaskid = 0;
			} else {
				mPosition= extras.getInt("POSITION");
				mIsinprogress = extras.getBoolean("INPROGRESS");
				mLocaltaskid = extras.getInt("TASKID");
				GetAllTask getAllTask = new GetAllTask();
			}

			// The timer runs only when the timesheet is enabled.
			if (mIstimesheet) {
				timer.start();
				isTimerrunning = true;
			}

		} else {

			// A missing key makes the unboxing cast throw. The catch then leaves the fields at
			// their defaults, and the timesheet restore below is skipped.
			try {
				mPosition= (Integer)  savedInstanceState.getSerializable("POSITION");
				mIsinprogress = (Boolean) savedInstanceState.getSerializable("INPROGRESS");
				mLocaltaskid = (Integer) savedInstanceState.getSerializable("TASKID");

				if (mIstimesheet) {
					daytime = savedInstanceState.getInt("DAYTIME");
					breaktime = savedInstanceState.getInt("BREAKTIME");
					activitytime = savedInstanceState.getInt("ACTIVITYTIME");
					mActivityid = savedInstanceState.getInt("ACTIVITYID");
					mActivityname = savedInstanceState.getString("ACTIVITYNAME");
					isTimerrunning = savedInstanceState.getBoolean("TIMERSTATUS");
					mHasactivity =  savedInstanceState.getBoolean("HASACTIVITY");
					// The timer is restarted on restore whatever TIMERSTATUS held, and
					// isTimerrunning is forced to true.
					timer.start();
					isTimerrunning = true;
					setCurrentview(); 
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

		}

		/** Set current task id */
		Intent intent = new Intent("com.belbelor.tsset");
		intent.putExtra("TSTASKID", mLocaltaskid);
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		GetAllTask getAllTask = new GetAllTask();
		// Everything below reads row 0 of this list, so the task id must match a stored task; an
		// empty list throws IndexOutOfBoundsException.
		localtasklist = getAllTask.getTaskDetaildByTaskId(mContext, "ASC" , mLocaltaskid);

		/** Check if there is a task form available */
		if(localtasklist.get(0).getFormid() > 0 ){
			getAllTask.checkListTask1(mContext, 2);
		}

		StatDef.itemPos = mPosition;

		if(localtasklist.get(0).getIsattach()==false){
			btnAttach.setVisibility(View.GONE);
		}else{
			btnAttach.setVisibility(View.VISIBLE);
		}

		mAddress = " ";
		mStreet = "";
		mHousenumber = "";
		mCity = "";
		mZipcode = "";
		mCountry = "";

		try {
			if (localtasklist.get(0).getStatus() != 0){
				mStatuscustomid = String.valueOf(localtasklist.get(0).getStatus());
				GetCustomStatus getCustomStatus = new GetCustomStatus();
				mCustomstatus = getCustomStatus.GetStatusDetailsById(mContext, mStatuscustomid);
				// mCustomstatus holds the status name at [0] and the colour code at [1]. A colour
				// that Color.parseColor rejects leaves the colour square unset.
				try {
					int color = Color.parseColor(mCustomstatus[1]);
					tv_statuscolor.setBackgroundColor(color);
				} catch (Exception ce) {
					ce.printStackTrace();
				}
				tv_statusname.setText(mCustomstatus[0]);
				tv_statusname.setVisibility(View.VISIBLE);
				tv_statuscolor.setVisibility(View.VISIBLE);
			} else {
				mStatusname = "0";
				mStatuscolorcode = "0";
				tv_statusname.setVisibility(View.GONE);
				tv_statuscolor.setVisibility(View.GONE);
			}

			// A missing address part is stored as the text "null", not as a Java null. Example:
			// Main, 5, 1000, Town, NL gives "Main 5\n1000 Town NL".
			if (!localtasklist.get(0).getStreet().equals("null")) {
				mStreet = localtasklist.get(0).getStreet() + " ";
			}
			if (!localtasklist.get(0).getHousenumber().equals("null")) {
				mHousenumber = localtasklist.get(0).getHousenumber() + "\n";
			} else {
				// A missing house number still adds " \n", so the address keeps its line break.
				mHousenumber = " " + "\n";
			}

			if (!localtasklist.get(0).getCity().equals("null")) {
				mCity = localtasklist.get(0).getCity() + " ";
			}

			if (!localtasklist.get(0).getZipcode().equals("null")) {
				mZipcode = localtasklist.get(0).getZipcode() + " ";
			}

			if (!localtasklist.get(0).getCountry().equals("null")) {
				mCountry = localtasklist.get(0).getCountry();
			}

			mAddress = mStreet + mHousenumber + mZipcode + mCity + mCountry;

			if (mAddress.trim().equals("")) {

				mAddress = localtasklist.get(0).getSubject();
			}

		} catch (Exception ex) {
			mAddress = " ";
			ex.printStackTrace();

		}

		// Taken once at creation, so Accept shows this time rather than the moment of the click.
		mTimenow = Long.toString(System.currentTimeMillis());

		if (mIsinprogress == true) {
			rlAccept.setVisibility(View.GONE);
			rlFinish.setVisibility(View.VISIBLE);
			if (!localtasklist.get(0).getSmsnotificationnumber().equals("null")) {
				rlStartNotif.setVisibility(View.VISIBLE);
			}
			rlEta.setVisibility(View.VISIBLE);

		} else {

			rlAccept.setVisibility(View.VISIBLE);
			rlFinish.setVisibility(View.GONE);
			rlStartNotif.setVisibility(View.GONE);
			if(mIsattachment){
				rlEta.setVisibility(View.VISIBLE);
			}else{
				rlEta.setVisibility(View.GONE);
			}
			mNotstarted = getResources().getString(R.string.no);
			tv_started.setText(mNotstarted);

		}

		try {

			mTasksubject = localtasklist.get(0).getSubject();
			tv_titlebar.setText(Html.fromHtml(mTasksubject));
			tv_address.setText(mAddress);
			tv_plannedtime.setText(tools.getStringDate(localtasklist.get(0).getScheduledtime(), "HH:mm"));
			tv_planneddate.setText(tools.getStringDate(localtasklist.get(0).getScheduledtime(), "dd-MMM-yyyy"));
			tv_taskdscription.setText(localtasklist.get(0).getTask());
			mTimestarted = String.format("%d", localtasklist.get(0).getTimestarted());
            // Both 0 and this fixed value mean the task has not started yet.
            if(localtasklist.get(0).getTimestarted() == 0 || localtasklist.get(0).getTimestarted() == 1546300800000L){
			    tv_started.setText(mNotstarted);
            } else {
                tv_started.setText(tools.getStringDate(mTimestarted, "HH:mm"));
            }

		} catch (Exception e) {
			/** wait until fields are populated */
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}

		try {

			mDv = localtasklist.get(0).getScheduledtime();

		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		// Early and late tolerances in minutes around the scheduled time, used by Finish.
		mDeltaminus = localtasklist.get(0).getScheduledMinus();
		mDeltaplus = localtasklist.get(0).getScheduledPlus();

		mTaskid = Integer.toString(localtasklist.get(0).getTaskid());
		mTaskIsAssetTracking = localtasklist.get(0).getIsassets();

		if(mIsattachment){
			if(localtasklist.get(0).getIsattach()==false){
				btnAttach.setVisibility(View.GONE);

			}else{
				btnAttach.setVisibility(View.VISIBLE);
			}
			btnPhoto.setVisibility(View.VISIBLE);
			if(tools.IsInternet(mContext)){
				new TaskCheckAttachment().CheckTaskPhoto(mContext, mTaskid, false);
			}
		}

		GetAllPackage getAllPackage = new GetAllPackage();

		// Package lists are fetched only while the local package table is empty.
		if (getAllPackage.getCountAllPackage(mContext) == 0) {
			getAllPackage.checkListPackage(mContext, 1);
			getAllPackage.checkHistoryPackage(mContext, 1);
		}

		mLongitude = localtasklist.get(0).getLongitude();
		mLatitude =localtasklist.get(0).getLatitude();

		tools.SaveProjectPreferences(mContext, "task_lat", mLatitude);
		tools.SaveProjectPreferences(mContext, "task_long", mLongitude);

		mViapoints = localtasklist.get(0).getViapoints();
		miIdinprogress =  Integer.toString(localtasklist.get(0).getTaskid());

		GetAllDeliverySheet getAllDeliverySheet = new GetAllDeliverySheet();

		// The delivery step is on when at least one delivery sheet exists for this task.
		final int coeff = getAllDeliverySheet.getAllDeliveryForTaskid(mContext, mTaskid).size();

		if (coeff>0) {
			StatDef.setmTaskIsDelivery(true);
		} else
			StatDef.setmTaskIsDelivery(false);

		mIspackaging = localtasklist.get(0).getIspackaging();
		StatDef.setmTaskIsPackaging(mIspackaging);

		mIsassettracking = localtasklist.get(0).getIsassets();
		StatDef.setmTaskIsAsset(mIsassettracking);

		StatDef.setmTaskIsRemarks(localtasklist.get(0).getIsremark());
		StatDef.setmTaskIsSignature(localtasklist.get(0).getIssignature());

		formid = localtasklist.get(0).getFormid();

		if (formid > 0) {
			StatDef.hasTaskForm = true;
		} else {
			StatDef.hasTaskForm = false;
		}

		// Step numbering for the finish flow. Slot 0 is the first screen, and slots 1 to 6
		// (packaging, assets, delivery sheet, form, remarks, signature) hold that step's number,
		// or "0" when the step is off. Example: with packaging and remarks on, mOneOf[1]="2",
		// mOneOf[5]="3" and mTotaloption is 3.
		mTotaloption = 1; /** starts from one, the first => next */

		if (StatDef.ismTaskIsPackaging() == true && tools.LoadBooleanProjectPreferences(mContext, "PACKAGINGENABLED")){
			mTotaloption = mTotaloption+1;
			mOneOf[1] = Integer.toString(mTotaloption);
		}else {
			mOneOf[1] = "0";
		}
		if (StatDef.ismTaskIsAsset()  && tools.LoadBooleanProjectPreferences(mContext, "ASSETSENABLED")){
			mTotaloption = mTotaloption+1;
			mOneOf[2] = Integer.toString(mTotaloption);
		}else {
			mOneOf[2] = "0";
		}

		if (StatDef.ismTaskIsDelivery() == true){
			mTotaloption = mTotaloption+1;
			mOneOf[3] = Integer.toString(mTotaloption);
		}else {
			mOneOf[3] = "0";
		}

		if (StatDef.hasTaskForm == true){
			mTotaloption = mTotaloption+1;
			mOneOf[4] = Integer.toString(mTotaloption);
		}else {
			mOneOf[4] = "0";
		}

		if (StatDef.ismTaskIsRemarks() == true){
			mTotaloption = mTotaloption+1;
			mOneOf[5] = Integer.toString(mTotaloption);
		}else {
			mOneOf[5] = "0";
		}

		if (StatDef.ismTaskIsSignature() == true){
			mTotaloption = mTotaloption+1;
			mOneOf[6] = Integer.toString(mTotaloption);
		}else{
			mOneOf[6] = "0";
		}

		// This shares the array itself with StatDef rather than a copy, so later writes to the
		// mOneOf field are seen through StatDef.arrOneOf.
		StatDef.arrOneOf = mOneOf;

		float noOfPixels = (float) tools.convertDpToPixel(80);
		tools.MisureAndSetHeightLayout2(mContext, rlSview, rlCvview, noOfPixels );

		btnDecline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The decline status "7" is saved and queued before branching. Without a remarks
				// step the activity simply closes.
				performOperation(mTaskid,"7");
				addToqueue(mTaskid,"7");

				if (StatDef.ismTaskIsRemarks() == true){

					mNexttype = 7;

					mTotaloption = mTotaloption + 0;
					mOneOf[0] = Integer.toString(mTotaloption);

					StatDef.reloadTimer = true;
					rlAccept.setVisibility(View.GONE);
					rlFinish.setVisibility(View.VISIBLE);
					// This local array shadows the field. Slot 0 "1" lets onButtonClicked act, and
					// mNexttype 7 opens the remarks screen.
					String[] mOneOf = {"0","0","0","0","0"};
					
					mOneOf[0] = "1";
					mOneOf[1] = "0";

					onButtonClicked(mTaskid,"7",mOneOf);

				} else {
					finish();
				}

			}
		});

		btnDeclineAfterStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				performOperation(mTaskid,"7");
				addToqueue(mTaskid,"7");

				if (StatDef.ismTaskIsRemarks() == true){

					mNexttype = 7;

					mTotaloption = mTotaloption + 0;
					mOneOf[0] = Integer.toString(mTotaloption);

					StatDef.reloadTimer = true;
					rlAccept.setVisibility(View.GONE);
					rlFinish.setVisibility(View.VISIBLE);
					String[] mOneOf = {"0","0","0","0","0"};
					
					mOneOf[0] = "1";
					mOneOf[1] = "0";

					onButtonClicked(mTaskid,"7",mOneOf);

				} else {
					finish();
				}

			}
		});

		/** Here the manage of Accept button  */
		btnAccept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Accept moves the task to status "2" through onButtonClicked and switches the
				// panels to the finish state.
				StatDef.reloadTimer = true;
				mIsinprogress = true;
				rlAccept.setVisibility(View.GONE);
				rlFinish.setVisibility(View.VISIBLE);

				String customer = localtasklist.get(0).getSmsnotificationnumber();

				if (!localtasklist.get(0).getSmsnotificationnumber().equals("null")){
					rlStartNotif.setVisibility(View.VISIBLE);
				}				
				rlEta.setVisibility(View.VISIBLE);

				try{
                    if (localtasklist.get(0).getTimestarted() == 0 || localtasklist.get(0).getTimestarted() == 1546300800000L) {
                        tv_started.setText(tools.getStringDate(mTimenow, "HH:mm"));
                    }
				}catch(Exception e){
					tv_started.setText(tools.getStringDate(mTimenow, "HH:mm"));
				}

				String[] mOneOf = {"0","0","0","0","0"};

				// ID_INPROGRESS is set on accept and on navigation, and reset to "0" by Finish.
				tools.SaveProjectPreferences(mContext.getApplicationContext(),
																		 "ID_INPROGRESS", miIdinprogress);

				mOneOf[0] = "1";
				mOneOf[1] = "0";
				
				onButtonClicked(mTaskid, "2", mOneOf);

			}
		});

		String text1 = getResources().getString(R.string.task_finish);
		String text = "";
		
		if (mTotaloption == 1) {
			text = text1;
						
		} else {
			text = getResources().getString(R.string.next).toString();
		}
		
		String tempOption = Integer.toString(mTotaloption);
		StatDef.sTotaloption = tempOption;
		
		// Builds the label from the step count. With three steps the label is the "next" string
		// followed by "(1/3)"; with no extra steps it is the finish string followed by "(1/1)".
		btnFinish.setText(text.concat("(1/").concat(tempOption).concat(")"));

		/** Here the Finish button  */
		btnFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StatDef.reloadTimer = true;
                tools.SaveProjectPreferences(mContext.getApplicationContext(),
                                                "ID_INPROGRESS", "0");

				long thesoldminus;
				long thesoldplus;

				// The tolerances are in minutes and are converted to milliseconds. Example:
				// scheduled 10:00 with minus 15 and plus 30 gives a window from 09:45 to 10:30.
				thesoldminus = mDv - (mDeltaminus*60*(1000));
				thesoldplus = mDv + (mDeltaplus*60*(1000));

				StatDef.thresoldminus = thesoldminus;
				StatDef.thresoldplus = thesoldplus;

				String[] mOneOf = {"0","0","0","0","0"};
				
				mOneOf[0] =  "1";
				boolean hasPackagig  = tools.LoadBooleanProjectPreferences(mContext, "PACKAGINGENABLED");
				boolean hasTracking = tools.LoadBooleanProjectPreferences(mContext, "ASSETSENABLED");
				
				// Picks the first enabled step in a fixed order: packaging, assets, delivery,
				// form, remarks, signature. Packaging and assets also need their project switches
				// on. If none applies, mNexttype keeps its earlier value, and 0 reaches the
				// default branch of onButtonClicked, which closes the task.
				if(mIspackaging  && hasPackagig){
					mOneOf[1] = "1";
					mOneOf[2] = mTaskid;
					mOneOf[3] = Integer.toString(StatDef.itemPos);
					mNexttype = 1;
				} else if (mIsassettracking && hasTracking){
					mOneOf[1] = "2";
					mOneOf[2] = mTaskid;
					mOneOf[3] = Integer.toString(StatDef.itemPos);
					mNexttype = 2;
				} else if (StatDef.ismTaskIsDelivery() == true){
					mOneOf[1] = "3";
					mOneOf[2] = mTaskid;
					mOneOf[3] = Integer.toString(StatDef.itemPos);
					mNexttype = 3;
				} else if (StatDef.hasTaskForm == true){
					mOneOf[1] = "4";
					mOneOf[2] = mTaskid;
					mOneOf[3] = Integer.toString(StatDef.itemPos);
					mNexttype = 4;
				} else if (StatDef.ismTaskIsRemarks() == true) {
					mOneOf[1] = "5";
					mOneOf[2] = mTaskid;
					mOneOf[3] = Integer.toString(StatDef.itemPos);
					mNexttype = 5;
				} else if (StatDef.ismTaskIsSignature() == true) {
					mOneOf[1] = "6";
					mOneOf[2] = mTaskid;
					mOneOf[3] = Integer.toString(StatDef.itemPos);
					mNexttype = 6;
				}

				// All three branches post status "3" the same way; only StatDef.isOnTime differs.
				// Finishing exactly on either threshold counts as not on time.
				if (System.currentTimeMillis() <= thesoldminus) {
					onButtonClicked(mTaskid, "3", mOneOf);
					StatDef.isOnTime = false;
				} else if (System.currentTimeMillis() >= thesoldplus) {
					onButtonClicked(mTaskid, "3", mOneOf);
					StatDef.isOnTime = false;
				} else if (System.currentTimeMillis() < thesoldplus
						&& System.currentTimeMillis() > thesoldminus) {

					onButtonClicked(mTaskid, "3", mOneOf);
					StatDef.isOnTime = true;
				}

			}
		});

		/** Here the open Attachment button  */
		btnAttach.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				StatDef.whichExit = 1;
				mFragment = new FragmentAttachment();
				mTag = "attachment";
				fm = getSupportFragmentManager();
				ft = fm.beginTransaction();
				Fragment someFragment = getSupportFragmentManager().findFragmentByTag(mTag);

				// The attachment fragment is added only if one with the same tag is not already
				// present, so repeated taps do not stack copies.
				if (someFragment == null){
					mFragment = new FragmentAttachment();
					ft.replace(R.id.frame_container, mFragment, mTag);
					ft.addToBackStack(mTag);
					ft.commit();

				}
			}
		});
		
		btnPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(mContext, ActivityPhoto.class);
				
				if (mTaskid != null) {
					i.putExtra(EXTRA_DATA, mTaskid);
				}
				if (mSelection != null) {
					// The selection is copied into a LinkedList so the extra can go through the
					// Serializable putExtra overload, since List itself is not Serializable.
					i.putExtra(EXTRA_PHOTOSELECTION, new LinkedList<Uri>(mSelection));
				}
				
				startActivityForResult(i, REQUEST_PHOTO_ACTIVITY);

			}
		});

		/** Here the Navi button  */
		rlStartnavi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tools.SaveProjectPreferences(mContext.getApplicationContext(),
											 "ID_INPROGRESS", miIdinprogress);

				onButtonNavClicked(mViapoints, mLongitude, mLatitude, mTaskid, mAddress);

			}
		});

		/**  Here the ETA button  */
		rlStartNotif.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Toast toast = Toast.makeText(mContext, "Selected Start notification", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			}
		});
		
		/**  INIZIO GESTIONE ACTIVITY  TIMESHEET */
		GetAllTimesheet3 getAllTimesheet3 = new GetAllTimesheet3();
ArrayList<Activityts3Display> activityts3Displays = new ArrayList<Activityts3Display>();

activityts3Displays = getAllTimesheet3.getAllActivityts3(mContext);

mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");

		String activityname = tools.LoadProjectPreferences(mContext, "WKACTIVITYNAME");
		tv_activityname.setText(activityname);
		// More than one activity row is needed; a single row counts as having no activities.
		if(activityts3Displays.size()>1) {
			
			mHasactivity = true;
		}else {
			mHasactivity = false;
		}

		/** Here the START WKDAY button  */
		rl_startwkday.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With activities, starting the day goes through the popup (type 4); without them,
				// the day starts directly as type 1.
				if(mHasactivity) {
					tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 4);
					Animation anim1 = new AlphaAnimation(0.3f, 1.0f);
					anim1.setDuration(250); //You can manage the blinking time with this parameter
					v.startAnimation(anim1);
					startpopupactivity(mContext, mLocaltaskid); 
				}else {
					rl_startwkday.setVisibility(View.GONE);
					rl_startstopwkday.setVisibility(View.VISIBLE);
					tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 1);
					Timesheet20InsertUpdate ts = new Timesheet20InsertUpdate();
	
				ts.insertStartactiviy(
							2, 
							tools.LoadProjectPreferences(mContext, "personid"), 
							mContext, 1, 0, (int)mLocaltaskid);
				}
			}
		});
		
		/** Here activity Day Button */
		rlayoutbtn_setactivity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Animation anim1 = new AlphaAnimation(0.3f, 1.0f);
				anim1.setDuration(250); //You can manage the blinking time with this parameter
				v.startAnimation(anim1);
				startpopupactivity(mContext, mLocaltaskid); 
				
				
			}
		});

		/** Here the PAUSE button  */
		rl_btn_wkpause.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Timesheet20InsertUpdate ts = new Timesheet20InsertUpdate();
				

				ts.insertStartactiviy(
							1, 
							tools.LoadProjectPreferences(mContext, "personid"), 
							mContext, 1, 0, (int)mLocaltaskid);
				
				
				rl_btn_wkpause.setVisibility(View.GONE);
				rl_btn_wkrestart.setVisibility(View.VISIBLE);
				tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 2);
				
			}
		});
		
		/** Here the RESTART button  */
		rl_btn_wkrestart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
	
				Timesheet20InsertUpdate ts = new Timesheet20InsertUpdate();
				

				ts.insertStartactiviy(
							2, 
							tools.LoadProjectPreferences(mContext, "personid"), 
							mContext, 1, 0, (int)mLocaltaskid);
				
				rl_btn_wkpause.setVisibility(View.VISIBLE);
				rl_btn_wkrestart.setVisibility(View.GONE);
				tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 3);
			}
		});
		
		/** Here the END button  */
		rl_btn_wkend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The day can end only from started (1) or restarted (3); while paused (2) a toast
				// is shown instead. Ending resets the type to 0.
				if((tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 1)
				|| tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE") == 3){
				
					Timesheet20InsertUpdate ts = new Timesheet20InsertUpdate();
					
	
					ts.insertStartactiviy(
								2, 
								tools.LoadProjectPreferences(mContext, "personid"), 
								mContext, 2, 0, (int)mLocaltaskid);
					
					rl_startwkday.setVisibility(View.VISIBLE);
					rl_startstopwkday.setVisibility(View.GONE);
					tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
				}else {
					String text2 = getResources().getString(R.string.youarepaused);
					Toast toaster = Toast.makeText(mContext, text2, Toast.LENGTH_LONG);
					toaster.setGravity(Gravity.CENTER, 0, 0);
					toaster.show();
				}
				
			}
		});

	} /** End of onCreate */

	/**
	 * Request code 100 is matched in onActivityResult, which shows the chosen activity name.
	 */
	private void startpopupactivity(Context context, int localtaskid) {
		/** This is the manage of activity in workday */
		Intent intent = new Intent(context, ActivityPopUpTimesheet.class);
		intent.putExtra("TIMERON", false);
		intent.putExtra("TSTASKID",localtaskid);
		startActivityForResult(intent, 100); 
	}
	
	/**
	 * Rebuilds the workday controls from WKACTIVITYTYPE. When activities exist, the stored type is
	 * overridden: 0 if no activity is chosen, otherwise 4.
	 */
	public void setCurrentview() {
		mActivitytype = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYTYPE");
		if(mHasactivity && mActivityid == 0) {
			mActivitytype = 0;
			tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 0);
		}else if(mHasactivity && mActivityid != 0) {
			mActivitytype = 4;
			tools.SaveIntProjectPreferences(mContext, "WKACTIVITYTYPE", 4);
		}else if(mHasactivity) {
			mActivitytype = 4;
		}
		switch(mActivitytype) { // 0 initial, 1=start , 2 = pause, 3 = restart, 4= activity
		case 0:
			/** Walkday not started */
				rl_startwkday.setVisibility(View.VISIBLE);
				rl_startstopwkday.setVisibility(View.GONE);
				break;		
		case 1:
			/** Walkday started */
			rl_startwkday.setVisibility(View.GONE);
			rl_startstopwkday.setVisibility(View.VISIBLE);
			rlayoutsection_activityday.setVisibility(View.GONE);
			break;
		case 2: 
			/** Walkday paused */
			rl_startwkday.setVisibility(View.GONE);
			rl_startstopwkday.setVisibility(View.VISIBLE);
			rl_btn_wkpause.setVisibility(View.GONE);
			rl_btn_wkrestart.setVisibility(View.VISIBLE);
			rlayoutsection_activityday.setVisibility(View.GONE);
			lay_btnbse.setVisibility(View.VISIBLE);
			
			break;
		case 3: 
			/** Walkday restarted */
			rl_startwkday.setVisibility(View.GONE);
			rl_btn_wkpause.setVisibility(View.VISIBLE);
			rl_btn_wkrestart.setVisibility(View.GONE);
			rl_startstopwkday.setVisibility(View.VISIBLE);
			rlayoutsection_activityday.setVisibility(View.VISIBLE);
			lay_btnbse.setVisibility(View.VISIBLE);
	
			break;
		case 4: 
			/** Activity running */
			rl_btn_wkpause.setVisibility(View.GONE);
			rl_btn_wkrestart.setVisibility(View.GONE);
			rl_startstopwkday.setVisibility(View.VISIBLE);
			rl_startwkday.setVisibility(View.GONE);
			lay_btnbse.setVisibility(View.GONE);
			rlayoutsection_activityday.setVisibility(View.VISIBLE);
			
			break;
		}
	}
	


	@Override
	protected void onResume() {
		/** Restart timer if needed */
		if (mIstimesheet){
			if(!isTimerrunning) {
			
				timer.start();
				mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
				
			}
		}
		
    	super.onResume(); 
    	setCurrentview();
    	gpstracker = new GPSTracker(mContext);
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	// After onStop, both receivers are registered again under their actions.
    	if(!mDeregExpexted){
			localBroadcastManager.registerReceiver(uiAttachUpdated,new IntentFilter("com.belbelor.ATTACHMENTCHECK"));
			localBroadcastManager.registerReceiver(uiTimerUpdated,new IntentFilter("com.belbelor.wktimer2"));
			mDeregExpexted = true;
    	}
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_task, menu);
		return true;
	}

	/**
	 * Here the onButtonNavClicked Navi
	 * */
	public void onButtonNavClicked(String viapoints, String longitude, String latitude, String taskid, String mAddress) {

		// Only the exact strings "null" and "0.0" are rejected, so "0" or an empty string passes
		// through.
		if (longitude.equals("null") || latitude.equals("null")
			|| (longitude.equals("0.0")) ||  (latitude.equals("0.0")) ) {
			showNoCoordinate("Navigation not allowed");
		} else {
			// PREF_NAVI selects the navigator, 0 to 7; any other value does nothing. Each branch
			// checks with queryIntentActivities that the target app can handle the intent, and
			// otherwise opens its store page.
			final int navcode = mPrefs.getInt("PREF_NAVI", 0); 
			String[] mOneOf = {"0","0","0","0","0"};
			mOneOf[0] =  "1";
			String msg_obj = "";

			switch (navcode) {

			case 0: 

				Intent i = null;
				String uri = "google.navigation:q= " + latitude + "," + longitude;

				i = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri));

				i.setPackage("com.google.android.apps.maps");
				PackageManager manager0 = getPackageManager();
				List<ResolveInfo> infos = manager0.queryIntentActivities(i, 0);
				if (infos == null || infos.size() == 0) {
					i = new Intent(android.content.Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));

				} else {
					i.setData(Uri.parse(uri));
					i.setAction(Intent.ACTION_VIEW);
				}
				startActivity(i);

				break;

			case 1:

				Intent intent2;
				String uri22 = "http://com.sygic.aura/coordinate" + viapoints
						+ longitude + "|" + latitude + "|drive";

				// Via points go directly before the destination. An empty or "null" value gives
				// the plain form "coordinate|lon|lat|drive", with longitude before latitude.
				if (viapoints.equals("null") || viapoints.equals(""))

				{

					uri22 = "com.sygic.aura://coordinate" + "|" + longitude
							+ "|" + latitude + "|drive";

				} else {
					uri22 = "com.sygic.aura://coordinate" + viapoints
							+ longitude + "|" + latitude + "|drive";

				}

				intent2 = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri22));

				intent2.setPackage("com.sygic.truck");
				PackageManager manager1 = getPackageManager();
				List<ResolveInfo> infos1 = manager1.queryIntentActivities(
						intent2, 0);
				if (infos1 != null && infos1.size() != 0) {

					intent2.setData(Uri.parse(uri22));
					intent2.setPackage("com.sygic.truck");
					intent2.setAction(Intent.ACTION_VIEW);

				} else {
					intent2 = new Intent(android.content.Intent.ACTION_VIEW);
					intent2.setData(Uri.parse("market://details?id=com.sygic.truck"));
				}
				startActivity(intent2);

				break;

			case 2:

				Intent intent100 = null;

				intent100 = new Intent(
						"ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
				intent100.setPackage("ru.yandex.yandexnavi");
				PackageManager manager100 = getPackageManager();
				List<ResolveInfo> infos100 = manager100.queryIntentActivities(
						intent100, 0);

				if (infos100 == null || infos100.size() == 0) {

					intent100 = new Intent(android.content.Intent.ACTION_VIEW);
					intent100
							.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
				} else {
					intent100.putExtra("lat_to", latitude);
					intent100.putExtra("lon_to", longitude);
				}
				startActivity(intent100);
				break;

			case 3:

				Intent i2 = null;
				String uri300 = "google.navigation:q= " + mAddress;

				i2 = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri300));
				i2.setPackage("com.tomtom.gplay.navapp");

				PackageManager manager10 = getPackageManager();
				List<ResolveInfo> infos10 = manager10.queryIntentActivities(i2,
						0);
				if (infos10 != null && infos10.size() != 0) {

					i2.setData(Uri.parse(uri300));
					i2.setAction(Intent.ACTION_VIEW);

				} else {

					i2 = new Intent(android.content.Intent.ACTION_VIEW);
					i2.setData(Uri.parse("market://details?id=com.tomtom.gplay.navapp"));

				}
				startActivity(i2);

				break;

			case 4:

				// This needs AVAILABLE_CHANNELS to be at least 0. Channel type 1 hands off to the
				// maps app; type 2 uses HereNaviActivity, which requires internet and GPS.
				if (tools.LoadIntProjectPreferences(mContext, "AVAILABLE_CHANNELS") > -1
						&& tools.LoadIntProjectPreferences(mContext,"CHANNEL_TYPE") == 1) {
					String uri44 = "google.navigation:q= " + latitude + ","
							+ longitude;

					Intent i44 = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse(uri44));
					i44.setPackage("com.google.android.apps.maps");
					PackageManager manager44 = getPackageManager();
					List<ResolveInfo> infos44 = manager44
							.queryIntentActivities(i44, 0);
					if (infos44 == null || infos44.size() == 0) {
						i44 = new Intent(android.content.Intent.ACTION_VIEW);
						i44.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
					} else {
						i44.setData(Uri.parse(uri44));
						i44.setAction(Intent.ACTION_VIEW);
					}
					startActivity(i44);

				} else if (tools.LoadIntProjectPreferences(mContext, "AVAILABLE_CHANNELS") > -1
						&& tools.LoadIntProjectPreferences(mContext,
								"CHANNEL_TYPE") == 2) {

					if (tools.IsInternet(mContext)) {

						if (StatDef.gpsenabled) {
							StatDef.isnavistarted = false;

							hereintent3.putExtra("lat_to", latitude);
							hereintent3.putExtra("lon_to", longitude);

							// Vehicle type 0 fetches the truck dimensions first and starts
							// navigation from the confirm dialog; other types start navigation at
							// once.
							if (mPrefs.getInt("PREF_MAPVEHICLETYPE", 0) == 0) {
								
								getTruckDimensions(mContext);

							} else {
								startActivity(hereintent3);
							}

						} else {
							showEnableGpsDialog(
									"GPS settings",
									"GPS is not enabled. Do you want to go to settings menu?");
						}

					} else {

						String title = mContext.getResources().getString(
								R.string.here_map_navi);
						String text = mContext
								.getResources()
								.getString(R.string.here_dlgofflinemessagetext);
						tools.showGenericDialog(mContext,
								ActivityTaskDetails.this, title, text);
					}

				} else if (tools.LoadIntProjectPreferences(mContext,
						"CHANNEL_TYPE") == 2) {
					msg_obj = "GPS-Buddy Driver app channels not available";
					tools.displayToast(mContext, msg_obj);
				}
			 
				break;

			case 5:

				String uri420 = "https://waze.com/ul?ll=" + latitude + ","
						+ longitude + "&navigate=yes";

				Intent i6 = new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(uri420));
				i6.setPackage("com.waze");

				PackageManager manager6 = getPackageManager();
				List<ResolveInfo> infos420 = manager6.queryIntentActivities(i6,
						0);
				if (infos420 != null && infos420.size() != 0) {

					i6.setData(Uri.parse(uri420));
					i6.setAction(Intent.ACTION_VIEW);

				} else {
					i6 = new Intent(android.content.Intent.ACTION_VIEW);
					i6.setData(Uri.parse("market://details?id=com.waze"));
				}
				startActivity(i6);

				break;
				
			case 6:

				String uri421 = "geo:" + latitude + "," + longitude;

				Intent i7 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri421));
				i7.setPackage("nl.flitsmeister.flux");
				PackageManager manager7 = mContext.getPackageManager();
				List<ResolveInfo> infos421 = manager7.queryIntentActivities(i7, 0);
				if (infos421 != null && infos421.size() != 0) {

					i7.setData(Uri.parse(uri421));

				} else {
					i7 = new Intent(android.content.Intent.ACTION_VIEW);
					i7.setData(Uri.parse("market://details?id=nl.flitsmeister.flux"));
				}
				startActivity(i7);
				break;
				
			case 7:

				String uri422 = "geo:" + latitude + "," + longitude;

				Intent i8 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri422));
				i8.setPackage("com.alk.copilot.mapviewer");
				PackageManager manager8 = mContext.getPackageManager();
				List<ResolveInfo> infos422 = manager8.queryIntentActivities(i8, 0);
				if (infos422 != null && infos422.size() != 0) {

					i8.setData(Uri.parse(uri422));

				} else {
					i8 = new Intent(android.content.Intent.ACTION_VIEW);
					i8.setData(Uri.parse("market://details?id=com.alk.copilot.mapviewer"));
				}
				startActivity(i8);
				break;
			}
		}

	}

	/**
	 * Here the Manage of the different action or classes
	 * (mNexttype) 1=Package 2=Assets 3=Deliverysheet 4=Form 5=Remarks 6=Signature
	 * 7=Remarks after decline, otherwise finish
	 * */
	public void onButtonClicked(String taskid, String taskstatus, String[] mOneOf) {

		// mOneOf[0] must parse as an integer; only "1" leads to any action. Status "2" (accept) is
		// only saved and queued, and no step screen opens.
		if (Integer.parseInt(mOneOf[0]) == 1) {

			if ("2".equals(taskstatus)) {
				performOperation(taskid,taskstatus);
				addToqueue(taskid,taskstatus);
				
			} else {

			StatDef.isTaskCompleted = false;
			System.gc();
			Bundle args = new Bundle();
			int position = tools.getItempositionfromTaskid(mContext, taskid);
			args.putInt("position", position);
			args.putString("fromfragment", "taskall");
			args.putInt("taskid", Integer.parseInt(taskid));
			args.putString("taskstatus", taskstatus);
			args.putBoolean("isAssetTracking", mTaskIsAssetTracking);
			
			// mNexttype selects the step fragment. 7 is the remarks step reached after a decline;
			// any other value saves the status, queues it and closes the activity.
			switch (mNexttype) {
			case 1:
				mFragment = null;
				mFragment = new PackageFragment();
				mFragment.setArguments(args);
				mTag = "package";
				break;
			case 2:
				mFragment = null;
				mFragment = new AssetCompleteFragment();
				mFragment.setArguments(args);
					mTag = "asset";
				break;
			case 3:
				mFragment = null;
				mFragment = new FragmentDeliverySheet();
				mFragment.setArguments(args);
					mTag = "deliverysheet";
				break;
			case 4:
				mFragment = null;
				mFragment = new FragmentForm();
				mFragment.setArguments(args);
					mTag = "form";
				break;
			case 5:
				mFragment = null;
				mFragment = new RemarksFragment();
				mFragment.setArguments(args);
					mTag = "remarks";
				break;
			case 6:
				mFragment = null;
				mFragment = new SignFragment();
				mFragment.setArguments(args);
					mTag = "signature";
				break;
			case 7:
				mFragment = null;
				mFragment = new RemarksFragment();
				mFragment.setArguments(args);
					mTag = "remarks";
				break;
				default:
					performOperation(taskid,taskstatus);
					addToqueue(taskid,taskstatus);
					finish();
					return;
			}

			StatDef.whichExit = 1;
			// Step screens open only while StatDef.gpsenabled is set. Otherwise the GPS dialog is
			// shown, and its first button closes the activity.
			if (StatDef.gpsenabled) {

				if (mFragment != null) {
					/** there is a fragment available, try to start it  */
					fm = getSupportFragmentManager();
					ft = fm.beginTransaction();
					View v = (View) findViewById(R.id.frame_container);
					ft.replace(v.getId(), mFragment, mTag);
					ft.addToBackStack(mTag);
					ft.commit();
					

				} else {
					Log.e("MainSlide", "Error in creating fragment");
				}
			} else{
				showEnableGpsDialog("GPS settings", "GPS is not enabled. Do you want to go to settings menu?");	
			}
			}
		}

	}

	/**
	 * Here the addToqueue
	 * */
	public void addToqueue(String taskid, String taskstatus) {

		// Queues an event row with eventid "2". fld4 and fld7 come from two separate clock reads,
		// so they can differ by a few milliseconds.
		long timestamp = System.currentTimeMillis();

		ContentValues values = new ContentValues();

		values.put("eventid", "2");
		values.put("fld5", tools.LoadProjectPreferences(getApplicationContext(),
				"vehicleid"));
		values.put("fld2", taskid);
		values.put("fld3", tools.LoadProjectPreferences(getApplicationContext(),
				"senderid"));
		values.put("fld4", System.currentTimeMillis());
		values.put("fld6", taskstatus);
		values.put("fld7", Long.toString(timestamp));
		values.put("fld8", "0");
		values.put("fld11", "0");
		values.put("fld9", "0");
		values.put("fld12", "0");
		values.put("fld10", "0");
		getContentResolver().insert(
				BelbeLorContentProvider.CONTENT_URI_EVENT, values);

	}

	/**
	 * Here the performOperation Method
	 * */
	public synchronized void performOperation(String id, String taskstatus) {

		String[] mQueryarg = new String[] {id};

		ContentValues values = new ContentValues();

		values.put("taskstatus", taskstatus);
		// On accept, timestarted is set to the time of the click.
		if (taskstatus.equals("2")) {
			String timestarted = Long.toString(System.currentTimeMillis());
			values.put("timestarted", timestarted);
		}
		getContentResolver().update(
                BelbeLorContentProvider.CONTENT_URI_TASK,
                values, "taskid =?",
                mQueryarg);

		GetCounterTaskMsg getCounterTaskMsg = new GetCounterTaskMsg();
		getCounterTaskMsg.getCounterTaskTodo(mContext, 0);

		GetAllTask gat = new GetAllTask();
		int record = 2;
		StatDef.tasklist.clear();
		StatDef.tasklist = gat.getAllTaskDisplays1(mContext, "ASC", record);

		// Update status of Task
		DatabaseOperation dbo = new DatabaseOperation();
		dbo.updateTaskStatus(mContext, id, taskstatus);

		GetMoments moments = new GetMoments();
		moments.updateTaskStatus(mContext);

	}


	/************ ASSET LIST ***********************/

	@Override
	public int handleAssetText(String assetname) {
		// Returns 1 only for the asset name "999999", otherwise 0.
		return assetname.equals("999999") ? 1 : 0;
	}

	public void assetSend(Context ctx, ArrayList<AssetDisplay> assetlist,
			String assetstatus) {

		String latasset = "0", longasset = "0";
		Double assdist = 0.0;

		GetAllAsset getAllAsset = new GetAllAsset();
		AssetHistoryInsert mAHI = new AssetHistoryInsert();
		// Despite its name, this carries StatDef.locationid, or "null" when the location id is
		// "0".
		String distance = "null";
		
		// When a location id is set, the asset coordinates are checked against the location. If
		// the distance exceeds 10000, the location's coordinates replace them. Both values must
		// parse as doubles.
		if (!StatDef.locationid.equals("0")) {
			distance = StatDef.locationid;
			latasset = StatDef.assetLat;
			longasset = StatDef.assetLng;
		 
			assdist = tools.calcDistanceFromCoordinates(Double.parseDouble(latasset),
							 Double.parseDouble(longasset), StatDef.locationidlat, StatDef.locationidlng);

				
			Log.i("ACTIVITYTASKDETAILS", "DISTANCE from 2 points: " + assdist);
			
			
			if (assdist > 10000.0 ) {
				StatDef.assetLat = Double.toString(StatDef.locationidlat);
				StatDef.assetLng = Double.toString(StatDef.locationidlng);
			}
			
		}
		
		for (int  i = 0; i <= assetlist.size() - 1; i++) {

			AssetDisplay assetD = new AssetDisplay();

			getAllAsset.checkListAsset(ctx, "ASC");
			int assetid =  getAllAsset.getIntAssetId(ctx, assetlist.get(i).getAssettypeid()
																					,assetlist.get(i).getAssettname());
			
			// The lookup result decides the path. 999999 adds the asset with status "3", 3 or 2
			// adds it with status "2", and any other id is collected for one batched event below.
			if (assetid == 999999) {

				getAllAsset.addToAssetTable(ctx, String.valueOf(3), assetlist.get(i).getAssettname(),
						assetlist.get(i).getAssettypeid(), tools.getUnixTimestamp(), "0");

				mAHI.InsertQueueAssetEvent(ctx, String.valueOf(3), assetlist.get(i)
						.getAssettname(), assetlist.get(i).getDropoff(),
						StatDef.assetLat, StatDef.assetLng, tools.getUnixTimestamp(),tools.getUnixTimestamp(),
						distance, assetlist.get(i).getAssettypeid(), String.valueOf(assetstatus));
				Log.d("RefreshDbService", "ASSETSEND Time: " + tools.timeStampTZ(Long.toString(System.currentTimeMillis())));
		
				
			} else if (assetid == 3) {

				getAllAsset.addToAssetTable(ctx, String.valueOf(2), assetlist.get(i).getAssettname(),
						 assetlist.get(i).getAssettypeid(), tools.getUnixTimestamp(), "0");

				mAHI.InsertQueueAssetEvent(ctx, String.valueOf(2), assetlist.get(i)
						.getAssettname(), assetlist.get(i).getDropoff(),
						StatDef.assetLat, StatDef.assetLng, tools.getUnixTimestamp(),tools.getUnixTimestamp(),
						distance,assetlist.get(i).getAssettypeid(), assetstatus);

				

			} else if (assetid == 2) {

				getAllAsset.addToAssetTable(ctx, String.valueOf(2), assetlist.get(i).getAssettname(), 
						assetlist.get(i).getAssettypeid(), tools.getUnixTimestamp(), "0");

				mAHI.InsertQueueAssetEvent(ctx, String.valueOf(2), assetlist.get(i)
						.getAssettname(), assetlist.get(i).getDropoff(),
						StatDef.assetLat, StatDef.assetLng, tools.getUnixTimestamp(),tools.getUnixTimestamp(),
						distance,assetlist.get(i).getAssettypeid(), assetstatus);

				

			} else {

				assetD.setAssetid(assetid);
				assetD.setAssettname(assetlist.get(i).getAssettname());
				assetD.setAssettypeid(assetlist.get(i).getAssettypeid());
				assetD.setDropoff(assetlist.get(i)
						.getDropoff());
				assetListToSend.add(assetD);
			}
		} /** End of for */

		// assetListToSend is a field and is cleared only after the batch is sent, so each call
		// starts empty only if the previous call reached this point.
		if (!assetListToSend.isEmpty()) {
			String[] ids = BuildArrayAsset(assetListToSend,1);
			String[] dropoffs = BuildArrayAsset(assetListToSend,2);
			mAssetids = tools.serialize(ids);
			mDropoffs = tools.serialize(dropoffs);
			
			AssetHistoryInsert mAHIA = new AssetHistoryInsert();
			String timestarted = tools.getUnixTimestamp();
			String timeended = timestarted;
			/** Check the asset position against the location again */
			if (!StatDef.locationid.equals("0")) {
				distance = StatDef.locationid;
				Double assdist1 =0.0;
				assdist1 = tools.calcDistanceFromCoordinates(Double.parseDouble(StatDef.assetLat),
								 Double.parseDouble(StatDef.assetLng), StatDef.locationidlat, StatDef.locationidlng);

				if (assdist1 > 10000.0 ) {
					StatDef.assetLat = Double.toString(StatDef.locationidlat);
					StatDef.assetLng = Double.toString(StatDef.locationidlng);
				}
			}

			mAHIA.InsertAssetEvent(ctx, mAssetids, mDropoffs, StatDef.assetLat, StatDef.assetLng, timestarted, 
					timeended, distance, assetstatus);

			mAHIA.create(ctx,  mAssetids,
					mDropoffs, StatDef.assetLat, StatDef.assetLng, timestarted,
					timeended, distance, assetstatus);
			assetListToSend.clear();
		}
	}

	/** Builds the array of asset ids (which = 1) or dropoffs (which = 2) */
	private String[] BuildArrayAsset(ArrayList<AssetDisplay> assetlist, int which) {
		String[] result = new String[assetlist.size() + 1];
		for (int i = 0; i <= assetlist.size() - 1; i++) {
			if (which == 1) {
				result[i] = String.valueOf(assetlist.get(i).getAssetid());
			} else if (which == 2) {
				result[i] = String.valueOf(assetlist.get(i).getDropoff());
			}
		}
		return result;
	}
	
	
    /*************** UI Title from Fragment *****************/
	@Override
	public void SetTitle(String tasksubject) {
		// Step fragments call these setters to show their own title; the action bar flags are
		// applied again each time.
		tv_titlebar.setText(tasksubject);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void SetTitlePack(String tasksubject) {
		tv_titlebar.setText(tasksubject);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void SetAssetTitleBar(String tasksubject) {

		tv_titlebar.setText(tasksubject);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void SetTitleRemarks(String tasksubject) {
		tv_titlebar.setText(tasksubject);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public void SetTitleDelivery(String tasksubject) {
		tv_titlebar.setText(tasksubject);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}


	/******** Here the start of ENABLE GPS *************/
	protected void showEnableGpsDialog(String title, String message) {

		// A Dialog needs the activity rather than mContext, which is the application context.
		final Dialog dialog = new Dialog(this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdlgenablegps);

		TextView dialog_title=(TextView)dialog.findViewById(R.id.dialog_title);
		TextView dialog_message = (TextView) dialog.findViewById(R.id.dlgaskdriver);

		Button btnDriver = (Button) dialog.findViewById(R.id.button1);
		Button btnSettings = (Button) dialog.findViewById(R.id.button2);

		// if button is clicked, close the activity and the custom dialog
		btnDriver.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.dismiss();
			}
		});

		btnSettings.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	

	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	

	@Override
	public void onStop() {
		super.onStop();
		// The keep-screen-on flag is set again in onResume.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		isTimerrunning = false;
		timer.cancel();
		if(mDeregExpexted){
			localBroadcastManager.unregisterReceiver(uiAttachUpdated);
			localBroadcastManager.unregisterReceiver(uiTimerUpdated);
			mDeregExpexted=false;
		}
	}
	
	
	/** Key handling in the activity in order to set back title Task */
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	// whichExit 1 means a step screen is open. Value 10 asks before leaving, and any other value
	// closes. super is still called, so the back stack also pops. Only the back key is handled.
	if (keyCode != KeyEvent.KEYCODE_BACK) {
		return super.onKeyDown(keyCode, event);
	}
	if (StatDef.whichExit == 1 ) {
		if (StatDef.itemof == "2") {
			tv_titlebar.setText(mContext.getResources().getString(R.string.tasks));
			StatDef.whichExit = 10;
		}
	} else {
		if (StatDef.whichExit == 10) {
			showLeaveTaskConfirm(mContext.getResources().getString(R.string.tasks));
		} else {
			finish();
		}
	}
	 return super.onKeyDown(keyCode, event);
	}

	/** Here Show Dialog to confirm task leave */
	private void showLeaveTaskConfirm(String title) {
		final Dialog npDialog = new Dialog(this);
		npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		npDialog.setContentView(R.layout.customdlg_taskexitconfirm);

		TextView txtView = (TextView)npDialog.findViewById(R.id.dialog_title_right);
		TextView txtView2 = (TextView)npDialog.findViewById(R.id.dialog_title1);
	    txtView2.setText(mContext.getResources().getString(R.string.tasks));

		Button btn = (Button) npDialog.findViewById(R.id.setBtn);
		Button btnCancel = (Button) npDialog.findViewById(R.id.CancelButton_NumberPicker);

		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				
				finish();
				
				npDialog.dismiss();

			}

		});

		// Cancel the dialog
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				npDialog.dismiss();
			}
		});

		npDialog.show();
	}


	/** Here Show Dialog only task without position */
	private void showNoCoordinate(String title) {
		final Dialog npDialog = new Dialog(this);
		npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		npDialog.setContentView(R.layout.customdlg_tasknocoordinates);

		TextView txtView = (TextView) npDialog.findViewById(R.id.dialog_title_right);
		TextView txtView2 = (TextView) npDialog.findViewById(R.id.dialog_title1);
		txtView2.setText(mContext.getResources().getString(R.string.tasknogpstitle));

		Button btn = (Button) npDialog.findViewById(R.id.setBtn);
		Button btnCancel = (Button) npDialog
				.findViewById(R.id.CancelButton_NumberPicker);

		// Only the cancel button has a handler, and it only dismisses the dialog.
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				npDialog.dismiss();
			}
		});

		npDialog.show();

	}



    /** Here Show Dialog to confirm truck dimension */
    private void showConfirmTruckDimensions(final String s) {

        final Dialog npDialog = new Dialog(this);

        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_confirmtruckdimensions);


        Button btn = (Button) npDialog.findViewById(R.id.setBtn);
        Button btnCancel = (Button) npDialog
                .findViewById(R.id.CancelButton_NumberPicker);
        TextView txtweight = (TextView) npDialog.findViewById(R.id.savedconfirmweight);
        TextView txtlength = (TextView) npDialog.findViewById(R.id.savedconfirmlength);
        TextView txtwidth = (TextView) npDialog.findViewById(R.id.savedconfirmwidth);
        TextView txtheight = (TextView) npDialog.findViewById(R.id.savedconfirmheight);

        // The defaults shown here apply when the truck preferences are unset.
        txtweight.setText(mPrefs.getString("PREF_MAPTRUCKWEIGHT", "3.5"));
        txtlength.setText(mPrefs.getString("PREF_MAPTRUCKLENGTH", "5"));
        txtwidth.setText(mPrefs.getString("PREF_MAPTRUCKWIDTH", "1.8"));
        txtheight.setText(mPrefs.getString("PREF_MAPTRUCKHEIGHT", "2"));


        btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {


                startActivity(hereintent3);

                npDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ActivityHereSetting.class);
                startActivity(intent);

                npDialog.dismiss();
            }

        });

        npDialog.show();

    }

    public void TaskIsDone(){

        showConfirmTruckDimensions("Truck dimensions");

    }
    public void getTruckDimensions(Context context){

        String mToken = tools.LoadProjectPreferences(context, "token");
        String unixtsspref = tools.LoadProjectPreferences(context, "personid");
        String units = tools.LoadProjectPreferences(context, "vehicleid");
        QueryBuilder getDimaStr = new QueryBuilder();

        String mStr = tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value=");

        String mStback = String.format("<_routines><_routine><_name>gpsb_studio_vehicles_filter</_name><_arguments><p_userid>%s</p_userid><p_vehicleid>%s</p_vehicleid></_arguments></_routine><_compression>2</_compression></_routines>",
                unixtsspref, units);

        String getfinalUrl1 = getDimaStr.CreateWSRequest(mStr, mStback, 1, mToken);

        // The callback is ActivityHereSetting.DimCallback, not the DimCallback declared in this
        // class; when it completes, the dimension confirm dialog opens.
        TaskTruckDimensionsAsync tTDA = new TaskTruckDimensionsAsync(new ActivityHereSetting.DimCallback() {
            @Override
            public void onTaskDone() {
                TaskIsDone();
            }
        }, context);
        tTDA.execute(new String[]{getfinalUrl1});

    }


	@Override
	public void SetTitleForm(String tasksubject) {
		tv_titlebar.setText(tasksubject);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning false leaves menu items to the default handling.
		return false;
	}

	
	 private BroadcastReceiver uiAttachUpdated = new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context context, Intent intent) {
		    }
     };
     
     private BroadcastReceiver uiTimerUpdated = new BroadcastReceiver() {

        @Override
		    public void onReceive(Context context, Intent intent) {
            if((mIstimesheet) && (isTimerrunning == false)) {         
               timer.start();
	          }
       }
    };

    @Override
    protected void onActivityResult(final int requestCode, 
    							final int resultCode,
    							final Intent data) {
    	// The photo selection is kept only when data is returned; resultCode is not checked.
    	if (requestCode == REQUEST_PHOTO_ACTIVITY) {
    		
    		if (data != null) {
    			mSelection = ActivityPhoto.getSelection(data);
    		}
    		
    	} else if (requestCode == 100 ) {
    		
    		// Only RESULT_OK carries the ACTIVITY extra. The task id is broadcast again and the
    		// timer restarted.
    		if (resultCode == Activity.RESULT_OK) {
    			String activity = data.getStringExtra("ACTIVITY");
    			tv_activityname.setText(activity);
    			mActivityid = tools.LoadIntProjectPreferences(mContext, "WKACTIVITYID");
    			tools.SaveProjectPreferences(mContext, "WKACTIVITYNAME", activity); 
    			/** Set current task id */
   				Intent intent1 = new Intent("com.belbelor.tsset");
   				intent1.putExtra("TSTASKID", mLocaltaskid);
   				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent1);
   				this.timer.start();
				isTimerrunning = true;
    		}
    	}
    }
    
 	/**
 	 * A 24-hour countdown (86400000 ms) that ticks every 1000 ms. It only refreshes the display;
 	 * onFinish does nothing, so after a full day the label stops updating until start() is called
 	 * again.
 	 */
 	TimeCounter  timer = new TimeCounter(86400000, 1000);
    public class TimeCounter extends CountDownTimer {

		public TimeCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

        @Override
		public void onFinish() { }

        @Override
        public void onTick(long millisUntilFinished) {
        	// ACTIVITYTIME is read from preferences on every tick, not counted here. It is a
        	// number of seconds, so 3725 is shown as 01:02:05.
        	activitytime = tools.LoadIntProjectPreferences(mContext, "ACTIVITYTIME");
        	int hours = activitytime / 3600;
        	int minutes = (activitytime % 3600) / 60;
        	int seconds = activitytime % 60;
        	String timeworked = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        	tv_activityduration.setText(timeworked);
        	String activityname =  tools.LoadProjectPreferences(mContext, "WKACTIVITYNAME");
			   tv_activityname.setText(activityname);
			}
    }


}
