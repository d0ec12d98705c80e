/*
 * Lets the user type a home or work location into a search field and streams every text change to
 * the host through FragmentOnlyNavi.UiListener.SetSearch, while button-style events go through
 * FragmentOnlyNavi.UiListenerButton.handleButton. The "settype" argument picks which title and
 * icon appear: 1 gives the home variant, any other value the work one. onActivityCreated restores
 * saved text, opens the keyboard, reports event 7 and attaches the watcher, touch, clear and
 * editor-action listeners. onStop parks the typed text in mStoppedText and empties the field;
 * onSaveInstanceState and onResume use that field so a save taken after stopping still keeps the
 * text.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belbelor.R;
import com.belbelor.utils.StatDef;

public class FragmentSethomework extends Fragment{
		
	FragmentOnlyNavi.UiListener uiCallbackSearch;
	FragmentOnlyNavi.UiListenerButton uiCallbackButton;	
	private EditText mGeoAutocomplete;
	private ImageButton imgb_cleardestination;
	private ImageView imgsethome, imgsetwork;
	Bundle b;
	public FragmentActivity mAcFragmentActivity;
    String mTitle;
    /**
     * Whether the first touch on the field has already reported handleButton(6, 1); reset by the
     * clear button and set by onStop.
     */
    private boolean mIsGeoCompleteclicked=false;
	private int mTypebutton = 0;
	/**
	 * Text held from onStop until the next onResume, because onStop empties the field.
	 */
	private String mStoppedText;
	int settype = 0;
	
	public interface UiListener{
		void SetSearch(String stext);
	}

	public interface UiListenerButton{
		void handleButton(int eventt, int eventv);
	}

	/**
	 * Only replaces mTitle; the hint set in onCreateView is not updated.
	 */
	public void updateTextView(String label) {
        mTitle = label;
    }

    /**
     * toggleSoftInput flips the keyboard's visibility, so this hides it only when it is showing;
     * any failure, including a null activity before onActivityCreated, is swallowed.
     */
    public void closekeyboard(){
		try{
	        InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);  
		}catch(Exception e){}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If the first cast fails the second is never tried, so both listeners stay null; the
		// exception is only printed.
		try{
			uiCallbackSearch = (FragmentOnlyNavi.UiListener) context;
			uiCallbackButton = (FragmentOnlyNavi.UiListenerButton) context;
		}catch(ClassCastException e){
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_sethomework, container, false);
		String sethome = getActivity().getResources().getString(R.string.sethomeloc);
		String setwork = getActivity().getResources().getString(R.string.setworkloc);

		b = this.getArguments();
		
		// A missing "settype" key defaults to 1 (home); with no arguments at all settype keeps its
		// field value 0 and the work variant is shown.
		if (b != null){
			settype = b.getInt("settype", 1);
		}
    	mGeoAutocomplete = (EditText) view.findViewById(R.id.search_textwheretogo);
    	imgsethome = (ImageView) view.findViewById(R.id.img_sethome);
    	imgsetwork = (ImageView) view.findViewById(R.id.img_setwork);
		if(settype == 1){
			mTitle = sethome;
			imgsethome.setVisibility(View.VISIBLE);
			imgsetwork.setVisibility(View.GONE);
		}else{
			mTitle = setwork;
			imgsethome.setVisibility(View.GONE);
			imgsetwork.setVisibility(View.VISIBLE);
		}
		mGeoAutocomplete.setHint(mTitle);
    	imgb_cleardestination = (ImageButton) view.findViewById(R.id.imgbtn_cleardestination);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
		mAcFragmentActivity= this.getActivity();
		// On re-creation the saved text is put back and sent to SetSearch explicitly, because the
		// TextWatcher is attached only further down and so this setText does not reach it.
		if(bundle!=null){
			String s = (String) bundle.getSerializable("SAVEDEDITTEXT");
			mTypebutton = (int)bundle.getSerializable("SAVEDTYPEBUTTON");
			mGeoAutocomplete.setText(s);
			uiCallbackSearch.SetSearch(s);
		}

		// Focuses the field and asks for the keyboard, then sets mTypebutton to 7 and reports (7,
		// 1) to the host every time the activity is created, whatever was restored above.
		mGeoAutocomplete.requestFocus();
        InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mGeoAutocomplete, InputMethodManager.SHOW_IMPLICIT);
		mTypebutton = 7;
		uiCallbackButton.handleButton(mTypebutton, 1);
	    
		// will do the search as soon as you start typing the search text
	    mGeoAutocomplete.addTextChangedListener(new TextWatcher() {

			@Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        	// Fires for every edit, including the programmatic setText("") in onStop and in
	        	// the clear button, so the host also receives empty searches.
	        	uiCallbackSearch.SetSearch(s.toString());
	        }
			@Override
	    	public void afterTextChanged(Editable s) {
	    		
	    	}
			@Override
	    	public void beforeTextChanged(CharSequence s, int start, int count,
	    			int after) {

	    	}
		});
	    
		mGeoAutocomplete.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View touchedView, MotionEvent event) {
				// Only the first touch since the last reset reports event 6; returning false lets
				// the EditText still handle the touch for cursor placement and the keyboard.
				if(!mIsGeoCompleteclicked)
					uiCallbackButton.handleButton(6, 1);
				mIsGeoCompleteclicked = true;
    	    	imgb_cleardestination.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		imgb_cleardestination.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
	        	// Clearing fires the watcher with an empty string; the flag is then reset and
	        	// event 6 is sent explicitly, so the next touch sends it again too.
	        	mGeoAutocomplete.setText("");
	        	imgb_cleardestination.setVisibility(View.GONE);
	        	mIsGeoCompleteclicked = false;
	        	uiCallbackButton.handleButton(6, 1);
        	}
        });
		/*searchbar keyboard search*/
		mGeoAutocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	        	// Both branches toggle the keyboard; only the search action returns true to mark
	        	// the action consumed, other actions fall through to default handling.
	        	if (actionId == EditorInfo.IME_ACTION_SEARCH) {

	        		try{
		                InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);  
	        		}catch(Exception e){}
	                return true;
	            }
	        	else{
	        		try{
		                InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);  
	        		}catch(Exception e){}
	        	}
	            return false;
	        }
	    });
	}

	/*controllo stato di onScreenRotation*/
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // If the save comes after onStop the field is already empty, so the parked mStoppedText is
	    // stored; otherwise the live text is used.
	    outState.putSerializable("SAVEDEDITTEXT", mStoppedText != null ? mStoppedText : mGeoAutocomplete.getText().toString());
	    outState.putSerializable("SAVEDTYPEBUTTON", mTypebutton);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Clearing the parked text makes later saves read the live field again.
		mStoppedText = null;
		StatDef.fragment = 10;
   }
	@Override
	public void onPause() {
		super.onPause();
	}
    @Override
    public void onStop() {
        super.onStop();
        // Parks the text, then empties the field (which sends SetSearch("")), marks the field as
        // already touched so returning does not resend event 6, and hides the clear button.
        mStoppedText = mGeoAutocomplete.getText().toString();
        mGeoAutocomplete.setText("");
        mIsGeoCompleteclicked = true;
        imgb_cleardestination.setVisibility(View.GONE);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
