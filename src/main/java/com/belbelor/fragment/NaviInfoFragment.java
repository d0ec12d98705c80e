/*
 * Shows the navigation top bar: the next road and its number, a maneuver icon, the current road or
 * GPS status message, the distance to the next maneuver, the distance and time left, the ETA, the
 * traffic delay, and the current speed against the speed limit. On start it restores the last road
 * data from project preferences through tools and draws it. After that it updates the views from
 * local broadcasts whose INFOTYPE extra selects which fields change. The receivers are registered
 * in onActivityCreated and unregistered once in onDetach. The host context is used as a
 * UiListenerLandTop callback, which hears about lifecycle changes and button taps. The bottom
 * arrow opens and closes an options fragment tagged "option" through the back stack.
 */
package com.belbelor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class NaviInfoFragment extends Fragment {
    FragmentManager fm;
    public FragmentActivity mAcFragmentActivity;
    Bundle arguments;
    Fragment fragment;
    /**
     * Set in onAttach and called from onResume, onStop and the click listeners.
     */
    UiListenerLandTop uiCallbackLandTopButton;

    private TextView m_tvnextroadname;
    private TextView m_tvnextroadnumber;
    private TextView m_tvcurrentnavimessage, m_tvnavisignroad, m_tvspeed;
    private ImageView m_imgnextmaneuver, img_vehicletype_port;
    private TextView m_tvnextdistance;
    private TextView m_tvnavikmleft;
    private TextView m_tvnavieta;
    private TextView m_tvtimeleft;
    private TextView m_tvnavitrafficdelay;
    private RelativeLayout m_rlaywarningrestriction;
    private RelativeLayout m_rlaytrafficport;
    RelativeLayout rlay_backroutebtn, rlay_arrowmenubottom, rlay_search;
    private ImageView m_imgmenubottomarrow, m_imgmagnifylents;
    /**
     * Holds the one running timer that hides the warning layout, so a new warning can cancel the
     * old timer.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Loaded in onActivityCreated; shown at start and again when an INFOTYPE 4 broadcast resets
     * the display.
     */
    String waitgps;

    private String m_roadnumber, m_roadname, mNextDistance, mKmleft = "", mEta, mTimeleft, mGpsstatus,
            mTrafficdelay,
            m_nextroadnumber, m_nextroadname, m_exittext, m_exitnumber;
    private int m_maneuveridx, m_currentspeed;
    private float m_speedlimit;
    /**
     * Maps a maneuver index to a drawable id; position i holds the resource named maneuver + i.
     */
    ArrayList<Integer> imgArr = new ArrayList<>();
    /**
     * True while the options panel is treated as closed and the arrow points up; the arrow
     * listener flips it.
     */
    private boolean isArrowup = true;

    /**
     * Read from the ISONLYNAVY argument; it decides whether the search icon shows and whether
     * tapping search does anything.
     */
    boolean isOnlyNavy = false;

    SharedPreferences prefs;
    /**
     * Set true only after the receivers are registered, so onDetach unregisters them once and only
     * if they were registered.
     */
    private boolean deregExpexted;
    private int page;
    private String title;

    LocalBroadcastManager localBroadcastManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // If the context does not implement UiListenerLandTop, the exception is only printed
            // and the callback field stays null.
            uiCallbackLandTopButton = (UiListenerLandTop) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * The arguments built here hold only page and title, so a fragment made only through this
     * method reads ISONLYNAVY as false.
     */
    public static NaviInfoFragment newInstance(int page, String title) {
        NaviInfoFragment fragment = new NaviInfoFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", page);
        args.putString("someTitle", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so after a configuration change a new instance runs the
        // whole lifecycle and restores its text from preferences.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        arguments = getArguments();
        if (arguments != null) {
            isOnlyNavy = arguments.getBoolean("ISONLYNAVY", false);
        }

        View view = inflater.inflate(R.layout.fragment_heretopinfo, container, false);

        m_tvnextroadname = (TextView) view.findViewById(R.id.navinextroadname_port);
        m_tvnextroadnumber = (TextView) view.findViewById(R.id.navinextroadnumber_port);
        m_tvcurrentnavimessage = (TextView) view.findViewById(R.id.navibottommessage_port);
        m_imgnextmaneuver = (ImageView) view.findViewById(R.id.navinextmaneuver_img_port);
        m_tvnextdistance = (TextView) view.findViewById(R.id.navinextdistance_port);
        m_tvnavikmleft = (TextView) view.findViewById(R.id.navikmleft_port);
        m_tvnavieta = (TextView) view.findViewById(R.id.navieta_port);
        m_tvtimeleft = (TextView) view.findViewById(R.id.timeleft_port);
        m_tvspeed = (TextView) view.findViewById(R.id.navisignroad_speed);
        m_tvnavitrafficdelay = (TextView) view.findViewById(R.id.navitraffictop_port);

        m_rlaytrafficport = (RelativeLayout) view.findViewById(R.id.rl_trafficport);
        m_rlaywarningrestriction = (RelativeLayout) view.findViewById(R.id.rl_warningrestriction);
        // The warning layout stays hidden until a warning broadcast arrives; the countdown timer
        // hides it again.
        m_rlaywarningrestriction.setVisibility(View.GONE);

        rlay_backroutebtn = (RelativeLayout) view.findViewById(R.id.rl_btn_backroute);
        // The back-to-route button starts hidden; onResume, the NEWVIEW broadcast or
        // StatDef.showrecenterbutton can show it.
        rlay_backroutebtn.setVisibility(View.GONE);
        rlay_search = (RelativeLayout) view.findViewById(R.id.rl_searchport);
        m_imgmagnifylents = (ImageView)view.findViewById(R.id.img_magnifylents);
        // The search icon shows only in isOnlyNavy mode, which matches the search click handler
        // acting only in that mode.
        if(isOnlyNavy) {
            m_imgmagnifylents.setVisibility(View.VISIBLE);
        } else {
            m_imgmagnifylents.setVisibility(View.GONE);
        }
        rlay_arrowmenubottom = (RelativeLayout) view.findViewById(R.id.rl_arrowup_port);
        m_imgmenubottomarrow = (ImageView) view.findViewById(R.id.img_menu_bottom_arrow_port);
        img_vehicletype_port = (ImageView) view.findViewById(R.id.img_vehicletype);
        m_tvnavisignroad = (TextView) view.findViewById(R.id.navisignroad_port);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Draws this view above sibling views in the same container.
        view.bringToFront();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAcFragmentActivity = getActivity();
        // prefs must be set before setVehicleType and setSignroad run below, because both read
        // from it.
        prefs = PreferenceManager.getDefaultSharedPreferences(mAcFragmentActivity);

        deregExpexted = true;

        localBroadcastManager = LocalBroadcastManager.getInstance(mAcFragmentActivity);
        // Broadcasts only reach the view-updating receivers after this point, once the views are
        // already inflated in onCreateView.
        localBroadcastManager.registerReceiver(uiInfotripUpdated,
                new IntentFilter("com.belbelor.UPDATEROUTE_ACTION"));
        localBroadcastManager.registerReceiver(uiWarningUpdated,
                new IntentFilter("com.belbelor.UPDATEWARNING_ACTION"));
        localBroadcastManager.registerReceiver(newview_receiver,
                new IntentFilter("com.belbelor.NEWVIEW"));

        waitgps = mAcFragmentActivity.getResources().getString(R.string.waitingfix);
        m_tvcurrentnavimessage.setText(waitgps);
        setVehicleType();
        // The icon table must be filled before setTextview indexes it with m_maneuveridx; the
        // saved values must also be loaded first by loadTopinfo.
        imgArr = new ArrayList<>();
        initIMG(imgArr);
        loadTopinfo();
        setTextview();
        setSignroad();
        initBotton();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports 7 with parameter 1 on resume, paired with 7 and 0 in onStop.
        uiCallbackLandTopButton.handleLandTopbutton(7, 1);
        // Reloads the trip summary from preferences, so the values show even if broadcasts were
        // missed while the fragment was stopped.
        m_tvnavieta.setText(tools.LoadProjectPreferences(mAcFragmentActivity, "ETA"));
        m_tvnavikmleft.setText(tools.LoadProjectPreferences(mAcFragmentActivity, "DISTANCELEFT"));
        m_tvtimeleft.setText(tools.LoadProjectPreferences(mAcFragmentActivity, "TIMELEFT"));

        StatDef.fragment = 6;
        // Showing or hiding the back-to-route button follows a static flag, so it survives the
        // view being recreated.
        if (StatDef.showrecenterbutton) {
            rlay_backroutebtn.setVisibility(View.VISIBLE);
        } else {
            rlay_backroutebtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the arrow state resets to up, as if the options
        // panel were closed.
        if (!hidden) {
            isArrowup = true;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        uiCallbackLandTopButton.handleLandTopbutton(7, 0);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The guard stops a second unregister; it stays false if onActivityCreated never ran.
        if (deregExpexted) {
            localBroadcastManager.unregisterReceiver(uiInfotripUpdated);
            localBroadcastManager.unregisterReceiver(uiWarningUpdated);
            localBroadcastManager.unregisterReceiver(newview_receiver);
            deregExpexted = false;
        }

    }

    /**
     * Each warning shows the restriction layout and restarts the 10 second timer, so repeated
     * warnings keep it visible.
     */
    private BroadcastReceiver uiWarningUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            countDownIconMarker();
            m_rlaywarningrestriction.setVisibility(View.VISIBLE);
        }
    };
    private BroadcastReceiver newview_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            rlay_backroutebtn.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Applies one group of fields according to INFOTYPE, and ignores values from 1 to 5 it does
     * not handle. Only type 5 writes to preferences.
     */
    private BroadcastReceiver uiInfotripUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int InfoType = intent.getIntExtra("INFOTYPE", 0);
            if (InfoType == 1) {
                m_roadnumber = intent.getStringExtra("ROADNUMBER");
                m_roadname = intent.getStringExtra("ROADNAME");
                m_nextroadnumber = intent.getStringExtra("NEXTROADNUMBER");
                m_nextroadname = intent.getStringExtra("NEXTROADNAME");
                m_exittext = intent.getStringExtra("EXITTEXT");
                m_exitnumber = intent.getStringExtra("EXITNUMBER");
                m_maneuveridx = intent.getIntExtra("ICON", 0);
                Log.w("TOPFRAGMENT", "BROADCAST NEXT ROAD NAME: " + m_nextroadname);
                m_tvnextroadname.setText(m_nextroadname);
                // A null road number leaves the view's visibility as it was; an empty one hides
                // it.
                if (m_nextroadnumber != null) {
                    if (!m_nextroadnumber.isEmpty()) {
                        m_tvnextroadnumber.setVisibility(View.VISIBLE);
                        m_tvnextroadnumber.setText(m_nextroadnumber);
                    } else {
                        m_tvnextroadnumber.setVisibility(View.GONE);

                    }
                }
                m_tvcurrentnavimessage.setText(m_roadname);
                // ICON must be between 0 and 48, the size of imgArr, or get throws.
                m_imgnextmaneuver.setImageResource(imgArr.get(m_maneuveridx));

            } else if (InfoType == 2) {
                // Type 2 carries the trip progress and speed data; the fields are stored so that
                // setTextview and setSignroad can redraw them later.
                mNextDistance = intent.getStringExtra("NEXTDISTANCE");
                mKmleft = intent.getStringExtra("DISTANCELEFT");
                mEta = intent.getStringExtra("ETA");
                mTimeleft = intent.getStringExtra("TIMELEFT");
                mTrafficdelay = intent.getStringExtra("TRAFFICDELAY");
                m_speedlimit = intent.getFloatExtra("SPEEDLIMIT", 0.0F);
                m_currentspeed = intent.getIntExtra("CURRENTSPEED", 0);
                setSignroad();
                m_tvnextdistance.setText(mNextDistance);
                m_tvnavikmleft.setText(mKmleft);
                m_tvnavieta.setText(mEta);
                m_tvtimeleft.setText(mTimeleft);
                // A missing TRAFFICDELAY extra makes equals throw on null; the catch handles it by
                // hiding the traffic layout, the same as a delay of "0".
                try {
                    if (!mTrafficdelay.equals("0")) {

                        m_rlaytrafficport.setVisibility(View.VISIBLE);
                        m_tvnavitrafficdelay.setText(mTrafficdelay);
                    } else {

                        m_rlaytrafficport.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    m_rlaytrafficport.setVisibility(View.GONE);
                }

            } else if (InfoType == 3) {

                // Type 3 replaces the road name line with the GPS status text.
                mGpsstatus = intent.getStringExtra("GPSSTATUS");

                m_tvcurrentnavimessage.setText(mGpsstatus);

            } else if (InfoType == 4) {
                // Type 4 refreshes the trip summary and resets the maneuver icon to index 0 and
                // the message to the waiting-for-fix text.
                mKmleft = intent.getStringExtra("DISTANCELEFT");
                mEta = intent.getStringExtra("ETA");
                mTimeleft = intent.getStringExtra("TIMELEFT");
                m_tvnavikmleft.setText(mKmleft);
                m_tvnavieta.setText(mEta);
                m_tvtimeleft.setText(mTimeleft);
                m_imgnextmaneuver.setImageResource(imgArr.get(0));
                m_tvcurrentnavimessage.setText(waitgps);
            } else if (InfoType == 5) {
                // Type 5 updates only the current road, and persists it so loadTopinfo can restore
                // it next time.
                m_roadnumber = intent.getStringExtra("ROADNUMBER");
                m_roadname = intent.getStringExtra("ROADNAME");
                m_tvcurrentnavimessage.setText(m_roadname);
                tools.SaveProjectPreferences(mAcFragmentActivity, "ROADNUMBER",
                        m_roadnumber);
                tools.SaveProjectPreferences(mAcFragmentActivity, "ROADNAME",
                        m_roadname);
            }
        }
    };

    /**
     * Restarts a 10 second one-shot timer, ticking every 100 ms with no action, whose finish hides
     * the warning layout; it always returns false.
     */
    public boolean countDownIconMarker() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = new CountDownTimer(10000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                m_rlaywarningrestriction.setVisibility(View.GONE);

            }

        };
        mCountDownTimer.start();

        return false;
    }

    /**
     * Fills imglist with 49 drawable ids looked up by name in the com.belbelor package; a name
     * with no resource gets id 0.
     */
    public void initIMG(ArrayList<Integer> imglist) {
        int datalength = 49;
        Resources res = mAcFragmentActivity.getResources();

        for (int i = 0; i < datalength; i++) {
            imglist.add(res.getIdentifier("maneuver" + i, "drawable", "com.belbelor"));
        }
    }

    /**
     * Writes the speed and the sign value, then colors the speed. Example: with a limit of 90.0, a
     * speed of 95, vehicle type 0 and a max of "80", 95 > 90 turns the text red, the sign changes
     * to "80" because 90 > 80, and 95 > 80 keeps it red. With a limit of 0, a speed of 50 and type
     * 1, the sign reads "0" and the text stays black.
     */
    private void setSignroad() {
        // The cast truncates, so a limit of 49.9 is shown as 49.
        int speedlimit = (int) m_speedlimit;
        String currentspeed = "";
        try {
            currentspeed = Integer.toString(m_currentspeed);
        } catch (Exception e) {
            e.printStackTrace();

        }
        m_tvspeed.setText(currentspeed);
        m_tvnavisignroad.setText(Integer.toString(speedlimit));

        // Limits of 5 or less are not compared, so a 0 limit never turns the speed red.
        if (m_currentspeed > m_speedlimit && m_speedlimit > 5) {
            m_tvspeed.setTextColor(Color.RED);
        } else {
            m_tvspeed.setTextColor(Color.BLACK);
        }
        // The max is stored as a string preference, defaulting to "80"; a value that is not
        // numeric makes Float.valueOf throw.
        float max = Float.valueOf(prefs.getString("PREF_MAPTRUCKMAXSPEED", "80"));
        // For vehicle type 0, the sign shows the configured max instead of a higher road limit.
        if (prefs.getInt("PREF_MAPVEHICLETYPE", 0) == 0 && m_speedlimit > max) {
            m_tvnavisignroad.setText(prefs.getString("PREF_MAPTRUCKMAXSPEED", "80"));
        }

        if (prefs.getInt("PREF_MAPVEHICLETYPE", 0) == 0 && m_currentspeed > max) {
            m_tvspeed.setTextColor(Color.RED);
        }

    }

    /**
     * Redraws every view from the stored fields; used after loadTopinfo so a new view shows the
     * last known state.
     */
    private void setTextview() {

        m_tvnextroadname.setText(m_nextroadname);
        if (m_nextroadnumber != null) {
            if (!m_nextroadnumber.isEmpty()) {
                m_tvnextroadnumber.setVisibility(View.VISIBLE);
                m_tvnextroadnumber.setText(m_nextroadnumber);
            } else {
                m_tvnextroadnumber.setVisibility(View.GONE);

            }
        }
        m_tvcurrentnavimessage.setText(m_roadname);
        m_imgnextmaneuver.setImageResource(imgArr.get(m_maneuveridx));
        m_tvnextdistance.setText(mNextDistance);
        m_tvnavikmleft.setText(mKmleft);
        m_tvnavieta.setText(mEta);
        m_tvtimeleft.setText(mTimeleft);

        // A null delay leaves the traffic layout as inflated; an empty string or "0" hides it, and
        // anything else shows it with the text.
        if (mTrafficdelay != null) {
            if (mTrafficdelay.equals("0") || mTrafficdelay.isEmpty()) {
                m_rlaytrafficport.setVisibility(View.GONE);

            } else {
                m_rlaytrafficport.setVisibility(View.VISIBLE);
                m_tvnavitrafficdelay.setText(mTrafficdelay);
            }
        }
        // Keeps the arrow icon in step with isArrowup after the view is recreated.
        if (isArrowup) {
            m_imgmenubottomarrow.setImageResource(R.drawable.baseline_keyboard_arrow_up_white_48);
        } else {
            m_imgmenubottomarrow.setImageResource(R.drawable.baseline_keyboard_arrow_down_white_48);
        }

    }

    /**
     * Wires the three tap targets; each one reports to the host through handleLandTopbutton.
     */
    private void initBotton() {
        rlay_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Search only reports 8 when isOnlyNavy is set; otherwise the tap does nothing.
                if(isOnlyNavy) {
                    uiCallbackLandTopButton.handleLandTopbutton(8, 8);
                }
            }
        });
        rlay_backroutebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 9 to the host and hides the button until it is shown again.
                uiCallbackLandTopButton.handleLandTopbutton(9, 9);
                rlay_backroutebtn.setVisibility(View.GONE);
            }
        });
        rlay_arrowmenubottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens when the arrow is up, or when no "option" fragment exists. Example: if
                // isArrowup is false but the panel was popped some other way, the lookup is null,
                // so the next tap opens it instead of closing it.
                if (isArrowup || mAcFragmentActivity.getSupportFragmentManager()
                        .findFragmentByTag("option") == null) {
                    m_imgmenubottomarrow
                            .setImageResource(R.drawable.baseline_keyboard_arrow_down_white_48);
                    isArrowup = false;
                    fm = mAcFragmentActivity.getSupportFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                    Fragment mfragment = mAcFragmentActivity.getSupportFragmentManager()
                            .findFragmentByTag("option");
                    // The first open adds a new FragmentOption; later opens reuse the tagged
                    // instance. Both record the back stack entry "option" that closing pops.
                    if (mfragment == null) {
                        fragment = new FragmentOption();
                        ft.add(R.id.frame_optioncontainer, fragment, "option");
                        ft.addToBackStack("option");
                        ft.commit();
                    } else {
                        ft.replace(R.id.frame_optioncontainer, mfragment, "option");
                        ft.addToBackStack("option");
                        ft.commit();

                    }
                } else {
                    m_imgmenubottomarrow
                            .setImageResource(R.drawable.baseline_keyboard_arrow_up_white_48);
                    isArrowup = true;
                    fm = mAcFragmentActivity.getSupportFragmentManager();
                    Fragment mfragment = mAcFragmentActivity.getSupportFragmentManager()
                            .findFragmentByTag("option");
                    if (mfragment != null) {

                        // Pops every entry down to and including the one named "option", which
                        // removes the panel added above.
                        fm.popBackStack("option", FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    }

                }

            }
        });
    }

    /**
     * Type 0 shows the truck icon and 1 shows the car icon; any other value leaves the icon as
     * inflated.
     */
    public void setVehicleType() {
        int isVetype = prefs.getInt("PREF_MAPVEHICLETYPE", 0);
        switch (isVetype) {
            case 0:

                img_vehicletype_port.setImageResource(R.drawable.baseline_local_shipping_white_24);
                break;
            case 1:
                img_vehicletype_port.setImageResource(R.drawable.baseline_drive_eta_white_24);
                break;

            default:
                break;
        }
    }

    /**
     * Restores the last road data that type 5 broadcasts and other writers stored in project
     * preferences; it needs mAcFragmentActivity to be set first.
     */
    public void loadTopinfo() {
        m_roadnumber = tools.LoadProjectPreferences(mAcFragmentActivity, "ROADNUMBER");
        m_roadname = tools.LoadProjectPreferences(mAcFragmentActivity, "ROADNAME");
        m_nextroadnumber = tools.LoadProjectPreferences(mAcFragmentActivity, "NEXTROADNUMBER");
        m_nextroadname = tools.LoadProjectPreferences(mAcFragmentActivity, "NEXTROADNAME");
        m_exittext = tools.LoadProjectPreferences(mAcFragmentActivity, "EXITTEXT");
        m_exitnumber = tools.LoadProjectPreferences(mAcFragmentActivity, "EXITNUMBER");
        // This saved index is used directly into imgArr by setTextview, so it must be between 0
        // and 48.
        m_maneuveridx = tools.LoadIntProjectPreferences(mAcFragmentActivity, "ICON");
    }

    /**
     * Implemented by the host context; func selects the action and param carries its value, for
     * example 7 with 1 or 0 for resume and stop.
     */
    public interface UiListenerLandTop {
        void handleLandTopbutton(int func, int param);
    }

}
