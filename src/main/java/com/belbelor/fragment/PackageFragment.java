/*
 * Lists package types from the package content provider in a searchable ListView and lets the user
 * enter, zero or edit delivered and picked-up counts per type. It runs in one of two modes: task
 * mode, when arguments give a task position, and standalone mode, when there are no arguments and
 * position is -1. A CursorLoader feeds onLoadFinished, which rebuilds packaging2 for display,
 * while packaging is loaded once in onActivityCreated and is what the finish button serializes.
 * Entered counts are written to the package history provider and queued in the static
 * packagetosend list, and the static ptosendtitemposition array maps packaging rows to queue
 * indexes, with 9999 meaning not queued. The finish button serializes the queue and the full list
 * into two eight-slot option arrays and sends or stores them. It then replaces this fragment with
 * the first enabled step among asset, delivery, form, remarks and signature, or, in task mode,
 * sends the task data and finishes the activity.
 */
package com.belbelor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.activity.PackageDisplay;
import com.belbelor.activity.PackageHistoryInsert;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.adapter.PackageListAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllPackage;
import com.belbelor.object.GetAllTask;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class PackageFragment extends ListFragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Task list position. onViewCreated sets the value the rest of the class uses: the raw
     * "position" argument, or -1 with no arguments. -1 selects standalone mode throughout, and any
     * other value indexes tasks in onLoadFinished.
     */
    int position;

    /**
     * Id of the only loader. onCreateLoader returns null for any other id.
     */
    private static final int LOADER_ID23 = 23;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * Current search text, or null for no filter. onQueryTextChange compares new text against it
     * to skip needless reloads, and onCreateLoader reads it to build the query.
     */
    private String mCurFilter = null;

    private static final String LOG_TAG = "PackageFragment";
    /**
     * Columns requested by the CursorLoader; the cursor is turned into PackageDisplay rows by
     * GetAllPackage in onLoadFinished.
     */
    private static final String[] PROJECTION = new String[]{"_id", "packagename", "packagetypeid", "packagemaximum"};
    PackageListAdapter adapter;

    /**
     * Search box looked up in the activity's layout, not in this fragment's inflated view.
     */
    private EditText filterText = null;
    LoaderManager lm;
    ListView mlisListView;

    /**
     * Static, so after several instances have been created it refers to the activity of the last
     * one that ran onActivityCreated.
     */
    public static FragmentActivity mAcFragmentActivity;

    SharedPreferences prefs;
    private String mDriver;

    /**
     * Counts of the last clicked row: slot 0 holds delivered (dropoff) and slot 1 holds picked up.
     * They decide which dialog opens and prefill the edit dialog.
     */
    private int[] value = new int[2];
    private String mPackagename;
    /**
     * Rows loaded in onActivityCreated without a cursor. The dialogs copy edited rows into it at
     * the index packagingRow finds, and the finish button serializes all of it into taskoption.
     */
    ArrayList<PackageDisplay> packaging = new ArrayList<PackageDisplay>();
    /**
     * Rows from the most recent loader result. This is the list on screen, so positions from item
     * clicks index into it.
     */
    ArrayList<PackageDisplay> packaging2 = new ArrayList<PackageDisplay>();
    Button btnFinish;
    /**
     * Task rows loaded in onCreateView. position indexes them in onLoadFinished to pick latitude,
     * longitude and location id.
     */
    ArrayList<TaskDisplay> tasks = new ArrayList<TaskDisplay>();
    /**
     * Task id from the arguments, 0 when there are none. It is also reset to 0 if the first-time
     * delete throws.
     */
    private int taskid;

    TextView mTvTaskList;
    View v;

    private FragmentManager fm1;
    private View fragmentContainer;
    /**
     * Set from the arguments in task mode. The finish handler sets it to false in standalone mode
     * before reading it, so it is never unboxed while null there.
     */
    Boolean isassetTracking;

    /**
     * mLatitude, mLongitude and mLocationid stay null until onLoadFinished first runs. A finish
     * press before that puts null into slots 0, 1 and 7 of both option arrays.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Scratch fields for serialized arrays. The finish handler fills them from packagetosend, then
     * overwrites them from packaging, so they end holding the taskoption values.
     */
    private String packagetypeids;
    private String dropoffs;
    private String pickups;
    private String mLocationid;
    private String taskstatus;
    /**
     * Queue of edited rows to send. It is static and outlives this fragment, and it is cleared on
     * a first-time start or after a standalone finish inserts it.
     */
    final static ArrayList<PackageDisplay> packagetosend = new ArrayList<PackageDisplay>();

    /**
     * Maps each packaging row index to that row's index in packagetosend, with 9999 marking an
     * unqueued row. Static, so a later instance reuses it unless a first-time start rebuilds it.
     */
    static int[] ptosendtitemposition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        // The host activity is expected to implement both callback interfaces. A failed cast is
        // only printed, and the matching field is then left unset.
        super.onAttach(activity);

        try {
            uiCallbackTitle = (UiListenerP) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        try {
            uiCallbackPackageTitle = (UiPackageTitle) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    UiListenerP uiCallbackTitle;

    /**
     * Host callback that sets the screen title. onCreateView calls it with the packaging title,
     * and the decline button calls it with the tasks title in task mode.
     */
    public interface UiListenerP {
        public void SetTitlePack(String title);

    }

    private UiPackageTitle uiCallbackPackageTitle;

    /**
     * Host callback for the title bar. In standalone mode onViewCreated passes the packaging title
     * with 0, and onStop passes an empty title with 1.
     */
    public interface UiPackageTitle {
        public void SetPackageTitleBar(String title, int redTextView);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView and onViewCreated, so taskid, position and tasks are
        // already set from the arguments.
        mAcFragmentActivity = getActivity();
        mlisListView = getListView();
        mTvTaskList = (TextView) getActivity().findViewById(R.id.package_empty_list);
        // The empty-list label is hidden here and again after every load, so it is never shown by
        // this class.
        mTvTaskList.setVisibility(View.GONE);
        filterText = (EditText) getActivity().findViewById(R.id.search_view);

        setHasOptionsMenu(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(mAcFragmentActivity);
        mDriver = prefs.getString("DRIVER", getString(R.string.driver_not_set));

        mCallbacks = this;

        lm = getActivity().getSupportLoaderManager();
        // initLoader on the activity's loader manager. Later restartLoader calls on lm deliver to
        // onLoadFinished through mCallbacks.
        lm.initLoader(LOADER_ID23, null, mCallbacks);

        GetAllPackage tdb = new GetAllPackage();

        try {
			// On a first-time start for a real task, rows for that task are deleted through
			// PackageHistoryInsert and the static queue is emptied. Stale entries from an earlier
			// visit therefore cannot be sent.
			if (StatDef.isFirstTime) {
				if (taskid != 0)
				{
					new PackageHistoryInsert().DeletePackageRowsBytaskid(getActivity(), "0", taskid);
                    packagetosend.clear();
				}
			}
        } catch (Exception e) {
        	// After a failure the rows below are loaded for task "0".
        	taskid = 0;
            e.printStackTrace();
        }
       
  
        // Loaded without a cursor, so the search filter does not apply to this list.
        packaging = tdb.getAllPackageDisplays1(mAcFragmentActivity.getApplicationContext(), null, Integer.toString(taskid), "ASC");
        adapter = new PackageListAdapter(mAcFragmentActivity.getApplicationContext(), packaging);
		// Created only when no earlier instance made one, with one slot per row set to 9999. For
		// example, 5 rows give five 9999 slots. An existing array is kept so its links into the
		// static queue stay valid.
		if (ptosendtitemposition==null) {
			ptosendtitemposition = new int[packaging.size()];
			for (int i = 0; i <= ptosendtitemposition.length - 1; i++) {
				ptosendtitemposition[i] = 9999;
			}
		}
        setListAdapter(adapter);

        // On a first-time start the rows are reloaded and the mapping is rebuilt at the new size,
        // whatever it held before. The flag is then cleared so later instances keep the queue and
        // mapping.
        if (StatDef.isFirstTime) {
            packaging.clear();
            packaging = tdb.getAllPackageDisplays1(mAcFragmentActivity.getApplicationContext(), null, Integer.toString(taskid), "ASC");
			ptosendtitemposition = new int[packaging.size()];
			for (int i = 0; i <= ptosendtitemposition.length - 1; i++) {
				ptosendtitemposition[i] = 9999;
			}
            adapter = new PackageListAdapter(mAcFragmentActivity.getApplicationContext(),
                    packaging);
            setListAdapter(adapter);


            StatDef.isFirstTime = false;

            // Both branches restart the loader. onLoadFinished then installs its own adapter over
            // packaging2, replacing the one set here.
            lm.restartLoader(LOADER_ID23, null, mCallbacks);

        } else {


            lm.restartLoader(LOADER_ID23, null, mCallbacks);

        }


        mlisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                boolean isusable = false;
                boolean ispackagehhistoryidnull = true;
                // Row data comes from packaging2, the list on screen, not from packaging.
                mPackagename = packaging2.get(position).getPackagename();


                if (packaging2.size() > 0) {
                    // Counts are stored as strings on the row and parsed here for the dialog
                    // choice.
                    value[0] = Integer.parseInt(packaging2.get(position).getPackagehdropoff());
                    value[1] = Integer.parseInt(packaging2.get(position).getPackagehpickup());
                } else {
                    value[0] = 0;
                    value[1] = 0;
                }

                // The clicked row view's id selects the action. R.id.PackageEdit opens a zeroing
                // confirmation, and any other id opens an entry dialog.
                int viewtotap = v.getId();
                // A row counts as usable when either count is positive. For example, dropoff 0 and
                // pickup 2 open showOnServer prefilled with 0 and 2, while 0 and 0 open show with
                // empty fields.
                if (value[0] > 0 || value[1] > 0) {
                    isusable = true;
                }


                if (viewtotap == R.id.PackageEdit) {

                    try {
                        // A history id stored as the text "null" marks a row not yet on the
                        // server. If the lookup throws, the flag stays true and that path is taken
                        // too.
                        ispackagehhistoryidnull = packaging2.get(position).getPackagehhistoryid().equals("null");
                    } catch (Exception npe) {

                    }
                if(ispackagehhistoryidnull) {

                    showConfirmNotyetOnServer(mPackagename, position,packaging2);
                } else {


                    String packagehhistoryid = packaging2.get(position).getPackagehhistoryid();
                    String packagetypeid = packaging2.get(position).getPackagetypeid();
                    lm = getActivity().getSupportLoaderManager();
                    lm.restartLoader(LOADER_ID23, null, mCallbacks);
                    // Rows already on the server are confirmed with their history and type ids, so
                    // the dialog can delete and zero that exact history entry.
                    showConfirm(mPackagename, position,Integer.toString(taskid),packagehhistoryid,packagetypeid);
                }
                } else if (!isusable) {
                    show("Delivered", mPackagename, value, packaging2, packagetosend, position);
                } else {
                    showOnServer("Delivered", mPackagename, value, packaging2, packagetosend, position);
                }

            }

        });

        filterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke goes through onQueryTextChange, which reloads only when the text
                // actually changed.
                onQueryTextChange(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Arguments choose task mode. Without them the fragment runs standalone with position -1.
        Bundle bu = getArguments();
        if (bu != null) {
            position = bu.getInt("position");
            taskid = bu.getInt("taskid");
            taskstatus = bu.getString("taskstatus");
            isassetTracking = bu.getBoolean("isAssetTracking");
        } else {
            position = -1;

			// A standalone first-time start empties the queue left by earlier instances.
			if(StatDef.isFirstTime)
			{
			    packagetosend.clear();
			}
        }
		// Trace: argument 3 becomes 2 and is then replaced by StatDef.itemPos. Argument 0 skips
		// the decrement and is also replaced. No arguments give -1, then -2, which skips the title
		// call. onViewCreated then sets position again from the raw argument.
		if(position!=0)
    	{
    		position = position - 1;
    	}

        if (position != -2) {
            position = StatDef.itemPos;

            uiCallbackTitle.SetTitlePack(getActivity().getResources().getString(R.string.packaging_title));

        }

        // Inflated without a parent, so the container's layout params are not applied to the root.
        v = inflater.inflate(R.layout.fragment_package_list, null);


        GetAllTask gat = new GetAllTask();
        // Loaded here so onLoadFinished can index it by position.
        tasks = gat.getAllTaskDisplays1(getActivity().getApplicationContext(), "ASC", 2);


        return v;
    }

    /**
     * Set in onPause so onResume reloads only when returning from a pause, not on the first resume
     * after creation.
     */
    private boolean isOnpause = false;

    @Override
    public void onResume() {
        super.onResume();
		if (isOnpause) {
            // Skipped while StatDef.isFirstTime is still true.
            if (!StatDef.isFirstTime) {
                lm.restartLoader(LOADER_ID23, null, mCallbacks);
            }
            isOnpause = false;
		}
    }

    @Override
    public void onPause() {
        super.onPause();
        isOnpause = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle bu = getArguments();
        if (bu != null) {
            // Takes the raw argument, with none of onCreateView's adjustments. This value is what
            // the handlers, labels and loads use.
            position = bu.getInt("position");
        } else {
            position = -1;
        }

        // The decline button leaves without saving. Task mode returns to the tasks title and
        // removes this fragment, while standalone mode also pops the "package" back stack entry.
        view.findViewById(R.id.buttonDecline).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();


                        if (position != -1) {
                            uiCallbackTitle.SetTitlePack(getActivity().getResources().getString(R.string.tasks));
                            // Exit code 10 is stored in StatDef for other code to read.
                            StatDef.whichExit=10;
                            Fragment packagefragment = fm.findFragmentByTag("package");
                            if (packagefragment != null) {
                                ft.remove(packagefragment);

                            }
                        } else {
                            Fragment packagefragment = fm.findFragmentByTag("package");
                            if (packagefragment != null) {
                                Log.i(LOG_TAG,
                                        "Back Stack: "
                                                + fm.getBackStackEntryCount());
                                fm.popBackStack("package",
                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                ft.remove(packagefragment);
                            }

                        }
                        // One commit covers the removal. If no fragment is tagged "package", the
                        // transaction is empty.
                        ft.commit();


                    }
                });



        btnFinish = (Button) view.findViewById(R.id.buttonCompleted);
        String finish = getResources().getString(R.string.task_finish);

        // Task mode label, built as word(arrOneOf[1]/sTotaloption). For example, "2" of "3" gives
        // the next text with "(2/3)". When both are "3", the finish text is used instead, giving
        // "(3/3)".
        if(position!=-1) {
            String e = getResources().getString(R.string.next);
            if(StatDef.sTotaloption.equals(StatDef.arrOneOf[1])) {
                e=finish;

            }
            String sTotal=StatDef.sTotaloption;
            // Also records the current item in StatDef.itemof.
            StatDef.itemof=StatDef.arrOneOf[1];
            String sTotal1=StatDef.arrOneOf[1];

        btnFinish.setText(e.concat("(").concat(sTotal1).concat("/").concat(sTotal).concat(")"));
        }else {
            String e = getResources().getString(R.string.task_finish15);
            String ts = getResources().getString(R.string.packaging_title);
            // Standalone mode sets the title bar here, and onStop clears it.
            uiCallbackPackageTitle.SetPackageTitleBar(ts,0);
            btnFinish.setText(e);
        }

        btnFinish.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // One timestamp is shared by both option arrays so they carry the same
                        // date.
                        final long CURRENTTIMEINMILLES = System.currentTimeMillis();
                        String[] taskoption = new String[8];
                        String[] packageoption = new String[8];


                        // packageoption carries only the queued rows. For each array, slot 0 holds
                        // latitude, 1 longitude, 2 to 4 serialized type ids, dropoffs and pickups,
                        // 5 time, 6 task id and 7 location id.
                        String[] packagetypeidstosend = BuildArrayPackagetypeid(packagetosend, 1);
                        String[] dropoffstosend = BuildArrayPackagetypeid(packagetosend, 2);
                        String[] pickupstosend = BuildArrayPackagetypeid(packagetosend, 3);
                        packagetypeids = tools.serialize(packagetypeidstosend);
                        dropoffs = tools.serialize(dropoffstosend);
                        pickups = tools.serialize(pickupstosend);
                        packageoption[0] = mLatitude; // latitude;
                        packageoption[1] = mLongitude; // longitude;
                        packageoption[2] = packagetypeids;
                        packageoption[3] = dropoffs;
                        packageoption[4] = pickups;
                        packageoption[5] = Long.toString(CURRENTTIMEINMILLES); // cdate;
						packageoption[6] = Integer.toString(taskid);
						packageoption[7] = mLocationid;

                        // taskoption uses the same slot layout, built from every row in packaging
                        // instead of the queue.
                        String[] packagetypeidsarray = BuildArrayPackagetypeid(packaging, 1);
                        String[] dropoffsarray = BuildArrayPackagetypeid(packaging, 2);
                        String[] pickupsarray = BuildArrayPackagetypeid(packaging, 3);
                        packagetypeids = tools.serialize(packagetypeidsarray);
                        dropoffs = tools.serialize(dropoffsarray);
                        pickups = tools.serialize(pickupsarray);


                        taskoption[0] = mLatitude; // latitude;
                        taskoption[1] = mLongitude; // longitude;
                        taskoption[2] = packagetypeids;
                        taskoption[3] = dropoffs;
                        taskoption[4] = pickups;
                        taskoption[5] = Long.toString(CURRENTTIMEINMILLES); // cdate;
						taskoption[6] = Integer.toString(taskid);
						taskoption[7] = mLocationid;


                        // In standalone mode every step flag is cleared, so navigation falls to
                        // the final branch, which does nothing when position is -1.
                        if (position == -1) {
                            isassetTracking = false;
                            StatDef.setmTaskIsRemarks(false);
                            StatDef.setmTaskIsDelivery(false);
                            StatDef.setmTaskIsSignature(false);
                        }

                        // With nothing queued, nothing is sent or inserted and no toast appears.
                        if(!packagetosend.isEmpty()) {
							if (position != -1) {
								// Task mode passes both arrays on and leaves the queue and mapping
								// as they are.
								tools.prepareTaskOptionToSend(taskoption, packageoption, null, 1);
							} else {
								if (!packagetosend.isEmpty()) {
									// Standalone mode stores the event, then empties the queue and
									// resets the mapping together so no index points into the
									// emptied list.
									new PackageHistoryInsert().InsertPackageEvent(mAcFragmentActivity, packageoption);
                                    packagetosend.clear();
                                    for (int i = 0; i <= ptosendtitemposition.length - 1; i++) {
                                        ptosendtitemposition[i] = 9999;
                                    }
                                }
                            }

                            if (position == -1) {
                                tools.displayToast(mAcFragmentActivity, "Packaging updated");
                            }
                        }

                        FragmentManager fm = getActivity().getSupportFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();

                        // Asset tracking needs both the task argument and the project preference
                        // "ASSETSENABLED".
                        Boolean isEnabledAsset = tools.LoadBooleanProjectPreferences(getActivity(), "ASSETSENABLED");
						// Only the first matching step opens. Each step gets the same arguments,
						// with "fromfragment" set to "package", and replaces the frame_container
						// content under its own back stack name.
						if (isassetTracking && isEnabledAsset) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putString("fromfragment", "package");
                            bundle.putInt("taskid", taskid);
                            bundle.putString("taskstatus", taskstatus);
                            // Only the asset branch sets an exit code.
                            StatDef.whichExit=3;
                            Fragment assetfragment = new AssetCompleteFragment();
                            assetfragment.setArguments(bundle);
                            fm1 = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft1 = fm1.beginTransaction();


                                fragmentContainer = getActivity().findViewById(R.id.frame_container);
                                ft1.replace(fragmentContainer.getId(),
                                        assetfragment, "asset");

                            ft1.addToBackStack("asset");
                            ft1.commit();

                        } else if (StatDef.ismTaskIsDelivery()) {

                            // The delivery sheet is next when StatDef marks the task as a
                            // delivery.
                            Bundle bundle = new Bundle();
                            bundle.putInt("position", position);
                            bundle.putString("fromfragment", "package");
                            bundle.putInt("taskid", taskid);
                            bundle.putString("taskstatus", taskstatus);
                            Fragment deliveryfragment = new FragmentDeliverySheet();
                            deliveryfragment.setArguments(bundle);
                            fm1 = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft1 = fm1.beginTransaction();
                            fragmentContainer = getActivity().findViewById(R.id.frame_container);
                            ft1.replace(fragmentContainer.getId(),
                                    deliveryfragment, "delivery");

                            ft1.addToBackStack("delivery");
                            ft1.commit();

                        }  else if(StatDef.hasTaskForm) {


                            // A task form comes before remarks and signature.
                            Bundle bundleForm = new Bundle();
                            bundleForm.putInt("position", position);
                            bundleForm.putString("fromfragment", "package");
                            bundleForm.putInt("taskid", taskid);
                            bundleForm.putString("taskstatus", taskstatus);
                            Fragment formfragment = new FragmentForm();

                            formfragment.setArguments(bundleForm);
                            fm1 = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft1 = fm1.beginTransaction();
                            fragmentContainer = getActivity().findViewById(R.id.frame_container);
                            ft1.replace(fragmentContainer.getId(),
                                    formfragment, "form");

                            ft1.addToBackStack("form");
                            ft1.commit();

                            } else if (StatDef.ismTaskIsRemarks()) {


                            // Remarks are shown when the task asks for them and no earlier step
                            // matched.
                            Bundle bundleRem = new Bundle();
                            bundleRem.putInt("position", position);
                            bundleRem.putString("fromfragment", "package");
                            bundleRem.putInt("taskid", taskid);
                            bundleRem.putString("taskstatus", taskstatus);
                            Fragment remfragment = new RemarksFragment();

                            remfragment.setArguments(bundleRem);
                            fm1 = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft1 = fm1.beginTransaction();
                            fragmentContainer = getActivity().findViewById(R.id.frame_container);
                            ft1.replace(fragmentContainer.getId(),
                                    remfragment, "remarks");

                            ft1.addToBackStack("remarks");
                            ft1.commit();

                        } else if (StatDef.ismTaskIsSignature()) {
                            // Signature is the last optional step checked.
                            Bundle bundleSign = new Bundle();
                            bundleSign.putInt("position", position);
                            bundleSign.putString("fromfragment", "package");
                            bundleSign.putInt("taskid", taskid);
                            bundleSign.putString("taskstatus", taskstatus);
                            Fragment signfragment = new SignFragment();
                            signfragment.setArguments(bundleSign);
                            fm1 = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft1 = fm1.beginTransaction();
                            fragmentContainer = getActivity().findViewById(R.id.frame_container);
                            ft1.replace(fragmentContainer.getId(),
                                    signfragment, "signature");

                            ft1.addToBackStack("signature");
                            ft1.commit();

                        } else {
                            // With no step left in task mode, the task data is checked and sent,
                            // and the activity is finished.
                            if (position != -1) {


								tools.checkDataOptionAndSend(mAcFragmentActivity, Integer.toString(taskid), taskstatus);
								mAcFragmentActivity.finish();
                            }

                        }

                        // Standalone cleanup uses the separate transaction ft, not ft1. It pops
                        // the "package" entry, removes this fragment and broadcasts
                        // SPINNER_REFRESH with MENUUPDATE 1 to refresh the menu.
                        if (position == -1) {
                            StatDef.whichExit=1;
                            Fragment packagefragment1 = fm.findFragmentByTag("package");
                            if (packagefragment1 != null) {
                                Log.i(LOG_TAG,
                                        "Back Stack: "
                                                + fm.getBackStackEntryCount());

                                fm.popBackStack("package", 2);
                                ft.remove(packagefragment1);

                                Intent asksp = new Intent("com.belbelor.SPINNER_REFRESH");
                                asksp.putExtra("MENUUPDATE", 1);
                                LocalBroadcastManager.getInstance(mAcFragmentActivity).sendBroadcast(asksp);
                            }
                        }
                        // Commits ft even when nothing was added to it.
                        ft.commit();

                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only standalone mode set the title bar, so only it clears it.
        if (position==-1)
        uiCallbackPackageTitle.SetPackageTitleBar("", 1);
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports handled only for menu_exit, and runs no action for it.
        return item.getItemId() == R.id.menu_exit;
    }

    @Override
    public boolean onClose() {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String arg0) {
        // Empty text means no filter. For example, typing "a" then deleting it sets the filter to
        // null and reloads the unfiltered list, while a repeat of the same text returns without a
        // reload.
        String newFilter = !TextUtils.isEmpty(arg0) ? arg0 : null;
        // Don't do anything if the filter hasn't actually changed.
        if (mCurFilter == null && newFilter == null) {
            return true;
        }
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }
        mCurFilter = newFilter;
        lm = getActivity().getSupportLoaderManager();
        // Restarts on the fragment's own loader manager rather than on lm. Either way the result
        // goes to this fragment's onLoadFinished through mCallbacks.
        getLoaderManager().restartLoader(LOADER_ID23, null, mCallbacks);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String arg0) {
        return false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {

            case LOADER_ID23:
                // The text is wrapped in % for a substring match; "box" becomes "%box%". Any % or
                // _ typed by the user also act as LIKE wildcards. Filtered results sort by type id
                // and unfiltered ones by name, which is why list positions differ from packaging.
                if (mCurFilter != null) {
                    String[] arg = new String[]{"%" + mCurFilter + "%"};

                    cursorLoader = new CursorLoader(mAcFragmentActivity,
                            BelbeLorContentProvider.CONTENT_URI_PACKAGE, PROJECTION,
                            "packagename LIKE ? ", arg, "packagetypeid ASC");
                } else {
                    cursorLoader = new CursorLoader(mAcFragmentActivity,
                            BelbeLorContentProvider.CONTENT_URI_PACKAGE, PROJECTION, null,
                            null, "packagename ASC");
                }
                break;

        }
        // Null for any id other than LOADER_ID23.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        GetAllPackage tdbs = new GetAllPackage();
        if (loader.getId() == LOADER_ID23) {
            // packaging2 is replaced on every load, so any position held from before a load may
            // point at a different row.
            packaging2 = tdbs.getAllPackageDisplays1(mAcFragmentActivity.getApplicationContext(), cursor, Integer.toString(taskid), "ASC");
           mTvTaskList.setVisibility(View.GONE);
            adapter = new PackageListAdapter(
                    mAcFragmentActivity.getApplicationContext(), packaging2);
            // The adapter is set on the ListView directly, replacing the one set with
            // setListAdapter.
            mlisListView.setAdapter(adapter);
            // Task mode takes the location from the task at position. Standalone mode uses the
            // values held in StatDef.
            if (position != -1) {
                mLatitude = tasks.get(position).getLatitude(); // latitude;
                mLongitude = tasks.get(position).getLongitude(); // longitude;
				mLocationid = tasks.get(position).getLocationid(); // locationid;
            } else {
                mLatitude = StatDef.timesheetArray[7]; // latitude;
                mLongitude = StatDef.timesheetArray[8]; // longitude;
				mLocationid = StatDef.locationid;
			}
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /**
     * Index of the package type in packaging, which holds every type in name order. The shown list
     * may be filtered and sorted by type id, so its positions are not those of packaging and of
     * ptosendtitemposition.
     */
    private int packagingRow(String ptypeid, int position) {
        for (int i = 0; i <= packaging.size() - 1; i++) {
            if (packaging.get(i).getPackagetypeid().equals(ptypeid)) {
                return i;
            }
        }
        // Without a matching type id, the shown position is returned unchanged. For example, type
        // "9" not in packaging at list position 4 gives row 4.
        return position;
    }

    /**
     * Entry dialog for a row with no counts yet. It stores the new counts in the history provider,
     * shows them in the list, copies them into packaging, and adds or replaces the row's entry in
     * the send queue.
     */
    private void show(String title, String label, int[] value,
                      final ArrayList<PackageDisplay> packages, final ArrayList<PackageDisplay> packagetosend, final int position) {
        // custom dialog
        final Dialog npDialog = new Dialog(getActivity());
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final String pname = packages.get(position).getPackagename();
        final String ptypeid = packages.get(position).getPackagetypeid();
        // The row in packaging, not the list position, indexes the mapping, so filtering and
        // sorting do not change which queue entry belongs to a type.
        final int row = packagingRow(ptypeid, position);
        npDialog.setContentView(R.layout.customdlg_package);

        TextView mDialogTitle = (TextView) npDialog.findViewById(R.id.dialog_title1);
        mDialogTitle.setText(label);

        Button setBtn = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelBtn = (Button) npDialog.findViewById(R.id.CancelButton_NumberPicker);

        final EditText numberPicker_drop = (EditText) npDialog.findViewById(R.id.editDelivered);
        final EditText numberPicker_pick = (EditText) npDialog.findViewById(R.id.editPickup);
        // Fields start empty because this path only opens when both counts are zero.
        numberPicker_drop.setText("");
        numberPicker_pick.setText("");

        numberPicker_drop.requestFocus();

        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageDisplay pack;
                String sDrop = numberPicker_drop.getText().toString();
                String sPick = numberPicker_pick.getText().toString();

                int idrop;
                int ipick;

                // Unparsable input, including an empty field, becomes 0. For example, "" gives 0
                // and "0", while "07" gives idrop 7 but leaves sDrop as "07".
                try {
                    idrop = Integer.parseInt(sDrop);
                } catch (NumberFormatException e) {
                    idrop = 0;
                    sDrop = "0";
                }

                try {
                    ipick = Integer.parseInt(sPick);
                } catch (NumberFormatException e) {
                    ipick = 0;
                    sPick = "0";
                }

                String sDropTmp = Integer.toString(idrop);
                String sPickTmp = Integer.toString(ipick);

                // Display copy with the normalized numbers; it replaces the clicked row in the
                // shown list.
                pack = new PackageDisplay();
                pack.setPackagetypeid(ptypeid);
                pack.setPackagename(pname);
                pack.setPackagehdropoff(sDropTmp);
                pack.setPackagehpickup(sPickTmp);
                packages.set(position, pack);


                // Queue copy, keeping the raw text that is also inserted into the history provider
                // just below.
                pack = new PackageDisplay();
                pack.setPackagetypeid(ptypeid);
                pack.setPackagename(pname);
                pack.setPackagehdropoff(sDrop);
                pack.setPackagehpickup(sPick);

                //insert into db
                InsertQtyHistoryDB(sDrop, sPick, Integer.toString(taskid), ptypeid);

                try {

                        // When the row is already queued, its entry is replaced at the same index
                        // with normalized numbers, so re-entering counts never adds a duplicate.
                        if (ptosendtitemposition[row] != 9999) {
                            pack.setPackagehdropoff(Integer.toString(idrop));
                            pack.setPackagehpickup(Integer.toString(ipick));
                            packagetosend.set(ptosendtitemposition[row], pack);
                        } else

                        {

                            packagetosend.add(pack);
                            // The new entry was just appended, and lastIndexOf searches from the
                            // end, so this records size minus one.
                            ptosendtitemposition[row] = (packagetosend.lastIndexOf(pack));
                        }

                } catch (Exception exp) {
                    exp.printStackTrace();
                    // If the mapping is shorter than the list, it is rebuilt with the new slots
                    // unmapped and the same queue step is retried. Entries already in
                    // packagetosend keep their rows.
                    int[] mapped = ptosendtitemposition;
                    ptosendtitemposition = new int[packaging.size()];

                    for (int i = 0; i <= ptosendtitemposition.length - 1; i++)

                    {

                        ptosendtitemposition[i] = i < mapped.length ? mapped[i] : 9999;

                    }

						if (ptosendtitemposition[row] != 9999) {
                            pack.setPackagehdropoff(Integer.toString(idrop));
                            pack.setPackagehpickup(Integer.toString(ipick));
                            packagetosend.set(ptosendtitemposition[row], pack);
                        } else

						{

                            packagetosend.add(pack);
                            ptosendtitemposition[row] = (packagetosend.lastIndexOf(pack));
                        }
				}

                // The edited row is copied into packaging, which the finish button builds its
                // task arrays from.
                packaging.set(row, packages.get(position));
                // Redraws from packages, the list the click came from, so the entered counts show
                // before the next load.
                adapter = new PackageListAdapter(mAcFragmentActivity.getApplicationContext(), packages);
                setListAdapter(adapter);

                addToSendArray(sDrop);
                try {
                    InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The dialog's opening toggles the keyboard on, and this toggle flips it back
                    // off.
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } catch (Exception e) {
                }

                npDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                npDialog.dismiss();
            }
        });

        npDialog.show();
        numberPicker_drop.requestFocus();

		InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED opens the keyboard for the delivered field, which just took focus.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Dialog for a row with counts, prefilled with them. A row not yet on the server is updated in
     * place and re-queued, while a row on the server is saved through PackageHistoryInsert and
     * reloaded without touching the queue.
     */
    private void showOnServer(String title, String label, final int[] value,
                              final ArrayList<PackageDisplay> packages, final ArrayList<PackageDisplay> packagetosend, final int position) {
        final Dialog npDialog = new Dialog(getActivity());
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        final String pname = packages.get(position).getPackagename();
        final String ptypeid = packages.get(position).getPackagetypeid();
        // Resolved before the dialog opens, from the row that was clicked.
        final int row = packagingRow(ptypeid, position);
        npDialog.setContentView(R.layout.customdlg_editpackage);

        TextView mDialogTitle = (TextView) npDialog.findViewById(R.id.dialog_title1);
        mDialogTitle.setText(label);

        Button setBtn = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelBtn = (Button) npDialog.findViewById(R.id.CancelButton_NumberPicker);

        final EditText numberPicker_drop = (EditText) npDialog.findViewById(R.id.editDelivered);
        final EditText numberPicker_pick = (EditText) npDialog.findViewById(R.id.editPickup);
        numberPicker_drop.setText(Integer.toString(value[0]));
        numberPicker_pick.setText(Integer.toString(value[1]));

        numberPicker_drop.requestFocus();
        cancelBtn.setVisibility(View.VISIBLE);
        setBtn.setVisibility(View.VISIBLE);

        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageDisplay pack;
                String sDrop;
                String sPick;
                String packagehhistoryid;
                String packagehtypeid;
                String packagehtaskid;
                boolean ispackagehhistoryidnull = true;
                try {

                    // Reads packaging2, which is the list passed in as packages unless a load has
                    // finished since the click.
                    ispackagehhistoryidnull = packaging2.get(position).getPackagehhistoryid().equals("null");


                } catch (Exception npe) {

                }
                // This branch matches show, except that it updates the existing not-yet-sent
                // history row instead of inserting a new one.
                if (ispackagehhistoryidnull) {
                    sDrop = numberPicker_drop.getText().toString();
                    sPick = numberPicker_pick.getText().toString();

                    int idrop;
                    int ipick;

                    try {
                        idrop = Integer.parseInt(sDrop);
                    } catch (NumberFormatException e) {
                        idrop = 0;
                        sDrop = "0";
                    }

                    try {
                        ipick = Integer.parseInt(sPick);
                    } catch (NumberFormatException e) {
                        ipick = 0;
                        sPick = "0";
                    }

                    String sDropTmp = Integer.toString(idrop);
                    String sPickTmp = Integer.toString(ipick);

                    pack = new PackageDisplay();
                    pack.setPackagetypeid(ptypeid);
                    pack.setPackagename(pname);
                    pack.setPackagehdropoff(sDropTmp);
                    pack.setPackagehpickup(sPickTmp);
                    packages.set(position, pack);


                    pack = new PackageDisplay();
                    pack.setPackagetypeid(ptypeid);
                    pack.setPackagename(pname);
                    pack.setPackagehdropoff(sDrop);
                    pack.setPackagehpickup(sPick);

                    // Writes the raw text, such as "07", while the list shows the normalized
                    // number.
                    new PackageHistoryInsert().UpdateSinglePackageQtyNoYetHistory(getActivity(), sDrop, sPick, Integer.toString(taskid), ptypeid);

                    if (ptosendtitemposition[row] != 9999) {
                        pack.setPackagehdropoff(Integer.toString(idrop));
                        pack.setPackagehpickup(Integer.toString(ipick));
                        packagetosend.set(ptosendtitemposition[row], pack);
                    } else

                    {

                        packagetosend.add(pack);
                        ptosendtitemposition[row] = (packagetosend.lastIndexOf(pack));
                    }


                    packaging.set(row, packages.get(position));
                    adapter = new PackageListAdapter(mAcFragmentActivity.getApplicationContext(), packages);
                    setListAdapter(adapter);

                    addToSendArray(sDrop);
                } else {
                    // For a row on the server the counts are saved without normalizing, and the
                    // loader reload redraws the list from the provider.
                    tools.displayToast(getActivity().getApplicationContext(), "SAVING ENTRY");

                    PackageHistoryInsert phi = new PackageHistoryInsert();
                    sDrop = numberPicker_drop.getText().toString();
                    sPick = numberPicker_pick.getText().toString();
                    // Called before the ids are read from packaging2 below.
                    phi.createSinglePackage(getActivity(), packaging2, sDrop, sPick, position);

                    packagehtaskid = packaging2.get(position).getPackagehtaskid();
                    packagehhistoryid = packaging2.get(position).getPackagehhistoryid();
                    packagehtypeid = packaging2.get(position).getPackagehtypeid();
                    //update packagehistory in DB
                    phi.UpdateSinglePackageQty(getActivity(), sDrop, sPick, packagehtaskid, packagehhistoryid, packagehtypeid);

                    // Reloading refreshes packaging2 so the list shows the saved counts.
                    lm = getActivity().getSupportLoaderManager();
                    lm.restartLoader(LOADER_ID23, null, mCallbacks);

                }

                try {
                    InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } catch (Exception e) {
                }

                npDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } catch (Exception e) {
                }
                npDialog.dismiss();
            }
        });

        npDialog.show();
        numberPicker_drop.requestFocus();

		InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Confirmation for a row already on the server. Confirming deletes its history entry by id,
     * writes 0 and 0 for that task, entry and type, then reloads the list.
     */
    private void showConfirm(String title, final int index, final String taskID,final String packagehistoryID,final String packagetypeID) {

        final Dialog npDialog = new Dialog(getActivity());
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        npDialog.setContentView(R.layout.customdlg_packageconfirm);


        TextView mDialogTitle = (TextView) npDialog.findViewById(R.id.dialog_title1);
        mDialogTitle.setText(title);
        Button setBtn = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelBtn = (Button) npDialog.findViewById(R.id.CancelButton_NumberPicker);
        // Toggles the keyboard when the dialog opens; neither button toggles it back.
        try {
            InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
        }

        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageHistoryInsert phi = new PackageHistoryInsert();
                phi.deleteEntryPackage(mAcFragmentActivity, packagehistoryID);
                phi.UpdateSinglePackageQty(getActivity(), "0", "0", taskID, packagehistoryID, packagetypeID);
                lm = getActivity().getSupportLoaderManager();
                lm.restartLoader(LOADER_ID23, null, mCallbacks);
                npDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });
        npDialog.show();
    }

    /**
     * Confirmation for a row not yet on the server. Confirming deletes its stored history rows by
     * type id, drops its queue entry if it has one, unmaps it and reloads.
     */
    private void showConfirmNotyetOnServer(String title, final int index,final ArrayList<PackageDisplay> packages) {

        final Dialog npDialog = new Dialog(getActivity());
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        npDialog.setContentView(R.layout.customdlg_packageconfirm);


        TextView mDialogTitle = (TextView) npDialog.findViewById(R.id.dialog_title1);
        mDialogTitle.setText(title);
        Button setBtn = (Button) npDialog.findViewById(R.id.setBtn);
        Button cancelBtn = (Button) npDialog.findViewById(R.id.CancelButton_NumberPicker);
        try {
            InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        } catch (Exception e) {
        }

        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageDisplay pack = new PackageDisplay();

                pack = new PackageDisplay();
                pack.setPackagetypeid(packages.get(index).getPackagetypeid());
                pack.setPackagename(packages.get(index).getPackagename());

                String ptypeid = packages.get(index).getPackagetypeid();
                // The mapping is indexed by the packaging row, found from the type id.
                int row = packagingRow(ptypeid, index);
                new PackageHistoryInsert().DeletePackageRows(getActivity(), "0", ptypeid);

                // Only a queued row gets zeroed copies written into both lists before its queue
                // entry is removed.
                if (ptosendtitemposition[row] != 9999) {
                    pack.setPackagehdropoff("0");
                    pack.setPackagehpickup("0");
                    packages.set(index, pack);
                    packaging.set(row, pack);
                    try {
                        // The argument is an int, so this removes by index, not by object. Every
                        // entry after it moves down by one index, and so do their mapped indexes.
                        int removed = ptosendtitemposition[row];
                        packagetosend.remove(removed);
                        for (int i = 0; i <= ptosendtitemposition.length - 1; i++) {
                            if (ptosendtitemposition[i] != 9999 && ptosendtitemposition[i] > removed) {
                                ptosendtitemposition[i]--;
                            }
                        }
                    } catch (Exception excepr) {
                        excepr.printStackTrace();
                    }
                } else {
                    // After either branch the row is unmapped, so a later entry appends a fresh
                    // queue entry.
                    ptosendtitemposition[row] = 9999;
                }


                ptosendtitemposition[row] = 9999;
                lm = getActivity().getSupportLoaderManager();
                // The reload rebuilds packaging2 from the provider, which also updates the display
                // for an unqueued row.
                lm.restartLoader(LOADER_ID23, null, mCallbacks);

                try {
                    InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                } catch (Exception e) {
                }

                npDialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npDialog.dismiss();
            }
        });
        npDialog.show();
    }

    /**
     * Collects one field per row: 1 gives type ids, 2 dropoffs and 3 pickups. Any other value
     * leaves every slot null.
     */
    private String[] BuildArrayPackagetypeid(ArrayList<PackageDisplay> pads, int what) {
        // One slot longer than the list, so the last slot stays null. For example, types "4" and
        // "7" give ["4", "7", null].
        String[] arrPad = new String[pads.size() + 1];

        for (int i = 0; i <= pads.size() - 1; i++) {
            switch (what) {
                case 1:
                    arrPad[i] = pads.get(i).getPackagetypeid();
                    break;

                case 2:
                    arrPad[i] = pads.get(i).getPackagehdropoff();
                    break;

                case 3:
                    arrPad[i] = pads.get(i).getPackagehpickup();
                    break;
            }

        }
        return arrPad;
    }

    private String[] addToSendArray(String sValue) {
        String[] strTmpValue = new String[20];
        return strTmpValue;
    }


    /**
     * Inserts a new package history row for the task and type with the counts as given.
     */
    public void InsertQtyHistoryDB(String idrop, String ipick, String taskID,
                                   String typeID) {

        ContentValues cv = new ContentValues();
        cv.put("packagehtaskid", taskID);
        cv.put("packagehdropoff", idrop);
        cv.put("packagehpickup", ipick);
        cv.put("packagehtypeid", typeID);
        cv.put("packagehtype", "0");

        try {
            // A failed insert is only printed, and the caller still queues the row.
            getActivity().getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_PACKAGEH, cv);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
