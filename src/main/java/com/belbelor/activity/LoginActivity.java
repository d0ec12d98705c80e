package com.belbelor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.utils.CheckChannelAvailableFromLogin;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

/**
 * Login screen. A good user name and password open a session (token), then the company id and the
 * Android right are read, the company features, channels and vehicles are loaded, and the screen
 * finishes with the result MainSlide expects for REQUEST_LOGIN: RESULT_OK for an unrestricted
 * person (after the LOGINCHECK broadcast of UnitUtility), or, set by UnitUtility for a restricted
 * person, 21 when a last vehicle is known and 7 when it is not. The exit menu returns 4.
 */
@SuppressLint("NewApi")
public class LoginActivity extends AppCompatActivity {
	private static final String LOG_TAG = "Login";
	/**
	 * Current login task; a new login is not started while one is running.
	 */
	private UserLoginTask mAuthTask = null;
	String mEmail;
	String mPassword;
	// UI references.
	EditText mEmailView;
	EditText mPasswordView;
	CheckBox mRememberView;
	TextView mLoginErrorMessageView;
	View mLoginFormView;
	View mLoginStatusView;
	TextView mLoginStatusMessageView;
	SharedPreferences mPrefs;
	public Context contextLogin;
	LocalBroadcastManager localBroadcastManager;

	String jsonRequest = null;
	String jsonName = null;
	int wsType;
	public static final String ERROR_LOGIN = "Error";
	public static final String LOGIN_OK = "Success";
	public static final String NO_CONN = "No Con";
	private static final String APP_NOT_ALLOWED = "No Android";
	private static final String NO_LASTVEHICLE = "No last vehicle is set for this user.";
	private static final String NOT_ALLOWED = "This user may not use the driver app.";
	private static final int LOGIN = 1;
	private static final int COMPANYID = 2;

	// handler
	public static final int MESSAGE_NOTIFICATION_UNABLE_CONN = 2;
	public static final int MESSAGE_NOTIFICATION_WRONG_LOGIN = 3;
	public static final int MESSAGE_NOTIFICATION_CLEAR = 5;
	@SuppressLint("HandlerLeak") Handler mHandlerJS = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case MESSAGE_NOTIFICATION_WRONG_LOGIN:
					// Wrong login
					mLoginErrorMessageView.setText(getResources().getString(R.string.user_or_pwd_incorrect));
					break;
				case MESSAGE_NOTIFICATION_UNABLE_CONN:
					// Unable to connect
					mLoginErrorMessageView.setText(getResources().getString(R.string.network_connection_not_available));
					mAuthTask = null;
					showProgress(false);
					break;
				case MESSAGE_NOTIFICATION_CLEAR:
					// Clear message if you pressed text
					mLoginErrorMessageView.setText("");
					break;
			}

		}
	};

	/**
	 * UnitUtility sends LOGINCHECK once the vehicles of an unrestricted person are stored.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showProgress(false);
			LoginActivity.this.setResult(RESULT_OK);
			LoginActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		contextLogin = getApplicationContext();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(contextLogin);

		mEmailView = (EditText) findViewById(R.id.username);
		mPasswordView = (EditText) findViewById(R.id.password);
		mRememberView = (CheckBox) findViewById(R.id.remember_login);
		mLoginErrorMessageView = (TextView) findViewById(R.id.login_error_message);
		mLoginFormView = findViewById(R.id.login_form);
		mLoginStatusView = findViewById(R.id.login_status);
		mLoginStatusMessageView = (TextView) findViewById(R.id.login_status_message);

		mEmailView.setText(mPrefs.getString("USERNAME", ""));
		mPasswordView.setText(mPrefs.getString("PASSWORD", ""));
		mRememberView.setChecked(mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true));
		// A restricted person without a last vehicle is sent back here by MainSlide.
		if (getIntent().hasExtra("error_no_lastvehicle")) {
			mLoginErrorMessageView.setText(NO_LASTVEHICLE);
		}

		TextWatcher clearWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			public void afterTextChanged(Editable s) {
				mHandlerJS.sendEmptyMessage(MESSAGE_NOTIFICATION_CLEAR);
			}
		};
		mEmailView.addTextChangedListener(clearWatcher);
		mPasswordView.addTextChangedListener(clearWatcher);

		((Button) findViewById(R.id.sign_in_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attemptLogin();
			}
		});

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		localBroadcastManager.registerReceiver(loginReceiver, new IntentFilter(StatDef.LOGIN_ACTION));
	}

	@Override
	protected void onDestroy() {
		localBroadcastManager.unregisterReceiver(loginReceiver);
		super.onDestroy();
	}

	public class UserLoginTask extends AsyncTask<Void, Void, String[]> {
		@Override
		protected String[] doInBackground(Void... params) {
			String response[] = new String[3];

			try {
				response = ParseObject.getObject(jsonRequest, jsonName, wsType);
			} catch (Exception e) {

				Message msg = mHandlerJS.obtainMessage(MESSAGE_NOTIFICATION_UNABLE_CONN);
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

			switch (ParseObject.getTypeRequest()) {
				case LOGIN:// ***********************************************************************************
					if (success[2].equals(LOGIN_OK)) {

						tools.SaveProjectPreferences(contextLogin, "token", success[1]);
						getCompanyID(mEmail, mPassword, success[1], COMPANYID);

					} else {

						mAuthTask = null;
						showProgress(false);

						Handler handler = mHandlerJS;
						handler.sendMessage(handler.obtainMessage(MESSAGE_NOTIFICATION_WRONG_LOGIN));
					}
					break;
				case COMPANYID:// ********************************************************************************************
					mAuthTask = null;
					if (success[2].equals(LOGIN_OK)) {
						tools.SaveProjectPreferences(contextLogin, "companyid", success[1]);
						tools.SavePreferences(contextLogin, "COMPANYID", success[1]);
						tools.SaveBooleanProjectPreferences(contextLogin, "appAllowed", true);
						tools.SavePreferences(contextLogin, "USERNAME", mEmail);
						tools.SavePreferences(contextLogin, "PASSWORD", mPassword);
						tools.SaveBooleanPreferences(contextLogin, "PREF_REMEMBER_LOGIN", mRememberView.isChecked());

						// The tasks run one after the other, so the company features are stored
						// before UnitUtility ends the login.
						new CheckPermissionActivity().getCompanyPermissions(contextLogin, StatDef.GPSB_COMPANY_FILTER_FEW_DRIVEAPP);
						new CheckChannelAvailableFromLogin().GetChannels(contextLogin, success[1]);
						new UnitUtility().getAllUnit(success[1], true, LoginActivity.this);
					} else {
						// Without the Android right, or without the person's details, the session
						// is closed again.
						tools.removeSession(contextLogin);
						showProgress(false);
						if (success[2].equals(APP_NOT_ALLOWED)) {
							tools.SaveBooleanProjectPreferences(contextLogin, "appAllowed", false);
							mLoginErrorMessageView.setText(NOT_ALLOWED);
						} else {
							mHandlerJS.sendMessage(mHandlerJS.obtainMessage(MESSAGE_NOTIFICATION_WRONG_LOGIN));
						}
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
				setResult(StatDef.RESULT_LOGIN_EXIT);
				finish();
				return true;
		}
		return false;
	}

	/**
	 * Starts a login with the typed credentials. Does nothing if a login is already running; an
	 * empty field or a missing connection is reported before anything is sent.
	 */
	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}
		mEmailView.setError(null);
		mPasswordView.setError(null);
		mEmail = mEmailView.getText().toString().trim();
		mPassword = mPasswordView.getText().toString();

		View focusView = null;
		if (TextUtils.isEmpty(mPassword)) {
			mPasswordView.setError(getString(R.string.error_field_required));
			focusView = mPasswordView;
		}
		if (TextUtils.isEmpty(mEmail)) {
			mEmailView.setError(getString(R.string.error_field_required));
			focusView = mEmailView;
		}
		if (focusView != null) {
			focusView.requestFocus();
			return;
		}
		if (!tools.IsInternet(contextLogin)) {
			mHandlerJS.sendMessage(mHandlerJS.obtainMessage(MESSAGE_NOTIFICATION_UNABLE_CONN));
			return;
		}

		// Same InitializeSession request as tools.postToken, with the typed credentials.
		jsonRequest = String.format("<_routines><_routine><_name>InitializeSession</_name><_arguments><login>%s</login><password>%s</password> <appId>%s</appId> <appVersion>%s</appVersion> </_arguments> <_options> <_encoding field=\"login\" isentry=\"1\">1</_encoding> <_encoding field=\"password\" isentry=\"1\">1</_encoding> </_options> </_routine> <_returnType>json</_returnType> </_routines>",
				tools.getBase64encoded(mEmail), tools.getBase64encoded(mPassword), StatDef.APP_ID, StatDef.VERSION);
		jsonName = "success";

		mLoginStatusMessageView.setText(R.string.checkingpermission);
		showProgress(true);
		wsType = LOGIN;
		mAuthTask = new UserLoginTask();
		mAuthTask.execute((Void) null);
	}

	/**
	 * Shows the progress UI in place of the login form, or the form again.
	 */
	private void showProgress(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		mLoginStatusView.setVisibility(View.VISIBLE);
		mLoginStatusView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});
		mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reads the person's company id and Android right with the new token.
	 */
	public void getCompanyID(String cusername, String cpassword, String ctoken, int type) {
		String passwordbase64 = tools.getBase64encoded(cpassword);

		String pgfunction = "<_routines><_routine><_name>" + StatDef.pgFunction[StatDef.GPSB_PERSON_LOGIN_DETAILED_LAST]
				+ "</_name><_arguments><p_email>" + cusername
				+ "</p_email><p_password>" + passwordbase64
				+ "</p_password></_arguments><_options><_encoding field=\"p_password\" isentry=\"1\">1</_encoding></_options></_routine></_routines>";
		jsonRequest = new QueryBuilder().CreateWSRequest(tools.getUrlbyosversion(contextLogin).concat("ExecuteReturnSet?value="),
				pgfunction, 1, ctoken);
		jsonName = StatDef.pgFunction[StatDef.GPSB_PERSON_LOGIN_DETAILED_LAST];
		wsType = type;
		mAuthTask = new UserLoginTask();
		mAuthTask.execute();
	}
}
