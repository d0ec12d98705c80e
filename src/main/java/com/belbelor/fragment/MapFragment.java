/*
 * Shows a Google map in a fragment where the user places a draggable marker and types a
 * semicolon-separated list of asset names for a load or unload action. onActivityCreated reads the
 * action, asset type and task id from the fragment arguments. onMapReady arrives after
 * getMapAsync; it centres the map on the task's or the selected location's coordinates and keeps
 * the marker position in StatDef. The add button appends a ";" and checks the newest name against
 * names accepted here and against saved drop-off records. The completed button checks any trailing
 * unconfirmed name, writes the asset history and pops the back stack, and the fragment lifecycle
 * calls are forwarded to the MapView.
 */
package com.belbelor.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belbelor.R;
import com.belbelor.activity.AssetDisplay;
import com.belbelor.activity.AssetHistoryInsert;
import com.belbelor.activity.OkTosend;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment implements
		OnMapReadyCallback {

	/**
	 * Gates the extra Log.i calls in the add button handler; the other log lines always run.
	 */
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "MapFragment";
	private FragmentManager fm1;
	MapView mapView;
	TextView mTvAssetActionType;
	ImageView imgAction;
	/**
	 * Fragment arguments, read in onCreateView and used by onActivityCreated and both buttons.
	 */
	Bundle b;

	/**
	 * Set in onActivityCreated; onMapReady and every toast and history insert use it as their
	 * context.
	 */
	public static FragmentActivity mAcFragmentActivity;
	private View v;
	EditText txt1;
	/**
	 * Entry text as of the last add-button press, kept without its trailing ";", so its length
	 * marks where the next unconfirmed name begins.
	 */
	private String mTextToSend;
	/**
	 * Latest raw text of the entry box, updated by the text watcher on every edit and used as the
	 * asset list that gets saved.
	 */
	private String mTextToSendSave;
	private String action, assettype,  editTextAsset;
	private int bTaskid;
	/**
	 * True for a drop-off action; it is compared with each saved record's dropoff flag when
	 * looking for duplicates.
	 */
	private Boolean assetaction;
	private boolean assetExist, assetSavedExist;
	String actiontoshow;
	GoogleMap mMap;
	Double lat, lng;
	/**
	 * Names accepted during this fragment's life; a name already here is rejected as a duplicate.
	 */
	List listAssetEdit = new ArrayList();

	/**
	 * Decides whether the completed button goes on to save and leave; the duplicate branches reset
	 * it to false.
	 */
	private boolean readytosave = false;
	private boolean dropoff = false;
	private LatLng curLocation = null;
	private Marker gpsMarker = null;
	/**
	 * Latitude then longitude as strings, replaced from tools when the fragment is opened for a
	 * task.
	 */
	String taskcoordinates[] = {"0", "0"};

	// Sync with the activity
	private UiMapListener uiCallbackMap;
	private UiMapExtraTitle uiCallbackMapExtraTitle;


	/**
	 * Implemented by the host activity; onAttach keeps the cast reference.
	 */
	public interface UiMapListener {
		public int handleAssetText(String mTextToSend);
	}

	// Handle Extra TitleBar: Load/Unload
	public interface UiMapExtraTitle {
		/**
		 * The host sets its extra title bar from this text and toggle; onActivityCreated calls it
		 * with toggle 0 when there is no task.
		 */
		public void SetAssetExtraTitleBar(String txtview, int toggle);
	}

	/**
	 * Called once the MapView created in onCreateView has its map. It reads mAcFragmentActivity,
	 * bTaskid and taskcoordinates, which onActivityCreated sets.
	 */
	@Override
	public void onMapReady(GoogleMap map) {

		mMap = map;

		//UiSettings is a class that determines the settings and properties of the user interface of a GoogleMap.
		// You must call GoogleMap.getUiSettings on a GoogleMap to obtain a UiSettings instance.
		mMap.getUiSettings().setMyLocationButtonEnabled(true);
		mMap.getUiSettings().setMapToolbarEnabled(false);

		// The my-location layer needs fine or coarse location permission; with neither, the
		// activity is closed instead.
		if (ActivityCompat.checkSelfPermission(mAcFragmentActivity, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED &&
				ActivityCompat.checkSelfPermission(mAcFragmentActivity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED){

			Toast.makeText(mAcFragmentActivity, "GPS Required permission not granted\ncan't start application.", Toast.LENGTH_LONG).show();
			mAcFragmentActivity.finish();
			return;

		}
		// Enable the my-location layer
		mMap.setMyLocationEnabled(true);

		// Set focus on this location
		try {

			// Use the coordinates of the selected location
			if (!StatDef.locationid.equals("0")) {
				// A selected location applies only when StatDef.locationid is not "0".
				lat = StatDef.locationidlat;
				lng = StatDef.locationidlng;

			}

			// It's a taskid
			if (bTaskid > 0) {

				// Task coordinates are read after the location ones, so when both apply the task's
				// position wins.
				lat = Double.parseDouble(taskcoordinates[0]);
				lng = Double.parseDouble(taskcoordinates[1]);

			}

		} catch (NumberFormatException e) {
			// A coordinate string that is not a number leaves lat and lng as they were, possibly
			// null, and the check below then skips the marker.
			e.printStackTrace();

		}

		// For GPS marker
		if (lat == null || lng == null) {
			// With no coordinates there is no camera move and no marker, and
			// StatDef.assetLat/assetLng keep whatever they held.
			return;
		}
		// Boxed Double values are unboxed here, which is why the null check must come first.
		LatLng latLng = new LatLng(lat, lng);

		//Set focus on lat lng.
		CameraUpdate center =
				CameraUpdateFactory.newLatLngZoom(latLng, 15);

		//animate to new zoom
		map.animateCamera(center);

		// Create the marker
		MarkerOptions markerOptions = new MarkerOptions().draggable(true).position(latLng);
		// The marker is draggable, so the user can correct the position that gets saved with the
		// asset history.
		gpsMarker = map.addMarker(markerOptions);

		// Seeds the saved coordinates with the starting position, so a save without any drag still
		// stores the task or location point.
		StatDef.assetLat = Double.toString(lat);
		StatDef.assetLng = Double.toString(lng);

		// Keep the stored coordinates in step with the dragged marker
		mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(Marker marker) {
			}

			@Override
			public void onMarkerDrag(Marker marker) {
			}

			@Override
			public void onMarkerDragEnd(Marker marker) {
				// Only the end of a drag updates the stored position; intermediate drag events are
				// ignored.
				StatDef.assetLat = Double.toString(marker.getPosition().latitude);
				StatDef.assetLng = Double.toString(marker.getPosition().longitude);
			}
		});
	}

    @Override
    public void onAttach(Activity activity) {
        // The host activity is cast to each interface separately, so failing one cast does not
        // stop the other. A failed cast is only printed and leaves that callback field null.
        super.onAttach(activity);

        //  Sync with calling activity (bi-directional)
        try {
            uiCallbackMap = (UiMapListener) activity;
        }catch (ClassCastException cce){
            cce.printStackTrace();
        }

        try {
            uiCallbackMapExtraTitle = (UiMapExtraTitle) activity;
        }catch (ClassCastException cce){
            cce.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflates the layout, starts the MapView with the saved state and asks for the map
		// asynchronously; onMapReady runs when it is ready.
		try {

            v = inflater.inflate(R.layout.fragment_map, container, false);
            MapsInitializer.initialize(getActivity());
            // Gets the MapView from the XML layout and creates it
            mapView = (MapView) v.findViewById(R.id.mapview);
            mapView.onCreate(savedInstanceState);
            mapView.getMapAsync(this);

		} catch (InflateException e) {
			/* map is already there, just return view as it is */
		}

		// Arguments are kept for onActivityCreated and the button handlers, which read keys such
		// as action, taskid and assettype.
		b = this.getArguments();

		MapsInitializer.initialize(getActivity());

		// Keep the latest text of the entry box for saving
		txt1 = (EditText) v.findViewById(R.id.text);
		// Starts empty so the first add press computes toTrim as 0, meaning the first name starts
		// at index 0.
		mTextToSend = "";
		txt1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit is copied here, so the completed button sees text typed after the
                // last add press.
                mTextToSendSave = s.toString();
                Log.i(LOG_TAG, "AfterTextChanged: " + s);
            }
        });


        ((Button) v.findViewById(R.id.buttonAssetAdd))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {

                        // Index where the newest name starts, worked out from the text committed
                        // at the previous press. Example: committed "A" (no trailing ";") gives 1
                        // + 1 = 2, skipping the separator in "A;B".
                        int toTrim = 0;
                        // Set this first
                        if (mTextToSend.length() >= 1) {
                            toTrim = mTextToSend.endsWith(";") ? mTextToSend.length() : mTextToSend.length() + 1;
                        }


                        Editable mTextToSend1 = txt1.getText();

                        // Get text from edittext
                        mTextToSend = mTextToSend1.toString();

                        // Add separator
                        String mTextToSendSeparator = mTextToSend.concat(";");

                        // Holds the last two characters of the separated text, used to detect a
                        // press that added nothing new.
                        String inter = mTextToSendSeparator;
                        // If more than 2 characters.
                        if (mTextToSendSeparator.length() > 2) {
                            inter = mTextToSendSeparator.substring(mTextToSendSeparator.length() - 2);
                        }

                        // If nothing has changed for textfield and there's a ";" set mTextToSendseparator to the
                        // original string
                        if (inter.equals(";;")) {
                            // A text already ending in ";" would otherwise gain a second one, so
                            // the text stays unchanged.
                            mTextToSendSeparator = mTextToSend;
                        }

                        // Set text to editText
                        txt1.setText(mTextToSendSeparator);

                        // Move the cursor to the end of text
                        int posCursor = txt1.getText().length();
                        // Rewriting the text moves the cursor, so it is put back at the end for
                        // the next name.
                        txt1.setSelection(posCursor, posCursor);

                        // Get the ok to Send to save from OkTosend
                        int oktoSend = OkTosend.okTosend(mTextToSend);

                        // Problem empty Asset not allowed
                        if (oktoSend == 3) {
                            // Advice for empty asset
                            Toast toast = Toast.makeText(mAcFragmentActivity, getResources().getString(R.string.empty_asset), Toast.LENGTH_LONG);
                            // A result of 3 from OkTosend.okTosend means an empty asset; the box
                            // is cleared and nothing is recorded.
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                            txt1.setText("");

                        } else {


                            // Get last substring and validate it
                            String assetListSeparateByTrim = txt1.getText().toString();

                            try {
                                // Cuts out the newest name between toTrim and the final ";".
                                // Example: "A;B;" with toTrim 2 gives "B". If toTrim lies past the
                                // end, the exception is printed and the whole text is kept.
                                assetListSeparateByTrim = assetListSeparateByTrim.substring(toTrim, assetListSeparateByTrim.length()-1);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            if (DEBUG) {
                                Log.i(LOG_TAG, "assetListSeparateByTrim: " + assetListSeparateByTrim);
                            }

                            // Remove last ";"
                            if (assetListSeparateByTrim.endsWith(";")) {

                                // Drops a trailing separator so the name compares equal to stored
                                // names.
                                assetListSeparateByTrim = assetListSeparateByTrim.substring(0, assetListSeparateByTrim.length() - 1);

                                if (DEBUG) {
                                    Log.i(LOG_TAG, "assetListSeparateByTrim2: " + assetListSeparateByTrim);
                                }
                            }

                            // If it's a drop off
                            if (!StatDef.astDropoffList.isEmpty()) {
                                // Check if asset with same action for same task is already saved
                                assetSavedExist = checkIfItemInListSaved(StatDef.astDropoffList, assetListSeparateByTrim, assettype, assetaction);
                            }


                            // A name found in the saved drop-off records goes to the else branch;
                            // otherwise it is checked against this fragment's own list.
                            if (!assetSavedExist) {
                                // No different asset in memory and not in list
                                if (!listAssetEdit.contains(assetListSeparateByTrim)) {
                                    listAssetEdit.add(assetListSeparateByTrim);
                                } else {
                                    //  Asset name is already in list

                                    // Remove the last asset from the text box
                                    if (assetListSeparateByTrim.endsWith(";")) {
                                        assetListSeparateByTrim = assetListSeparateByTrim.substring(0, assetListSeparateByTrim.length() - 1);
                                    }
                                    // Get textview without last asset
                                    txt1.setText(mTextToSend.substring(0, mTextToSend.length() - assetListSeparateByTrim.length()));
                                    // Set cursor
                                    int posCursor1 = txt1.getText().length();
                                    txt1.setSelection(posCursor1);

                                    // The committed text is kept without its trailing ";",
                                    // matching how mTextToSend is stored after a normal add.
                                    if (txt1.length() > 0) {
                                        mTextToSend = txt1.getText().toString().substring(0, txt1.getText().length() - 1);
                                    }else{
                                        mTextToSend = "";
                                    }

                                    // Advice for same asset
                                    Toast toast = Toast.makeText(mAcFragmentActivity, getResources().getString(R.string.asset_exist), Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }

                            } else {
                                // Remove the last asset from the text box
                                txt1.setText(mTextToSend.substring(0, mTextToSend.length() - assetListSeparateByTrim.length()));
                                // Set cursor
                                int posCursor1 = txt1.getText().length();
                                txt1.setSelection(posCursor1);

                                if (txt1.length() > 0) {
                                    mTextToSend = txt1.getText().toString().substring(0, txt1.getText().length() - 1);
                                }else{
                                    mTextToSend = "";
                                }

                                // Advice for same asset
                                Toast toast = Toast.makeText(mAcFragmentActivity, getResources().getString(R.string.asset_exist), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }

                    }
                });

        return v;
    }


	/**
	 * Scans every saved record and returns true if any one matches all three: asset name, asset
	 * type name and dropoff flag. An empty list gives false.
	 */
	public boolean checkIfItemInListSaved(ArrayList<AssetDisplay> astDropoffList, String assetListSeparateByTrim, String assettype, Boolean assetaction) {

		boolean assetSavedExist = false;

		for(int i=0; i<=astDropoffList.size()-1; i++){

			// Boolean.equals compares the drop-off flag by value, so a pick-up and a drop-off of
			// the same asset do not match.
			if(astDropoffList.get(i).assettname.equals(assetListSeparateByTrim) && astDropoffList.get(i).assettypename.equals(assettype) && astDropoffList.get(i).dropoff.equals(assetaction)){

				Log.i(LOG_TAG, "INSIDE");
				assetSavedExist = true;

			}else{
				Log.i(LOG_TAG, "NOT INSIDE");

			}

		}
		return assetSavedExist;
	}


	@Override
    public void onActivityCreated(Bundle savedInstanceState){
       // Runs once the host activity exists, so the activity's own views for the action image and
       // subtitle can be looked up.
       super.onActivityCreated(savedInstanceState);

		mAcFragmentActivity = getActivity();
        action = b.getString("action");
		// Only the exact string "Drop off: " counts as a drop-off, which gets the red down-arrow
		// image; any other action is shown as loading.
		if (action.equals("Drop off: ")){
			assetaction = true;
			imgAction = (ImageView) getActivity().findViewById(R.id.section_img_action);
			imgAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrowcircled_red));
			actiontoshow = getResources().getString(R.string.unloading).toString();
		}else{
			assetaction = false;
			actiontoshow = getResources().getString(R.string.loading).toString();
		}
		bTaskid = b.getInt("taskid");
		assettype = b.getString("assettype");
		mTvAssetActionType =(TextView) getActivity().findViewById(R.id.map_txt_subtitle);
		// Subtitle such as "<loading text>: <asset type>", with the action label from resources.
		mTvAssetActionType.setText(actiontoshow + ": ".concat(assettype));

		// Task id 0 means no task: the host's extra title bar shows the asset label. Otherwise the
		// task's stored coordinates are parsed for the marker.
		if(bTaskid == 0){
			String mExtraTitle = mAcFragmentActivity.getResources().getString(R.string.asset);
			uiCallbackMapExtraTitle.SetAssetExtraTitleBar(mExtraTitle, 0);

		}else{
			// Get GPS coordinates from each taskid
			taskcoordinates = tools.getTaskcoordinatebytaskid(getActivity(), bTaskid);
			// For GPS marker
			lat = Double.parseDouble(taskcoordinates[0]);
			// Parses the strings from tools; unlike onMapReady, a NumberFormatException here is
			// not caught.
			lng = Double.parseDouble(taskcoordinates[1]);

		}

    }

	@Override
	public void onViewCreated(@NonNull View v, Bundle savedInstanceState) {
		// The decline button gets an empty listener first, which the listener set further down
		// replaces.
		super.onViewCreated(v, savedInstanceState);

		v.findViewById(R.id.buttonDecline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			}
		});

		v.findViewById(R.id.buttonCompleted).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// No empty allowed for buttondone
				if (!txt1.getText().toString().isEmpty()){

					// Text is present, so saving is allowed unless the check of a trailing name
					// below finds a duplicate.
					setReadytosave(true);

					Bundle mBundle = new Bundle();

					// After an add press the box holds mTextToSend plus ";", so the lengths differ
					// by exactly one and no new name needs checking. Example: committed "A", box
					// "A;B": 3 − 1 ≠ 1, so "B" is taken from index 2 and checked.
					if (mTextToSendSave.length() - 1 != mTextToSend.length()) {
						if (mTextToSend.length() != 0) {

							// remove beginning of string mTextToSend and  separator ";"
							editTextAsset = mTextToSendSave.substring(mTextToSend.length() + 1);

						} else{

							// Nothing was committed yet, so the whole box is one unconfirmed name.
							editTextAsset = mTextToSendSave;
						}

						// It's a drop off
						if (!StatDef.astDropoffList.isEmpty()) {
							// Check if asset with same action for same task is already saved
							assetSavedExist = checkIfItemInListSaved(StatDef.astDropoffList, editTextAsset, assettype, assetaction);

						}

                        // Same two-step duplicate test as the add button: saved drop-off records
                        // first, then names accepted in this fragment.
                        if (!assetSavedExist) {

                            setReadytosave(true);
                            // No different asset in memory and not in list
                            if (!listAssetEdit.contains(editTextAsset)) {
                                listAssetEdit.add(editTextAsset);

                                setReadytosave(true);

                            } else {

                                // Removes the duplicate name from the end of the box, keeping its
                                // leading separator, and stops the save.
                                txt1.setText(mTextToSendSave.substring(0, mTextToSendSave.length() - editTextAsset.length()));

                                // Set cursor
                                txt1.setSelection(txt1.getText().length());

                                // Rebuilds the committed text from the box without the trailing
                                // ";", so later length comparisons stay consistent.
                                mTextToSend = txt1.length() > 0 ? txt1.getText().toString().substring(0, txt1.getText().length() - 1) : "";

                                // Advice for same asset
                                Toast toast = Toast.makeText(mAcFragmentActivity, getResources().getString(R.string.asset_exist), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();

                                setReadytosave(false);
                            }

                        } else {

                            // Restores the box to the committed names plus separator, dropping the
                            // rejected name.
                            if (mTextToSend.length() > 0) {

                                txt1.setText(mTextToSend.concat(";"));
                                // Set cursor
                                txt1.setSelection(txt1.getText().length());

                            } else{
                                txt1.setText("");
                            }

                            // Advice for same asset
                            Toast toast = Toast.makeText(mAcFragmentActivity, getResources().getString(R.string.asset_exist), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();

                            setReadytosave(false);
                        }

                    }


                    // Reached when no trailing name needed checking or the check passed; both
                    // duplicate branches have set the flag to false.
                    if (isReadytosave()){

                        // Arguments meant for the completion step, passed through from this
                        // fragment's own arguments.
                        mBundle.putString("fromitem", b.getString("fromitem"));
                        mBundle.putString("assetlist", mTextToSendSave);
                        mBundle.putString("action", b.getString("action"));
                        mBundle.putString("assettype", b.getString("assettype"));
                        mBundle.putString("assettypeid", b.getString("assettypeid"));
                        mBundle.putString("fromfragment", "mapfragment");
                        mBundle.putInt("taskid", bTaskid);
                        mBundle.putInt("status", 1);

                        // The saved drop-off flag is true for any action other than the exact
                        // "Pick up: ".
                        if (b.getString("action").equals("Pick up: ")) {
                            dropoff = false;
                        } else {
                            dropoff = true;
                        }

                        // Stores the full typed list with the marker coordinates kept in StatDef
                        // and the current Unix timestamp.
                        new AssetHistoryInsert().insertAssetHistoryReadyToSend(mAcFragmentActivity, mTextToSendSave, dropoff, b.getString("assettype"), b.getString("assettypeid"), String.valueOf(b.getInt("taskid")), "1", StatDef.assetLat, StatDef.assetLng, tools.getUnixTimestamp());

                        // Completed fragment gets the arguments but is not shown
                        Fragment fAssetCompleted = new AssetCompleteFragment();
                        // The fragment is given its arguments but is never added to a transaction.
                        fAssetCompleted.setArguments(mBundle);

                        fm1 = getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction1 = fm1.beginTransaction();
                        // Remove back stack until asset
                        fm1.popBackStack("asset", 0);
                        fragmentTransaction1.commit();

                    }

                } else {
                    // Advice for empty asset
                    Toast toast = Toast.makeText(mAcFragmentActivity, getResources().getString(R.string.empty_asset), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });


		/****************************************************
		 * This button for workflow that is DECLINING a task
		 ****************************************************/
		v.findViewById(R.id.buttonDecline).setOnClickListener(new View.OnClickListener() {
			// Leaves the task without saving: records exit code 10 in StatDef and pops back to the
			// entry named "assettype".
			@Override
			public void onClick(View view) {

				Bundle mBundle = new Bundle();

				mBundle.putString("fromitem", b.getString("fromitem"));


				StatDef.whichExit = 10;

				FragmentManager fragment = getActivity().getSupportFragmentManager();
				// Only logged, to show the back stack depth before popping.
				int count = fragment.getBackStackEntryCount();
				Log.i(LOG_TAG, "Back Stack: " + count);

				fragment.popBackStack("assettype", 0);

				FragmentTransaction transaction = fragment.beginTransaction();
				transaction.commit();

			}
		});

	}

    @Override
    public void onResume() {
        // MapView must receive the fragment's lifecycle calls to start, pause, release and trim
        // its map; resume goes to the map before the fragment.
        mapView.onResume();
        super.onResume();
    }

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		// The map is released before the fragment finishes its own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		mapView.onLowMemory();
	}

	/**
	 * Read by the completed button after its checks to decide whether to save and navigate.
	 */
	public boolean isReadytosave() {
		return readytosave;
	}

	public void setReadytosave(boolean readytosave) {
		this.readytosave = readytosave;
	}

}
