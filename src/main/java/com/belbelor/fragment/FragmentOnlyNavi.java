/*
 * Drives a navigation search panel made of a destination text field with a clear button and five
 * category tile layouts. Every text change is forwarded to the host through UiListener.SetSearch,
 * and tile taps and touches on the field go through UiListenerButton.handleButton as integer
 * codes: 1 to 5 for the tiles, 6 for touching or clearing the field, and 7 once per activity
 * creation. Field text and the last code are saved in onSaveInstanceState. onStop captures the
 * text in mStoppedText before blanking the field, so a save that runs after stopping keeps the
 * typed value, and onResume clears mStoppedText again.
 */
package com.belbelor.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belbelor.R;
import com.belbelor.utils.StatDef;

public class FragmentOnlyNavi extends Fragment {

	private boolean mIsGeoCompleteclicked = false;   
	private LinearLayout llay_parking, llay_tankstation, llay_restaurant, llay_hotel, llay_hospital;
	private EditText mGeoAutocomplete;
    private ImageButton imgb_cleardestination;
	private String testinterface;
	private String mStoppedText;
	
	/**
	 * Holds the last code sent for a tile or the startup call, and is saved together with the
	 * field text.
	 */
	private int mTypebutton = 0; //default is zero
	/**
	 * Used only to look up the input method service in the keyboard handlers.
	 */
	public FragmentActivity mAcFragmentActivity;
	
	UiListener uiCallbackSearch;
	UiListenerButton uiCallbackButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	  }
	
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Both casts share one try. If the UiListener cast fails, the second cast is skipped; if
		// only the second fails, uiCallbackSearch is set but uiCallbackButton stays null.
		try {
			uiCallbackSearch = (UiListener) activity;
			uiCallbackButton = (UiListenerButton) activity;
		}
		catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// The fragment manager attaches the returned view itself, so attachToRoot is false.
		View view = inflater.inflate(R.layout.fragment_navionly, container, false);
	       
	    mGeoAutocomplete = (EditText) view.findViewById(R.id.search_textwheretogo);
	    imgb_cleardestination = (ImageButton) view.findViewById(R.id.imgbtn_cleardestination);
	       	       
	    llay_parking = (LinearLayout) view.findViewById(R.id.llay_parking);
	    llay_tankstation = (LinearLayout) view.findViewById(R.id.llay_tankstation);
	    llay_restaurant = (LinearLayout) view.findViewById(R.id.llay_restaurant);
	    llay_hotel = (LinearLayout) view.findViewById(R.id.llay_hotel);
	    llay_hospital = (LinearLayout) view.findViewById(R.id.llay_hospital);
	      
		return view;
	}
	
	public interface UiListener
	{
		public void SetSearch(String param);
	}
	
	public interface UiListenerButton
	{
		public void handleButton(int param0, int param1);
	}
	

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
		
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
		// The TextWatcher is registered later in this method, so setText here does not notify the
		// host; SetSearch is called explicitly to pass on the restored text.
		if (savedInstanceState != null) {
			String savededittext = (String) savedInstanceState.getSerializable("SAVEDEDITTEXT");
			// Unboxes the Integer that onSaveInstanceState stored under this key.
			mTypebutton = (Integer) savedInstanceState.getSerializable("SAVEDTYPEBUTTON");
			
			mGeoAutocomplete.setText(savededittext);
			uiCallbackSearch.SetSearch(savededittext);
		}
		
		// Whatever code was restored above is replaced by 7, which is sent with flag 1 every time
		// the activity is created.
		mTypebutton = 7;
		uiCallbackButton.handleButton(mTypebutton, 1);	  	
		
		mGeoAutocomplete.addTextChangedListener(new TextWatcher() {  
	        @Override  
	        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
	        	// Also fires for programmatic changes, so clearing the field from the clear
	        	// button, the parking tile or onStop sends SetSearch("").
	        	uiCallbackSearch.SetSearch(arg0.toString());
	        }  
	              
	        @Override  
	        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {  
	              
	        }  
	              
	        @Override  
	        public void afterTextChanged(Editable arg0) {  
	        	
	        }  
	    });
			
		//destination
		mGeoAutocomplete.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// onTouch runs for every touch event, such as down, move and up, so code 6 can be
				// sent several times per gesture. Returning false lets the EditText still handle
				// focus and cursor placement.
				uiCallbackButton.handleButton(6, 1);
				mIsGeoCompleteclicked = true;
				imgb_cleardestination.setVisibility(View.VISIBLE);
				
				return false;
			}
		});
		
		//clear destination
		imgb_cleardestination.setOnClickListener(new View.OnClickListener() {
		    public void onClick(View view) {
		    	// This fires the TextWatcher first, so the host receives SetSearch("") before
		    	// handleButton(6, 1).
		    	mGeoAutocomplete.setText("");
		    	imgb_cleardestination.setVisibility(View.GONE);
		    	mIsGeoCompleteclicked = false;
		    	uiCallbackButton.handleButton(6, 1);
		    	
		    	try {
					InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput hides the keyboard if it is showing and shows it otherwise;
					// any exception from the lookup is swallowed.
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
				}
				catch (Exception e){
					
				}
		    }
		});
		
		//toggle keyboard on editor action; search action is consumed
		mGeoAutocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				boolean handled = false;
			   
			    // Returning true for the search action stops the editor's default handling. Other
			    // actions also toggle the keyboard but return false, so default handling still
			    // runs.
			    if (arg1 == EditorInfo.IME_ACTION_SEARCH) {				    
			        handled = true;
			        
			        try {
			        	InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
			        }
			        catch (Exception e) {
			        	
			        }
			    }
			    else {
			    	try {
			    		InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
			    	}
			    	catch (Exception e) {
			    		
			    	}
			    }
			    
				return handled;
			}
		});
			   
		
		llay_parking.setOnClickListener(new View.OnClickListener() {
			 
			@Override
			public void onClick(View arg0) {
				mIsGeoCompleteclicked = true;
				// Only the parking tile clears the field, so the host gets SetSearch("") before
				// handleButton(1, 1); the other tiles leave the text as it is.
				mGeoAutocomplete.setText("");
				mTypebutton = 1;
				uiCallbackButton.handleButton(mTypebutton, 1);
				setPressed(mAcFragmentActivity, llay_parking, 1);
				}
		});
		
		llay_tankstation.setOnClickListener(new View.OnClickListener() {
   		 
			@Override
			public void onClick(View arg0) {
				mIsGeoCompleteclicked = true;
				mTypebutton = 2;
				uiCallbackButton.handleButton(mTypebutton, 1);
				setPressed(mAcFragmentActivity, llay_tankstation, 2);
			}
		});
		
		llay_restaurant.setOnClickListener(new View.OnClickListener() {
    		 
			@Override
			public void onClick(View arg0) {
				mIsGeoCompleteclicked = true;
				mTypebutton = 3;
				uiCallbackButton.handleButton(mTypebutton, 1);
				setPressed(mAcFragmentActivity, llay_restaurant, 3);		 
			}
		});
		
		llay_hotel.setOnClickListener(new View.OnClickListener() {
   		 
			@Override
			public void onClick(View arg0) {
				mIsGeoCompleteclicked = true;
				mTypebutton = 4;
				uiCallbackButton.handleButton(mTypebutton, 1);
				setPressed(mAcFragmentActivity, llay_hotel, 4);		 
			}
		});
		
		llay_hospital.setOnClickListener(new View.OnClickListener() {
   		 
			@Override
			public void onClick(View arg0) {
				mIsGeoCompleteclicked = true;
				mTypebutton = 5;
				uiCallbackButton.handleButton(mTypebutton, 1);
				setPressed(mAcFragmentActivity, llay_hospital, 5);		 
			}
		});   

	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		
		// Prefers mStoppedText because onStop has already emptied the field. For example, if
		// onStop stored "abc" and then blanked the field, "abc" is saved here rather than "".
		savedInstanceState.putSerializable("SAVEDEDITTEXT", mStoppedText != null ? mStoppedText : mGeoAutocomplete.getText().toString());
		savedInstanceState.putSerializable("SAVEDTYPEBUTTON", mTypebutton);	
	}
		
	@Override
	public void onResume() {
		super.onResume();
		StatDef.fragment = 0;
		// After resuming, a later save reads the live field text again.
		mStoppedText = null;
		
	}
		
	
	@Override
	public void onPause() {
		super.onPause(); 
		
	}
	
	@Override	
	public void onStop() {
		super.onStop();
		
		// The text is captured before the field is blanked; blanking fires SetSearch("") through
		// the watcher.
		mStoppedText = mGeoAutocomplete.getText().toString();
		mGeoAutocomplete.setText("");
		mIsGeoCompleteclicked = true;
		imgb_cleardestination.setVisibility(View.GONE);
	}
 
	@Override 
	public void onDestroy() {
		super.onDestroy(); 
	}
	
	/**
	 * Resets all five tiles, then gives only the chosen one the pressed background. Every case 1
	 * to 5 uses the same drawable, and any other value leaves all tiles reset.
	 */
	private void setPressed(Context context, LinearLayout layout, int typeof) {
		resetsetPressed();
	
		switch(typeof) {
		case 1:
			layout.setBackgroundResource(R.drawable.customborderrightpressed);
			break;
		case 2:
			layout.setBackgroundResource(R.drawable.customborderrightpressed);
			break;
		case 3:
			layout.setBackgroundResource(R.drawable.customborderrightpressed);
			break;
		case 4:
			layout.setBackgroundResource(R.drawable.customborderrightpressed);
			break;
		case 5:
			layout.setBackgroundResource(R.drawable.customborderrightpressed);
			break;
		}
		
	}
	
	/**
	 * Puts the unpressed background back on all five tiles, so at most one tile looks pressed
	 * after setPressed.
	 */
	private void resetsetPressed() {
		llay_parking.setBackgroundResource(R.drawable.customborderright);
		llay_tankstation.setBackgroundResource(R.drawable.customborderright);
		llay_restaurant.setBackgroundResource(R.drawable.customborderright);
		llay_hotel.setBackgroundResource(R.drawable.customborderright);
		llay_hospital.setBackgroundResource(R.drawable.customborderright);
		
	}
}
