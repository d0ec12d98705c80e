package com.belbelor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.fragment.FragmentLaneAssist;
import com.belbelor.fragment.FragmentOnlyNavi;
import com.belbelor.fragment.FragmentOption;
import com.belbelor.fragment.FragmentStartNavi;
import com.belbelor.fragment.NaviInfoFragment;
import com.belbelor.model.SuggestedResult;
import com.belbelor.services.ForegroundNaviService;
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
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.GeocodeResult;
import com.here.android.mpa.search.Location;
import com.here.android.mpa.search.ResultListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener, FragmentStartNavi.UiListenerStartnavi, FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {
    private String mAddress;
    private Context mContext;
    Fragment mFragment;
    FragmentManager fm;
    private ImageView imggpsstatus;

    double mLat;
    double mLng;
    Bundle laneinfobundle;
    boolean showlane;
    long id = -1;
    private AndroidXMapFragment m_mapFragment;
    private GeoBoundingBox m_geoBoundingBox;
    private NavigationManager m_navigationManager;
    private Map m_map;
    private MapRoute mMapRoute;
    private MapMarker m_positionIndicatorFixed = null;
    private TrafficUpdater.RequestInfo m_requestInfo;
    private boolean m_foregroundNaviServiceStarted;
    private double m_lastZoomLevelInRoadViewMode = 0;
    private boolean mIsonlynavy = false;
    private boolean mIsItemListClicked = false;
    private boolean mIstopfragmentactive;
    private boolean isLandscape;
    private boolean isPortrait;
    boolean mIspauseroadview = false;
    private Route m_route;
    Route mDeserializedroute;
    private MapLoader m_mapLoader;
    private DestinationRecyclerAdapter mAdapter;
    private CountDownTimer mCountDownTimer;
    private String mDestinationtrip;
    private RecyclerView mRecyclerView;
    private String mVicinitytrip;
    private ArrayList<SuggestedResult> suggested = new ArrayList<>();

    /**
     * Acts only while guidance is not started. It switches to road view at zoom 19 and tilt 70,
     * hiding the fixed marker in favour of the SDK position indicator.
     */
    public void setCenterUpdateNaviOnly() {
        if (!StatDef.isnavistarted) {
            m_lastZoomLevelInRoadViewMode = 19;
            m_map.setCenter(PositioningManager.getInstance().getPosition().getCoordinate(), Map.Animation.BOW, m_lastZoomLevelInRoadViewMode, -1, 70f);
            m_positionIndicatorFixed.setVisible(false);

            // The try keeps a failure in indicator or gesture setup from skipping the route
            // removal below.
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
        // Deletes every HERELOC row whose _id is below the given id, not only the row equal to it,
        // and returns how many rows went. The context parameter is not used; the activity's own
        // resolver runs the delete.
        return getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_HERELOC, "_id <?", args);
    }

    /**
     * Does nothing until an adapter exists.
     */
    public void showLastdestination() {
        if (mAdapter != null) {
            mAdapter.refreshAdapter(getDestinationlist(mContext));
        }
    }

    public void clearDestinationlist() {
        // A new adapter is built over the emptied list, and this activity is set as its button
        // listener.
        suggested.clear();
        mAdapter = new DestinationRecyclerAdapter(mContext, suggested, this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCustomButtonListner(this);
    }

    /**
     * The parameter is not read; work happens only while the top fragment is active.
     * commitAllowingStateLoss lets the swap go through even after state was saved, at the cost of
     * it not being restored.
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
            // showFragment removes any existing "laneinfo" fragment and adds a fresh one. So when
            // this runs after the hide above, a visible lane view comes back.
            if (laneinfobundle != null && showlane) {
                laneinfobundle.putBoolean("orientation", true);
                showFragment(laneinfobundle);
            }

        }

    }

    /**
     * checkOrientation reads this flag to decide whether to rebuild the top info fragment.
     */
    public void setActivefragment(boolean active) {
        mIstopfragmentactive = active;
    }

    /**
     * The bounding box is taken from mDeserializedroute once and then reused, so that route must
     * be set before the first call.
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
     * Guidance is torn down before the fragment swap. Listeners are removed before the navigation
     * manager stops. An existing "navionly" fragment is reused, otherwise a new one is made; both
     * go on the back stack.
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


                // Opens the system location settings in a new task. The other button only
                // dismisses.
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The message text is fixed. Both buttons only dismiss.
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
     * After dismissing, OK continues to goTowheretogo.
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
     * Turns a reverse-geocoded Location into a multi-line address and shows it in a dialog.
     */
    class ReverseGeocodeListener implements ResultListener<Location> {


        /**
         * These strings are read when the listener is built, so it needs the activity's resources
         * at that point.
         */
        String newdestinationheader = HereNaviActivity.this.getResources().getString(R.string.newalloweddestinationheader);
        String newdestinationcontent = HereNaviActivity.this.getResources().getString(R.string.newalloweddestinationcontent);


        @Override
        public void onCompleted(Location location, ErrorCode errorCode) {
            // Any error shows a fixed "Address not available" dialog, with no retry.
            if (errorCode != ErrorCode.NONE) {

                showDialogNewAllowedDestination("New Destination", "Address not available");
            } else {

                String street = "";
                String houseNumber = "";
                String postalcode = "";
                String city = "";
                String country = "";

                // Each address part is read in its own try, so a missing part stays "" without
                // losing the others.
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

                // Only street and city are kept as trip destination and vicinity.
                mDestinationtrip = street;
                mVicinitytrip = city;


                // The text is "street houseNumber", then each non-empty postal code, city and
                // country on its own line. Example: "Main St", "5", "12345", "", "DEU" gives "Main
                // St 5\n12345\nDEU".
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


                // With street and house number both empty and no other parts, the text is just " "
                // (length 1), so anything under 3 characters counts as no address and the user is
                // sent on to goTowheretogo. "A 1" (length 3) already passes.
                if (address.length() < 3) {
                    showDialogAddressnotreachable("New Destination", "Address not available");
                } else {
                    showDialogNewAllowedDestination(newdestinationheader, newdestinationcontent + address);
                }

            }
        }
    }

    ;

    class GeocodeListener implements ResultListener<List<GeocodeResult>> {

        public void onCompleted(List<GeocodeResult> data, ErrorCode error) {

            if (error == ErrorCode.NONE) {
                // Exactly one hit starts routing at once. Zero or several hits take the list
                // branch, so an empty response clears the list and shows it empty.
                if (data.size() == 1) {
                    // When the user picked this entry from the list it is already shown, so it is
                    // not added a second time.
                    if (!mIsItemListClicked) {
                        SuggestedResult result = new SuggestedResult();
                        mAddress = data.get(0).getLocation().getAddress().getText().toString();
                        // Address text may carry HTML markup. fromHtml strips tags and decodes
                        // entities so plain text is stored and shown.
                        mAddress = Html.fromHtml(mAddress).toString();
                        mDestinationtrip = mAddress;
                        result.setHighlightedtitle(mAddress);
                        result.setVicinity("");
                        result.setDistance("");
                        suggested.add(result);
                    }

                    GeoCoordinate destlocation = data.get(0).getLocation().getCoordinate();
                    GeoCoordinate startlocation = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();

                    // The last known position may have no fix yet, so both null and an invalid
                    // coordinate are handled.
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
                        // Blocks the callback's thread for 200 ms before the route is requested.
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    createRoute(start, destination, 0, mContext);

                } else {

                    // The list is cleared first so it holds only this response. Each entry keeps
                    // the hit's coordinates along with its text.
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
                    // The refresh runs on the UI thread after the list is filled. mAdapter must
                    // already exist here.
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
     * The flag makes repeated calls send the start intent once. Start and stop both go through
     * startService with different actions on the application context.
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
     * Only sends the stop action if a start was sent and not yet stopped.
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
     * A null bundle does nothing. The lane fragment is added over the container's current
     * fragment, not replacing it. Its back stack name "LANE" differs from its tag "laneinfo".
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
     * Commits only when a lane fragment exists. Any commit exception, such as one after state was
     * saved, is printed and ignored.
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

    private void CheckMapUpdate() {

        Long currenttime = Long.valueOf(System.currentTimeMillis());
        Long lastcheckdateinms = tools.LoadLongProjectPreferences(mContext, "LASTMAPUPDATECHECK");
        Long gettimeofflastcheck = currenttime - lastcheckdateinms;
        Long timessinceupdate = System.currentTimeMillis() - tools.LoadLongProjectPreferences(mContext, "LASTMAPUPDATECHECK");
        Long nextupdateinms = 86400000L - 60000L;


        // A map data check runs only when more than 86,340,000 ms (86,400,000 for a day minus
        // 60,000) have passed since the stored LASTMAPUPDATECHECK time.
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

        // Traffic updates are switched on globally before the request. m_route must be set. Each
        // status change recomputes the travel time from downloaded traffic.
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
