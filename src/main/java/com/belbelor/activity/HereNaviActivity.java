package com.belbelor.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.belbelor.utils.HandleForegroundService;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficNotification;
import com.here.android.mpa.guidance.TrafficUpdater;
import com.here.android.mpa.guidance.TrafficWarner;
import com.here.android.mpa.guidance.TruckRestrictionNotification;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.routing.TruckRestriction;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener, FragmentStartNavi.UiListenerStartnavi, FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {

    public static final int DEFAULT_INTERVAL = 30000;
    /**
     * The field starts from the static constant LUX_THRESHOLD. A static final constant may be read
     * here even though it is declared further down.
     */
    public float luxThreshold = LUX_THRESHOLD;
    public int samplingDelay = DEFAULT_INTERVAL;
    static boolean mIsnavigationstarted;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private boolean mIsnpermission = false;
    private static final String LOG_TAG = "ActivityHereNavi";
    private static final String LOG_TAGTEST = "ActivityHereNaviTest";
    private static final String STATE_IN_PERMISSION = "inPermission";
    public static final float LUX_THRESHOLD = 4.0F;
    private PointF m_mapTransformCenter;
    private Context mContext;
    private SharedPreferences mPrefs;
    private boolean m_isMapEngineInitialized;
    private Map m_map;
    private MapLoader m_mapLoader;
    private AndroidXMapFragment m_mapFragment;
    private NavigationManager m_navigationManager;
    private MapRoute mMapRoute;
    private MapRoute currentRoute;
    private GeoBoundingBox m_geoBoundingBox;
    private boolean m_foregroundNaviServiceStarted;
    private PositioningManager m_positionManager;
    private TrafficUpdater m_trafficupdater;
    private TrafficWarner m_trafficwarner;
    private MapMarker m_MyMapMarker;
    private MapMarker m_positionIndicatorFixed = null;
    private String m_currentroadname;
    private GeoCoordinate mLastPosition;
    private boolean m_returningToRoadViewMode = false;
    private double m_lastZoomLevelInRoadViewMode = 0;
    private Route m_route;
    ArrayList<SuggestedResult> suggestedloc = new ArrayList<SuggestedResult>();
    private boolean mIsonlynavy = false;
    private boolean mIsItemListClicked = false;
    private ArrayList<SuggestedResult> suggested = new ArrayList<SuggestedResult>();
    private RecyclerView mRecyclerView;
    private DestinationRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    String mDistunit;
    private String mAddress, mQuerystring;
    private GeoCoordinate mStartCoordinate;
    private String mPermforceddenied;
    private String mPermissionnogranted;
    private int mTypebutton, mDuration;
    private String mNextDistance, mEta, mTimeleft, mHospital, mRestaurant, mLat_dest, mLng_dest;
    private String mKmleft = "", mDestination, mTankstation, mParking, mHotel, mDestinationtrip, mVicinitytrip;
    private long mTimestamp;
    private long mTimestamp1;
    private long mTimestampupdateui;
    private long mTimestampupdateui1;
    private float fNaviTrafficDistance;
    private int mNaviTrafficDistance;
    String m_navitrafficdelay;
    private float m_speedlimit;
    private int m_nextdistance;
    private int m_Currentspeed;
    private boolean mIsGeoCompleteclicked = true;
    private float mTruckheight = 0;
    private float mTruckwidth = 0;
    private float mTrucklenght = 0;
    private float mTruckweight = 0;
    private boolean mFirstpositionset = false;
    private int mCreateroutetype = 1;
    private boolean mIstopfragmentactive;
    Fragment mFragment;
    EnumSet<Map.FleetFeature> features;
    private CountDownTimer mCountDownTimer;
    FrameLayout flayinfo;
    private RelativeLayout rl_laneinfo;
    ImageView imglane1, imglane2, imglane3, imglane4, imglane5, imglane6, imglane7, imglane8, imglane9, imglane10;
    /**
     * The array copies the ten imglane field values when the activity object is built, and they
     * are still null then. Assigning imglane1 to imglane10 later does not change the array's
     * entries, so the entries themselves must be set before the lane listener runs.
     */
    ImageView[] imagelaneview = {imglane1, imglane2, imglane3, imglane4, imglane5, imglane6, imglane7, imglane8, imglane9, imglane10};
    int[] lanearray = new int[10];
    int mItemtype = 0;
    Route mDeserializedroute;
    byte[] mSerializedroute;
    Bundle laneinfobundle;
    boolean showlane;
    boolean opened;
    View vlanedx;
    long id = -1;
    long idtts = -1;
    long idrecorded = -1;
    TranslateAnimation animate;
    FragmentManager fm;
    private FrameLayout fr_spinner;
    LocalBroadcastManager localBroadcastManager;
    Sensor lightSensor;
    private ImageView imggpsstatus;
    AnimationDrawable frameAnimation;
    private HandleForegroundService handleforegroundserviceInterface;
    String m_exitnumber;
    String m_roadnumber;
    String m_roadname;
    String m_nextroadnumber;
    String m_nextroadname;
    String m_exittext;
    int m_maneuveridx;
    boolean mIsSet = false;
    /**
     * These start at construction time, not zero. The first scheme switch therefore needs 10 s of
     * steady light, and the first truck warning cannot fire before 10.3 s have passed.
     */
    long mNightmodetimestamp = System.currentTimeMillis();
    long mDaymodetimestamp = System.currentTimeMillis();
    long mCentermaptimestamp = System.currentTimeMillis();
    long mWarningtimestamp = System.currentTimeMillis();
    long mTransformMaptimestamp = System.currentTimeMillis();
    boolean sensorIsregistered = false;
    private boolean isLandscape;
    private boolean isPortrait;
    boolean mIspauseroadview = false;
    boolean isActivityrunning = true;
    SensorManager mySensorManager;
    private final SensorEventListener lightSensorListener
            = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

                // The reading is truncated, so 5.9 lux counts as 5 and falls on the night side.
                // The day side therefore starts at 6 lux.
                int lux = (int) event.values[0];

                // Switch the map scheme only after the light level has stayed on one side for 10 s
                if (m_map != null) {
                    // Each branch resets the opposite side's timestamp, which gives a 10 s
                    // hysteresis. Day is set only after no reading of 5 or less for over 10 s, and
                    // night only after no reading above 5 for over 10 s. Once a side has held, the
                    // scheme is set again on every further reading.
                    if (lux > 5) {
                        mNightmodetimestamp = System.currentTimeMillis();
                        if (System.currentTimeMillis() - mDaymodetimestamp > 10000) {
                            m_map.setMapScheme(Map.Scheme.CARNAV_TRAFFIC_DAY);
                        }
                    } else {
                        mDaymodetimestamp = System.currentTimeMillis();
                        if (System.currentTimeMillis() - mNightmodetimestamp > 10000) {
                            m_map.setMapScheme(Map.Scheme.CARNAV_TRAFFIC_NIGHT);
                        }

                    }
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

    };
    private NavigationManager.LaneInformationListener m_laneListener = new NavigationManager.LaneInformationListener() {
        @Override
        public void onLaneInformation(List<LaneInformation> list, RoadElement roadElement) {
            super.onLaneInformation(list, roadElement);
            // Any earlier lane fragment is removed, and all ten lane images and codes are cleared,
            // before the new list is applied. This means lanes from the previous event never carry
            // over.
            removeFragment();
            for (int i = 0; i < 10; i++) {
                imagelaneview[i].setVisibility(View.GONE);
                rl_laneinfo.setVisibility(View.GONE);
                lanearray[i] = 0;
            }
            String total_lane;
            // If roadElement or its geometry fails, the lane count is logged as the text NULL and
            // the lane list is still processed.
            try {
                int lane_num = roadElement.getNumberOfLanes();
                List<GeoCoordinate> geocoordinates = roadElement.getGeometry();
                String roadaddres = "";
                if (geocoordinates.size() > 0) {
                    String geocood = geocoordinates.get(0).toString();
                    roadaddres = roadaddres.concat(geocood).concat(" ");
                    geocood = geocoordinates.get(geocoordinates.size() - 1).toString();
                    roadaddres = roadaddres.concat(geocood).concat(" ");
                }
                total_lane = Integer.toString(lane_num);
            } catch (Exception e) {
                e.printStackTrace();
                total_lane = "NULL";
            }
            try {
                if (list.size() > 0) {

                    Log.d("Laneinfo", total_lane);
                    laneinfobundle = new Bundle();
                    tools.timeStampTZmillisec(tools.getUnixTimestamp()); //current millisec
                    // showlane is cleared for each event. The fragment is shown only if it is true
                    // once the loop ends.
                    showlane = false;

                    for (int j = 0; j < list.size(); j++) {
                        EnumSet<LaneInformation.Direction> lane_direction = list.get(j).getDirections();

                        String dir = lane_direction.toString();

                        String state = "";
                        int dirid = (int) convertDirectionToBitMask(lane_direction);
                        LaneInformation.RecommendationState laneState = list.get(j).getRecommendationState();
                        state = laneState.toString();
                        String istate = Integer.toString(laneState.value());
                        int laneid = laneState.value();
                        // Lane position j, its direction mask and its recommendation value go to
                        // setdirimg. The list size is not capped at the ten image slots here.
                        setdirimg(dirid, j, laneid);
                        Log.d("Laneinfo", " ------------------------");
                        Log.d("Laneinfo", "POSITION LAT: " + m_map.getCenter().getLatitude() + "POSITION LNG: " + m_map.getCenter().getLongitude());
                        Log.d("Laneinfo", "STATE: " + istate + " " + state + " DIRECTION: " + dir);
                        Log.d("Laneinfo", "NEXT UPCOMING DIST: " + mNextDistance);

                    }

                    // Both branches fill the bundle in the same way. Only the shown branch passes
                    // it on.
                    if (showlane) {
                        laneinfobundle.putBoolean("orientation", false);
                        laneinfobundle.putIntArray("laneviewarray", lanearray);

                        showFragment(laneinfobundle);

                    } else {
                        laneinfobundle.putBoolean("orientation", false);
                        laneinfobundle.putIntArray("laneviewarray", lanearray);

                    }
                    Log.d("Laneinfo", "END OBJECT");
                }

            } catch (Exception e) {
                e.printStackTrace();
                Log.d("Laneinfo", "ERROR");

            }
        }
    };
    double mLat_to;
    double mLng_to;
    String mDestlocname;
    String mDestlocaddress;
    private NavigationManager.RerouteListener m_rerouteListener = new NavigationManager.RerouteListener() {
        @Override
        public void onRerouteBegin() {
            super.onRerouteBegin();
            String recalculate_txt = getResources().getString(R.string.recalculating_route).toString();
            Toast.makeText(mContext, recalculate_txt, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRerouteEnd(RouteResult routeResult, RoutingError routingError) {
            super.onRerouteEnd(routeResult, routingError);
            // The old route is taken off the map before the reference is replaced. Otherwise it
            // would stay drawn beside the new one with no reference left to remove it.
            m_map.removeMapObject(mMapRoute);
            mMapRoute = new MapRoute(routeResult.getRoute());
            m_map.addMapObject(mMapRoute);

        }
    };

    private TrafficUpdater.RequestInfo m_requestInfo;
    private NavigationManager.PositionListener m_positionListener = new NavigationManager.PositionListener() {
        @Override
        public void onPositionUpdated(GeoPosition position) {
            // Refresh the navigation info at most once per second
            if (System.currentTimeMillis() > mTimestamp + 1000) {
                mNextDistance = getNextDistance(m_navigationManager);
                mKmleft = getDistanceLeft(m_navigationManager);
                mEta = getEta(m_navigationManager);
                mTimeleft = getTimeleft(m_navigationManager);
                m_navitrafficdelay = getTrafficdelay(m_navigationManager);
                m_speedlimit = getSpeedLimit(m_navigationManager);
                // Speed arrives in metres per second and is truncated to an int before conversion,
                // so both steps round down. For example, 13.9 m/s becomes 13, and 13 * 3600 / 1000
                // gives 46 km/h, not 50.
                m_Currentspeed = (int) position.getSpeed();
                m_Currentspeed = m_Currentspeed * 3600 / 1000;
                // Index 7 holds the latitude and index 8 the longitude. A null or non-numeric
                // entry throws out of this listener, which skips the broadcast and leaves
                // mTimestamp unchanged, so the next position update tries again.
                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                mLng = Double.parseDouble(StatDef.timesheetArray[8]);

                // When the speed is 0 km/h the marker icon is left as it was.
                if (m_Currentspeed > 0) {
                    setMarkerIcon(m_Currentspeed);
                }

                // Receivers of UPDATEROUTE_ACTION tell messages apart by INFOTYPE. This listener
                // uses 2 for route figures and 5 for the road name, and the GPS listener uses 3
                // for signal status.
                Intent intent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                intent.putExtra("INFOTYPE", 2);
                intent.putExtra("NEXTDISTANCE", mNextDistance);
                intent.putExtra("DISTANCELEFT", mKmleft);
                intent.putExtra("ETA", mEta);
                intent.putExtra("TIMELEFT", mTimeleft);
                intent.putExtra("TRAFFICDELAY", m_navitrafficdelay);
                intent.putExtra("SPEEDLIMIT", m_speedlimit);
                intent.putExtra("CURRENTSPEED", m_Currentspeed);
                localBroadcastManager.sendBroadcast(intent);
                // The road name is refreshed every 10 seconds
                if (System.currentTimeMillis() > mTimestamp1 + 10000) {

                    try {
                        Intent intent1 = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                        intent1.putExtra("INFOTYPE", 5);
                        // If there is no road element or road name, the exception is caught.
                        // mTimestamp1 still advances, so the next attempt comes 10 s later.
                        m_currentroadname = m_positionManager.getRoadElement().getRoadName().toString();
                        tools.SaveProjectPreferences(mContext, "ROADNAME", m_currentroadname);
                        intent1.putExtra("ROADNUMBER", m_roadnumber);
                        intent1.putExtra("ROADNAME", m_currentroadname);
                        localBroadcastManager.sendBroadcast(intent1);

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d(LOG_TAGTEST, "NULL CURRENT ROAD NAME: ");
                    }

                    mTimestamp1 = System.currentTimeMillis();
                }
                mTimestamp = System.currentTimeMillis();
            }
        }
    };
    double mLat, mLng;
    private NavigationManager.ManeuverEventListener m_maneuverListener = new NavigationManager.ManeuverEventListener() {
        @Override
        public void onManeuverEvent() {

            Maneuver maneuver = m_navigationManager.getNextManeuver();
            testUpdateManeuver(maneuver);
        }


    };
    private NavigationManager.NewInstructionEventListener instructListener = new NavigationManager.NewInstructionEventListener() {
        @Override
        public void onNewInstructionEvent() {
            super.onNewInstructionEvent();
        }
    };
    private NavigationManager.GpsSignalListener m_gpssignalListener = new NavigationManager.GpsSignalListener() {
        @Override
        public void onGpsLost() {
            Intent intent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
            intent.putExtra("INFOTYPE", 3);
            // The status text comes from a string resource, so receivers get it already localised.
            intent.putExtra("GPSSTATUS", getResources().getString(R.string.gpslost));
            localBroadcastManager.sendBroadcast(intent);
            // The animation runs and its image is visible only between a GPS loss and its restore.
            frameAnimation.start();
            imggpsstatus.setVisibility(View.VISIBLE);

        }

        @Override
        public void onGpsRestored() {
            Intent intent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
            intent.putExtra("INFOTYPE", 3);
            intent.putExtra("GPSSTATUS", getResources().getString(R.string.gpsrestored));
            localBroadcastManager.sendBroadcast(intent);
            frameAnimation.stop();
            imggpsstatus.setVisibility(View.GONE);
        }


    };
    private NavigationManager.TruckRestrictionListener truckRestrictionListener = new NavigationManager.TruckRestrictionListener() {
        @Override
        public void onTruckRestrictionAhead(TruckRestrictionNotification truckRestrictionNotification) {
            super.onTruckRestrictionAhead(truckRestrictionNotification);
            // Only restrictions that are not on the current route raise the warning and the sound.
            if (!truckRestrictionNotification.isOnRoute()) {
                // Warn at most once every 10.3 seconds
                if (System.currentTimeMillis() - mWarningtimestamp > 10300) {

                    Intent intent = new Intent("com.belbelor.UPDATEWARNING_ACTION");
                    localBroadcastManager.sendBroadcast(intent);
                    // The timestamp is set before playback is tried. If the sound fails, the
                    // failure is only logged and no retry happens inside the window.
                    mWarningtimestamp = System.currentTimeMillis();
                    try {
                        // This builds an android.resource URI that points at the raw warning sound
                        // inside this package.
                        Uri notificationUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.warning);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);

                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Log.d(LOG_TAGTEST, "ONTRUCKRESTRICTION  LAT:" + mLat + " LNG:" + mLng);
            }
        }

        @Override
        public void onTruckRestrictionUpdated(List<TruckRestriction> list) {
            super.onTruckRestrictionUpdated(list);
            // This uses the same window and timestamp as onTruckRestrictionAhead, but it warns for
            // every update and does not check whether the restriction is on the route.
            if (System.currentTimeMillis() - mWarningtimestamp > 10300) {

                Intent intent = new Intent("com.belbelor.UPDATEWARNING_ACTION");
                localBroadcastManager.sendBroadcast(intent);
                mWarningtimestamp = System.currentTimeMillis();
                try {
                    Uri notificationUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.warning);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);

                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Log.d(LOG_TAGTEST, "ONTRUCKRESTRICTION  LAT:" + mLat + " LNG:" + mLng);

        }
    };
    public NavigationManager.TrafficRerouteListener trafficRerouteListener = new NavigationManager.TrafficRerouteListener() {
        @Override
        public void onTrafficRerouted(RouteResult routeResult) {
            super.onTrafficRerouted(routeResult);
            Toast.makeText(mContext, "TRAFFIC REROUTE 1", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onTrafficRerouteBegin(TrafficNotification trafficNotification) {
            super.onTrafficRerouteBegin(trafficNotification);
            Toast.makeText(mContext, "TRAFFIC REROUTE 2", Toast.LENGTH_SHORT).show();
        }
    };

}
