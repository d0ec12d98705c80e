/*
 * Shows the asset pick-ups and drop-offs recorded for one task, or for the current location when
 * no task id is given, as a single list split by two header rows. Tapping a header opens
 * AssetFragment to add items, and tapping an item opens an edit or remove dialog that changes both
 * the database and the shown list. The complete button queues an event per asset, marks the task's
 * asset history with status 3 and then moves to the next task step or sends the data. onCreateView
 * must fill StatDef.astDropoffList before onActivityCreated binds the adapter to that same static
 * list, which every dialog and click handler then indexes by list position. StatDef.whichExit is
 * set at each step and read elsewhere to choose how the screen is left.
 */
package com.belbelor.fragment;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.AssetDisplay;
import com.belbelor.activity.AssetHistoryInsert;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.adapter.AssetPickupAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllAsset;
import com.belbelor.object.GetAllTask;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

/**
 * The SearchView and LoaderManager callbacks are all no-op stubs. The real work is in the
 * lifecycle methods, the two button listeners and the two dialogs.
 */
public class AssetCompleteFragment extends ListFragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final String LOG_TAG = "AssetCompleteFragment";
	private static final boolean DEBUG = false;

	/**
	 * Static and set in onActivityCreated. It is the context for the dialogs, toasts and
	 * broadcast, and onResume also reads it, which works because onActivityCreated runs first.
	 */
	public static FragmentActivity mAcFragmentActivity;

	private Button mAssetCompleted;

	ListView mlisListView;

	AssetPickupAdapter adapter;

	/**
	 * Filled in the complete handler from getAllAssetHistoryForTaskid with mode 1 and handed to
	 * tools.prepareTaskOptionToSend.
	 */
	ArrayList<AssetDisplay> astassetmerged = new ArrayList<AssetDisplay>();

	/**
	 * Scratch list used only while onCreateView assembles the headers and rows. It is emptied once
	 * its contents are copied into StatDef.astDropoffList.
	 */
	ArrayList<AssetDisplay> astsorted = new ArrayList<AssetDisplay>();
	private ArrayList<AssetDisplay> assetpickupreadytosend;
	private ArrayList<AssetDisplay> assetdropoffreadytosend;
	Bundle b;
	private View v;
	private int position;

	private UiAssetTitle uiCallbackAssetTitle;

	private UiAssetExtraTitle uiCallbackAssetExtraTitle;

	/**
	 * 0 means no task, and then the queries run by StatDef.locationid. This value picks the title,
	 * the exit code, the button label and the final branch of the complete handler.
	 */
	private int bTaskId;
	private String bFromfragment = "NoFromFragment";
	private FragmentTransaction ft;
	private String tag;
	private FragmentManager fm1;
	private View fragmentContainer;
	private String taskstatus;

	private int bTasklistitemposition;

	ArrayList<TaskDisplay> tasks = new ArrayList<TaskDisplay>();

	/**
	 * Passed to the history queries: false selects pick-up rows and true selects drop-off rows.
	 */
	private boolean booldropoff;

	/**
	 * Makes sure the drop-off header is added exactly once, right after the pick-up rows.
	 */
	boolean needHeader = false;


	public interface UiAssetTitle {
		public void SetAssetTitleBar(String title);
	}

	public interface UiAssetExtraTitle {
		public void SetAssetExtraTitleBar(String title, int asset);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Context context) {
		// Each cast is tried on its own. If the host does not implement an interface, the stack
		// trace is printed and that callback field stays null, so later title calls through it
		// would throw.
		super.onAttach(context);

		try {
			uiCallbackAssetTitle = (UiAssetTitle) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}

		try {
			uiCallbackAssetExtraTitle = (UiAssetExtraTitle) context;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		// Starts at 1 and changes to 13 further down when no task id is given.
		StatDef.whichExit = 1;
		v = inflater.inflate(R.layout.fragment_assetcomplete_list, null);

		// Bundle from calling activity
		bTaskId = 0;

		this.b = getArguments();
		if (b != null) {
			// Expected arguments are position, fromfragment, taskid and taskstatus. Missing ints
			// come back as 0, so a missing taskid gives the location-based mode.
			bTasklistitemposition = b.getInt("position");
			StatDef.itemPos = bTasklistitemposition;
			if (b.getString("fromfragment") != null) {
				bFromfragment = b.getString("fromfragment");
			}
			bTaskId = b.getInt("taskid");
			taskstatus = b.getString("taskstatus");
		} else {
			// With no arguments at all, the screen runs in location mode with task status "1".
			bFromfragment = "start";
			bTaskId = 0;
			taskstatus = "1";
		}


		if(bTaskId != 0) {
			// for the title of the page
			uiCallbackAssetTitle.SetAssetTitleBar(getActivity().getResources().getString(R.string.assets_tracking));
		}
		if (bTaskId == 0){
			StatDef.whichExit = 13;
		}
		GetAllAsset assetdao = new GetAllAsset();
		AssetDisplay astdisplaydao;

		// Pickup header
		astdisplaydao = new AssetDisplay();
		// Header rows are AssetDisplay objects whose type name is "HEADER". The click handler and
		// the adapter tell them apart by that value, and tell the two headers apart by the name
		// PICK_UP or DROP_OFF.
		astdisplaydao.setAssettname("PICK_UP");
		astdisplaydao.setAssettypename("HEADER");
		astdisplaydao.setAsset_taskid(bTaskId);
		astdisplaydao.setDropoff(Boolean.valueOf(false));
		astsorted.add(astdisplaydao);
		needHeader = true;
		// Get records for pickup
		assetpickupreadytosend = new ArrayList<AssetDisplay>();
		booldropoff = false;

		/* Query DB and populate array list to list view */
		if (bTaskId == 0){

			assetpickupreadytosend = assetdao
					.getAllAssetHistoryForLocationid(getActivity(), StatDef.locationid, booldropoff, "ASC");

		} else {

			assetpickupreadytosend = assetdao.getAllAssetHistoryForTaskid(
					getActivity(), bTaskId, booldropoff, "ASC");
		}
		// The list now reads [PICK_UP header, pick-up rows...]. Next come the DROP_OFF header and
		// the drop-off rows, so two pick-ups and one drop-off give positions 0 to 4, with headers
		// at 0 and 3.
		astsorted.addAll(assetpickupreadytosend);

		// Dropoff header
		if (needHeader == true) {
			astdisplaydao = new AssetDisplay();
			astdisplaydao.setAssettname("DROP_OFF");
			astdisplaydao.setAssettypename("HEADER");
			// The drop-off header carries task id 0, while the pick-up header carries bTaskId.
			astdisplaydao.setAsset_taskid(0);
			astdisplaydao.setDropoff(Boolean.valueOf(true));
			astsorted.add(astdisplaydao);
			needHeader = false;
		}

		assetdropoffreadytosend = new ArrayList<AssetDisplay>();
		booldropoff = true;
		/* Query DB and populate array list to list view */
		if (bTaskId == 0){
			assetdropoffreadytosend = assetdao
					.getAllAssetHistoryForLocationid(getActivity(), StatDef.locationid, booldropoff, "ASC");
		} else {
			assetdropoffreadytosend = assetdao.getAllAssetHistoryForTaskid(
					getActivity(), bTaskId, booldropoff, "ASC");
		}
        // Get records for dropoff
		astsorted.addAll(assetdropoffreadytosend);

		// null dropoff list used for listview
		StatDef.astDropoffList.clear();
		// copy list and save for ListView
		StatDef.astDropoffList.addAll(astsorted);
		// The static list keeps the rows after this clear. astsorted is only scratch space, so a
		// later onCreateView starts it empty again.
		astsorted.clear();

		/* Query DB and populate array list to list view */
		GetAllTask tskdao = new GetAllTask();
		tasks = tskdao.getAllTaskDisplays1(
				getActivity().getApplicationContext(), "ASC", 2);

		// StatDef.itemPos was set from the arguments above. With no arguments it keeps whatever
		// value an earlier screen left in it.
		position = StatDef.itemPos;

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// used as context for the asset dialogs
		mAcFragmentActivity = getActivity();

		mlisListView = getListView();
		// The adapter wraps the static list itself, so the dialogs' remove and set calls on
		// StatDef.astDropoffList change the rows directly and only need notifyDataSetChanged.
		adapter = new AssetPickupAdapter(getActivity(), StatDef.astDropoffList);
		this.setListAdapter(adapter);

		mlisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

				// Id of the clicked row view. The remove dialog opens only when this equals the
				// minus button id, and any other id opens the edit dialog.
				long id1 = v.getId();

				if ("HEADER".equals(StatDef.astDropoffList.get(position).assettypename)) {

					// Pickup header: add pickup items
					if (StatDef.astDropoffList.get(position).assettname.equals("PICK_UP")) {
					    // Both headers open AssetFragment with the same arguments except fromitem,
					    // which labels the kind of entry being added. Only the pick-up branch sets
					    // whichExit to 11 before committing.
					    Fragment assettype = new AssetFragment();
					    Bundle bundle = new Bundle();
					    bundle.putString("fromfragment", "asset");
                        bundle.putString("fromitem", "Pick up: ");
					    bundle.putInt("taskid", bTaskId);
					    assettype.setArguments(bundle);

					    FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
					    trans.replace(R.id.frame_container, assettype, "assettype");
					    trans.addToBackStack("assettype");
						StatDef.whichExit = 11;
					    trans.commit();

                    } else {

                        // Drop-off header: add drop-off items
						Fragment assettype = new AssetFragment();
						Bundle bundle = new Bundle();
						bundle.putString("fromfragment", "asset");
						bundle.putString("fromitem", "Drop off: ");
						bundle.putInt("taskid", bTaskId);
						assettype.setArguments(bundle);

						FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
						trans.replace(R.id.frame_container, assettype, "assettype");
						trans.addToBackStack("assettype");
						trans.commit();
					}
				} else {

					// remove button opens the remove dialog, the rest of the row the edit dialog
					if (id1 == R.id.asset_item_minus) {
						showRemoveAssetDialog(
								mAcFragmentActivity,
								getResources().getString(R.string.assets_tracking),
								position, StatDef.astDropoffList);
					} else {
						showEditAssetDialog(
								mAcFragmentActivity,
								getResources().getString(R.string.assets_tracking),
								position, StatDef.astDropoffList);
					}
				}
			}

		});


	}

	@Override
	public void onResume() {
		super.onResume();

		// On every resume, a task shows the asset tracking title. In location mode the extra title
		// gets the asset label with count 0, and whichExit is reset to 13.
		if (bTaskId != 0) {
			// for the title of the page
			uiCallbackAssetTitle.SetAssetTitleBar(getActivity().getResources().getString(R.string.assets_tracking));
		} else if (bTaskId == 0){
			int n = 0;
			String q = mAcFragmentActivity.getResources().getString(R.string.asset);
			uiCallbackAssetExtraTitle.SetAssetExtraTitleBar(q, n);
			StatDef.whichExit = 13;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// [cancel]
		view.findViewById(R.id.buttonDecline).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(bTaskId != 0) {
							// for the title of the page
							uiCallbackAssetTitle.SetAssetTitleBar(getActivity().getResources().getString(R.string.tasks));
						}

						// ret bundle
						b = getArguments();

						tag = "asset";

						// Cancel empties both static asset lists, so the next onCreateView
						// rebuilds them from the database.
						StatDef.astPickupList.clear();

						StatDef.astDropoffList.clear();

						StatDef.whichExit = 1;
						FragmentManager fm1 = getActivity().getSupportFragmentManager();

						// When a fragment tagged "asset" exists, the back stack is popped to the
						// entry named "asset". Flags 5 include POP_BACK_STACK_INCLUSIVE (1), so
						// that entry is popped too, and the fragment is also removed. Otherwise
						// whichExit becomes 3.
						Fragment cancelledfrag1 = fm1.findFragmentByTag(tag);
						FragmentTransaction ft1 = fm1.beginTransaction();
						if (cancelledfrag1 != null) {
							Log.i(LOG_TAG, "Back Stack: " + fm1.getBackStackEntryCount());
							fm1.getBackStackEntryCount();

							fm1.popBackStack(tag, 5);
							ft1.remove(cancelledfrag1);

						} else {
							StatDef.whichExit = 3;
							if (fm1.findFragmentByTag("asset") != null) {
								ft1.remove(fm1.findFragmentByTag("asset"));
							}
						}
						ft1.commit();

					}
				});

		// [complete]
		mAssetCompleted = (Button) view.findViewById(R.id.buttonCompleted);
		String finish = getResources().getString(R.string.task_finish);
		// Location mode always shows the finish text. For a task, the label reads finish when
		// StatDef.sTotaloption equals StatDef.arrOneOf[2], and next otherwise, followed by
		// "(p/n)". For example, with p "2" and n "3" the label ends in "(2/3)".
		if (bTaskId == 0) {
			mAssetCompleted.setText(finish);
		}else {
			String n = StatDef.sTotaloption;
			if (n.equals(StatDef.arrOneOf[2])) {
				finish = getResources().getString(R.string.task_finish);
			} else {
				finish = getResources().getString(R.string.next);
			}

			String p = StatDef.arrOneOf[2];
			// StatDef.itemof keeps the step number shown on the button.
			StatDef.itemof = p;
			mAssetCompleted.setText(finish.concat("(").concat(p).concat("/").concat(n).concat(")"));
		}
		mAssetCompleted
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						AssetHistoryInsert assetgetdao = new AssetHistoryInsert();

						// check vehicleid
						String sVehicleId = tools.LoadProjectPreferences(
								getActivity(),
								"vehicleid");

						ArrayList<AssetDisplay> assetmergedfromlist = new ArrayList<AssetDisplay>();
						assetmergedfromlist.clear();
						astassetmerged = new ArrayList<AssetDisplay>();
						GetAllAsset assetdao = new GetAllAsset();
						// Mode 1 loads the history rows for the task that go to
						// prepareTaskOptionToSend as type 2. The adapter is refreshed, but its
						// backing list does not change here.
						astassetmerged = assetdao.getAllAssetHistoryForTaskid(
								getActivity(), bTaskId, 1, "ASC");
						adapter.notifyDataSetChanged();
						tools.prepareTaskOptionToSend(null, null,
								astassetmerged, 2);

						assetmergedfromlist.addAll(assetdao.getAllAssetHistoryForTaskid(
								getActivity(), bTaskId, 4, "ASC")); // 4 allassets for task

						if (!assetmergedfromlist.isEmpty()) {
							// Adds one event row per history entry of the task, all with the same
							// vehicle id from the project preferences and the same current time in
							// milliseconds.
							for (int i = 0; i < assetmergedfromlist.size(); i++) {

								// insert into event
								addToqueue(getActivity(),Integer.toString(assetmergedfromlist.get(i).getAsset_historyid()),
										sVehicleId,Long.toString(System.currentTimeMillis()));
							}
						}

						// Status 3 is the value the edit and remove dialogs test to treat an entry
						// as already sent. It is set only after the events are queued.
						assetdao.updateAssetHistoryStatus(getActivity(), bTaskId,
								3);

						StatDef.setmTaskIsAsset(false);

						StatDef.setmFromTaskDetails(false);

						FragmentManager fm = getActivity().getSupportFragmentManager();

						// The next step is chosen in this order: delivery sheet, then form, then
						// remarks, then signature. Each gets the same bundle with fromfragment
						// "asset" and is pushed on the back stack under its own tag, which is
						// "form" for the form.
						if (StatDef.ismTaskIsDelivery()==true) {
							Bundle bundle = new Bundle();
							bundle.putInt("position", bTasklistitemposition);
							bundle.putString("fromfragment", "asset");
							bundle.putInt("taskid", bTaskId);
							bundle.putString("taskstatus", taskstatus);
							Fragment delivery = new FragmentDeliverySheet();
							tag = "delivery";
							delivery.setArguments(bundle);
							FragmentTransaction trans = fm.beginTransaction();
							fragmentContainer = getActivity().findViewById(R.id.frame_container);
							trans.replace(fragmentContainer.getId(), delivery, tag);
							trans.addToBackStack(tag);
							trans.commit();
						} else {
							// is form?
							if (StatDef.hasTaskForm) {
								Bundle bundle = new Bundle();
								bundle.putInt("position", bTasklistitemposition);
								bundle.putString("fromfragment", "asset");
								bundle.putInt("taskid", bTaskId);
								bundle.putString("taskstatus", taskstatus);
								Fragment form = new FragmentForm();
								form.setArguments(bundle);

								fm1 = getActivity().getSupportFragmentManager();
								FragmentTransaction trans = fm1.beginTransaction();
								fragmentContainer = getActivity().findViewById(R.id.frame_container);
								trans.replace(fragmentContainer.getId(), form, "form");
								trans.addToBackStack("form");
								trans.commit();
							} else {
								// is remarks?
								if (StatDef.ismTaskIsRemarks() == true) {
									Bundle bundle = new Bundle();
									bundle.putInt("position", bTasklistitemposition);
									bundle.putString("fromfragment", "asset");
									bundle.putInt("taskid", bTaskId);
									bundle.putString("taskstatus", taskstatus);
									Fragment remarks = new RemarksFragment();
									tag = "remarks";
									remarks.setArguments(bundle);
									FragmentTransaction trans = fm.beginTransaction();
									fragmentContainer = getActivity().findViewById(R.id.frame_container);
									trans.replace(fragmentContainer.getId(), remarks, tag);
									trans.addToBackStack(tag);
									trans.commit();
								} else {
									if (StatDef.ismTaskIsSignature() == true) {
										Bundle bundle = new Bundle();
										bundle.putInt("position", bTasklistitemposition);
										bundle.putString("fromfragment", "asset");
										bundle.putInt("taskid", bTaskId);
										bundle.putString("taskstatus", taskstatus);
										Fragment signature = new SignFragment();
										tag = "signature";
										signature.setArguments(bundle);
										FragmentTransaction trans = fm.beginTransaction();
										fragmentContainer = getActivity().findViewById(R.id.frame_container);
										trans.replace(fragmentContainer.getId(), signature, tag);
										trans.addToBackStack(tag);
										trans.commit();
									} else {
										// When no later step applies, location mode sends
										// StatDef.assetmerged only if it has entries. It then
										// clears it, sets whichExit to 10, removes the "asset"
										// fragment, broadcasts a spinner refresh with MENUUPDATE 1
										// and sets the extra title count to 1.
										if (bTaskId == 0) {
											if (!StatDef.assetmerged.isEmpty()) {
												// assetSend given list of merged assets @ starting fresh
												new ActivityTaskDetails().assetSend(mAcFragmentActivity,
														StatDef.assetmerged, "0");
												StatDef.assetmerged.clear();
												StatDef.whichExit = 10;
												FragmentManager fm1 = getActivity().getSupportFragmentManager();
												Fragment cancelledfrag1 = fm.findFragmentByTag("asset");
												FragmentTransaction ft1 = fm1.beginTransaction();
												if (cancelledfrag1 != null) {
													ft1.remove(cancelledfrag1);
												}
												ft1.commit();

												Intent in = new Intent("com.belbelor.SPINNER_REFRESH");
												int menuupdate = 1;
												in.putExtra("MENUUPDATE", menuupdate);
												LocalBroadcastManager.getInstance(mAcFragmentActivity).sendBroadcast(in);

												String q = "";
												int n = 1;
												uiCallbackAssetExtraTitle.SetAssetExtraTitleBar(q, n);
												tools.displayToast(mAcFragmentActivity, "Assets updated");
											} else {
												tools.displayToast(mAcFragmentActivity, "No new assets added");
											}
										} else {
											// With a task, the collected task data is passed to
											// checkDataOptionAndSend with the task status, and the
											// host activity is finished.
											tools.checkDataOptionAndSend(mAcFragmentActivity, String.valueOf(bTaskId), taskstatus);
											mAcFragmentActivity.finish();
										}
									}
								}
							}
						}
					}
				});

	}

	/**
	 * Builds one event table row with eventid "10". fld2 holds the asset history id, fld3 the
	 * vehicle id and fld4 the time, while the rest are fixed values.
	 */
	private void addToqueue(Context context, String assethistid,
                            String vehicleid, String gpstime) {

		// Any exception in the insert is logged and swallowed, so one failed row does not stop the
		// loop in the complete handler.
		try {

			ContentValues values = new ContentValues();
			values.put("eventid",
					"10");
			values.put("fld2",
					assethistid);
			values.put("fld3",
					vehicleid);
			values.put("fld4",
					gpstime);
			values.put("fld5",
					"0");
			values.put("fld6",
					"0");
			values.put("fld7",
					"0");
			values.put("fld8",
					"0");
			values.put("fld9",
					"0");
			values.put("fld10",
					"40");
			values.put("fld11",
					"0");
			values.put("fld12",
					"0");

			context.getContentResolver().insert(BelbeLorContentProvider.CONTENT_URI_EVENT, values);
			Log.i(LOG_TAG, "INSERTED ACTIVITY IN EVENT TABLE QUEUE");
		} catch (Exception e) {
			Log.i(LOG_TAG, "ERROR INSERT ACTIVITY IN EVENT TABLE");
		}

	}

	@Override
	public boolean onQueryTextChange(String arg0) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		return false;
	}

	@Override
	public boolean onClose() {
		return false;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

	}

	/**
	 * itemposition indexes astfinlist, which is the adapter's own list, so the entry removed below
	 * disappears from the screen at once.
	 */
	protected void showRemoveAssetDialog(final Context context, String title,
			final int itemposition,
			final ArrayList<AssetDisplay> astfinlist) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // No title
		dialog.setContentView(R.layout.customdlg_assetconfirm);

		TextView astName = (TextView) dialog.findViewById(R.id.dialog_title1);
		// The title shows the type name, then the word asset, then the asset name.
		astName.setText(astfinlist.get(itemposition).getAssettypename() + "   asset " +
				astfinlist.get(itemposition).getAssettname());

		Button okbutton = (Button) dialog.findViewById(R.id.setBtn);
		okbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// delete row in database that corresponds to item click

				GetAllAsset astdeletedao = new GetAllAsset();

				// if already sent then remove from both history and queue
				if (astfinlist
						.get(itemposition)
						.getAsset_status() == 3) {

					// A sent entry (status 3) also has its stored history entry deleted by its
					// history id. Both branches then delete the row that matches type name, task
					// id, asset name and drop-off flag.
					new AssetHistoryInsert().deleteEntryAssetHistory(context,
							Integer.toString(astfinlist.get(itemposition).getAsset_historyid()));

					astdeletedao.deleteAssetHistoryRow(context,
							astfinlist.get(itemposition).getAssettypename(),
							astfinlist.get(itemposition).getAsset_taskid(),
							astfinlist.get(itemposition).getAssettname(),
							astfinlist.get(itemposition).getDropoff());
				} else {
					astdeletedao.deleteAssetHistoryRow(context,
							astfinlist.get(itemposition).getAssettypename(),
							astfinlist.get(itemposition).getAsset_taskid(),
							astfinlist.get(itemposition).getAssettname(),
							astfinlist.get(itemposition).getDropoff());
				}

				// delete from the display list
				astfinlist.remove(itemposition);
				// The remove above shifts every later position down by one. Dialogs are built per
				// click with their position, so each new dialog reads the current list.
				adapter.notifyDataSetChanged();

				dialog.dismiss();

			}
		});

		Button numberCancelBtn = (Button) dialog
				.findViewById(R.id.CancelButton_NumberPicker);
		numberCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// showing dialog
		dialog.show();
	}

	protected void showEditAssetDialog(final Context context, String title,
			final int itemposition,
			final ArrayList<AssetDisplay> astfinlist) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // No title
		dialog.setContentView(R.layout.customdlg_assetedit);

		TextView astName = (TextView) dialog.findViewById(R.id.dialog_title1);
		final EditText et_editasset = (EditText) dialog.findViewById(R.id.editAsset);
		// The current name is shown as the hint, and the text typed in the edit box becomes the
		// new name as it is, even when empty.
		final String title1 = astfinlist.get(itemposition).getAssettypename();
		final String title2 = astfinlist.get(itemposition).getAssettname();
		String title10 = title1.concat("   asset").concat(" ").concat(title2);
		astName.setText(title10);
		et_editasset.setHint(title2);

		Button okbutton = (Button) dialog.findViewById(R.id.setBtn);
		okbutton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// A sent entry (status 3) keeps its history id and has its stored entry edited.
				// Any other entry is only renamed in the local history and list.
				if (astfinlist.get(itemposition).getAsset_status() == 3) {

					// save for local data
					GetAllAsset astupdatedao = new GetAllAsset();
					// atypeid holds the type name, not the type id. updateAssetHistoryAsset finds
					// the row by task id, old name and type name.
					String atypeid = astfinlist.get(itemposition).getAssettypename();
					String aname = astfinlist.get(itemposition).getAssettname();
					String anewname = et_editasset.getText().toString();
					String ataskid = Integer.toString(astfinlist.get(itemposition).getAsset_taskid());
					astupdatedao.updateAssetHistoryAsset(context, ataskid,
							aname, atypeid, anewname);


					// already sent: keep the history id and edit the stored entry
					AssetDisplay astdisplaydao = new AssetDisplay();
					astdisplaydao.setAsset_historyid(astfinlist.get(itemposition).getAsset_historyid());

					astdisplaydao.setAsset_latitude(astfinlist.get(itemposition).getAsset_latitude());
					astdisplaydao.setAsset_longitude(astfinlist.get(itemposition).getAsset_longitude());

					astdisplaydao.setAsset_status(3);

					astdisplaydao.setAsset_taskid(astfinlist.get(itemposition).getAsset_taskid());

					astdisplaydao.setAsset_timestamp(astfinlist.get(itemposition).getAsset_timestamp());

					// Both branches rebuild the row with asset id 2 rather than copying the old
					// value.
					astdisplaydao.setAssetid(2);

					astdisplaydao.setAssettname(anewname);

					astdisplaydao.setAssettypename(astfinlist.get(itemposition).getAssettypename());

					astdisplaydao.setAssettypeid(astfinlist.get(itemposition).getAssettypeid());

					astdisplaydao.setDropoff(astfinlist.get(itemposition).getDropoff());

					AssetHistoryInsert itmpickupdao = new AssetHistoryInsert();
					String itmassetid_edit = astfinlist.get(itemposition).getAssettypeid();
					int itmasst_histid_edit = astfinlist.get(itemposition).getAsset_historyid();
					long gpstime = astfinlist.get(itemposition).getAsset_timestamp();
					String stat55 = Boolean.toString(astfinlist.get(itemposition).getDropoff());
					double latt = astfinlist.get(itemposition).getAsset_latitude();
					double longg = astfinlist.get(itemposition).getAsset_longitude();

					// "999999" means the asset name is not known yet for this type
					if ((astupdatedao.getAssetId(context, itmassetid_edit, anewname).equals("999999")) == true) {
						astupdatedao.addNewAssetID(context, anewname, itmassetid_edit);
					}

					try {
						// Waits one second between possibly adding the new asset id and reading it
						// back.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Looked up again so that a newly added id is used. The edit then sends the
					// history id, that asset id, the original timestamp, the drop-off flag as
					// "true"/"false" and the original coordinates.
					itmassetid_edit = astupdatedao.getAssetId(context, itmassetid_edit, anewname);
					itmpickupdao.edit(context, Integer.toString(itmasst_histid_edit),
							itmassetid_edit,
							Long.toString(gpstime), stat55, Double.toString(latt),
							Double.toString(longg));

					astfinlist.set(itemposition, astdisplaydao);

				} else {

					// save for local data
					GetAllAsset astupdatedao = new GetAllAsset();
					String atypeid = astfinlist.get(itemposition).getAssettypename();
					String aname = astfinlist.get(itemposition).getAssettname();
					String anewname = et_editasset.getText().toString();
					String ataskid = Integer.toString(astfinlist.get(itemposition).getAsset_taskid());
					astupdatedao.updateAssetHistoryAsset(context, ataskid,
							aname, atypeid, anewname);


					// without sending locally saved
					AssetDisplay astdisplaydao = new AssetDisplay();

					astdisplaydao.setAsset_latitude(astfinlist.get(itemposition).getAsset_latitude());
					astdisplaydao.setAsset_longitude(astfinlist.get(itemposition).getAsset_longitude());

					astdisplaydao.setAsset_status(1);

					astdisplaydao.setAsset_taskid(astfinlist.get(itemposition).getAsset_taskid());

					astdisplaydao.setAsset_timestamp(astfinlist.get(itemposition).getAsset_timestamp());

					astdisplaydao.setAssetid(2);
					astdisplaydao.setAssettname(anewname);

					astdisplaydao.setAssettypename(astfinlist.get(itemposition).getAssettypename());

					astdisplaydao.setAssettypeid(astfinlist.get(itemposition).getAssettypeid());

					astdisplaydao.setDropoff(astfinlist.get(itemposition).getDropoff());

					astfinlist.set(itemposition, astdisplaydao);

				}
				// Both branches replace the row at itemposition in place, so positions stay stable
				// and only the adapter needs refreshing.
				adapter.notifyDataSetChanged();
				dialog.dismiss();

			}
		});

		Button numberCancelBtn = (Button) dialog
				.findViewById(R.id.CancelButton_NumberPicker);
		numberCancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// showing dialog
		dialog.show();
	}
}
