package com.belbelor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.fragment.FragmentOnlyNavi;
import com.belbelor.fragment.FragmentOption;
import com.belbelor.fragment.FragmentStartNavi;
import com.belbelor.fragment.FragmentTrafficEvent;
import com.belbelor.fragment.NaviInfoFragment;
import com.belbelor.model.SuggestedResult;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.mapping.TrafficEventObject;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.ResultListener;
import com.here.android.mpa.search.ReverseGeocodeMode;
import com.here.android.mpa.search.ReverseGeocodeRequest;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Hosts the HERE map during navigation: follows the vehicle in road view, pauses that view on user
 * gestures, shows traffic event details on tap, reroutes on new destinations and reports status to
 * the fragments through local broadcasts.
 */
public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener,
        FragmentOnlyNavi.UiListener, FragmentStartNavi.UiListenerStartnavi,
        FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {

    private DestinationRecyclerAdapter mAdapter;
    private ImageView imggpsstatus;
    private Map m_map;
    private MapMarker m_MyMapMarker;
    private MapRoute mMapRoute;
    private SharedPreferences mPrefs;
    AnimationDrawable frameAnimation;
    private Context mContext;
    private float m_speedlimit;
    private int m_Currentspeed;
    FragmentManager fm;
    Fragment mFragment;
    LocalBroadcastManager localBroadcastManager;
    double mLat_to;
    double mLng_to;

    private GeoCoordinate mStartCoordinate;
    private int mNaviTrafficDistance;
    private float fNaviTrafficDistance;
    EnumSet<Map.FleetFeature> features;

    private ArrayList<SuggestedResult> suggested = new ArrayList<>();

    long id = -1;

    private MapMarker m_positionIndicatorFixed = null;

    private PointF m_mapTransformCenter;

    private boolean m_returningToRoadViewMode = false;
    private double m_lastZoomLevelInRoadViewMode = 0;
    private boolean mFirstpositionset = false;

    /**
     * Shared one-second throttle: position updates and map transform ends both read and reset this
     * timestamp, so recentering and user info refresh never run more than about once per second in
     * total.
     */
    long mCentermaptimestamp = System.currentTimeMillis();
    boolean mIspauseroadview = false;
    /**
     * Listener for position updates: recenters the map at most once per second
     * while navigation is not running and moves the fixed position marker.
     */
    //------------------------------------------------------------------------------
    private PositioningManager.OnPositionChangedListener mapPositionHandler = new PositioningManager.OnPositionChangedListener() {
        @Override
        public void onPositionUpdated(PositioningManager.LocationMethod locationMethod, GeoPosition geoPosition, boolean b) {
            // With map update mode NONE and no pending return to road view, the map is left where
            // the user put it and only the first-position flag is set.
            if (NavigationManager.getInstance().getMapUpdateMode().equals(NavigationManager.MapUpdateMode.NONE) && !m_returningToRoadViewMode) {
                mFirstpositionset = true;
            } else if (!StatDef.isnavistarted) {
                // Recenter at most once per second while navigation is not running; the zoom level
                // is the one last saved for road view mode.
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

            // Runs for every update in every branch, so m_positionIndicatorFixed must already be
            // created before this listener receives positions.
            m_positionIndicatorFixed.setCoordinate(geoPosition.getCoordinate());

            // While road view is paused during navigation, the user info is refreshed from
            // position updates as well.
            if (StatDef.isnavistarted && mIspauseroadview){
                updateUserinfo();
            }


        }

        @Override
        public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod, PositioningManager.LocationStatus locationStatus) {
            // Only the AVAILABLE status counts as a fix; every other status is reported as signal
            // lost.
            if(locationStatus.toString().equals("AVAILABLE")){
                frameAnimation.stop();
                imggpsstatus.setVisibility(View.GONE);

                // INFOTYPE 3 carries the GPS status text; receivers tell the three message kinds
                // apart by INFOTYPE alone.
                Intent broadcastIntent = new Intent("com.belbelor.UPDATEROUTE_ACTION");
                broadcastIntent.putExtra("INFOTYPE", 3);
                // The status text is the stored road name followed by the road number; these keys
                // must match the ones used when the values are saved.
                broadcastIntent.putExtra("GPSSTATUS", tools.LoadProjectPreferences(mContext, "ROADNAME")
                        .concat(tools.LoadProjectPreferences(mContext, "ROADNUMNER")));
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
        @Override
        public void onEnded(NavigationManager.NavigationMode navigationMode) {
            // The route is removed first, then the info panel is reset to zero distances and times
            // with icon 44.
            removeRoute();
            boolean isNaviNoTask = tools.LoadBooleanProjectPreferences(mContext, "ISONLYNAVISTART");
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

            // The same Intent is reused, so this INFOTYPE 1 broadcast still carries all the
            // INFOTYPE 2 extras; INFOTYPE is overwritten and must be what receivers check.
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
            // ISONLYNAVISTART false means navigation belongs to a task, so the user is told and
            // sent back to task details; otherwise goTowheretogo runs.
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
            // The old route object is removed before replacing it, so only the rerouted line stays
            // on the map.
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
                @Override
                public void onPanStart() {
                    // Panning during navigation pauses road view so the map does not snap back to
                    // the vehicle while the user moves it.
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

                @Override
                public boolean onMapObjectsSelected(final List<ViewObject> list) {
                    Log.i("ActivityHereNaviTest", "MAP OBJECT SELECTED");
                    final Bundle mBundle = new Bundle();


                    // Fragment transactions and view work must run on the UI thread.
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
                                        try {
                                            // getDistanceTo gives meters, shown in km with one
                                            // decimal: 2500 becomes 2.5, shown as "Distance: 2.5
                                            // km ".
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
                                            // get(0) throws on an empty street list, which falls
                                            // back to " - - ".
                                            trafficfirststreet = String.format("%s ", trafficEvent.getAffectedStreets().get(0).toString());
                                        } catch (Exception e) {
                                            trafficfirststreet = " - - ";
                                        }
                                        mBundle.putString("TRAFFICFIRSTSTREET", trafficfirststreet);

                                        // Only the first from and first to street are shown; an
                                        // empty list for either falls back to " - - ".
                                        try {
                                            trafficaffectedstreet = "";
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
                                        // An existing event panel is removed before the new one is
                                        // added under the same "eventinfo" tag.
                                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("eventinfo");
                                        FragmentTransaction ft = fm.beginTransaction();
                                        ft.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
                                        if (fragment != null)
                                            ft.remove(mFragment);
                                        StatDef.fragment = 3;
                                        mFragment = new FragmentTrafficEvent();
                                        mFragment.setArguments(mBundle);
                                        ft.add(R.id.frame_container, mFragment, "eventinfo");
                                        ft.commit();
                                    }
                                }
                            }
                        }
                    });
                    // Returning true consumes the selection so the map does no further handling of
                    // it.
                    return true;
                }

                @Override
                public boolean onTapEvent(final PointF pointF) {
                    // Returning true consumes single taps so the map does not handle them itself.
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
                    // Zooming and tilting during navigation pause road view the same way panning
                    // does.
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
            // Keeps the pixel position of the road view location as the map transform center.
            PointF point = m_map.projectToPixel(geoCoordinate).getResult();
            m_mapTransformCenter = point;
        }
    };
    //-----------------------------------------------------------------------------
    private final Map.OnTransformListener onTransformListener = new Map.OnTransformListener() {
        @Override
        public void onMapTransformStart() {


        }

        @Override
        public void onMapTransformEnd(MapState mapState) {
            String mTimestamp = tools.timeStampTZmillisec(Long.toString(System.currentTimeMillis()));

            int intcurrentspeed = (int) PositioningManager.getInstance().getPosition().getSpeed();
            // Speed arrives in m/s and is truncated to an int before conversion, so the km/h value
            // is whole-number integer arithmetic: 13.9 m/s becomes 13, then 13 * 3600 / 1000 = 46
            // km/h.
            m_Currentspeed = intcurrentspeed * 3600 / 1000;
            long latency = System.currentTimeMillis() - mCentermaptimestamp ;
            // Uses the same timestamp as position recentering, so a recent recenter also postpones
            // this refresh.
            if ( latency > 1000){
                Log.d("ActivityHereNaviTest", "MAPTRANSFORMEND TIMESTAMP: " + mTimestamp + " SPEED: " +m_Currentspeed );
                // The marker icon is only changed here when the speed is zero.
                if (m_Currentspeed == 0){
                    setMarkerIcon(m_Currentspeed);
                }
                updateUserinfo();
                Log.d("ActivityHereNaviTest", "MAPTRANSFORMEND SPEED");
                mCentermaptimestamp = System.currentTimeMillis();
            }

            // Truck restrictions are shown only for vehicle type 0 at zoom 15 and above, and
            // removed at zoom 15 and below; the contains checks keep setFleetFeaturesVisible from
            // being called on every transform. features must be non-null.
            if ( mPrefs.getInt("PREF_MAPVEHICLETYPE", 0) ==  0 && m_map.getZoomLevel() >= 15 && !features.contains(Map.FleetFeature.TRUCK_RESTRICTIONS)){
                features.add(Map.FleetFeature.TRUCK_RESTRICTIONS);
                m_map.setFleetFeaturesVisible(features);
            }else if (m_map.getZoomLevel() <= 15 && features.contains(Map.FleetFeature.TRUCK_RESTRICTIONS)){
                features.remove(Map.FleetFeature.TRUCK_RESTRICTIONS);
                m_map.setFleetFeaturesVisible(features);
            }

            // Once the first transform after a return request ends, road view following resumes
            // and the flag is cleared so this runs only once.
            if (m_returningToRoadViewMode) {
                // Switch back to road view and follow the position again.
                NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);

                // The road view keeps only a weak reference; the final field holds
                // roadViewListener alive as long as the activity.
                NavigationManager.getInstance().getRoadView().addListener(new WeakReference<>(roadViewListener));
                Log.d("ActivityHereNaviTest", "m_returningToRoadViewMode ADD ROADVIEWLISTENER");
                m_returningToRoadViewMode = false;
            };

        }
    };

    //-----------------------------------------------------------------------------

    private BroadcastReceiver routenewdest_receiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent) {

            // Missing extras default to 0, 0.
            Double NewRouteLat = intent.getDoubleExtra("NEWROUTELAT", 0);
            Double NewRouteLng = intent.getDoubleExtra("NEWROUTELNG", 0);
            mLat_to = NewRouteLat;
            mLng_to = NewRouteLng;

            final RouteWaypoint destination = new RouteWaypoint(new GeoCoordinate(NewRouteLat, NewRouteLng));
            mLat_to = NewRouteLat;
            mLng_to = NewRouteLng;

            // The route always starts from the last known position, not from the current fix.
            final GeoCoordinate mLastKnownPos = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
            final RouteWaypoint startPoint = new RouteWaypoint(mLastKnownPos);

            GeoCoordinate geoCoordinate = new GeoCoordinate(NewRouteLat, NewRouteLng);
            // The reverse geocode result arrives later in ReverseGeocodeListener; route creation
            // does not depend on it.
            final ReverseGeocodeRequest request = new ReverseGeocodeRequest(geoCoordinate, ReverseGeocodeMode.RETRIEVE_ADDRESSES, 0);
            request.execute(new ReverseGeocodeListener());
            ErrorCode result = ErrorCode.NONE;
            // This pause does not wait for the reverse geocode result; routing starts after 200 ms
            // in any case and blocks the receiving thread meanwhile.
            try
            {
                // Set a delay for 200 milliseconds
                Thread.sleep(200);
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
            }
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

            // suggested is emptied on every callback, but the adapter is only refreshed when
            // errorCode is NONE and the list is non-null.
            suggested.clear();
            if (errorCode == ErrorCode.NONE && strings != null) {
                for (int i = 0; i < strings.size(); i++) {
                    // Each suggestion carries only its title; vicinity and distance are left
                    // empty.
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

}
