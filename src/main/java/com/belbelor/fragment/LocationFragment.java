/*
 * Lets the user enter a location and saves it through a web-service insert, first offering any
 * existing locations. onActivityCreated starts a location load, and the SPINNER_REFRESH local
 * broadcast then either opens FragmentLocationList or reveals the insert form. A GoogleApiClient
 * connection opened in onStart triggers one address lookup through FetchAddressIntentService,
 * whose result prefills the address fields. Each field edit is mirrored into mArrayLocation, which
 * the Completed button validates and hands to StartsTheAsyncTask; when the task reports back,
 * fromid decides whether the asset or package screen follows. Shared state lives in StatDef:
 * asyncstatus, locationlist and the coordinates in timesheetArray slots 7 and 8.
 */
package com.belbelor.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.belbelor.R;
import com.belbelor.object.GetLocation;
import com.belbelor.services.FetchAddressIntentService;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.TaskLocationAsync;
import com.belbelor.utils.tools;
import com.belbelor.webservices.QueryBuilder;

/**
 * Acts as its own GoogleApiClient listener. The client is built in onCreateView and connected and
 * disconnected in onStart and onStop, so onConnected can start the address lookup.
 */
public class LocationFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String LOG_TAG = LocationFragment.class.getSimpleName();
    private static final boolean DEBUG = false;

    private EditText et_locdescr, et_street, et_housenumber, et_city, et_zipcode, et_country;

    /**
     * Host activity cast in onAttach; every title change goes through it.
     */
    private UiLocationTitle uiCallbackLocationTitle;

    private SharedPreferences mPrefs;
    /**
     * Created with a Handler on the thread running onCreateView, so address results are delivered
     * there and can update the EditTexts directly.
     */
    private AddressResultReceiver mResultReceiver;

    private GoogleApiClient mGoogleApiClient;


    int fromid=0;			// assets = 1, package = 2, maproute = 3, assets from map = 11, package from map = 12

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RelativeLayout rlayout_insertloc;
    LocalBroadcastManager localBroadcastManager;
    private ProgressBar spinner;
    private TextView tv_loading;

    View rootView;
    View focusView;
    Bundle arguments;
    private FragmentActivity mFragmentActivity;
    Context mContext;
    Bundle mBundle;
    /**
     * Mirror of the six form fields, kept by the TextWatchers: 0 description, 1 street, 2 house
     * number, 3 city, 4 zip code, 5 country. A slot stays null until its field first changes.
     */
    String[] mArrayLocation = new String[6];
    /**
     * True while uiSpinnerUpdated is registered, so the lifecycle methods neither register it
     * twice nor unregister it when it is not registered.
     */
    private boolean deregExpexted = false;
    /**
     * Latches after the first lookup, so reconnects after a later onStart do not start the address
     * service again.
     */
    private boolean addressRequested = false;

    private String mStreetOutput;
    private String mHousenumberOutput;
    private String mCityOutput;
    private String mZipcodeOutput;
    private String mCountryOutput;

    /**
     * Handles SPINNER_REFRESH but never reads the intent, which is why onStart can replay it with
     * a null intent. It does nothing while StatDef.asyncstatus is still true.
     */
    private BroadcastReceiver uiSpinnerUpdated = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            mBundle = new Bundle();

            // Rebuilt on every broadcast; for fromid 0 or 3 the bundle gets no fromfragment key.
            if(fromid==1 || fromid==11) {
                mBundle.putString("fromfragment", "assets");
            }
            else if(fromid==2 || fromid==12) {
                mBundle.putString("fromfragment", "package");
            }

            if(StatDef.asyncstatus==false) {
                spinner.setVisibility(View.GONE);
                tv_loading.setVisibility(View.GONE);
                // Only fromid 0, 1 or 2 can open the list; route (3) and map callers (11, 12)
                // always get the insert form. Example: fromid 12 with four loaded locations still
                // shows the form.
                if(StatDef.locationlist.size()!=0 && (fromid!=3 && fromid!=11 && fromid!=12)) {
                    String msg_title = mFragmentActivity.getResources().getString(R.string.select_location);
                    uiCallbackLocationTitle.SetLocationTitleBar(msg_title, 0);

                    Fragment fragment = new FragmentLocationList();
                    fragment.setArguments(mBundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // Replaces the whole frame_container content; the back-stack entry lets Back
                    // return here.
                    transaction.replace(R.id.frame_container, fragment, "maproute");
                    transaction.addToBackStack("maproute");
                    transaction.commit();
                }
                else {
                    // These views belong to the activity layout and were found in
                    // onActivityCreated, so they are toggled here rather than through rootView.
                    rlayout_insertloc.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                    String msg_title = mFragmentActivity.getResources().getString(R.string.add_location);
                    uiCallbackLocationTitle.SetLocationTitleBar(msg_title, 0);
                }

            }
        }
    };

    /**
     * Implemented by the host activity; this fragment passes mode 0 with a real title and mode 1
     * with the empty title in onStop.
     */
    public interface UiLocationTitle {
        void SetLocationTitleBar(String msg, int mode);
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // Slot 7 of timesheetArray is the value sent as latitude in the insert; while it is null,
        // no lookup starts.
        if (!addressRequested && mGoogleApiClient.isConnected() && StatDef.timesheetArray[7] != null) {
            addressRequested = true;
            startIntentService();
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only a toast: the form stays usable, just without prefilled address fields.
        tools.displayToast(mFragmentActivity, "GoogleApiClient Fail to connect");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A ClassCastException is printed and swallowed, leaving uiCallbackLocationTitle null.
        try {
            uiCallbackLocationTitle = (UiLocationTitle) context;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_location, container, false);

        /***
         * From which fragment this is called
         */
        arguments = getArguments();
        // fromfragment sets the base caller and fromfragmentmap, when present, overrides it.
        // Example: fromfragment "package" with fromfragmentmap "assets" ends as fromid 11.
        // Whenever arguments exist, fromfragment must be present, because caller is dereferenced;
        // with no arguments fromid stays 0.
        if (arguments != null) {
            String caller = arguments.getString("fromfragment");
            String caller2 = arguments.getString("fromfragmentmap");

            if(caller.equals("assets")) {
                fromid = 1;
            }
            else if(caller.equals("package")) {
                fromid = 2;
            }
            else if(caller.equals("maproute")) {
                fromid = 3;
            }
            if(caller2!=null) {
                if (caller2.equals("assets")) {
                    fromid = 11;
                } else if (caller2.equals("package")) {
                    fromid = 12;
                }
            }
        }

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        mResultReceiver = new AddressResultReceiver(new Handler());

        et_locdescr = (EditText) rootView.findViewById(R.id.et_locationdescr);
        et_street = (EditText) rootView.findViewById(R.id.et_street);
        et_housenumber = (EditText) rootView.findViewById(R.id.et_housnumber);
        et_city = (EditText) rootView.findViewById(R.id.et_city);
        et_zipcode = (EditText) rootView.findViewById(R.id.et_zipcode);
        et_country = (EditText) rootView.findViewById(R.id.et_country);

        et_locdescr.setError(null);
        et_street.setError(null);
        et_city.setError(null);
        et_housenumber.setError(null);
        et_zipcode.setError(null);
        et_country.setError(null);

        // Each watcher copies its field's full text into its slot after every change, including
        // changes made by setText in AddressResultReceiver, so both typed and looked-up values
        // reach the array that is sent.
        et_locdescr.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                mArrayLocation[0] = s.toString();
            }
        });
        et_street.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                mArrayLocation[1] = s.toString();
            }
        });
        et_housenumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                mArrayLocation[2] = s.toString();
            }
        });
        et_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                mArrayLocation[3] = s.toString();
            }
        });
        et_zipcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                mArrayLocation[4] = s.toString();
            }
        });
        et_country.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            @Override
            public void afterTextChanged(Editable s) {
                mArrayLocation[5] = s.toString();
            }
        });


        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
        // On the first start onActivityCreated has already registered the receiver and set the
        // flag, so this branch only runs after onStop has unregistered it.
        if(!deregExpexted && localBroadcastManager != null) {
            localBroadcastManager.registerReceiver(uiSpinnerUpdated, new IntentFilter("com.belbelor.SPINNER_REFRESH"));
            deregExpexted = true;
            // A load that ended while stopped sent its broadcast unheard, so apply its result now.
            if(StatDef.asyncstatus==false) {
                uiSpinnerUpdated.onReceive(mFragmentActivity, null);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /**
         * The progress views, the list and the insert form live in the activity layout.
         */
        mFragmentActivity = getActivity();

        // Looked up in the activity, not rootView, so the host layout must contain these views;
        // this runs before onStart, so they exist when the receiver first fires.
        spinner = (ProgressBar) mFragmentActivity.findViewById(R.id.progressBar1);
        tv_loading = (TextView) mFragmentActivity.findViewById(R.id.lbl_loadinglocation);
        mRecyclerView = (RecyclerView) mFragmentActivity.findViewById(R.id.recycler_viewlocation);
        rlayout_insertloc = (RelativeLayout) mFragmentActivity.findViewById(R.id.rlay_insert_location);

        /**
         * We set the what to exit; 15=LocationFragment
         */
        StatDef.whichExit=15;
        // Set before registering so that the first onStart skips its own registration.
        deregExpexted = true;

        // A load may already be running from an earlier screen; the broadcast hides these views
        // again once asyncstatus is false.
        if(StatDef.asyncstatus==true) {
            spinner.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.VISIBLE);
        }

        localBroadcastManager = LocalBroadcastManager.getInstance(mFragmentActivity);
        localBroadcastManager.registerReceiver(uiSpinnerUpdated, new IntentFilter("com.belbelor.SPINNER_REFRESH"));

        /**
         * Load the locations; the spinner broadcast then shows either the location list
         * or the insert form
         */
        GetLocation mGetLocation = new GetLocation();
        // Passes slots 8 and 7, the same values the insert sends as longitude and latitude. Once
        // asyncstatus is false, uiSpinnerUpdated reads StatDef.locationlist to choose between the
        // list and the form.
        mGetLocation.GetLocationID(mFragmentActivity,StatDef.timesheetArray[8],StatDef.timesheetArray[7]);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.buttonDecline).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager manager = getActivity().getSupportFragmentManager();
                // The commit runs even when no fragment has that tag, as an empty transaction.
                Fragment frag = manager.findFragmentByTag("location");
                FragmentTransaction transaction = manager.beginTransaction();

                if (frag!=null)
                    transaction.remove(frag);
                transaction.commit();

                // Same action that uiSpinnerUpdated listens for; that receiver ignores the
                // MENUUPDATE extra and reads only StatDef.
                Intent fetchSpinner = new Intent("com.belbelor.SPINNER_REFRESH");
                fetchSpinner.putExtra("MENUUPDATE", 1);

                localBroadcastManager = LocalBroadcastManager.getInstance(mFragmentActivity);
                localBroadcastManager.sendBroadcast(fetchSpinner);

            }
        });

        view.findViewById(R.id.buttonCompleted).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean cancel = false;
                focusView = null;

                // Only the description is required; TextUtils.isEmpty treats a never-edited null
                // slot like empty text. The other five slots may still be null or empty when sent.
                if (TextUtils.isEmpty(mArrayLocation[0])) {
                    et_locdescr.setError(getString(R.string.error_field_required));
                    focusView = et_locdescr;
                    cancel = true;
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {
                    // For asset and package callers, methodThatDoesSomethingWhenTaskIsDone hides
                    // these views again.
                    spinner.setVisibility(View.VISIBLE);
                    tv_loading.setVisibility(View.VISIBLE);
                    StartsTheAsyncTask(mArrayLocation);

                }
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Guarded by the flag because onStop has usually already unregistered the receiver.
        if(deregExpexted) {
            localBroadcastManager.unregisterReceiver(uiSpinnerUpdated);
            deregExpexted = false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();

        if(deregExpexted) {
            localBroadcastManager.unregisterReceiver(uiSpinnerUpdated);
            deregExpexted = false;
        }

        String msg_title = "";
        // Every stop sends an empty title with mode 1 to the host.
        uiCallbackLocationTitle.SetLocationTitleBar(msg_title, 1);

    }

    /**
     * Callback invoked when the location insert task has finished
     */
    public interface FragmentCallback {
        /**
         * Passed to TaskLocationAsync; its onTaskDone leads to
         * methodThatDoesSomethingWhenTaskIsDone.
         */
        public void onTaskDone();
    }

    /*
     * Builds the location insert request and executes it asynchronously
     */
    private void StartsTheAsyncTask(String[] mLocationOutput){
        // Reads the session values token, companyid and personid from project preferences through
        // the application context.
        mContext = mFragmentActivity.getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

        String token = tools.LoadProjectPreferences(mContext, "token");
        String mCompanyID = tools.LoadProjectPreferences(mContext, "companyid");
        String mPersonID = tools.LoadProjectPreferences(mContext, "personid");

        // The six text values travel Base64-encoded; the _encoding options in the XML list exactly
        // these fields, plus p_opening_hours.
        String encodedValueDescription = tools.encodeStringToBase64(mLocationOutput[0]);
        String encodedValueStreet = tools.encodeStringToBase64(mLocationOutput[1]);
        String encodedValueHousenumber = tools.encodeStringToBase64(mLocationOutput[2]);
        String encodedValueCity = tools.encodeStringToBase64(mLocationOutput[3]);
        String encodedValueZipcode = tools.encodeStringToBase64(mLocationOutput[4]);
        String encodedValueCountry = tools.encodeStringToBase64(mLocationOutput[5]);
        String latitude = StatDef.timesheetArray[7];

        // Eleven %s slots are filled in XML order, which puts zip code before city even though the
        // array holds city at 3 and zip code at 4; the arguments follow the XML order. Slot 8
        // fills p_longitude and slot 7 fills p_latitude, the company ID fills both p_companyid and
        // p_current_companyid, and the radius is fixed at 200.
        String routine = String.format("<_routines><_routine><_name>gpsb_location_insert</_name><_arguments><p_companyid>%s</p_companyid><p_street>%s</p_street><p_housenumber>%s</p_housenumber><p_zipcode>%s</p_zipcode><p_city>%s</p_city><p_country>%s</p_country><p_longitude>%s</p_longitude><p_latitude>%s</p_latitude><p_radius>200</p_radius><p_contact>null</p_contact><p_telephone>null</p_telephone><p_email>null</p_email><p_description>%s</p_description><p_locationtypeid>null</p_locationtypeid><p_current_companyid>%s</p_current_companyid><p_current_userid>%s</p_current_userid><p_opening_hours>null</p_opening_hours><p_fax>null</p_fax></_arguments><_options><_encoding field=\"p_street\" isentry=\"1\">1</_encoding><_encoding field=\"p_housenumber\" isentry=\"1\">1</_encoding><_encoding field=\"p_zipcode\" isentry=\"1\">1</_encoding><_encoding field=\"p_city\" isentry=\"1\">1</_encoding><_encoding field=\"p_country\" isentry=\"1\">1</_encoding><_encoding field=\"p_description\" isentry=\"1\">1</_encoding><_encoding field=\"p_opening_hours\" isentry=\"1\">1</_encoding></_options></_routine><_compression>2</_compression></_routines>",
                mCompanyID,encodedValueStreet,encodedValueHousenumber,encodedValueZipcode,
                encodedValueCity,encodedValueCountry,StatDef.timesheetArray[8],latitude,
                encodedValueDescription,mCompanyID,mPersonID);
        String url = tools.getUrlbyosversion(getActivity()).concat("ExecuteScalar?value=");
        QueryBuilder mQueryBuilder = new QueryBuilder();
        // Combines the ExecuteScalar endpoint, the routine and the token into the URL the task
        // fetches.
        String url2Go = mQueryBuilder.CreateWSRequest(url, routine, 1, token);

        // The anonymous callback holds this fragment, so the follow-up navigation uses this
        // instance's fromid and views.
        TaskLocationAsync mLocationTaskAsync = new TaskLocationAsync(new FragmentCallback() {
            @Override
            public void onTaskDone() {

                methodThatDoesSomethingWhenTaskIsDone();

            }

        });

        mLocationTaskAsync.execute(url2Go);

    }

    private void methodThatDoesSomethingWhenTaskIsDone(){
        // fromid chooses the next screen: 1 or 11 opens AssetCompleteFragment and 2 or 12 opens
        // PackageFragment, each added to the back stack. For 0 or 3 no case matches and nothing
        // further happens here.
        switch(fromid) {
            case 1:
            case 11:
                String msg_title = mFragmentActivity.getResources().getString(R.string.asset);
                uiCallbackLocationTitle.SetLocationTitleBar(msg_title, 0);
                spinner.setVisibility(View.GONE);
                tv_loading.setVisibility(View.GONE);

                FragmentTransaction transaction2 = mFragmentActivity.getSupportFragmentManager().beginTransaction();
                AssetCompleteFragment mAssetCompleteFragment = new AssetCompleteFragment();
                // Reads frame_container's id from the activity view, which is the same container
                // the receiver uses for the location list.
                transaction2.replace(mFragmentActivity.findViewById(R.id.frame_container).getId(),mAssetCompleteFragment,"asset");
                transaction2.addToBackStack("asset");
                transaction2.commit();
                break;
            case 2:
            case 12:
                msg_title = mFragmentActivity.getResources().getString(R.string.packaging_title);

                uiCallbackLocationTitle.SetLocationTitleBar(msg_title, 0);
                spinner.setVisibility(View.GONE);
                tv_loading.setVisibility(View.GONE);

                FragmentTransaction transaction = mFragmentActivity.getSupportFragmentManager().beginTransaction();
                PackageFragment mPackageFragment = new PackageFragment();
                transaction.replace(mFragmentActivity.findViewById(R.id.frame_container).getId(),mPackageFragment,"package");
                transaction.addToBackStack("package");
                transaction.commit();
                break;

        }
    }

    /**
     * Starts the intent service for fetching an address, passing the result receiver to it.
     */
    protected void startIntentService() {
        // Create an intent for passing to the intent service responsible for fetching the address.
        Intent intent = new Intent(getActivity(), FetchAddressIntentService.class);

        // Pass the result receiver as an extra to the service.
        intent.putExtra("com.belbelor.RECEIVER", mResultReceiver);

        // The intent carries only the receiver; the lookup result returns through
        // AddressResultReceiver.onReceiveResult.
        getActivity().startService(intent);
    }

    /**
     * Inner class, so its results can write straight into this fragment's EditTexts.
     */
    @SuppressLint("RestrictedApi")
    class AddressResultReceiver extends ResultReceiver {
        @SuppressLint("RestrictedApi")
        public AddressResultReceiver(Handler handler) {
            super(handler);
        }

        /**
         *  Receives data sent from FetchAddressIntentService and fills the address fields.
         */
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {

            // Fill the address fields with the data sent from the intent service.
            mStreetOutput = resultData.getString(StatDef.RESULT_DATA_KEY_STREET);
            mHousenumberOutput = resultData.getString(StatDef.RESULT_DATA_KEY_HOUSENUMBER);
            mCityOutput = resultData.getString(StatDef.RESULT_DATA_KEY_CITY);
            mZipcodeOutput = resultData.getString(StatDef.RESULT_DATA_KEY_ZIPCODE);
            mCountryOutput = resultData.getString(StatDef.RESULT_DATA_KEY_COUNTRY);

            // setText fires the TextWatchers, so the looked-up address lands in mArrayLocation
            // slots 1 to 5 and is sent unless the user edits it. The fields are filled before
            // resultCode is checked, so this happens for resultCode 1 too.
            et_street.setText(mStreetOutput);
            et_housenumber.setText(mHousenumberOutput);
            et_city.setText(mCityOutput);
            et_zipcode.setText(mZipcodeOutput);
            et_country.setText(mCountryOutput);

            // Show a toast message if the address lookup failed.
            if (resultCode == 1) {
                tools.displayToast(mFragmentActivity,"Internet Connection failure" + System.getProperty("line.separator") + "please try later");

            }
        }
    }

}
