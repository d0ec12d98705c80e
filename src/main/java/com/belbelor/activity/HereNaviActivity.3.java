package com.belbelor.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.search.AutoSuggest;
import com.here.android.mpa.search.AutoSuggestPlace;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Navigation screen on the HERE SDK map that also receives callbacks from its fragments and the
 * destination list adapter.
 */
public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener, FragmentStartNavi.UiListenerStartnavi, FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {

    private Context mContext;
    private SharedPreferences mPrefs;
    LocalBroadcastManager localBroadcastManager;
    private DestinationRecyclerAdapter mAdapter;
    private boolean mIsnpermission = false;
    private Map m_map;
    private MapLoader m_mapLoader;
    private ArrayList<SuggestedResult> suggested = new ArrayList<>();
    private AndroidXMapFragment m_mapFragment;
    private MapMarker m_positionIndicatorFixed = null;
    private PositioningManager m_positionManager;

    private boolean mIsonlynavy = false;
    int[] lanearray = new int[10];
    boolean showlane;
    boolean sensorIsregistered = false;
    boolean isActivityrunning = true;

    boolean mIspauseroadview = false;

    private HandleForegroundService handleforegroundserviceInterface;

    private String mParking;
    private String mTankstation;
    private String mRestaurant;
    private String mHotel;
    private String mHospital;
    private String mQuerystring;

    private GeoCoordinate mLastPosition;

    SensorManager mySensorManager;
    Sensor lightSensor;
    private String mPermissionnogranted;
    private String mPermforceddenied;

    private int mTypebutton; // all of this to restore in the right way this activity
    private boolean mIstopfragmentactive;

    byte[] mSerializedroute;
    Route mDeserializedroute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this.getApplicationContext();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        if (savedInstanceState != null) {
            mIsnpermission = savedInstanceState.getBoolean("inPermission", false);

            mTypebutton = savedInstanceState.getInt("SAVEDTYPEBUTTON", 0);

            // Restores the lane guidance state. If every lane entry is zero there is nothing to
            // draw, so showlane is turned off whatever was saved.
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

            mSerializedroute = savedInstanceState.getByteArray("SERIALIZEDROUTE");
            if (mSerializedroute != null) {
                // Deserialization is asynchronous, so mDeserializedroute stays null until
                // dCallback runs, which is after onCreate returns.
                Route.deserializeAsync(mSerializedroute, dCallback);
            }
            FragmentManager fm = getSupportFragmentManager();
            // Uses the same key that onSaveInstanceState passes to putFragment. Both must change
            // together.
            m_mapFragment = (AndroidXMapFragment) fm.getFragment(savedInstanceState, "myFragmentName");
        } else {
            // Only a fresh start turns the traffic preference on. A recreated activity leaves the
            // user's choice alone.
            tools.SaveBooleanPreferences(mContext, "PREF_MAPTRAFFIC", true);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);

        mPermissionnogranted = getResources().getString(R.string.permnogranted);
        mPermforceddenied = getResources().getString(R.string.permforceddenied);

        handleforegroundserviceInterface = new MainSlide();
        handleforegroundserviceInterface.doSomething(mContext, 0);

        requestPermissions();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActivityrunning = true;
        startForegroundNaviService();

        // onSaveInstanceState removes these listeners and the position marker, so they are
        // attached again here. The marker is removed first so it is never added twice.
        if (m_map != null) {
            m_map.addTransformListener(onTransformListener);
            m_map.removeMapObject(m_positionIndicatorFixed);
            m_map.addMapObject(m_positionIndicatorFixed);
            m_positionIndicatorFixed.setVisible(true);
            // The SDK is given only weak references, so the listener fields are what keep these
            // handlers alive.
            PositioningManager.getInstance().addListener(new WeakReference<PositioningManager.OnPositionChangedListener>(mapPositionHandler));
            /* Register the NavigationManager to obtain updates from the navigation engine. */
            NavigationManager.getInstance().addPositionListener(new WeakReference<>(m_positionListener));
        }

        // Every branch checks orientation the same way. Only a paused road view also switches the
        // map back to ROADVIEW updates.
        if (StatDef.fragment == 4) {
            checkOrientation(true);
        } else if (!mIspauseroadview) {
            checkOrientation(true);
        } else {
            checkOrientation(true);
            NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
        }

        if (m_positionManager != null) {
            m_positionManager.start(PositioningManager.LocationMethod.GPS_NETWORK);
        }

        // Registers only when the device has a light sensor. The flag lets onPause unregister only
        // what was registered.
        if (lightSensor != null) {
            mySensorManager.registerListener(lightSensorListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
            sensorIsregistered = true;
        }
    }

    @Override
    protected void onPause() {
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
     * Fills the destination list from auto-suggest results. Each item's distance is measured from
     * the last known position.
     */
    private ResultListener<List<AutoSuggest>> AutoSuggestionQueryListener = new ResultListener<List<AutoSuggest>>() {
        @Override
        public void onCompleted(List<AutoSuggest> pathways, ErrorCode error) {
            // Cleared even on error. The adapter is refreshed only on success, so after an error
            // it keeps showing its previous items.
            suggested.clear();

            if (error == ErrorCode.NONE) {
                String tit = "";
                String vic = "";

                double lat1 = 0.0;

                double long1 = 0.0;

                double distfloat = 0.0;

                for (int i = 0; i < pathways.size(); i++) {

                    AutoSuggest pathway = pathways.get(i);
                    tit = pathway.getTitle();
                    // The highlighted title replaces the plain title.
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
                            mLastPosition = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();

                            double dist = location.distanceTo(mLastPosition);

                            distfloat = dist;

                            Log.i("ActivityHereNavi", "AUTOSUGGEST vicinity");
                        }
                    } else {
                        // A suggestion that is not a place gets distance 0, so the filter below
                        // drops it.
                        distfloat = 0.0;
                    }

                    SuggestedResult obj = new SuggestedResult();
                    obj.setHighlightedtitle(tit);
                    obj.setVicinity(vic);
                    obj.setDestlat(lat1);
                    obj.setDestlng(long1);

                    // Converts metres to kilometres. For example, 2345 m becomes 2.345, which is
                    // shown as "2.3km".
                    if (distfloat > 0)
                        distfloat = distfloat / 1000;
                    else
                        distfloat = 0;

                    // Uses locale grouping with one decimal, so 12345.6 is shown as "12,345.6km".
                    String formatteddist = String.format("%1$,.1f", distfloat);
                    obj.setDistance(formatteddist.concat("km"));
                    obj.setDestdist(distfloat);

                    // Keeps only results at least 1 m away. Zero and negative distances are never
                    // listed.
                    if (distfloat >= 0.001)
                        suggested.add(obj);
                }
                // category searches are listed nearest first
                if (mQuerystring.contains(mParking) || mQuerystring.contains(mTankstation) || mQuerystring.contains(mRestaurant) || mQuerystring.contains(mHotel) || mQuerystring.contains(mHospital)) {
                    Collections.sort(suggested, SuggestedResult.distanceComparator);
                }

                mAdapter.refreshAdapter(suggested);
            }
        }
    };

    /**
     * Asks for location, storage and network permissions in one request with request code 1.
     */
    private void requestPermissions() {
        List<String> list = new ArrayList<String>();

        list.add("android.permission.ACCESS_FINE_LOCATION");
        list.add("android.permission.ACCESS_COARSE_LOCATION");
        list.add("android.permission.WRITE_EXTERNAL_STORAGE");
        list.add("android.permission.INTERNET");
        list.add("android.permission.ACCESS_WIFI_STATE");
        list.add("android.permission.ACCESS_NETWORK_STATE");

        String[] manifest_permissions = list.toArray(new String[list.size()]);

        ActivityCompat.requestPermissions(this, list.toArray(new String[list.size()]),1);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        // Save the UI state into the saved instance state
        savedInstanceState.putSerializable("SAVEDTYPEBUTTON", mTypebutton);
        savedInstanceState.putBoolean("inPermission", mIsnpermission);

        // A byte[] is Serializable, and onCreate reads it back with getByteArray under the same
        // key.
        savedInstanceState.putSerializable("SERIALIZEDROUTE", mSerializedroute);

        savedInstanceState.putBoolean("orientation", false);
        savedInstanceState.putIntArray("laneviewarray",lanearray);
        savedInstanceState.putBoolean("showlane",showlane);

        savedInstanceState.putBoolean("ISPAUSEROADVIEW", mIspauseroadview);
        savedInstanceState.putBoolean("ISONLYNAVY", mIsonlynavy);
        getSupportFragmentManager().putFragment(savedInstanceState, "myFragmentName", m_mapFragment);

        // Detached here rather than in onPause. onResume attaches them again.
        PositioningManager.getInstance().removeListener(mapPositionHandler);
        NavigationManager.getInstance().removePositionListener(m_positionListener);
        m_map.removeTransformListener(onTransformListener);
        m_map.removeMapObject(m_positionIndicatorFixed);

    }

    /**
     * Runs the map data update flow. Each path that finishes the flow detaches this listener.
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

            // The update has finished, so no further loader callbacks are needed.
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
            if (mapLoaderError == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                if (update) {
                    int connsttime = tools.checkWifiOrMobileConnected(mContext);
                    // When the connection check returns 2, no update is started. The user is only
                    // told that new map data exists.
                    if (connsttime == 2) {

                        m_mapLoader.removeListener(m_listener);

                        String message = getResources().getString(R.string.newmapavailable);
                        String title = "Here Truck";
                        // A dialog is shown only while the activity is resumed.
                        if (isActivityrunning)
                            tools.showGenericDialog(mContext,HereNaviActivity.this, title, message);
                    } else {
                        // A false result means the loader is busy, and the listener is detached.
                        // On true it stays attached until onPerformMapDataUpdateComplete.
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
            // The check time is saved whatever the result code. When an update was found it is
            // written twice.
            tools.SaveLongProjectPreferences(mContext, "LASTMAPUPDATECHECK", System.currentTimeMillis());
        }
    };

    /**
     * Runs after the asynchronous deserialization started in onCreate.
     */
    Route.DeserializationCallback dCallback = new Route.DeserializationCallback() {
        @Override
        public void onDeserializationComplete(Route.DeserializationResult deserializationResult) {
            mDeserializedroute = deserializationResult.route;
        }
    };
}
