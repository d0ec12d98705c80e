/*
 * Shows a tappable list of the locations held in the shared StatDef.locationlist and routes the
 * user onward according to which screen opened it. onCreateView turns the "fromfragment" argument
 * into fromid, and fromid then decides what the add button passes to LocationFragment and which
 * fragment follows a tap on an item. A tap copies the chosen location's id and coordinates into
 * StatDef static fields, then replaces the content of frame_container. The host activity is cast
 * to UiLocationlistTitle in onAttach, and that callback is used in onActivityCreated to set the
 * title bar and in onStop to blank it.
 */
package com.belbelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.belbelor.R;
import com.belbelor.activity.LocationDisplay;
import com.belbelor.adapter.LocationAdapter;
import com.belbelor.utils.StatDef;

import java.util.ArrayList;

public class FragmentLocationList extends ListFragment {

	private static final String LOG_TAG = "FragLocList";
	private static final boolean DEBUG = false;
	
	private UiLocationlistTitle uiCallbackLocationlistTitle;
	ListView mListView;
	/**
	 * Static, so it is shared by every instance; onActivityCreated assigns it, and both click
	 * listeners use it to reach the fragment manager and frame_container.
	 */
	public static FragmentActivity mAcFragmentActivity;
	
	ArrayList<LocationDisplay> loclist = new ArrayList<LocationDisplay>();
	int fromid;
	View v;
	Fragment fragment = null;
	String tag;
	FragmentManager fm;
    FragmentTransaction ft;
    Bundle b;
    LocationAdapter adapter;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	StatDef.whichExit = 12;
    	
    	b = getArguments();
    		
		if (b != null) {
			String fromfragment = b.getString("fromfragment");
			 
			// Maps "assets" to 1, "package" to 2 and "maproute" to 3; any other value leaves
			// fromid at its default 0.
			if (fromfragment.equals("assets"))
				fromid = 1; //assets
			else if (fromfragment.equals("package"))
				fromid = 2; //package
			else if (fromfragment.equals("maproute"))
				fromid = 3; //maproute
		}
		
		// With a null root, layout parameters from the XML root are not resolved against a parent.
		v = inflater.inflate(R.layout.fragment_locationlist, null);	
		
		Button btnAdd = (Button) v.findViewById(R.id.buttonLocationAdd);
		// Opens LocationFragment. "fromfragment" is always "maproute", while "fromfragmentmap"
		// carries the origin only when fromid is 1 or 2; for 0 or 3 it is left out of the bundle.
		btnAdd.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
	  		{
				Bundle b2 = new Bundle();
				
				if (fromid == 1)  //assets
					b2.putString("fromfragmentmap", "assets");
				else if (fromid == 2) //package
					b2.putString("fromfragmentmap", "package");
				
				b2.putString("fromfragment", "maproute");
				
				fm = mAcFragmentActivity.getSupportFragmentManager();    				  
				ft = fm.beginTransaction();
				fragment = new LocationFragment();
				fragment.setArguments(b2);		 
				tag = "location";		 
				
				View frameLayout = mAcFragmentActivity.findViewById(R.id.frame_container);
				ft.replace (frameLayout.getId(), fragment, tag);
				// The back stack entry lets Back return to this list.
				ft.addToBackStack(tag);
				ft.commit();
				
			}});
		
		return v;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mAcFragmentActivity = getActivity();
		mAcFragmentActivity = getActivity();
		
		String fragmentactivitytitle = mAcFragmentActivity.getResources().getString(R.string.select_location);		
		// Passes 0 with the real title here, while onStop passes 1 with an empty string.
		uiCallbackLocationlistTitle.SetLocationlistTitleBar(fragmentactivitytitle, 0);
	       	      
        mListView = getListView();
    	
       	//set adapter
        adapter = new LocationAdapter(mAcFragmentActivity.getApplicationContext(), StatDef.locationlist);
		mListView.setAdapter(adapter);
        
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			  @Override
			  public void onItemClick(AdapterView<?> parent, final View view,
			    int position, long id) {
				  // Stores the coordinates twice, as doubles and as strings, in separate StatDef
				  // fields.
				  StatDef.locationid = StatDef.locationlist.get(position).getLocationid();
				  StatDef.locationidlat = StatDef.locationlist.get(position).getLat();
				  StatDef.locationidlng =  StatDef.locationlist.get(position).getLng();
				  StatDef.assetLat = Double.toString(StatDef.locationlist.get(position).getLat());
				  StatDef.assetLng = Double.toString(StatDef.locationlist.get(position).getLng());
				  
				  // Only fromid 1 leads to AssetCompleteFragment; 2, 3 and the default 0 all take
				  // the else branch, which sets StatDef.isFirstTime and opens PackageFragment.
				  if (fromid == 1)  { //assets
					  FragmentTransaction mFragmentTransaction = mAcFragmentActivity.getSupportFragmentManager().beginTransaction();
					  Fragment mFragment = new AssetCompleteFragment();		
					  mFragmentTransaction.replace(mAcFragmentActivity.findViewById(R.id.frame_container).getId(), mFragment, "asset");
					  mFragmentTransaction.addToBackStack("asset");
					  mFragmentTransaction.commit();					  
				  }
				  else {
					  StatDef.isFirstTime = true;
					  FragmentTransaction mFragmentTransaction = mAcFragmentActivity.getSupportFragmentManager().beginTransaction();
					  Fragment mFragment = new PackageFragment();		
					  mFragmentTransaction.replace(mAcFragmentActivity.findViewById(R.id.frame_container).getId(), mFragment, "package");
					  mFragmentTransaction.addToBackStack("package");
					  mFragmentTransaction.commit();
					  
				  }
				  
			  }
		 
			}); 
        
    }  
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
		
    /**
     * Implemented by the host activity. It receives the title text and the integer flag described
     * at the two call sites.
     */
    public interface UiLocationlistTitle
	{
		public void SetLocationlistTitleBar(String strLocationlistTitle, int ivisible);
	}
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	       	
    	// If the cast fails, the stack trace is printed and the callback stays null.
    	try {
    		uiCallbackLocationlistTitle = (UiLocationlistTitle) activity;
    	}
    	catch (ClassCastException e) {
    		e.printStackTrace();
    	}
	}

	@Override	
	public void onStop() {
		// Runs when the list leaves the screen, and sends an empty title with flag 1.
		super.onStop(); 
		
		//hide fragmentactivity title   
        uiCallbackLocationlistTitle.SetLocationlistTitleBar("", 1);
	}
}
