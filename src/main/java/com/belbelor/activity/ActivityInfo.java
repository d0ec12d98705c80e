/*
 * Fills an info screen with the person's name, login name, driver and app version, read in
 * onCreate from project preferences, shared preferences, a timesheet lookup and the package
 * manager. Two rows open external viewers, one for a user guide PDF and one for the privacy page,
 * but only when tools.IsInternet reports a connection; otherwise they show a toast. Leaving
 * through the navigation button or the back key deletes every file in the public Downloads folder
 * whose name contains "userguide".
 */
package com.belbelor.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.object.GetAllTimesheet;
import com.belbelor.utils.tools;

import java.io.File;

public class ActivityInfo extends AppCompatActivity{
	Context mContext;
	LocalBroadcastManager localBroadcastManager;
	SharedPreferences mPrefs;
	TextView tv_loginname;
	TextView tv_username;
	TextView tv_vehiclename;
	TextView tv_version;
	RelativeLayout rlay_privacy;
	RelativeLayout rlay_userguide;
	Button btn_userguide;
	WebView webView_userguide;
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "ActivityInfo";
	long mDownloadid=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=getApplicationContext();
		// The default shared preferences supply the login name and driver shown below.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		setContentView(R.layout.info_scalf);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		tv_username=(TextView)findViewById(R.id.txt_infousername);
		tv_loginname=(TextView)findViewById(R.id.txt_infologinname);
		tv_vehiclename=(TextView)findViewById(R.id.txt_infovehicle);
		tv_version=(TextView)findViewById(R.id.txt_infoversion);
		rlay_privacy=(RelativeLayout)findViewById(R.id.rl_privacy);
		rlay_userguide=(RelativeLayout)findViewById(R.id.rl_userguide);
		
		GetAllTimesheet gActivity = new GetAllTimesheet();
		// The stored person id is resolved to a display name through GetAllTimesheet.
		String personid = tools.LoadProjectPreferences(
				getApplicationContext(), "personid");
		String name = gActivity.getAllPersonByID(mContext, personid, 2);
		tv_username.setText(name);
		// An unset login name shows as empty text, while an unset driver shows the driver_not_set
		// string.
		String loginname = mPrefs.getString("USERNAME" ,"");	
		tv_loginname.setText(loginname);
		String drivername = mPrefs.getString("DRIVER" ,getString(R.string.driver_not_set));
		tv_vehiclename.setText(drivername);
		// Shows "--" when the package lookup fails.
		String versionName = displayVersionName();
		tv_version.setText(versionName);
		setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        //delete the downloaded guides and close on navigation click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteFiles();
				finish();
			}
		});
        rlay_userguide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The connection is checked on each tap, so the result reflects the state at that
				// moment.
				if(tools.IsInternet(mContext))
				{
								
						String url = getResources().getString(R.string.urlguide).toString();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The PDF MIME type limits the choice to apps that handle PDFs; if none
						// exists, the exception is only printed and the user sees nothing.
						intent.setDataAndType(Uri.parse(url), "application/pdf");
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					
				}
				else
				{
					// display no internet connexion message
					String msg=getResources().getString(R.string.internet_noconn);
					tools.displayToast(mContext,msg);
				}
			
			}
			});
        rlay_privacy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(tools.IsInternet(mContext))
				{
							
						String url = getResources().getString(R.string.policylink);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// Only the URL is set, so any activity that handles VIEW for it may open
						// it.
						intent.setData(Uri.parse(url));
						startActivity(intent);
					}
				else
				{
					// display no internet connexion message
					String msg=getResources().getString(R.string.internet_noconn);
					tools.displayToast(mContext,msg);
				}
			}
			});
	}
	private String displayVersionName() {
		String versionName = "--";
		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private void deleteFiles() {
		// list() can return null, for example when the folder cannot be read, which the check
		// below covers together with an empty folder.
		String[] file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).list();
		if(file!=null && file.length>0){
			for(int i=0;i<=file.length-1	;i++){
				// This is a substring match, so a name like "my_userguide(1).pdf" is also removed;
				// the result of delete is not checked.
				if(file[i].contains("userguide")){
					File mFile=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)+"/"+
							file[i]);
					if (mFile.exists()){			
							mFile.delete();
						}			
				}
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The guides are deleted on key down, and the event is then passed on so the normal back
		// handling still closes the screen.
		case KeyEvent.KEYCODE_BACK:
			deleteFiles();
			break;
		default:
			break;      	
		}
		return super.onKeyDown(keyCode, event);
	} 
}
