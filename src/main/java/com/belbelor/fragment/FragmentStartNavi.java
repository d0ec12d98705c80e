/*
 * Shows a route summary (destination, vicinity, duration and distance) taken from its argument
 * bundle and calls the host's UiListenerStartnavi.Startnavi when the start button is pressed.
 * Arguments are read in onViewCreated and written to the views in onActivityCreated, which runs
 * afterwards, and onResume records 2 in StatDef.fragment.
 */
package com.belbelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.belbelor.R;
import com.belbelor.utils.StatDef;

public class FragmentStartNavi extends Fragment{

	FragmentManager fm;
	Fragment fragment;
	public FragmentActivity mAcFragmentActivity;
	UiListenerStartnavi uiCallbackStartnavi;
	Bundle b;
	private TextView tv_desttrip, tv_vicinitytrip, tv_durationtrip, tv_distancetrip;
	private Button btn_startnavi;
	private String mTripdest, mTripvicinity, mTripduration, mKmleft;
	private int mTriplength;

	public interface UiListenerStartnavi{
		void Startnavi();
		}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try{
			// A host that does not implement UiListenerStartnavi leaves the callback null; the
			// cast failure is only printed.
			uiCallbackStartnavi = (UiListenerStartnavi) context;
			}catch(ClassCastException e){
				e.printStackTrace();
			}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_startnavi, container, false);

		tv_desttrip = (TextView) view.findViewById(R.id.txt_destination_trip);
		tv_vicinitytrip = (TextView) view.findViewById(R.id.txt_vicinity_trip);
		tv_durationtrip = (TextView) view.findViewById(R.id.txt_duration_trip);
		tv_distancetrip = (TextView) view.findViewById(R.id.txt_distance_trip);
		btn_startnavi = (Button) view.findViewById(R.id.btn_startnavi);


		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		b = this.getArguments();
	    // Without arguments the strings stay null and mTriplength stays 0, which displays as "0
	    // mt".
	    if (b!=null){
	    	mTriplength = b.getInt("TRIPLENGTH");
	    	mTripdest = b.getString("TRIPDEST");
	    	mTripvicinity = b.getString("TRIPVICINITY");
	    	mTripduration = b.getString("TRIPDURATION");
	    }
	}
	
	
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		mAcFragmentActivity= this.getActivity();
		
	    tv_desttrip.setText(mTripdest);
	    tv_vicinitytrip.setText(mTripvicinity);
	    tv_durationtrip.setText(mTripduration);
	    try{
		    // The trip length is treated as meters: 1000 or more is divided by 1000 and shown with
		    // one decimal in the default locale, e.g. 2360 gives "2.4 km" and 1000 gives "1.0 km";
		    // below that it is shown whole, e.g. 850 gives "850 mt".
		    if (mTriplength>=1000){
		    	mKmleft = String.format("%.1f", (float)((float)mTriplength/(float)1000));
				tv_distancetrip.setText(mKmleft + " km");
			}else {
				String meters = String.format("%d", mTriplength);
				tv_distancetrip.setText(meters + " mt");
	    	}
	    }catch(Exception e){e.printStackTrace();}

        btn_startnavi.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
        	// The button only forwards to the host; this fragment does not remove itself or change
        	// StatDef.fragment here.
        	uiCallbackStartnavi.Startnavi();
    	    }
          });
	}

	@Override
	public void onResume() {
		super.onResume();
		StatDef.fragment = 2;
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
}
