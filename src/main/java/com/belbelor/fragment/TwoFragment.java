/*
 * Shows the driver name, top and average speed gauges and two acceleration and deceleration ball
 * indicators, all read from stored preferences. onActivityCreated looks up the views, sets the
 * click handlers and registers a local broadcast receiver for com.belbelor.BEHAVIOR_REFRESH.
 * onResume and that receiver reload the speeds from preferences, and the receiver also redraws the
 * ball indicators. onDetach unregisters the receiver once. A result code of 125 from an activity
 * started for a result is passed to the host activity through UiListenerExit, so the host is
 * expected to implement that interface.
 */
package com.belbelor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.activity.ActivitySensorsNew;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.utils.tools;

import pl.pawelkleczkowski.customgauge.CustomGauge;

/**
 * A simple {@link Fragment} subclass.
 */
public class TwoFragment extends Fragment {

    /**
     * Obtained for the host activity in onActivityCreated and used again in onDetach to remove the
     * same receiver instance.
     */
    LocalBroadcastManager localBroadcastManager;
    private FragmentActivity mActivity;
    /**
     * Application context of the host activity, used for preferences, gauge sizing and toasts.
     */
    private Context mContext;
    private RelativeLayout rlayoutvehicle,rlayoutsensor, rlayoutaccel, rlayoutdecell;
    private LinearLayout llgaugepanel;
    /**
     * True while uiBehaviorUpdated is registered; it is set in onActivityCreated and cleared in
     * onDetach, so the receiver is unregistered at most once.
     */
    private boolean deregExpexted;
    private TextView tv_vehicle,tv_topspeed,tv_avgspeed;
    /**
     * Last loaded speeds; topspeed starts at 0 and keeps its previous value when the stored text
     * cannot be parsed.
     */
    int topspeed, avgspeed;
    private CardView cvLabelGauge;
    private RelativeLayout rlTopSpeed, rlAvSpeed;
    private CustomGauge gauge2, gauge3;
    private SharedPreferences prefs;



    public TwoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_two, container, false);

    }

    /**
     * Set from the host activity in onAttach and called from onActivityResult when a started
     * activity returns code 125.
     */
    UiListenerExit uiCallbackExit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws if the host does not implement UiListenerExit; the exception is only
        // printed and uiCallbackExit is not assigned.
        try {
            uiCallbackExit = (UiListenerExit)activity;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface
            e.printStackTrace();
        }


    }

    /**
     * The host activity implements this, and onActivityResult passes it the application context.
     */
    public  interface UiListenerExit {
        // To be implemented in the hosting activity
        void ShowExitOrContinue(Context Context);
     }

        @Override
    public void onActivityCreated(Bundle savedInstanceState){


        super.onActivityCreated(savedInstanceState);
        // Views are found through the activity's whole hierarchy rather than the fragment's own
        // view, so these ids must be unique within the activity layout.
        mActivity = this.getActivity();
        mContext = mActivity.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        deregExpexted=true;
        gauge2 = (CustomGauge) mActivity.findViewById(R.id.gauge2);
        gauge3 = (CustomGauge) mActivity.findViewById(R.id.gauge3);
        rlayoutvehicle = (RelativeLayout) mActivity.findViewById(R.id.btn_vehiclelist);
        rlayoutsensor = (RelativeLayout) mActivity.findViewById(R.id.btn_sensor);
        rlayoutaccel = (RelativeLayout) mActivity.findViewById(R.id.rl_accelballs);
        rlayoutdecell = (RelativeLayout) mActivity.findViewById(R.id.rl_decelballs);
        llgaugepanel = (LinearLayout) mActivity.findViewById(R.id.gauge_panel_sensor);
        tv_vehicle = (TextView) mActivity.findViewById(R.id.txt_vehicle_tab);
        tv_topspeed = (TextView) mActivity.findViewById(R.id.txt_topspeed);
        tv_avgspeed = (TextView) mActivity.findViewById(R.id.txt_avspeed);
        // Falls back to the driver_not_set string when no DRIVER value is stored.
        String driver = prefs.getString("DRIVER",getString(R.string.driver_not_set));
        tv_vehicle.setText(driver);
        localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
        // The receiver is registered here and removed in onDetach; each local BEHAVIOR_REFRESH
        // broadcast makes it reload the speeds and redraw the balls.
        localBroadcastManager.registerReceiver(uiBehaviorUpdated, new IntentFilter("com.belbelor.BEHAVIOR_REFRESH"));
        tools.MisureAndSetHeight(mContext,gauge2);
        tools.MisureAndSetHeight(mContext,gauge3);
        cvLabelGauge = (CardView) mActivity.findViewById(R.id.card_view21);
        rlTopSpeed = (RelativeLayout) mActivity.findViewById(R.id.lay_lblGauge12);
        rlAvSpeed = (RelativeLayout) mActivity.findViewById(R.id.lay_lblGauge13);
        tools.MisureAndSetWidth(mContext,gauge2,rlTopSpeed,12);
        tools.MisureAndSetWidth(mContext,gauge3,rlAvSpeed,8);

        rlayoutvehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View Btn) {
                // When the ISRESTRICTED project preference is true, the vehicle list is not opened
                // and a long toast in the screen centre is shown instead.
                boolean isrestricted = tools.LoadBooleanProjectPreferences(mActivity,
                        "ISRESTRICTED");
                if(isrestricted){
                    Toast toast = Toast.makeText(mContext,
                            getResources().getString(R.string.restrictedvehiclechangenotallowed),
                            Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0,0);
                    toast.show();

                }else{
                    // Fades the tapped view from 30% to full opacity over 250 ms as press
                    // feedback.
                    Animation anim = new AlphaAnimation(0.30f, 1.0f);
                    anim.setDuration(250);
                    Btn.startAnimation(anim);
                    Intent intent = new Intent(mActivity, VehicleListActivity.class);
                    intent.putExtra("BLANK_UNIT",false);
                    // Request code 5 is not checked in onActivityResult; only the result code
                    // matters there.
                    startActivityForResult(intent, 5);

                }
            }//onClick
        });//On Click Listener

        rlayoutsensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View Btn) {

                Animation anim = new AlphaAnimation(0.30f, 1.0f);
                anim.setDuration(250);
                Btn.startAnimation(anim);
                // Started without a result, so returning from the sensor screen never reaches
                // onActivityResult.
                Intent i = new Intent(mActivity, ActivitySensorsNew.class);
                startActivity(i);


            }//onClick
        });//On Click Listener

    }

    @Override
    public void onResume() {
            super.onResume();

        // Reloads the driver and speeds on every resume, so values changed while another screen
        // was shown appear; unlike the receiver, this does not redraw the ball indicators.
        String driver = prefs.getString("DRIVER",getString(R.string.driver_not_set));
        tv_vehicle.setText(driver);
        String ts = tools.LoadProjectPreferences(mContext,"TOPSPEED");
        avgspeed = tools.LoadIntProjectPreferences(mContext,"AVGSPEED");

        try {
            // A stored "87" becomes 87; text that is not a decimal integer leaves topspeed at its
            // last value.
            topspeed = Integer.parseInt(ts);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        tv_topspeed.setText(Integer.toString(topspeed));
        tv_avgspeed.setText(Integer.toString(avgspeed));
        gauge2.setValue(topspeed);
        gauge3.setValue(avgspeed);


    }
    private BroadcastReceiver uiBehaviorUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String ts = tools.LoadProjectPreferences(mContext,"TOPSPEED");
            avgspeed = tools.LoadIntProjectPreferences(mContext,"AVGSPEED");
            try {
                topspeed = Integer.parseInt(ts);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // A top speed of 0 zeroes the stored ACCEL and DECELL counts before they are read
            // below, so both indicators fall to the empty circle0accel background.
            if(topspeed==0){
                tools.SaveIntProjectPreferences(mContext,"ACCEL",0);
                tools.SaveIntProjectPreferences(mContext,"DECELL",0);
            }
            tv_topspeed.setText(Integer.toString(topspeed));
            tv_avgspeed.setText(Integer.toString(avgspeed));
            gauge2.setValue(topspeed);
            gauge3.setValue(avgspeed);
            int accel = tools.LoadIntProjectPreferences(mContext, "ACCEL");
            // Values 1 to 10 each choose the ball drawable of that count, so accel 3 shows
            // circle3newaccel; 0, negatives and anything above 10 use the default empty drawable.
            switch (accel) {
                case 1:
                    rlayoutaccel.setBackgroundResource(R.drawable.circlenew1accel);
                    break;
                case 2:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle2newaccel);
                    break;
                case 3:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle3newaccel);
                    break;

                case 4:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle4newaccel);
                    break;

                case 5:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle5newaccel);
                    break;
                case 6:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle6newaccel);
                    break;
                case 7:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle7newaccel);
                    break;
                case 8:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle8newaccel);
                    break;
                case 9:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle9newaccel);
                    break;
                case 10:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle10newaccel);
                    break;
                default:
                    rlayoutaccel.setBackgroundResource(R.drawable.circle0accel);
                    break;
            }
            int decell = tools.LoadIntProjectPreferences(mContext, "DECELL");
            // Uses the same drawable set as the acceleration indicator, so equal counts look the
            // same on both.
            switch (decell) {
                case 1:
                    rlayoutdecell.setBackgroundResource(R.drawable.circlenew1accel);
                    break;
                case 2:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle2newaccel);
                    break;

                case 3:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle3newaccel);
                    break;
                case 4:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle4newaccel);
                    break;
                case 5:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle5newaccel);
                    break;
                case 6:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle6newaccel);
                    break;
                case 7:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle7newaccel);
                    break;
                case 8:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle8newaccel);
                    break;
                case 9:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle9newaccel);
                    break;
                case 10:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle10newaccel);
                    break;
                default:
                    rlayoutdecell.setBackgroundResource(R.drawable.circle0accel);
                    break;
            }




        }
    };
    @Override
    public void onDetach() {
            super.onDetach();
            // Guards against a second unregister; the flag is cleared, so a later onDetach without
            // a new registration does nothing.
            if(deregExpexted) {
                localBroadcastManager.unregisterReceiver(uiBehaviorUpdated);
                deregExpexted=false;
            }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any activity started for a result that finishes with code 125 triggers the host
        // callback, whatever its request code.
        int activity_exit_resultcode =125 ;
        if(resultCode==activity_exit_resultcode){
            uiCallbackExit.ShowExitOrContinue(mActivity.getApplicationContext());
        }
    }
}
