/*
 * Displays one traffic event's distance, first street, affected streets and description, read as
 * strings from the argument bundle, and closes itself when the arrow area is tapped. onCreateView
 * finds the four text views and the close area; onActivityCreated fills the views and calls
 * initBotton to attach the close handler. Closing sets StatDef.fragment to 0 and removes the
 * fragment tagged "eventinfo" with slide-up animations.
 */
package com.belbelor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belbelor.R;
import com.belbelor.utils.StatDef;

public class FragmentTrafficEvent extends Fragment{

	FragmentManager fm;
	Fragment fragment;
	public FragmentActivity mAcFragmentActivity;
	private RelativeLayout rlay_arrowclose;
	private String m_Trafficdistance, m_Firststreet, m_Affectedstreet, m_Trafficevettext;
	private TextView m_Tvnavitrafficeventdistance, m_Tvnavitrafficeventfirststreet, 
	m_Tvnavitrafficeventaffectedstreets, m_Tvnavitrafficeventtext;

	Bundle b;
	/**
	 * Only "someInt" and "someTitle" are stored here; the text views are filled from the
	 * TRAFFICDISTANCE, TRAFFICFIRSTSTREET, TRAFFICAFFECTEDSTREET and TRAFFICEVENTTEXT keys.
	 */
	public static FragmentTrafficEvent newInstance(int someInt, String someTitle) {
		FragmentTrafficEvent fprofile = new FragmentTrafficEvent();
		  // Supply input as an argument.
		Bundle args = new Bundle();
		args.putInt("someInt", someInt);
		args.putString("someTitle", someTitle);
		fprofile.setArguments(args);

		return fprofile;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, 
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_trafficevent, container, false);
		
		rlay_arrowclose = (RelativeLayout) view.findViewById(R.id.rl_arrow_close);
		m_Tvnavitrafficeventdistance = (TextView)  view.findViewById(R.id.txt_navitraffic_event_distance);		
		m_Tvnavitrafficeventfirststreet = (TextView)  view.findViewById(R.id.txt_navitraffic_event_firststreet);		
		m_Tvnavitrafficeventaffectedstreets = (TextView)  view.findViewById(R.id.txt_navitraffic_event_affectedstreets);		
		m_Tvnavitrafficeventtext = (TextView)  view.findViewById(R.id.txt_navitraffic_event);		
	    return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}

	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		mAcFragmentActivity= this.getActivity();
		
		b = this.getArguments();
	    // Absent arguments or keys leave the strings null, which TextView.setText shows as empty
	    // text.
	    if (b!=null){
	    	m_Trafficdistance = b.getString("TRAFFICDISTANCE");
	    	m_Firststreet = b.getString("TRAFFICFIRSTSTREET");
	    	m_Affectedstreet = b.getString("TRAFFICAFFECTEDSTREET");
	    	m_Trafficevettext = b.getString("TRAFFICEVENTTEXT");
	    }

		m_Tvnavitrafficeventdistance.setText(m_Trafficdistance);
		m_Tvnavitrafficeventfirststreet.setText(m_Firststreet);
		m_Tvnavitrafficeventaffectedstreets.setText(m_Affectedstreet);
		m_Tvnavitrafficeventtext.setText(m_Trafficevettext);
	    
		
		// Must follow onCreateView, since the close handler is attached to rlay_arrowclose found
		// there.
		initBotton();
	}

	@Override
	public void onResume() {
		super.onResume();
   }
	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
    }
    
    private void initBotton() {
		rlay_arrowclose.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {

        	// The click path looks itself up by the "eventinfo" tag rather than using this, so it
        	// removes whichever fragment carries that tag; if none is found nothing is committed,
        	// although StatDef.fragment is already set to 0.
        	StatDef.fragment = 0;
    		fm = mAcFragmentActivity.getSupportFragmentManager();
    		Fragment trafficevent_frag = mAcFragmentActivity.getSupportFragmentManager().findFragmentByTag("eventinfo");
    		FragmentTransaction ft = fm.beginTransaction(); 
    		// Custom animations apply only to operations added after them in the transaction, so
    		// this call has to come before remove.
    		ft.setCustomAnimations(R.anim.slide_in_up , R.anim.slide_out_up); 
    		
     		if (trafficevent_frag !=null){
     			ft.remove(trafficevent_frag); 
          		ft.commit();
     		}

    	    }
          });
    }
}
