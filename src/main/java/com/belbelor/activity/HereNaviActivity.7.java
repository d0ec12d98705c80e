package com.belbelor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.adapter.DestinationRecyclerAdapter;
import com.belbelor.fragment.FragmentOnlyNavi;
import com.belbelor.fragment.FragmentOption;
import com.belbelor.fragment.FragmentStartNavi;
import com.belbelor.fragment.NaviInfoFragment;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficWarner;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoicePackage;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.Signpost;
import com.here.android.mpa.search.ErrorCode;
import com.here.android.mpa.search.GeocodeRequest;
import com.here.android.mpa.search.Request;
import com.here.android.mpa.search.TextAutoSuggestionRequest;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * Navigation screen built on the HERE SDK. It starts guidance, turns maneuver and route data into
 * display strings, and broadcasts them locally under "com.belbelor.UPDATEROUTE_ACTION". The same
 * values are also saved to project preferences under the same keys.
 */
public class HereNaviActivity extends AppCompatActivity implements DestinationRecyclerAdapter.customButtonListener, FragmentOnlyNavi.UiListener, FragmentStartNavi.UiListenerStartnavi, FragmentOnlyNavi.UiListenerButton, FragmentOption.UiListenerOption, NaviInfoFragment.UiListenerLandTop {
    private FrameLayout fr_spinner;
    private Context mContext;
    private Map m_map;
    private SharedPreferences mPrefs;
    String mDistunit;
    double mLat;
    double mLng;
    private String mEta,mNextDistance,mTimeleft;
    private int m_nextdistance;
    private String mKmleft = "";
    private boolean mIsonlynavy = false;
    String m_roadnumber,m_roadname,m_nextroadnumber,m_nextroadname,m_exittext,m_exitnumber;
    int m_maneuveridx;
    byte[] mSerializedroute;
    LocalBroadcastManager localBroadcastManager;
    private ImageView imggpsstatus;
    private PositioningManager m_positionManager;
    private AndroidXMapFragment m_mapFragment;
    private MapMarker m_positionIndicatorFixed = null;
    private NavigationManager m_navigationManager;
    private TrafficWarner m_trafficwarner;
    private String mQuerystring;
    private boolean mIsGeoCompleteclicked = true, mIstopfragmentactive;
    /**
     * -1 means no voice package found yet. idtts and idrecorded keep their values across
     * setVoiceSkin calls.
     */
    long id = -1L,idtts=-1,idrecorded=-1L;
    // ----------------------------------------------------------------------------------------------
    private NavigationManager.ManeuverEventListener m_maneuverListener = new NavigationManager.ManeuverEventListener() {
        @Override
        public void onManeuverEvent() {
            Maneuver nextManeuver = m_navigationManager.getNextManeuver();
            testUpdateManeuver(nextManeuver);
        }
    };
    private NavigationManager.NewInstructionEventListener instructListener = new NavigationManager.NewInstructionEventListener() {
        @Override
        public void onNewInstructionEvent() {
              super.onNewInstructionEvent();
        }
    };

    // ----------------------------------------------------------------------------------------------
    private void startNavigation(Route route) {
        if (!mIsonlynavy) {
            CheckMapUpdate();
        }
        // Serialization is asynchronous and navigation starts without waiting for it.
        // mSerializedroute stays null, or holds the previous route, until the callback fires.
        Route.serializeAsync(route, new Route.SerializationCallback() {
            @Override
            public void onSerializationComplete(Route.SerializationResult result) {
                mSerializedroute = result.data;
            }
        });
        // INFOTYPE 4 carries route totals. ICON is reset to 0 so a stale maneuver arrow is not
        // shown.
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
        // In only-navi mode a fixed marker at the map centre replaces the SDK position indicator
        // and its accuracy circle.
        if (mIsonlynavy) {
            m_positionIndicatorFixed.setCoordinate(m_map.getCenter());
            m_map.addMapObject(m_positionIndicatorFixed);
            m_positionIndicatorFixed.setVisible(true);
            m_mapFragment.getPositionIndicator().setVisible(false);
            m_mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(false);
        }
        // PREF_VOLUME defaults to true. When it is off, guidance is muted by volume 0.0 rather
        // than by disabling audio.
        if ((mPrefs.getBoolean("PREF_VOLUME", true))) {
            m_navigationManager.getAudioPlayer().setVolume((float) 0.5);
        } else {
            m_navigationManager.getAudioPlayer().setVolume((float) 0.0);
        }
        VoiceCatalog voiceCatalog = VoiceCatalog.getInstance();

            List<VoicePackage> voicePackages = voiceCatalog.getCatalogList();
            // With an empty catalog list, the catalog is downloaded first and setVoiceSkin runs
            // from the download callback.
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
        m_navigationManager.setEnabledAudioEvents (EnumSet.of (NavigationManager.AudioEvent.GPS));
        m_navigationManager.setEnabledAudioEvents (EnumSet.of (NavigationManager.AudioEvent.ROUTE));
        m_navigationManager.setEnabledAudioEvents(EnumSet.of(NavigationManager.AudioEvent.MANEUVER));
        m_navigationManager.stopSpeedWarning ();
        // The SDK receives only weak references. The listener fields hold the strong references,
        // so these listeners must stay fields; a listener created inline here could be garbage
        // collected and stop getting events.
        m_navigationManager.addManeuverEventListener(new WeakReference<>(m_maneuverListener));
        m_navigationManager.addNewInstructionEventListener(new WeakReference<>(instructListener));
        m_navigationManager.addGpsSignalListener(new WeakReference<>(m_gpssignalListener));
        m_navigationManager.addRerouteListener(new WeakReference<>(m_rerouteListener));
        NavigationManager.getInstance().addTruckRestrictionListener( new WeakReference<>(truckRestrictionListener));
        // Listeners are registered before guidance starts so that the first events reach them.
        NavigationManager.getInstance().startNavigation(route);
        NavigationManager.getInstance().setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);
    } //------ END START NAVIGATION -------------------------------------------------------------------------------------------------------------------------------------------------------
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
     * Each SDK getter is wrapped separately so one failure does not block the others. Failed
     * strings fall back to "". m_maneuveridx and m_nextdistance keep their previous values on
     * failure.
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
            // The road number is appended only to a non-empty name, e.g. "Main St" + "A1" gives
            // "Main St A1".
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
            // With no next road name, the next road number is shown instead.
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
            // Only the first exit direction is used. A missing signpost or an empty list ends up
            // as "".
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
        // Exit number with 1–2 characters: EXIT + number + " " + text, e.g. "12", "Centre" gives
        // EXIT + "12 Centre". Otherwise, when either field is set: number + " " + text, e.g. ""
        // and "Centre" gives " Centre". With both empty, m_nextroadname keeps the value set above.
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
            // The road under the current position overrides the maneuver's road name. On failure
            // the maneuver-based name (with number) stays.
            m_roadname = m_positionManager.getRoadElement().getRoadName().toString();
        }
            catch (Exception e) {
            e.printStackTrace();
        }


        // INFOTYPE 1 carries maneuver details. The same values are saved below under the same
        // keys.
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
     * Distances of 2,000,000,000 m or more count as no value and give "". Above 1000 m: km with
     * one decimal, e.g. 1543 gives "1.5 km". Otherwise metres rounded down to 10, e.g. 987 gives
     * "980 m", and negatives become 0. The decimal separator follows the default locale. This also
     * sets mNextDistance and mDistunit.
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
     * Returns km without a unit and also stores it in mKmleft. 2500 gives "2.5" and 630 gives
     * "0.6". Below 100 gives "0". Values from 100 to 109 return "" without updating mKmleft.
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

    public String getEta(NavigationManager m_navigationManager) {
        // This local shadows the field mEta, so the field is not updated here. An ETA is formatted
        // as 24-hour "HH:mm" only when it is after baseDate; otherwise "" is returned.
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

    public String getTrafficdelay(NavigationManager m_navigationManager){
        String mTrafficdelay="";
        Date baseDate = new Date(System.currentTimeMillis() - 86400);
        if (m_navigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL).after(baseDate)) {
            // Delay in whole minutes is the travel time with traffic minus the travel time without
            // it, e.g. (1530 − 1200) / 60 gives "5". Integer division truncates, and the result
            // can be negative.
            mTrafficdelay=Integer.toString(((m_navigationManager.getTta(Route.TrafficPenaltyMode.OPTIMAL, true).getDuration()) - (m_navigationManager.getTta(Route.TrafficPenaltyMode.DISABLED, true).getDuration()))/60);
        }
        return mTrafficdelay;
    }
    public float getSpeedLimit(NavigationManager m_navigationManager){
        float speed_limit = (float) 0.0;
        try{
        // m/s × 3.6 gives km/h, e.g. 13.89 gives about 50.0. With no road element, or on any
        // failure, the result is 0.
        speed_limit = (m_positionManager.getRoadElement().getSpeedLimit()) * 3600.0f / 1000.0f; // m/s to km/h
        }catch (Exception e){e.printStackTrace(); }
        return speed_limit;
    }

    /**
     * A positive value shows the moving arrow and hides the GPS status image. Zero or a negative
     * value shows the stop icon and leaves the GPS image as it is. If an icon fails to load, the
     * previous icon stays.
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
                    // After a successful download, the voice is set only when the catalog has
                    // entries.
                    if (voicePackages.size() > 0) {
                        setVoiceSkin(voicePackages, voiceCatalog);
                    }
                }
            }
        });
    }
    /**
     * Matches packages by the default country's MARC code; for each type the last match wins. TTS
     * is preferred over recorded voice. If nothing matches, id stays at whatever it held before,
     * possibly -1.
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
        // A voice that is not stored locally is downloaded first. The skin is applied only if that
        // download reports NONE.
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
     * The query is stored even when it is null or empty. A request is sent only for a non-empty
     * query, with mIsGeoCompleteclicked set and the map ready. Offline connectivity is used when
     * there is no internet. Results go to AutoSuggestionQueryListener.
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

    private void triggerGeocodeRequest(String query) {
        GeoCoordinate lastKnownCoord;
        PositioningManager portoItomakr = PositioningManager.getInstance();
        GeoPosition coooord = portoItomakr.getLastKnownPosition();
        // Without a valid last known position, the search centre comes from timesheetArray[7] and
        // [8]. Non-numeric or null entries throw NumberFormatException or NullPointerException,
        // and a shorter array throws ArrayIndexOutOfBoundsException.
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
        // The search radius is 200000 m (200 km) around that point, with at most 30 results.
        request.setSearchArea(lastKnownCoord, 200000);
        request.setCollectionSize(30);
        request.execute(listener);
        ErrorCode lastError = ErrorCode.NONE;

    }
}
