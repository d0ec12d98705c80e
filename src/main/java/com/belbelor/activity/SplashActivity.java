/*
 * Startup screen: onCreate reads stored preferences, shows the version name, registers a local
 * receiver for "com.belbelor.CHANNEL_ACTION" and asks for runtime permissions. Once all are
 * granted, startDriverApp picks one of two paths. With a stored user, no pending login and a
 * connection, it runs a chain of background tasks: postToken, then PostTokenTask, then
 * getLastVehiclePerson with MyTask, then getPermissions with UserPermissionTask, each saving
 * results into project preferences. Otherwise a timer thread waits and opens MainSlide. The
 * channel receiver settles the final step, either opening MainSlide or showing a warning that
 * removes the session. postToken hands its URL and body to PostTokenTask through static fields, so
 * they must be set before that task runs.
 */
package com.belbelor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.utils.CheckChannelAvailable;
import com.belbelor.utils.Logger;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * SplashActivity. It is first activity that appears after application is started. 
 * It displays the application version name, requests the runtime permissions and then
 * either initializes a session or continues to the main screen.
 */

public class SplashActivity extends AppCompatActivity {

	private static final String LOG_TAG = "SplashActivity";

	/**
	 * Milliseconds the timer thread waits before opening MainSlide; onCreate sets it to 0 after a
	 * logout so the wait is skipped.
	 */
	private int SPLASH_DISPLAY_TIME = 1500;
	/**
	 * The timer loop in startDriverApp keeps counting only while this is true.
	 */
	private boolean active = true;
	TextView tvWait;
	private ProgressBar bar;
	Context context;
	private SharedPreferences prefs;
	private String username; 
	private String password;
	private String mUserName;
	private boolean mNeedLogin;
	boolean isFromlogout = false; 
	private String DBServer;
	private String jsonRequest;
	private String jsonName;
	/**
	 * Ensures onDestroy unregisters the channel receiver at most once.
	 */
	private boolean deregExpexted;
	private String mPasswordEncoded;
	LocalBroadcastManager localBroadcastManager;

	Logger logger ;
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
	String passwordbase64;
	private String permissionnogranted;
	private String permforceddenied;
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		
    	super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().hide();
		TextView rl = (TextView) findViewById(R.id.release);
		tvWait = (TextView) findViewById(R.id.splashwait);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		context = getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		deregExpexted = true;
		mUserName = prefs.getString("USERNAME", "");
		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(channels_receiver, new IntentFilter("com.belbelor.CHANNEL_ACTION"));
		tools.SaveBooleanProjectPreferences(context, "SESSIONREMOVED", false);
		// Stores a time 86,340,000 ms (24 h minus 60,000 ms) in the past, so this timestamp
		// reaches an age of 24 hours one minute after start.
		tools.SaveLongProjectPreferences(context, "LASTMAPUPDATECHECK", System.currentTimeMillis()-86340000); // 24*60*60*1000 - 60000
		rl.setText(displayVersionName(context));
		tools.SaveIntProjectPreferences(context, "SCREEN_ID", 0);
		tools.SaveLongProjectPreferences(context, "LASTSTART", System.currentTimeMillis());
		if (StatDef.LOG_ENABLED) {
			logger.addRecordToLog("DRIVERAPP START TIMESTAMP: " + tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));	
		}
		// If reading the flag throws, it is saved as true, and the read below then gives
		// mNeedLogin a value either way.
		try{
			mNeedLogin = tools.LoadBooleanProjectPreferences(context, "NEED_LOGIN");
		}
		catch (Exception e) {
			tools.SaveBooleanProjectPreferences(context, "NEED_LOGIN", true);
		}
		mNeedLogin = tools.LoadBooleanProjectPreferences(context, "NEED_LOGIN");
		permissionnogranted = getResources().getString(R.string.permnogranted);		
		permforceddenied = getResources().getString(R.string.permforceddenied);
		

		// A launch without extras forces NEED_LOGIN to true in preferences. mNeedLogin was already
		// read above, so this saved value only affects later reads.
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			isFromlogout = false;
			tools.SaveBooleanProjectPreferences(context, "NEED_LOGIN", true);

		} else {
			try {
				// getBoolean yields false when the key is absent, so only an explicit true counts
				// as coming from logout.
				isFromlogout = extras.getBoolean("FROMLOGOUT");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (isFromlogout)
			SPLASH_DISPLAY_TIME = 0;

		// Control continues in onRequestPermissionsResult once the user answers.
		requestPermissions();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (deregExpexted) {
			localBroadcastManager.unregisterReceiver(channels_receiver);
			deregExpexted = false;
		}
	}

	/**
	 * A missing AVAILABLE_CHANNELS extra defaults to 0, which passes the check (0 > -1) and opens
	 * MainSlide. Only -1 or lower shows a warning: channel type 2 gets the fleet warning and any
	 * other type the driver-permissions warning.
	 */
	private BroadcastReceiver channels_receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int blockedChannel = intent.getIntExtra("AVAILABLE_CHANNELS", 0);
			int channel_type = intent.getIntExtra("CHANNEL_TYPE", 0);
			bar.setVisibility(View.GONE);
			tvWait.setVisibility(View.GONE);
			if (blockedChannel > -1) {
				startActivity(new Intent (context, MainSlide.class));
				SplashActivity.this.finish();
			}
			else {
				if (channel_type == 2) {
					showHereWarning(context, "Fleet Driver app");
				}
				else 
					showDriverWarning(context, "Driver permissions");
			}
		}
	};

	/**
	 * Returns "   ver." followed by the package version name, or "--" if the package lookup fails.
	 */
	private String displayVersionName() {
		String versionName = "--";
		try {
			versionName = "   ver." + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns the raw version name, or "--" on lookup failure, and also stores the trimmed value
	 * in StatDef.VERSION. postToken reuses the result as the appVersion it sends.
	 */
	private static String displayVersionName(Context myCont) {
		String versionName = "--";

		try {
			versionName = myCont.getPackageManager().getPackageInfo(myCont.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		StatDef.VERSION = versionName.trim();
		return versionName;
	}

	/**
	 * Only starts MainSlide; callers call finish() themselves before calling this.
	 */
	private void endSplash() {
		Intent mainIntent = new Intent(SplashActivity.this, MainSlide.class);
		startActivity(mainIntent);
	}

	/**
	 * Builds an XML call to routine pgFunction[25] with the company and person ids. It wraps the
	 * call with the stored token into an ExecuteScalar URL. The second array slot, "mode0",
	 * travels through MyTask into result[1].
	 */
	public void getLastVehiclePerson(Context myCtx, String companyId, String personId) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
		String reqArray[] = {"0", "1"};
		String part1      = "<_routines><_routine><_name>";
		String part2      = "</_name><_arguments><p_companyid >";
		String part3      = "</p_companyid ><p_personid >";
		String part4      = "</p_personid ></_arguments></_routine><_compression>2</_compression></_routines>";
		jsonRequest = part1+StatDef.pgFunction[25]+part2+companyId+part3+personId+part4;
		QueryBuilder builder = new QueryBuilder();
		reqArray[0] = builder.CreateWSRequest(tools.getUrlbyosversion(myCtx).concat("ExecuteScalar?value="), 
				jsonRequest, 1, tools.LoadProjectPreferences(context, "token"));
		reqArray[1] = "mode0";
		
		MyTask backgroundTask = new MyTask(myCtx);
		backgroundTask.execute(reqArray);
	}  

	/**
	 * Starts the channel check for the company, then sends one ExecuteReturnSet request batching
	 * three routines. The first is pgFunction[11], given the email and base64 password with an
	 * encoding option on p_password. The second is pgFunction[4], looking up the person by email
	 * and company. The third is pgFunction[56], by company. UserPermissionTask reads each result
	 * array by these same names, so their order in the batch does not matter.
	 */
	public void getPermissions (String userName, String password, String companyId, Context myCtx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
		CheckChannelAvailable ca = new CheckChannelAvailable();
		ca.GetChannels(myCtx, companyId);

		passwordbase64 = tools.getBase64encoded(password);

		String part01     = "<_routines><_routine><_name>";
		String part1      = StatDef.pgFunction[11]+"</_name><_arguments><p_email>";
		String part2      = "</p_email><p_password>";
		String part3      = "</p_password></_arguments><_options><_encoding field=\"p_password\" isentry=\"1\">1</_encoding></_options></_routine>";
		String part4      = "<_routine><_name>";
		String part5      = "</_name><_arguments><p_id>null</p_id><p_company>null</p_company><p_country>null</p_country>";
		String part6      = "<p_firstname>null</p_firstname><p_lastname>null</p_lastname><p_email>";
		String part7      = "</p_email><p_username></p_username><p_companyid>";
		String part8      = "</p_companyid><p_limit>null</p_limit><p_offset>null</p_offset>";
		String part9      = "</_arguments><_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options>";
		String part10     = "</_routine><_routine><_name>";
		String part15     = "</_name><_arguments><p_companyid>";
		String part16     = "</p_companyid><p_limit>null</p_limit><p_offset>null</p_offset></_arguments></_routine>";
		String part17     = "<_compression>2</_compression></_routines>";
		final String part18     = "ExecuteReturnSet?value=";
		jsonRequest = part01+part1+userName+part2+passwordbase64+part3+part4+StatDef.pgFunction[4]+part5+part6+userName
				+part7+companyId+part8+part9+part10+StatDef.pgFunction[56]+part15+companyId+part16+part17;
		QueryBuilder builder = new QueryBuilder();
		String finalRequest = builder.CreateWSRequest(tools.getUrlbyosversion(myCtx).concat(part18), jsonRequest, 1, tools.LoadProjectPreferences(myCtx, "token"));


		UserPermissionTask permissionTask = new UserPermissionTask(myCtx);
		permissionTask.execute(finalRequest);
	}

	/**
	 * Sends the session request using the static requestString and postData, which postToken must
	 * set before execute().
	 */
	class PostTokenTask extends AsyncTask<Void, Void, String> 
	{
		private Context myCtx;

		public PostTokenTask(Context myCtx) {
			this.myCtx = myCtx;
		}

		/**
		 * Runs on the UI thread, showing the progress bar and wait text while the request is in
		 * flight.
		 */
		protected void onPreExecute()
		{
			super.onPreExecute();
			bar.setVisibility(View.VISIBLE);
			tvWait.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... param)
		{
			try {

				// The token is read from success.token. Any failure, such as a network error, bad
				// JSON or a missing key, returns null instead.
				String postAnswer = ConnectClient.PostData(requestString, postData);
				jObj = new JSONObject(postAnswer);

				String token = jObj.getJSONObject("success").getString("token");
				tools.SaveProjectPreferences(myCtx, "token", token);
				return token;
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		protected void onPostExecute(String str)
		{
			super.onPostExecute(str);
			// Without a token the screen closes and MainSlide opens directly. With one, the chain
			// continues using the saved company and person ids.
			if (str == null) {
				SplashActivity.this.finish();
				endSplash();
				return;
			}
			getLastVehiclePerson(myCtx, tools.LoadProjectPreferences(myCtx, "companyid"), tools.LoadProjectPreferences(myCtx, "personid")); 
		}
	}

	/**
	 * Applies the server's person, permission and feature data only by writing preferences and
	 * StatDef statics. The returned response string is not read by any override here. If parsing
	 * stops early, values saved before the failure keep their new contents and later keys keep
	 * their old ones.
	 */
	private class UserPermissionTask extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public UserPermissionTask(Context myCtx) {
			this.myCtx = myCtx;
		}

		@Override
		protected String doInBackground(String... strings) {
			String respons = null;
			try {
				respons = ParseObject.getObject(strings[0]);
				JSONObject resultSet = new JSONObject(respons).getJSONObject("resultSet");
				JSONArray persons = resultSet.getJSONArray(StatDef.pgFunction[4]);
				// Only the first row of each result array is used.
				JSONObject person = persons.getJSONObject(0);
				String personId = person.getString("personid");
				boolean isRestrictedVehicle = person.getBoolean("isrestrictedvehicle");
				// A missing is_androiddebug field turns logging off rather than failing the whole
				// parse.
				try {
					StatDef.LOG_ENABLED = person.getBoolean("is_androiddebug");
					tools.SaveBooleanProjectPreferences(myCtx, "isandroiddebug", StatDef.LOG_ENABLED);
				} 
				catch (JSONException e) {
					
					e.printStackTrace();
					StatDef.LOG_ENABLED = false;
					tools.SaveBooleanProjectPreferences(myCtx, "isandroiddebug", StatDef.LOG_ENABLED);
				}
				tools.SaveBooleanProjectPreferences(myCtx, "ISRESTRICTED", isRestrictedVehicle);
				tools.SaveProjectPreferences(myCtx, "personid", personId);
				StatDef.timesheetArray[1] = personId;
				JSONArray permissions = resultSet.getJSONArray(StatDef.pgFunction[11]);
				JSONObject permission = permissions.getJSONObject(0);

				boolean appAllowed = permission.getBoolean("is_androiddriver");
				tools.SaveBooleanProjectPreferences(myCtx, "appAllowed", appAllowed);

				JSONArray appFeatures = resultSet.getJSONArray(StatDef.pgFunction[56]);
				JSONObject feature = appFeatures.getJSONObject(0);
				boolean packagingEnabled = feature.getBoolean("packaging");
				boolean assetsEnabled = feature.getBoolean("assets");
				boolean timesheetEnabled = feature.getBoolean("timesheetdriverapp");
				boolean dragAndDropEnabled = feature.getBoolean("draganddropdriverapp");
				boolean attachmentsEnabled = feature.getBoolean("attachments");
				int tasksequenceid = feature.getInt("tasksequenceid");
				// These two flags are optional in the response and stay false when absent; the
				// fields read above are required.
				boolean timesheet20 = false;
				boolean groupByLocation = false;
				try {
					timesheet20 = feature.getBoolean("timesheet20");
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				try {
					groupByLocation = feature.getBoolean("groupbylocationdriverapp");
				}
				catch (JSONException e) {
					
					e.printStackTrace();
				}
				tools.SaveBooleanProjectPreferences(myCtx, "TIMESHEETENABLED", timesheetEnabled);
				tools.SaveBooleanProjectPreferences(myCtx, "PACKAGINGENABLED", packagingEnabled);
				tools.SaveBooleanProjectPreferences(myCtx, "ASSETSENABLED", assetsEnabled);
				tools.SaveBooleanProjectPreferences(myCtx, "DRAGANDDROP", dragAndDropEnabled);
				tools.SaveBooleanProjectPreferences(myCtx, "ATTACHMENT", attachmentsEnabled);
				tools.SaveBooleanProjectPreferences(myCtx, "TS20", timesheetEnabled);
				tools.SaveIntProjectPreferences(myCtx, "TASKSEQUENCEID", tasksequenceid);
				tools.SaveBooleanProjectPreferences(myCtx, "GROUPBYLOCATION", groupByLocation);
					

			}
			catch(UnknownHostException u) {
				
				u.printStackTrace();
			}
			catch (NullPointerException n) {
				
				n.printStackTrace();
			}
			catch (JSONException j) {
				
				j.printStackTrace();
			}

			return respons;
		}

	}

	/**
	 * Runs the scalar request built by getLastVehiclePerson. It copies the array's second element
	 * into the result and then sleeps 1.5 s. Any exception in the fetch yields null.
	 */
	private class MyTask extends AsyncTask<String[], Void, String[]>{

		private Context myCtx; 

		public MyTask(Context myCtx) {
			this.myCtx = myCtx;
		}

		@Override
		protected String[] doInBackground(String[]... para){
			String[] strResult = {"0", "1"};
			try {
				strResult[0] = ParseObject.getObject(para[0]);
				strResult[1] = para[0][1];
				try {
					Thread.sleep(1500);
				}
				catch (InterruptedException ie) {
					
					ie.printStackTrace();
				}
				return strResult;
			}
			catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(final String[] result){
			super.onPostExecute(result);

			try{
				JSONObject json = new JSONObject(result[0]);
				JSONObject lastActivity = json.getJSONObject(StatDef.pgFunction[25]);
				String returnValue = lastActivity.getString("returnValue");
				tools.SaveProjectPreferences(myCtx, "LASTVEHICLEPERSON", returnValue);
			}
			catch (JSONException e) {
				
				e.printStackTrace();
			}
			catch (NullPointerException n) {
				
				n.printStackTrace();
			}


			String companyId= tools.LoadProjectPreferences(myCtx, "companyid");
			prefs = PreferenceManager.getDefaultSharedPreferences(myCtx);
			username = prefs.getString("USERNAME", "");
			password = prefs.getString("PASSWORD", "");
			getPermissions(username, password, companyId, myCtx);

			GetAllTimesheet3 gt3 = new GetAllTimesheet3();
			gt3.checkActivityHistory(myCtx);

		}

	}

	/**
	 * Reads the stored user name and password, base64-encodes both, and fills them into the
	 * InitializeSession XML body with app id "101" and the version name. It sets the static URL
	 * and body, then starts PostTokenTask.
	 */
	public void postToken(Context myCtx) {

		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		username = prefs.getString("USERNAME", "");
		password = prefs.getString("PASSWORD", "");
		DBServer = tools.getUrlbyosversion(myCtx);
		String appId = "101";
		String passwordbase64 = tools.getBase64encoded(password);
		String usernamebase64 = tools.getBase64encoded(username);
		String appVersion = displayVersionName(myCtx);

		String localUrl = DBServer + "InitializeSession";
		String requestStr = "<_routines><_routine><_name>InitializeSession</_name><_arguments><login>%s</login><password>%s</password> <appId>%s</appId> <appVersion>%s</appVersion> </_arguments> <_options> <_encoding field=\"login\" isentry=\"1\">1</_encoding> <_encoding field=\"password\" isentry=\"1\">1</_encoding> </_options> </_routine> <_returnType>json</_returnType> </_routines>";
		requestString = localUrl;
		String postDat = String.format(requestStr, usernamebase64, passwordbase64, appId, appVersion);
		postData = postDat;
		PostTokenTask runner = new PostTokenTask(myCtx);
		runner.execute();
	}

	/**
	 * Shared with PostTokenTask, which reads these on its background thread.
	 */
	static String requestString; 
	static String postData;
	static JSONObject jObj;
	static JSONObject c;


	/**
	 * Removes the stored session before showing the dialog. The cancel button and the Back key
	 * both dismiss it and close the activity.
	 */
	public void showHereWarning(Context myCtx, String featureName){
		tools.removeSession(myCtx);
		final Dialog npDialog = new Dialog(this);
		npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		npDialog.setContentView(R.layout.customdlg_here_warning);
		TextView tvTitle = (TextView) npDialog.findViewById(R.id.dialog_title_right);
		TextView tvTitle1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
		tvTitle1.setText(featureName);
		Button btn = (Button) npDialog.findViewById(R.id.setBtn);
		Button cancelbtn = (Button) npDialog.findViewById(R.id.CancelButton);

		npDialog.setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {

				// Back key closes the dialog and the activity; every key is consumed
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
						npDialog.dismiss();
						SplashActivity.this.finish();
						return true;
				}
				return true;
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				npDialog.dismiss();
				SplashActivity.this.finish();

			}
		});

		npDialog.show();

	}   

	/**
	 * Same flow as showHereWarning, using the driver-warning layout.
	 */
	public void showDriverWarning(Context myCtx, String featureName){
		tools.removeSession(myCtx);
		final Dialog npDialog = new Dialog(this);
		npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		npDialog.setContentView(R.layout.customdlg_driver_warning);
		TextView tvTitle = (TextView) npDialog.findViewById(R.id.dialog_title_right);
		TextView tvTitle1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
		tvTitle1.setText(featureName);
		Button btn = (Button) npDialog.findViewById(R.id.setBtn);
		Button cancelbtn = (Button) npDialog.findViewById(R.id.CancelButton);

		npDialog.setOnKeyListener(new Dialog.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent arg2) {

				// Back key closes the dialog and the activity; every key is consumed
				switch (keyCode)
				{
				case KeyEvent.KEYCODE_BACK:
						npDialog.dismiss();
						SplashActivity.this.finish();
						return true;
				}
				return true;
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				npDialog.dismiss();
				SplashActivity.this.finish();

			}
		});

		npDialog.show();

	}
	
	/**
	 * Builds the request list by API level. Background location is added only on API 29, write
	 * storage below API 30, and read storage below API 33. Example: on API 31 the list is fine and
	 * coarse location, read storage, camera, internet, Wi-Fi state and network state, which makes
	 * 7 entries.
	 */
	private void requestPermissions() {

		List<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q
				&& android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
			permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
		}
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
		}
		permissions.add(Manifest.permission.CAMERA);
		permissions.add(Manifest.permission.INTERNET);
		permissions.add(Manifest.permission.ACCESS_WIFI_STATE);
		permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);

		String[] requestPermissions = permissions.toArray(new String[permissions.size()]);
		ActivityCompat.requestPermissions(this, requestPermissions, REQUEST_CODE_ASK_PERMISSIONS);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// An empty array means the request was interrupted, so nothing proceeds.
		if (permissions.length == 0) {
			return;
		}

		boolean allPermissionsGranted = true;
		// If grantResults is empty but permissions is not, the flag stays true and the app starts.
		if (grantResults.length > 0) {
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					allPermissionsGranted = false;
					break;
				}
			}
		}

		if (!allPermissionsGranted) {
			boolean somePermissionsForeverDenied = false;
			boolean somePermissionsAllowed = false;
			for (String permission : permissions) {
				// A true rationale means the user denied the permission but can be asked again.
				// Otherwise the permission is either granted, which includes install-time ones
				// such as INTERNET, or blocked from further prompts.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
					//denied
					somePermissionsAllowed = true;
					Log.e("denied", permission);
				} else {
					if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
						//allowed
						Log.e("allowed", permission);
					} else {
						//set to never ask again
						Log.e("set to never ask again", permission);
						somePermissionsForeverDenied = true;
					}
				}
			}
			// A permission that can still be asked takes precedence: the app shows a toast and
			// closes even if others are blocked for good.
			if (somePermissionsAllowed) {
				Toast.makeText(this, permissionnogranted, Toast.LENGTH_LONG).show();
				SplashActivity.this.finish();
				return;
			}
			if (somePermissionsForeverDenied) {
				// Non-cancelable dialog; Settings opens this app's details page, and both buttons
				// close the activity.
				final androidx.appcompat.app.AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle("Permissions Required")
						.setMessage(permforceddenied)
						.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
								SplashActivity.this.finish();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(SplashActivity.this, permissionnogranted, Toast.LENGTH_LONG).show();
								SplashActivity.this.finish();
							}
						})
						.setCancelable(false)
						.create();

				alertDialog.show();
			}

		} else {
			//all permissions granted
			startDriverApp();
		}

	}
	
	private void startDriverApp() {
		
		// This reduces to: a non-empty stored user name, NEED_LOGIN false as read in onCreate, and
		// an internet connection. Only then is a session token requested.
		if ((!mUserName.equals("")) && (!mUserName.equals("") ? !mNeedLogin : true) && tools.IsInternet(context)) {
			postToken(context);
		}
		else {
			// Counts up in 100 ms sleeps until SPLASH_DISPLAY_TIME is reached, taking 15 steps at
			// 1500. The finally block closes the activity and opens MainSlide even if the thread
			// is interrupted.
			Thread splashTread = new Thread() {
				public void run() {
					int waited = 0;
					try {
						while(active && (waited < SPLASH_DISPLAY_TIME)) {
							sleep(100);
							if(active) {
								waited += 100;
							}
						}
					} catch(InterruptedException e) {
						// do nothing
					} finally {
						SplashActivity.this.finish();
						endSplash();
					}
				}
			};
			splashTread.start();
		}
	}

}
