package com.belbelor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.fragment.FragmentOnlyNavi;
import com.belbelor.fragment.FragmentOption;
import com.belbelor.fragment.FragmentStartNavi;
import com.belbelor.fragment.NaviInfoFragment;
import com.belbelor.model.SuggestedResult;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficWarner;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapTrafficLayer;
import com.here.android.mpa.routing.RouteWaypoint;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;

public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener , FragmentStartNavi.UiListenerStartnavi, FragmentOnlyNavi.UiListenerButton , FragmentOption.UiListenerOption , NaviInfoFragment.UiListenerLandTop {

    /**
     * Static, so the value is shared by all instances of this activity.
     */
    static boolean mIsnavigationstarted;

    private Context mContext ;

    private Map m_map;
    private AndroidXMapFragment m_mapFragment ;
    private MapMarker m_positionIndicatorFixed = null;
    private double m_lastZoomLevelInRoadViewMode = 0.0;


    private NavigationManager m_navigationManager;
    private TrafficWarner m_trafficwarner;
    private PositioningManager m_positionManager;

    double mLat;
    double mLng;
    double mLat_to;
    double mLng_to;

    private String mKmleft = "";

    private SharedPreferences mPrefs;

    LocalBroadcastManager localBroadcastManager;

    //for route plan/navigation
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private DestinationRecyclerAdapter mAdapter;
    private ArrayList<SuggestedResult> suggested = new ArrayList<>();
    long id = -1L;
    private FrameLayout fr_spinner;

    EnumSet<Map.FleetFeature> features;
    FragmentManager fm;
    Fragment mFragment;

    private boolean mIsonlynavy = false;

    private ImageView imggpsstatus;


    /**
     * Chooses the map data cache location, initialises the map engine, and then sets up either
     * route guidance or free navigation, depending on whether a destination was given.
     */
    private void initMapFragment() {
        /* Locate the mapFragment UI element */

        if (m_mapFragment == null) {
            m_mapFragment = (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment1);

            // Retains the map fragment across configuration changes, so the engine is not
            // initialised again on rotation.
            m_mapFragment.setRetainInstance(true);
        }


        //check extsdcard is available and check the mapdata on internal or external sdcard
        String m_externalPathSD = tools.getExternalStoragePath(mContext, true);

        String mPathSD = "";

        // Only runs when a removable card path was found and the API level is 22 or higher.
        if (m_externalPathSD != null && Build.VERSION.SDK_INT >= 22) {

            File[] files = mContext.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
            for (int ii = 0; ii < files.length; ii++) {


                // Keeps the app-specific Downloads directory that lies on the removable card. If
                // several match, the last one wins, and if none match, mPathSD stays empty.
                if (files[ii].getPath().toString().contains(m_externalPathSD)) {
                    mPathSD = files[ii].getPath().toString();
                }

            }

        }


        String path;
        boolean bmapsdcard = mPrefs.getBoolean("PREF_EXTSDCARD", false);

        if (bmapsdcard) {

            path = mPathSD + File.separator + ".isolated-here-maps";
        } else {

            path = Environment.getExternalStorageDirectory().getPath() + File.separator + ".isolated-here-maps";
        }


        try {
            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("gpsbuddynavi");

        } catch (PackageManager.NameNotFoundException e) {

            Log.e(getClass().toString(), "Failed to find intent name, NameNotFound: " + e.getMessage());
        }

        // From API 30 the cache goes under the app-specific external files directory, and the
        // PREF_EXTSDCARD choice computed above is ignored. This must run before m_mapFragment.init
        // below, because the engine reads the cache root when it starts.
        if (Build.VERSION.SDK_INT > 29) {

            MapSettings.setDiskCacheRootPath(getApplicationContext().getExternalFilesDir(null) + File.separator + ".isolated-here-maps");
        } else {
            MapSettings.setDiskCacheRootPath(path);
        }

        if (m_mapFragment != null) {

            m_mapFragment.init(new OnEngineInitListener() {
                @Override
                public void onEngineInitializationCompleted(final Error error) {
                    // m_map is null until this succeeds, so everything that touches the map or
                    // navigation has to stay inside this branch.
                    if (error == Error.NONE) {
                        countDownIconMarker();

                        // retrieve a reference of the map from the map fragment
                        m_map = m_mapFragment.getMap();

                        m_map.setMapScheme(Map.Scheme.CARNAV_TRAFFIC_DAY);

                        m_map.setZoomLevel(19);
                        m_map.setTilt(70);


                        m_map.addTransformListener(onTransformListener);


                        // The SDK only holds a WeakReference to each listener, so
                        // mapPositionHandler, m_laneListener, roadViewListener and
                        // m_navigationManagerEventListener must stay referenced by this activity,
                        // or they can be collected and silently stop receiving callbacks.
                        PositioningManager.getInstance().addListener(
                                new WeakReference<>(mapPositionHandler));

                        PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);

                        m_navigationManager = NavigationManager.getInstance();
                        m_trafficwarner = m_navigationManager.getTrafficWarner();

                        GeoPosition mposition = PositioningManager.getInstance().getLastKnownPosition();

                        // While navigation is running, guidance positions the map, so the map is
                        // not recentred here.
                        if (mposition != null && mposition.isValid() && !StatDef.isnavistarted){

                            m_map.setCenter(mposition.getCoordinate(), Map.Animation.NONE);
                        }

                        features = m_map.getFleetFeaturesVisible();
                        m_map.setFleetFeaturesVisible(features);

                        if (mPrefs.getBoolean("PREF_MAPTRAFFIC", false)) {
                            m_map.setTrafficInfoVisible(true);
                        } else {

                            m_map.setTrafficInfoVisible(false);
                        }

                        // The on-route traffic layer is enabled regardless of PREF_MAPTRAFFIC,
                        // which only controls general traffic display.
                        m_map.getMapTrafficLayer().setEnabled(MapTrafficLayer.RenderLayer.ONROUTE, true);

                        m_mapFragment.getMapGesture().addOnGestureListener(gestureListener, 100, true);

                        //usercursor
                        Image image = new Image();
                        m_positionIndicatorFixed = new MapMarker();
                        try {
                            image.setImageResource(R.drawable.navistop3);
                            m_positionIndicatorFixed.setIcon(image);
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                        // The marker starts hidden and is never shown on these paths. The map's
                        // own position indicator is used instead.
                        m_positionIndicatorFixed.setVisible(false);


                        m_positionManager = PositioningManager.getInstance();
                        if (NavigationManager.getInstance().getMapUpdateMode().equals(NavigationManager.MapUpdateMode.ROADVIEW)) {

                            m_positionIndicatorFixed.setCoordinate(m_map.getCenter());
                            m_positionIndicatorFixed.setVisible(false);

                        }
                        //route and navigation

                        NavigationManager.getInstance().setMap(m_map);
                        NavigationManager.getInstance().setLaneAssistanceMode(NavigationManager.LaneAssistanceMode.DECISION_POINT_VIEW);
                        NavigationManager.getInstance().addLaneInformationListener(
                                new WeakReference<>(m_laneListener));

                        NavigationManager.getInstance().getRoadView().addListener(
                                new WeakReference<>(roadViewListener));


                        // The GPS status icon stays visible unless GPS_NETWORK reports AVAILABLE.
                        if (!m_positionManager.getLocationStatus(PositioningManager.LocationMethod.GPS_NETWORK).equals(PositioningManager.LocationStatus.AVAILABLE)) {

                            Log.d ("ActivityHereNaviTest", "gps status visible");
                        }
                        else{
                            imggpsstatus.setVisibility(View.GONE);
                            Log.d ("ActivityHereNaviTest", "gps status gone");
                        }


                        // Register a NavigationManagerEventListener to monitor the status change on
                        // NavigationManager
                        m_navigationManager.addNavigationManagerEventListener(
                                new WeakReference<>(m_navigationManagerEventListener));


                        //mulai navigasi
                        if (mLat_to != 0.0 || mLng_to != 0.0 ) {
                            // This branch runs only when a destination is set. A destination of
                            // exactly 0,0 is treated as none.
                            GeoPosition mlastposition = PositioningManager.getInstance().getLastKnownPosition();
                            GeoCoordinate mkordinatasal = mlastposition != null ? mlastposition.getCoordinate() : null;

                            // Without a valid fix, the start point falls back to the stored
                            // coordinates at indices 7 and 8. The array needs at least nine
                            // entries, with those two holding numbers.
                            if(mkordinatasal == null || !mkordinatasal.isValid()){

                                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                                mLng = Double.parseDouble(StatDef.timesheetArray[8]);
                                mkordinatasal = new GeoCoordinate(mLat, mLng);
                            }


                            RouteWaypoint startPoint = new RouteWaypoint(mkordinatasal);
                            RouteWaypoint destination = new RouteWaypoint(new GeoCoordinate(mLat_to, mLng_to));

                            // A route is created only when navigation has not already started, so
                            // reopening the activity does not rebuild an active route.
                            if (!StatDef.isnavistarted){

                                fm = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                                // NaviInfoFragment is replaced only when a "topinfo" fragment is
                                // already present. Otherwise the route is created without touching
                                // the fragments or the spinner.
                                if (getSupportFragmentManager().findFragmentByTag("topinfo") != null) {

                                    mFragment = new NaviInfoFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("ISONLYNAVY", mIsonlynavy);
                                    mFragment.setArguments(bundle);
                                    fragmentTransaction.replace(R.id.frame_container, mFragment, "topinfo");
                                    fragmentTransaction.addToBackStack("topinfo");
                                    // Commit the transaction
                                    fragmentTransaction.commit();


                                    fr_spinner.setVisibility(View.GONE);
                                    imggpsstatus.setVisibility(View.VISIBLE);
                                }


                                createRoute(startPoint, destination, 0, mContext);

                            }

                        } else {

                            // Without a valid position, the map centres on the stored coordinates
                            // at indices 7 and 8.
                            if (mposition != null && mposition.isValid() && !mIsnavigationstarted) {

                                m_map.setCenter(mposition.getCoordinate(), Map.Animation.NONE);
                            } else {

                                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                                mLng = Double.parseDouble(StatDef.timesheetArray[8]);
                                m_map.setCenter(new GeoCoordinate(mLat, mLng),
                                        Map.Animation.NONE);
                            }

                            mIsonlynavy = true;
                            m_mapFragment.getMapGesture().addOnGestureListener(gestureListener, 100, true);

                            imggpsstatus.setVisibility(View.GONE);
                            fm = getSupportFragmentManager();
                            mFragment = getSupportFragmentManager().findFragmentByTag("navionly");
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();

                            // Both branches add a new FragmentOnlyNavi, so an existing "navionly"
                            // fragment is replaced rather than reused.
                            if(mFragment == null) {

                                mFragment = new FragmentOnlyNavi() ;
                                fragmentTransaction.replace(R.id.frame_container, mFragment, "navionly");
                                fragmentTransaction.addToBackStack("navionly");
                                // Commit the transaction
                                fragmentTransaction.commit();

                                showLastdestination();
                                fr_spinner.setVisibility(View.GONE);


                             } else {


                                mFragment = new FragmentOnlyNavi() ;
                                fragmentTransaction.replace(R.id.frame_container, mFragment, "navionly");
                                fragmentTransaction.addToBackStack("navionly");
                                // Commit the transaction
                                fragmentTransaction.commit();

                                showLastdestination();
                                fr_spinner.setVisibility(View.GONE);

                            }

                            if (!StatDef.isnavistarted) {

                                 // Stored so road view can return to this zoom level later.
                                 m_lastZoomLevelInRoadViewMode = 19.0;
                                // A heading of -1 keeps the current orientation. Zoom 19 and tilt
                                // 70 match the values set after init.
                                m_map.setCenter(PositioningManager.getInstance().getPosition().getCoordinate(), Map.Animation.BOW, m_lastZoomLevelInRoadViewMode, -1.0f, 70);
                                m_positionIndicatorFixed.setVisible(false);
                                m_mapFragment.getPositionIndicator().setVisible(true);
                                m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
                                NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
                                m_mapFragment.getMapGesture().addOnGestureListener(gestureListener, 100, true);


                            }

                        }


                    } else {
                        Toast.makeText(mContext, "ERROR: Cannot initialize Map with error " + error, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }


        //adapter for autocomplete search
        mRecyclerView = (RecyclerView) findViewById(R.id.destination_recycler_view);
        mRecyclerView.setVisibility(View.GONE);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new DestinationRecyclerAdapter(mContext, suggested, this);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCustomButtonListner(this);


    }

    /**
     * ORs the direction values into one mask, and an empty set gives 0. For example, directions
     * with values 1 and 4 give 5, which setdirimg maps to images 1 or 2.
     */
    private long convertDirectionToBitMask(
            EnumSet<LaneInformation.Direction> directions) {
        long bitMask = 0;

        for (LaneInformation.Direction dir : directions) {
            bitMask |= (long) dir.value();
        }

        return bitMask;
    }


    /**
     * Indexed by lane id, holding the image index chosen by setdirimg, from 0 to 6.
     */
    int []lanearray = new int [10];
    boolean showlane;

    // Maps a lane direction bit mask and lane status to the lane image index
    private void setdirimg(int currentDir, int laneid, int status) {

        // laneid must be 0 to 9, the size of lanearray. Only exact masks are matched: 1 or 5 map
        // to images 1/2, 2, 3 or 4 map to 3/4, and 64 or 128 map to 5/6. A combined mask such as
        // 6, or a status other than 0, 1 or 2, leaves lanearray[laneid] unchanged with showlane
        // false. Status 0 picks the first image of each pair, and 1 or 2 picks the second.
        showlane = false;
        switch (currentDir) {

            case 0:
                lanearray[laneid] = 0;
                showlane = false;
                break;
            case (int) 1:
                if (status == 0){
                    lanearray[laneid] = 1;
                    showlane = true;}
                else if( status == 1 || status == 2 ){
                    lanearray[laneid] = 2;
                    showlane = true;}


                break;

            case (int) 2:

                if (status == 0){
                    lanearray[laneid] = 3;
                    showlane = true;}
                else if( status == 1 || status == 2){
                    lanearray[laneid] = 4;
                    showlane = true;}


                break;

            case (int) 4:

                if (status == 0){
                    lanearray[laneid] = 3;
                    showlane = true;}
                else if( status == 1 || status == 2){
                    lanearray[laneid] = 4;
                    showlane = true;}


                break;


            case (int) 3:

                if (status == 0){
                    lanearray[laneid] = 3;
                    showlane = true;}
                else if( status == 1 || status == 2){
                    lanearray[laneid] = 4;
                    showlane = true;}


                break;


            case (int) 5:

                if (status == 0){
                    lanearray[laneid] = 1;
                    showlane = true;}
                else if( status == 1 || status == 2){
                    lanearray[laneid] = 2;
                    showlane = true;}


                break;


            case (int) 64:

                if (status == 0){
                    lanearray[laneid] = 5;
                    showlane = true;}
                else if( status == 1 || status == 2){
                    lanearray[laneid] = 6;
                    showlane = true;}


                break;


            case (int) 128:


                if (status == 0){
                    lanearray[laneid] = 5;
                    showlane = true;}
                else if( status == 1 || status == 2){
                    lanearray[laneid] = 6;
                    showlane = true;}


                break;


        }


    }


    private final NavigationManager.RoadView.Listener roadViewListener =
            new NavigationManager.RoadView.Listener() {
                @Override
                public void onPositionChanged(GeoCoordinate geoCoordinate) {
                    // Keeps the map's transform centre on the screen pixel of the road-view
                    // position.
                    m_mapTransformCenter = m_map.projectToPixel(geoCoordinate).getResult();
                }
            };

    boolean mIspauseroadview = false;
    /**
     * Leaves road view for free map movement. It notifies listeners through the NEWVIEW broadcast
     * and shows the standard position indicator with its accuracy circle.
     */
    public void pauseRoadView(){

        mIspauseroadview = true;
        StatDef.showrecenterbutton = true;
        Intent mIntent = new Intent("com.belbelor.NEWVIEW");
                localBroadcastManager.sendBroadcast(mIntent);

        // m_mapFragment or its indicators may not exist yet if the engine has not initialised. The
        // resulting exception is caught so the mode switch below still runs.
        try {


            m_mapFragment.getPositionIndicator().setVisible(true);
            m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(true);
            m_positionIndicatorFixed.setVisible(false);


        } catch (Exception e) {

            e.printStackTrace();}

        // Listeners are removed only while the map is in ROADVIEW. A second call finds mode NONE
        // and removes nothing.
        if (NavigationManager.getInstance().getMapUpdateMode().equals(NavigationManager.MapUpdateMode.ROADVIEW)) {

            NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
            NavigationManager.getInstance().getRoadView().removeListener(roadViewListener);
            NavigationManager.getInstance().removePositionListener(m_positionListener);
            NavigationManager.getInstance().removeLaneInformationListener(m_laneListener);
            m_positionIndicatorFixed.setVisible(false);

        }

        StatDef.fragment = 4;



    }

    private long mTimestampupdateui = 0;

    private long mTimestampupdateui1 = 0;
    private String mNextDistance;

    private String mEta;
    private String mTimeleft;
    String m_navitrafficdelay;
    String m_roadnumber ;
    private float m_speedlimit;
    private int m_Currentspeed;
    private String m_currentroadname ;

    /**
     * Pushes navigation figures to the UI through local broadcasts: INFOTYPE 2 every second, and
     * INFOTYPE 5 with the road name every 10 seconds.
     */
    public void updateUserinfo(){

        // Throttles broadcasts to at most one per second. The timestamp is advanced even when the
        // try block throws, so a failing tick is skipped rather than retried at once.
        if (System.currentTimeMillis() > mTimestampupdateui + 1000) {

            try {
                mNextDistance = getNextDistance(m_navigationManager);

                mKmleft = getDistanceLeft(m_navigationManager);
                mEta = getEta(m_navigationManager);
                mTimeleft = getTimeleft(m_navigationManager);
                m_navitrafficdelay = getTrafficdelay(m_navigationManager);
                m_speedlimit = getSpeedLimit(m_navigationManager);
                // These must parse as numbers. If they don't, parseDouble throws, and the whole
                // INFOTYPE 2 broadcast for this tick is dropped, even though the distance and time
                // values were already computed.
                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                mLng = Double.parseDouble(StatDef.timesheetArray[8]);


                Intent mIntent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                mIntent.putExtra("INFOTYPE", 2);
                mIntent.putExtra("NEXTDISTANCE", mNextDistance);
                mIntent.putExtra("DISTANCELEFT", mKmleft);
                mIntent.putExtra("ETA", mEta);
                mIntent.putExtra("TIMELEFT", mTimeleft);
                mIntent.putExtra("TRAFFICDELAY", m_navitrafficdelay);
                mIntent.putExtra("SPEEDLIMIT", m_speedlimit);
                mIntent.putExtra("CURRENTSPEED", m_Currentspeed);

                localBroadcastManager.sendBroadcast(mIntent);

            } catch (Exception e) {

                e.printStackTrace();
                Log.d("ActivityHereNaviTest", "NULL CURRENT ROAD NAME: ");
            }


            // Nested inside the one-second gate, so the road name is refreshed at most every 10
            // seconds, and only on ticks that pass the outer check.
            if (System.currentTimeMillis() > mTimestampupdateui1 + 10000) {

                try {
                    Intent mIntent1 = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                    mIntent1.putExtra("INFOTYPE", 5);
                    // If getRoadElement() or getRoadName() returns null, the exception is caught,
                    // so ROADNAME is neither saved nor broadcast. The 10-second timer still
                    // restarts below.
                    m_currentroadname = m_positionManager.getRoadElement().getRoadName().toString();

                    tools.SaveProjectPreferences(mContext, "ROADNAME", m_currentroadname);
                    mIntent1.putExtra("ROADNUMBER", m_roadnumber);
                    mIntent1.putExtra("ROADNAME", m_currentroadname);

                    localBroadcastManager.sendBroadcast(mIntent1);

                } catch (Exception e) {

                    e.printStackTrace();
                    Log.d("ActivityHereNaviTest", "NULL CURRENT ROAD NAME: ");
                }


                mTimestampupdateui1 = System.currentTimeMillis();

            }


            mTimestampupdateui = System.currentTimeMillis();
        }


    }

}
