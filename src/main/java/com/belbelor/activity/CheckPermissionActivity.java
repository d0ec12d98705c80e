/*
 * Checks a user's app permission against the tracking web service in two chained requests and
 * reports the outcome through the activity result. attemptLogin builds an InitializeSession URL
 * from stored credentials and runs UserLoginTask. When that reply carries the success status,
 * getCompanyID builds a routine request with the returned token and runs a second UserLoginTask,
 * whose reply stores the company id and the appAllowed flag before finishing. The request URL,
 * reply key and request type reach each task through the shared fields jsonRequest, jsonName and
 * wsType, and mHandlerJS turns error codes into text or an exit. getCompanyPermissions separately
 * downloads company feature flags into project preferences.
 */
package com.belbelor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belbelor.R;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class CheckPermissionActivity extends AppCompatActivity  {
	private static final int SUCCESS = 1;
	/**
	 * Current login task; a new login is not started while one is running.
	 */
	private UserLoginTask mAuthTask = null;
	/**
	 * Values for email and password at the time of the login attempt.
	 */
	String mEmail;
	String mPassword;
	/**
	 * URL-encoded copy of mPassword, set in attemptLogin and placed in the InitializeSession query
	 * string.
	 */
	String mPasswordEncoded;
	// UI references.
	TextView mLoginErrorMessageView;
	View focusView;
	View mLoginStatusView;
	TextView mLoginStatusMessageView;
	Intent intent;
	ActionBar actionBar;
	SharedPreferences mPrefs;
	public Context contextLogin;

	// strings for Downloading Json
	String jsonRequest = null;
	String token;
	String jsonName = null;
	private static final String LOG_TAG = "Login";
	private static final boolean DEBUG = false;
	public static final String ERROR_LOGIN="Error";
	public static final String LOGIN_OK="Success";
	public static final String NO_CONN="No Con";
	private static final String APP_NOT_ALLOWED = "No Android";
	/**
	 * Request kinds passed to ParseObject through wsType; onPostExecute branches on the same
	 * values read back from ParseObject.getTypeRequest.
	 */
	private static final int LOGIN = 1;
	private static final int COMPANYID = 2;
	JSONArray jResult = null;
	JSONObject jObj = null;
	String map;
	String passwordbase64;

	// GPSBuddytype login
	int wsType;
	/**
	 * Filled by updateFromPreferences with the stored values as they are; getCompanyID receives
	 * these unencoded, unlike mEmail and mPasswordEncoded.
	 */
	public String username = "username";
	public String password = "password";
	public String DBServer = "DBServer";
	public int unitid = 0;

	// handler
	public static final int MESSAGE_1 = 1;
	public static final int MESSAGE_NOTIFICATION_UNABLE_CONN = 2;
	public static final int MESSAGE_NOTIFICATION_WRONG_LOGIN = 3;
	public static final int START_MAIN = 4;
	public static final int MESSAGE_NOTIFICATION_CLEAR = 5;
	/**
	 * Static, so shared by every instance of this activity; only the wrong-login message resets
	 * it.
	 */
	static boolean changedText;
	/**
	 * Switches on msg.what and never reads the message data; MESSAGE_1 has no case here, so it is
	 * ignored.
	 */
	@SuppressLint("HandlerLeak") Handler mHandlerJS = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case MESSAGE_NOTIFICATION_WRONG_LOGIN:
					// Wrong login
					mLoginErrorMessageView.setText(getResources().getString(R.string.user_or_pwd_incorrect));

					changedText = false;

					break;
				// Clears mAuthTask so a later attemptLogin could run, then leaves with result code
				// 90 and StatDef.whichExit set to 98.
				case MESSAGE_NOTIFICATION_UNABLE_CONN:
					// Unable to connect
					mLoginErrorMessageView.setVisibility(View.VISIBLE);
					mLoginErrorMessageView.setText(getResources().getString(R.string.network_connection_not_available));

					mAuthTask = null;
					showProgress(false);
					StatDef.whichExit=98;
					setResult(90);
					CheckPermissionActivity.this.finish();
					break;

				// Opens MainSlide for a result with request code 3; this activity stays open.
				case START_MAIN:
					// Start Main
					Intent i = new Intent(CheckPermissionActivity.this, MainSlide.class);
					startActivityForResult(i, 3);
                    break;
				case MESSAGE_NOTIFICATION_CLEAR:
					// Clear message if you pressed text
					mLoginErrorMessageView.setText("");
					break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

		getSupportActionBar().hide();


	}
	private void updateFromPreferences() {
		// With readAgain false, the XML defaults are applied only if defaults have never been set,
		// so the three reads below see stored values or those defaults.
		PreferenceManager.setDefaultValues(contextLogin, R.xml.preferences, false);
		DBServer = mPrefs.getString("DBSERVER", "");
		username = mPrefs.getString("USERNAME", "");
		password = mPrefs.getString("PASSWORD", "");
	}
	/**
	 * Runs one web-service request described by jsonRequest, jsonName and wsType as they stand
	 * when doInBackground runs. The returned array carries the token or company id at index 1 and
	 * the status text at index 2.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, String[]> {
		private String companyid;
		@Override
		protected String[] doInBackground(Void... params) {
			// Preallocated so the catch block has an array to fill when getObject throws.
			String response[] = new String[3];

			try {
				response = ParseObject.getObject(jsonRequest, jsonName, wsType);
			} catch (Exception e) {

				// Posts the connection error at once, and the handler finishes the activity;
				// setTypeRequest(0) below makes onPostExecute match neither case, so no second
				// outcome follows.
				Message msg = mHandlerJS.obtainMessage(MESSAGE_NOTIFICATION_UNABLE_CONN);
				Bundle b = new Bundle();
				msg.setData(b);
				mHandlerJS.sendMessage(msg);

				e.printStackTrace();
				// If there's an exception, set the response to "No Con" for no connection
				response[0] = "0";
				response[1] = "1";
				response[2] = NO_CONN;
				ParseObject.setTypeRequest(0);

			}
			return response;
		}

		@Override
		protected void onPostExecute(final String[] success) {

			// The branch comes from the request type ParseObject holds, not from this task's own
			// fields.
			switch (ParseObject.getTypeRequest()) {
				case LOGIN:// ***********************************************************************************
					if (success[2].equals(LOGIN_OK)) {

						// Chains the second request with the session token from success[1].
						// mAuthTask is left set, and getCompanyID does not store its new task
						// there, so attemptLogin stays blocked until the COMPANYID reply clears
						// it.
						getCompanyID(username, password, success[1], COMPANYID);

					} else {

						// A wrong login only updates the message text; the activity stays open for
						// another attempt.
						mAuthTask = null;
						showProgress(false);

						Handler handler = mHandlerJS;
						handler.sendMessage(handler.obtainMessage(MESSAGE_NOTIFICATION_WRONG_LOGIN));

						mAuthTask = null;
						showProgress(false);
					}
					break;
				case COMPANYID:// ********************************************************************************************
					mAuthTask = null;
					// Stores the company id through two helpers, under companyid (read back by
					// getCompanyPermissions) and under COMPANYID, before the status is checked.
					tools.SaveProjectPreferences(contextLogin, "companyid", success[1]);
					companyid=success[1];
					tools.SavePreferences(contextLogin, "COMPANYID", success[1]);
					// Both refusal statuses record appAllowed false and return -2. Any other
					// status text counts as allowed and returns RESULT_OK.
					if (success[2].equals(APP_NOT_ALLOWED)) {
						mAuthTask = null;
						tools.SaveBooleanProjectPreferences(contextLogin, "appAllowed", false);
						StatDef.whichExit=98;
						setResult(-2);
						CheckPermissionActivity.this.finish();
					} else if (success[2].equals(ERROR_LOGIN)) {
						tools.SaveBooleanProjectPreferences(contextLogin, "appAllowed", false);
						mAuthTask = null;
						showProgress(false);
						StatDef.whichExit=98;
						setResult(-2);
						CheckPermissionActivity.this.finish();
					} else {
						tools.SaveBooleanProjectPreferences(contextLogin, "appAllowed", true);
						mAuthTask = null;
						showProgress(false);
						setResult(RESULT_OK);
						CheckPermissionActivity.this.finish();
					}
					break;
			}

		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
	}
	private void doPreferences() {
		Intent i = new Intent(this, FragmentPreferenceActivity.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_preferences:
				// Launch Preference activity
				doPreferences();
				return true;
			case R.id.menu_exit:
				finish();
				return true;
		}
		return false;
	}

	

	

	/**
	 * Starts a login with the credentials stored in the preferences.
	 * Does nothing if a login is already running.
	 */
	public void attemptLogin() {
		// mAuthTask stays non-null until the company-id reply, cancellation or a connection error
		// clears it, so this guard covers both chained requests.
		if (mAuthTask != null) {
			return;
		}

		mEmail = mPrefs.getString("USERNAME", "");
		mPassword = mPrefs.getString("PASSWORD", "");
		// encode the password, special characters are not read from
		// Java server
		try {
			// UTF-8 is always supported in Java, so the catch is not expected to run. Example: a@b
			// and p&q become a%40b and p%26q, keeping & from splitting the query.
			mPasswordEncoded = URLEncoder.encode(mPassword, "UTF-8");
			mEmail = URLEncoder.encode(mEmail, "UTF-8");

		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}


		// A stored DBSERVER overrides the base URL; without one, Android 7.1 (N_MR1) or newer uses
		// https and older versions use http. The timeout of 60 and appId of 101 are fixed query
		// values.
		jsonRequest = PreferenceManager.getDefaultSharedPreferences(this).getString("DBSERVER", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
				? "https://webservice.tracking-service.example/Service/"
				: "http://webservice.tracking-service.example/Service/")
				+ "InitializeSession?login=" + mEmail + "&password="
				+ mPasswordEncoded
				+ "&isToken=1&timeout="
				+ 60 + "&returnType=json&appId=" + 101
				+ "&appVersion=" + StatDef.VERSION;

		jsonName = "success";

		focusView = null;
		// Refreshes username, password and DBServer, which the LOGIN branch of onPostExecute later
		// passes to getCompanyID.
		updateFromPreferences();
		mLoginStatusMessageView.setText(R.string.checkingpermission);
		showProgress(true);
		// Must be set before execute because doInBackground reads the shared field.
		wsType = LOGIN;
		actionBar.hide();
		mAuthTask = new UserLoginTask();
		mAuthTask.execute((Void) null);
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	/**
	 * Shows or hides the progress UI.
	 */
	private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			// The view is made visible first so a fade-in shows from its current alpha; the end
			// listener then sets VISIBLE or GONE, so a fade-out ends with the view out of the
			// layout.
			int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

			mLoginStatusView.setVisibility(View.VISIBLE);
			mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			// Only this path shows the action bar again when the progress view is hidden.
			if (!show)
				actionBar.show();
		}

	}

	// Method for the id of the company
	public String getCompanyID(String cusername, String cpassword, String ctoken, int type) {
		// Always returns null; the company id arrives later through the COMPANYID branch of
		// onPostExecute.
		String myreturnValue = null;
		// The routine argument carries the password Base64-encoded, while the password query
		// parameter set below carries cpassword as given.
		passwordbase64 = tools.getBase64encoded(cpassword);

		// The routine name comes from StatDef.pgFunction[11], with the email and Base64 password
		// as its arguments.
		String pgfunction = "<_routines><_routine><_name>" + StatDef.pgFunction[11]
				+ "</_name><_arguments><p_email>" + cusername
				+ "</p_email><p_password>" + passwordbase64
				+ "</p_password></_arguments><_options><_encoding field= \"p_message\""
				+ "  isentry= " + "\"1\"" + ">1</_encoding></_options></_routine></_routines>";
		QueryBuilder httpReq = new QueryBuilder();
		// Same base-URL fallback as attemptLogin, extended with the ExecuteReturnSet endpoint.
		httpReq.setUrlwebservices(PreferenceManager.getDefaultSharedPreferences(this).getString("DBSERVER", Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1
				? "https://webservice.tracking-service.example/Service/"
				: "http://webservice.tracking-service.example/Service/").concat("ExecuteReturnSet?value="));
		httpReq.setPgfunction(pgfunction);
		httpReq.setType(type);
		httpReq.setUsernameWS("&login=".concat(cusername));
		httpReq.setPasswordWS("&password=".concat(cpassword));
		httpReq.setToken("&token=".concat(ctoken));
		jsonRequest = httpReq.CreateQuery();
		// Passed to ParseObject.getObject as the reply field to read for this request.
		jsonName = "gpsb_person_login_detailed";
		wsType = type;
		new UserLoginTask().execute();

		return myreturnValue;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns -2, the same code as a refusal, and super.onKeyDown still runs afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			StatDef.whichExit=98;
			setResult(-2);
			CheckPermissionActivity.this.finish();
		}

		return super.onKeyDown(keyCode, event);
	}
public void getCompanyPermissions(Context mCtx, int pgRequestFunction) {
	String pgFunction = null;
	QueryBuilder httpReq = new QueryBuilder();
	String jsonRequested = null;

	// Token and companyid come from project preferences, so the company id must have been saved by
	// an earlier COMPANYID reply.
	mPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
	String wstoken = tools.LoadProjectPreferences(mCtx, "token");
	String getCompanyId = tools.LoadProjectPreferences(mCtx, "companyid");

	// StatDef.pgFunction[56] names the routine; limit and offset are sent as null and compression
	// as 2.
	pgFunction = "<_routines><_routine><_name>" + StatDef.pgFunction[56] + "</_name><_arguments><p_companyid>" + getCompanyId+ "</p_companyid><p_limit>null</p_limit><p_offset>null</p_offset></_arguments></_routine><_compression>2</_compression></_routines>";

	jsonRequested = httpReq.CreateWSRequest(
			tools.getUrlbyosversion(mCtx).concat("ExecuteReturnSet?value="), pgFunction, 1,
			wstoken);
	new AsyncCompanyPermissions(mCtx).execute(jsonRequested);
}
	/**
	 * Its effects are the preference writes in doInBackground; it returns the raw reply, or null
	 * on any failure.
	 */
	private class AsyncCompanyPermissions extends AsyncTask<String, Void, String> {
		private Context myCtx;

		public AsyncCompanyPermissions(Context myCtx) {
			this.myCtx = myCtx;
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {
				// Only the first element of the array keyed by the routine name is read.
				map = ConnectClient.GetJasonData(arg0[0]);
				jObj = new JSONObject(map);
				jResult = jObj.getJSONArray(StatDef.pgFunction[56]);
				JSONObject objj = jResult.getJSONObject(0);
				// PACKAGINGENABLED and ASSETSENABLED are written before the other required keys
				// are read, so a reply lacking, say, tasksequenceid keeps these two writes and
				// skips the rest through the outer catch.
				if (objj.getBoolean("packaging")) {
					tools.SaveBooleanProjectPreferences(myCtx, "PACKAGINGENABLED", true);
				} else {
					tools.SaveBooleanProjectPreferences(myCtx, "PACKAGINGENABLED", false);
				}
                if(objj.getBoolean("assets")) {
                    tools.SaveBooleanProjectPreferences(myCtx, "ASSETSENABLED", true);
                } else {
                    tools.SaveBooleanProjectPreferences(myCtx, "ASSETSENABLED", false);
                }
				boolean timesheetdriverapp = objj.getBoolean("timesheetdriverapp");
				boolean draganddropdriverapp = objj.getBoolean("draganddropdriverapp");
				boolean attachments = objj.getBoolean("attachments");
				int lTaskSeqId = objj.getInt("tasksequenceid");
				// These two keys are optional and stay false when absent; every other key read
				// here is required.
				boolean timesheet20 = false;
				boolean groupbylocationdriverapp = false;
				try {
					timesheet20 = objj.getBoolean("timesheet20");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					groupbylocationdriverapp = objj.getBoolean("groupbylocationdriverapp");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				tools.SaveBooleanProjectPreferences(myCtx, "TIMESHEETENABLED", timesheetdriverapp);
				tools.SaveBooleanProjectPreferences(myCtx, "DRAGANDDROP", draganddropdriverapp);
				tools.SaveBooleanProjectPreferences(myCtx, "ATTACHMENT", attachments);
				tools.SaveBooleanProjectPreferences(myCtx, "TS20", timesheetdriverapp);
				tools.SaveIntProjectPreferences(myCtx, "TASKSEQUENCEID", lTaskSeqId);
				tools.SaveBooleanProjectPreferences(myCtx, "GROUPBYLOCATION", groupbylocationdriverapp);
			} catch (Exception e) {
				Log.e("Login", "COMPANY FILTER ASYNC EXCEPTION");
				return null;

			}
			return map;
		}


	}
}
