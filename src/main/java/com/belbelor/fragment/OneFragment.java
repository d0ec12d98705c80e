/*
 * Shows a driver dashboard built from project preferences: pending-task and new-message badges,
 * driven distance and drive time, work time, the driver name and the last stored weather forecast.
 * onActivityCreated looks up the views through the host activity, shows the stored task count and
 * registers two local broadcast receivers, which stay registered until onDetach. The counter
 * receiver writes incoming counts back to preferences, so onResume, which re-reads every value,
 * shows the same numbers when the screen returns. Tapping the task panel opens one of two task
 * screens, and a returned result code of 126 makes the host show its exit prompt.
 */
package com.belbelor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.activity.ActivityChat;
import com.belbelor.activity.TaskListActivity;
import com.belbelor.activity.TimeLineActivity;
import com.belbelor.utils.tools;

public class OneFragment extends Fragment {
	
	FragmentManager fm;
	String personid;
	View rootView;
	private RelativeLayout rlayouttask,rlayoutmessage;
	private TextView tv_numtasktodo;
    private TextView tv_numnewmessage;
    private TextView tv_vehicle;
	private TextView tv_temp;
	private TextView tv_condition;
	private TextView tv_wind;
	private TextView tv_hum;
	private TextView tv_press;
	private TextView tv_todaydriven;
	private TextView tv_totaltimedrive;
	private TextView tv_worktime;
	/**
	 * True from onResume until onStop.
	 */
	private boolean attach;
	private  SharedPreferences prefs;
	private ImageView img_weathericon;

	private int numTask;
	private String numtask;
	private int numMsg;
	private String nummsg;
	
	LocalBroadcastManager localBroadcastManager;
	UiListenerExit uiCallbackExit;

	/**
	 * Guards onDetach so the two receivers registered in onActivityCreated are unregistered only
	 * once.
	 */
	private boolean deregExpexted;
	private FragmentActivity mActivity;
	private Context mContext;

	int daytime = 0;
	int breaktime = 0;
	int hours = 0;
	int minutes = 0;
	int seconds = 0;
	
	String dtime = "00:00:00";
	String btime = "00:00:00";
	int typeofinsert = 1;


    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
        Log.i("OneFragment", "fragment_one on attach");

		try{
			// If the host activity doesn't implement UiListenerExit, the cast failure is only
			// printed and uiCallbackExit stays null; onActivityResult calls through this field.
			uiCallbackExit = (UiListenerExit) activity;
		} catch (ClassCastException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mContext = mActivity.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		deregExpexted = true;
		rlayouttask = (RelativeLayout) mActivity.findViewById(R.id.btn_tasklist);
		rlayoutmessage = (RelativeLayout) mActivity.findViewById(R.id.btn_message);
		tools.getNavigationBarSize(mContext);
		tv_numtasktodo = (TextView) mActivity.findViewById(R.id.txt_newtask_notif);
		tv_numnewmessage = (TextView) mActivity.findViewById(R.id.txt_newmessage_notif);
		tv_todaydriven = (TextView) mActivity.findViewById(R.id.txt_driven);

		tv_totaltimedrive = (TextView) mActivity.findViewById(R.id.txt_drivetime);
		tv_worktime = (TextView) mActivity.findViewById(R.id.txt_worktime);
		tv_vehicle = (TextView) mActivity.findViewById(R.id.txt_vehicle_tab);

		img_weathericon = (ImageView) mActivity.findViewById(R.id.weathericon);
		tv_temp = (TextView) mActivity.findViewById(R.id.txt_temperature);
		tv_condition = (TextView) mActivity.findViewById(R.id.txt_condition);
		tv_wind = (TextView) mActivity.findViewById(R.id.txt_wind);

		// get task counter
		numTask = 0;
		// A failing preference read falls back to 0, which hides the badge below.
		try{
			numTask = tools.LoadIntProjectPreferences(mContext,"TASKCOUNTER");
		} catch(Exception e){
			numTask = 0;
			e.printStackTrace();
		}

		numtask = Integer.toString(numTask);
		// If setText throws, the string falls back to "0", but the badge's visibility is still
		// decided by numTask.
		try{
			tv_numtasktodo.setText(numtask);
		} catch(Exception e){
			numtask = "0";
			e.printStackTrace();
		}

		if (numTask == 0) {
			tv_numtasktodo.setVisibility(View.GONE);
		} else {
			tv_numtasktodo.setVisibility(View.VISIBLE);
		}
		
		// The receivers are registered with the activity and unregistered only in onDetach. They
		// keep updating views and preferences while the fragment is stopped.
		localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		localBroadcastManager.registerReceiver(this.uiCounterUpdated, new IntentFilter("com.belbelor.COUNTER_UPDATED"));
		localBroadcastManager.registerReceiver(this.uiTimerUpdated, new IntentFilter("com.belbelor.wktimer1"));


		tools.convertPixelsToDp(171);

		// Both task screens are started with request code 126. The alpha fade from 0.3 to 1.0 over
		// 250 ms is only touch feedback.
		rlayouttask.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation animation1 = new AlphaAnimation(0.30f, 1.0f);
				animation1.setDuration(250);
                v.startAnimation(animation1);
                // true opens the location-grouped TaskListActivity; false opens TimeLineActivity.
                boolean LOCATIONGROUP = tools.LoadBooleanProjectPreferences(mActivity,"GROUPBYLOCATION");
				if (LOCATIONGROUP) {
					Intent intent = new Intent(mActivity, TaskListActivity.class);
					startActivityForResult(intent, 126);
                } else {
					Intent intent = new Intent(mActivity, TimeLineActivity.class);
					startActivityForResult(intent, 126);
                }
			}
		});
		
		rlayoutmessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Animation animation1 = new AlphaAnimation(0.30f, 1.0f);
				animation1.setDuration(250);
                v.startAnimation(animation1);
				Intent intent = new Intent(mActivity,ActivityChat.class);
				startActivity(intent);
			}
		});

		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(resultCode == 126){
			uiCallbackExit.ShowExitOrContinue(mActivity.getApplicationContext());
		}
	}

	/**
	 * Refreshes daytime and breaktime from preferences on each timer broadcast; it changes no
	 * view.
	 */
	private BroadcastReceiver uiTimerUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			daytime = tools.LoadIntProjectPreferences(mContext,"DAYTIME");
			breaktime = tools.LoadIntProjectPreferences(mContext,"BREAKTIME");
		}
	};
	
	/**
	 * Dispatches on the TYPE extra, which defaults to 0 when absent: 2 carries MSGNUM, 1 carries
	 * TASKNUM, and anything else means the drive figures stored in preferences have changed. Each
	 * count is saved to preferences before it is displayed, so onResume later shows the same
	 * value, and a count of 0 hides its badge. Every broadcast first clears the TS20 flag.
	 */
	private BroadcastReceiver uiCounterUpdated = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		String driveDistance = "";
    		tools.SaveBooleanProjectPreferences(getActivity(),"TS20",false);
			int type = intent.getIntExtra("TYPE", 0);
			if (type == 2){
				numMsg = intent.getIntExtra("MSGNUM", 0);
				tools.SaveIntProjectPreferences(context,"MSGCOUNTER",numMsg);
				nummsg = Integer.toString(numMsg);
				tv_numnewmessage.setText(nummsg);
				if(numMsg == 0){
					tv_numnewmessage.setVisibility(View.GONE);
				}
				else{
					tv_numnewmessage.setVisibility(View.VISIBLE);
				}
			} else if (type == 1){
				int x = intent.getIntExtra("TASKNUM", 0);
				tools.SaveIntProjectPreferences(context,"TASKCOUNTER",x);
				String y = Integer.toString(x);
				tv_numtasktodo.setText(y);
				if(x == 0){
					tv_numtasktodo.setVisibility(View.GONE);
				}
				else{
					tv_numtasktodo.setVisibility(View.VISIBLE);
				}
			} else {
				// In this branch the intent carries no figures; distance, drive time and work time
				// are re-read from preferences. For example, a broadcast without TYPE reads 0 and
				// lands here.
				String time = "00:00:00";
				driveDistance = tools.LoadProjectPreferences(context, "TOTALDRIVEN");
				time = tools.LoadProjectPreferences(context, "TOTALTIMEDRIVEN");
				String workingtime = tools.LoadProjectPreferences(context, "TODAYWORKTIME");
				tv_todaydriven.setText(driveDistance);
				tv_totaltimedrive.setText(time);
				tv_worktime.setText(workingtime);
			}
    	}
    };
    

    /**
     * Maps a forecast icon code to the drawable of the same name prefixed with w, so "10n" selects
     * R.drawable.w10n. A code not listed leaves the current image unchanged. A null code throws
     * from the switch, which setForecast catches.
     */
    private void setWeathericon(String weatherid) {
    	switch (weatherid) {
    	case "01d":
    		img_weathericon.setImageResource(R.drawable.w01d);
    	break;
    	case "01n":
    		img_weathericon.setImageResource(R.drawable.w01n);
    	break;
    	case "02d":
    		img_weathericon.setImageResource(R.drawable.w02d);
    	break;
    	case "02n":
    		img_weathericon.setImageResource(R.drawable.w02n);
    	break;
    	case "03d":
    		img_weathericon.setImageResource(R.drawable.w03d);
    	break;
    	case "03n":
    		img_weathericon.setImageResource(R.drawable.w03n);
    	break;
    	case "04d":
    		img_weathericon.setImageResource(R.drawable.w04d);
    	break;
    	case "04n":
    		img_weathericon.setImageResource(R.drawable.w04n);
    	break;
    	case "09d":
    		img_weathericon.setImageResource(R.drawable.w09d);
    	break;
    	case "09n":
    		img_weathericon.setImageResource(R.drawable.w09n);
    	break;
    	case "10d":
    		img_weathericon.setImageResource(R.drawable.w10d);
    	break;
    	case "10n":
    		img_weathericon.setImageResource(R.drawable.w10n);
    	break;
    	case "11d":
    		img_weathericon.setImageResource(R.drawable.w11d);
    	break;
    	case "11n":
    		img_weathericon.setImageResource(R.drawable.w11n);
    	break;
    	case "13d":
    		img_weathericon.setImageResource(R.drawable.w13d);
    	break;
    	case "13n":
    		img_weathericon.setImageResource(R.drawable.w13n);
    	break;
    	case "50d":
    		img_weathericon.setImageResource(R.drawable.w50d);
    	break;
    	case "50n":
    		img_weathericon.setImageResource(R.drawable.w50n);
    	break;
    	}
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one, container, false);
        return rootView;
	}

	
	@Override
	public void onResume() {
		super.onResume();

		setForecast();
		String time = "00:00:00";
		String driveDistance = tools.LoadProjectPreferences(mContext,"TOTALDRIVEN");
		time = tools.LoadProjectPreferences(mContext,"TOTALTIMEDRIVEN");

		tv_todaydriven.setText(driveDistance);
		tv_totaltimedrive.setText(time);

        // DRIVER is read from the default shared preferences, with a string resource as the
        // fallback.
        String driver = prefs.getString("DRIVER", getString(R.string.driver_not_set));
        tv_vehicle.setText(driver);

		numTask = tools.LoadIntProjectPreferences(mContext,"TASKCOUNTER");
		numtask = Integer.toString(numTask);
		tv_numtasktodo.setText(numtask);
		
		if (numTask == 0) {
			tv_numtasktodo.setVisibility(View.GONE);
		} 
		
		numMsg = tools.LoadIntProjectPreferences(mContext,"MSGCOUNTER");
		nummsg = Integer.toString(numMsg);
		tv_numnewmessage.setText(nummsg);

		if(numMsg == 0){
			tv_numnewmessage.setVisibility(View.GONE);
		}

		attach = true;
	}

    @Override
    public void onDetach(){
        super.onDetach();
        if(deregExpexted){
            localBroadcastManager.unregisterReceiver(uiCounterUpdated);
            localBroadcastManager.unregisterReceiver(uiTimerUpdated);
            deregExpexted = false;
        }
    }

	@Override 
	public void onStop(){ 
	 super.onStop(); 
	 attach = false;
	} 
	
    @Override
    public void onDestroy(){
    	super.onDestroy();
    }
    
    /**
     * Implemented by the host activity and called from onActivityResult with the application
     * context.
     */
    public interface UiListenerExit{
    	void ShowExitOrContinue(Context context);
    }

    /**
     * Fills the weather views from the stored comma-separated forecast; a string with seven commas
     * yields eight fields, and index 7 is the last of them. Any failure, such as a null preference
     * or fewer than eight fields, is caught and printed, leaving the weather views as they were.
     */
    public void setForecast(){

		try {
			tools.LoadProjectPreferences(getActivity(), "LASTWEATHERFORECAST");
			String weather = tools.LoadProjectPreferences(getActivity(), "LASTWEATHERFORECAST");
			// comma separated forecast; icon at 7, temperature at 2, condition at 1, wind at 5
			String[] forecast = weather.split(",");
			setWeathericon(forecast[7]);
			tv_temp.setText(forecast[2]);
			tv_condition.setText(forecast[1]);
			tv_wind.setText(forecast[5]);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
