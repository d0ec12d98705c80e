/*
 * Shows live route guidance in a header panel: the current and next road, a maneuver icon,
 * distances, ETA, traffic delay and a speed-limit sign. onCreateView binds the views, and
 * onActivityCreated then registers a local broadcast receiver, builds the maneuver icon list,
 * restores saved road data from project preferences and fills the views, so the views must be
 * bound before any of that runs. After that, the receiver updates fields and views for each
 * INFOTYPE and saves some values, which onResume reads back. The host activity must implement
 * UiListenerTop; it is told when this panel starts and stops and when the search button is tapped,
 * and an arrow button opens or closes an options fragment.
 */
package com.belbelor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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

/**
 * Shows live route guidance: a receiver on "com.belbelor.UPDATEROUTE_ACTION" updates the fields
 * and views, and part of that state is kept in project preferences so it can be restored when the
 * fragment is shown again or rebuilt.
 */
public class TopInfoFragment extends Fragment {
    /**
     * All these views are bound in onCreateView and stay null until then, so the receiver and the
     * setup methods depend on that having run first.
     */
    private ImageView m_imgnextmaneuver,m_imgmenubottomarrow,img_vehicletype_port;
    private TextView m_tvnextroadnumber, m_tvnextroadname, m_tvcurrentnavimessage,m_tvnextdistance,m_tvnavikmleft
            ,m_tvnavieta,m_tvtimeleft,m_tvnavitrafficdelay,m_tvnavisignroad;
    private RelativeLayout m_rlaytrafficport;


    LocalBroadcastManager localBroadcastManager;
    /**
     * Only the receiver sets these; loadTopinfo does not restore them. A first setTextview
     * therefore shows their initial values: empty for mKmleft, null for the rest.
     */
    private String mNextDistance,mKmleft="",mEta,mTimeleft,mTrafficdelay;
    private int m_currentspeed;
    /**
     * Filled from the SPEEDLIMIT extra; setSignroad truncates it to an int for display.
     */
    private float m_speedlimit;
    /**
     * Index into imgArr, so it must be in 0..48 because initIMG adds 49 entries; any other value
     * makes imgArr.get throw IndexOutOfBoundsException.
     */
    private int m_maneuveridx;
    private String m_nextroadname,m_nextroadnumber,m_exittext,m_exitnumber;
    private String m_roadname,m_roadnumber,mGpsstatus;
    /**
     * Holds the drawable ids for maneuver0..maneuver48; onActivityCreated replaces this empty list
     * with a filled one.
     */
    ArrayList<Integer> imgArr = new ArrayList<Integer>();
    /**
     * Set once the receiver is registered in onActivityCreated, so onDetach unregisters only a
     * registered receiver, and only once.
     */
    private boolean deregExpexted;
    /**
     * True while the arrow points up, which is when this fragment has not opened the options
     * panel; the arrow click handler uses it to choose between opening and closing.
     */
    private boolean isArrowup =true;

    private SharedPreferences prefs;
    Fragment fragment;
    FragmentManager fm;
    RelativeLayout rlay_search,rlay_arrowmenubottom;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity is expected to implement UiListenerTop; the callback is used in
        // onResume, onStop and the search button handler.
        try{
            uiCallbackTopButton =(UiListenerTop)context;
        }catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    /**
     * Chooses an update by INFOTYPE: 1 sets the next road and maneuver, 2 sets distances and
     * speed, 3 sets the GPS status, 4 resets to waiting, and 5 sets the current road. A missing
     * extra gives 0, which matches no branch and is ignored.
     */
    private BroadcastReceiver uiInfotripUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int infotype =intent.getIntExtra("INFOTYPE",0);
            if (infotype == 1) {
                m_roadnumber=intent.getStringExtra("ROADNUMBER");
                m_roadname=intent.getStringExtra("ROADNAME");
                m_nextroadnumber =intent.getStringExtra("NEXTROADNUMBER");
                m_nextroadname=intent.getStringExtra("NEXTROADNAME");
                m_exittext=intent.getStringExtra("EXITTEXT");
                m_exitnumber=intent.getStringExtra("EXITNUMBER");
                m_maneuveridx=intent.getIntExtra("ICON",0);
                Log.w("TOPFRAGMENT","BROADCAST NEXT ROAD NAME: "+m_nextroadname);
                m_tvnextroadname.setText(m_nextroadname);

                // A null number leaves the view's visibility and text unchanged; an empty one
                // hides it.
                if (m_nextroadnumber!=null){
                    if (!m_nextroadnumber.isEmpty()){
                        m_tvnextroadnumber.setVisibility(View.VISIBLE);
                        m_tvnextroadnumber.setText(m_nextroadnumber);
                    }else {
                        m_tvnextroadnumber.setVisibility(View.GONE);
                    }

                }

                m_tvcurrentnavimessage.setText(m_roadname);
                // ICON picks the drawable by position in imgArr, for example 3 shows the drawable
                // named maneuver3.
                m_imgnextmaneuver.setImageResource(imgArr.get(m_maneuveridx));

            }else if (infotype == 2) {

                mNextDistance=intent.getStringExtra("NEXTDISTANCE");
                mKmleft=intent.getStringExtra("DISTANCELEFT");
                mEta=intent.getStringExtra("ETA");
                mTimeleft=intent.getStringExtra("TIMELEFT");
                // Only remaining distance, time and ETA are saved here, so onResume can show them
                // again; the next distance and traffic delay are kept only in fields.
                tools.SaveProjectPreferences(mAcFragmentActivity, "DISTANCELEFT", mKmleft);
                tools.SaveProjectPreferences(mAcFragmentActivity, "TIMELEFT", mTimeleft);
                tools.SaveProjectPreferences(mAcFragmentActivity, "ETA", mEta);
                mTrafficdelay =intent.getStringExtra("TRAFFICDELAY");
                m_speedlimit=intent.getFloatExtra("SPEEDLIMIT",0);
                m_currentspeed=intent.getIntExtra("CURRENTSPEED",0);
                // Called after SPEEDLIMIT and CURRENTSPEED are read, because setSignroad uses
                // both.
                setSignroad();
                m_tvnextdistance.setText(mNextDistance);
                m_tvnavikmleft.setText(mKmleft);
                m_tvnavieta.setText(mEta);
                m_tvtimeleft.setText(mTimeleft);

                // The exact string "0" hides the traffic panel; any other value shows it with that
                // text.
                if (mTrafficdelay.equals("0")) {
                    m_rlaytrafficport.setVisibility(View.GONE);
                }else {
                    m_rlaytrafficport.setVisibility(View.VISIBLE);
                    m_tvnavitrafficdelay.setText(mTrafficdelay);
                }


            }else if (infotype == 3){
                mGpsstatus = intent.getStringExtra("GPSSTATUS");
                // The GPS status goes into the same TextView that types 1 and 5 use for the road
                // name, so the latest of these broadcasts wins.
                m_tvcurrentnavimessage.setText(mGpsstatus);
            }else if (infotype == 4){
                mKmleft =intent.getStringExtra("DISTANCELEFT");
                mEta=intent.getStringExtra("ETA");
                mTimeleft=intent.getStringExtra("TIMELEFT");

                m_tvnavikmleft.setText(mKmleft);
                m_tvnavieta.setText(mEta);
                m_tvtimeleft.setText(mTimeleft);
                // Type 4 updates the distances but shows icon 0 and the waiting-for-fix text
                // instead of a road.
                m_imgnextmaneuver.setImageResource(imgArr.get(0));
                m_tvcurrentnavimessage.setText(waitgps);

            }else if (infotype == 5){

                m_roadnumber=intent.getStringExtra("ROADNUMBER");
                m_roadname=intent.getStringExtra("ROADNAME");

                m_tvcurrentnavimessage.setText(m_roadname);

                // The current road is saved so that loadTopinfo can restore it when the fragment
                // is rebuilt.
                tools.SaveProjectPreferences(mAcFragmentActivity, "ROADNUMBER", m_roadnumber);
                tools.SaveProjectPreferences(mAcFragmentActivity, "ROADNAME", m_roadname);


            }
        }
    };
    /* End uiInfotripUpdated Broadcast */
    public TopInfoFragment() {
        // Required empty public constructor
    }
    /**
     * Assigned in onActivityCreated; the receiver's preference saves and all resource lookups use
     * it.
     */
    public FragmentActivity mAcFragmentActivity;

    /**
     * Loaded from R.string.waitingfix in onActivityCreated; shown at startup and again on INFOTYPE
     * 4.
     */
    String waitgps;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is not retained, so a configuration change rebuilds it with fresh fields,
        // and state comes back only through project preferences.
        setRetainInstance(false);

    }

    /**
     * Stores someInt and someTitle as arguments; this class never reads them back through
     * getArguments.
     */
    public static TopInfoFragment newInstance(int someInt, String someTitle) {
        TopInfoFragment topInfoFragment = new TopInfoFragment();
        // Setup arguments
        Bundle args = new Bundle();
        args.putInt("someInt", someInt);
        args.putString("someTitle", someTitle);
        topInfoFragment.setArguments(args);

        return topInfoFragment;
    }
    /**
     * Only inflates the layout and binds the views; no data is shown until onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_heretopinfo, container, false);
        m_imgnextmaneuver = view.findViewById(R.id.navinextmaneuver_img_port);
        m_tvnextroadname = view.findViewById(R.id.navinextroadname_port);
        m_tvnextroadnumber =view.findViewById(R.id.navinextroadnumber_port);
        m_tvcurrentnavimessage = view.findViewById(R.id.navibottommessage_port);
        m_tvnextdistance =view.findViewById(R.id.navinextdistance_port);
        m_tvnavikmleft =view.findViewById(R.id.navikmleft_port);
        m_tvnavieta =view.findViewById(R.id.navieta_port);
        m_tvtimeleft =view.findViewById(R.id.timeleft_port);
        m_tvnavitrafficdelay =view.findViewById(R.id.navitraffictop_port);
        m_rlaytrafficport =view.findViewById(R.id.rl_trafficport);
        rlay_search =view.findViewById(R.id.rl_searchport);
        rlay_arrowmenubottom =view.findViewById(R.id.rl_arrowup_port);
        m_imgmenubottomarrow =view.findViewById(R.id.img_menu_bottom_arrow_port);
        img_vehicletype_port =view.findViewById(R.id.img_vehicletype);
        m_tvnavisignroad =view.findViewById(R.id.navisignroad_port);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Raises this fragment's view above its siblings in the parent container.
        view.bringToFront();


    }

    /**
     * The order matters: prefs must be set before setVehicleType and setSignroad, and imgArr must
     * be filled and loadTopinfo run before setTextview indexes imgArr with m_maneuveridx.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAcFragmentActivity = getActivity();

        prefs = PreferenceManager.getDefaultSharedPreferences(mAcFragmentActivity);
        deregExpexted = true;
        localBroadcastManager =LocalBroadcastManager.getInstance(mAcFragmentActivity);
        localBroadcastManager.registerReceiver(uiInfotripUpdated,new IntentFilter("com.belbelor.UPDATEROUTE_ACTION"));
        waitgps =mAcFragmentActivity.getResources().getString(R.string.waitingfix);
        m_tvcurrentnavimessage.setText(waitgps);
        setVehicleType();
        imgArr = new ArrayList<>();
        initIMG(imgArr);
        loadTopinfo();
        setTextview();
        // On a fresh instance the speed and limit are both 0, so the sign shows "0" in black
        // unless the truck rule below applies.
        setSignroad();
        initBotton();


    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends (7, 1) to the host on resume; onStop sends the matching (7, 0).
        uiCallbackTopButton.handleTopbutton(7, 1);

            // These saved values override what setTextview put in the same views from fields.
            m_tvnavieta.setText(tools.LoadProjectPreferences(mAcFragmentActivity, "ETA"));
            m_tvnavikmleft.setText(tools.LoadProjectPreferences(mAcFragmentActivity, "DISTANCELEFT"));
            m_tvtimeleft.setText(tools.LoadProjectPreferences(mAcFragmentActivity, "TIMELEFT"));

        StatDef.fragment =6;
    }



    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again the arrow resets to up, but any open options fragment
        // is not removed here.
        if(!hidden){
            m_imgmenubottomarrow.setImageResource(R.drawable.baseline_keyboard_arrow_up_white_48);
            isArrowup =true;

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        uiCallbackTopButton.handleTopbutton(7, 0);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The flag keeps unregisterReceiver from running for a receiver that was never registered
        // or is already removed.
        if (deregExpexted) {
            //broadcast receivers
            localBroadcastManager.unregisterReceiver(uiInfotripUpdated);
            deregExpexted = false;
        }

    }
    public void initIMG(ArrayList<Integer>arr) {
        // getIdentifier returns 0 for a name it cannot find. That 0 is still added, so the list
        // position keeps matching the maneuver number.
        for (int i = 0; i < 49; i++) {
            int drawable = mAcFragmentActivity.getResources().getIdentifier("maneuver" + i, "drawable", "com.belbelor");
            arr.add(drawable);
        }
    }
    /*
    set sign road when navigate
     */
    private void setSignroad() {
        // For example, a limit of 60.7 shows "60". A speed of 65 is above 60.7 and the limit is
        // above 5, so the text turns red; a limit of 5 or less never turns red.
        int bulangkm = (int) m_speedlimit;
        m_tvnavisignroad.setText(Integer.toString(bulangkm));
        if (m_currentspeed > m_speedlimit && m_speedlimit > 5) {
            m_tvnavisignroad.setTextColor(Color.RED);
        } else {
            m_tvnavisignroad.setTextColor(Color.BLACK);
        }
        //if truck mode
        float maxspeed =Float.valueOf(prefs.getString("PREF_MAPTRUCKMAXSPEED", "80"));
        if (prefs.getInt("PREF_MAPVEHICLETYPE", 0) ==0
                &&m_currentspeed>maxspeed){
            m_tvnavisignroad.setText(prefs.getString("PREF_MAPTRUCKMAXSPEED","80"));
            m_tvnavisignroad.setTextColor(Color.RED);
        }

    }

    /**
     * Repeats the receiver's type 1 and 2 view updates from the fields. Unlike the receiver, it
     * also treats a null or empty traffic delay as nothing to show, and it restores the arrow
     * image.
     */
    private void setTextview(){

        m_tvnextroadname.setText(m_nextroadname);
        if (m_nextroadnumber!=null){
            if (!m_nextroadnumber.isEmpty()){
                m_tvnextroadnumber.setVisibility(View.VISIBLE);
                m_tvnextroadnumber.setText(m_nextroadnumber);
            }else {
                m_tvnextroadnumber.setVisibility(View.GONE);
            }

        }
        m_tvcurrentnavimessage.setText(m_roadname);
        m_imgnextmaneuver.setImageResource(imgArr.get(m_maneuveridx));
        m_tvnextdistance.setText(mNextDistance);
        m_tvnavikmleft.setText(mKmleft);
        m_tvnavieta.setText(mEta);
        m_tvtimeleft.setText(mTimeleft);

        if (mTrafficdelay !=null){
            if (mTrafficdelay.equals("0")
                    || mTrafficdelay.isEmpty()) {
                m_rlaytrafficport.setVisibility(View.GONE);
            }else {
                m_rlaytrafficport.setVisibility(View.VISIBLE);
                m_tvnavitrafficdelay.setText(mTrafficdelay);
            }
        }

        if (isArrowup){
            m_imgmenubottomarrow.setImageResource(R.drawable.baseline_keyboard_arrow_up_white_48);
        }else {
            m_imgmenubottomarrow.setImageResource(R.drawable.baseline_keyboard_arrow_down_white_48);
        }


    }
    private void initBotton(){
        // The search area sends (8, 8) to the host.
        rlay_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uiCallbackTopButton.handleTopbutton(8,8);

            }
        });
        rlay_arrowmenubottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening reuses the fragment tagged "option" when it still exists, or else adds a
                // new FragmentOption. The transaction goes on the back stack as "TEST", so the
                // back key can also close it.
                if (isArrowup){
                    m_imgmenubottomarrow.setImageResource(R.drawable.baseline_keyboard_arrow_down_white_48);
                    isArrowup =false;
                    fm = mAcFragmentActivity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                    Fragment  fragmentExist = mAcFragmentActivity.getSupportFragmentManager().findFragmentByTag("option");
                    if(fragmentExist!=null) {
                        ft.replace(R.id.frame_optioncontainer, fragmentExist, "option");
                        ft.addToBackStack("TEST");
                        ft.commit();
                    } else {
                        fragment = new FragmentOption();
                        ft.add(R.id.frame_optioncontainer, fragment, "option");
                        ft.addToBackStack("TEST");
                        ft.commit();
                    }

                }else {
                    m_imgmenubottomarrow.setImageResource(R.drawable.baseline_keyboard_arrow_up_white_48);
                    isArrowup =true;
                    fm = mAcFragmentActivity.getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                    Fragment  fragmentExist = mAcFragmentActivity.getSupportFragmentManager().findFragmentByTag("option");
                    // Closing removes the tagged fragment without a back stack entry; if none is
                    // found, only the arrow and flag change.
                    if(fragmentExist!=null) {
                        Log.w("TOPFRAGMENT","FRAGMENTOPTION EXIST");
                        mAcFragmentActivity.findViewById(R.id.frame_optioncontainer);
                        ft.remove(fragmentExist);

                        ft.commit();
                    }
                }
            }
        });

    }
    public void setVehicleType() {
        // Type 0 gets the shipping icon and type 1 the car icon, but both cases hide the image;
        // any other value leaves it unchanged.
        int speed = prefs.getInt("PREF_MAPVEHICLETYPE", 0);
        switch (speed) {
            case 0:
                img_vehicletype_port.setImageResource(R.drawable.baseline_local_shipping_white_24);
                img_vehicletype_port.setVisibility(View.GONE);
                break;
            case 1:
                img_vehicletype_port.setImageResource(R.drawable.baseline_drive_eta_white_24);
                img_vehicletype_port.setVisibility(View.GONE);
                break;
        }



    }

    /**
     * Restores the road names, numbers, exit text and icon index from project preferences.
     * Distances and ETA are restored in onResume instead.
     */
    public void loadTopinfo(){
        m_roadnumber=tools.LoadProjectPreferences(mAcFragmentActivity, "ROADNUMBER");
        m_roadname=tools.LoadProjectPreferences(mAcFragmentActivity, "ROADNAME");
        m_nextroadnumber =tools.LoadProjectPreferences(mAcFragmentActivity, "NEXTROADNUMBER");
        m_nextroadname=tools.LoadProjectPreferences(mAcFragmentActivity, "NEXTROADNAME");
        m_exittext=tools.LoadProjectPreferences(mAcFragmentActivity, "EXITTEXT");
        m_exitnumber=tools.LoadProjectPreferences(mAcFragmentActivity, "EXITNUMBER");
        m_maneuveridx=tools.LoadIntProjectPreferences(mAcFragmentActivity, "ICON");

    }

    TopInfoFragment.UiListenerTop uiCallbackTopButton;


    /**
     * The host receives (7, 1) on resume, (7, 0) on stop and (8, 8) when search is tapped.
     */
    public  interface  UiListenerTop{
        public void handleTopbutton(int ID,int idx);

    }



}
