package com.belbelor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.fragment.FragmentLaneAssist;
import com.belbelor.fragment.FragmentOnlyNavi;
import com.belbelor.fragment.FragmentOption;
import com.belbelor.fragment.FragmentSethomework;
import com.belbelor.fragment.FragmentStartNavi;
import com.belbelor.fragment.FragmentTrafficEvent;
import com.belbelor.fragment.NaviInfoFragment;
import com.belbelor.model.SuggestedResult;
import com.belbelor.services.ForegroundNaviService;
import com.belbelor.utils.HandleForegroundService;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficNotification;
import com.here.android.mpa.guidance.TrafficUpdater;
import com.here.android.mpa.guidance.TrafficWarner;
import com.here.android.mpa.guidance.TruckRestrictionNotification;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoicePackage;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.MapTrafficLayer;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.mapping.TrafficEventObject;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.Router;
import com.here.android.mpa.routing.RoutingError;
import com.here.android.mpa.routing.Signpost;
import com.here.android.mpa.routing.TruckRestriction;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.GeocodeRequest;
import com.here.android.mpa.search.GeocodeResult;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.Request;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.ReverseGeocodeMode;
import com.here.android.mpa.search.ReverseGeocodeRequest;
import com.here.android.mpa.search.TextAutoSuggestionRequest;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the HERE map during navigation: follows the vehicle in road view, pauses that view on user
 * gestures, shows traffic event details on tap, reroutes on new destinations and reports status to
 * the fragments through local broadcasts.
 *
 * Navigation screen on the HERE SDK map that also receives callbacks from its fragments and the
 * destination list adapter.
 *
 * Hosts the HERE navigation screen. Fragments are swapped in frame_container under the tags
 * "navionly", "startnavi", "topinfo", "sethomework" and "option".
 *
 * Map and navigation screen built on the HERE SDK. It also receives callbacks from the destination
 * list and the navigation fragments.
 *
 * Navigation screen built on the HERE SDK. It starts guidance, turns maneuver and route data into
 * display strings, and broadcasts them locally under "com.belbelor.UPDATEROUTE_ACTION". The same
 * values are also saved to project preferences under the same keys.
 *
 * Hosts the HERE map and navigation and receives the fragment and adapter callbacks. Every
 * end-navigation path clears StatDef.isnavistarted and mIstopfragmentactive.
 */
public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener, FragmentStartNavi.UiListenerStartnavi, FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {

    public static final int DEFAULT_INTERVAL = 30000;
    public float luxThreshold = LUX_THRESHOLD;
    public int samplingDelay = DEFAULT_INTERVAL;
    static boolean mIsnavigationstarted;
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Becomes true only when onRequestPermissionsResult finds every requested permission granted;
     * it is written to and read back from the saved state under "inPermission", so the value
     * survives recreation of the activity.
     */
    private boolean mIsnpermission = false;
    private static final String LOG_TAG = "ActivityHereNavi";
    private static final String LOG_TAGTEST = "ActivityHereNaviTest";
    private static final String STATE_IN_PERMISSION = "inPermission";
    public static final float LUX_THRESHOLD = 4.0F;
    /**
     * Screen pixel point of the latest road-view position, written by roadViewListener through
     * projectToPixel each time the road view reports a new coordinate.
     */
    private PointF m_mapTransformCenter;
    /**
     * Application context taken in onCreate and used for preferences, toasts, the content resolver
     * and service intents; the dialogs are built on the activity itself instead, because a Dialog
     * needs a window token.
     */
    private Context mContext;
    /**
     * Default shared preferences holding the vehicle settings read by createRoute and
     * onMapTransformEnd (PREF_MAPVEHICLETYPE is 0 for truck, 2 for bicycle, anything else for car;
     * the PREF_MAPTRUCK* keys hold dimensions), plus PREF_VOLUME, PREF_MAPTRAFFIC and
     * PREF_EXTSDCARD.
     */
    private SharedPreferences mPrefs;
    private boolean m_isMapEngineInitialized;
    //Here map
    // map embedded in the map fragment
    private Map m_map;
    /**
     * Assigned only in CheckMapUpdate when a check is due; m_listener removes itself from it on
     * the paths where no further update result will follow.
     */
    private MapLoader m_mapLoader;
    // map fragment embedded in this activity
    private AndroidXMapFragment m_mapFragment;
    /**
     * NavigationManager singleton, stored in the engine callback. Methods that dereference it,
     * such as handleSound, getNextDistance and the stop paths, rely on the map engine having
     * finished initializing first.
     */
    private NavigationManager m_navigationManager;
    /**
     * The route currently drawn on the map. createRoute sets it, onRerouteEnd and onRouteUpdated
     * replace it by removing the old object before adding the new one, and the stop paths take it
     * off the map.
     */
    private MapRoute mMapRoute;
    private MapRoute currentRoute;
    /**
     * Bounding box of the last calculated route, used by handleOverview; after recreation, when
     * createRoute has not run again, handleOverview takes the box from mDeserializedroute instead.
     */
    private GeoBoundingBox m_geoBoundingBox;
    /**
     * Guards the foreground service intents, so startForegroundNaviService and
     * stopForegroundNaviService each send an intent only when the state actually changes, even
     * though onResume calls the start method on every resume.
     */
    private boolean m_foregroundNaviServiceStarted;
    /**
     * Positioning singleton stored in the engine callback. onResume and onPause start and stop it
     * only when this is non-null, which skips the first resume that comes before the engine is
     * ready.
     */
    private PositioningManager m_positionManager;
    private TrafficUpdater m_trafficupdater;
    private TrafficWarner m_trafficwarner;
    /**
     * Destination flag placed by createRoute; each new route removes the previous marker before
     * adding the new one, so this field puts at most one flag on the map.
     */
    private MapMarker m_MyMapMarker;
    /**
     * Custom vehicle marker. setMarkerIcon switches its icon between a moving arrow and a stopped
     * icon; it is shown while guidance follows the road and hidden when the SDK's own position
     * indicator takes over, as in pauseRoadView and setCenterUpdateNaviOnly.
     */
    private MapMarker m_positionIndicatorFixed = null;
    private String m_currentroadname;
    private GeoCoordinate mLastPosition;
    /**
     * Set by resumeRoadView and consumed by the next onMapTransformEnd, which switches the map
     * update mode back to ROADVIEW and clears it; while it is set, mapPositionHandler does not
     * treat mode NONE as a paused view.
     */
    private boolean m_returningToRoadViewMode = false;
    /**
     * Zoom used when re-centering on the position. It starts at 0 and is set to 19 by
     * resumeRoadView, setCenterUpdateNaviOnly and the search-mode branch of the engine callback;
     * mapPositionHandler reuses whatever value it holds at that moment.
     */
    private double m_lastZoomLevelInRoadViewMode = 0;
    /**
     * Last route returned by a successful createRoute callback; startnavi starts guidance only
     * when this is non-null.
     */
    private Route m_route;
    ArrayList<SuggestedResult> suggestedloc = new ArrayList<SuggestedResult>();
    /**
     * True in search mode, where no destination came with the intent, and false in task mode. It
     * decides whether createRoute starts guidance at once or shows FragmentStartNavi, which
     * ISONLYNAVISTART value is stored, which back-press branch runs and which position indicator
     * is shown.
     */
    private boolean mIsonlynavy = false;
    /**
     * Set when a list row is picked in onButtonClickListner; GeocodeListener then skips adding the
     * single result's address as an extra row, since the picked row already stands for it.
     */
    private boolean mIsItemListClicked = false;
    /**
     * Rows shown by the destination list: cleared and refilled by the suggestion, geocode and
     * saved-destination code, then pushed to mAdapter through refreshAdapter. onButtonClickListner
     * reads rows from it by the clicked position, so its order must match what the adapter shows.
     */
    private ArrayList<SuggestedResult> suggested = new ArrayList<SuggestedResult>();
    //for route plan/navigation
    private RecyclerView mRecyclerView;
    private DestinationRecyclerAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Unit suffix chosen by getNextDistance: " km" above 1000 m and " m" otherwise.
     */
    String mDistunit;
    /**
     * mQuerystring keeps the last query passed to handleSearchDestination;
     * AutoSuggestionQueryListener checks it against the category names to decide whether to sort
     * the rows by distance.
     */
    private String mAddress, mQuerystring;
    /**
     * Position from which the distance to a tapped traffic event is measured.
     */
    private GeoCoordinate mStartCoordinate;
    /**
     * Permission messages loaded in onCreate before requestPermissions, so they are ready when
     * onRequestPermissionsResult shows its toast or dialog.
     */
    private String mPermforceddenied;
    private String mPermissionnogranted;
    /**
     * mTypebutton is the last key passed to handleButton and is kept across recreation; mDuration
     * is the route travel time in seconds, including traffic, taken in the createRoute callback.
     */
    private int mTypebutton, mDuration;
    /**
     * Display strings shared by the position listener, updateUserinfo, createRoute and
     * startNavigation; mLat_dest and mLng_dest hold the raw intent text before it is parsed into
     * mLat_to and mLng_to.
     */
    private String mNextDistance, mEta, mTimeleft, mHospital, mRestaurant, mLat_dest, mLng_dest;
    /**
     * mParking, mTankstation, mRestaurant, mHotel and mHospital hold the category names loaded
     * from resources after the permission grant, which AutoSuggestionQueryListener matches
     * against; mDestinationtrip and mVicinitytrip feed the start-trip fragment's title and
     * vicinity.
     */
    private String mKmleft = "", mDestination, mTankstation, mParking, mHotel, mDestinationtrip, mVicinitytrip;
    /**
     * Throttle clocks: m_positionListener uses mTimestamp for its one-second refresh and
     * mTimestamp1 for its ten-second road-name refresh, while updateUserinfo keeps its own pair in
     * mTimestampupdateui and mTimestampupdateui1. All four start at the permission-grant time.
     */
    private long mTimestamp;
    private long mTimestamp1;
    private long mTimestampupdateui;
    private long mTimestampupdateui1;
    /**
     * Distance to a tapped traffic event: the int is meters from getDistanceTo and the float is
     * kilometers; both fall back to 0 when the position or the distance cannot be obtained.
     */
    private float fNaviTrafficDistance;
    private int mNaviTrafficDistance;
    /**
     * Latest values for the INFOTYPE 2 broadcast: the traffic delay in minutes as text, the speed
     * limit in km/h, the distance to the next maneuver in meters and the current speed in km/h.
     */
    String m_navitrafficdelay;
    private float m_speedlimit;
    private int m_nextdistance;
    private int m_Currentspeed;
    /**
     * handleSearchDestination sends suggestion requests only while this is true; it starts true
     * and the destination-reset paths set it to true again.
     */
    private boolean mIsGeoCompleteclicked = true;
    /**
     * Truck dimensions parsed from preferences in createRoute when the vehicle type is truck;
     * buildUrlRequest reuses them, so they hold whatever the last truck route attempt loaded.
     */
    private float mTruckheight = 0;
    private float mTruckwidth = 0;
    private float mTrucklenght = 0;
    private float mTruckweight = 0;
    /**
     * Set by mapPositionHandler when a position arrives while the map update mode is NONE and no
     * return to road view is pending; as long as it stays false, createRoute stores ICON 0 in the
     * project preferences.
     */
    private boolean mFirstpositionset = false;
    /**
     * Route source recorded by createRoute: 10 when the new-destination broadcast asked for it, 0
     * for the intent, list and geocode paths. A failed truck route of type 10 shows the
     * unreachable dialog and resets this to 1; any other failed truck route starts
     * RouteDetailsTask.
     */
    private int mCreateroutetype = 1;
    /**
     * When true, checkOrientation rebuilds NaviInfoFragment under "topinfo" and re-shows lane
     * info. startNavigation sets it, setActivefragment can set it, and the stop paths clear it.
     */
    private boolean mIstopfragmentactive;
    /**
     * Fragment most recently created or looked up for frame_container; each transaction path
     * overwrites it.
     */
    Fragment mFragment;
    /**
     * Fleet features visible on the map, read once from the map in the engine callback;
     * onMapTransformEnd adds or removes TRUCK_RESTRICTIONS from this set by zoom and pushes the
     * whole set back to the map.
     */
    EnumSet<Map.FleetFeature> features;
    private CountDownTimer mCountDownTimer;
    FrameLayout flayinfo;
    private RelativeLayout rl_laneinfo;
    ImageView imglane1, imglane2, imglane3, imglane4, imglane5, imglane6, imglane7, imglane8, imglane9, imglane10;
    /**
     * The initializer copies the ImageView fields while they are still null, so every slot is null
     * until onRequestPermissionsResult stores the found views; the lane listener that reads the
     * slots is registered only later, in the engine callback.
     */
    ImageView[] imagelaneview = {imglane1, imglane2, imglane3, imglane4, imglane5, imglane6, imglane7, imglane8, imglane9, imglane10};
    /**
     * One lane value per lane image, ten in all, in the same order as imagelaneview.
     * Indexed by lane id, holding the image index chosen by setdirimg, from 0 to 6.
     */
    int[] lanearray = new int[10];
    /**
     * Location type chosen through onSetlocationClickListner. When it is 1 or 2 the next list pick
     * is saved as that place instead of being routed; it goes back to 0 after the save and on the
     * back path that returns to the search fragment.
     */
    int mItemtype = 0;
    /**
     * mSerializedroute is filled asynchronously by startNavigation and written to the saved state;
     * onCreate turns it back into mDeserializedroute through dCallback, and handleOverview uses
     * that route's bounding box when m_geoBoundingBox is null.
     */
    Route mDeserializedroute;
    byte[] mSerializedroute;
    /**
     * Lane data for FragmentLaneAssist: "laneviewarray" is lanearray and "orientation" is false
     * from the lane listener, true when checkOrientation re-shows it. showlane records whether the
     * latest lane event set any image.
     */
    Bundle laneinfobundle;
    boolean showlane;
    boolean opened;
    View vlanedx;
    /**
     * Voice package ids picked in setVoiceSkin: idtts for text-to-speech, idrecorded for recorded
     * voices and id for the one applied. -1 means no package matched; the fields are not reset
     * between calls, so a match found earlier stays in effect.
     */
    long id = -1;
    long idtts = -1;
    long idrecorded = -1;
    TranslateAnimation animate;
    FragmentManager fm;
    private FrameLayout fr_spinner;
    /**
     * Obtained with the application context in onCreate and again with the activity after the
     * permission grant; getInstance hands back one manager per application, so both calls give the
     * same object.
     */
    LocalBroadcastManager localBroadcastManager;
    /**
     * Light sensor, or null when the device has none; onResume registers lightSensorListener only
     * when it exists, and onPause unregisters it through sensorIsregistered.
     */
    Sensor lightSensor;
    private ImageView imggpsstatus;
    /**
     * Frame animation behind the GPS status icon, started while no position is available and
     * stopped when positioning becomes available or the GPS signal returns.
     */
    AnimationDrawable frameAnimation;
    /**
     * MainSlide instance; onCreate calls doSomething on it with 0 and onDestroy with 1.
     */
    private HandleForegroundService handleforegroundserviceInterface;
    /**
     * Maneuver text filled by testUpdateManeuver for the INFOTYPE 1 broadcast; m_roadnumber is
     * also reused by the INFOTYPE 5 road-name broadcast.
     */
    String m_exitnumber;
    String m_roadnumber;
    String m_roadname;
    String m_nextroadnumber;
    String m_nextroadname;
    String m_exittext;
    int m_maneuveridx;
    /**
     * True while a home or work location is being set; together with button 3 it blocks
     * onButtonClickListner, and onBackPressed uses it to close the sethomework fragment.
     */
    boolean mIsSet = false;
    /**
     * mNightmodetimestamp and mDaymodetimestamp are the times of the last bright and last dark
     * readings for the light hysteresis. mCentermaptimestamp is shared: mapPositionHandler and
     * onMapTransformEnd both act only when more than 1000 ms passed and both reset it.
     * mWarningtimestamp spaces the truck warnings.
     */
    long mNightmodetimestamp = System.currentTimeMillis();
    long mDaymodetimestamp = System.currentTimeMillis();
    long mCentermaptimestamp = System.currentTimeMillis();
    long mWarningtimestamp = System.currentTimeMillis();
    long mTransformMaptimestamp = System.currentTimeMillis();
    /**
     * Tracks registration so onPause unregisters only what onResume registered.
     */
    boolean sensorIsregistered = false;
    private boolean isLandscape;
    private boolean isPortrait;
    /**
     * True after a gesture or the overview paused road view, and kept across recreation. While
     * true, mapPositionHandler feeds updateUserinfo and onResume restores the paused layout.
     */
    boolean mIspauseroadview = false;
    /**
     * False between onPause and onResume; the map-update dialog is shown only while it is true.
     */
    boolean isActivityrunning = true;
    SensorManager mySensorManager;
    /**
     * Switches the map scheme by ambient light: a reading above 5 lux counts as bright and 5 or
     * less as dark, while luxThreshold plays no part here. Example: after the last bright reading
     * at 0 s, dark readings at 4 s and at 11 s keep day mode at 4 s and switch to night at 11 s.
     */
    private final SensorEventListener lightSensorListener
            = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_LIGHT) {

                // The cast truncates, so a reading of 5.9 lux becomes 5 and counts as dark.
                int lux = (int) event.values[0];

                // Switch the map scheme only after the light level has stayed on one side for 10 s
                if (m_map != null) {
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
    /**
     * Rebuilds the lane guidance on every lane event: clears the previous fragment and images,
     * maps each lane through setdirimg into lanearray, and shows FragmentLaneAssist only when at
     * least one lane produced an image.
     */
    private NavigationManager.LaneInformationListener m_laneListener = new NavigationManager.LaneInformationListener() {
        @Override
        public void onLaneInformation(List<LaneInformation> list, RoadElement roadElement) {
            super.onLaneInformation(list, roadElement);
            // Removed first so a lane fragment from the previous junction does not linger when
            // this event yields nothing to show.
            removeFragment();
            // Hides all ten lane images and zeroes lanearray, so slots not reached by a shorter
            // lane list keep value 0.
            for (int i = 0; i < 10; i++) {
                imagelaneview[i].setVisibility(View.GONE);
                rl_laneinfo.setVisibility(View.GONE);
                lanearray[i] = 0;
            }
            String total_lane;
            // total_lane only feeds the log; when the road element or its data cannot be read it
            // becomes "NULL" and processing continues with the lane list.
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
                // An empty list leaves lanearray all zero and shows nothing, because the old
                // fragment was already removed above.
                if (list.size() > 0) {

                    Log.d("Laneinfo", total_lane);
                    laneinfobundle = new Bundle();
                    tools.timeStampTZmillisec(tools.getUnixTimestamp()); //current millisec
                    showlane = false;

                    // j is the lane position and indexes the ten-slot lanearray; an eleventh lane
                    // makes setdirimg throw ArrayIndexOutOfBoundsException, which the outer catch
                    // logs, so no fragment is shown for that event.
                    for (int j = 0; j < list.size(); j++) {
                        EnumSet<LaneInformation.Direction> lane_direction = list.get(j).getDirections();

                        String dir = lane_direction.toString();

                        String state = "";
                        // The long bit mask is cast to int; every mask value setdirimg handles
                        // fits in an int.
                        int dirid = (int) convertDirectionToBitMask(lane_direction);
                        LaneInformation.RecommendationState laneState = list.get(j).getRecommendationState();
                        state = laneState.toString();
                        String istate = Integer.toString(laneState.value());
                        // laneid holds the recommendation state's value and is passed to setdirimg
                        // as its status argument; the lane position is j.
                        int laneid = laneState.value();
                        // setdirimg sets showlane to false before deciding, so its value is saved
                        // here and OR'ed back afterwards. Example: lane 0 recommended with mask 1
                        // makes it true; lane 1 with mask 0 sets it false inside setdirimg, and
                        // the OR restores true.
                        boolean lanesSoFar = showlane;
                        setdirimg(dirid, j, laneid);
                        showlane = showlane || lanesSoFar;
                        Log.d("Laneinfo", " ------------------------");
                        Log.d("Laneinfo", "POSITION LAT: " + m_map.getCenter().getLatitude() + "POSITION LNG: " + m_map.getCenter().getLongitude());
                        Log.d("Laneinfo", "STATE: " + istate + " " + state + " DIRECTION: " + dir);
                        Log.d("Laneinfo", "NEXT UPCOMING DIST: " + mNextDistance);

                    }

                    // Both branches store the same array and orientation false, so the bundle kept
                    // for the toolbar and checkOrientation reflects the latest event; only
                    // showlane decides whether the fragment appears now.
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
        // Announces the recalculation with a short toast; the new route is drawn later in
        // onRerouteEnd.
        @Override
        public void onRerouteBegin() {
            super.onRerouteBegin();
            String recalculate_txt = getResources().getString(R.string.recalculating_route).toString();
            Toast.makeText(mContext, recalculate_txt, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRerouteEnd(RouteResult routeResult, RoutingError routingError) {
            super.onRerouteEnd(routeResult, routingError);
            // VIOLATES_OPTIONS is accepted like NONE, as in createRoute, so a route that breaks
            // the truck options is still drawn; any other error or an absent route keeps the old
            // drawing.
            if ((routingError != RoutingError.NONE && routingError != RoutingError.VIOLATES_OPTIONS)
                    || routeResult == null || routeResult.getRoute() == null) {
                return;
            }
            // The old route object is removed before the new one is added, so only one route
            // shows.
            m_map.removeMapObject(mMapRoute);
            mMapRoute = new MapRoute(routeResult.getRoute());
            m_map.addMapObject(mMapRoute);

        }
    };

    private TrafficUpdater.RequestInfo m_requestInfo;
    /**
     * Feeds the live panel during guidance: it recomputes distances, times, speed limit and speed
     * and broadcasts them as INFOTYPE 2, and on the slower clock also broadcasts INFOTYPE 5 with
     * the current road name. pauseRoadView removes this listener, and updateUserinfo takes over
     * the same work while paused.
     */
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
                // Speed is truncated to whole m/s before converting, e.g. 13.9 m/s becomes 13 and
                // then 13 * 3600 / 1000 = 46 km/h in integer math.
                m_Currentspeed = (int) position.getSpeed();
                m_Currentspeed = m_Currentspeed * 3600 / 1000;
                // mLat and mLng are re-read from the stored coordinates at indexes 7 and 8 of
                // StatDef.timesheetArray; parseDouble throws on text that is not a number, and
                // nothing in this listener catches it.
                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                mLng = Double.parseDouble(StatDef.timesheetArray[8]);

                // Only a moving vehicle switches the icon here; the stopped icon is set from
                // onMapTransformEnd when the speed is 0.
                if (m_Currentspeed > 0) {
                    setMarkerIcon(m_Currentspeed);
                }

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
                        // ROADNAME comes from the positioning road element, while ROADNUMBER is
                        // the one kept from the last maneuver. When no road element can be read
                        // the exception is logged and mTimestamp1 still advances, so the next try
                        // comes ten seconds later.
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
    /**
     * Hands the upcoming maneuver of each maneuver event to testUpdateManeuver, which sends the
     * INFOTYPE 1 broadcast.
     */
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
    /**
     * Reports GPS loss and recovery as INFOTYPE 3 with a localized status text and toggles the
     * spinning GPS icon to match.
     */
    private NavigationManager.GpsSignalListener m_gpssignalListener = new NavigationManager.GpsSignalListener() {
        @Override
        public void onGpsLost() {
            Intent intent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
            intent.putExtra("INFOTYPE", 3);
            intent.putExtra("GPSSTATUS", getResources().getString(R.string.gpslost));
            localBroadcastManager.sendBroadcast(intent);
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
    /**
     * Warns about restrictions that are not on the route and about restriction list updates; both
     * callbacks share mWarningtimestamp, so together they play at most one sound and send one
     * warning broadcast per 10.3 s window.
     */
    private NavigationManager.TruckRestrictionListener truckRestrictionListener = new NavigationManager.TruckRestrictionListener() {
        @Override
        public void onTruckRestrictionAhead(TruckRestrictionNotification truckRestrictionNotification) {
            super.onTruckRestrictionAhead(truckRestrictionNotification);
            if (!truckRestrictionNotification.isOnRoute()) {
                // Warn at most once every 10.3 seconds
                if (System.currentTimeMillis() - mWarningtimestamp > 10300) {

                    Intent intent = new Intent("com.belbelor.UPDATEWARNING_ACTION");
                    localBroadcastManager.sendBroadcast(intent);
                    mWarningtimestamp = System.currentTimeMillis();
                    try {
                        // Builds an android.resource URI to the raw warning sound; if getRingtone
                        // returns null, play throws and the catch below logs it.
                        Uri notificationUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.warning);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notificationUri);

                        r.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Logged for each off-route notification, including the ones the time window
                // suppressed.
                Log.d(LOG_TAGTEST, "ONTRUCKRESTRICTION  LAT:" + mLat + " LNG:" + mLng);
            }
        }

        @Override
        public void onTruckRestrictionUpdated(List<TruckRestriction> list) {
            super.onTruckRestrictionUpdated(list);
            // Same time window as onTruckRestrictionAhead, applied to every list update whatever
            // its content.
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
    /**
     * Shows a short toast when a traffic reroute begins and when it ends; the stop paths remove it
     * from NavigationManager.
     */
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
    /**
     * Listener for position updates: recenters the map at most once per second
     * while navigation is not running and moves the fixed position marker.
     */
    //------------------------------------------------------------------------------
    private PositioningManager.OnPositionChangedListener mapPositionHandler = new PositioningManager.OnPositionChangedListener() {
        @Override
        public void onPositionUpdated(PositioningManager.LocationMethod locationMethod, GeoPosition geoPosition, boolean b) {
            // Mode NONE without a pending return means the driver paused the view, so the map is
            // left alone and only mFirstpositionset is raised. During running guidance neither
            // branch recenters, because NavigationManager moves the map itself in road view.
            if (NavigationManager.getInstance().getMapUpdateMode().equals(NavigationManager.MapUpdateMode.NONE) && !m_returningToRoadViewMode) {
                mFirstpositionset = true;
            } else if (!StatDef.isnavistarted) {
                // Throttled through the shared mCentermaptimestamp; recenters with the stored
                // road-view zoom and a tilt of 70 degrees.
                if (System.currentTimeMillis() - mCentermaptimestamp > 1000){
                    m_map.setCenter(
                            PositioningManager.getInstance().getPosition().getCoordinate(),
                            Map.Animation.NONE,
                            m_lastZoomLevelInRoadViewMode,
                            -1,
                            70);

                    mCentermaptimestamp = System.currentTimeMillis();
                }
            }

            // The vehicle marker follows every position update, whichever branch ran above.
            m_positionIndicatorFixed.setCoordinate(geoPosition.getCoordinate());

            // The navigation position listener is removed while paused, so this keeps the info
            // panel updated through updateUserinfo's own one-second throttle.
            if (StatDef.isnavistarted && mIspauseroadview){
                updateUserinfo();
            }


        }

        @Override
        public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod, PositioningManager.LocationStatus locationStatus) {
            // Compares the status name. On AVAILABLE the GPSSTATUS extra carries the saved
            // ROADNAME followed directly by the saved ROADNUMBER; any other status restarts the
            // spinner and sends "GPS signal lost".
            if(locationStatus.toString().equals("AVAILABLE")){
                frameAnimation.stop();
                imggpsstatus.setVisibility(View.GONE);

                Intent broadcastIntent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                broadcastIntent.putExtra("INFOTYPE", 3);
                broadcastIntent.putExtra("GPSSTATUS", tools.LoadProjectPreferences(mContext, "ROADNAME")
                        .concat(tools.LoadProjectPreferences(mContext, "ROADNUMBER")));
                localBroadcastManager.sendBroadcast(broadcastIntent);



            }else{
                frameAnimation.start();
                Intent broadcastIntent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                broadcastIntent.putExtra("INFOTYPE", 3);
                broadcastIntent.putExtra("GPSSTATUS", "GPS signal lost");
                localBroadcastManager.sendBroadcast(broadcastIntent);

            }


        }
    };
    //------------------------------------------------------------------------------
    private NavigationManager.NavigationManagerEventListener m_navigationManagerEventListener = new NavigationManager.NavigationManagerEventListener() {
        // Runs when guidance ends: clears the route, resets the panels with zero distance and the
        // current time as ETA, removes both markers, then leaves according to the mode that
        // createRoute stored.
        @Override
        public void onEnded(NavigationManager.NavigationMode navigationMode) {
            removeRoute();
            // Stored by createRoute: true in search mode, which goes back to the search screen
            // through goTowheretogo; false in task mode, which shows the arrival toast and returns
            // to task details through autostopnavifromtask.
            boolean isNaviNoTask = tools.LoadBooleanProjectPreferences(mContext, "ISONLYNAVISTART");
            // The same ICON value is stored here and sent in the INFOTYPE 1 broadcast below, so
            // the saved and the shown icon agree.
            tools.SaveIntProjectPreferences(mContext, "ICON", 44);
            Intent broadcastIntent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
            broadcastIntent.putExtra("INFOTYPE", 2);
            broadcastIntent.putExtra("NEXTDISTANCE", "");
            broadcastIntent.putExtra("DISTANCELEFT", "0");
            broadcastIntent.putExtra("ETA", tools.getTodayHHmm());
            broadcastIntent.putExtra("TIMELEFT", "0");
            broadcastIntent.putExtra("TRAFFICDELAY", "0");
            broadcastIntent.putExtra("SPEEDLIMIT", m_speedlimit);
            broadcastIntent.putExtra("CURRENTSPEED", m_Currentspeed);
            localBroadcastManager.sendBroadcast(broadcastIntent);

            // The intent is reused, so the INFOTYPE 1 broadcast still carries the INFOTYPE 2
            // extras set above, next to the new ones.
            broadcastIntent.putExtra("INFOTYPE", 1);
            broadcastIntent.putExtra("ROADNUMBER", "");
            broadcastIntent.putExtra("ROADNAME", "");
            broadcastIntent.putExtra("NEXTROADNUMBER", "");
            broadcastIntent.putExtra("NEXTROADNAME",
                    tools.LoadProjectPreferences(mContext, "NEXTROADNAME"));
            broadcastIntent.putExtra("ICON", 44);
            localBroadcastManager.sendBroadcast(broadcastIntent);

            m_map.removeMapObject(m_positionIndicatorFixed);
            m_map.removeMapObject(m_MyMapMarker);
            if (!isNaviNoTask){
                Toast toast = Toast.makeText(mContext, "Arrived to destination,\nback to task details", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                autostopnavifromtask();
            }else{
                goTowheretogo();
            }


        }

        @Override
        public void onCountryInfo(String s, String s1) {

        }

        @Override
        public void onMapUpdateModeChanged(NavigationManager.MapUpdateMode mapUpdateMode) {

        }

        @Override
        public void onRouteUpdated(Route route) {
            // A route update from the engine replaces the drawn route the same way as a finished
            // reroute.
            m_map.removeMapObject(mMapRoute);
            mMapRoute = new MapRoute(route);
            m_map.addMapObject(mMapRoute);
        }

        @Override
        public void onNavigationModeChanged() {

        }

        @Override
        public void onRunningStateChanged() {

        }

    };
    //-----------------------------------------------------------------------------
    private MapGesture.OnGestureListener gestureListener =
            new MapGesture.OnGestureListener() {
                // Panning during guidance pauses road view so the map stays where the driver moved
                // it; pinch and tilt do the same further down.
                @Override
                public void onPanStart() {
                    if (StatDef.isnavistarted){
                        pauseRoadView();
                    }
                }

                @Override
                public void onPanEnd() {

                }

                @Override
                public void onMultiFingerManipulationStart() {

                }

                @Override
                public void onMultiFingerManipulationEnd() {

                }

                // Collects traffic event objects from a selection and shows their details in
                // FragmentTrafficEvent; the work is posted to the UI thread because it commits a
                // fragment transaction.
                @Override
                public boolean onMapObjectsSelected(final List<ViewObject> list) {
                    Log.i("ActivityHereNaviTest", "MAP OBJECT SELECTED");
                    final Bundle mBundle = new Bundle();


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            for (ViewObject object : list) {
                                if (object.getBaseType() == ViewObject.Type.PROXY_OBJECT) {
                                    MapProxyObject proxyObject = (MapProxyObject) object;
                                    if (proxyObject.getType() == MapProxyObject.Type.TRAFFIC_EVENT) {

                                        TrafficEventObject tmap = (TrafficEventObject) proxyObject;
                                        TrafficEvent trafficEvent = tmap.getTrafficEvent();
                                        //menghitung jarak
                                        fNaviTrafficDistance = 0;
                                        try {
                                            mStartCoordinate = PositioningManager.getInstance().getPosition().getCoordinate();
                                            // getDistanceTo returns meters, e.g. 2500 becomes 2.5
                                            // and shows as "Distance: 2.5 km "; 0, a negative
                                            // value or an exception leaves 0.0.
                                            mNaviTrafficDistance = trafficEvent.getDistanceTo(mStartCoordinate);
                                            if (mNaviTrafficDistance > 0) {
                                                fNaviTrafficDistance = (float) mNaviTrafficDistance / 1000;
                                            }
                                        } catch (Exception e) {
                                            mNaviTrafficDistance = 0;
                                        }

                                        String trafficdistance = String.format("Distance: %.1f km ", fNaviTrafficDistance);
                                        mBundle.putString("TRAFFICDISTANCE", trafficdistance);
                                        String trafficfirststreet, trafficaffectedstreet;


                                        try {
                                            // First affected street, or " - - " when the list is
                                            // empty and get(0) throws.
                                            trafficfirststreet = String.format("%s ", trafficEvent.getAffectedStreets().get(0).toString());
                                        } catch (Exception e) {
                                            trafficfirststreet = " - - ";
                                        }
                                        mBundle.putString("TRAFFICFIRSTSTREET", trafficfirststreet);

                                        try {
                                            trafficaffectedstreet = "";
                                            // Each pass formats the first from-street and the
                                            // first to-street, so the text is the same for any
                                            // non-empty list; an empty from-list leaves "", and an
                                            // empty to-list throws and gives " - - ".
                                            for (int i = 0; i < trafficEvent.getFromStreets().size(); i++) {
                                                trafficaffectedstreet = String.format("From: %s\nTo: %s ",
                                                        trafficEvent.getFromStreets().get(0).toString(), trafficEvent.getToStreets().get(0).toString());
                                            }
                                        } catch (Exception e) {
                                            trafficaffectedstreet = " - - ";
                                        }
                                        mBundle.putString("TRAFFICAFFECTEDSTREET", trafficaffectedstreet);
                                        mBundle.putString("TRAFFICEVENTTEXT", trafficEvent.getEventText());

                                        fm = getSupportFragmentManager();
                                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("eventinfo");
                                        FragmentTransaction ft = fm.beginTransaction();
                                        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                                        if (fragment != null)
                                            ft.remove(fragment);
                                        // Value 3 marks the event panel as open; onBackPressed
                                        // closes it and resets the value to 0.
                                        StatDef.fragment = 3;
                                        mFragment = new FragmentTrafficEvent();
                                        mFragment.setArguments(mBundle);
                                        // An earlier eventinfo fragment found above is removed in
                                        // the same transaction before the new panel is added.
                                        ft.add(R.id.frame_container, mFragment, "eventinfo");
                                        ft.commit();
                                    }
                                }
                            }
                        }
                    });
                    return true;
                }

                @Override
                public boolean onTapEvent(final PointF pointF) {
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(PointF pointF) {
                    return false;
                }

                @Override
                public void onPinchLocked() {

                }

                @Override
                public boolean onPinchZoomEvent(float v, PointF pointF) {
                    // Pinching during guidance pauses road view like panning does.
                    if (StatDef.isnavistarted){
                        pauseRoadView();
                    };
                    return false;
                }

                @Override
                public void onRotateLocked() {

                }

                @Override
                public boolean onRotateEvent(float v) {
                    return false;
                }

                @Override
                public boolean onTiltEvent(float v) {
                    // Tilting during guidance also pauses road view.
                    if (StatDef.isnavistarted){
                        pauseRoadView();
                    };
                    return false;
                }

                @Override
                public boolean onLongPressEvent(PointF pointF) {
                    return false;
                }

                @Override
                public void onLongPressRelease() {

                }

                @Override
                public boolean onTwoFingerTapEvent(PointF pointF) {
                    return false;
                }
            };

    //-----------------------------------------------------------------------------
    private final NavigationManager.RoadView.Listener roadViewListener = new NavigationManager.RoadView.Listener() {

        @Override
        public void onPositionChanged(GeoCoordinate geoCoordinate) {
            // Converts the road-view position to a screen point and keeps it in
            // m_mapTransformCenter.
            PointF point = m_map.projectToPixel(geoCoordinate).getResult();
            m_mapTransformCenter = point;
        }
    };
    //-----------------------------------------------------------------------------
    private final Map.OnTransformListener onTransformListener = new Map.OnTransformListener() {
        @Override
        public void onMapTransformStart() {


        }

        // Runs after each map movement, including those made by road view. It refreshes the speed
        // and the info panel on the shared one-second clock, toggles the truck restriction layer
        // by zoom, and finishes a pending return to road view.
        @Override
        public void onMapTransformEnd(MapState mapState) {
            String mTimestamp = tools.timeStampTZmillisec(Long.toString(System.currentTimeMillis()));

            // Same km/h conversion as the position listener, e.g. 8.4 m/s becomes 8 and then 28
            // km/h.
            int intcurrentspeed = (int) PositioningManager.getInstance().getPosition().getSpeed();
            m_Currentspeed = intcurrentspeed * 3600 / 1000;
            // Shares mCentermaptimestamp with mapPositionHandler: if the map was recentered 400 ms
            // ago this refresh is skipped, and running it resets the clock for both.
            long latency = System.currentTimeMillis() - mCentermaptimestamp ;
            if ( latency > 1000){
                Log.d("ActivityHereNaviTest", "MAPTRANSFORMEND TIMESTAMP: " + mTimestamp + " SPEED: " +m_Currentspeed );
                if (m_Currentspeed == 0){
                    setMarkerIcon(m_Currentspeed);
                }
                updateUserinfo();
                Log.d("ActivityHereNaviTest", "MAPTRANSFORMEND SPEED");
                mCentermaptimestamp = System.currentTimeMillis();
            }

            // Truck vehicle type at zoom 15 or more adds the truck restriction layer when absent,
            // e.g. zoom 17; at zoom 15 or less the layer is removed when present, e.g. zoom 14,
            // whatever the vehicle type.
            if ( mPrefs.getInt("PREF_MAPVEHICLETYPE", 0) ==  0 && m_map.getZoomLevel() >= 15 && !features.contains(Map.FleetFeature.TRUCK_RESTRICTIONS)){
                features.add(Map.FleetFeature.TRUCK_RESTRICTIONS);
                m_map.setFleetFeaturesVisible(features);
            }else if (m_map.getZoomLevel() <= 15 && features.contains(Map.FleetFeature.TRUCK_RESTRICTIONS)){
                features.remove(Map.FleetFeature.TRUCK_RESTRICTIONS);
                m_map.setFleetFeaturesVisible(features);
            }

            if (m_returningToRoadViewMode) {
                // Switch back to road view and follow the position again.
                NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);

                // The road-view listener removed in pauseRoadView is registered again with a new
                // weak reference; the final field holds the strong reference that keeps the
                // listener alive.
                NavigationManager.getInstance().getRoadView().addListener(new WeakReference<>(roadViewListener));
                Log.d("ActivityHereNaviTest", "m_returningToRoadViewMode ADD ROADVIEWLISTENER");
                m_returningToRoadViewMode = false;
            };

        }
    };

    //-----------------------------------------------------------------------------

    private BroadcastReceiver routenewdest_receiver = new BroadcastReceiver(){
        // Starts a new route to the coordinates sent with "com.belbelor.ROUTE_ACTION", where an
        // absent extra reads as 0. A reverse geocode runs first to show the new destination's
        // address in a dialog, and the route starts at the last known position with type 10, so a
        // failed truck route shows the unreachable dialog.
        public void onReceive(Context context, Intent intent) {

            Double NewRouteLat = intent.getDoubleExtra("NEWROUTELAT", 0);
            Double NewRouteLng = intent.getDoubleExtra("NEWROUTELNG", 0);
            mLat_to = NewRouteLat;
            mLng_to = NewRouteLng;

            final RouteWaypoint destination = new RouteWaypoint(new GeoCoordinate(NewRouteLat, NewRouteLng));
            mLat_to = NewRouteLat;
            mLng_to = NewRouteLng;

            final GeoCoordinate mLastKnownPos = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
            final RouteWaypoint startPoint = new RouteWaypoint(mLastKnownPos);

            GeoCoordinate geoCoordinate = new GeoCoordinate(NewRouteLat, NewRouteLng);
            final ReverseGeocodeRequest request = new ReverseGeocodeRequest(geoCoordinate, ReverseGeocodeMode.RETRIEVE_ADDRESSES, 0);
            request.execute(new ReverseGeocodeListener());
            ErrorCode result = ErrorCode.NONE;
            try
            {
                // Set a delay for 200 milliseconds
                Thread.sleep(200);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
            // Route type 10 selects the unreachable-destination handling in the failure branch of
            // createRoute.
            createRoute(startPoint, destination,10, context);

        }
    };
    //-----------------------------------------------------------------------------
    private MapDataPrefetcher.Listener listner = new MapDataPrefetcher.Listener() {


        @Override
        public void onStatus(int i, MapDataPrefetcher.Listener.PrefetchStatus prefetchStatus) {
            prefetchStatus.equals(MapDataPrefetcher.Listener.PrefetchStatus.PREFETCH_SUCCESS);
        }

        @Override
        public void onProgress(int i, float v) {

        }

        @Override
        public void onDataSizeEstimated(int i, boolean b, long l) {

        }

        @Override
        public void onCachePurged(boolean b) {

        }
    };

    private ResultListener<List<String>> TextListener = new ResultListener<List<String>>() {
        @Override
        public void onCompleted(List<String> strings, ErrorCode errorCode) {
            // The suggestion list may be empty or missing
            boolean hasStrings = strings != null && !strings.isEmpty();
            Log.i("ActivityHereNavi", "TEXTSUGGEST: " + (hasStrings ? strings.get(0) : "")
                    + " SIZE: " + (strings != null ? strings.size() : 0));

            suggested.clear();
            if (errorCode == ErrorCode.NONE && strings != null) {
                for (int i = 0; i < strings.size(); i++) {
                    SuggestedResult suggestedResult = new SuggestedResult();
                    suggestedResult.setHighlightedtitle(strings.get(i));
                    suggestedResult.setVicinity("");
                    suggestedResult.setDistance("");

                    suggested.add(suggestedResult);
                }

                mAdapter.refreshAdapter(suggested);
            }

        }
    };


    /**
     * Restores saved state, prepares the broadcast manager and permission messages, then requests
     * permissions; the layout and map are built only in onRequestPermissionsResult, so no view
     * exists yet when this method returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getApplicationContext();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (savedInstanceState != null) {
            mIsnpermission = savedInstanceState.getBoolean("inPermission", false);

            mTypebutton = savedInstanceState.getInt("SAVEDTYPEBUTTON", 0);

            // The ten restored lane values are summed; the sum is 0 only when no lane image was
            // set, in which case showlane is forced false, e.g. an all-zero array keeps the lane
            // fragment hidden after recreation.
            lanearray = savedInstanceState.getIntArray("laneviewarray");
            showlane = savedInstanceState.getBoolean("showlane");
            int count = 0;
            for (int i = 0; i < lanearray.length; i++) {
                count = count + lanearray[i];
            }
            if (count == 0)
                showlane = false;

            mIspauseroadview = savedInstanceState.getBoolean("ISPAUSEROADVIEW");

            mIsonlynavy = savedInstanceState.getBoolean("ISONLYNAVY");

            // A route serialized before recreation is rebuilt asynchronously; dCallback stores it
            // in mDeserializedroute for handleOverview.
            mSerializedroute = savedInstanceState.getByteArray("SERIALIZEDROUTE");
            if (mSerializedroute != null) {
                Route.deserializeAsync(mSerializedroute, dCallback);
            }
            FragmentManager fm = getSupportFragmentManager();
            // Takes back the map fragment saved under "myFragmentName"; initMapFragment looks it
            // up by id only when this left it null.
            m_mapFragment = (AndroidXMapFragment) fm.getFragment(savedInstanceState, "myFragmentName");
        } else {
            // First start only: the traffic layer preference is set to on.
            tools.SaveBooleanPreferences(mContext, "PREF_MAPTRAFFIC", true);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        mPermissionnogranted = getResources().getString(R.string.permnogranted);
        mPermforceddenied = getResources().getString(R.string.permforceddenied);

        // The value 0 passed here pairs with the 1 passed in onDestroy.
        handleforegroundserviceInterface = new MainSlide();
        handleforegroundserviceInterface.doSomething(mContext, 0);

        // Runs on every creation, including recreation, so onRequestPermissionsResult rebuilds the
        // layout each time.
        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // startForegroundNaviService sends its intent only on the first resume, through
        // m_foregroundNaviServiceStarted.
        isActivityrunning = true;
        startForegroundNaviService();

        // Re-registers what onSaveInstanceState removed; m_map is null until the engine callback,
        // so the first resume skips this block.
        if (m_map != null) {
            m_map.addTransformListener(onTransformListener);
            // Removing before adding keeps a single copy of the marker attached, whether or not
            // onSaveInstanceState detached it.
            m_map.removeMapObject(m_positionIndicatorFixed);
            m_map.addMapObject(m_positionIndicatorFixed);
            m_positionIndicatorFixed.setVisible(true);
            PositioningManager.getInstance().addListener(new WeakReference<PositioningManager.OnPositionChangedListener>(mapPositionHandler));
            /* Register the NavigationManager to obtain updates from the navigation engine. */
            NavigationManager.getInstance().addPositionListener(new WeakReference<>(m_positionListener));
        }

        // Each branch calls checkOrientation(true). In the paused case checkOrientation can itself
        // call pauseRoadView, which sets mode NONE; the last branch then sets ROADVIEW again
        // afterwards.
        if (StatDef.fragment == 4) {
            checkOrientation(true);
        } else if (!mIspauseroadview) {
            checkOrientation(true);
        } else {
            checkOrientation(true);
            NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
        }

        if (m_positionManager != null) {
            // Positioning by GPS and network; stopped again in onPause.
            m_positionManager.start(PositioningManager.LocationMethod.GPS_NETWORK);
        }

        if (lightSensor != null) {
            mySensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorIsregistered = true;
        }
    }

    @Override
    protected void onPause() {
        // Stops positioning and the light sensor while the screen is hidden; the navigation
        // listeners stay registered.
        super.onPause();
        if (m_positionManager != null) {
            m_positionManager.stop();
        }

        if (sensorIsregistered) {
            mySensorManager.unregisterListener(lightSensorListener);
            sensorIsregistered = false;
        }

        isActivityrunning = false;
    }

    /**
     * Turns auto-suggest results into list rows with their distance from the last known position.
     * Rows under 1 m away, which includes every suggestion that is not a place, are dropped;
     * category searches are then sorted before the adapter is refreshed.
     */
    private ResultListener<List<AutoSuggest>> AutoSuggestionQueryListener = new ResultListener<List<AutoSuggest>>() {
        @Override
        public void onCompleted(List<AutoSuggest> pathways, ErrorCode error) {
            suggested.clear();

            if (error == ErrorCode.NONE) {
                String tit = "";
                String vic = "";

                double lat1 = 0.0;

                double long1 = 0.0;

                double distfloat = 0.0;

                for (int i = 0; i < pathways.size(); i++) {

                    AutoSuggest pathway = pathways.get(i);
                    vic = "";
                    lat1 = 0.0;
                    long1 = 0.0;
                    distfloat = 0.0;
                    tit = pathway.getTitle();
                    // The highlighted title replaces the plain one; onButtonClickListner strips
                    // its markup later with Html.fromHtml.
                    tit = pathway.getHighlightedTitle();

                    Log.i("ActivityHereNavi", "AUTOSUGGEST");

                    if (pathway instanceof AutoSuggestPlace) {
                        AutoSuggestPlace currentPathWayPlace = (AutoSuggestPlace) pathway;
                        if (currentPathWayPlace.getVicinity() != null)
                            vic = currentPathWayPlace.getVicinity();

                        if (currentPathWayPlace.getPosition() != null) {
                            lat1 = currentPathWayPlace.getPosition().getLatitude();
                            long1 = currentPathWayPlace.getPosition().getLongitude();

                            GeoCoordinate location = currentPathWayPlace.getPosition();
                            // Distance is measured in meters from the last known position.
                            mLastPosition = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();

                            double dist = location.distanceTo(mLastPosition);

                            distfloat = dist;

                            Log.i("ActivityHereNavi", "AUTOSUGGEST vicinity");
                        }
                    } else {
                        distfloat = 0.0;
                    }

                    SuggestedResult obj = new SuggestedResult();
                    obj.setHighlightedtitle(tit);
                    obj.setVicinity(vic);
                    obj.setDestlat(lat1);
                    obj.setDestlng(long1);

                    // Meters to kilometers, e.g. 1234 m becomes 1.234 and is shown as "1.2km"; a 0
                    // or negative distance stays 0.
                    if (distfloat > 0)
                        distfloat = distfloat / 1000;
                    else
                        distfloat = 0;

                    // The comma flag adds grouping separators, so 12345.6 shows as "12,345.6" in
                    // an English locale.
                    String formatteddist = String.format("%1$,.1f", distfloat);
                    obj.setDistance(formatteddist.concat("km"));
                    obj.setDestdist(distfloat);

                    // 0.001 km is 1 m, so rows without a position, which have distance 0, never
                    // reach the list.
                    if (distfloat >= 0.001)
                        suggested.add(obj);
                }
                // category searches are listed nearest first
                if (mQuerystring.contains(mParking) || mQuerystring.contains(mTankstation) || mQuerystring.contains(mRestaurant) || mQuerystring.contains(mHotel) || mQuerystring.contains(mHospital)) {
                    // Matching uses contains on the localized category names, so a query with the
                    // hotel name plus other words is also sorted by distance.
                    Collections.sort(suggested, SuggestedResult.distanceComparator);
                }

                mAdapter.refreshAdapter(suggested);
            }
        }
    };

    /**
     * Asks for location, network and, up to Android 10 (API 29), external storage. INTERNET,
     * ACCESS_WIFI_STATE and ACCESS_NETWORK_STATE are normal permissions granted at install, so
     * only location and storage can raise prompts; the answer arrives in
     * onRequestPermissionsResult with request code 1.
     */
    private void requestPermissions() {
        List<String> list = new ArrayList<String>();

        list.add("android.permission.ACCESS_FINE_LOCATION");
        list.add("android.permission.ACCESS_COARSE_LOCATION");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            list.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        list.add("android.permission.INTERNET");
        list.add("android.permission.ACCESS_WIFI_STATE");
        list.add("android.permission.ACCESS_NETWORK_STATE");

        String[] manifest_permissions = list.toArray(new String[list.size()]);

        ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]),1);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        // Besides storing flags, this detaches the position and transform listeners and the
        // vehicle marker further down; onResume adds them back.
        super.onSaveInstanceState(savedInstanceState);

        // Save the UI state into the saved instance state
        savedInstanceState.putSerializable("SAVEDTYPEBUTTON", mTypebutton);
        savedInstanceState.putBoolean("inPermission", mIsnpermission);

        // The type button and the route bytes go in with putSerializable as an Integer and a byte
        // array; onCreate reads them back with getInt and getByteArray, which accept those stored
        // types.
        savedInstanceState.putSerializable("SERIALIZEDROUTE", mSerializedroute);

        savedInstanceState.putBoolean("orientation", false);
        savedInstanceState.putIntArray("laneviewarray",lanearray);
        savedInstanceState.putBoolean("showlane",showlane);

        savedInstanceState.putBoolean("ISPAUSEROADVIEW", mIspauseroadview);
        savedInstanceState.putBoolean("ISONLYNAVY", mIsonlynavy);
        if (m_mapFragment != null) {
            getSupportFragmentManager().putFragment(savedInstanceState, "myFragmentName", m_mapFragment);
        }

        // Listeners are removed only when the map exists, matching onResume, which adds them back
        // only in that same case.
        if (m_map != null) {
            PositioningManager.getInstance().removeListener(mapPositionHandler);
            NavigationManager.getInstance().removePositionListener(m_positionListener);
            m_map.removeTransformListener(onTransformListener);
            m_map.removeMapObject(m_positionIndicatorFixed);
        }

    }

    /**
     * Follows a map data update check: only the check result and the update completion act, and
     * the listener removes itself where no further result will follow.
     */
    private MapLoader.Listener m_listener = new MapLoader.Listener() {
        @Override
        public void onProgress(int i) {
            // leave this blank
        }

        @Override
        public void onInstallationSize(long size, long disk) {
        }

        @Override
        public void onPerformMapDataUpdateComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

            m_mapLoader.removeListener(m_listener);
        }
        @Override
        public void onGetMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

        }
        @Override
        public void onInstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

        }

        @Override
        public void onUninstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

        }

        @Override
        public void onCheckForUpdateComplete(boolean update, String current, String available, MapLoader.ResultCode mapLoaderError) {
            // Only a successful check acts; LASTMAPUPDATECHECK is still written on every result,
            // so CheckMapUpdate waits about a day before trying again even after a failed check.
            if (mapLoaderError == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                if (update) {
                    int connsttime = tools.checkWifiOrMobileConnected(mContext);
                    // For connection type 2 no update is started: the listener is removed and a
                    // dialog tells the driver that a new map is available. Any other type starts
                    // the download right away.
                    if (connsttime == 2) {

                        m_mapLoader.removeListener(m_listener);

                        String message = getResources().getString(R.string.newmapavailable);
                        String title = "Here Truck";
                        if (isActivityrunning)
                            tools.showGenericDialog(mContext,HereNaviActivity.this, title, message);
                    } else {
                        // performMapDataUpdate returns false when the loader cannot start; the
                        // listener is then removed. On true it stays until
                        // onPerformMapDataUpdateComplete removes it.
                        Boolean ismapupdaterbusy = m_mapLoader.performMapDataUpdate();
                        if (!ismapupdaterbusy) {
                            String message = mContext.getResources().getString(R.string.maploader_busy);
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            m_mapLoader.removeListener(m_listener);
                        } else {
                            String stringpartone = mContext.getResources().getString(R.string.mapupdater_from);
                            String stringpartthree = mContext.getResources().getString(R.string.mapupdater_to);
                            Toast.makeText(mContext, stringpartone + current + stringpartthree + available, Toast.LENGTH_SHORT).show();
                        }
                    }
                    tools.SaveLongProjectPreferences(mContext, "LASTMAPUPDATECHECK", System.currentTimeMillis());
                } else {
                    m_mapLoader.removeListener(m_listener);
                }
            }
            tools.SaveLongProjectPreferences(mContext, "LASTMAPUPDATECHECK", System.currentTimeMillis());
        }
    };

    Route.DeserializationCallback dCallback = new Route.DeserializationCallback() {
        @Override
        public void onDeserializationComplete(Route.DeserializationResult deserializationResult) {
            // Stores the route rebuilt from mSerializedroute for handleOverview.
            mDeserializedroute = deserializationResult.route;
        }
    };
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

        // Android passes empty arrays when the request was interrupted, so there is nothing to
        // decide yet.
        if (permissions.length == 0) {
            return;
        }

        boolean allPermissionsGranted = true;
        // Starts as granted, so an empty grantResults with a non-empty permissions array counts as
        // all granted.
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
                // A rationale means a plain denial; no rationale and no grant means the driver
                // chose not to be asked again.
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
            // Plain denials win: the activity closes with a toast even when other permissions were
            // denied for good.
            if(somePermissionsDenied) {
                Toast.makeText(this, mPermissionnogranted, Toast.LENGTH_LONG).show();
                finish();
                return;
            }

            if (somePermissionsForeverDenied) {
                // Only forever-denied permissions reach here: the dialog offers the app's settings
                // page, either button closes the activity, and it cannot be dismissed any other
                // way.
                final AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("Permissions Required")
                        .setMessage(mPermforceddenied)
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Open the specific App Info page:
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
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

            // Everything below builds the screen and must come before initMapFragment, whose
            // engine callback reads these views, flags and the parsed destination.
            mIsnpermission = true;

            setContentView(R.layout.activity_herenavi);

            // Starts from the current lane array so the toolbar and checkOrientation always find a
            // bundle.
            laneinfobundle = new Bundle();

            laneinfobundle.putIntArray("laneviewarray", lanearray);
            laneinfobundle.putBoolean("orientation", false);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            mySensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            lightSensor = mySensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

            ActionBar actionBar = getSupportActionBar();

            // The screen stays on while this activity is visible.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Back arrow: during guidance it returns to road view and restores the top panel and
            // lanes; on the start-trip screen (fragment 2) it drops the route and shows the search
            // fragment again; otherwise it stops navigation and the service and closes the screen.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (StatDef.isnavistarted) {

                        resumeRoadView();
                        checkOrientation(true);
                        if (null != laneinfobundle && showlane) {
                            showFragment(laneinfobundle);
                        }

                    } else if (!StatDef.isnavistarted && StatDef.fragment == 2) {

                        removeRoute();
                        fm = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fm.beginTransaction();
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("startnavi");
                        // The startnavi fragment is removed in its own transaction before the
                        // search fragment replaces frame_container.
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

            // Category names that AutoSuggestionQueryListener uses to recognize category searches.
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

            // Fills the array the lane listener iterates, replacing the nulls copied by its
            // initializer.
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

            // The spinner is set as background so its AnimationDrawable can be taken from the view
            // below.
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
            // Destination from the launching intent as text; without it both stay null, the parse
            // below fails, and mLat_to and mLng_to stay 0, which the engine callback reads as
            // search mode.
            mLat_dest = getIntent().getStringExtra("lat_to");
            mLng_dest = getIntent().getStringExtra("lon_to");

            int currentOrientation = getResources().getConfiguration().orientation;

            initBotton();
            try {
                // e.g. "52.52" becomes 52.52; text that is not a number throws
                // NumberFormatException, which is caught as well.
                mLat_to = Double.parseDouble(mLat_dest);
                mLng_to = Double.parseDouble(mLng_dest);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            // Throttle clocks start now, so the first refreshes come one and ten seconds after
            // this point.
            mTimestamp = System.currentTimeMillis();
            mTimestamp1 = System.currentTimeMillis();
            mTimestampupdateui = System.currentTimeMillis();
            mTimestampupdateui1 = System.currentTimeMillis();

            try {
                // Stored fallback coordinates at indexes 7 and 8 of StatDef.timesheetArray, used
                // when no valid position exists; an absent array or bad text is logged and leaves
                // the fields at their previous values.
                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                mLng = Double.parseDouble(StatDef.timesheetArray[8]);
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                Log.d("ActivityHereNaviTest", "GPS COORD NULL");
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }

            // Map setup comes last because its engine callback reads the views and destination set
            // above.
            initMapFragment();

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * LocalBroadcastManager ignores unregistering a receiver that was never registered, which is
     * the case when permissions were refused and the layout was never built.
     */
    @Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        localBroadcastManager.unregisterReceiver(routenewdest_receiver);
        // Matches the doSomething(mContext, 0) call in onCreate.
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

        // A row click is ignored while a home or work entry is being set: mIsset turns true for
        // button 4 with location type 1 or 2 and a first row of non-zero type, or for button 3
        // while mIsSet holds. Otherwise, with GPS in service, the row is either saved as home or
        // work or stored as a recent destination and routed.
        String mVicinity;
        String mTitle;
        boolean mIsset = false;

        int destype = 0;
        // Reads the type of the first row, so the list must not be empty here; any non-zero type
        // collapses to 1.
        destype = suggested.get(0).getDesttype();
        if (destype == 0) {
            destype = 0;
        } else {
            destype = 1;
        }

        if ((mItemtype == 2 || mItemtype == 1) && (buttonpositon == 4) && destype != 0) {
            mIsset = true;
        }

        if (buttonpositon == 3 && mIsSet == true) {
            mIsset = true;
        }

        if (!mIsset) {
            // OUT_OF_SERVICE is compared by name; in that state only the GPS settings dialog
            // appears and nothing is routed.
            if (m_positionManager.getLocationStatus(PositioningManager.LocationMethod.GPS_NETWORK).toString().equals(PositioningManager.LocationStatus.OUT_OF_SERVICE.toString())) {

                showEnableGpsDialog(mContext, "GPS settings", "GPS is not enabled. Do you want to go to settings menu?");

            } else {
                mIsItemListClicked = true;
                mTitle = suggested.get(itemposition).getHighlightedtitle();
                // Html.fromHtml strips the suggestion markup, e.g. "<b>Ber</b>lin" becomes
                // "Berlin".
                mVicinity = Html.fromHtml(suggested.get(itemposition).getVicinity()).toString();
                mTitle = Html.fromHtml(mTitle).toString();

                mDestinationtrip = mTitle;
                mVicinitytrip = mVicinity;

                if (suggested.size() >= 1) {

                    if (mItemtype == 1 || mItemtype == 2) {
                        // Looks up the entry being replaced by the name and address from
                        // onSetlocationClickListner, not by the picked row; 0 means none exists
                        // and a new row is inserted with the type, otherwise that row is updated.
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
                        // Returns to the search fragment, reusing the existing one or creating a
                        // new one.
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


                        // Reloads the saved list so the new home or work entry shows, then clears
                        // the set-location state.
                        suggested = getDestinationlist(mContext);
                        mAdapter.refreshAdapter(suggested);
                        mItemtype = 0;
                        mIsSet = false;

                        if (fragment != null) {

                            fragment.closekeyboard();

                        }

                        // Value 0 stands for the search screen; onBackPressed closes the activity
                        // from it.
                        StatDef.fragment = 0;

                    } else {

                        // Stored before routing; InsertLastLocation skips rows with the same name
                        // and address.
                        InsertLastLocation(mContext, suggested.get(itemposition).getHighlightedtitle(), suggested.get(itemposition).getVicinity(),
                                suggested.get(itemposition).getDestlat(), suggested.get(itemposition).getDestlng(), suggested.get(itemposition).getDestdist(),
                                suggested.get(itemposition).getDistance(), mItemtype);

                        // Any exception while building the route, such as having no last known
                        // position, falls back to a text geocode of the title and vicinity.
                        try{

                            GeoCoordinate mCoordinate = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
                            RouteWaypoint waypoint0 = new RouteWaypoint(mCoordinate);
                            // Destination from the picked row's stored coordinates; mLat_to and
                            // mLng_to keep them for buildUrlRequest and the log.
                            RouteWaypoint waypoint1 = new RouteWaypoint(new GeoCoordinate(suggested.get(itemposition).getDestlat(), suggested.get(itemposition).getDestlng()));

                            mLat_to = suggested.get(itemposition).getDestlat();
                            mLng_to = suggested.get(itemposition).getDestlng();

                            try {
                                // Waits 200 ms on the calling thread before routing, as the
                                // new-destination receiver and GeocodeListener do.
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Route type 0, so a failed truck route goes to RouteDetailsTask
                            // rather than the unreachable dialog.
                            createRoute(waypoint0, waypoint1, 0, mContext);

                            // The list is emptied and the search fragment removed; the createRoute
                            // callback then shows FragmentStartNavi.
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

        // Remembers the type, which becomes mItemtype, and the entry being replaced, then opens
        // FragmentSethomework with settype; the next row click in onButtonClickListner completes
        // the save.
        mIsSet = true;

        mItemtype = buttonpositon;


        this.mDestlocname = mDestlocname;
        this.mDestlocaddress = mDestlocaddress;

        Bundle bundle3 = new Bundle();
        bundle3.putInt("settype", buttonpositon);


        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("sethomework");
        // An older sethomework fragment is replaced in the same transaction, which goes on the
        // back stack.
        FragmentTransaction fragmentTransaction0 = fm.beginTransaction();
        if (fragment2 != null) {
            fragmentTransaction0.remove(fragment2);
        }
        mFragment = new FragmentSethomework();
        fragmentTransaction0.add(R.id.frame_container, mFragment, "sethomework");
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

        // Delegates to handleSearchDestination, which sends the auto-suggest request.
        handleSearchDestination(mQuerystring);
    }

    /**
     * This method calls from the search navi fragment to calculate a route.
     *
     * @return nothing
     */
    @Override
    public void Startnavi() {

        // Swaps the start-trip fragment for the top info panel and starts guidance with m_route.
        // createRoute calls this directly in task mode; in search mode it is the
        // UiListenerStartnavi callback. The GPS icon shows unless positioning reports AVAILABLE.
        if (m_positionManager.getLocationStatus(PositioningManager.LocationMethod.GPS_NETWORK).toString().equals(PositioningManager.LocationStatus.AVAILABLE.toString())) {
            imggpsstatus.setVisibility(View.GONE);

        } else {

            imggpsstatus.setVisibility(View.VISIBLE);

        }

        fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("startnavi");

        if (fragment != null) {
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commit();
        }

        FragmentTransaction fragmentTransactionn = fm.beginTransaction();
        Fragment fragmentinfo = getSupportFragmentManager().findFragmentByTag("topinfo");


        // An existing panel replaces the container without a back-stack entry; a new one, told the
        // mode through ISONLYNAVY, is pushed on the back stack.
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
        // Guidance starts only when createRoute has already set m_route.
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

        mTypebutton = keysearch;

        // Keys 1 to 5 search for the category named by the string resource and show the list; 6
        // shows the saved destinations; 7 refreshes them without making the list visible and runs
        // the daily map update check. Any other key does nothing.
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
        // Keys 1 and 2 turn the traffic layer on and off, and 3 and 4 turn sound off and on. Key 5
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
                // The overview pauses road view and zooms to the whole route before the option
                // panel slides away.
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


        // Flag 1 marks the top panel active so checkOrientation rebuilds it; key 8 ends guidance
        // and returns to search mode through changeFragment, and key 9 resumes road view.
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


    /**
     * Sets up the map fragment, its disk cache location and the engine callback, then the
     * destination list; the callback's call to showLastdestination checks mAdapter for null.
     */
    private void initMapFragment() {
        /* Locate the mapFragment UI element */

        if (m_mapFragment == null) {
            // Looked up by id unless onCreate already restored it from the saved state.
            m_mapFragment = (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment1);

            // Retaining the instance keeps the map fragment across configuration changes.
            m_mapFragment.setRetainInstance(true);
        }


        //check extsdcard is available and check the mapdata on internal or external sdcard
        String m_externalPathSD = tools.getExternalStoragePath(mContext, true);

        String mPathSD = "";

        if (m_externalPathSD != null && Build.VERSION.SDK_INT >= 22) {

            // Among the app's external download directories, the one under the removable card's
            // root is chosen; with several matches the last one is kept.
            File[] files = mContext.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
            for (int ii = 0; ii < files.length; ii++) {


                if (files[ii].getPath().toString().contains(m_externalPathSD)) {
                    mPathSD = files[ii].getPath().toString();
                }

            }

        }


        String path;
        boolean bmapsdcard = mPrefs.getBoolean("PREF_EXTSDCARD", false);

        // Example: PREF_EXTSDCARD true with a matching card directory gives that directory plus
        // "/.isolated-here-maps"; otherwise the path lies under the primary external storage.
        if (bmapsdcard && !mPathSD.isEmpty()) {

            path = mPathSD + File.separator + ".isolated-here-maps";
        } else {

            path = Environment.getExternalStorageDirectory().getPath() + File.separator + ".isolated-here-maps";
        }


        try {
            getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("gpsbuddynavi");

        } catch (PackageManager.NameNotFoundException e) {

            Log.e(getClass().toString(), "Failed to find intent name, NameNotFound: " + e.getMessage());
        }

        // Above API 29 the cache goes in the app's own external files directory, and the path
        // chosen above is not used.
        if (Build.VERSION.SDK_INT > 29) {

            MapSettings.setDiskCacheRootPath(getApplicationContext().getExternalFilesDir(null) + File.separator + ".isolated-here-maps");
        } else {
            MapSettings.setDiskCacheRootPath(path);
        }

        if (m_mapFragment != null) {

            m_mapFragment.init(new OnEngineInitListener() {
                @Override
                public void onEngineInitializationCompleted(final Error error) {
                    // Engine ready: the steps run in this order because later ones use m_map,
                    // m_navigationManager, m_positionManager and the vehicle marker set up earlier
                    // in this block.
                    if (error == Error.NONE) {
                        countDownIconMarker();

                        // retrieve a reference of the map from the map fragment
                        m_map = m_mapFragment.getMap();

                        m_map.setMapScheme(Map.Scheme.CARNAV_TRAFFIC_DAY);

                        // Starts close and tilted: zoom 19 and a tilt of 70 degrees.
                        m_map.setZoomLevel(19);
                        m_map.setTilt(70);


                        m_map.addTransformListener(onTransformListener);


                        PositioningManager.getInstance().addListener(
                                new WeakReference<>(mapPositionHandler));

                        // Positioning starts here as well as in onResume, since the first onResume
                        // ran before m_positionManager was assigned.
                        PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);

                        m_navigationManager = NavigationManager.getInstance();
                        m_trafficwarner = m_navigationManager.getTrafficWarner();

                        GeoPosition mposition = PositioningManager.getInstance().getLastKnownPosition();

                        // Centers on the last position only when guidance is not running, so
                        // running guidance keeps its road view after recreation.
                        if (mposition != null && mposition.isValid() && !StatDef.isnavistarted){

                            m_map.setCenter(mposition.getCoordinate(), Map.Animation.NONE);
                        }

                        // Reads the visible fleet features once; onMapTransformEnd edits this set
                        // later.
                        features = m_map.getFleetFeaturesVisible();
                        m_map.setFleetFeaturesVisible(features);

                        if (mPrefs.getBoolean("PREF_MAPTRAFFIC", false)) {
                            m_map.setTrafficInfoVisible(true);
                        } else {

                            m_map.setTrafficInfoVisible(false);
                        }

                        // The on-route traffic render layer is enabled whatever PREF_MAPTRAFFIC
                        // chose for the general layer.
                        m_map.getMapTrafficLayer().setEnabled(MapTrafficLayer.RenderLayer.ONROUTE, true);

                        // Gesture listener at priority 100; several later paths add the same
                        // object again.
                        m_mapFragment.getMapGesture().addOnGestureListener(gestureListener, 100, true);

                        //usercursor
                        Image image = new Image();
                        // The vehicle marker starts with the stopped icon and hidden;
                        // setMarkerIcon and the road-view switches decide when it shows.
                        m_positionIndicatorFixed = new MapMarker();
                        try {
                            image.setImageResource(R.drawable.navistop3);
                            m_positionIndicatorFixed.setIcon(image);
                        } catch (IOException e) {

                            e.printStackTrace();
                        }
                        m_positionIndicatorFixed.setVisible(false);


                        m_positionManager = PositioningManager.getInstance();
                        if (NavigationManager.getInstance().getMapUpdateMode().equals(NavigationManager.MapUpdateMode.ROADVIEW)) {

                            m_positionIndicatorFixed.setCoordinate(m_map.getCenter());
                            m_positionIndicatorFixed.setVisible(false);

                        }
                        //route and navigation

                        NavigationManager.getInstance().setMap(m_map);
                        // Lanes are reported in DECISION_POINT_VIEW mode, with m_laneListener
                        // receiving the events.
                        NavigationManager.getInstance().setLaneAssistanceMode(NavigationManager.LaneAssistanceMode.DECISION_POINT_VIEW);
                        NavigationManager.getInstance().addLaneInformationListener(
                                new WeakReference<>(m_laneListener));

                        NavigationManager.getInstance().getRoadView().addListener(
                                new WeakReference<>(roadViewListener));


                        // When a position is already available the GPS icon is hidden; otherwise
                        // it keeps spinning.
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
                            // A destination with either coordinate non-zero means task mode. The
                            // start is the last known position, or the stored timesheet
                            // coordinates when there is none or it is invalid.
                            GeoPosition mlastposition = PositioningManager.getInstance().getLastKnownPosition();
                            GeoCoordinate mkordinatasal = mlastposition != null ? mlastposition.getCoordinate() : null;

                            if(mkordinatasal == null || !mkordinatasal.isValid()){

                                mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                                mLng = Double.parseDouble(StatDef.timesheetArray[8]);
                                mkordinatasal = new GeoCoordinate(mLat, mLng);
                            }


                            RouteWaypoint startPoint = new RouteWaypoint(mkordinatasal);
                            RouteWaypoint destination = new RouteWaypoint(new GeoCoordinate(mLat_to, mLng_to));

                            // Routing is skipped when guidance already runs, as after recreation,
                            // since the NavigationManager singleton keeps running across activity
                            // instances.
                            if (!StatDef.isnavistarted){

                                fm = getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();

                                // An existing top panel is replaced by a fresh one carrying the
                                // mode; without one only the route is calculated, and Startnavi
                                // adds the panel later.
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

                            // Search mode: centers on the last position unless
                            // mIsnavigationstarted is set, otherwise on the stored coordinates.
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

                            // Both branches put a new FragmentOnlyNavi on the back stack, show the
                            // saved destinations and hide the spinner.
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

                            // Without guidance the map still follows the position in road view,
                            // with the SDK indicator instead of the custom marker.
                            if (!StatDef.isnavistarted) {

                                 m_lastZoomLevelInRoadViewMode = 19.0;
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
        // The destination list starts hidden; handleButton makes it visible.
        mRecyclerView.setVisibility(View.GONE);

        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new DestinationRecyclerAdapter(mContext, suggested, this);

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCustomButtonListner(this);


    }

    /**
     * ORs every direction's value into one mask, e.g. two directions with values 1 and 4 give 5.
     */
    private long convertDirectionToBitMask(
            EnumSet<LaneInformation.Direction> directions) {
        long bitMask = 0;

        for (LaneInformation.Direction dir : directions) {
            bitMask |= (long) dir.value();
        }

        return bitMask;
    }

    // Maps a lane direction bit mask and lane status to the lane image index
    private void setdirimg(int currentDir, int laneid, int status) {

        // Status 0 picks the first image of a pair and status 1 or 2 the second. Masks 1 and 5
        // give images 1 and 2, masks 2, 3 and 4 give 3 and 4, masks 64 and 128 give 5 and 6, and
        // mask 0 sets 0. Any other mask or status leaves the slot untouched and showlane false.
        // Example: mask 5 with status 0 sets lanearray[laneid] to 1.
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

    /**
     * Stops following the vehicle: broadcasts "com.belbelor.NEWVIEW", sets the recenter flag,
     * swaps to the SDK position indicator and, if road view was active, switches to NONE and
     * removes the road-view, position and lane listeners. resumeRoadView undoes this.
     */
    public void pauseRoadView(){

        mIspauseroadview = true;
        StatDef.showrecenterbutton = true;
        Intent mIntent = new Intent("com.belbelor.NEWVIEW");
                localBroadcastManager.sendBroadcast(mIntent);

        try {


            m_mapFragment.getPositionIndicator().setVisible(true);
            m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(true);
            m_positionIndicatorFixed.setVisible(false);


        } catch (Exception e) {

            e.printStackTrace();}

        // Only the first pause does the removal; later gestures find mode NONE and skip it.
        if (NavigationManager.getInstance().getMapUpdateMode().equals(NavigationManager.MapUpdateMode.ROADVIEW)) {

            NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
            NavigationManager.getInstance().getRoadView().removeListener(roadViewListener);
            NavigationManager.getInstance().removePositionListener(m_positionListener);
            NavigationManager.getInstance().removeLaneInformationListener(m_laneListener);
            m_positionIndicatorFixed.setVisible(false);

        }

        // Value 4 marks the paused view for onResume and onBackPressed.
        StatDef.fragment = 4;



    }

    /**
     * Paused-view copy of the position listener's work with its own clocks: at most once a second
     * it sends INFOTYPE 2, and every ten seconds INFOTYPE 5. It keeps the panel current while
     * m_positionListener is removed.
     */
    public void updateUserinfo(){

        if (System.currentTimeMillis() > mTimestampupdateui + 1000) {

            try {
                mNextDistance = getNextDistance(m_navigationManager);

                mKmleft = getDistanceLeft(m_navigationManager);
                mEta = getEta(m_navigationManager);
                mTimeleft = getTimeleft(m_navigationManager);
                m_navitrafficdelay = getTrafficdelay(m_navigationManager);
                m_speedlimit = getSpeedLimit(m_navigationManager);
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

                // A failure, such as bad stored coordinates, is logged, and the clock still
                // advances below.
                e.printStackTrace();
                Log.d("ActivityHereNaviTest", "NULL CURRENT ROAD NAME: ");
            }


            if (System.currentTimeMillis() > mTimestampupdateui1 + 10000) {

                try {
                    Intent mIntent1 = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                    mIntent1.putExtra("INFOTYPE", 5);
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

    /**
     * Resumes following: recenters at zoom 19 and tilt 70 with a bow animation, swaps back to the
     * custom marker and sets m_returningToRoadViewMode, so onMapTransformEnd switches to ROADVIEW
     * when the movement ends. Position and lane listeners are added back directly and the top
     * panel is shown again.
     */
    public void resumeRoadView() {

        mIspauseroadview = false;
        StatDef.showrecenterbutton = false;
        m_lastZoomLevelInRoadViewMode = 19.0;
        m_map.setCenter(PositioningManager.getInstance().getPosition().getCoordinate(),
                Map.Animation.BOW, m_lastZoomLevelInRoadViewMode, -1, 70);
        m_map.removeMapObject(m_positionIndicatorFixed);
        m_map.addMapObject(m_positionIndicatorFixed);
        m_positionIndicatorFixed.setVisible(true);
        m_mapFragment.getPositionIndicator().setVisible(false);
        m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
        m_returningToRoadViewMode = true;
        // Value 5 marks road view as resumed.
        StatDef.fragment = 5;
        NavigationManager.getInstance().addPositionListener(
                new WeakReference<>(m_positionListener));
        NavigationManager.getInstance()
                .addLaneInformationListener(new WeakReference<>(m_laneListener));
        Fragment fragment_left = getSupportFragmentManager().findFragmentByTag("topinfo");
        if (fragment_left != null) {
            getSupportFragmentManager().beginTransaction().show(fragment_left).commit();
        }

    }

    /**
     * Back is decided by state: an event panel closes first; running guidance asks to stop, in
     * task or search form; before guidance the start-trip screen asks to change destination, the
     * search and paused screens close without asking, state 10 returns to the search fragment, and
     * an open set-location fragment closes. super is not called, so in other states back does
     * nothing.
     */
    @Override
    public void onBackPressed() {

        String mAlertText = getResources().getString(R.string.stop_navigation);
        if (StatDef.fragment == 3){
            StatDef.fragment = 0;
            fm = getSupportFragmentManager();
            FragmentTransaction transaction;
            Fragment fragment_event = getSupportFragmentManager().findFragmentByTag("eventinfo");
            transaction = fm.beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
            if (fragment_event != null) {
                transaction.remove(fragment_event);
                transaction.commit();
            }
        } else if (StatDef.isnavistarted && !mIsonlynavy) {

            showDialogEndNavigationTask(mAlertText);

        }else if (StatDef.isnavistarted && mIsonlynavy) {

            showDialogEndNavigation(mAlertText);
            mRecyclerView.setVisibility(View.GONE);
            mIsGeoCompleteclicked = true;

        }else if (!StatDef.isnavistarted && mIsonlynavy && StatDef.fragment == 2) {
            showDialogChangeDestination(getResources().getString(R.string.change_destinationheader));
            mRecyclerView.setVisibility(View.GONE);
        }else if (!StatDef.isnavistarted && mIsonlynavy && StatDef.fragment == 0) {

            closeWithoutPopup();

        }else if (!StatDef.isnavistarted && mIsonlynavy && StatDef.fragment == 4) {

            closeWithoutPopup();

        } else if (!StatDef.isnavistarted && mIsonlynavy && StatDef.fragment == 10) {

            fm = getSupportFragmentManager();
            FragmentTransaction transaction;
            Fragment fragment_left = getSupportFragmentManager().findFragmentByTag("navionly");
            transaction = fm.beginTransaction();
            if (fragment_left == null) {

                mFragment = new FragmentOnlyNavi();
                transaction.replace(R.id.frame_container, mFragment, "navionly");
                transaction.addToBackStack("navionly");
            }else{
                transaction.replace(R.id.frame_container, fragment_left, "navionly");
                transaction.addToBackStack("navionly");
            }
            mIsSet = false;
            mItemtype = 0;
            StatDef.fragment = 0;
            transaction.commit();

        }else if (mIsSet == true) {
            mIsSet = false;
            fm = getSupportFragmentManager();
            FragmentTransaction transaction;
            Fragment fragment_sethomework = getSupportFragmentManager().findFragmentByTag("sethomework");
            if (fragment_sethomework != null) {
                transaction = fm.beginTransaction();
                transaction.remove(fragment_sethomework);
                transaction.commit();
            }
        }

    }

    /**
     * Calculates one fastest online route from start to destination for the vehicle in preferences
     * and draws it with a destination flag. In the router callback, success starts guidance
     * through Startnavi in task mode or shows FragmentStartNavi in search mode; on failure only
     * the truck type has a fallback.
     */
    public void createRoute(RouteWaypoint start,  RouteWaypoint destination, int routetype, Context context) {

        mCreateroutetype = routetype;
        // While mFirstpositionset is false, ICON is stored as 0.
        if (mFirstpositionset == false){
            tools.SaveIntProjectPreferences(mContext, "ICON", 0);
        }

        // Task mode shows the custom marker at the map center; search mode shows the SDK indicator
        // with its accuracy circle.
        if (!mIsonlynavy){

            m_positionIndicatorFixed.setCoordinate(m_map.getCenter());
            m_map.removeMapObject(m_positionIndicatorFixed);
            m_map.addMapObject(m_positionIndicatorFixed);
            m_positionIndicatorFixed.setVisible(true);

        }else {
            m_positionIndicatorFixed.setVisible(false);
            m_mapFragment.getPositionIndicator().setVisible(true);
            m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible( true );
        }
        Log.i("ActivityHereNavi", "start: " +mLat + " - " + mLng + "stop: " + mLat_to + " - " + mLng_to );

        CoreRouter mCoreRouter = new CoreRouter();
        /* Select routing ONLINE method */
        mCoreRouter.setConnectivity(CoreRouter.Connectivity.ONLINE);

        /* Create a RoutePlan */
        RoutePlan mRoutePlan = new RoutePlan();

        /* Remove any previous route from the map */
        m_map.removeMapObject(mMapRoute);
        RouteOptions mRouteOptions = new RouteOptions();

        if (mPrefs.getInt("PREF_MAPVEHICLETYPE",0) == 0 ) {

            // Stored as text; absent keys default to 2, 1.8, 5 and 3.5, and text that is not a
            // number makes Float.valueOf throw.
            mTruckheight  = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKHEIGHT","2"));
            mTruckwidth = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKWIDTH","1.8"));
            mTrucklenght = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKLENGTH","5" ));
            mTruckweight = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKWEIGHT","3.5" ));
            mRouteOptions.setTransportMode(RouteOptions.TransportMode.TRUCK);
            mRouteOptions.setTruckLength(mTrucklenght).setTruckHeight(mTruckheight)
                    .setTruckWidth(mTruckwidth).setTruckLimitedWeight(mTruckweight).setTruckTrailersCount(1);
            // NO_VIOLATIONS asks the router to avoid restricted roads; a route that still breaks
            // the options comes back as VIOLATES_OPTIONS, which the callback accepts.
            mRouteOptions.setTruckRestrictionsMode(RouteOptions.TruckRestrictionsMode.NO_VIOLATIONS);

        } else if (mPrefs.getInt("PREF_MAPVEHICLETYPE", 0) == 2) {
            mRouteOptions.setTransportMode(RouteOptions.TransportMode.BICYCLE);

        } else {
            mRouteOptions.setTransportMode(RouteOptions.TransportMode.CAR);
        }


        mRouteOptions.setHighwaysAllowed(true);
        mRouteOptions.setRouteType(RouteOptions.Type.FASTEST);

        // Both modes ask for one route; they differ only in the ISONLYNAVISTART value that onEnded
        // reads later.
        if (!mIsonlynavy) {

            mRouteOptions.setRouteCount(1);
            tools.SaveBooleanProjectPreferences(mContext, "ISONLYNAVISTART" , false);

        }else {

            tools.SaveBooleanProjectPreferences(mContext, "ISONLYNAVISTART" , true);
            mRouteOptions.setRouteCount(1);

        }

        DynamicPenalty mDynamicPenalty = new DynamicPenalty();
        mDynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);

        Image img = new Image();
        try {
            img.setImageResource(R.drawable.ic_arrivalnavi);
        } catch (IOException e) {
            Log.e("ActivityHereNavi", "Failed to create marker image");
        }
        // The old destination flag is removed before the new one is placed at the destination
        // waypoint's position.
        if (m_MyMapMarker != null)
            m_map.removeMapObject(m_MyMapMarker);
        m_MyMapMarker = new MapMarker(destination.getOriginalPosition(),img);
        m_map.addMapObject(m_MyMapMarker);

        mRoutePlan.removeAllWaypoints();
        mRoutePlan.addWaypoint(start);
        mRoutePlan.addWaypoint(destination);
        mRoutePlan.setRouteOptions(mRouteOptions);
        mCoreRouter.setDynamicPenalty(mDynamicPenalty);
        // Centers on the start's navigable position while the route is being computed.
        m_map.setCenter(mRoutePlan.getWaypoint(0).getNavigablePosition(), Map.Animation.NONE);

        // Start routing
        mCoreRouter.calculateRoute(mRoutePlan, new Router.Listener<List<RouteResult>, RoutingError>() {
            @Override
            public void onProgress(int i) {

            }

            // NONE and VIOLATES_OPTIONS both count as success; only the first result is used, so
            // an empty result list would throw at get(0).
            @Override
            public void onCalculateRouteFinished(List<RouteResult> _results, RoutingError _errorCode) {

                // If the route was calculated successfully
                if (_errorCode == RoutingError.NONE || _errorCode == RoutingError.VIOLATES_OPTIONS ) {
                    // Render the route on the map
                    if (_results.get(0).getRoute() != null) {

                        //Prefetch map
                        MapDataPrefetcher.getInstance().addListener(listner);
                        // Prefetches map data within 1000 m of the route.
                        MapDataPrefetcher.getInstance().fetchMapData(_results.get(0).getRoute(), 1000);
                        m_mapFragment.getMapGesture().addOnGestureListener(gestureListener, 100, true);


                        m_route = _results.get(0).getRoute();
                        m_map.setCenter(mRoutePlan.getWaypoint(0).getNavigablePosition(), Map.Animation.NONE);


                        // Adds the position listener so INFOTYPE 2 updates flow once guidance
                        // starts.
                        m_navigationManager.addPositionListener(
                                new WeakReference<>(m_positionListener));
                        RouteTta mRouteTta = m_route.getTtaIncludingTraffic(0);
                        mDuration = mRouteTta.getDuration();

                        // Example: 5400 s gives hh 1 and mm 30, so mTimeleft is "01:30" and
                        // mTriptime "01 h 30 min"; 2700 s gives "45". mStendi adds the duration to
                        // the current time in seconds and scales back to milliseconds for the ETA
                        // clock text.
                        int hh = mDuration / 3600;
                        int mm = ((mDuration) % 3600) / 60;
                        String mStendi = tools.getHHMM((mDuration + System.currentTimeMillis() / 1000) * 1000);
                        if (hh > 0) {
                            mTimeleft = String.format("%02d:%02d", hh, mm);
                        } else {
                            mTimeleft = String.format("%02d", mm);
                        }
                        mEta = mStendi;

                        int route = m_route.getLength();
                        // Both branches format kilometers with one decimal, e.g. 12345 m gives
                        // "12.3" and 820 m gives "0.8".
                        if (route >= 1000) {
                            mKmleft = String.format("%.1f",  (float)route / 1000);
                        } else {
                            mKmleft = String.format("%.1f",(float)route / 1000);
                        }
                        String mTriptime = String.format("%02d h %02d min", hh,mm);

                        // INFOTYPE 4 carries the route summary before guidance starts.
                        Intent broadcastIntent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                        broadcastIntent.putExtra("INFOTYPE", 4);
                        broadcastIntent.putExtra("DISTANCELEFT", mKmleft);
                        broadcastIntent.putExtra("ETA", mEta);
                        broadcastIntent.putExtra("TIMELEFT", mTimeleft);
                        localBroadcastManager.sendBroadcast(broadcastIntent);

                        mRouteTta.getDetails();

                        mMapRoute = new MapRoute(_results.get(0).getRoute());
                        mMapRoute.setManeuverNumberVisible(true);
                        mMapRoute.isTrafficEnabled();
                        m_map.addMapObject(mMapRoute);
                        m_geoBoundingBox = _results.get(0).getRoute().getBoundingBox();

                        // Task mode starts guidance right away; search mode shows
                        // FragmentStartNavi with the length in meters, destination, vicinity and
                        // trip time, and hides the keyboard.
                        if (!mIsonlynavy){

                            Startnavi();

                        } else {
                            int kmleft = m_route.getLength();
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("TRIPLENGTH", kmleft);
                            mBundle.putString("TRIPDEST", mDestinationtrip);
                            mBundle.putString("TRIPVICINITY", mVicinitytrip);
                            mBundle.putString("TRIPDURATION", mTriptime);
                            FragmentTransaction transaction = fm.beginTransaction();
                            getSupportFragmentManager().findFragmentByTag("startnavi");
                            mFragment = new FragmentStartNavi();
                            mFragment.setArguments(mBundle);

                            transaction.replace(R.id.frame_container, mFragment, "startnavi");
                            transaction.addToBackStack("STARTNAVI");
                            transaction.commit();

                            View currentfocus =getCurrentFocus();
                            if (currentfocus != null) {
                                InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(currentfocus.getWindowToken(), 0);
                            }


                        }
                    } else {
                        Toast.makeText(mContext,
                                "Error:route results returned is not valid",
                                Toast.LENGTH_LONG).show();
                    }
                    // Traffic updates are requested for the drawn route whenever routing counted
                    // as success.
                    m_trafficupdater = TrafficUpdater.getInstance();
                    m_trafficupdater.enableUpdate(true);
                    m_trafficupdater.request(mMapRoute.getRoute(),
                            new TrafficUpdater.Listener() {
                                @Override
                                public void onStatusChanged(TrafficUpdater.RequestState _requestStatus) {
                                }
                            });

                    _results.size();
                } else {
                    // The failure fallback applies only to trucks and only when all four
                    // coordinates are non-zero. Type 10 from the new-destination broadcast shows
                    // the unreachable dialog, stops following and returns to search mode; other
                    // types hand the REST query from buildUrlRequest to RouteDetailsTask.
                    if (mPrefs.getInt("PREF_MAPVEHICLETYPE", 0) == 0) {
                        String mUrl = buildUrlRequest();
                        if (mLng_to != 0 && mLat_to != 0 && mLat != 0 && mLng != 0) {
                            if (mCreateroutetype == 10) {
                                mCreateroutetype = 1;
                                String mNowayText = getResources().getString(R.string.nowaydestination);
                                showDialogNowayDestination(mNowayText);
                                if (m_navigationManager.getRunningState() == NavigationManager.NavigationState.RUNNING) {
                                    m_navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
                                }
                                mIsonlynavy = true;
                                m_map.removeMapObject(mMapRoute);
                                mIsGeoCompleteclicked = true;
                                m_map.removeMapObject(mMapRoute);
                                m_map.removeMapObject(m_MyMapMarker);
                                GeoCoordinate newcenter = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
                                m_map.setCenter(newcenter, Map.Animation.NONE);
                                fm = getSupportFragmentManager();
                                Fragment fragment_left = getSupportFragmentManager().findFragmentByTag("navionly");
                                FragmentTransaction transaction = fm.beginTransaction();
                                if (fragment_left == null) {

                                    mFragment = new FragmentOnlyNavi();
                                    transaction.replace(R.id.frame_container, mFragment, "navionly");
                                    transaction.addToBackStack("navionly");
                                }else{
                                    transaction.replace(R.id.frame_container, fragment_left, "navionly");
                                    transaction.addToBackStack("navionly");
                                }
                                transaction.commit();
                            } else {
                                new RouteDetailsTask(mContext, mUrl, "", 4, "").execute(new String[0]);
                            }
                        }
                    }
                }

            }
        });
    }
    /**
     * Builds a HERE routing REST query for the fastest truck route between mLat/mLng and
     * mLat_to/mLng_to with the truck dimensions from the last createRoute. Coordinates are cast to
     * float, which keeps about seven significant digits; an example waypoint part is
     * "&waypoint0=geo!52.52,13.405".
     */
    private String buildUrlRequest() {
        String baseURL = "https://route.api.here.com/routing/7.2/calculateroute.json?";
        String app_id, app_code, vehicletype, truckheight, truckwidth, trucklenght, limittrucksweight;
        String startpoint, endpoint;

        app_id = "app_id=YOUR_APP_ID";
        app_code = "&app_code=YOUR_APP_CODE";
        vehicletype = "&mode=fastest;truck";

        startpoint = String.format("&waypoint0=geo!%s,%s", (float) mLat, (float) mLng);
        endpoint = String.format("&waypoint1=geo!%s,%s",  (float) mLat_to, (float) mLng_to);

        truckheight = String.format("&height=%s", mTruckheight);
        truckwidth = String.format("&width=%s", mTruckwidth);
        trucklenght = String.format("&length=%s", mTrucklenght);
        limittrucksweight = String.format("&limitedweight=%s", mTruckweight);

        return (baseURL  + app_id + app_code + vehicletype + startpoint + endpoint + truckwidth + truckheight + trucklenght + limittrucksweight + "&truckRestrictionPenalty=soft" +"&routeattributes=notes&maneuverattributes=notes"   );


    }

    // ----------------------------------------------------------------------------------------------
    private void startNavigation(Route route) {
        // Starts guidance on the given route. The summary is broadcast and saved, flags are set,
        // audio and voice are configured, and the NavigationManager listeners are added before
        // startNavigation so the first events reach them; road view is switched on last. Task mode
        // first runs the daily map update check.
        if (!mIsonlynavy) {
            CheckMapUpdate();
        }
        // The route is serialized in the background for onSaveInstanceState; mSerializedroute
        // keeps its previous value until the callback runs.
        Route.serializeAsync(route, new Route.SerializationCallback() {
            @Override
            public void onSerializationComplete(Route.SerializationResult result) {
                mSerializedroute = result.data;
            }
        });
        Intent intentUpdateroute = new Intent("com.belbelor.UPDATEROUTE_ACTION");
        intentUpdateroute.putExtra("INFOTYPE", 4);
        intentUpdateroute.putExtra("DISTANCELEFT", mKmleft);
        intentUpdateroute.putExtra("ETA", mEta);
        intentUpdateroute.putExtra("TIMELEFT", mTimeleft);
        tools.SaveProjectPreferences(mContext, "ETA", mEta);
        tools.SaveProjectPreferences(mContext, "DISTANCELEFT", mKmleft);
        tools.SaveProjectPreferences(mContext, "TIMELEFT", mTimeleft);
        tools.SaveIntProjectPreferences(mContext, "ICON", 0);
        localBroadcastManager.sendBroadcast(intentUpdateroute);
        StatDef.isnavistarted = true;
        mIstopfragmentactive = true;
        // In search mode the custom marker replaces the SDK indicator that search mode showed
        // before.
        if (mIsonlynavy) {
            m_positionIndicatorFixed.setCoordinate(m_map.getCenter());
            m_map.addMapObject(m_positionIndicatorFixed);
            m_positionIndicatorFixed.setVisible(true);
            m_mapFragment.getPositionIndicator().setVisible(false);
            m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
        }
        // PREF_VOLUME on gives volume 0.5 and off mutes; handleSound changes it later.
        if ((mPrefs.getBoolean("PREF_VOLUME", true))) {
            m_navigationManager.getAudioPlayer().setVolume((float) 0.5);
        } else {
            m_navigationManager.getAudioPlayer().setVolume((float) 0.0);
        }
        // Uses the local catalog when it lists packages, otherwise downloads it and picks a voice
        // in the download callback.
        VoiceCatalog voiceCatalog = VoiceCatalog.getInstance();

            List<VoicePackage> voicePackages = voiceCatalog.getCatalogList();
            if (voicePackages.size() > 0) {
                Log.d("ActivityHereNavi", "Language: " + Locale.getDefault().getCountry());
                setVoiceSkin(voicePackages, voiceCatalog);
            } else {
                downloadVoiceCatalog();
            }

        m_navigationManager.stopSpeedWarning ();
            m_trafficwarner.init();
            m_trafficwarner.start();
            TrafficWarner.getNotificationOnRoute();
        // Audio is limited to GPS, route and maneuver events.
        m_navigationManager.setEnabledAudioEvents(EnumSet.of(NavigationManager.AudioEvent.GPS,
                NavigationManager.AudioEvent.ROUTE, NavigationManager.AudioEvent.MANEUVER));
        m_navigationManager.stopSpeedWarning ();
        m_navigationManager.addManeuverEventListener(new WeakReference<>(m_maneuverListener));
        m_navigationManager.addNewInstructionEventListener(new WeakReference<>(instructListener));
        m_navigationManager.addGpsSignalListener(new WeakReference<>(m_gpssignalListener));
        m_navigationManager.addRerouteListener(new WeakReference<>(m_rerouteListener));
        NavigationManager.getInstance().addTruckRestrictionListener( new WeakReference<>(truckRestrictionListener));
        NavigationManager.getInstance().startNavigation(route);
        NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
    } //------ END START NAVIGATION -------------------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Shows the description for five seconds; the timer and the cancel button both hide the
     * spinner and dismiss the dialog.
     */
    private void showViolatesOptionsDialog(String mDescription) {
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_navirouteviolates);
        TextView header = npDialog.findViewById(R.id.dialog_title_right);
        final TextView confirmation = npDialog.findViewById(R.id.dialog_title1);
        confirmation.setText(mDescription);
        final Button setButton = npDialog.findViewById(R.id.setBtn);
        final Button cancelButton = npDialog.findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fr_spinner.setVisibility(View.GONE);
                npDialog.dismiss();
            }
        });
        npDialog.show();
        // Closes the dialog automatically after five seconds
        new CountDownTimer(5000, 100) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                fr_spinner.setVisibility(View.GONE);
                npDialog.dismiss();
            }
        }.start();
    } //----- END SHOW VIOLATES DLG -----------------------------------------------------------------------------------------------------------------------------------------------
    /**
     * Same auto-closing layout, with the new destination's label and road name taken from StatDef.
     */
    private void  showNewDestinationDialog(String mDescription) {
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_navirouteviolates);
        TextView header = npDialog.findViewById(R.id.dialog_title_right);
        final TextView confirmation = npDialog.findViewById(R.id.dialog_title1);
        final TextView confirmationtxt = npDialog.findViewById(R.id.confirmtxt);
        confirmationtxt.setText("New allowed destination is: \n"+ StatDef.LABELNEWDEST+"\n"+StatDef.MAPPEDROADNAMENEWDEST);
        confirmation.setText(mDescription);
        final Button setButton = npDialog.findViewById(R.id.setBtn);
        final Button cancelButton = npDialog.findViewById(R.id.CancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fr_spinner.setVisibility(View.GONE);
                npDialog.dismiss();
            }
        });
        npDialog.show();
        // Closes the dialog automatically after five seconds
        new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
                fr_spinner.setVisibility(View.GONE);
                npDialog.dismiss();
            }
        }.start();
    } //---- END SHOW NEW DESTINATION DLG ---------------------------------------------------------------------------------


    /**
     * Collects road, next-road, exit and icon data from a maneuver, each getter guarded so an
     * unavailable value becomes "" and the rest continue, then broadcasts INFOTYPE 1 and saves the
     * same values to project preferences.
     */
    private void testUpdateManeuver(Maneuver maneuver) {
        m_exitnumber = "";
        m_exitnumber = "";
        Signpost signpost = maneuver.getSignpost();
        final String EXIT = getResources().getString(R.string.road_exit);
        try {
            m_maneuveridx = maneuver.getIcon().value();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("ActivityHereNaviTest", "Get icon exception");
        }
        try {
            m_roadnumber = maneuver.getRoadNumber();
        } catch (Exception e) {
            m_roadnumber = "";
            e.printStackTrace();
        }
        try {
            m_roadname = maneuver.getRoadName();
            // A non-empty road name gets the road number appended, e.g. "Main St" and "B5" give
            // "Main St B5"; the positioning road name below can still replace it.
            if (!m_roadname.isEmpty())
                m_roadname = m_roadname.concat(" " + m_roadnumber);
        } catch (Exception e) {
            m_roadname = "";
            e.printStackTrace();
        }
        try {
            m_nextroadnumber = maneuver.getNextRoadNumber();
        } catch (Exception e) {
            m_nextroadnumber = "";
            e.printStackTrace();
        }
        try {
            m_nextroadname = maneuver.getNextRoadName();
            // An empty next-road name falls back to the next road number.
            if (m_nextroadname.isEmpty()) {
                m_nextroadname = m_nextroadnumber;
            }
        } catch (Exception e) {
            m_nextroadname = "";
            e.printStackTrace();
        }
        m_nextroadnumber.isEmpty();
        try {
            m_nextdistance = (int) NavigationManager.getInstance().getNextManeuverDistance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            m_exittext = signpost.getExitDirections().get(0).getText();
        } catch (Exception e) {
            m_exittext = "";
            e.printStackTrace();
        }
        try {
            m_exitnumber = signpost.getExitNumber();
        } catch (Exception e) {
            m_exitnumber = "";
            e.printStackTrace();
        }
        String action = " ";
        try {
            action = maneuver.getAction().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("ActivityHereNaviTest", "ACTION: " + action);

        if (m_exittext.isEmpty()) {
            Log.d("ActivityHereNaviTest", "EXITTEXT EMPTY");
        }
        if (m_exitnumber.isEmpty()) {
            Log.d("ActivityHereNaviTest", "EXITNUMBER EMPTY");
        }
        // Next-road label: with no exit text and no exit number it stays as is; an exit number of
        // one or two characters gives EXIT, the number, a space and the text; otherwise the
        // number, a space and the text, e.g. "123" gives "123 " plus the text, and an empty number
        // with a text gives " " plus the text.
        if(m_exittext.isEmpty()&&m_exitnumber.isEmpty())
        {
            m_nextroadname.concat(" " + m_nextroadnumber);
        }
        else if(m_exitnumber.length()<3&&!m_exitnumber.equals(""))
            {
            m_nextroadname = "";
            m_nextroadname = m_nextroadname.concat(EXIT+m_exitnumber).concat(" " + m_exittext);
            }
        else {
            m_nextroadname = m_exitnumber.concat(" " + m_exittext);
        }

        try {
            // The current road name from positioning overrides the maneuver's road name when it
            // can be read.
            m_roadname = m_positionManager.getRoadElement().getRoadName().toString();
        }
            catch (Exception e) {
            e.printStackTrace();
        }


        Intent intentUpdateroute = new Intent("com.belbelor.UPDATEROUTE_ACTION");
        intentUpdateroute.putExtra("INFOTYPE", 1);
        intentUpdateroute.putExtra("ROADNUMBER", m_roadnumber);
        intentUpdateroute.putExtra("ROADNAME", m_roadname);
        intentUpdateroute.putExtra("NEXTROADNUMBER", m_nextroadnumber);
        intentUpdateroute.putExtra("NEXTROADNAME", m_nextroadname);
        intentUpdateroute.putExtra("EXITTEXT", m_exittext);
        intentUpdateroute.putExtra("EXITNUMBER", m_exitnumber);
        intentUpdateroute.putExtra("ICON", m_maneuveridx);
        localBroadcastManager.sendBroadcast(intentUpdateroute);

        tools.SaveProjectPreferences(mContext, "ROADNUMBER", m_roadnumber);
        tools.SaveProjectPreferences(mContext, "ROADNAME", m_roadname);
        tools.SaveProjectPreferences(mContext, "NEXTROADNUMBER", m_nextroadnumber);
        tools.SaveProjectPreferences(mContext, "NEXTROADNAME", m_nextroadname);
        tools.SaveProjectPreferences(mContext, "EXITTEXT", m_exittext);
        tools.SaveProjectPreferences(mContext, "EXITNUMBER", m_exitnumber);
        tools.SaveIntProjectPreferences(mContext, "ICON", m_maneuveridx);
    } //--END TEST UPDATE MANEUV

    /**
     * Formats the distance to the next maneuver. Values of 2,000,000,000 or more, which includes
     * the Integer.MAX_VALUE the cast clamps to, give "". Above 1000 m it shows kilometers with one
     * decimal, e.g. 1500 gives "1.5 km"; up to 1000 m it rounds down to 10 m, e.g. 437 gives "430
     * m" and 1000 gives "1000 m"; negative values show "0 m".
     */
    public String getNextDistance(NavigationManager m_navigationManager) {
        String nextDistance = "";
        int number = (int) m_navigationManager.getNextManeuverDistance();
        if (number >= 2000000000)
            return "";
        else if (number > 1000) {
            float mfl_distance = m_navigationManager.getNextManeuverDistance() / 1000f;
            mDistunit = " km";
            nextDistance = String.format("%.1f", (mfl_distance)).concat(mDistunit);
            mNextDistance = String.format("%.1f", (mfl_distance)).concat(mDistunit);
        } else {
            int mfl_distance = number;
            mDistunit = " m";
            if (mfl_distance < 0)
                mfl_distance = 0;
            nextDistance = Integer.toString(mfl_distance / 10 * 10).concat(mDistunit);
            mNextDistance = Integer.toString(mfl_distance / 10 * 10).concat(mDistunit);
        }
        return nextDistance;
    }

    /**
     * Distance to destination as kilometers text without a unit, also stored in mKmleft. Above
     * 1000 m, 2345 gives "2.3"; from 110 to 1000 m, 480 gives "0.5"; under 100 m gives "0"; 100 to
     * 109 m gives "", as does 2,000,000,000 or more.
     */
    public String getDistanceLeft(NavigationManager m_navigationManager) {
        int number = (int) (m_navigationManager.getDestinationDistance());
        if (number >= 2000000000)
            return "";
        else if (number > 1000) {
            float mfl_distance = number / 1000f;
            mKmleft = (String.format("%.1f", (mfl_distance)));
        } else if (number >= 110) {
            int mfl_distance = number;
            mKmleft = (String.format("%.1f", (mfl_distance) / 1000f));
        } else if (number < 100) {
            mKmleft = "0";
        } else
            return "";
        return mKmleft;
    }

    /**
     * Arrival clock time as "HH:mm" when the traffic-aware ETA lies after now minus 86,400 ms,
     * about 86 seconds; otherwise "".
     */
    public String getEta(NavigationManager m_navigationManager) {
        String mEta = "";
        Date baseDate = new Date(System.currentTimeMillis() - 86400);
        if (m_navigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL).after(baseDate)) {
            Date etaDate = m_navigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL);
            SimpleDateFormat etasdf = new SimpleDateFormat("HH:mm");
            mEta = etasdf.format(etaDate);
        }
        Log.d("ActivityHereNaviTest", "ETA: " + mEta);
        return mEta;
    }

    /**
     * Same ETA check; the text comes from tools.getDiffDate between the ETA and now.
     */
    public String getTimeleft(NavigationManager m_navigationManager) {
        // Time left to destination
        String mTimeleft="";
        Date nowDate = new Date(System.currentTimeMillis());
        Date baseDate = new Date(System.currentTimeMillis() - 86400);
        if (m_navigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL).after(baseDate)) {
            Date etaDate = m_navigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL);
            mTimeleft = tools.getDiffDate(etaDate, nowDate);
        }
        return mTimeleft;
    }

    /**
     * Delay in whole minutes: the travel time with OPTIMAL traffic minus the travel time with
     * traffic disabled, divided by 60, e.g. 1500 s and 1200 s give "5"; a negative difference
     * gives a negative number.
     */
    public String getTrafficdelay(NavigationManager m_navigationManager){
        String mTrafficdelay="";
        Date baseDate = new Date(System.currentTimeMillis() - 86400);
        if (m_navigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL).after(baseDate)) {
            mTrafficdelay=Integer.toString(((m_navigationManager.getTta(Route.TrafficPenaltyMode.OPTIMAL, true).getDuration()) - (m_navigationManager.getTta(Route.TrafficPenaltyMode.DISABLED, true).getDuration()))/60);
        }
        return mTrafficdelay;
    }
    /**
     * Speed limit of the current road in km/h, e.g. 13.89 m/s gives about 50.0; no road element
     * leaves 0.0.
     */
    public float getSpeedLimit(NavigationManager m_navigationManager){
        float speed_limit = (float) 0.0;
        try{
        speed_limit = (m_positionManager.getRoadElement().getSpeedLimit()) * 3600.0f / 1000.0f; // m/s to km/h
        }catch (Exception e){e.printStackTrace(); }
        return speed_limit;
    }

    /**
     * Any positive km/h shows the moving arrow and hides the GPS icon; 0 or less shows the stopped
     * icon.
     */
    private void setMarkerIcon(int iStringris) {
        tools.timeStampTZmillisec(Long.toString(System.currentTimeMillis()));

        if (iStringris > 0) {
            Image arrowimg = new Image();
            try {
                arrowimg.setImageResource(R.drawable.arrownavit5);
                m_positionIndicatorFixed.setIcon(arrowimg);
                imggpsstatus.setVisibility(View.GONE);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Image arrowimg = new Image();
            try {
                arrowimg.setImageResource(R.drawable.navistop3);
                m_positionIndicatorFixed.setIcon(arrowimg);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void removeMarker(){
        m_map.removeMapObject(m_positionIndicatorFixed);
    }


    /**
     * Downloads the voice catalog and, when it lists packages, picks a voice through setVoiceSkin;
     * a failed download only shows a toast.
     */
    private void downloadVoiceCatalog() {
        final VoiceCatalog voiceCatalog = VoiceCatalog.getInstance();
        voiceCatalog.downloadCatalog(new VoiceCatalog.OnDownloadDoneListener() {
            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if (error != VoiceCatalog.Error.NONE) {
                    Toast.makeText(mContext, "Failed to download catalog", Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(mContext, "Catalog downloaded", Toast.LENGTH_LONG).show();
                    List<VoicePackage> voicePackages = voiceCatalog.getCatalogList();
                    if (voicePackages.size() > 0) {
                        setVoiceSkin(voicePackages, voiceCatalog);
                    }
                }
            }
        });
    }
    /**
     * Picks the voice package whose MARC code matches the default country's code from tools. Among
     * matches, a text-to-speech package wins over a recorded one, and within each kind the last
     * match wins; one specific recorded id is remapped to another. The skin is applied at once
     * when stored locally, or after a successful download.
     */
    public  void setVoiceSkin(List<VoicePackage> voicePackages, final VoiceCatalog voiceCatalog){
        String mMarc = tools.getMarcCodeFromCountryDefault();
        for (VoicePackage vp : voicePackages) {
            if(vp.getMarcCode().compareToIgnoreCase(mMarc) == 0) {
                if(vp.isTts()) {
                    idtts = vp.getId();
                }else
                    idrecorded = vp.getId();
            }
        }
        // If TTS not found install recorded voice
        if (idtts==-1){
            // Loading RECORDED VOICE
            if(idrecorded==18101L) {
                idrecorded=18000L;
            }
            id = idrecorded;
         }else
            id = idtts;
        // Downloads only when the skin is not already on the device.
        if(!voiceCatalog.isLocalVoiceSkin(id)){
            voiceCatalog.downloadVoice(id, new VoiceCatalog.OnDownloadDoneListener() {
                @Override
                public void onDownloadDone(VoiceCatalog.Error error) {
                    if (error == VoiceCatalog.Error.NONE) {
                        Log.d("ActivityHereNavi","Dwl voice OK");
                        m_navigationManager.getVoiceGuidanceOptions().setVoiceSkin(voiceCatalog.getLocalVoiceSkin(id));
                    }
                    Log.d("ActivityHereNavi","Dwl voice ERROR");
                }
            });
        }else{
            m_navigationManager.getVoiceGuidanceOptions().setVoiceSkin(voiceCatalog.getLocalVoiceSkin(id));
            Log.d("ActivityHereNavi","VOICE IS LOCAL");
        }

    }

    /**
     * Sends an auto-suggest request around the map center for a non-empty query; without internet
     * the same request runs offline. A null or empty query, a cleared flag or a map not yet ready
     * sends nothing, but mQuerystring is still updated.
     */
    public void handleSearchDestination(String mQuerystr) {
        this.mQuerystring = mQuerystr;
        if (mQuerystr != null) {
            boolean isinternet = tools.IsInternet(mContext);
            if (isinternet) {
                if (!(mQuerystr.isEmpty()) && mIsGeoCompleteclicked && m_map != null) {
                    TextAutoSuggestionRequest request = new TextAutoSuggestionRequest(mQuerystr).setSearchCenter(m_map.getCenter());
                    request.execute(AutoSuggestionQueryListener);
                }
            } else if (!(mQuerystr.isEmpty()) && mIsGeoCompleteclicked && m_map != null) {
                TextAutoSuggestionRequest request = new TextAutoSuggestionRequest(mQuerystr).setSearchCenter(m_map.getCenter());
                request.setConnectivity(Request.Connectivity.OFFLINE);
                request.execute(AutoSuggestionQueryListener);
            }
        }
    } //--- END HANDLE SEARCH DEST ----------

    /**
     * Geocodes free text within 200,000 m (200 km) of the last valid position, or of the stored
     * coordinates when there is none, asking for up to 30 results; GeocodeListener routes a single
     * hit or lists several.
     */
    private void triggerGeocodeRequest(String query) {
        GeoCoordinate lastKnownCoord;
        PositioningManager portoItomakr = PositioningManager.getInstance();
        GeoPosition coooord = portoItomakr.getLastKnownPosition();
        if (coooord != null && coooord.isValid())
            lastKnownCoord = new GeoCoordinate(coooord.getCoordinate());
        else {
            mLat = Double.parseDouble(StatDef.timesheetArray[7]);
            mLng = Double.parseDouble(StatDef.timesheetArray[8]);
            lastKnownCoord = new GeoCoordinate(mLat, mLng);
            Log.d("ActivityHereNaviTest", "Lat: " + mLat + " lng: " + mLng);
        }
        GeocodeListener listener = new GeocodeListener();
        GeocodeRequest request = new GeocodeRequest(query);
        request.setSearchArea(lastKnownCoord, 200000);
        request.setCollectionSize(30);
        request.execute(listener);
        ErrorCode lastError = ErrorCode.NONE;

    }

    public void startnavi() {
        if (m_route != null) {
            startNavigation(m_route);
        }
    }
    public void handleTrafficlayer(int i){
        if(i == 1){
            m_map.setTrafficInfoVisible(true);
         }
        else{
            m_map.setTrafficInfoVisible(false);
        }
    }
    /**
     * 1 mutes and any other value restores 0.5, the level startNavigation uses when PREF_VOLUME is
     * on.
     */
    public void handleSound(int i){

        if(i == 1){
            m_navigationManager.getAudioPlayer().setVolume((float) 0.0);

        }else{
            m_navigationManager.getAudioPlayer().setVolume((float) 0.5);

        }
    }

    /**
     * Task-mode stop: after confirmation it leaves road view, removes the route and listeners,
     * stops guidance and the foreground service, finishes and returns to the task details screen.
     */
    private void showDialogEndNavigationTask(String st) {

        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_stopnavitask);

        TextView dlg_title = (TextView) npDialog.findViewById(R.id.dialog_title_right);

        TextView dlg_title1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
        dlg_title1.setText(getResources().getString(R.string.stop_navigationheader).toString());


        Button yesButton = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelButton = (Button) npDialog.findViewById(R.id.CancelButton_Navi);
        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                m_navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
                m_map.removeMapObject(mMapRoute);

                StatDef.isnavistarted = false;
                mIstopfragmentactive = false;

                // Remove listener

                NavigationManager.getInstance().removePositionListener(
                        m_positionListener);
                m_mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
                m_map.removeTransformListener(onTransformListener);

                PositioningManager.getInstance().removeListener(mapPositionHandler );
                NavigationManager.getInstance().removeTrafficRerouteListener( trafficRerouteListener );
                NavigationManager.getInstance().removeTruckRestrictionListener( truckRestrictionListener );

                NavigationManager.getInstance().removeRerouteListener(m_rerouteListener);


                m_navigationManager.stop();
                stopForegroundNaviService();
                System.gc();
                finish();
                Intent intent = new Intent(mContext, ActivityTaskDetails.class);
                // Back to the task details that started navigation, not a new one without its task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                npDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });

        npDialog.show();

    }

    /**
     * Task-mode stop on arrival, called from onEnded: the same teardown as the confirmed stop
     * dialog minus the gesture and transform listener removal, then back to task details.
     */
    public void autostopnavifromtask() {
        m_navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);

        StatDef.isnavistarted = false;
        mIstopfragmentactive = false;

        // Remove listener

        NavigationManager.getInstance().removePositionListener(
                m_positionListener);
        PositioningManager.getInstance().removeListener(mapPositionHandler );
        NavigationManager.getInstance().removeTrafficRerouteListener( trafficRerouteListener );
        NavigationManager.getInstance().removeTruckRestrictionListener( truckRestrictionListener );

        NavigationManager.getInstance().removeRerouteListener(m_rerouteListener);


        m_navigationManager.stop();
        stopForegroundNaviService();
        System.gc();
        finish();
        Intent intent = new Intent(mContext, ActivityTaskDetails.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    /**
     * True when a saved row has exactly this name and address.
     */
    public boolean isInDatabase(Context c, String name , String address) {
        boolean b = false;
        String[] columnsLoc = {
                "_id",
                "herelocationname",
                "herelocationaddress",
                "herelocationlat",
                "herelocationlng",
                "herelocationdist",
                "herelocationdistlong",
                "herelocationtype",


        };

        String where = "herelocationname =? AND herelocationaddress =?";
        String[] whereArgs = { name, address };
        Cursor constCursor = getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_HERELOC, columnsLoc, where, whereArgs,
                null);
        if  (constCursor.getCount() > 0) {
            b = true;
        }
        constCursor.close();
        return b;
    }



    /**
     * _id of the first row with this name and address, or 0 when there is none; callers treat 0 as
     * absent.
     */
    public int hasIdxDatabase(Context c, String name , String address) {
        int idx = 0;
        String[] columnsLoc = {
                "_id",
                "herelocationname",
                "herelocationaddress",
                "herelocationlat",
                "herelocationlng",
                "herelocationdist",
                "herelocationdistlong",
                "herelocationtype",


        };

        String where = "herelocationname =? AND herelocationaddress =?";
        String[] whereArgs = { name, address };
        Cursor constCursor = getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_HERELOC, columnsLoc, where , whereArgs,
                null);
        if  (constCursor.getCount() > 0) {
            constCursor.moveToNext();
            idx = constCursor.getInt(constCursor.getColumnIndex("_id"));
        }
        constCursor.close();
        return idx;
    }

    /**
     * Inserts a destination row unless one with the same name and address exists; an insert
     * failure is only logged.
     */
    public void InsertLastLocation(Context c, String name ,  String address, Double lat, Double lng, Double distancelong, String distance, int type) {
        boolean exists = false;
        exists = isInDatabase(c , name  , address);
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put("herelocationname", name);
            values.put("herelocationaddress", address);
            values.put("herelocationlat", lat);
            values.put("herelocationlng", lng);
            values.put("herelocationdist", distance);
            values.put("herelocationdistlong", distancelong);
            values.put("herelocationtype", type);

            try {
                c.getContentResolver().insert(
                        BelbeLorContentProvider.CONTENT_URI_HERELOC, values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes the drawn route, doing nothing before the map exists.
     */
    public void removeRoute() {
        if (m_map != null) {
            m_map.removeMapObject(mMapRoute);
        }
    }

    /**
     * Search-mode stop: after confirmation it stops guidance but keeps the activity, resets the
     * marker icon, removes listeners, re-centers in road view through setCenterUpdateNaviOnly and
     * shows the search fragment.
     */
    private void showDialogEndNavigation(String st) {

        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_stopnavi);

        TextView dlg_title = (TextView) npDialog.findViewById(R.id.dialog_title_right);
         TextView dlg_title1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
        dlg_title1.setText(st);


        Button yesButton = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelButton = (Button) npDialog.findViewById(R.id.CancelButton_Navi);
        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                m_navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
                m_map.removeMapObject(mMapRoute);
                m_navigationManager.stop();
                StatDef.isnavistarted = false;
                mIstopfragmentactive = false;

                if (opened) {
                    rl_laneinfo.startAnimation(animate);
                 }
                suggested.clear();
                Image image = new Image();
                try {
                    image.setImageResource(R.drawable.navistop3);
                    m_positionIndicatorFixed.setIcon(image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Remove listener

                m_navigationManager.removePositionListener(
                        m_positionListener);
                m_mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
                NavigationManager.getInstance().removeTrafficRerouteListener( trafficRerouteListener );
                NavigationManager.getInstance().removeTruckRestrictionListener( truckRestrictionListener );

                NavigationManager.getInstance().removeRerouteListener(m_rerouteListener);
                setCenterUpdateNaviOnly();
                fm = getSupportFragmentManager();
                Fragment frag = getSupportFragmentManager().findFragmentByTag("navionly");
                FragmentTransaction ft = fm.beginTransaction();
                if (frag != null) {
                    ft.replace(R.id.frame_container,  frag, "navionly");
                    ft.addToBackStack("navionly");
                    ft.commit();
                } else {
                    mFragment = new FragmentOnlyNavi();

                    ft.replace(R.id.frame_container, mFragment, "navionly");
                    ft.addToBackStack("navionly");
                    ft.commit();
                }
                npDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });

        npDialog.show();

    }
    /**
     * Teardown used by the toolbar's close path, which calls finish itself: clears flags, removes
     * listeners, and stops guidance and the foreground service.
     */
    public void stopservice() {
        m_map.removeMapObject(mMapRoute);
        StatDef.isnavistarted = false;
        mIstopfragmentactive = false;

        // Remove listener

        NavigationManager.getInstance().removePositionListener(
                m_positionListener);
        m_mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
        m_map.removeTransformListener(onTransformListener);

        PositioningManager.getInstance().removeListener(mapPositionHandler );

        m_navigationManager.stop();
        stopForegroundNaviService();
        System.gc();
    }

    /**
     * Confirm-and-close dialog: on yes it tears down like stopservice and finishes the activity.
     */
    public void showDialogEndNavi(String st) {

        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_stopnavi);



        TextView dlg_title = (TextView) npDialog.findViewById(R.id.confirmtxt);
        dlg_title.setText(getResources().getString(R.string.closenavi));
        TextView dlg_title1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
        dlg_title1.setText(st);


        Button yesButton = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelButton = (Button) npDialog.findViewById(R.id.CancelButton_Navi);
        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                m_map.removeMapObject(mMapRoute);
                StatDef.isnavistarted = false;
                mIstopfragmentactive = false;

                // Remove listener

                NavigationManager.getInstance().removePositionListener(
                        m_positionListener);
                m_mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
                m_map.removeTransformListener(onTransformListener);

                PositioningManager.getInstance().removeListener(mapPositionHandler );

                m_navigationManager.stop();
                stopForegroundNaviService();
                System.gc();
                finish();

                npDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });

        npDialog.show();

    }
    /**
     * Same teardown as stopservice followed by finish, with no dialog; onBackPressed uses it from
     * the search and paused screens.
     */
    private void closeWithoutPopup() {
        m_map.removeMapObject(mMapRoute);
        StatDef.isnavistarted = false;
        mIstopfragmentactive = false;
        NavigationManager.getInstance().removePositionListener(
                m_positionListener);
        m_mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
        m_map.removeTransformListener(onTransformListener);

        PositioningManager.getInstance().removeListener(mapPositionHandler );
        m_navigationManager.stop();
        stopForegroundNaviService();
        System.gc();
        finish();
    }

    /**
     * Back from the start-trip screen: on confirmation it removes the route and destination flag,
     * centers on the last position and shows the search fragment again.
     */
    private void showDialogChangeDestination(String st) {

        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_stopnavi);
        TextView dlg_title = (TextView) npDialog.findViewById(R.id.confirmtxt);
        dlg_title.setText(getApplicationContext().getResources().getString(R.string.searchnewdestination));
        TextView dlg_title1 = (TextView) npDialog.findViewById(R.id.dialog_title1);
        dlg_title1.setText(st);


        Button yesButton = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelButton = (Button) npDialog.findViewById(R.id.CancelButton_Navi);
        yesButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (m_navigationManager.getRunningState() == NavigationManager.NavigationState.RUNNING) {
                    m_navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
                }

                m_map.removeMapObject(mMapRoute);
                mIsGeoCompleteclicked  = true ;
                m_map.removeMapObject(mMapRoute);
                m_map.removeMapObject(m_MyMapMarker);
                GeoPosition pos = PositioningManager.getInstance().getLastKnownPosition();
                GeoCoordinate coord = pos.getCoordinate();

                m_map.setCenter(coord, Map.Animation.NONE);
                fm = getSupportFragmentManager();
                Fragment frag = getSupportFragmentManager().findFragmentByTag("navionly");
                FragmentTransaction ft = fm.beginTransaction();
                if (frag != null) {
                    ft.replace(R.id.frame_container,  frag, "navionly");
                    ft.addToBackStack("navionly");
                    ft.commit();
                } else {
                    mFragment = new FragmentOnlyNavi();

                    ft.replace(R.id.frame_container, mFragment, "navionly");
                    ft.addToBackStack("navionly");
                    ft.commit();
                }
                npDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });

        npDialog.show();

    }


    /**
     * Returns to search after arrival in search mode or from the unreachable-address dialog.
     * commitAllowingStateLoss is used because this can run from callbacks after the activity state
     * was saved, where commit would throw.
     */
    public void goTowheretogo() {
        m_navigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.NONE);
        m_map.removeMapObject(mMapRoute);
        m_navigationManager.stop();

        StatDef.isnavistarted = false;
        mIstopfragmentactive = false;

        if (opened) {
            rl_laneinfo.startAnimation(animate);
         }
        suggested.clear();
        Image image = new Image();
        try {image.setImageResource(R.drawable.navistop3);
            m_positionIndicatorFixed.setIcon(image);
        } catch (IOException e) {e.printStackTrace();}
        try {
        NavigationManager.getInstance().removePositionListener(
                m_positionListener);
        m_mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
 } catch (Exception e) {e.printStackTrace();}
        NavigationManager.getInstance().removeTrafficRerouteListener( trafficRerouteListener );
        NavigationManager.getInstance().removeTruckRestrictionListener( truckRestrictionListener );

        NavigationManager.getInstance().removeRerouteListener(m_rerouteListener);


        setCenterUpdateNaviOnly();

        fm = getSupportFragmentManager();
        Fragment frag = getSupportFragmentManager().findFragmentByTag("navionly");
        Fragment fragtop = getSupportFragmentManager().findFragmentByTag("topinfo");

        FragmentTransaction ft = fm.beginTransaction();
         // With a top panel present it is removed and a new search fragment added; otherwise a new
         // search fragment replaces the container.
         if (fragtop != null) {
            ft.remove(fragtop );
            mFragment = new FragmentOnlyNavi();
             ft.add(R.id.frame_container, mFragment, "navionly");
             ft.addToBackStack("navionly");
            ft.commitAllowingStateLoss();
        } else {
            mFragment = new FragmentOnlyNavi();

            ft.replace(R.id.frame_container, mFragment, "navionly");
            ft.addToBackStack("navionly");
            ft.commitAllowingStateLoss();
        }
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Builds the saved-destination list: home and work first from tools.getHomeWorkdestination,
     * then type-0 rows newest first, each with its distance from the last valid position or the
     * stored coordinates. Rows past the cap are deleted as they are read.
     */
    public ArrayList<SuggestedResult> getDestinationlist(Context c) {
        ArrayList<SuggestedResult> array = new ArrayList<>();
        String[] columnsOut = {
                "_id",
                "herelocationname",
                "herelocationaddress",
                "herelocationlat",
                "herelocationlng",
                "herelocationdist",
                "herelocationdistlong",
                "herelocationtype",


        };


        String where = "herelocationtype" + "=? ";
        String[] whereArgs = { "0"};
        String order = "_id DESC";
        Cursor c1 = getContentResolver()
                .query(BelbeLorContentProvider.CONTENT_URI_HERELOC, columnsOut, where, whereArgs ,
                        order);

        SuggestedResult model = new SuggestedResult();
        array.add(tools.getHomeWorkdestination(mContext, model, 1));
        SuggestedResult model1 = new SuggestedResult();
        array.add(tools.getHomeWorkdestination(mContext, model1, 2));
        if (c1.getCount() > 0) {
            while (c1.moveToNext()) {
                String name = c1.getString(c1
                        .getColumnIndex("herelocationname"));
                String address = c1
                        .getString(c1
                                .getColumnIndex("herelocationaddress"));
                final Double lat = c1
                        .getDouble(c1
                                .getColumnIndex("herelocationlat"));
                final Double lng = c1.getDouble(c1
                        .getColumnIndex("herelocationlng"));
                String distance = c1
                                .getString(c1
                                        .getColumnIndex("herelocationdist"));
                final Double dist = c1.getDouble(c1
                        .getColumnIndex("herelocationdistlong"));
                int destype = c1
                        .getInt(c1
                                .getColumnIndex("herelocationtype"));
                int destid = c1
                        .getInt((c1
                                .getColumnIndex("_id")));
                GeoCoordinate destinationtest = new GeoCoordinate(lat, lng);
                mLastPosition = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
                // no valid fix: fall back to the coordinates stored in the timesheet
                if (mLastPosition == null || !mLastPosition.isValid()) {
                    mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                    mLng = Double.parseDouble(StatDef.timesheetArray[8]);
                    mLastPosition = new GeoCoordinate(mLat, mLng);
                    Log.d("ActivityHereNaviTest", "Lat: " + mLat + " lng: " +mLng);
                }

                // Distance in meters becomes kilometers text, e.g. 3456.7 gives "3.5km"; 0 gives
                // "0km".
                Double tempdistance = destinationtest.distanceTo(mLastPosition);
                String formattedDistance1 = "0";
                if (tempdistance.doubleValue() > 0) {
                    formattedDistance1 = String.format("%1$,.1f", tempdistance.doubleValue() / 1000);
                }
                formattedDistance1 = formattedDistance1.concat("km");

                SuggestedResult model2 = new SuggestedResult();
                model2.setHighlightedtitle(name);
                model2.setVicinity(address);
                model2.setDestlat(lat);
                model2.setDestlng(lng);
                model2.setDistance(formattedDistance1);
                model2.setDestdist(tempdistance);
                model2.setDesttype(destype);
                array.add(model2);
                // list is full: drop and delete this older destination
                if (array.size() > 15 ) {

                    // The list already holds the two getHomeWorkdestination entries, so this fires
                    // from the 14th stored row on (2 + 14 = 16 > 15). Each such older row is left
                    // out of the list and deleted.
                    array.remove(model2);
                    deleteDestination(c, destid);
                   }

            }

        }
        c1.close();
        return array;

    }


    /**
     * Outside guidance: recenters at zoom 19 and tilt 70, hands over to the SDK indicator, keeps
     * road view following and clears the drawn route. During guidance it does nothing.
     */
    public void setCenterUpdateNaviOnly() {
        if (!StatDef.isnavistarted) {
            m_lastZoomLevelInRoadViewMode = 19;
            m_map.setCenter(PositioningManager.getInstance().getPosition().getCoordinate(), Map.Animation.BOW, m_lastZoomLevelInRoadViewMode, -1, 70f);
            m_positionIndicatorFixed.setVisible(false);

            try {
                m_mapFragment.getPositionIndicator().setVisible(true);
                m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
                NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
                m_mapFragment.getMapGesture().addOnGestureListener(gestureListener, 100, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_map.removeMapObject(mMapRoute);

        }

    }

    public int deleteDestination(Context context, int id) {
        String[] args = {Integer.toString(id)};
        // Deletes only the HERELOC row with the given id, so home and work rows stay, and returns
        // how many rows went. The context parameter is not used; the activity's own
        // resolver runs the delete.
        return getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_HERELOC, "_id =?", args);
    }

    /**
     * Refreshes the adapter from the database; does nothing before initMapFragment has created it.
     */
    public void showLastdestination() {
        if (mAdapter != null) {
            mAdapter.refreshAdapter(getDestinationlist(mContext));
        }
    }

    /**
     * Empties the list and sets a fresh adapter on the recycler view.
     */
    public void clearDestinationlist() {
        suggested.clear();
        mAdapter = new DestinationRecyclerAdapter(mContext, suggested, this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCustomButtonListner(this);
    }

    /**
     * When the top panel is active, replaces it with a new NaviInfoFragment carrying the mode,
     * re-applies a paused view and hides the lane fragment, then re-shows lanes with orientation
     * true when any are set.
     */
    public void checkOrientation(boolean orientation) {
        System.gc();
        if (mIstopfragmentactive) {
            isLandscape = true;
            isPortrait = false;
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment oftop = getSupportFragmentManager().findFragmentByTag("topinfo");
            if (oftop != null) {
                ft.remove(oftop);
            }
            mFragment = new NaviInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("ISONLYNAVY", mIsonlynavy);
            mFragment.setArguments(bundle);
            ft.replace(R.id.frame_container, mFragment, "topinfo");
            ft.addToBackStack("topinfo");
            ft.commitAllowingStateLoss();

            if (mIspauseroadview) {
                NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
                pauseRoadView();
                StatDef.fragment = 4;
                Fragment laneinfo = getSupportFragmentManager().findFragmentByTag("laneinfo");
                if (laneinfo != null) {
                    getSupportFragmentManager().beginTransaction().hide(laneinfo).commit();
                }
            }
            if (laneinfobundle != null && showlane) {
                laneinfobundle.putBoolean("orientation", true);
                showFragment(laneinfobundle);
            }

        }

    }

    public void setActivefragment(boolean active) {
        mIstopfragmentactive = active;
    }

    /**
     * Pauses road view and zooms to the whole route, using the bounding box from createRoute or,
     * after recreation, from the deserialized route.
     */
    public void handleOverview() {
        pauseRoadView();

        if (m_map != null) {
            if (m_geoBoundingBox == null) {
                m_geoBoundingBox = mDeserializedroute.getBoundingBox();
            }
            m_map.zoomTo(m_geoBoundingBox, Map.Animation.NONE, 0f);

            Image image = new Image();
            try {
                image.setImageResource(R.drawable.navistop3);
            } catch (IOException e) {
                Log.e("ActivityHereNavi", "Failed to create marker image");
            }


        }
    }

    /**
     * Ends guidance and switches to search mode without closing the screen: clears the route and
     * flags, removes the position and gesture listeners, stops guidance and shows the search
     * fragment.
     */
    public void changeFragment() {
        m_map.removeMapObject(mMapRoute);
        StatDef.isnavistarted = false;
        mIstopfragmentactive = false;
        mIsonlynavy = true;
        imggpsstatus.setVisibility(View.GONE);
        NavigationManager.getInstance().removePositionListener(m_positionListener);
        m_mapFragment.getMapGesture().removeOnGestureListener(gestureListener);
        m_navigationManager.stop();
        System.gc();
        fm = getSupportFragmentManager();
        Fragment navionly = getSupportFragmentManager().findFragmentByTag("navionly");

        FragmentTransaction ft = fm.beginTransaction();
        if (navionly != null) {
            ft.replace(R.id.frame_container, navionly, "navionly");
            ft.addToBackStack("navionly");
            ft.commit();
        } else {
            mFragment = new FragmentOnlyNavi();
            ft.replace(R.id.frame_container, mFragment, "navionly");
            ft.addToBackStack("navionly");
            ft.commit();
        }
    }

    /**
     * One button opens the system location settings; the other only closes the dialog.
     */
    protected void showEnableGpsDialog(Context context, String title, String content) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdlgenablegps);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView txtAsk = (TextView) dialog.findViewById(R.id.dlgaskdriver);

        Button okButton = (Button) dialog.findViewById(R.id.button1);
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                dialog.dismiss();
            }
        });


        Button okButton0 = (Button) dialog.findViewById(R.id.button2);
        okButton0.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both buttons only close the dialog.
     */
    private void showDialogNowayDestination(String title) {
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_stopnavi);
        TextView confirmtext = (TextView) npDialog.findViewById(R.id.confirmtxt);
        confirmtext.setText("Unreachable destination ");
        TextView dlgtitle = (TextView) npDialog.findViewById(R.id.dialog_title1);
        dlgtitle.setText(title);
        Button okButton = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelButton = (Button) npDialog.findViewById(R.id.CancelButton_Navi);
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {


                npDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });
        npDialog.show();
    }

    private void showDialogNewAllowedDestination(String title, String content) {
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_newallowednavi);
        TextView confirmtext = (TextView) npDialog.findViewById(R.id.confirmtxt);
        confirmtext.setText(content);
        TextView dlgtitle = (TextView) npDialog.findViewById(R.id.dialog_title1);
        dlgtitle.setText(title);
        Button okButton = (Button) npDialog.findViewById(R.id.setBtn);
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                npDialog.dismiss();
            }
        });
        npDialog.show();
    }

    /**
     * Closing this dialog also returns to search mode through goTowheretogo.
     */
    private void showDialogAddressnotreachable(String title, String content) {
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_newallowednavi);
        TextView confirmtext = (TextView) npDialog.findViewById(R.id.confirmtxt);
        confirmtext.setText(content);
        TextView dlgtitle = (TextView) npDialog.findViewById(R.id.dialog_title1);
        dlgtitle.setText(title);
        Button okButton = (Button) npDialog.findViewById(R.id.setBtn);
        okButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                npDialog.dismiss();
                goTowheretogo();
            }
        });
        npDialog.show();
    }


    /**
     * Builds a readable address for the broadcast destination and shows it; each part is fetched
     * in its own try, so an absent part stays empty instead of stopping the rest.
     */
    class ReverseGeocodeListener implements ResultListener<Location> {


        /**
         * The strings are read when the listener is created, in the receiver that starts the
         * reverse geocode.
         */
        String newdestinationheader = HereNaviActivity.this.getResources().getString(R.string.newalloweddestinationheader);
        String newdestinationcontent = HereNaviActivity.this.getResources().getString(R.string.newalloweddestinationcontent);


        @Override
        public void onCompleted(Location location, ErrorCode errorCode) {
            if (errorCode != ErrorCode.NONE) {

                showDialogNewAllowedDestination("New Destination", "Address not available");
            } else {

                String street = "";
                String houseNumber = "";
                String postalcode = "";
                String city = "";
                String country = "";

                try {
                    street = location.getAddress().getStreet().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    houseNumber = location.getAddress().getHouseNumber().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    postalcode = location.getAddress().getPostalCode().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    city = location.getAddress().getCity().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    country = location.getAddress().getCountryCode().toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Street and city also become the start-trip title and vicinity.
                mDestinationtrip = street;
                mVicinitytrip = city;


                String address = street;
                address = address.concat(" ").concat(houseNumber);

                if (!postalcode.equals("")) {
                    address = address.concat("\n").concat(postalcode);
                }

                if (!city.equals("")) {
                    address = address.concat("\n").concat(city);
                }

                if (!country.equals("")) {
                    address = address.concat("\n").concat(country);
                }


                // Example: street "Main", house "5", postal code "12345", city "Town" and country
                // "DEU" give "Main 5\n12345\nTown\nDEU"; with every part empty the text is a
                // single space of length 1, so the unreachable dialog is shown.
                if (address.length() < 3) {
                    showDialogAddressnotreachable("New Destination", "Address not available");
                } else {
                    showDialogNewAllowedDestination(newdestinationheader, newdestinationcontent + address);
                }

            }
        }
    }

    ;

    /**
     * Handles a free-text geocode: exactly one hit is routed straight away; any other count,
     * including zero, replaces the list with the hits, which are shown on the UI thread.
     */
    class GeocodeListener implements ResultListener<List<GeocodeResult>> {

        public void onCompleted(List<GeocodeResult> data, ErrorCode error) {

            if (error == ErrorCode.NONE) {
                // Single hit: its address becomes a row and the trip title unless a list row
                // started the search; the route starts from the last valid position or the stored
                // coordinates after a 200 ms wait.
                if (data.size() == 1) {
                    if (!mIsItemListClicked) {
                        SuggestedResult result = new SuggestedResult();
                        mAddress = data.get(0).getLocation().getAddress().getText().toString();
                        mAddress = Html.fromHtml(mAddress).toString();
                        mDestinationtrip = mAddress;
                        result.setHighlightedtitle(mAddress);
                        result.setVicinity("");
                        result.setDistance("");
                        suggested.add(result);
                    }

                    GeoCoordinate destlocation = data.get(0).getLocation().getCoordinate();
                    GeoCoordinate startlocation = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();

                    if (startlocation == null || !startlocation.isValid()) {

                        // No valid position: fall back to the stored coordinates
                        mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                        mLng = Double.parseDouble(StatDef.timesheetArray[8]);
                        startlocation = new GeoCoordinate(mLat, mLng);
                        Log.d("ActivityHereNaviTest", "Lat: " + mLat + " lng: " + mLng);

                    }

                    RouteWaypoint start = new RouteWaypoint(startlocation);
                    RouteWaypoint destination = new RouteWaypoint(new GeoCoordinate(destlocation));
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    createRoute(start, destination, 0, mContext);

                } else {

                    // Zero hits leave an empty list.
                    suggested.clear();
                    for (int i = 0; i < data.size(); i++) {
                        Double latitude = data.get(i).getLocation().getCoordinate().getLatitude();
                        Double longitude = data.get(i).getLocation().getCoordinate().getLongitude();
                        SuggestedResult result = new SuggestedResult();
                        mAddress = data.get(i).getLocation().getAddress().getText().toString();
                        mAddress = Html.fromHtml(mAddress).toString();
                        result.setHighlightedtitle(mAddress);
                        result.setVicinity("");
                        result.setDistance("");
                        result.setDestlat(latitude);
                        result.setDestlng(longitude);


                        suggested.add(result);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.refreshAdapter(suggested);

                        }
                    });

                }
            }
        }
    }

    ;

    /**
     * Sends START_ACTION to ForegroundNaviService through the application context, once per
     * started state.
     */
    private void startForegroundNaviService() {
        if (!m_foregroundNaviServiceStarted) {
            m_foregroundNaviServiceStarted = true;
            Intent startIntent = new Intent(mContext, ForegroundNaviService.class);
            startIntent.setAction(ForegroundNaviService.START_ACTION);
            mContext.getApplicationContext().startService(startIntent);
        }
    }

    /**
     * Sends STOP_ACTION only when a start was sent before.
     */
    private void stopForegroundNaviService() {
        if (m_foregroundNaviServiceStarted) {
            m_foregroundNaviServiceStarted = false;
            Intent stopIntent = new Intent(mContext, ForegroundNaviService.class);
            stopIntent.setAction(ForegroundNaviService.STOP_ACTION);
            mContext.getApplicationContext().startService(stopIntent);
        }
    }

    public interface ForeCallback {
        void onUpTaskDone();
    }

    /**
     * Replaces any lane fragment with a new FragmentLaneAssist over frame_container, on the back
     * stack under "LANE"; a null bundle does nothing.
     */
    private void showFragment(Bundle laneinfobundle) {
        if (laneinfobundle != null) {
            fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment oftop = getSupportFragmentManager().findFragmentByTag("laneinfo");
            if (oftop != null) {
                ft.remove(oftop);
            }

            Fragment laneassist = new FragmentLaneAssist();
            if (laneinfobundle != null) {
                laneassist.setArguments(laneinfobundle);
            }
            ft.add(R.id.frame_container, laneassist, "laneinfo");
            ft.addToBackStack("LANE");
            ft.commit();
        }
    }

    /**
     * Removes the lane fragment if present; commit is wrapped because it throws
     * IllegalStateException once the activity state has been saved, and lane events can still
     * arrive then.
     */
    private void removeFragment() {
        fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment oftop = getSupportFragmentManager().findFragmentByTag("laneinfo");
        if (oftop != null) {
            ft.remove(oftop);
            try {
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs a map data update check when more than 86,340,000 ms (23 h 59 min) have passed since
     * LASTMAPUPDATECHECK, e.g. 23 h 58 min after the last check nothing happens and 24 h after it
     * the check starts; m_listener then handles the result.
     */
    private void CheckMapUpdate() {

        Long currenttime = Long.valueOf(System.currentTimeMillis());
        Long lastcheckdateinms = tools.LoadLongProjectPreferences(mContext, "LASTMAPUPDATECHECK");
        Long gettimeofflastcheck = currenttime - lastcheckdateinms;
        Long timessinceupdate = System.currentTimeMillis() - tools.LoadLongProjectPreferences(mContext, "LASTMAPUPDATECHECK");
        Long nextupdateinms = 86400000L - 60000L;


        if (timessinceupdate > nextupdateinms) {

            m_mapLoader = MapLoader.getInstance();
            m_mapLoader.addListener(m_listener);
            Boolean checsksucceded = m_mapLoader.checkForMapDataUpdate();
        }
    }

    private void calculateTtaUsingDownloadedTraffic() {
        /*
         * Turn on traffic updates.
         */
        TrafficUpdater.getInstance().enableUpdate(true);

        m_requestInfo = TrafficUpdater.getInstance().request(m_route,
                new TrafficUpdater.Listener() {
                    @Override
                    public void onStatusChanged(TrafficUpdater.RequestState requestState) {
                        final RouteTta tta = m_route.getTtaUsingDownloadedTraffic(268435455);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String duration = String.valueOf(tta.getDuration());
                                String length = String.valueOf(tta.getDuration());
                            }
                        });
                    }
                });
    }


    /**
     * Creates a 1200 ms timer that ticks every 300 ms with empty callbacks and stores it in
     * mCountDownTimer; the return value is always false.
     */
    public boolean countDownIconMarker() {
        mCountDownTimer = new CountDownTimer(1200, 300) {

            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
            }
        };
        return false;
    }


    private void initBotton() {
    }

    public void initUI() {
    }

    public void removelisteners() {
    }
}
