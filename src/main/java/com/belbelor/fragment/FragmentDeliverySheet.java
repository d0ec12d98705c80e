/*
 * Shows the delivery-sheet rows of one task, whose id comes from the fragment arguments, together
 * with the task's address and the first row's order number. onCreateView and onActivityCreated
 * read the task and its rows through GetAllTask and GetAllDeliverySheet. A cursor loader on the
 * delivery-sheet content URI then serves as a change signal: onLoadFinished re-reads the rows and
 * hands them to the adapter. Tapping a row opens a dialog that stores a real quantity and queues
 * an event for it. The two buttons either step back through the fragment back stack or move on to
 * a form, remarks, signature or final send, depending on static flags in StatDef.
 */
package com.belbelor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belbelor.R;
import com.belbelor.activity.DeliverySheetDisplay;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.adapter.DeliverySheetAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllDeliverySheet;
import com.belbelor.object.GetAllTask;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;

/**
 * onAttach stores the host activity as the title callback, and the loader callbacks are this
 * fragment itself.
 */
public class FragmentDeliverySheet extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	private static final boolean DEBUG = false;
	private static final int LOADER_ID24 = 24;
	private static final String LOG_TAG = "FragmentDeliverySheet";
	/**
	 * These columns only shape the loader's query; onLoadFinished never reads the returned cursor
	 * and re-queries through GetAllDeliverySheet instead.
	 */
	private static final String[] PROJECTION = new String[] { "_id",
		    "deliverysheetid",
		    "taskid", "product", 
		    "scheduledquantity", "realquantity", 
		    "measurement", "ordernumber",
		    "street", "housenumber", 
		    "city", "zipcode",
		    "country"};

	DeliverySheetAdapter adapter;
	View v;
	Button mAssetCompleted;
	private View fragmentContainer;
	String address, street, housenumber, city, zipcode, country,tag;
	TextView tv_deliveryaddress, tv_ordernumber;
	/**
	 * Backing list for the adapter and for row clicks; it is replaced, not mutated, on every
	 * reload.
	 */
	ArrayList<DeliverySheetDisplay> deliverysheetlist = new ArrayList<DeliverySheetDisplay>();
	ArrayList<TaskDisplay> localtasklist = new ArrayList<TaskDisplay>();
	int position;
	private int taskid;
	private String taskstatus;
	private FragmentManager fm1;
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	LoaderManager lm;
	String mTaskid;
	 public static FragmentActivity mAcFragmentActivity;
	 
	 Bundle b;
	 private int iTaskid;
	 UiListenerD uiCallbackTitle;
	 ListView mListView;

		/**
		 * Lets the fragment set the host's title: the delivery title when the view is created, the
		 * tasks or task-details title on cancel.
		 */
		public static interface UiListenerD {
			public void SetTitleDelivery(String title);
		}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// uiCallbackTitle is set in onAttach, which runs before onCreateView.
		uiCallbackTitle.SetTitleDelivery(getActivity().getResources().getString(R.string.delivery_title));
		v = inflater.inflate(R.layout.fragment_deliverysheet, null);
		GetAllDeliverySheet instance = new GetAllDeliverySheet();
		Bundle b = getArguments();
		if (b != null) {
			// Bundle.getInt returns 0 when the key is absent, so without a "taskid" argument
			// mTaskid becomes "0".
			iTaskid = b.getInt("taskid");
			if (b != null) {
				position = b.getInt("position");
				taskid = b.getInt("taskid");
				taskstatus = b.getString("taskstatus");
			}

		}
		mTaskid = Integer.toString(iTaskid);
		// Get all deliverysheet details for this taskid
		deliverysheetlist = instance.getAllDeliveryForTaskid(getActivity().getApplicationContext(), mTaskid);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		 super.onActivityCreated(savedInstanceState);
		 
		 // Static, reassigned each time the fragment is attached to an activity and cleared on detach.
		 mAcFragmentActivity = getActivity();
		 // Reset the address strings
		 address = " ";
		 street = "";
		 housenumber = "";
		 city = "";
		 zipcode = "";
		 country = "";
		 mListView = getListView();
		 
		 // Create the cursor loader
		 mCallbacks = this;
		 lm = getActivity().getSupportLoaderManager();
         // The loader belongs to the activity's loader manager under id 24, so onLoadFinished only
         // acts on that id.
         lm.initLoader(LOADER_ID24, null, mCallbacks);
         
		 //Get task details using taskid
		 localtasklist = new GetAllTask().getTaskDetaildByTaskId(mAcFragmentActivity, "ASC", iTaskid);
		 // Get Textviews
		 tv_deliveryaddress = (TextView) getActivity().findViewById(R.id.txt_deliveryaddressdetails);
		 tv_ordernumber = (TextView) getActivity().findViewById(R.id.txt_deliveryreferencedetails);
		 // Set address to textview
		try {
			// Build the address from street, housenumber, zipcode, city and country, skipping "null" parts
			if (!localtasklist.get(0).getStreet().equals("null")) {
				street = localtasklist.get(0).getStreet() + " ";
			}
			if (!localtasklist.get(0).getHousenumber().equals("null")) {
				housenumber = localtasklist.get(0).getHousenumber() + "\n";
			} else{
				housenumber = " " + "\n" ;
			}

			if (!localtasklist.get(0).getCity().equals("null")) {
				city = localtasklist.get(0).getCity() + "\n";
			}
			
			if (!localtasklist.get(0).getZipcode().equals("null")) {
				zipcode = localtasklist.get(0).getZipcode() + " ";
			}
			if (!localtasklist.get(0).getCountry().equals("null")) {
				country = localtasklist.get(0).getCountry();
			}
			
			address = street.concat(housenumber).concat(zipcode).concat(city).concat(country);
			// If every part is skipped, address is " \n", which trims to empty, so the task
			// subject is shown instead.
			if (address.trim().equals("")) {
				address = localtasklist.get(0).getSubject();
			}
			
		} catch (Exception e) {
				// Reached, for example, when the task list is empty and get(0) throws; the address
				// view then shows a single space.
				address = " ";
				e.printStackTrace();
		}
		
		tv_deliveryaddress.setText(address);
		// Retrieve the deliverysheet list
		deliverysheetlist = new GetAllDeliverySheet().getAllDeliveryForTaskid(getActivity().getApplicationContext(), mTaskid);
		// The order number comes from the first row only; with no rows the text view keeps its
		// layout text.
		if (deliverysheetlist.size() >= 1) {
			String s = "Ref.num: ".concat(deliverysheetlist.get(0).getOrdernumber());
			tv_ordernumber.setText(s);
		}
		// Instantiate an adapter and set the listview
		adapter = new DeliverySheetAdapter(mAcFragmentActivity.getApplicationContext(),
				deliverysheetlist);
		mListView.setAdapter(adapter);
        // The clicked position indexes deliverysheetlist as it is at click time; onLoadFinished
        // swaps the field and the adapter's data together.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				show(mAcFragmentActivity, deliverysheetlist.get(position).getDeliverysheetid(), 
						deliverysheetlist.get(position).getProduct());
	        }
        });   
		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);

		// Bind the cancel button
		Button cancelButton = (Button) view.findViewById(R.id.buttonDecline);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel re-reads the arguments so position, taskid and status match what this
				// fragment was opened with.
				uiCallbackTitle.SetTitleDelivery(getResources().getString(R.string.tasks).toString());
				b = getArguments();
				String tag = b.getString("fromfragment");
				position = b.getInt("position");
				position = b.getInt("position");
				taskid = b.getInt("taskid");
				taskstatus = b.getString("taskstatus");
				mTaskid = Integer.toString(b.getInt("taskid"));
				// These StatDef lists are static and shared with other screens, so they are
				// emptied before leaving.
				StatDef.astPickupList.clear();
				StatDef.astDropoffList.clear();
				StatDef.whichExit = 1;
				StatDef.whichExit = 1;
				FragmentManager fragManager = getActivity().getSupportFragmentManager();
				Fragment fragment = fragManager.findFragmentByTag(tag);
				FragmentTransaction fmt1;
				fmt1 = fragManager.beginTransaction();
				// When the fragment named by "fromfragment" is still known to the manager, the
				// back stack is popped to its entry with flag 0, leaving that entry on top.
				// Otherwise this fragment, tagged "deliverysheet", is removed directly and
				// whichExit becomes 3. The transaction is committed in both branches, empty in the
				// first.
				if (fragment != null) {
					fragManager.popBackStack(tag,	0);
				} else {
					StatDef.whichExit = 3;
					Fragment origfragment = fragManager.findFragmentByTag("deliverysheet");
					fmt1.remove(origfragment);
					// The task-details title is restored only when arrOneOf[3] is "2".
					if(StatDef.arrOneOf[3].equals("2")){
						uiCallbackTitle.SetTitleDelivery(getActivity().getResources().getString(R.string.taskdetails_title));
					}
				}
				fmt1.commit();				
			}
		});
		
		// Bind the 'Assets Completed' button
	   	String strNext = getResources().getString(R.string.task_finish);
	   	// The label is the finish text when arrOneOf[3] equals sTotaloption, else the next text.
	   	// Example: arrOneOf[3] "2", sTotaloption "3" gives the next text followed by "(2/3)".
	   	String strOriginlen = StatDef.sTotaloption;
	   	if(!strOriginlen.equals(StatDef.arrOneOf[3])){
	   		strNext = getResources().getString(R.string.next);
	   	}
	   	
	   	StatDef.itemof = StatDef.arrOneOf[3];
   		
    	mAssetCompleted = (Button) view.findViewById(R.id.buttonCompleted);
    	mAssetCompleted.setText(strNext.concat("(").concat(StatDef.arrOneOf[3]).concat("/").concat(strOriginlen).concat(")"));
		mAssetCompleted.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentManager fm = getActivity().getSupportFragmentManager();
				// Checked in a fixed order: form first, then remarks, then signature; only when
				// none applies is the data sent and the activity closed.
				if(StatDef.hasTaskForm){
				// The form gets position, taskid and status, so its own back navigation can reopen
				// this sheet; remarks and signature below get only the task id.
				Bundle b = new Bundle();
				b.putInt("position", position);
				b.putString("fromfragment", "deliverysheet");
				b.putInt("taskid", taskid);
				b.putString("taskstatus", taskstatus);
				Fragment fragment = new FragmentForm();
				fragment.setArguments(b);

				fm1 = getActivity().getSupportFragmentManager();
				FragmentTransaction fragmentTransaction = fm1.beginTransaction();
				fragmentContainer = getActivity().findViewById(R.id.frame_container);
				//Replace taskdetails with selected fragment
				fragmentTransaction.replace(fragmentContainer.getId(), fragment, "form");
				// The back-stack entry carries the same name as the tag, so a later popBackStack
				// with that name returns here, as cancel does with "fromfragment".
				fragmentTransaction.addToBackStack("form");
				//						        building the transcation
				fragmentTransaction.commit();
				} else if (StatDef.ismTaskIsRemarks()) {
					Bundle bundle = new Bundle();
					bundle.putString("fromfragment", "deliverysheet");
			        bundle.putInt("taskid", iTaskid);
			        
			        Fragment fragment = new RemarksFragment();
			        tag = "remarks";
			        fragment.setArguments(bundle);
			        FragmentTransaction ft = fm.beginTransaction();
			        fragmentContainer = getActivity().findViewById(R.id.frame_container);
			        //					Replace fragment with selected fragment
			        ft.replace(fragmentContainer.getId(), fragment, tag);
			        //					building the transcation
			        ft.addToBackStack(tag);
			        ft.commit();
				} else if (StatDef.ismTaskIsSignature()) {
					Bundle bundle= new Bundle();
					bundle.putString("fromfragment", "deliverysheet");
			        bundle.putInt("taskid", iTaskid);
			        
			        Fragment fragment = new SignFragment();
			        tag = "signature";
			        fragment.setArguments(bundle);
			        FragmentTransaction ft= fm.beginTransaction();
			        fragmentContainer = getActivity().findViewById(R.id.frame_container);
			        //					Replace fragment with selected fragment
			        ft.replace(fragmentContainer.getId(), fragment, tag);
			        //					building the transcation
			        ft.addToBackStack(tag);
			        ft.commit();
			        } else {
					// Sends the task's data with option "3", then finishes the host activity,
					// which ends this flow.
					tools.checkDataOptionAndSend(mAcFragmentActivity, mTaskid, "3");
					mAcFragmentActivity.finish();
				}
			}
		});

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement UiListenerD, the stack trace is printed and
			// uiCallbackTitle stays null.
			uiCallbackTitle = (UiListenerD) activity;
		} catch (ClassCastException e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drop the static activity reference so a destroyed activity can be freed.
		if (mAcFragmentActivity == getActivity()) {
			mAcFragmentActivity = null;
		}
	}
	
	/*
	 * This method shows the editable dialog which the user can fill in the real quantity
	 * param con
	 * param fDeliverysheetid
	 * param s1
	 */
	private void show(final Context con, final String fDeliverysheetid, String s1) 
	{
	
	  // Builds an untitled dialog with one text field; Set stores the typed text as the real
	  // quantity for the given sheet id, and Cancel only closes it.
	  final Dialog npDialog = new Dialog(getActivity());
	 
	  npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	  npDialog.setContentView(R.layout.customdlg_delivery);
	 
	  TextView mTextView;
	  mTextView = (TextView) npDialog.findViewById(R.id.dialog_title_right);
	  mTextView = (TextView) npDialog.findViewById(R.id.dialog_title1);
	  String title = s1.concat(" " + getResources().getString(R.string.realqty).toString());
	  mTextView.setText(title);
	  Button  setBtn = (Button)npDialog.findViewById(R.id.setBtn);
	  Button  cancelBtn = (Button)npDialog.findViewById(R.id.CancelButton_NumberPicker);
	  final EditText numberPicker_drop = (EditText)npDialog.findViewById(R.id.editPickup);
	  numberPicker_drop.requestFocus(); 
	  setBtn.setOnClickListener(new View.OnClickListener() 
	  {
	
	   public void onClick(View view) 
	   {
		  String realqty = numberPicker_drop.getText().toString();
		  GetAllDeliverySheet instance = new GetAllDeliverySheet();
		  // The database row is updated first, then an event carrying the same id and quantity is
		  // queued.
		  instance.updateDBRealQuantity(con,realqty,fDeliverysheetid);
		  instance.addToEventqueue(con,fDeliverysheetid,realqty);
		  try {
		 InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // toggleSoftInput flips keyboard visibility; since show() forced it open, this closes it.
		 // Any exception is swallowed so the dialog is still dismissed.
		 imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		  } catch (Exception e) {
			 
		  }
		  npDialog.dismiss();
	   }
	  });
	
	  cancelBtn.setOnClickListener(new View.OnClickListener() 
	  {
	
	   public void onClick(View view) 
	   {
		   
	    	InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

	    	npDialog.dismiss();
	   }
	  });
	
	  // The dialog must be showing before focus and the forced keyboard take effect on its field.
	  npDialog.show();
	  numberPicker_drop.requestFocus(); 
	  InputMethodManager imm = (InputMethodManager) mAcFragmentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	  imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// No selection is given, so any change to the delivery-sheet URI reloads, whichever task
		// it belongs to.
		CursorLoader loader = new CursorLoader(mAcFragmentActivity,BelbeLorContentProvider.CONTENT_URI_DELIVERYSHEET, PROJECTION, null, null, null);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (loader.getId() == LOADER_ID24) {
			try {
				// Get the deliverysheet list and populate it in listview
				deliverysheetlist = new GetAllDeliverySheet().getAllDeliveryForTaskid(getActivity().getApplicationContext(), mTaskid);
				if (adapter != null) {
					adapter.refreshAdapter(deliverysheetlist);
				} else {
					// Builds an adapter only when none exists yet; onActivityCreated always builds
					// its own, and it is the only place one is set on the list view.
					adapter = new DeliverySheetAdapter(mAcFragmentActivity.getApplicationContext(), deliverysheetlist);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(LOG_TAG, "taskid: " + mTaskid);
			}
		}
	}

	/**
	 * No cursor is kept by this fragment, so there is nothing to release here.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		
	}

}
