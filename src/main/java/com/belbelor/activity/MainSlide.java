/*
 * Runs the main screen. At creation it reads stored preferences and either sends the user to
 * login, vehicle choice or the timesheet screen, or starts background services and fills a
 * three-tab pager. Results from those screens reach onActivityResult, which picks the next screen
 * by request and result code until the pager is built. Hosted fragments call the listener methods
 * to set the toolbar title or to ask for exit or logout, and the up arrow and onKeyDown close the
 * sub-screen named by the static StatDef.whichExit. Logout paths empty ten provider tables, reset
 * preferences, release the wake lock and stop services.
 */
package com.belbelor.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Point;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belbelor.R;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.fragment.AssetCompleteFragment;
import com.belbelor.fragment.FragmentLocationList;
import com.belbelor.fragment.LocationFragment;
import com.belbelor.fragment.MapFragment;
import com.belbelor.fragment.MapRouteFragment;
import com.belbelor.fragment.OneFragment;
import com.belbelor.fragment.OneFragmentTs2;
import com.belbelor.fragment.PackageFragment;
import com.belbelor.fragment.RefreshAssettypeList;
import com.belbelor.fragment.ThreeFragment;
import com.belbelor.fragment.TwoFragment;
import com.belbelor.model.RegistrationInfo;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.object.GetMoments;
import com.belbelor.services.ForegroundService;
import com.belbelor.services.RefreshDbService;
import com.belbelor.services.SignalRService;
import com.belbelor.utils.BeepManager;
import com.belbelor.utils.GPSTracker;
import com.belbelor.utils.GetWeatherUpdate;
import com.belbelor.utils.HandleForegroundService;
import com.belbelor.utils.InitializeStartSettings;
import com.belbelor.utils.Logger;
import com.belbelor.utils.MyPhoneStateListener;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.Timesheet20InsertUpdate;
import com.belbelor.utils.tools;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callback interfaces of the hosted fragments, so each fragment reaches this
 * activity through its interface rather than through the class. Every Set*TitleBar,
 * Show*OrContinue and doSomething method below is one of those callbacks.
 */
public class MainSlide extends AppCompatActivity implements
		OneFragment.UiListenerExit, TwoFragment.UiListenerExit,
		ThreeFragment.UiListenerLogout, ThreeFragment.UiThreeListenerExit,
		LocationFragment.UiLocationTitle, FragmentLocationList.UiLocationlistTitle,
		MapRouteFragment.UiMapRouteTitle, AssetCompleteFragment.UiAssetExtraTitle,
		PackageFragment.UiPackageTitle, RefreshAssettypeList.UiAssetTypeExtraTitle,
		MapFragment.UiMapExtraTitle, HandleForegroundService, OneFragmentTs2.UiListenerLogoutts2,
		OneFragmentTs2.UiListenerExit
{
	/**
	 * Compared with the eventid column in ActivityQueue. Only event rows whose id parses to this
	 * value are copied into the activity history; all others are skipped.
	 */
	private static final int EVENTTIMESHEETINSERT = 4;
	private static final boolean DEBUG = false;
	/**
	 * Fragment tag looked up by logoutTS20 and logoutTS20novehicle; a fragment added under any
	 * other tag is not removed by them.
	 */
	private static final String TAG_FRAGMENTTIMESHEET = "timesheet";
	private static final String LOG_TAG = "MainSlideActivity";
	private TabLayout tabLayout;
	private Toolbar toolbar;
	/**
	 * Toolbar text views switched by the Set*TitleBar callbacks. Each time a title is set,
	 * tv_vehicle is hidden in landscape and shown in portrait.
	 */
	TextView tv_titlebar,tv_vehicle;
	private ImageView imgmainlogo;
	private RelativeLayout rl_backgroundpermission;
	LocalBroadcastManager localBroadcastManager;
	private SharedPreferences mPrefs;
	/**
	 * Start with fixed text, but onCreate overwrites them from the USERNAME and PASSWORD
	 * preferences before the routing checks read them.
	 */
	public String username = "username";
	public String password = "password";
	/**
	 * Keeps its initial text; onCreate writes it unchanged to the dbserver project preference on
	 * every start.
	 */
	public String DBServer = "dbserver";
	private String mDriver;
	boolean mIsneedlogin ;
	boolean mIsasklogin;
	boolean mIsappallowed;
	/**
	 * Starts true, so the first onResume that finds appAllowed false only clears it. onResume
	 * always leaves it false, so each later resume with appAllowed still false stops the refresh
	 * service, releases the wake lock and opens login.
	 */
	boolean mIsskipcheckright = true;
	private GPSTracker gpstracker = null;
	ProgressDialog mProgressdialog;
	/**
	 * Read only by the wait thread started in onResume; when it is false the loop stops at its
	 * next check.
	 */
	private boolean mIsactive = true;
	/**
	 * Upper bound in milliseconds for that wait loop: 3000 / 100 gives at most 30 passes of 100
	 * ms.
	 */
	private int SPLASH_DISPLAY_TIME = 3000;
	Context mContext;
	/**
	 * The literal 1 passed to startActivityForResult elsewhere in this class equals this value, so
	 * those launches land in the same REQUEST_LOGIN case of onActivityResult.
	 */
	private static final int REQUEST_LOGIN = 1;
	private String mUnitidvehicle;

	/**
	 * Request codes for ActivityPopUpDialog. A return under 10 always continues with logout(1),
	 * whatever result code the popup sets; 11 is its exit-side counterpart.
	 */
	private static final int REQUEST_RETRY_POPUP = 10;
	private static final int REQUEST_RETRY_POPUP_EXIT = 11;

	//////////////////////////////////////////////////////////////////////////
	/////////////////////// PUSHSERVICE VARIABLES ///////////////////////////

	public static Intent mPushServiceIntent;
	static boolean sIspushlogged; //SET WHEN THE PUSHSERVICE LOGIN HAS BEEN SENT
	private SignalRService mService; //PUSHSERVICE DECLARATION
	/**
	 * True only after onServiceConnected found a stored token and kept the binder. Every unbind in
	 * this class sets it back to false, and sendLogin and sendPing call mService only while it is
	 * true.
	 */
	private boolean mBound = false;
	/**
	 * Built by startPushservice. onResume calls that only when a token is stored, and binds only
	 * under the same token condition, so the connection exists before bindService uses it there.
	 */
	public ServiceConnection mConnection; //SERVICE CONNECTION

	//////////////////////////////////////////////////////////////////////////
	private static final int REQUEST_CODE_PERMISSION = 2;

	/**
	 * Passed together to requestPermissions in onCreate; each string equals the matching
	 * Manifest.permission constant used in the check there.
	 */
	String mPermissionfine = "android.permission.ACCESS_FINE_LOCATION";
	String mPermissioncoarse = "android.permission.ACCESS_COARSE_LOCATION";
	String mPermissionbackground = "android.permission.ACCESS_BACKGROUND_LOCATION";

	/**
	 * Loaded from SCREEN_ID on each onResume, where a non-zero value reopens a screen through
	 * backFrombackground. Nothing here resets the preference, so the same screen opens again on
	 * each resume while it stays non-zero.
	 */
	int mScreenid = 0;
	private Fragment mFragment = null;
	public static Intent mServiceIntent;
	/**
	 * Task id from the last com.belbelor.tsset broadcast, 0 until one arrives. It is passed to
	 * every insertStartactiviy call and to the timesheet popup.
	 */
	private int mTstaskid = 0;
	private ViewPager viewPager;
	/**
	 * Replaced by a new adapter every time setupViewPager runs, so the pager shows exactly the
	 * three fragments added there.
	 */
	private ViewPagerAdapter adapter1 = new ViewPagerAdapter(getSupportFragmentManager());
	private PowerManager.WakeLock wl;
	/**
	 * True when getAllActivityts3 returns more than one activity. It is recomputed in onCreate,
	 * logoutOrContinue and the timer receiver, and it chooses between the end/overnight dialog and
	 * a plain logout.
	 */
	private boolean mHasactivity;
	private String mDateTimeNow;
	String mVehicleId;
	Handler handler;
	/**
	 * Static handle to the latest created instance, set in onCreate.
	 */
	public static  Activity ms;
	/**
	 * Set when the system close-dialogs broadcast carries the reason recentapps, and cleared on
	 * each onResume. onDestroy stops the foreground service only while it is true.
	 */
	private boolean isToclose = false;
	String mCurrentMidnightTime;
	/**
	 * Midnight scaled by 1000, computed in onResume as the start of the moment query window.
	 */
	Long mMidnightTime;
	MyPhoneStateListener mPhoneStatelistener;
	TelephonyManager mTelephonyManager;
	/**
	 * startForegroundService sends its intent only while this is false, and stopForegroundService
	 * only while it is true, so repeated stop calls after the first send nothing. doSomething does
	 * not touch it.
	 */
	private boolean m_foregroundServiceStarted;
	/**
	 * Full-mode wifi lock taken in onCreate and released only in onDestroy, so wifi is kept active
	 * for the whole life of this activity.
	 */
	private WifiManager.WifiLock wifiLock;
	Logger logger;



	/**
	 * Listens for com.belbelor.tsset; a broadcast without TSTASKID resets the task id to 0.
	 */
	private  BroadcastReceiver uiTsUpdated = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mTstaskid = intent.getIntExtra("TSTASKID", 0);
			Log.i(LOG_TAG, "TASKID: ");
		}
	};

	/**
	 * Registered in onCreate for Intent.ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When the reason extra is missing, getStringExtra returns null and the equals call
			// throws. The catch prints the exception and leaves isToclose unchanged, so only a
			// recentapps reason marks the app for closing.
			try {
				// the app is being closed from the recent apps list
				if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
						&& intent.getStringExtra("reason").equals("recentapps")) {
					isToclose = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Order matters here. Preferences and the activity count are read first, then permissions,
	 * locks and receivers are set up, and only then is the route chosen. The pager is built here
	 * only in the last branch, where login data, driver and appAllowed all check out; every other
	 * branch leaves it empty until onActivityResult builds it.
	 */
	@Override
	@SuppressLint("InvalidWakeLockTag")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// whichExit is static, so a value left by an earlier instance would make the up arrow or a
		// key press act on a sub-screen of that instance.
		StatDef.whichExit = 0;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		mProgressdialog = new ProgressDialog(this);

		ms=this;
		gpstracker = new GPSTracker(mContext);
		this.localBroadcastManager = LocalBroadcastManager.getInstance(this);

		mDriver = mPrefs.getString("DRIVER", getString(R.string.driver_not_set));
		username = mPrefs.getString("USERNAME", "");
		password = mPrefs.getString("PASSWORD", "");
		mIsasklogin = false;
		// Cleared on every start; showTimesheetActivity clears it again, and timer3's onFinish
		// sets it to true.
		tools.SaveBooleanProjectPreferences(mContext,"POPUPEXPIRED",false);
		boolean istimesheetenabled = tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED");
		if(istimesheetenabled) {
			GetAllTimesheet3 geto = new GetAllTimesheet3();
			// More than one activity is needed: with one stored activity mHasactivity is false,
			// and with two it is true.
			if (geto.getAllActivityts3(mContext).size() > 1) {
				mHasactivity = true;
			} else {
				mHasactivity = false;
			}
		}else {
			mHasactivity = false;
		}

		setContentView(R.layout.mainslide_scalf);
		try {

			// The request is made only when all three location permissions are denied. If any one
			// is granted, for instance fine location alone, no request is made here. Any exception
			// from the checks is printed and onCreate carries on.
			if (ActivityCompat.checkSelfPermission(MainSlide.this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(MainSlide.this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(mContext,
					Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MainSlide.this,
						new String[]{mPermissionfine, mPermissioncoarse, mPermissionbackground}, REQUEST_CODE_PERMISSION);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoshutCpu");
   		// The partial wake lock has no timeout. It stays held until an exit, logout, onResume
   		// or onDestroy path releases it, and onActivityResult takes it again when one of those
   		// left it released.
   		wl.acquire();

		// Taken right after the wake lock; onDestroy is the only place that releases it.
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "MyWifiLock");
		wifiLock.acquire();
		// Sign mode is switched off on every start of this screen.
		tools.SaveBooleanPreferences(mContext,"PREF_SIGNMODE",false);

		// Four local receivers are registered here, and the same four are unregistered in
		// onDestroy. A receiver added here must also be added there, or it stays registered after
		// the activity is gone.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				uiNetworkrefresh,
				new IntentFilter("com.belbelor.NETWORKCONNECTIONREFRESH"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				uiPushCheck,
				new IntentFilter("com.belbelor.PUSHCHECK"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				uiTimerUpdated,
				new IntentFilter("com.belbelor.wktimer1"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				uiTsUpdated,
				new IntentFilter("com.belbelor.tsset"));

		// This broadcast is system-wide, so it goes through registerReceiver on the activity and
		// not through LocalBroadcastManager.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

		registerReceiver(broadcastReceiver, filter);

		InitializeStartSettings.SetValue(mContext);
		mIsneedlogin = tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN");

		toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowTitleEnabled(false);


		// Acts on StatDef.whichExit: 12 closes the route map, 13 the asset screen, 14 the
		// asset-type screen and 15 the location list, and any other value does nothing. onKeyDown
		// handles the same values, but there 12 also sets whichExit to 3 and 16 opens the quit
		// prompt.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (StatDef.whichExit) {
					case 12:
						FragmentManager fmmaproute = getSupportFragmentManager();
						Fragment mpproute = fmmaproute.findFragmentByTag("maproute");
						FragmentTransaction ftm = fmmaproute.beginTransaction();
						if (mpproute != null) {
							// The transaction is committed even when no fragment carries the tag;
							// in that case it is empty and changes nothing.
							fmmaproute.popBackStack("maproute", 2);
							ftm.remove(mpproute);
						}

						ftm.commit();


						// MENUUPDATE 1 asks the listeners of SPINNER_REFRESH to rebuild their menu
						// now that the route view is closed.
						Intent intent1 = new Intent("com.belbelor.SPINNER_REFRESH");
						intent1.putExtra("MENUUPDATE", 1);
						localBroadcastManager.sendBroadcast(intent1);

						break;

					case 13:
						FragmentManager fm = getSupportFragmentManager();
						Fragment mp = fm.findFragmentByTag("asset");
						FragmentTransaction ft = fm.beginTransaction();
						if (mp != null) {
							fm.popBackStack("asset", 5);
							ft.remove(mp);
						}
						ft.commit();

						break;
					case 14:
						FragmentManager fmmassettype = getSupportFragmentManager();
						Fragment mpassettype = fmmassettype.findFragmentByTag("assettype");
						FragmentTransaction ftassettype = fmmassettype.beginTransaction();
						if (mpassettype != null) {
							fmmassettype.popBackStack("assettype", 5);
							ftassettype.remove(mpassettype);
						}

						ftassettype.commit();


						break;
					//exit from List location fragment
					case 15:
						FragmentManager fmm = getSupportFragmentManager();
						Fragment mp1 = fmm.findFragmentByTag("location");
						FragmentTransaction ft1 = fmm.beginTransaction();
						if (mp1 != null) {
							ft1.remove(mp1);

						}
						ft1.commit();

						// Unlike cases 13 and 14, closing the location list moves whichExit on to
						// 3.
						StatDef.whichExit = 3;
						Intent intent = new Intent("com.belbelor.SPINNER_REFRESH");

						intent.putExtra("MENUUPDATE", 1);
						localBroadcastManager.sendBroadcast(intent);

						break;
					default:
						break;
				}

			}
		});


		viewPager = (ViewPager) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// The tabs are linked before any adapter is set; they take their titles from getPageTitle
		// once setupViewPager attaches the adapter.
		tabLayout.setupWithViewPager(viewPager);
		tv_titlebar=(TextView) findViewById(R.id.toolbar_title);
		imgmainlogo=(ImageView) findViewById(R.id.main_imglogo);
		tv_vehicle=(TextView) findViewById(R.id.txt_vehicle_tab);
		rl_backgroundpermission = (RelativeLayout)findViewById(R.id.bacground_permission);

		StatDef.DEBUGMODE = mPrefs.getBoolean("PREF_DEBUGMODE", false);
		tools.SaveBooleanProjectPreferences(mContext,"FLAGQUEUEINSTSHEET",true);
		tools.SaveBooleanProjectPreferences(mContext,"appAllowed",true);
		// Both last coordinates are overwritten with one fixed value on every start, before any
		// location is known.
		tools.SaveProjectPreferences(mContext,"lastLongitude","12345");
		tools.SaveProjectPreferences(mContext,"lastLatitude","12345");
		tools.SaveProjectPreferences(mContext, "dbserver", DBServer);

		// The username and password fields were read above, so the check below still sees the
		// values loaded before this clearing.
		if (!mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true) && tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN")) {
			tools.SavePreferences(mContext,"USERNAME", "");
			tools.SavePreferences(mContext,"PASSWORD","");
		}

		// The login route is taken when either credential is empty or the first run is not marked
		// done; for example, username "abc" with an empty password goes here. LoginActivity is
		// started only when NEED_LOGIN is true; otherwise this branch only marks the first run and
		// the pager stays empty.
		if ((username.equals("") || password.equals("")) || (tools.LoadProjectPreferences(mContext, "firstrun").equals("firstRunNotDone")))
		{
			Intent i = new Intent(MainSlide.this, LoginActivity.class);
			mIsskipcheckright = true;

				// A LASTVEHICLEPERSON preference holding the text "null" counts as no last
				// vehicle, and only restricted users get the error extra.
				if (tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED")) {
					if (tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
						i.putExtra("error_no_lastvehicle", "noLastVehicle");
					}
				}

			Log.i(LOG_TAG, "NEEDLOGIN = "+tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN"));

			// Returns with REQUEST_LOGIN, where result -1 goes on to the unit check.
			if (tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN")) {
				startActivityForResult(i, REQUEST_LOGIN);
			}
			StatDef.setmFisrtRun(true);
		}
		else

		{
			// The driver is not set while the app is allowed, so the user must log in or choose a
			// vehicle before the pager is built.
			if (mDriver.equals(getString(R.string.driver_not_set)) && tools.LoadBooleanProjectPreferences(this, "appAllowed")) {
				if (tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED")
						&& tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
					Intent i = new Intent(MainSlide.this, LoginActivity.class);
					i.putExtra("error_no_lastvehicle", "noLastVehicle");
					startActivityForResult(i, REQUEST_LOGIN);
				} else {

					mIsneedlogin = tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN");
					if (tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN")) {
						Intent i = new Intent(MainSlide.this, LoginActivity.class);

						startActivityForResult(i, REQUEST_LOGIN);
						// NEED_LOGIN is cleared as soon as login is launched, so the next start
						// skips login unless a logout sets it to true again.
						tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", false);

					} else {

						// Both "NO_UNITID" and an empty string mean no unit is chosen;
						// TIMESHEETENABLED decides which screen opens.
						mUnitidvehicle = tools.LoadProjectPreferences(mContext, "unitid");
						if (mUnitidvehicle.equals("NO_UNITID") || mUnitidvehicle.equals("")) {
							if(tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED")) {
								Intent i = new Intent(MainSlide.this, ActivityTimesheet20.class);

								// Request 20 returns to case 20, where result 21 logs out without
								// a vehicle and any other result opens the vehicle list.
								startActivityForResult(i, 20);
							}else
							{
								Intent i = new Intent(MainSlide.this, VehicleListActivity.class);
								startActivityForResult(i, 5);
							}
						}
					}
					mIsneedlogin = tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN");

					mIsneedlogin = tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN");
				}
			} else if (!tools.LoadBooleanProjectPreferences(mContext, "appAllowed")) {
				Log.i(LOG_TAG, "ELSE IF penultimo 2");
			}else  if(!tools.LoadProjectPreferences(mContext,"LASTVEHICLEPERSON").equals(tools.LoadProjectPreferences(mContext,"vehicleid"))
					&& tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED"))
			{ // coming from login
				tools.SavePreferences(mContext,"DRIVER",getString(R.string.driver_not_set));
				Intent i = new Intent(MainSlide.this, VehicleListActivity.class);

				startActivityForResult(i, 5);


			}
			else {
				if (StatDef.LOG_ENABLED) { logger.addRecordToLog("START SERVICE 409 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

				try {

					// The foreground service starts first. An exception from either start is
					// printed, and setupViewPager below still runs.
					startForegroundService();

					// Kept in the static mServiceIntent so exit, logout and onResume can stop the
					// same service later.
					mServiceIntent = new Intent(this, RefreshDbService.class);
					startService(mServiceIntent);
				} catch (Exception e) {
					e.printStackTrace();
					if (StatDef.LOG_ENABLED){logger.addRecordToLog("START SERVICE 409 EXCEPTION TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

				}



				setupViewPager(viewPager);


			}
		}
		// signature rows older than two days are removed
		String days = Long.toString(System.currentTimeMillis() -172800000 );
		TaskOptionInsert io = new TaskOptionInsert();
		try {
			// The cutoff is now minus 172,800,000 ms (48 h × 3,600,000 ms), passed as text in the
			// selection arguments. A failure in the delete is printed, and onCreate still ends
			// normally.
			io.DeleteOldSignatureRows(mContext, "timestamp", new String[]{days}, BelbeLorContentProvider.CONTENT_URI_SIGNATURE);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Returns true for the four handled items so the click is consumed; any other id returns false
	 * and is left to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_preferences :
				doPreferences() ;
				return true;
			case R.id.menu_whoami :
				// Reloads driver and username from preferences before the info screen opens, so
				// these fields hold current values.
				mDriver = mPrefs.getString("DRIVER", getString(R.string.driver_not_set));
				username = mPrefs.getString("USERNAME","");
				startActivity(new Intent(this, ActivityInfo.class));

				return true;
			case R.id.menu_logout :
				logout() ;
				return true;

			case R.id.menu_exit :
				exitOrContinue(mContext);
				return true;
			default :
				return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		return true;
	}

	private void doPreferences() {
		Intent i = new Intent(this, FragmentPreferenceActivity.class);
		startActivity(i);
	}

	/**
	 * Always builds three tabs in this order: driver, vehicle, extra. The driver tab is
	 * OneFragmentTs2 when TIMESHEETENABLED is set and OneFragment otherwise.
	 */
	private void setupViewPager(ViewPager viewPager) {

		mUnitidvehicle = tools.LoadProjectPreferences(mContext, "unitid");

		adapter1 = new ViewPagerAdapter(getSupportFragmentManager());


		boolean istimesheet = tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED");

		if(istimesheet){
			adapter1.addFragment(new OneFragmentTs2(), getResources().getString(R.string.driver));

		}else {
			adapter1.addFragment(new OneFragment(), getResources().getString(R.string.driver));

		}
		adapter1.addFragment(new TwoFragment(), getResources().getString(R.string.tabvehicle));
		adapter1.addFragment(new ThreeFragment(), getResources().getString(R.string.extra));


		// The pager's child views are removed before the new adapter is attached, so no views from
		// the previous adapter remain in it.
		adapter1.notifyDataSetChanged();
		viewPager.invalidate();
		viewPager.removeAllViews();


		viewPager.setAdapter(adapter1);

	}



	/**
	 * Keeps fragments and titles in two lists that addFragment fills together, so index i of one
	 * always pairs with index i of the other. getItem and getPageTitle throw for a position
	 * outside 0 to getCount() - 1.
	 */
	class ViewPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> mFragmentList = new ArrayList<>();
		private final List<String> mFragmentTitleList = new ArrayList<>();

		public ViewPagerAdapter(FragmentManager manager) {
			super(manager);
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}

		@Override
		public int getCount() {
			return mFragmentList.size();
		}

		public void addFragment(Fragment fragment, String title) {
			mFragmentList.add(fragment);
			mFragmentTitleList.add(title);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mFragmentTitleList.get(position);
		}
	}
	@Override
	public void ShowExitOrContinue(Context context) {
		exitOrContinue(context);
	}


	/**
	 * With timesheets off, this calls logout(). With timesheets on and activities recorded,
	 * mHasactivity opens the end/overnight dialog whatever WKACTIVITYTYPE holds. Without
	 * activities, a non-zero type asks through logoutOrContinue and type 0 logs out at once.
	 * mHasactivity is used as last computed and is not refreshed here.
	 */
	@Override
	public void ShowLogoutOrContinue(Context context) {
		int typeid = 0;
		if(tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED")) {



			typeid = tools.LoadIntProjectPreferences(context, "WKACTIVITYTYPE");

			if (typeid != 0) {
				//DO ACTIVITY CHOICE
				if(mHasactivity){

					showEndorOvernight(context,mContext.getResources().getString(R.string.logout));

				}else {
					logoutOrContinue(context);
				}

			} else {

				if(mHasactivity){

					showEndorOvernight(context,mContext.getResources().getString(R.string.logout));
				}else {

					logout();
				}


			}
		}else {
			logout();
		}
	}

	/**
	 * selected 0 shows the given text with an up arrow and hides the logo; 1 brings back the logo
	 * and removes the arrow; any other value changes nothing. The other Set*TitleBar methods
	 * follow the same switch.
	 */
	@Override
	public void SetLocationTitleBar(String location,int selected) {

		switch (selected){
			case 0:
				imgmainlogo.setVisibility(View.GONE);
				tv_titlebar.setVisibility(View.VISIBLE);
				tv_titlebar.setText(location);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					tv_vehicle.setVisibility(View.GONE);
				}else{
					tv_vehicle.setVisibility(View.VISIBLE);
				}

				// The up arrow must be shown for the navigation listener in onCreate to receive
				// the click that closes this sub-screen.
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				break;
			case 1:
				imgmainlogo.setVisibility(View.VISIBLE);
				tv_titlebar.setVisibility(View.GONE);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				break;
		}


	}

	/**
	 * Same switch as SetLocationTitleBar, for the route map title interface.
	 */
	@Override
	public void SetMapRouteTitleBar(String name, int selected) {
		switch (selected){
			case 0:
				imgmainlogo.setVisibility(View.GONE);
				tv_titlebar.setVisibility(View.VISIBLE);
				tv_titlebar.setText(name);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					tv_vehicle.setVisibility(View.GONE);
				}else{
					tv_vehicle.setVisibility(View.VISIBLE);
				}
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				break;
			case 1:
				imgmainlogo.setVisibility(View.VISIBLE);
				tv_titlebar.setVisibility(View.GONE);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				break;
		}

	}

	/**
	 * Same switch as SetLocationTitleBar, for the asset title interface.
	 */
	@Override
	public void SetAssetExtraTitleBar(String name, int selected) {
		switch (selected){
			case 0:
				imgmainlogo.setVisibility(View.GONE);
				tv_titlebar.setVisibility(View.VISIBLE);
				tv_titlebar.setText(name);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					tv_vehicle.setVisibility(View.GONE);
				}else{
					tv_vehicle.setVisibility(View.VISIBLE);
				}
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				break;
			case 1:
				imgmainlogo.setVisibility(View.VISIBLE);
				tv_titlebar.setVisibility(View.GONE);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);

				break;
		}

	}

	/**
	 * Same switch as SetLocationTitleBar, for the package title interface.
	 */
	@Override
	public void SetPackageTitleBar(String name, int selected) {
		switch (selected){
			case 0:
				imgmainlogo.setVisibility(View.GONE);
				tv_titlebar.setVisibility(View.VISIBLE);
				tv_titlebar.setText(name);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					tv_vehicle.setVisibility(View.GONE);
				}else{
					tv_vehicle.setVisibility(View.VISIBLE);
				}
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				break;
			case 1:
				imgmainlogo.setVisibility(View.VISIBLE);
				tv_titlebar.setVisibility(View.GONE);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);

				break;
		}


	}

	/**
	 * Action 0 sends the stop action and 1 the start action to ForegroundService, and other values
	 * do nothing. Unlike startForegroundService and stopForegroundService, it does not update
	 * m_foregroundServiceStarted.
	 */
	@Override
	public void doSomething(Context context, int action) {
		if (action == 0) {
			Intent stopIntent = new Intent(context, ForegroundService.class);
			stopIntent.setAction(ForegroundService.STOP_ACTION);
			context.startService(stopIntent);
		}else if(action == 1)
		{
			Intent startIntent = new Intent(context, ForegroundService.class);
			startIntent.setAction(ForegroundService.START_ACTION);
			context.startService(startIntent);
		}
	}

	/**
	 * Same switch as SetLocationTitleBar, for the location list title interface.
	 */
	@Override
	public void SetLocationlistTitleBar(String name, int selected) {
		switch (selected) {
			case 0:
				imgmainlogo.setVisibility(View.GONE);
				tv_titlebar.setVisibility(View.VISIBLE);
				tv_titlebar.setText(name);
				if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
					tv_vehicle.setVisibility(View.GONE);
				}else{
					tv_vehicle.setVisibility(View.VISIBLE);
				}

				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setDisplayShowTitleEnabled(false);
				getSupportActionBar().setDisplayShowCustomEnabled(true);
				break;
			case 1:
				imgmainlogo.setVisibility(View.VISIBLE);
				tv_titlebar.setVisibility(View.GONE);
				getSupportActionBar().setDisplayHomeAsUpEnabled(false);
				break;
		}
	}


	/**
	 * Routes each returned screen by request code: 1 login, 5 vehicle list, 10 and 11 retry
	 * popups, 20 timesheet start, 100 timesheet popup. Code 2 and unknown codes do nothing. Most
	 * branches launch the next screen, so a full start can pass through login, timesheet and
	 * vehicle list before the pager appears.
	 */
	@Override
	@SuppressLint("InvalidWakeLockTag")
	public void onActivityResult(int requestCode, int resultCode, Intent mdata) {
		super.onActivityResult(requestCode, resultCode, mdata);


		switch (requestCode) {

			case REQUEST_LOGIN:

				// -1 is Activity.RESULT_OK, meaning login succeeded.
				if (resultCode == -1) {
					stopForegroundService();

					Context ctx = getApplicationContext();

					// A logout or onResume path may have released the wake lock, so a fresh one is
					// created and taken only when the current one is not held.
					if (!wl.isHeld()) {

						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoshutCpu");
						wl.acquire();


					}
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Marks the first run done and clears NEED_LOGIN, so the next onCreate takes
					// the driver and unit checks instead of the login route.
					tools.SaveProjectPreferences(ctx, "firstrun", "firstRunDone");
					tools.SaveBooleanProjectPreferences(ctx, "NEED_LOGIN", false);

					new GetWeatherUpdate().CheckLastWeatherUpdate(ctx, "YOUR_WEATHER_API_KEY", StatDef.timesheetArray[7], StatDef.timesheetArray[8]);


					mUnitidvehicle = tools.LoadProjectPreferences(mContext, "unitid");
					username = mPrefs.getString("USERNAME", "");
					password = mPrefs.getString("PASSWORD", "");

					Log.i(LOG_TAG, "USERNAME: " + username + " UNITID: " + mUnitidvehicle);

					// After login without a chosen unit, the user goes on to the timesheet start
					// screen or the vehicle list, as in onCreate. With a unit, nothing more is
					// launched here.
					if (mUnitidvehicle.equals("NO_UNITID") || mUnitidvehicle.equals("")) {
						try {
							if (tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED")) {
								Intent i = new Intent(MainSlide.this, ActivityTimesheet20.class);

								startActivityForResult(i, 20);
							} else {
								Intent i = new Intent(MainSlide.this, VehicleListActivity.class);
								startActivityForResult(i, 5);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}


					}

				}else if(resultCode == 4){

					tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", true);
					stopForegroundService();
					exitfromapp(mContext);

				}else if(resultCode == 21){
					UnitUtility unitutility = new UnitUtility();
					String[] unitdata = unitutility.getUnitDataFromVehicleID(mContext,
							tools.LoadProjectPreferences(mContext,"LASTVEHICLEPERSON"));
					tools.SaveProjectPreferences(mContext,"driver",unitdata[0]);
					tools.SavePreferences(mContext,"DRIVER",unitdata[0]);
					tools.SaveProjectPreferences(mContext,"unitid",unitdata[1]);
					boolean isnewunit =true;
					tools.SaveBooleanProjectPreferences(mContext,"NEWUNIT",isnewunit);
					tools.SaveProjectPreferences(mContext,"vehicleid",tools.LoadProjectPreferences(mContext,"LASTVEHICLEPERSON"));

					mServiceIntent = new Intent(this, RefreshDbService.class);

					tools.SaveBooleanProjectPreferences(mContext, "PACKAGINGENABLED", true);
					tools.SaveBooleanProjectPreferences(mContext, "ASSETSENABLED", true);
					StatDef.statmergemomentlist.clear();
					StatDef.statmomentlist.clear();


					Intent vh = new Intent("com.belbelor.VEHICLE_INIT");

					localBroadcastManager.sendBroadcast(vh);
					if (!wl.isHeld()) {

						PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
						wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NoshutCpu");
						wl.acquire();


					}
					startService(mServiceIntent);

					setupViewPager(viewPager);

				}else if(resultCode == 7){

					Intent i = new Intent(MainSlide.this, LoginActivity.class);
					i.putExtra("error_no_lastvehicle", "noLastVehicle");
					startActivityForResult(i, 1);
				}
				break;
			// The popup opened because queued rows remained; whatever it returns, the logout
			// continues without asking again.
			case REQUEST_RETRY_POPUP:
				logout(1);
				break;
			case REQUEST_RETRY_POPUP_EXIT:
				exitOrContinue(mContext);
				break;
			// Vehicle list results: 6 opens login, -2 does nothing, 20 closes this screen, 22
			// opens the timesheet screen, and 7 reopens login with the error extra. Any other
			// value rebuilds the pager and starts both services; for example, RESULT_OK (-1) takes
			// that last branch.
			case 5:
				if (resultCode == 6) {


					Intent i = new Intent(MainSlide.this, LoginActivity.class);

					startActivityForResult(i, REQUEST_LOGIN);

				} else if (resultCode != -2) {
					if (resultCode == 20) {

						finish();


					}else if(resultCode == 22){

						// DAYTIME and BREAKTIME are forwarded as the DTIME and BTIME extras.
						int time1 = tools.LoadIntProjectPreferences(mContext,"DAYTIME");
						int time2 =tools.LoadIntProjectPreferences(mContext,"BREAKTIME");

						Log.i(LOG_TAG, "TIMERS: "+ time1+ " - "+time2);
						Intent i = new Intent(MainSlide.this, ActivityTimesheet20.class);

						i.putExtra("DTIME", time1);
						i.putExtra("BTIME", time2);

						startActivityForResult(i, 20);
						// Returns before whichExit is reset at the end of this case, so the
						// previous sub-screen state survives result 22.
						return;

					}
					else if(resultCode == 7){

						Intent i = new Intent(MainSlide.this, LoginActivity.class);
						i.putExtra("error_no_lastvehicle", "noLastVehicle");
						startActivityForResult(i, 1);
					} else {

						viewPager.removeAllViews();
						setupViewPager(viewPager);

						mServiceIntent = new Intent(this, RefreshDbService.class);
						startService(mServiceIntent);
						startForegroundService();

					}
				}
				// Every other vehicle-list result, -2 included, resets whichExit to 0.
				StatDef.whichExit = 0;
				break;
			case 20:
				if(resultCode == 21){
					logoutTS20novehicle();
				}else {
					Intent vehicle = new Intent(MainSlide.this, VehicleListActivity.class);

					startActivityForResult(vehicle, 5);
				}
				break;
			case 2 :
				break;
			// Reply from the popup opened by showTimesheetActivity. Only RESULT_OK stores the
			// chosen ACTIVITY text; other results leave the preference as it was.
			case 100:
				if (resultCode == RESULT_OK) {
					String movimento = mdata.getStringExtra("ACTIVITY");

					tools.SaveProjectPreferences(mContext,"WKACTIVITYNAMEFROMNOVEHICLE",movimento);
				}
				break;
			default :
				break;
		}
	}


	/**
	 * Sends login only while bound and when at least one of username or password is non-empty.
	 * Username "abc" with an empty password is still sent, and both empty sends nothing.
	 * sIspushlogged is set only after sendMessage returns.
	 */
	public void sendLogin(){

		if(mBound){
			username = mPrefs.getString("USERNAME","");
			password = mPrefs.getString("PASSWORD","");
			if(!username.equals("") || !password.equals("")){

				RegistrationInfo regist = new RegistrationInfo (username,password,null,"101",null,false);
				mService.sendMessage(regist);
				sIspushlogged = true;
				if (StatDef.LOG_ENABLED){logger.addRecordToLog("PUSHSERVICE LOGIN TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

			}

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (StatDef.LOG_ENABLED){logger.addRecordToLog("ONSTOP TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}
	}

	/**
	 * Calling cancel before start restarts the countdown from its full length on each onStart,
	 * instead of leaving the earlier run going.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		timer5.cancel();
		timer5.start();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (StatDef.LOG_ENABLED){Log.i(LOG_TAG, "ON PAUSE");
			logger.addRecordToLog("ONPAUSE TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

	}

	/**
	 * Unbinds first while mBound is set, then unregisters the five receivers registered in
	 * onCreate, cancels timer5, and releases both locks if held. The foreground service is stopped
	 * only when the app was closed from the recent apps list.
	 */
	@Override
	public void onDestroy() {
		if(mBound){
			unbindService(mConnection);
			mBound = false;
			if (StatDef.LOG_ENABLED){logger.addRecordToLog("ONDESTROY TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

		}

		super.onDestroy();

		localBroadcastManager.unregisterReceiver(uiNetworkrefresh);
		localBroadcastManager.unregisterReceiver(uiPushCheck);
		localBroadcastManager.unregisterReceiver(uiTimerUpdated);
		localBroadcastManager.unregisterReceiver(uiTsUpdated);
		unregisterReceiver(broadcastReceiver);
		timer5.cancel();
		if (wl.isHeld()) {
			wl.release();
		}
		if (wifiLock.isHeld()) {
			wifiLock.release();
		}
		// isToclose is set only by the recentapps broadcast, so an ordinary destroy, such as a
		// configuration change, leaves the foreground service running.
		if(isToclose){
			stopForegroundService();
		}
		if (StatDef.LOG_ENABLED){Log.i(LOG_TAG, "ON DESTROY");
			logger.addRecordToLog("ON DESTROY TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

	}

	/**
	 * Only creates the connection; binding happens in onResume or uiPushCheck. On connect with an
	 * empty stored token it unbinds at once and stays unbound; with a token it keeps the service
	 * and sends login. On disconnect it marks itself unbound and unbinds.
	 */
	public void startPushservice(){

		mConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName className, IBinder iBinder) {
				if (StatDef.LOG_ENABLED){logger.addRecordToLog("PUSH SERVICE START SERVICE MAIN TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

				// The token is read at connect time, not at bind time, so a token cleared between
				// the two makes the connection drop again.
				String token = tools.LoadProjectPreferences(mContext, "token");

				if (token.equals("")) {
					mBound = false;
					unbindService(mConnection);
				} else {
					SignalRService.LocalBinder binder = (SignalRService.LocalBinder) iBinder;
					mService = binder.getService();
					mBound = true;
					sendLogin();
				}
			}

			// mBound is cleared before unbinding, so the flag is already false if unbindService
			// throws.
			@Override
			public void onServiceDisconnected(ComponentName componentName) {
				mBound = false;
				unbindService(mConnection);
			}
		};
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(LOG_TAG, "ON RESUME");
		// Each resume clears the close-from-recents mark, so a later onDestroy stops the
		// foreground service only if a recentapps broadcast arrives after this point.
		isToclose = false;

		if (!mBound) {

			if (!tools.LoadProjectPreferences(mContext, "token").equals("")) {
			startPushservice();
			}

		}

		// A stored non-zero SCREEN_ID reopens that screen on every resume.
		mScreenid = tools.LoadIntProjectPreferences(mContext, "SCREEN_ID");
		if (mScreenid != 0) {
			backFrombackground(mScreenid);
		}
		int channels = tools.LoadIntProjectPreferences(mContext, "AVAILABLE_CHANNELS");

		// A value of -1 or less means no free channel: the refresh service is stopped and the wake
		// lock released. 0 and above allow binding, but only while unbound, with a token and a
		// chosen unit; "" and "NO_UNITID" do not count as a unit.
		if(channels > -1) {
		String unit = tools.LoadProjectPreferences(mContext, "unitid");
			if (!mBound && (!tools.LoadProjectPreferences(mContext, "token").equals(""))
					&& (!unit.equals("")) && (!unit.equals("NO_UNITID"))) {
				if (tools.LoadBooleanProjectPreferences(mContext, "NEWUNIT") && mBound) {
					unbindService(mConnection);
					mBound = false;
				}

				mPushServiceIntent = new Intent();
				mPushServiceIntent.setClass(mContext, SignalRService.class);
				// BIND_AUTO_CREATE creates the service if it is not running. mBound turns true
				// only later, inside onServiceConnected.
				bindService(mPushServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

			}
		}else{
			if (StatDef.LOG_ENABLED){logger.addRecordToLog("STOP SERVICE 1 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

			if (tools.isMyServiceRunning(mContext)) {
				stopService(mServiceIntent);
			}


			if (wl.isHeld()) {
				wl.release();
			}
			// No free channel: ActivityShowWarning tells why, as the splash screen does, and ends
			// the session (so it shows once).
			if (!tools.LoadProjectPreferences(mContext, "token").equals("")) {
				Intent warning = new Intent(MainSlide.this, ActivityShowWarning.class);
				warning.putExtra("CHANNELTYPE", tools.LoadIntProjectPreferences(mContext, "CHANNEL_TYPE"));
				startActivity(warning);
			}
		}

		// See mIsskipcheckright: the first resume with appAllowed false is skipped, and each later
		// one stops the refresh service, releases the wake lock and opens login.
		boolean appallowed = tools.LoadBooleanProjectPreferences(mContext, "appAllowed");
		if (!appallowed) {
			if (!mIsskipcheckright) {
				//Just Logout finish
				if (StatDef.LOG_ENABLED){logger.addRecordToLog("STOP SERVICE 2 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}
				if (tools.isMyServiceRunning(mContext)) {
					stopService(mServiceIntent);
				}

				if (wl.isHeld()) {
					wl.release();
				}
				Intent i = new Intent(MainSlide.this, LoginActivity.class);
				mIsskipcheckright = true;
				boolean isrestricted = tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED");
				if (isrestricted) {
					if (tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
						i.putExtra("error_no_lastvehicle", "noLastVehicle");
					}
				}

				startActivityForResult(i, 1);

				StatDef.setmFisrtRun(true);
			}

			// Always cleared here, whichever branch ran above.
			mIsskipcheckright = false;
		}

		gpstracker = new GPSTracker(mContext);


		// If the read returns a null Boolean, booleanValue throws, and the catch stores true so
		// later reads find a value.
		try {
			tools.LoadBooleanProjectPreferences(mContext, "NEED_UPDATE_DB").booleanValue();
		} catch (Exception e) {
			tools.SaveBooleanProjectPreferences(mContext, "NEED_UPDATE_DB", true);
		}

		gpstracker.getLocation();
		mDriver = mPrefs.getString("DRIVER", getString(R.string.driver_not_set));


		// Slot 1 of the shared timesheetArray is refreshed with the current person id on each
		// resume.
		StatDef.timesheetArray[1] = tools.LoadProjectPreferences(mContext,"personid");
		getNavigationBarSize(mContext);



		GetAllTask ae = new GetAllTask();

		GetMoments getmom = new GetMoments();

		// The old list is emptied before the field points to the new one, so code still holding
		// the old list sees it empty.
		StatDef.tasklist.clear();
		StatDef.tasklist = ae.getAllTaskDisplays1(mContext,"ASC",2);
		// Multiplying by 1000L does the scaling in long arithmetic, so a result of 1,700,000,000
		// becomes 1,700,000,000,000 without int overflow.
		mMidnightTime = tools.getMidnightTime()*1000L;
		mCurrentMidnightTime = tools.timeStampTZ(mMidnightTime.toString());

		mDateTimeNow = tools.timeStampTZ(tools.getUnixTimestamp());
		mVehicleId = tools.LoadProjectPreferences(mContext,"vehicleid");
		// Loads the moments of the stored vehicle from midnight up to now.
		getmom.GetMomentsByDate(mContext,mCurrentMidnightTime,mDateTimeNow,mVehicleId);



		// waits up to SPLASH_DISPLAY_TIME while the activity is active
		Thread splashThread = new Thread() {
			@Override
			public void run() {
				// At most 30 passes of 100 ms when the flag stays true the whole time; the thread
				// does no other work before it ends.
				int wait = 0;
				try {
					while (mIsactive && (wait < SPLASH_DISPLAY_TIME)) {
						sleep(100);
						// Do not count time if it is paused
						if (mIsactive)
							wait += 100;
					}
				} catch (InterruptedException e) {
					// do nothing
				}
			}
		};
		splashThread.start();

	}

	/**
	 * True when the usable height is below the real height, for example 1794 against 1920. It is
	 * false when the real size could not be read, because that size then stays at 0.
	 */
	public static Boolean getNavigationBarSize(Context context) {
		Point appUsableSize = getAppUsableScreenSize(context);
		Point realScreenSize = getRealScreenSize(context);

		return appUsableSize.y < realScreenSize.y;
	}

	// getting app usable screen size
	public static Point getAppUsableScreenSize(Context context) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	// getting real screen size
	public static Point getRealScreenSize(Context context) {
		// API 17 and later read the real size directly. API 14 to 16 call the raw-size methods by
		// reflection, and any reflection failure leaves the size at (0, 0); below API 14 it also
		// stays at (0, 0).
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			display.getRealSize(size);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try {
				size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
				size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
			} catch (IllegalAccessException e) {} catch (InvocationTargetException e) {} catch (NoSuchMethodException e) {}
		}

		return size;
	}

	/**
	 * Volume keys return false, so the system still changes the volume, and DEL goes to the
	 * default handling. Every other key runs the whichExit handling below, and each of those
	 * branches returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_VOLUME_UP:

				return false;
			case KeyEvent.KEYCODE_VOLUME_DOWN:

				return false;
			case KeyEvent.KEYCODE_DEL:

				return super.onKeyDown(keyCode, event);
			default:
				// every other key, back included, goes through the handling below
				break;
		}

		// Handles the same values as the up-arrow listener in onCreate, plus 16, which the logout
		// methods set.
		if (StatDef.whichExit == 12){


			FragmentManager fmmaproute = getSupportFragmentManager();
			Fragment mpproute = fmmaproute.findFragmentByTag("maproute");
			FragmentTransaction ftmaproute = fmmaproute.beginTransaction();
			if (mpproute != null) {

				Log.i(LOG_TAG, "Back Stack: "+fmmaproute.getBackStackEntryCount());


				fmmaproute.popBackStack("maproute", 2);
				ftmaproute.remove(mpproute);
			}

			ftmaproute.commit();


			Intent intent = new Intent("com.belbelor.SPINNER_REFRESH");
			intent.putExtra("MENUUPDATE", 1);
			localBroadcastManager.sendBroadcast(intent);
			StatDef.whichExit = 3;


			// After the route map closes, whichExit becomes 3, so the next key press takes the
			// final branch below.
			return false;

		}else if (StatDef.whichExit == 13){

			FragmentManager fm = getSupportFragmentManager();
			Fragment mp = fm.findFragmentByTag("asset");
			FragmentTransaction ft = fm.beginTransaction();
			if (mp != null) {
				Log.i(LOG_TAG, "Back Stack: "+fm.getBackStackEntryCount());

				fm.popBackStack("asset", 5);
				ft.remove(mp);
			}

			ft.commit();

			return false;

		}else if (StatDef.whichExit == 14){

			FragmentManager fm = getSupportFragmentManager();
			Fragment mp = fm.findFragmentByTag("assettype");
			FragmentTransaction ft = fm.beginTransaction();
			if (mp != null) {
				Log.i(LOG_TAG, "Back Stack: "+fm.getBackStackEntryCount());

				fm.popBackStack("assettype", 5);
				ft.remove(mp);
			}

			ft.commit();

			return false;

		}


		else if (StatDef.whichExit == 15){


			FragmentManager fm = getSupportFragmentManager();
			Fragment mp = fm.findFragmentByTag("location");
			FragmentTransaction ft = fm.beginTransaction();
			if (mp != null) {
				ft.remove(mp);
			}

			ft.commit();

			Intent intent = new Intent("com.belbelor.SPINNER_REFRESH");

			intent.putExtra("MENUUPDATE", 1);
			localBroadcastManager.sendBroadcast(intent);

			StatDef.whichExit = 3;

			return false;

		}else if(StatDef.whichExit == 16){

			exitOrContinue(getApplicationContext());

			StatDef.whichExit = 0;


			return false;
		}else{

			// While online, rows still queued go through ActivityPopUpDialog first. When offline,
			// or with nothing queued, the TS20 close dialog or the quit prompt opens directly.
			if(tools.IsInternet((mContext)) && tools.getCountRowQueued(mContext,1) > 0){
				// When the popup returns, onActivityResult reopens the exit prompt whatever its
				// result code.
				startActivityForResult(new Intent(mContext, ActivityPopUpDialog.class), REQUEST_RETRY_POPUP_EXIT);
			}else{
				if(tools.LoadBooleanProjectPreferences(mContext,"TS20")) {

					closeappTs20(this);
				}else {
					exitOrContinue(getApplicationContext());
				}


			}

			return false;
		}
	}


	/**
	 * Confirming calls ShowLogoutOrContinue with the given context, so the TIMESHEETENABLED and
	 * activity checks pick the logout path; cancel only dismisses.
	 */
	protected void closeappTs20(Context context) {
		final Dialog dialog;

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdlg_tsclose);

		TextView tv_title1 = (TextView) dialog.findViewById(R.id.dialog_title1);
		tv_title1.setText(getResources().getString(R.string.closeapp));

		Button setBtn = (Button) dialog.findViewById(R.id.setBtn);

		setBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {


				ShowLogoutOrContinue(context);
				dialog.dismiss();
			}
		});
		Button CancelButton_NumberPicker = (Button) dialog.findViewById(R.id.CancelButton_NumberPicker);

		CancelButton_NumberPicker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * The parameter shadows the field mContext inside this method. Yes stops the refresh service
	 * if it is running, releases the wake lock, unbinds, stops the foreground service and
	 * finishes, but keeps provider tables and login preferences, unlike logout. No only closes the
	 * dialog.
	 */
	protected void exitOrContinue(Context mContext) {
		String finalMessage = getResources().getString(R.string.quit);
		AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(finalMessage);
		builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tools.removeSession(mContext);
						if (StatDef.LOG_ENABLED){logger.addRecordToLog("STOP SERVICE 3 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

						if (tools.isMyServiceRunning(mContext)) {
							stopService(mServiceIntent);
						}


						if (wl.isHeld()) {

							wl.release();

						}
						if(mBound){

							unbindService(mConnection);

							mBound = false;
						}
						stopForegroundService();
						finish();
					}
				}).setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// The key listener returns false, so key presses keep their default effect on the dialog,
		// such as back cancelling it.
		AlertDialog dialog = builder.show();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

				return false;
			}
		});

	}

	/**
	 * Recomputes mHasactivity first. With activities it opens the end/overnight dialog. Otherwise
	 * it shows a yes/no dialog whose text is quitts20 only when TS20 is set and WKACTIVITYTYPE is
	 * non-zero, and empty otherwise; yes runs logoutTS20.
	 */
	protected void logoutOrContinue(Context context1){

		GetAllTimesheet3 geto = new GetAllTimesheet3();

		if (geto.getAllActivityts3(context1).size() > 1){
			mHasactivity = true;
		}else{
			mHasactivity=false;
		}

		if(mHasactivity){
			showEndorOvernight(context1,context1.getResources().getString(R.string.logout));

		}else {

			String finalMessage = "";

			boolean istimesheet = tools.LoadBooleanProjectPreferences(context1,"TS20");
			if(istimesheet) {

				int activitychoiceid = tools.LoadIntProjectPreferences(context1, "WKACTIVITYTYPE");
				if(activitychoiceid != 0) {

					finalMessage = getResources().getString(R.string.quitts20);
				}else{

					finalMessage = "";
				}

			}


			AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(finalMessage);
			builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							logoutTS20();

						}
					}).

					setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			AlertDialog dialog1 = builder.show();
			dialog1.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

					return false;
				}
			});

		}

	}

	/**
	 * Activity 23 is the overnight one, as the actovernight name given to it below shows. When it
	 * exists, the first button is hidden and the user chooses. When it does not, all buttons are
	 * hidden, the current activity is ended at once, the queue is moved to history, and logoutTS20
	 * runs 5000 ms later.
	 */
	private void showEndorOvernight(Context mycontext, String message){
		GetAllTimesheet3 geto = new GetAllTimesheet3();
		final Dialog dialog;
		final boolean isovernight = geto.existActivityByID(mycontext,23);


		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdlg_endorovernight);
		TextView tv_exit = (TextView) dialog.findViewById(R.id.dialog_title_right);
		TextView tv_confirmtxt = (TextView) dialog.findViewById(R.id.confirmtxt);

		TextView tv_title1 = (TextView) dialog.findViewById(R.id.dialog_title1);

		tv_title1.setText(message);
		Button setBtn1 = (Button) dialog.findViewById(R.id.setfirstBtn);
		Button setBtn2 = (Button) dialog.findViewById(R.id.setsecondBtn);
		Button setBtn3 = (Button) dialog.findViewById(R.id.setthirdBtn);
		Button setBtn4 = (Button) dialog.findViewById(R.id.setfourthBtn);
		String mymessage = mycontext.getResources().getString(R.string.waitingcloseapp);


		// When overnight exists, button 2 logs out, button 3 starts overnight and logs out after 5
		// s, and button 4 ends the current activity and logs out after 5 s.
		if(isovernight){
			setBtn1.setVisibility(View.GONE);
			tv_confirmtxt.setText(mycontext.getResources().getString(R.string.stayovernight));
		}else{
			setBtn1.setVisibility(View.GONE);
			setBtn2.setVisibility(View.GONE);
			setBtn3.setVisibility(View.GONE);
			setBtn4.setVisibility(View.GONE);
			tv_confirmtxt.setText(mymessage);
			Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
			String personid = tools.LoadProjectPreferences(mycontext,"personid");
			int id = tools.LoadIntProjectPreferences(mycontext,"WKACTIVITYID");
			tools.SaveIntProjectPreferences(mContext,"WKACTIVITYTYPE",999);
			//SET MOVEMENT TO FRAGMENT TIMESHEET
			in.insertStartactiviy(id,personid,mycontext,2,0,mTstaskid);

			tools.setWkativityidname(mycontext,0," ");


			ActivityQueue(mycontext);

			// The runnable calls logoutTS20 and then dismiss, 5000 ms after posting. The handler
			// field is replaced on each call.
			handler = new Handler();
			    Runnable r=new Runnable() {
				 public void run() {
					 logoutTS20();
					 dialog.dismiss();
					 }
   				};
			handler.postDelayed(r,5000);

		}




		setBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		// Logs out straight away, without ending the current activity first.
		setBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				logoutTS20();
				dialog.dismiss();
			}
		});
		setBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// isovernight is captured when the dialog opens, so it does not change while the
				// dialog is shown.
				if(isovernight){


					Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
					String personid = tools.LoadProjectPreferences(mycontext,"personid");
					int id = 23;


					//SET MOVEMENT TO FRAGMENT TIMESHEET

					in.insertStartactiviy(id,personid,mycontext,1,0,mTstaskid);
					String overnight = getResources().getString(R.string.actovernight);

					tools.setWkativityidname(mycontext,id,overnight);
					ActivityQueue(mycontext);
					setBtn1.setVisibility(View.GONE);
					setBtn2.setVisibility(View.GONE);
					setBtn3.setVisibility(View.GONE);
					setBtn4.setVisibility(View.GONE);
					tv_confirmtxt.setText(mymessage);
					handler = new Handler();
					Runnable r=new Runnable() {
						public void run() {
							logoutTS20();
							dialog.dismiss();
						}
					};
					handler.postDelayed(r,5000);


				}else{

					Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
					String personid = tools.LoadProjectPreferences(mycontext,"personid");
					int id = tools.LoadIntProjectPreferences(mycontext,"WKACTIVITYID");
					tools.SaveIntProjectPreferences(mContext,"WKACTIVITYTYPE",999);
					//SET MOVEMENT TO FRAGMENT TIMESHEET
					in.insertStartactiviy(id,personid,mycontext,2,0,mTstaskid);
					tools.setWkativityidname(mycontext,0," ");

					logoutTS20();
				}


			}
		});

		setBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(isovernight){


					Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
					String personid = tools.LoadProjectPreferences(mycontext,"personid");
					int id = tools.LoadIntProjectPreferences(mycontext,"WKACTIVITYID");
					tools.SaveIntProjectPreferences(mContext,"WKACTIVITYTYPE",999);
					//SET MOVEMENT TO FRAGMENT TIMESHEET
					in.insertStartactiviy(id,personid,mycontext,2,0,mTstaskid);
					tools.setWkativityidname(mycontext,0," ");

					ActivityQueue(mycontext);
					setBtn1.setVisibility(View.GONE);
					setBtn2.setVisibility(View.GONE);
					setBtn3.setVisibility(View.GONE);
					setBtn4.setVisibility(View.GONE);
					tv_confirmtxt.setText(mymessage);
					handler = new Handler();
					Runnable r=new Runnable() {
						public void run() {
							logoutTS20();
							dialog.dismiss();
						}
					};
					handler.postDelayed(r,5000);

				}

			}
		});



		dialog.show();
	}

	/**
	 * Exit-side variant with all four buttons visible. Button 1 closes, 2 exits without logout, 3
	 * ends the current activity and logs out, and 4 starts activity 23 and logs out at once, with
	 * no 5 s wait. Here button 4 names the activity with the fixed text "Overnight" rather than a
	 * resource string.
	 */
	private void showExitEndorOvernight(Context mycontext, String message){

		final Dialog dialog;

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdlg_exitendorovernight);

		TextView tv_confirmtxt = (TextView) dialog.findViewById(R.id.confirmtxt);

		TextView tv_title1 = (TextView) dialog.findViewById(R.id.dialog_title1);

		tv_title1.setText(message);



		tv_confirmtxt.setText(getResources().getString(R.string.exitts20));


		Button setBtn1 = (Button) dialog.findViewById(R.id.setfirstBtn);
		Button setBtn2 = (Button) dialog.findViewById(R.id.setsecondBtn);
		Button setBtn3 = (Button) dialog.findViewById(R.id.setthirdBtn);
		Button setBtn4 = (Button) dialog.findViewById(R.id.setfourthBtn);


		setBtn1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		setBtn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				exitfromapp(mycontext);
				dialog.dismiss();
			}
		});
		setBtn3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
				String personid = tools.LoadProjectPreferences(mycontext,"personid");
				int id = tools.LoadIntProjectPreferences(mycontext,"WKACTIVITYID");
				tools.SaveIntProjectPreferences(mContext,"WKACTIVITYTYPE",999);
				//SET MOVEMENT TO FRAGMENT TIMESHEET
				in.insertStartactiviy(id,personid,mycontext,2,0,mTstaskid);
				tools.setWkativityidname(mycontext,0," ");

				logoutTS20();
				dialog.dismiss();
			}
		});

		setBtn4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
				String personid = tools.LoadProjectPreferences(mycontext,"personid");
				int id = 23;
				//SET MOVEMENT TO FRAGMENT TIMESHEET
				in.insertStartactiviy(id,personid,mycontext,1,0,mTstaskid);
				tools.setWkativityidname(mycontext,id,"Overnight");

				logoutTS20();
				dialog.dismiss();
			}
		});


		dialog.show();
	}


	/**
	 * Same shutdown as the yes button of exitOrContinue, but without a prompt; tables and login
	 * preferences are kept.
	 */
	public void exitfromapp(Context context){
		tools.removeSession(context);
		if (StatDef.LOG_ENABLED){logger.addRecordToLog("STOP SERVICE 4 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

		if (tools.isMyServiceRunning(context)) {
			stopService(mServiceIntent);
		}

		if (wl.isHeld()) {
			wl.release();

		}
		if(mBound){

			unbindService(mConnection);

			mBound = false;
		}
		stopForegroundService();
		finish();

	}


	//=========================SERVICES RECEIVERS ==================================
	private  BroadcastReceiver uiNetworkrefresh = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only ACTIONNET 2 acts; a missing extra counts as 1 and is ignored. mBound ends false
			// whether or not unbinding throws.
			int check = intent.getIntExtra("ACTIONNET",1);

			if(check == 2) {

				try
				{
					if (mBound) {
						unbindService(mConnection);
					}

					mBound = false;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					mBound = false;
				}


			}

		}
	};


	private BroadcastReceiver uiPushCheck = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The incoming intent is stored in the static mPushServiceIntent; when a rebind
			// follows, the bind intent replaces it.
			mPushServiceIntent = intent;

			// When bound, the service checks its own connection, and any exception is printed.
			// When unbound, the connection is dropped again; that throws when nothing is bound,
			// and the exception is caught.
			if(mBound)
			{

				try {
					mService.checkConnectionState();
				}catch (Exception e){

					e.printStackTrace();
					Log.i("onMessageReceived ","CONNECTION CHECK catch");

				}



			}
			else
			{
				try
				{
					unbindService(mConnection);
					mBound = false;
				}
				catch(Exception e)
				{
					e.printStackTrace();
					mBound = false;
				}



				if (StatDef.LOG_ENABLED){logger.addRecordToLog("MAIN RESTART PUSHSERVICE CONNX TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

				if(!tools.LoadProjectPreferences(mContext,"token").equals("")) {
					//pushservice
					try {

						// While mService is still null, stopSelf throws and the bind below is
						// skipped. The catch then only rebuilds the connection through
						// startPushservice, and binding waits for the next onResume.
						mService.stopSelf();

						mPushServiceIntent = new Intent();

						mPushServiceIntent.setClass(context, SignalRService.class);

						bindService(mPushServiceIntent, mConnection, Context.BIND_AUTO_CREATE);

					} catch (Exception e) {
						e.printStackTrace();

						startPushservice();
					}

				}

			}

		}
	};

//========================BROADCASTRECEIVER =================================

	private BroadcastReceiver uiTimerUpdated = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Recomputed on every broadcast; with one activity or none, every MOVMENT value is
			// ignored.
			GetAllTimesheet3 geto = new GetAllTimesheet3();
			if (geto.getAllActivityts3(mContext).size() > 1) {
				mHasactivity = true;
			} else {
				mHasactivity = false;
			}
			if(mHasactivity){

				// MOVMENT 2 opens the timesheet popup, 1 switches to driving, 5 asks for logout,
				// and 6 cancels timer3; any other value does nothing.
				int id = intent.getIntExtra("MOVMENT",0);
				if(id == 2 ){
					Log.i(LOG_TAG,"TASKID FROM ASSIGNED: "+ mTstaskid);
					showTimesheetActivity();

				} else if(id == 1){
					//start driving
					tools.SaveLongProjectPreferences(mContext, "LASTPOPUP", System.currentTimeMillis());
					tools.SaveLongProjectPreferences(mContext, "LASTMOMENTTIMESTAMP", System.currentTimeMillis());

					Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
					String personid = tools.LoadProjectPreferences(mContext,"personid");
					String vid = tools.LoadProjectPreferences(mContext,"vehicleid");
					int idmov = tools.LoadIntProjectPreferences(mContext,"WKACTIVITYID");
					// Activity 3 is driving, as the actdriving name shows. When it is already
					// current, nothing is inserted, broadcast or beeped, although both timestamps
					// above were already saved.
					if(idmov != 3) {
						in.insertStartactiviy(3, personid, mContext, 1, 2, mTstaskid);
						String dr = MainSlide.this.getResources().getString(R.string.actdriving);
						tools.setWkativityidname(mContext, 3, dr);
						// wktimer2 tells listeners the new activity id and name; timer3's onFinish
						// sends the same MOVMENT 3 message.
						Intent intents = new Intent("com.belbelor.wktimer2");
						intents.putExtra("MOVMENT", 3);
						intents.putExtra("MOVMENTID", 3);
						intents.putExtra("MOVMENTNAME", dr);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intents);


						in.InsertActivityHistoryDB(mContext, 3, personid, System.currentTimeMillis(), 0L, vid);

						BeepManager beep = new BeepManager(mContext);
						beep.playBeepSoundAndVibrate(500);
					}
				}else if(id == 5){

					ShowLogoutOrContinue(mContext);

				}else if(id == 6){

					//reset timer

					timer3.cancel();

				}

			}

		}
	};


	/**
	 * With internet and queued rows, ActivityPopUpDialog opens first, and its return continues
	 * with logout(1); otherwise the full logout runs here. removeAllViews and whichExit 16 happen
	 * before that check, so the pager is emptied on both routes.
	 */
	public void logout() {

		Intent i = null;
		if (StatDef.LOG_ENABLED){logger.addRecordToLog("DRIVERAPP LOGOUT TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

		tools.cancelNotification(mContext,StatDef.TYPE_NOTIFY_TASK);
		tools.cancelNotification(mContext,StatDef.TYPE_NOTIFY_MSG);



		viewPager.removeAllViews();


		// With whichExit at 16, the next key press opens the quit prompt through onKeyDown.
		StatDef.whichExit = 16;

		if(tools.IsInternet(mContext) && tools.getCountRowQueued(mContext,1) > 0) {

			startActivityForResult(new Intent(mContext, ActivityPopUpDialog.class), REQUEST_RETRY_POPUP);
		}else {
			// Credentials are cleared only when remember-login is off; the preference defaults to
			// on.
			if (!mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true)) {
				tools.SavePreferences(mContext, "USERNAME", "");
				tools.SavePreferences(mContext, "PASSWORD","");
			}
			// Stop the background services

			if (tools.isMyServiceRunning(mContext)) {
				stopService(mServiceIntent);
			}
			if (wl.isHeld()) {
				wl.release();

			}
			stopForegroundService();
			if (StatDef.LOG_ENABLED) {
				logger.addRecordToLog("STOP SERVICE 5 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
			}
			tools.removeSession(mContext);
			tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", true);
			tools.SaveBooleanProjectPreferences(mContext,"TS20",false);
			tools.SaveBooleanProjectPreferences(mContext, "TSFROMLOGOUT",true);
			tools.SaveProjectPreferences(mContext, "HOURREGISTRATIONID", "");


			//Empty the tables and logout
			ContentResolver resol = mContext.getContentResolver();
			// A null selection deletes every row, so all ten tables below are emptied.
			resol.delete(BelbeLorContentProvider.CONTENT_URI_TASK, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_MESSAGE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITY, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITYTYPE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSET, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_TASKSET, null, null);
			// Resets driver, unit and vehicle to the values onCreate reads as not chosen, so with
			// NEED_LOGIN set the next start goes through login and vehicle choice.
			tools.SavePreferences(mContext,"DRIVER",getString(R.string.driver_not_set));


			tools.SaveProjectPreferences(mContext,"unitid","NO_UNITID");
			tools.SaveProjectPreferences(mContext,"vehicleid", "");

			i = new Intent(MainSlide.this, LoginActivity.class);
			boolean isrestricted = tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED");
			if (isrestricted) {
				if (tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
					i.putExtra("error_no_lastvehicle", "noLastVehicle");
				}
			}


			stopForegroundService();

			// Start the welcome screen
			i = new Intent(mContext, SplashActivity.class);
			i.putExtra("FROMLOGOUT",true);
			startActivity(i);


			// Close the current screen

			tools.removeSession(mContext);
			if (StatDef.LOG_ENABLED){logger.addRecordToLog("STOP SERVICE 6 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

			if (tools.isMyServiceRunning(mContext)) {
				stopService(mServiceIntent);
			}

			if (wl.isHeld()) {
				wl.release();

			}

			if(mBound){

				unbindService(mConnection);

				mBound = false;
			}
			// finish comes last, after the splash screen has been started and the services, lock
			// and binding have been released.
			finish();


		}
	}

	/**
	 * Same as logout() with two extra steps: queued timesheet events are copied to the activity
	 * history first, and the timesheet fragment is removed before the splash screen opens. Because
	 * of m_foregroundServiceStarted, only the first of its stopForegroundService calls sends an
	 * intent.
	 */
	public void logoutTS20() {

		Intent i = null;
		if (StatDef.LOG_ENABLED){logger.addRecordToLog("DRIVERAPP LOGOUT-TS20 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

		tools.cancelNotification(mContext,StatDef.TYPE_NOTIFY_TASK);
		tools.cancelNotification(mContext,StatDef.TYPE_NOTIFY_MSG);

		// Runs before the queue check, so events are copied whether or not the retry popup opens.
		ActivityQueue(mContext);
		viewPager.removeAllViews();
		Log.i(LOG_TAG, "LOGOUT TS20");

		StatDef.whichExit = 16;



		if(tools.IsInternet(mContext) && tools.getCountRowQueued(mContext,1) > 0) {

			startActivityForResult(new Intent(mContext, ActivityPopUpDialog.class), REQUEST_RETRY_POPUP);
		}else {
			if (!mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true)) {
				tools.SavePreferences(mContext, "USERNAME", "");
				tools.SavePreferences(mContext, "PASSWORD", "");
			}
			// Stop the background
			if (tools.isMyServiceRunning(mContext)) {
				stopService(mServiceIntent);
			}
			if (wl.isHeld()) {
				wl.release();

			}
			stopForegroundService();

			if (StatDef.LOG_ENABLED) {
				logger.addRecordToLog("STOP SERVICE 7 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
			}

			tools.removeSession(mContext);
			tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", true);
			tools.SaveBooleanProjectPreferences(mContext,"TS20",false);
			tools.SaveBooleanProjectPreferences(mContext, "TSFROMLOGOUT",true);
			tools.SaveProjectPreferences(mContext, "HOURREGISTRATIONID", "");


			//Empty the tables and logout
			ContentResolver resol = mContext.getContentResolver();
			resol.delete(BelbeLorContentProvider.CONTENT_URI_TASK, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_MESSAGE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITY, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITYTYPE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSET, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_TASKSET, null, null);
			tools.SavePreferences(mContext, "DRIVER", getString(R.string.driver_not_set));
			tools.SaveProjectPreferences(mContext, "unitid", "NO_UNITID");
			tools.SaveProjectPreferences(mContext, "vehicleid", "");
			i = new Intent(MainSlide.this, LoginActivity.class);
			boolean isrestricted = tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED");
			if (isrestricted) {
				if (tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
					i.putExtra("error_no_lastvehicle", "noLastVehicle");
				}
			}

			// Removal is skipped when no fragment carries the timesheet tag.
			Fragment fr = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENTTIMESHEET);

			if (fr != null) {

				getSupportFragmentManager().beginTransaction().remove(fr).commit();

			}

			stopForegroundService();


			// Start the welcome screen
			stopForegroundService();

			i = new Intent(mContext, SplashActivity.class);
			i.putExtra("FROMLOGOUT", true);

			startActivity(i);


			// Close the current screen

			tools.removeSession(mContext);
			if (StatDef.LOG_ENABLED) {
				logger.addRecordToLog("STOP SERVICE 8 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
			}

			if (tools.isMyServiceRunning(mContext)) {
				stopService(mServiceIntent);
			}

			if (wl.isHeld()) {
				wl.release();

			}

			if (mBound) {

				unbindService(mConnection);

				mBound = false;
			}
			stopForegroundService();
			finish();
		}


	}

	/**
	 * Called for result 21 from the timesheet start screen. It does the same cleanup as logoutTS20
	 * but starts no splash screen; the activity only finishes.
	 */
	public void logoutTS20novehicle() {

		Intent i = null;
		if (StatDef.LOG_ENABLED){logger.addRecordToLog("DRIVERAPP LOGOUT-TS20-NOVEIC TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}

		tools.cancelNotification(mContext,StatDef.TYPE_NOTIFY_TASK);
		tools.cancelNotification(mContext,StatDef.TYPE_NOTIFY_MSG);

		ActivityQueue(mContext);
		viewPager.removeAllViews();
		Log.i(LOG_TAG, "LOGOUT TS20");

		StatDef.whichExit = 16;



		if(tools.IsInternet(mContext) && tools.getCountRowQueued(mContext,1) > 0) {

			startActivityForResult(new Intent(mContext, ActivityPopUpDialog.class), REQUEST_RETRY_POPUP);
		}else {
			if (!mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true)) {
				tools.SavePreferences(mContext, "USERNAME", "");
				tools.SavePreferences(mContext, "PASSWORD", "");
			}
			// Stop the background
			if (tools.isMyServiceRunning(mContext)) {
				stopService(mServiceIntent);
			}
			if (wl.isHeld()) {
				wl.release();

			}

			if (StatDef.LOG_ENABLED) {
				logger.addRecordToLog("STOP SERVICE 9 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
			}

			tools.removeSession(mContext);
			tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", true);
			tools.SaveBooleanProjectPreferences(mContext,"TS20",false);
			tools.SaveBooleanProjectPreferences(mContext, "TSFROMLOGOUT",true);
			tools.SaveProjectPreferences(mContext, "HOURREGISTRATIONID", "");


			//Empty the tables and logout
			ContentResolver resol = mContext.getContentResolver();
			resol.delete(BelbeLorContentProvider.CONTENT_URI_TASK, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_MESSAGE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITY, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITYTYPE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSET, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, null, null);
			resol.delete(BelbeLorContentProvider.CONTENT_URI_TASKSET, null, null);
			tools.SavePreferences(mContext, "DRIVER", getString(R.string.driver_not_set));
			tools.SaveProjectPreferences(mContext, "unitid", "NO_UNITID");
			tools.SaveProjectPreferences(mContext, "vehicleid", "");
			i = new Intent(MainSlide.this, LoginActivity.class);
			boolean isrestricted = tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED");
			if (isrestricted) {
				if (tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
					i.putExtra("error_no_lastvehicle", "noLastVehicle");
				}
			}

			Fragment fr = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENTTIMESHEET);

			if (fr != null) {

				getSupportFragmentManager().beginTransaction().remove(fr).commit();

			}

			stopForegroundService();


			if (StatDef.LOG_ENABLED) {
				logger.addRecordToLog("STOP SERVICE 10 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
			}

			tools.removeSession(mContext);
			if (tools.isMyServiceRunning(mContext)) {
				stopService(mServiceIntent);
			}

			if (wl.isHeld()) {
				wl.release();

			}

			if (mBound) {

				unbindService(mConnection);

				mBound = false;
			}

			finish();
		}


	}
	/**
	 * Reached after the retry popup, so it does not check the queue again and cannot reopen the
	 * popup. It clears tables and preferences like logout() but leaves TS20 untouched, opens
	 * LoginActivity under REQUEST_LOGIN instead of the splash screen, and keeps this activity
	 * running for the login result.
	 */
	public void logout(int logintype) {

		StatDef.whichExit = 16;
		if (!mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true)) {
			tools.SavePreferences(mContext, "USERNAME", "");
			tools.SavePreferences(mContext, "PASSWORD", "");
		}
		// Stop the background
		if (tools.isMyServiceRunning(mContext)) {
			stopService(mServiceIntent);
		}
		if (wl.isHeld()) {
			wl.release();
		}

		stopForegroundService();

		if (StatDef.LOG_ENABLED) {
			logger.addRecordToLog("STOP SERVICE 11 TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
		}

		tools.removeSession(mContext);

		tools.cancelNotification(mContext, StatDef.TYPE_NOTIFY_TASK);
		tools.cancelNotification(mContext, StatDef.TYPE_NOTIFY_MSG);

		boolean shared = true;
		tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", shared);
		tools.SaveBooleanProjectPreferences(mContext, "TSFROMLOGOUT",shared);
		tools.SaveProjectPreferences(mContext, "HOURREGISTRATIONID", "");
		ContentResolver resol = mContext.getContentResolver();
		resol.delete(BelbeLorContentProvider.CONTENT_URI_TASK, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_MESSAGE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITY, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITYTYPE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSET, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_TASKSET, null, null);
		tools.SavePreferences(mContext, "DRIVER", getString(R.string.driver_not_set));
		tools.SaveProjectPreferences(mContext, "unitid", "NO_UNITID");
		tools.SaveProjectPreferences(mContext, "vehicleid", "");

		Intent i = new Intent(MainSlide.this, LoginActivity.class);
		boolean isrestricted = tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED");
		if (isrestricted) {
			if (tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
				i.putExtra("error_no_lastvehicle", "noLastVehicle");
			}
		}

		startActivityForResult(i, REQUEST_LOGIN);

	}

	/**
	 * Same cleanup as logout(int), except that notifications, HOURREGISTRATIONID, TSFROMLOGOUT and
	 * vehicleid are left as they are.
	 */
	public void logoutFromWarning() {

		StatDef.whichExit = 16;
		if (!mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true)) {
			tools.SavePreferences(mContext, "USERNAME", "");
			tools.SavePreferences(mContext, "PASSWORD", "");
		}
		// Stop the background
		if (tools.isMyServiceRunning(mContext)) {
			stopService(mServiceIntent);
		}
		if (wl.isHeld()) {
			wl.release();
		}

		stopForegroundService();

		tools.removeSession(mContext);

		boolean shared = true;
		tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", shared);
		ContentResolver resol = mContext.getContentResolver();
		resol.delete(BelbeLorContentProvider.CONTENT_URI_TASK, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_MESSAGE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_PACKAGELOAD, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITY, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ACTIVITYTYPE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSET, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETH, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, null, null);
		resol.delete(BelbeLorContentProvider.CONTENT_URI_TASKSET, null, null);
		tools.SavePreferences(mContext, "DRIVER", getString(R.string.driver_not_set));
		tools.SaveProjectPreferences(mContext, "unitid", "NO_UNITID");

		Intent i = new Intent(MainSlide.this, LoginActivity.class);
		boolean isrestricted = tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED");
		if (isrestricted) {
			if (tools.LoadProjectPreferences(mContext, "LASTVEHICLEPERSON").equals("null")) {
				i.putExtra("error_no_lastvehicle", "noLastVehicle");
			}
		}

	}

	/**
	 * The session is removed before the dialog shows. Back or the cancel button dismisses the
	 * dialog and finishes the activity. The key listener returns true for every key, so no key
	 * reaches the dialog's own handling.
	 */
	public void showHereWarning(Context mycontext,String title) {
		tools.removeSession(mycontext);

		final Dialog dialog;

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdlg_here_warning);
		TextView tv_exit = (TextView) dialog.findViewById(R.id.dialog_title_right);

		TextView tv_title1 = (TextView) dialog.findViewById(R.id.dialog_title1);

		tv_title1.setText(title);



		final Button CancelButton = (Button) dialog.findViewById(R.id.CancelButton);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
			                     KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					arg0.dismiss();
					finish();
				}
				return true;
			}
		});
		CancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				finish();
			}
		});


		dialog.show();
	}
	/**
	 * Same flow as showHereWarning, with the driver warning layout.
	 */
	public void showDriverWarning(Context mycontext,String title) {
		tools.removeSession(mycontext);

		final Dialog dialog;

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdlg_driver_warning);
		TextView tv_exit = (TextView) dialog.findViewById(R.id.dialog_title_right);

		TextView tv_title1 = (TextView) dialog.findViewById(R.id.dialog_title1);

		tv_title1.setText(title);



		final Button CancelButton = (Button) dialog.findViewById(R.id.CancelButton);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
			                     KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					arg0.dismiss();
					finish();
				}
				return true;
			}
		});
		CancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
				finish();
			}
		});


		dialog.show();
	}

	/**
	 * Sets the flag before sending, so a second call does nothing until stopForegroundService
	 * clears it. Both SDK branches send the same startService call on the application context.
	 */
	private void startForegroundService() {
		if (!m_foregroundServiceStarted) {
			m_foregroundServiceStarted = true;
			Intent startIntent = new Intent(mContext, ForegroundService.class);
			startIntent.setAction(ForegroundService.START_ACTION);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mContext.getApplicationContext().startService(startIntent);
			} else {
				mContext.getApplicationContext().startService(startIntent);
			}
		}
	}

	/**
	 * Clears the flag first, so of several calls after one start, only the first sends the stop
	 * action.
	 */
	public void stopForegroundService() {
		if (m_foregroundServiceStarted) {
			m_foregroundServiceStarted = false;
			Intent stopIntent = new Intent(mContext, ForegroundService.class);
			stopIntent.setAction(ForegroundService.STOP_ACTION);
			mContext.getApplicationContext().startService(stopIntent);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				mContext.getApplicationContext().startService(stopIntent);
			} else {
				mContext.getApplicationContext().startService(stopIntent);
			}
		}
	}


	/**
	 * Screen 1 opens the timeline and 2 the chat. Screen 3 opens the vehicle list with request 5
	 * unless the unit is "NO_UNITID". Other ids do nothing.
	 */
	private void backFrombackground(int screenid){

		Intent i = null;
		switch (screenid){
			case 1:
				i = new Intent(MainSlide.this,TimeLineActivity.class);

				startActivity(i);
				break;
			case 2:
				i = new Intent(MainSlide.this,ActivityChat.class);
				startActivity(i);
				break;
			case 3:
				Log.i(LOG_TAG,"VE4");

				if (!tools.LoadProjectPreferences(mContext,"unitid").equals("NO_UNITID")) {

					i = new Intent(MainSlide.this,VehicleListActivity.class);
					i.putExtra("BLANK_UNIT",false);
					startActivityForResult(i, 5);

				}
				break;
		}

	}


	/**
	 * Starts the 30 s timer3 before the popup opens. Unless a MOVMENT 6 broadcast cancels it,
	 * onFinish switches to activity 30 whatever the popup returns. The chime is best effort: a
	 * failure is printed and the popup still opens.
	 */
	private void showTimesheetActivity() {

		long lastreset = tools.LoadLongProjectPreferences(mContext,"LASTPOPUP");
		Log.i(LOG_TAG,"DIFFTIME: "+(System.currentTimeMillis() - lastreset)+ " CURRENTTIME: "+System.currentTimeMillis());

		timer3.start();

		// Cleared here and set to true by timer3's onFinish when the 30 s run out.
		tools.SaveBooleanProjectPreferences(mContext,"POPUPEXPIRED",false);

		tools.SaveLongProjectPreferences(mContext,"LASTMOMENTTIMESTAMP",System.currentTimeMillis());
		try {
			Uri notification = Uri.parse("android.resource://" + this.getPackageName() + "/"
					+ R.raw.ts20);
			Ringtone rt = RingtoneManager.getRingtone(this.getApplicationContext(), notification);
			rt.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intents = new Intent(this, ActivityPopUpTimesheet.class);

		intents.putExtra("TIMERON",true);
		intents.putExtra("TSTASKID",mTstaskid);
		startActivityForResult(intents, 100);

	}

	private void ActivityQueue(Context context) {
		String[] projection = {"_id", "fld7", "fld6", "eventid", "fld2", "fld9", "fld10", "fld8", "fld5", "fld4", "fld3",
				"fld11", "fld12"};
		// Reads every event row ordered by fld7, and an empty result skips the loop. A non-numeric
		// eventid, fld8 or fld10 makes parseInt throw out of the method.
		Cursor cursor = getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_EVENT, projection, null, null, "fld7");
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String eventid = cursor.getString(cursor.getColumnIndex("eventid"));
				String fld2 = cursor.getString(cursor.getColumnIndex("fld2"));
				String fld3 = cursor.getString(cursor.getColumnIndex("fld3"));
				String fld4 = cursor.getString(cursor.getColumnIndex("fld4"));
				String fld5 = cursor.getString(cursor.getColumnIndex("fld5"));
				String fld6 = cursor.getString(cursor.getColumnIndex("fld6"));
				String fld7 = cursor.getString(cursor.getColumnIndex("fld7"));
				String fld8 = cursor.getString(cursor.getColumnIndex("fld8"));
				String fld9 = cursor.getString(cursor.getColumnIndex("fld9"));
				String fld10 = cursor.getString(cursor.getColumnIndex("fld10"));
				String fld11 = cursor.getString(cursor.getColumnIndex("fld11"));
				// only queued timesheet events are moved to the activity history
				if (Integer.parseInt(eventid) == EVENTTIMESHEETINSERT) {
					Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
					in.insertactivityhistory(context, fld4, fld3, fld2, fld5, fld6, fld9,
							fld7, Integer.parseInt(fld8), Integer.parseInt(fld10), fld11);
				}
			}
		}
		cursor.close();
	}

	/**
	 * button1 only closes the dialog, and button2 opens the location settings.
	 * FLAG_ACTIVITY_NEW_TASK lets con be a non-activity context, because starting an activity from
	 * such a context requires that flag.
	 */
	protected void showEnableGpsDialog(Context con, String title, String message) {
		final Dialog dialog;

		dialog = new Dialog(con);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customdlgenablegps);
		TextView tv_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView tv_askdriver = (TextView) dialog.findViewById(R.id.dlgaskdriver);

		Button button1 = (Button) dialog.findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		Button button2 = (Button) dialog.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				con.startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.show();
	}


	/**
	 * 30,000 ms with 1,000 ms ticks gives about 30 onTick calls, then onFinish.
	 */
	TimeCounter3 timer3 = new TimeCounter3(30 * 1000, 1000);

	// runs for two days, ticking every two minutes
	TimeCounter5 timer5 = new TimeCounter5(2 * 24 * 60 * 60 * 1000, 2 * 60 * 1000);


	/**
	 * 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms with 120,000 ms ticks gives about 1,440 ticks. Each
	 * tick only logs, and onStart restarts the run.
	 */
	public class TimeCounter5 extends CountDownTimer {
		public TimeCounter5(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			Log.i(LOG_TAG,"300 secs tick");
			try {

				if (StatDef.LOG_ENABLED){logger.addRecordToLog("MAIN ACTIVITY RUNNING TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));}


			}catch (Exception e1) {
				e1.printStackTrace();
			}
		}

		/**
		 * Pings only while bound.
		 */
		public void sendPing(){
			if(mBound){

						mService.ping();


			}
		}

		@Override
		public void onFinish() {

			Log.i(LOG_TAG," timer5 expired");

		}
	}


	public class TimeCounter3 extends CountDownTimer {
		public TimeCounter3(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			Log.i(LOG_TAG,"1 secs tick");
		}

		@Override
		public void onFinish() {

			// no choice made in time: switch to the unspecified activity

				Timesheet20InsertUpdate in = new Timesheet20InsertUpdate();
				String personid = tools.LoadProjectPreferences(mContext,"personid");
				String vid = tools.LoadProjectPreferences(mContext,"vehicleid");
				String name = MainSlide.this.getResources().getString(R.string.actunspecified);

				int id = tools.LoadIntProjectPreferences(MainSlide.this.mContext,"WKACTIVITYID");

				// Example: with current activity 3, activity 30 is inserted, saved and written to
				// history. With current activity 30 there is no insert, but the chime, the
				// wktimer2 broadcast and POPUPEXPIRED true still follow.
				if(id != 30) {
					in.insertStartactiviy(30,personid,mContext,1,1,mTstaskid);
					tools.SaveIntProjectPreferences(mContext,"WKACTIVITYID",30);



					in.InsertActivityHistoryDB(MainSlide.this.mContext,30,personid,System.currentTimeMillis(),0L,vid);
					tools.setWkativityidname(mContext,30, name);

				}

			try {
				Uri notification = Uri.parse("android.resource://" + MainSlide.this.getPackageName() + "/"
						+ R.raw.ts20);
				Ringtone rt = RingtoneManager.getRingtone(MainSlide.this.getApplicationContext(), notification);
				rt.play();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intents = new Intent("com.belbelor.wktimer2");
			intents.putExtra("MOVMENT", 3);
			intents.putExtra("MOVMENTID", 30);
			intents.putExtra("MOVMENTNAME", name);
			LocalBroadcastManager.getInstance(MainSlide.this.mContext).sendBroadcast(intents);

			tools.SaveBooleanProjectPreferences(mContext,"POPUPEXPIRED",true);

		}
	}


	/**
	 * Same decision as ShowLogoutOrContinue, preceded by a beep and vibration. TIMESHEETENABLED is
	 * read through mContext and WKACTIVITYTYPE through the given context.
	 */
	@Override
	public void ShowLogoutOrContinuets2(Context context) {
		BeepManager beep = new BeepManager(mContext);
		beep.playBeepSoundAndVibrate(3000);
		int typeid = 0;
		boolean istimesheet = tools.LoadBooleanProjectPreferences(mContext,"TIMESHEETENABLED");
		if(istimesheet) {
			typeid = tools.LoadIntProjectPreferences(context, "WKACTIVITYTYPE");

			if (typeid != 0) {
				//DO ACTIVITY CHOICE
				if(mHasactivity){

					showEndorOvernight(context,mContext.getResources().getString(R.string.logout));

				}else {
					logoutOrContinue(context);
				}

			} else {
				if(mHasactivity){

					showEndorOvernight(context,mContext.getResources().getString(R.string.logout));
				}else {

					logout();
				}


			}
		}else {
			logout();
		}
	}
}
