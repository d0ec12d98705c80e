package com.belbelor.activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.fragment.FragmentOnlyNavi;
import com.belbelor.fragment.FragmentOption;
import com.belbelor.fragment.FragmentStartNavi;
import com.belbelor.fragment.NaviInfoFragment;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficUpdater;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.prefetcher.MapDataPrefetcher;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.Router;
import com.here.android.mpa.routing.RoutingError;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Map and navigation screen built on the HERE SDK. It also receives callbacks from the destination
 * list and the navigation fragments.
 */
public class HereNaviActivity extends AppCompatActivity  implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener,
        FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption,FragmentStartNavi.UiListenerStartnavi, NaviInfoFragment.UiListenerLandTop {

    private Context mContext;
    private NavigationManager m_navigationManager;

    //Here map
    private Route m_route;
    private GeoBoundingBox m_geoBoundingBox;
    private AndroidXMapFragment m_mapFragment;
    private Map m_map;
    private MapMarker m_MyMapMarker;



    private TrafficUpdater m_trafficupdater;
    private SharedPreferences mPrefs;

    double mLat, mLng;
    double mLat_to, mLng_to;
    private MapRoute mMapRoute;
    private int mDuration;
    private String  mTimeleft, mDestinationtrip, mEta, mVicinitytrip;

    private RecyclerView mRecyclerView;
    private boolean mIsGeoCompleteclicked = true;

    long id = -1;
    private MapMarker m_positionIndicatorFixed = null;
    private boolean m_returningToRoadViewMode = false;
    private double m_lastZoomLevelInRoadViewMode = 0.0;
    /**
     * Returns from a paused map to road view, following the current position with the fixed
     * marker. It also shows the "topinfo" panel again if it exists.
     */
    public void resumeRoadView() {

        mIspauseroadview = false;
        StatDef.showrecenterbutton = false;
        // Road view always resumes at zoom 19 with tilt 70, whatever zoom was in use before the
        // pause.
        m_lastZoomLevelInRoadViewMode = 19.0;
        m_map.setCenter(PositioningManager.getInstance().getPosition().getCoordinate(),
                Map.Animation.BOW, m_lastZoomLevelInRoadViewMode, -1, 70);
        m_map.removeMapObject(m_positionIndicatorFixed);
        m_map.addMapObject(m_positionIndicatorFixed);
        m_positionIndicatorFixed.setVisible(true);
        // The fixed marker replaces the SDK position indicator and its accuracy circle while in
        // road view.
        m_mapFragment.getPositionIndicator().setVisible(false);
        m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
        m_returningToRoadViewMode = true;
        // onBackPressed branches on StatDef.fragment, so this value decides what Back does next.
        StatDef.fragment = 5;
        // The listeners are passed inside WeakReference, so m_positionListener and m_laneListener
        // must stay referenced by this activity. Otherwise they can be collected and stop
        // receiving updates.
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
     * Remaining distance in kilometres as text, sent with route updates.
     */
    private String mKmleft = "";
    private boolean mIsonlynavy = false;
    private float mTruckheight = 0;
    private float mTruckwidth= 0;
    private float mTrucklenght = 0;
    private float mTruckweight = 0;
    private boolean mFirstpositionset = false;
    /**
     * A value of 10 makes a failed route show the no-way dialog instead of the web fallback; it is
     * then set back to 1.
     */
    private int mCreateroutetype = 1;
    int mItemtype = 0;
    boolean mIsSet = false;
    boolean mIspauseroadview = false;
    FragmentManager fm;
    Fragment mFragment;
    LocalBroadcastManager localBroadcastManager;

    @Override
    public void onBackPressed() {

        String mAlertText = getResources().getString(R.string.stop_navigation);
        // Branch order matters: fragment 3 is handled first, whether or not navigation has
        // started. The isnavistarted branches come before the fragment 2/4/10 checks.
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
            // An existing "navionly" fragment is reused when the manager still holds it; otherwise
            // a new one is created under the same tag.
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
     * Builds a two-waypoint online route for the vehicle type in preferences and draws it. It then
     * either starts guidance or shows the start screen. routetype is kept so a failed request can
     * react to it.
     */
    public void createRoute(RouteWaypoint start,  RouteWaypoint destination, int routetype, Context context) {

        mCreateroutetype = routetype;
        // Until a first position has been set, the stored "ICON" choice is reset to 0 on every
        // route request.
        if (mFirstpositionset == false){
            tools.SaveIntProjectPreferences(mContext, "ICON", 0);
        }

        if (!mIsonlynavy){

            // The fixed indicator is placed at the current map centre. It is removed before being
            // added, so repeated calls do not add the same object twice.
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

        // Vehicle type 0 is truck, 2 is bicycle, and any other value is car. The truck sizes are
        // stored as strings, so a non-numeric value makes Float.valueOf throw
        // NumberFormatException.
        if (mPrefs.getInt("PREF_MAPVEHICLETYPE",0) == 0 ) {

            mTruckheight  = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKHEIGHT","2"));
            mTruckwidth = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKWIDTH","1.8"));
            mTrucklenght = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKLENGTH","5" ));
            mTruckweight = Float.valueOf(mPrefs.getString("PREF_MAPTRUCKWEIGHT","3.5" ));
            mRouteOptions.setTransportMode(RouteOptions.TransportMode.TRUCK);
            mRouteOptions.setTruckLength(mTrucklenght).setTruckHeight(mTruckheight)
                    .setTruckWidth(mTruckwidth).setTruckLimitedWeight(mTruckweight).setTruckTrailersCount(1);
            mRouteOptions.setTruckRestrictionsMode(RouteOptions.TruckRestrictionsMode.NO_VIOLATIONS);

        } else if (mPrefs.getInt("PREF_MAPVEHICLETYPE", 0) == 2) {
            mRouteOptions.setTransportMode(RouteOptions.TransportMode.BICYCLE);

        } else {
            mRouteOptions.setTransportMode(RouteOptions.TransportMode.CAR);
        }


        mRouteOptions.setHighwaysAllowed(true);
        mRouteOptions.setRouteType(RouteOptions.Type.FASTEST);

        if (!mIsonlynavy) {

            mRouteOptions.setRouteCount(1);
            tools.SaveBooleanProjectPreferences(mContext, "ISONLYNAVISTART" , false);

        }else {

            tools.SaveBooleanProjectPreferences(mContext, "ISONLYNAVISTART" , true);
            mRouteOptions.setRouteCount(1);

        }

        DynamicPenalty mDynamicPenalty = new DynamicPenalty();
        mDynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);

        // If the image fails to load, the marker is still created, using an image with no resource
        // set.
        Image img = new Image();
        try {
            img.setImageResource(R.drawable.ic_arrivalnavi);
        } catch (IOException e) {
            Log.e("ActivityHereNavi", "Failed to create marker image");
        }
        // The previous destination marker is removed so only one arrival marker is on the map.
        if (m_MyMapMarker != null)
            m_map.removeMapObject(m_MyMapMarker);
        m_MyMapMarker = new MapMarker(destination.getOriginalPosition(),img);
        m_map.addMapObject(m_MyMapMarker);

        mRoutePlan.removeAllWaypoints();
        mRoutePlan.addWaypoint(start);
        mRoutePlan.addWaypoint(destination);
        mRoutePlan.setRouteOptions(mRouteOptions);
        mCoreRouter.setDynamicPenalty(mDynamicPenalty);
        // The map is centred on the start before the asynchronous result arrives, and again once a
        // route is accepted.
        m_map.setCenter(mRoutePlan.getWaypoint(0).getNavigablePosition(), Map.Animation.NONE);

        // Start routing
        mCoreRouter.calculateRoute(mRoutePlan, new Router.Listener<List<RouteResult>, RoutingError>() {
            @Override
            public void onProgress(int i) {

            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> _results, RoutingError _errorCode) {

                // If the route was calculated successfully
                if (_errorCode == RoutingError.NONE || _errorCode == RoutingError.VIOLATES_OPTIONS ) {
                    // Render the route on the map
                    if (_results.get(0).getRoute() != null) {

                        //Prefetch map
                        MapDataPrefetcher.getInstance().addListener(listner);
                        // Map data is prefetched around the whole route with a radius of 1000.
                        MapDataPrefetcher.getInstance().fetchMapData(_results.get(0).getRoute(), 1000);
                        m_mapFragment.getMapGesture().addOnGestureListener(gestureListener, 100, true);


                        m_route = _results.get(0).getRoute();
                        m_map.setCenter(mRoutePlan.getWaypoint(0).getNavigablePosition(), Map.Animation.NONE);


                        m_navigationManager.addPositionListener(
                                new WeakReference<>(m_positionListener));
                        RouteTta mRouteTta = m_route.getTtaIncludingTraffic(0);
                        mDuration = mRouteTta.getDuration();

                        // mDuration is in seconds. For 5000 s, hh = 1 and mm = 23, giving "01:23".
                        // For 1380 s, hh = 0, giving just "23".
                        int hh = mDuration / 3600;
                        int mm = ((mDuration) % 3600) / 60;
                        // The ETA is now plus the duration in epoch seconds, then multiplied by
                        // 1000 because getHHMM is given milliseconds.
                        String mStendi = tools.getHHMM((mDuration + System.currentTimeMillis() / 1000) * 1000);
                        if (hh > 0) {
                            mTimeleft = String.format("%02d:%02d", hh, mm);
                        } else {
                            mTimeleft = String.format("%02d", mm);
                        }
                        mEta = mStendi;

                        // The route length is in metres and is shown as kilometres with one
                        // decimal: 12345 gives "12.3" and 800 gives "0.8". The decimal separator
                        // follows the default locale.
                        int route = m_route.getLength();
                        if (route >= 1000) {
                            mKmleft = String.format("%.1f",  (float)route / 1000);
                        } else {
                            mKmleft = String.format("%.1f",(float)route / 1000);
                        }
                        String mTriptime = String.format("%02d h %02d min", hh,mm);

                        // Local receivers for this action get the distance, ETA and time left as
                        // preformatted strings, with INFOTYPE 4.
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

                        // In normal mode, guidance starts at once. In only-navigation mode, a
                        // start screen is shown first, with length in metres, destination,
                        // vicinity and trip time.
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

                            // The soft keyboard left open from destination entry is hidden once
                            // the start screen replaces the list.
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
                    // The fallback runs only for vehicle type 0, the truck branch, so the truck
                    // sizes used by buildUrlRequest are the ones just read from preferences.
                    if (mPrefs.getInt("PREF_MAPVEHICLETYPE", 0) == 0) {
                        String mUrl = buildUrlRequest();
                        // A zero latitude or longitude at either end is treated as unset, and no
                        // fallback is attempted.
                        if (mLng_to != 0 && mLat_to != 0 && mLat != 0 && mLng != 0) {
                            // Route type 10 gets no second attempt. The type is reset to 1, the
                            // destination dialog is shown, and the screen returns to
                            // only-navigation mode with the route and marker removed.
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
                                // For any other route type, a web request built from the same
                                // points and truck sizes is started with type 4.
                                new RouteDetailsTask(mContext, mUrl, "", 4, "").execute(new String[0]);
                            }
                        }
                    }
                }

            }
        });
    }
    /**
     * Builds the web routing request used when on-device truck routing fails. Coordinates are cast
     * to float, so only about seven significant digits reach the URL.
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

        // Parameter order does not matter in the query. A soft restriction penalty lets the
        // service return a route even when a truck limit cannot be met.
        return (baseURL  + app_id + app_code + vehicletype + startpoint + endpoint + truckwidth + truckheight + trucklenght + limittrucksweight + "&truckRestrictionPenalty=soft" +"&routeattributes=notes&maneuverattributes=notes"   );


    }

}
