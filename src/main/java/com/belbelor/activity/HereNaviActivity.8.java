package com.belbelor.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.database.BelbeLorContentProvider;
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
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.Route;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Hosts the HERE map and navigation and receives the fragment and adapter callbacks. Every
 * end-navigation path clears StatDef.isnavistarted and mIstopfragmentactive.
 */
public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener, FragmentStartNavi.UiListenerStartnavi,
        FragmentOnlyNavi.UiListenerButton , FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {
    // map embedded in the map fragment
    private Map m_map;
    Fragment mFragment ;
    double mLat;
    double mLng;
    // map fragment embedded in this activity
    private AndroidXMapFragment m_mapFragment;
    private NavigationManager m_navigationManager;
    private MapRoute mMapRoute;
    private Context mContext;
    private ArrayList<SuggestedResult> suggested = new ArrayList<>();
    private boolean mIsGeoCompleteclicked = true;
    private RecyclerView mRecyclerView;
    long id = -1;
    private boolean mIstopfragmentactive ;
    boolean opened;
    TranslateAnimation animate;
    private MapMarker m_positionIndicatorFixed = null;
    private GeoCoordinate mLastPosition;
    FragmentManager fm;
    private RelativeLayout rl_laneinfo;
    private Route m_route;
    private MapMarker m_MyMapMarker;
    /**
     * Does nothing until a route has been stored in m_route.
     */
    public void startnavi() {
        if (m_route != null) {
            startNavigation(m_route);
        }
    }
    /**
     * A value of 1 shows traffic; any other value hides it.
     */
    public void handleTrafficlayer(int i){
        if(i == 1){
            m_map.setTrafficInfoVisible(true);
         }
        else{
            m_map.setTrafficInfoVisible(false);
        }
    }
    /**
     * A value of 1 mutes guidance audio; any other value sets the volume to 0.5, not the previous
     * level.
     */
    public void handleSound(int i){

        if(i == 1){
            m_navigationManager.getAudioPlayer().setVolume((float) 0.0);

        }else{
            m_navigationManager.getAudioPlayer().setVolume((float) 0.5);

        }
    }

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


                // Map updates from navigation are switched off first, so the map stops following
                // the position before the listeners are removed and navigation stops.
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
                // finish() only schedules the teardown, so starting task details and dismissing
                // the dialog afterwards still work on this activity.
                finish();
                Intent intent = new Intent(mContext, ActivityTaskDetails.class);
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
     * This is the same shutdown as the confirmed end-task dialog, run without asking, and it ends
     * on task details.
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
        startActivity(intent);

    }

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

        // The match is exact on both name and address. Coordinates are not compared, so the same
        // name and address at a new position counts as already present.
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
        // Returns 0 when nothing matches. With duplicate name and address rows, the _id of the
        // first row returned is used; moveToNext on a fresh cursor moves to that first row.
        if  (constCursor.getCount() > 0) {
            constCursor.moveToNext();
            idx = constCursor.getInt(constCursor.getColumnIndex("_id"));
        }
        constCursor.close();
        return idx;
    }

    /**
     * Inserts only when no row has the same name and address, so a repeat call with the same pair
     * adds nothing. Insert failures are printed and swallowed, and the caller gets no signal.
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

    public void removeRoute() {
        if (m_map != null) {
            m_map.removeMapObject(mMapRoute);
        }
    }

    /**
     * On confirm, guidance ends but this screen stays open, with frame_container switched to
     * FragmentOnlyNavi and the indicator set to the stop icon.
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

                // The lane info panel is animated away only when it was opened, so animate must
                // already be set whenever opened is true.
                if (opened) {
                    rl_laneinfo.startAnimation(animate);
                 }
                suggested.clear();
                Image image = new Image();
                // If the stop icon cannot be loaded, the position indicator keeps its previous
                // icon.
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
                // An existing navionly fragment is reused; otherwise a new one is created. Both
                // paths push the change onto the back stack under "navionly".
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
     * Stops navigation and the foreground service but leaves this activity open.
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
     * On confirm, navigation and the foreground service stop and this activity closes without
     * opening another screen.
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
     * This is the same teardown as the confirm path of showDialogEndNavi, with no dialog.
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
     * On confirm, the route and destination marker are cleared, the map recentres on the last
     * known fix, and FragmentOnlyNavi is shown so a new destination can be picked.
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
                // Only a running session has its map update mode cleared. Navigation itself is not
                // stopped here, unlike the end-navigation paths.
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
     * Ends guidance without a dialog and returns to FragmentOnlyNavi. The suggestion list is
     * emptied and hidden.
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
        // Failures removing these two listeners are only logged, so the reroute listeners below
        // are still removed and the screen still switches.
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
         // With the top info fragment present, it is removed and a new FragmentOnlyNavi is added
         // to frame_container instead of replacing its contents.
         if (fragtop != null) {
            ft.remove(fragtop );
            mFragment = new FragmentOnlyNavi();
             ft.add(R.id.frame_container, mFragment, "navionly");
             ft.addToBackStack("navionly");
            // commitAllowingStateLoss lets this run after the state is saved without throwing
            // IllegalStateException, but the fragment change may be lost if the activity is
            // recreated.
            ft.commitAllowingStateLoss();
        } else {
            mFragment = new FragmentOnlyNavi();

            ft.replace(R.id.frame_container, mFragment, "navionly");
            ft.addToBackStack("navionly");
            ft.commitAllowingStateLoss();
        }
        mRecyclerView.setVisibility(View.GONE);
    }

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


        // Only type 0 rows are read, newest _id first, so the cap below always drops the oldest
        // ones.
        String where = "herelocationtype" + "=? ";
        String[] whereArgs = { "0"};
        String order = "_id DESC";
        Cursor c1 = getContentResolver()
                .query(BelbeLorContentProvider.CONTENT_URI_HERELOC, columnsOut, where, whereArgs ,
                        order);

        // The two getHomeWorkdestination entries always take slots 0 and 1, even when no stored
        // rows match.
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
                // The last known position is read again for every row. Without a valid fix,
                // timesheet fields 7 and 8 are parsed as latitude and longitude and also overwrite
                // mLat and mLng; a non-numeric value there makes parseDouble throw
                // NumberFormatException.
                mLastPosition = PositioningManager.getInstance().getLastKnownPosition().getCoordinate();
                // no valid fix: fall back to the coordinates stored in the timesheet
                if (mLastPosition == null || !mLastPosition.isValid()) {
                    mLat = Double.parseDouble(StatDef.timesheetArray[7]);
                    mLng = Double.parseDouble(StatDef.timesheetArray[8]);
                    mLastPosition = new GeoCoordinate(mLat, mLng);
                    Log.d("ActivityHereNaviTest", "Lat: " + mLat + " lng: " +mLng);
                }

                Double tempdistance = destinationtest.distanceTo(mLastPosition);
                String formattedDistance1 = "0";
                // Metres become kilometres with one decimal and default-locale grouping. In an
                // English locale 12345.6 m gives "12.3km" and 1234567 m gives "1,234.6km"; a
                // distance of exactly 0 skips formatting and yields "0km".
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
                // list is full: delete this older destination and stop
                if (array.size() > 15 ) {

                    // The list already holds the two getHomeWorkdestination entries, so this fires
                    // on the 14th stored row (2 + 14 = 16 > 15). That row is still returned this
                    // time and deleted for the next load, and older rows are not read.
                    deleteDestination(c, destid);
                    break;
                   }

            }

        }
        c1.close();
        return array;

    }

}
