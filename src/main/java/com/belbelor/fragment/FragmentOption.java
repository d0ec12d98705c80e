/*
 * Shows an options menu whose four tap areas toggle a traffic layer and sound, or fire two further
 * actions, and reports each choice to the host activity through UiListenerOption.handleOption. It
 * also keeps an unread-message badge in step with the stored "MSGCOUNTER" count. After onAttach
 * captures the host as listener, onActivityCreated looks up the views, registers a local broadcast
 * receiver for counter updates and calls initBotton, which paints both toggles from
 * SharedPreferences and wires the click handlers. Toggle state lives only in preferences: each
 * click reads the current boolean, flips it, saves it and updates icon and label. The receiver
 * registered here is removed in onDetach.
 */
package com.belbelor.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.utils.tools;

public class FragmentOption extends Fragment{
	private ImageView  m_imgmenubtn1, m_imgmenubtn2;
	private RelativeLayout rlay_menubtn1, rlay_menubtn2, rlay_menubtn3, rlay_menubtn4;
    private TextView m_tvlayer, m_tvsound, m_tvnummsg;
    private SharedPreferences prefs;
    /**
     * True while uiCounterUpdated is registered; onDetach unregisters only when it is set and then
     * clears it, so a second detach does not unregister again.
     */
    private boolean deregExpexted;
    LocalBroadcastManager localBroadcastManager;
	private String numMsg;
	public FragmentActivity mAcFragmentActivity;

	UiListenerOption uiCallbackOption;

	/**
	 * Packs the two values into the argument bundle under the keys "someInt" and "someTitle".
	 */
	public static FragmentOption newInstance(int someInt, String someTitle) {
		
		FragmentOption fopt = new FragmentOption();
		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		args.putString("someTitle", someTitle);
		fopt.setArguments(args);
		return fopt;
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement UiListenerOption leaves uiCallbackOption null; the
		// ClassCastException is printed, not rethrown.
		try{
			uiCallbackOption = (UiListenerOption) context;
			}catch(ClassCastException e){
				e.printStackTrace();
			}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated layout is returned without keeping a reference, since the views are found
		// later through the activity.
		return inflater.inflate(R.layout.fragment_hereoption, container, false);
		}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAcFragmentActivity = this.getActivity();

		prefs = PreferenceManager.getDefaultSharedPreferences(mAcFragmentActivity);
		deregExpexted=true;
		
		// Views are looked up on the host activity rather than on the inflated view, so the IDs
		// are resolved across the activity's whole view hierarchy.
		m_tvsound =  (TextView) mAcFragmentActivity.findViewById(R.id.txt_sound_port);
		m_tvnummsg =(TextView) mAcFragmentActivity.findViewById(R.id.txt_herenewchatmsg_notif);
		m_imgmenubtn1 = (ImageView) mAcFragmentActivity.findViewById(R.id.img_layer_port);
		m_imgmenubtn2 = (ImageView) mAcFragmentActivity.findViewById(R.id.img_sound_port);
		m_tvlayer = (TextView) mAcFragmentActivity.findViewById(R.id.txt_layer_port);
		m_tvsound = (TextView) mAcFragmentActivity.findViewById(R.id.txt_sound_port);
		
    	rlay_menubtn1= (RelativeLayout)mAcFragmentActivity.findViewById(R.id.rl_menubtn1_port);
    	rlay_menubtn2= (RelativeLayout)mAcFragmentActivity.findViewById(R.id.rl_menubtn2_port);
    	rlay_menubtn3= (RelativeLayout)mAcFragmentActivity.findViewById(R.id.rl_menubtn3_port);
    	rlay_menubtn4= (RelativeLayout)mAcFragmentActivity.findViewById(R.id.rl_menubtn4_port);

    	localBroadcastManager = LocalBroadcastManager.getInstance(mAcFragmentActivity);
    	// Counter changes arrive as the local broadcast action "com.belbelor.COUNTER_UPDATED"; the
    	// receiver rereads the stored count instead of taking anything from the intent.
    	IntentFilter intentFilter = new IntentFilter("com.belbelor.COUNTER_UPDATED");
    	localBroadcastManager.registerReceiver(uiCounterUpdated, intentFilter );

    	// Initial badge: the stored count is shown as text and the badge is hidden when it is 0,
    	// e.g. 3 shows "3" while 0 removes the view from layout; any exception from these view
    	// calls is printed and skipped.
    	numMsg =String.valueOf(tools.LoadIntProjectPreferences(mAcFragmentActivity, "MSGCOUNTER"));
    	try{
        	m_tvnummsg.setText(numMsg);
        	if(tools.LoadIntProjectPreferences(mAcFragmentActivity, "MSGCOUNTER")==0) m_tvnummsg.setVisibility(View.GONE);
        	else m_tvnummsg.setVisibility(View.VISIBLE);
    	}catch(Exception e){e.printStackTrace();}

		initBotton();
	}


    /**
     * Re-renders the badge on each counter broadcast with the same rule as onActivityCreated,
     * reading the count again from project preferences, so the broadcast only signals that it
     * changed.
     */
    private BroadcastReceiver uiCounterUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        	numMsg = String.valueOf(tools.LoadIntProjectPreferences(mAcFragmentActivity, "MSGCOUNTER"));
        	
            m_tvnummsg.setText(numMsg);
            if(tools.LoadIntProjectPreferences(mAcFragmentActivity, "MSGCOUNTER")==0) m_tvnummsg.setVisibility(View.GONE);
            else m_tvnummsg.setVisibility(View.VISIBLE);
        }
    };

    private void initBotton() {

	    // Initial state of both toggles; the defaults differ, with traffic off and sound on when
	    // the preference has never been saved.
	    if(prefs.getBoolean("PREF_MAPTRAFFIC", false)){
	    	m_imgmenubtn1.setImageResource(R.drawable.baseline_layers_black_48);
	    	m_tvlayer.setText(R.string.layertraffic_on);
	    }else{
	    	m_imgmenubtn1.setImageResource(R.drawable.baseline_layers_clear_black_48);
	    	m_tvlayer.setText(R.string.layertraffic_off);
	    }

	    if(prefs.getBoolean("PREF_VOLUME", true)){
	    	m_imgmenubtn2.setImageResource(R.drawable.baseline_volume_up_black_48);
	    	m_tvsound.setText(R.string.sound_on);
	    }else{
	    	m_imgmenubtn2.setImageResource(R.drawable.baseline_volume_off_black_48);
	    	m_tvsound.setText(R.string.sound_off);
	    }
        
        rlay_menubtn1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

        		// Off to on saves true and sends handleOption(1, 1); on to off saves false and
        		// sends handleOption(2, 0). Icon and label are changed before the listener is
        		// called.
        		if(!prefs.getBoolean("PREF_MAPTRAFFIC", false)){
    		    	m_imgmenubtn1.setImageResource(R.drawable.baseline_layers_black_48);
    		    	m_tvlayer.setText(R.string.layertraffic_on);
    		    	tools.SaveBooleanPreferences(mAcFragmentActivity, "PREF_MAPTRAFFIC", true);
    		    	uiCallbackOption.handleOption(1, 1);
        		}else{
    		    	m_imgmenubtn1.setImageResource(R.drawable.baseline_layers_clear_black_48);
    		    	m_tvlayer.setText(R.string.layertraffic_off);
    		    	tools.SaveBooleanPreferences(mAcFragmentActivity, "PREF_MAPTRAFFIC", false);
    		    	uiCallbackOption.handleOption(2, 0);
        		}
            }
          });
        
        rlay_menubtn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

        		// PREF_VOLUME defaults to true: on to off saves false and sends (3, 0), off to on
        		// saves true and sends (4, 1); here the listener is called before icon and label
        		// change.
        		if(prefs.getBoolean("PREF_VOLUME", true)){
        	    	tools.SaveBooleanPreferences(mAcFragmentActivity, "PREF_VOLUME", false);
        	    	uiCallbackOption.handleOption(3, 0);
			    	m_imgmenubtn2.setImageResource(R.drawable.baseline_volume_off_black_48);
			    	m_tvsound.setText(R.string.sound_off);
        		}else{
        	    	tools.SaveBooleanPreferences(mAcFragmentActivity, "PREF_VOLUME", true);
        	    	uiCallbackOption.handleOption(4, 1);
			    	m_imgmenubtn2.setImageResource(R.drawable.baseline_volume_up_black_48);
			    	m_tvsound.setText(R.string.sound_on);
        		}
            }
          });


        rlay_menubtn3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

    	    	// Buttons three and four keep no state; they only send the fixed codes 6 and 5
    	    	// with value 1.
    	    	uiCallbackOption.handleOption(6, 1);
            }
          });
        
        rlay_menubtn4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

    	    	uiCallbackOption.handleOption(5, 1);
            }
          });
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Guarded by deregExpexted so the receiver is unregistered once per registration.
        if (deregExpexted) {
            localBroadcastManager.unregisterReceiver(uiCounterUpdated);
            deregExpexted = false;
        }
    }

	/**
	 * Implemented by the host activity; eventt is the action code (1 to 6 in this class) and
	 * eventv the new on/off value, or 1 for the stateless buttons.
	 */
	public interface UiListenerOption{
		void handleOption(int eventt, int eventv);
	}
}
