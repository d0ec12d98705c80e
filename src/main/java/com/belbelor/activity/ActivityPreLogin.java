/*
 * Decides at startup whether the user goes straight to MainSlide or must pass through
 * LoginActivity first. onCreate reads the stored credentials, driver and project flags, then
 * either starts MainSlide and finishes, or starts LoginActivity for a result under REQUEST_LOGIN.
 * onActivityResult handles that reply: it clears the NEED_LOGIN flag and moves on to MainSlide.
 */
package com.belbelor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belbelor.R;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

/**
 * This class implements a simple pre login activity.
 */
public class ActivityPreLogin extends AppCompatActivity {

    /**
     * Request code that tags the LoginActivity launch so onActivityResult can recognise its reply.
     */
    private static final int REQUEST_LOGIN = 1;
    private static final int REQUEST_RETRY_POPUP = 10;
    private static final int REQUEST_RETRY_POPUP_EXIT = 11;
    public String username = "username";
    public String password = "password";
    public String DBServer = "dbserver";
    SharedPreferences mPrefs;
    Context mContext;
    boolean mIsappallowed;
    boolean mIsneedlogin = false;
    boolean mIsasklogin = false;
    boolean mIsskipcheckright = true;
    private static final String LOG_TAG = "ActivityPreLogin";
    private String mDriver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        setContentView(R.layout.activity_prelogin);

        // Empty strings are the defaults, so a credential that was never saved counts as missing
        // and sends the user to the login branch below.
        username = mPrefs.getString("USERNAME", "");
        password = mPrefs.getString("PASSWORD", "");
        mIsasklogin = false;
        mIsneedlogin = tools.LoadBooleanProjectPreferences(mContext, "NEED_LOGIN");
        mIsappallowed = tools.LoadBooleanProjectPreferences(mContext, "appAllowed");

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(myToolbar);
        // The toolbar is installed as the action bar only so it can be hidden, which leaves this
        // screen with no bar.
        this.getSupportActionBar().hide();

        // Check if we have permission from Driver app
        mDriver = mPrefs.getString("DRIVER", getString(R.string.driver_not_set));

        // Handle "don't save password" preference
        if (!mPrefs.getBoolean("PREF_REMEMBER_LOGIN", true)) {
            tools.SavePreferences(mContext, "USERNAME", "");
            tools.SavePreferences(mContext, "PASSWORD", "");
        }

        tools.IsInternet(mContext).booleanValue();

        // Direct entry needs all of these: a saved username and password, no pending login
        // request, NEED_LOGIN false, appAllowed true, and a firstrun project preference not equal
        // to "firstRunNotDone". Failing any one of them leads to the login branch.
        if (!username.equals("") && !password.equals("") && !mIsasklogin && !mIsneedlogin && mIsappallowed &&
                !tools.LoadProjectPreferences(mContext, "firstrun").equals("firstRunNotDone")) {

            Intent loginIntent = new Intent(this, LoginActivity.class);

            // Check if Driver gave permission to GPS Buddy
            if (mDriver.equals(getString(R.string.driver_not_set))) {
                if (tools.LoadBooleanProjectPreferences(this, "appAllowed")) {

                    // LASTVEHICLEPERSON is compared with the text "null", not with a null
                    // reference. On a restricted setup that holds this text, LoginActivity opens
                    // with the error_no_lastvehicle extra instead of MainSlide.
                    if (tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED") && tools.LoadProjectPreferences(mContext,
                            "LASTVEHICLEPERSON").equals("null")) {
                        loginIntent.putExtra("error_no_lastvehicle", "noLastVehicle");
                        startActivityForResult(loginIntent, REQUEST_LOGIN);
                    } else {
                        startActivity(new Intent(this, MainSlide.class));
                        // Calling finish removes this screen, so Back from MainSlide does not
                        // return here.
                        finish();
                    }
                } else {

                    // if Driver permission not set: launch MainSlide with no permissions set
                    startActivity(new Intent(this, MainSlide.class));
                    finish();

                }

            } else {
                // A stored DRIVER value skips the restriction check and goes straight to
                // MainSlide.
                startActivity(new Intent(this, MainSlide.class));
                finish();

            }

        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            mIsskipcheckright = true;
            if (tools.LoadBooleanProjectPreferences(mContext, "ISRESTRICTED") && tools.LoadProjectPreferences(mContext,
                    "LASTVEHICLEPERSON").equals("null")) {
                intent.putExtra("error_no_lastvehicle", "noLastVehicle");
            }
            startActivityForResult(intent, REQUEST_LOGIN);
            // The StatDef first-run flag is set after login is launched, marking this pass as a
            // first run.
            StatDef.setmFisrtRun(true);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_LOGIN:
                // if user has pressed Back with no login treat it as OK
                if (resultCode == 0){
                    resultCode = -1;
                }

                // A result code of 21 takes the same path as RESULT_OK. Any other code leaves this
                // screen open and starts nothing.
                if (resultCode == Activity.RESULT_OK || resultCode == 21) {
                    // Clearing NEED_LOGIN lets a later start pass the direct-entry test, provided
                    // the other conditions hold. unitid is reset to the placeholder NO_UNITID.
                    tools.SaveBooleanProjectPreferences(mContext, "NEED_LOGIN", false);
                    tools.SaveProjectPreferences(mContext, "unitid", "NO_UNITID");

                    startActivity(new Intent(this, MainSlide.class));
                    finish();
                }
                break;
        }
    }
}
