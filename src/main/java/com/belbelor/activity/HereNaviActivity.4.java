package com.belbelor.activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.fragment.FragmentOnlyNavi;
import com.belbelor.fragment.FragmentOption;
import com.belbelor.fragment.FragmentSethomework;
import com.belbelor.fragment.FragmentStartNavi;
import com.belbelor.fragment.NaviInfoFragment;
import com.belbelor.model.SuggestedResult;
import com.belbelor.utils.HandleForegroundService;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.routing.RouteWaypoint;
import java.util.ArrayList;

/**
 * Hosts the HERE navigation screen. Fragments are swapped in frame_container under the tags
 * "navionly", "startnavi", "topinfo", "sethomework" and "option".
 */
public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener,
        FragmentStartNavi.UiListenerStartnavi, FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {

    private boolean mIsnpermission = false;
    Fragment mFragment;
    FragmentManager fm;

    FrameLayout flayinfo;
    private FrameLayout fr_spinner;
    AnimationDrawable frameAnimation;
    private HandleForegroundService handleforegroundserviceInterface;
    private ImageView imggpsstatus;
    Bundle laneinfobundle;
    LocalBroadcastManager localBroadcastManager;
    private DestinationRecyclerAdapter mAdapter;
    private Context mContext;
    private String mDestination;
    private String mDestinationtrip;
    String mDestlocaddress;
    String mDestlocname;
    private String mHospital;
    private String mHotel;
    double mLat;
    private String mLat_dest;
    double mLat_to;
    double mLng;
    private String mLng_dest;
    double mLng_to;
    private String mParking;
    private String mPermforceddenied;
    private String mPermissionnogranted;
    private RecyclerView mRecyclerView;
    private String mRestaurant;
    private String mTankstation;
    private long mTimestamp;
    private long mTimestamp1;
    private long mTimestampupdateui;
    private long mTimestampupdateui1;
    private int mTypebutton;
    private String mVicinitytrip;
    private PositioningManager m_positionManager;
    private RelativeLayout rl_laneinfo;
    private ArrayList<SuggestedResult> suggested = new ArrayList<>();
    long id = -1L;
    private boolean mIsonlynavy = false;
    private boolean mIsItemListClicked = false;

    ImageView imglane1, imglane2, imglane3, imglane4, imglane5, imglane6,
            imglane7, imglane8, imglane9, imglane10;
    View vlanedx;
    /**
     * This initializer copies the lane fields while they are still null, so every slot starts
     * empty and is reassigned after findViewById in the permission-granted path.
     */
    ImageView[] imagelaneview = {imglane1, imglane2, imglane3, imglane4, imglane5, imglane6,
            imglane7, imglane8, imglane9, imglane10};
    /**
     * One lane value per lane image, ten in all, in the same order as imagelaneview.
     */
    int[] lanearray = new int[10];

    int mItemtype = 0;
    boolean mIsSet = false;
    boolean showlane;

    SensorManager mySensorManager;
    Sensor lightSensor = null;

    /**
     * This method handles the result of the permission request.
     *
     * @param requestCode a constant integer
     * @param permissions requested permissions
     * @param grantResults permission results
     * @return nothing
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // An empty permissions array means the request was interrupted before the user answered,
        // so no decision is made and the screen stays as it is.
        if (permissions.length == 0) {
            return;
        }

        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        if (!allPermissionsGranted) {
            boolean somePermissionsDenied = false;
            boolean somePermissionsForeverDenied = false;
            for (String permission : permissions) {
                // A true rationale flag means the user denied the permission but may still be
                // asked again. False with the permission not granted means "never ask again" was
                // chosen, and only the settings screen can change it.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    //denied
                    Log.e("denied", permission);
                    somePermissionsDenied = true;
                } else {
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Log.e("allowed", permission);
                    } else {
                        somePermissionsForeverDenied = true;
                        //set to never ask again
                        Log.e("set to never ask again", permission);
                    }
                }
            }
            if(somePermissionsDenied) {
                Toast.makeText(this, mPermissionnogranted, Toast.LENGTH_LONG).show();
                finish();
            }

            if (somePermissionsForeverDenied) {
                // The dialog cannot be dismissed without a choice, and both buttons end the
                // activity.
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Permissions Required")
                        .setMessage(mPermforceddenied)
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Open the specific App Info page:
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // NEW_TASK opens the app settings page in its own task. The
                                // activity then finishes, so it does not resume without the
                                // permissions.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(HereNaviActivity.this, mPermissionnogranted, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create();

                alertDialog.show();
            }
        } else {

            // The layout, toolbar, views, receiver and map are set up only here, once every
            // requested permission is granted. Before that, none of these view fields are
            // assigned.
            mIsnpermission = true;

            setContentView(R.layout.activity_herenavi);

            laneinfobundle = new Bundle();

            // The bundle carries the ten lane slots and starts with orientation false. It is shown
            // again through showFragment when the up button returns to the road view.
            laneinfobundle.putIntArray("laneviewarray", lanearray);
            laneinfobundle.putBoolean("orientation", false);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            lightSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            ActionBar actionBar = getSupportActionBar();

            // Keep the display on for the whole navigation session.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The up button does one of three things. While navigating, it returns to the
                    // road view and shows lane info again. On the start-navi screen
                    // (StatDef.fragment == 2), it drops the route and goes back to the navionly
                    // fragment. Otherwise it stops the service and closes the activity.
                    if (StatDef.isnavistarted) {

                        resumeRoadView();
                        checkOrientation(true);
                        if (null != laneinfobundle && showlane) {
                            showFragment(laneinfobundle);
                        }

                    } else if (!StatDef.isnavistarted && StatDef.fragment == 2) {

                        // Remove the start-navi fragment in its own transaction before bringing
                        // back navionly in a second one.
                        removeRoute();
                        fm = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("startnavi");
                        if (fragment != null) {
                            fragmentTransaction.remove(fragment);
                            fragmentTransaction.commit();
                        }
                        FragmentTransaction fragmentTransaction2 = fm.beginTransaction();
                        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("navionly");
                        if (fragment2 != null) {
                            fragmentTransaction2.replace(R.id.frame_container, fragment2, "navionly");
                            fragmentTransaction2.addToBackStack("navionly");
                            fragmentTransaction2.commit();
                        }
                    } else if (!StatDef.isnavistarted) {

                        getResources().getString(R.string.close_navigationheader);
                        stopservice();
                        finish();

                    }
                }
            });

            mParking = getResources().getString(R.string.parking);
            mTankstation = getResources().getString(R.string.tankstation);
            mRestaurant = getResources().getString(R.string.restaurant);
            mHotel = getResources().getString(R.string.hotel);
            mHospital = getResources().getString(R.string.hospital);

            flayinfo = (FrameLayout) findViewById(R.id.frame_container);
            rl_laneinfo = (RelativeLayout) findViewById(R.id.rlay_laneinfo);
            fr_spinner = (FrameLayout) findViewById(R.id.frame_spinner);
            imggpsstatus = (ImageView) findViewById(R.id.gps_img);
            imglane1 = (ImageView) findViewById(R.id.img_lane1);
            imglane2 = (ImageView) findViewById(R.id.img_lane2);
            imglane3 = (ImageView) findViewById(R.id.img_lane3);
            imglane4 = (ImageView) findViewById(R.id.img_lane4);
            imglane5 = (ImageView) findViewById(R.id.img_lane5);
            imglane6 = (ImageView) findViewById(R.id.img_lane6);
            imglane7 = (ImageView) findViewById(R.id.img_lane7);
            imglane8 = (ImageView) findViewById(R.id.img_lane8);
            imglane9 = (ImageView) findViewById(R.id.img_lane9);
            imglane10 = (ImageView) findViewById(R.id.img_lane10);

            // Refill the lane array with the inflated views. The initializer captured only nulls,
            // and anything indexing imagelaneview before this point gets null.
            imagelaneview[0] = imglane1;
            imagelaneview[1] = imglane2;
            imagelaneview[2] = imglane3;
            imagelaneview[3] = imglane4;
            imagelaneview[4] = imglane5;
            imagelaneview[5] = imglane6;
            imagelaneview[6] = imglane7;
            imagelaneview[7] = imglane8;
            imagelaneview[8] = imglane9;
            imagelaneview[9] = imglane10;

            vlanedx = (View) findViewById(R.id.div_rightlane);

            // The spinning GPS image stays visible until Startnavi finds the location status
            // AVAILABLE.
            imggpsstatus.setBackgroundResource(R.drawable.spin_animation);

            // Get the background, which has been compiled to an AnimationDrawable object.
            frameAnimation = (AnimationDrawable) imggpsstatus.getBackground();

            // Start the animation (looped playback by default).
            frameAnimation.start();

            // Listen for new route destinations.
            localBroadcastManager = LocalBroadcastManager.getInstance(this);
            // Receives "com.belbelor.ROUTE_ACTION" broadcasts for new destinations. It is
            // unregistered in onDestroy.
            localBroadcastManager.registerReceiver(routenewdest_receiver, new IntentFilter("com.belbelor.ROUTE_ACTION"));

            Bundle bundle2 = new Bundle();
            mLat_dest = getIntent().getStringExtra("lat_to");
            mLng_dest = getIntent().getStringExtra("lon_to");

            int currentOrientation = getResources().getConfiguration().orientation;

            initBotton();
            // A missing extra makes parseDouble throw NullPointerException, and non-numeric text
            // throws NumberFormatException. Both are caught. The coordinate then keeps its
            // previous value, 0.0 by default, and a latitude already parsed is kept even if the
            // longitude fails.
            try {
                mLat_to = Double.parseDouble(mLat_dest);
                mLng_to = Double.parseDouble(mLng_dest);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            mTimestamp = System.currentTimeMillis();
            mTimestamp1 = System.currentTimeMillis();
            mTimestampupdateui = System.currentTimeMillis();
            mTimestampupdateui1 = System.currentTimeMillis();

            // Entries 7 and 8 of StatDef.timesheetArray are read as the current latitude and
            // longitude. The same fallback applies: on failure, mLat and mLng keep their earlier
            // values.
            try {
                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                mLng = Double.parseDouble(StatDef.timesheetArray[8]);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Log.d("ActivityHereNaviTest", "GPS COORD NULL");
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            // The map is set up last, after the destination and current coordinates have been
            // parsed.
            initMapFragment();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        localBroadcastManager.unregisterReceiver(routenewdest_receiver);
        handleforegroundserviceInterface.doSomething(mContext, 1);
        super.onDestroy();
    }


    /**
     * This method calls when destination locations items click.
     *
     * @param itemposition clicked item position
     * @param buttonpositon set location button position
     * @return nothing
     */
    @Override
    public void onButtonClickListner(int itemposition, int buttonpositon) {

        String mVicinity;
        String mTitle;
        boolean mIsset = false;

        int destype = 0;
        // The list must hold at least one entry, because get(0) throws IndexOutOfBoundsException
        // on an empty list. Only the first entry's type is checked, and any non-zero type becomes
        // 1.
        destype = suggested.get(0).getDesttype();
        if (destype == 0) {
            destype = 0;
        } else {
            destype = 1;
        }

        // The local mIsset blocks the click. In home/work mode (mItemtype 1 or 2), button 4 is
        // ignored on non-zero-type lists. Button 3 is ignored while the mIsSet field is set by
        // onSetlocationClickListner.
        if ((mItemtype == 2 || mItemtype == 1) && (buttonpositon == 4) && destype != 0) {
            mIsset = true;
        }

        if (buttonpositon == 3 && mIsSet == true) {
            mIsset = true;
        }

        if (!mIsset) {
            // The location status is compared by enum name. OUT_OF_SERVICE leads to the GPS
            // settings prompt instead of saving or routing.
            if (m_positionManager.getLocationStatus(PositioningManager.LocationMethod.GPS_NETWORK).toString().equals(PositioningManager.LocationStatus.OUT_OF_SERVICE.toString())) {

                showEnableGpsDialog(mContext, "GPS settings", "GPS is not enabled. Do you want to go to settings menu?");

            } else {
                mIsItemListClicked = true;
                mTitle = suggested.get(itemposition).getHighlightedtitle();
                mVicinity = Html.fromHtml(suggested.get(itemposition).getVicinity()).toString();
                mTitle = Html.fromHtml(mTitle).toString();

                mDestinationtrip = mTitle;
                mVicinitytrip = mVicinity;

                if (suggested.size() >= 1) {

                    // mItemtype 1 or 2 comes from the button position in onSetlocationClickListner
                    // and means the clicked item is stored as a home or work place, not routed to.
                    if (mItemtype == 1 || mItemtype == 2) {
                        // This lookup uses the name and address saved by
                        // onSetlocationClickListner, not the clicked item. A result of 0 means no
                        // stored entry, so a new one is inserted. Any other value is passed on as
                        // the entry to update.
                        int hasfavplace = hasIdxDatabase(mContext, mDestlocname, mDestlocaddress);

                        if (hasfavplace == 0) {
                            InsertLastLocation(mContext, suggested.get(itemposition).getHighlightedtitle(), suggested.get(itemposition).getVicinity(),
                                    suggested.get(itemposition).getDestlat(), suggested.get(itemposition).getDestlng(), suggested.get(itemposition).getDestdist(),
                                    suggested.get(itemposition).getDistance(), mItemtype);
                        } else {

                            tools.updateHomeorWorklocation(mContext, hasfavplace, suggested.get(itemposition).getHighlightedtitle(), suggested.get(itemposition).getVicinity(),
                                    suggested.get(itemposition).getDestlat(), suggested.get(itemposition).getDestlng(), suggested.get(itemposition).getDestdist(),
                                    suggested.get(itemposition).getDistance(), mItemtype);

                        }
                        fm = getSupportFragmentManager();

                        Fragment fragmentinfo = getSupportFragmentManager().findFragmentByTag("navionly");


                        FragmentTransaction fragmentTransactionn = fm.beginTransaction();

                        if (fragmentinfo != null) {
                            fragmentTransactionn.replace(R.id.frame_container, fragmentinfo, "navionly");
                            fragmentTransactionn.addToBackStack("navionly");
                        } else {
                            mFragment = new FragmentOnlyNavi();
                            fragmentTransactionn.replace(R.id.frame_container, mFragment, "navionly");
                            fragmentTransactionn.addToBackStack("navionly");
                        }

                        fragmentTransactionn.commit();

                        FragmentSethomework fragment = (FragmentSethomework) getSupportFragmentManager().findFragmentByTag("sethomework");


                        // Reload the stored destinations and leave home/work mode, so the next
                        // item click starts a route.
                        suggested = getDestinationlist(mContext);
                        mAdapter.refreshAdapter(suggested);
                        mItemtype = 0;
                        mIsSet = false;

                        if (fragment != null) {

                            fragment.closekeyboard();

                        }

                        // Reset the fragment marker. The toolbar handler treats the value 2 as the
                        // start-navi screen.
                        StatDef.fragment = 0;

                    } else {

                        // For an ordinary destination, store it in the history first, then build a
                        // route from the last known position to it.
                        InsertLastLocation(mContext, suggested.get(itemposition).getHighlightedtitle(), suggested.get(itemposition).getVicinity(),
                                suggested.get(itemposition).getDestlat(), suggested.get(itemposition).getDestlng(), suggested.get(itemposition).getDestdist(),
                                suggested.get(itemposition).getDistance(), mItemtype);

                        try{

                            GeoCoordinate mCoordinate = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
                            RouteWaypoint waypoint0 = new RouteWaypoint(mCoordinate);
                            RouteWaypoint waypoint1 = new RouteWaypoint(new GeoCoordinate(suggested.get(itemposition).getDestlat(), suggested.get(itemposition).getDestlng()));

                            // The target coordinates are kept for later use by the activity once
                            // the waypoints are built.
                            mLat_to = suggested.get(itemposition).getDestlat();
                            mLng_to = suggested.get(itemposition).getDestlng();

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            createRoute(waypoint0, waypoint1, 0, mContext);

                            // Clearing the result list after routing leaves the suggestion view
                            // empty.
                            suggested.clear();
                            mAdapter.refreshAdapter(suggested);

                            fm = getSupportFragmentManager();
                            Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("navionly");

                            FragmentTransaction fragmentTransaction0 = fm.beginTransaction();
                            if (fragment2 != null) {
                                fragmentTransaction0.remove(fragment2);
                                fragmentTransaction0.commit();
                            }

                        } catch ( Exception e) {
                            e.printStackTrace();
                            triggerGeocodeRequest(mTitle.concat(" ").concat(mVicinity));
                        }

                    }


                }else{
                    triggerGeocodeRequest(mTitle.concat(" ").concat(mVicinity));
                }
            }

        }


    }

    /**
     * This method calls to set a location category.
     *
     * @param itemposition clicked item position
     * @param buttonpositon set location button position
     * @param mDestlocname item name
     * @param mDestlocaddress item address
     * @return nothing
     */
    @Override
    public void onSetlocationClickListner(final int itemposition, final int buttonpositon, final String mDestlocname, final String mDestlocaddress) {

        // Enter home/work mode. buttonpositon becomes mItemtype, which onButtonClickListner
        // checks.
        mIsSet = true;

        mItemtype = buttonpositon;


        this.mDestlocname = mDestlocname;
        this.mDestlocaddress = mDestlocaddress;

        Bundle bundle3 = new Bundle();
        bundle3.putInt("settype", buttonpositon);


        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("sethomework");
        FragmentTransaction fragmentTransaction0 = fm.beginTransaction();
        // Drop any existing sethomework fragment so only one exists, then add the new one on top
        // of the container without replacing what is below.
        if (fragment2 != null) {
            fragmentTransaction0.remove(fragment2);
        }
        mFragment = new FragmentSethomework();
        fragmentTransaction0.add(R.id.frame_container, mFragment, "sethomework");
        // The arguments are set before commit so the fragment has "settype" when it is created.
        mFragment.setArguments(bundle3);
        fragmentTransaction0.addToBackStack("sethomework");


        fragmentTransaction0.commit();


    }

    /**
     * This method calls from the search navi fragment.
     *
     * @param mQuerystring search string
     * @return nothing
     */
    @Override
    public void SetSearch(String mQuerystring) {

        handleSearchDestination(mQuerystring);
    }

    /**
     * This method calls from the search navi fragment to calculate a route.
     *
     * @return nothing
     */
    @Override
    public void Startnavi() {

        // The GPS spinner is hidden only when GPS/network positioning reports AVAILABLE.
        if (m_positionManager.getLocationStatus(PositioningManager.LocationMethod.GPS_NETWORK).toString().equals(PositioningManager.LocationStatus.AVAILABLE.toString())) {
            imggpsstatus.setVisibility(View.GONE);

        } else {

            imggpsstatus.setVisibility(View.VISIBLE);

        }

        fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        // Remove the start-navi fragment first, then show the top info fragment.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("startnavi");

        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }

        FragmentTransaction fragmentTransactionn = fm.beginTransaction();
        Fragment fragmentinfo = getSupportFragmentManager().findFragmentByTag("topinfo");


        // An existing topinfo fragment is reused without a new back-stack entry. A new one gets
        // ISONLYNAVY and is added to the back stack.
        if (fragmentinfo != null) {
            fragmentTransactionn.replace(R.id.frame_container, fragmentinfo, "topinfo");
            fragmentTransactionn.commit();
        } else {

            mFragment = new NaviInfoFragment();
            Bundle b2 = new Bundle();
            b2.putBoolean("ISONLYNAVY", mIsonlynavy);

            mFragment.setArguments(b2);

            fragmentTransactionn.replace(R.id.frame_container, mFragment, "topinfo");
            fragmentTransactionn.addToBackStack("topinfo");
            fragmentTransactionn.commit();
        }
        // Navigation starts only after the info fragment transaction is committed.
        startnavi();
    }

    /**
     * This method calls to make a decision of next user interface.
     *
     * @param keysearch button type
     * @param flagforkey integer flag
     * @return nothing
     */
    @Override
    public void handleButton(int keysearch, int flagforkey) {

        // Keep the pressed key. Keys 1 to 5 search a category by its localized name, 6 lists the
        // last destinations, and 7 lists them and checks for map updates without changing list
        // visibility.
        mTypebutton = keysearch;

        switch (keysearch) {
            case 1:

                mDestination = getResources().getString(R.string.parking);
                handleSearchDestination(mDestination);
                mRecyclerView.setVisibility(View.VISIBLE);

                break;

            case 2:

                mDestination = getResources().getString(R.string.tankstation);
                handleSearchDestination(mDestination);
                mRecyclerView.setVisibility(View.VISIBLE);

                break;

            case 3:

                mDestination = getResources().getString(R.string.restaurant);
                handleSearchDestination(mDestination);
                mRecyclerView.setVisibility(View.VISIBLE);

                break;

            case 4:

                mDestination = getResources().getString(R.string.hotel);
                handleSearchDestination(mDestination);
                mRecyclerView.setVisibility(View.VISIBLE);

                break;

            case 5:

                mDestination = getResources().getString(R.string.hospital);
                handleSearchDestination(mDestination);
                mRecyclerView.setVisibility(View.VISIBLE);


                break;
            case 6:
                showLastdestination();
                mRecyclerView.setVisibility(View.VISIBLE);

                break;

            case 7:
                showLastdestination();
                CheckMapUpdate();

                break;
        }

    }

    /**
     * This method calls to handle an option action.
     *
     * @param keysearch option type
     * @param flagforkey integer flag
     * @return nothing
     */
    @Override
    public void handleOption(int keysearch, int flagforkey) {
        // Keys 1 and 2 turn the traffic layer on and off, and 3 and 4 turn sound on and off. Key 5
        // shows the overview and key 6 opens the chat screen. Both of these also slide the option
        // panel away.
        switch (keysearch) {
            case 1:

                handleTrafficlayer(1);
                break;

            case 2:

                handleTrafficlayer(0);
                break;

            case 3:

                handleSound(1);
                break;

            case 4:

                handleSound(0);
                break;

            case 5:
                handleOverview();


                fm = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("option");
                if (fragment != null) {
                    fragmentTransaction.remove(fragment);
                    fragmentTransaction.commit();
                }


                break;

            case 6:

                fm = getSupportFragmentManager();

                FragmentTransaction fragmentTransaction1 = fm.beginTransaction();
                fragmentTransaction1.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("option");
                if (fragment1 != null) {
                    fragmentTransaction1.remove(fragment1);
                    fragmentTransaction1.commit();

                }

                Intent activityChangeIntent = new Intent(mContext, ActivityChat.class);
                startActivity(activityChangeIntent);

                break;
        }
    }

    /**
     * This method calls from the navi info fragment.
     *
     * @param keysearch button type
     * @param flagforkey integer flag
     * @return nothing
     */
    @Override
    public void handleLandTopbutton(int keysearch, int flagforkey) {


        // The flag and the key are checked independently, so one call can both mark the fragment
        // active and act on key 8 or 9.
        if (flagforkey == 1) {
            setActivefragment(true);
        }
        if (keysearch == 8) {

            changeFragment();
        }

        if (keysearch == 9) {

            resumeRoadView();
        }
    }

}
