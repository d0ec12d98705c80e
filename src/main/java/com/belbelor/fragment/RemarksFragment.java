/*
 * Shows a task's remark in an edit box and lets the user either back out or complete the remarks
 * step. The text comes from StatDef.remarksTyped when onStop saved some earlier, otherwise from
 * the task's stored Base64 remark. The host activity must implement UiListenerR, which this code
 * uses to set the screen title. Completing the step either passes the text to SignFragment or
 * encodes and queues it, sends it when online, and closes the activity.
 */
package com.belbelor.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.belbelor.R;
import com.belbelor.activity.TaskDisplay;
import com.belbelor.activity.TaskOptionInsert;
import com.belbelor.object.GetAllTask;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class RemarksFragment extends Fragment {
	private static final String LOG_TAG = "RemarksFragment";
	private static final boolean DEBUG = false;
	// remarks edittext
	private EditText et_remarks;
	// completed button
	private Button mRemarkCompleted;
	// array list
	ArrayList<TaskDisplay> tasks = new ArrayList<TaskDisplay>();
	ArrayList<TaskDisplay> localtaskslist = new ArrayList<TaskDisplay>();

	int position;
	private String remarks;
	private int mTaskid;
	String text;
	byte[] data;
	String base64;
	String messageConverted;
	private String mTaskstatus;
	private View fragmentContainer;
	private String tag;
	private FragmentActivity mAcFragmentActivity;
	Bundle allArguments;
	/**
	 * Implemented by the host activity; receives the title to show, either the remarks title or
	 * the tasks title on decline.
	 */
	public interface UiListenerR { 
		public void SetTitleRemarks(String message);
	}
	//interface object
	UiListenerR uiCallbackTitle;
	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		try {
			// The host activity is kept as the title callback; if it does not implement the
			// interface, the exception is only printed and the field stays null.
			uiCallbackTitle = (UiListenerR) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// getting all bundle arguments
		final Bundle args = getArguments();
		if (args != null) {
			position = args.getInt("position");
			mTaskid = args.getInt("taskid");
		} else {
			position = -1;
			mTaskid = 0;
		}
		// Example: a position argument of 3 becomes 2, while 0 stays 0.
		if (position != 0)
			position = position - 1;
		uiCallbackTitle.SetTitleRemarks(getActivity().getResources().getString(R.string.remarks));
		new GetAllTask();
		final View v = inflater.inflate(R.layout.fragment_remarks, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAcFragmentActivity = getActivity();
		et_remarks = (EditText) getActivity().findViewById(R.id.et_remarks);
		// Details are fetched in ascending order for the task id from the arguments, and only the
		// first entry is read below.
		localtaskslist = new GetAllTask().getTaskDetaildByTaskId(getActivity().getApplicationContext(), "ASC", mTaskid);
		// An empty string means onStop has not saved any typed text yet, so the task's stored
		// remark is shown instead.
		if (StatDef.remarksTyped.equals("")) {
			final String remark = localtaskslist.get(0).getRemark();
			// The id on the loaded entry replaces the argument id, and it is the id later queued
			// or passed to SignFragment.
			mTaskid = localtaskslist.get(0).getTaskid();
			// Stored remarks are Base64 of UTF-8 bytes, the reverse of the encoding done in the
			// completed handler.
			final byte[] data = Base64.decode(remark, Base64.DEFAULT);
			try {
				text = new String(data, "UTF-8");
			} catch (final UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			text = StatDef.remarksTyped;
		}
		et_remarks.setText(text);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Saves unsent text when the screen stops, and onActivityCreated prefers it over the
		// stored remark on return.
		StatDef.remarksTyped = et_remarks.getText().toString();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.buttonDecline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				uiCallbackTitle.SetTitleRemarks(getActivity().getResources().getString(R.string.tasks));
				allArguments = getArguments();
				final String fromfragment = allArguments.getString("fromfragment");
				StatDef.astPickupList.clear();
				StatDef.astDropoffList.clear();
				StatDef.whichExit = 1;
				StatDef.whichExit = 1;
				final FragmentManager fm = getActivity().getSupportFragmentManager();
				final Fragment fragment = fm.findFragmentByTag(fromfragment);
				final FragmentTransaction ft = fm.beginTransaction();
				if (fragment != null) {
					Log.i(LOG_TAG, "Back Stack: " + fm.getBackStackEntryCount());
					// Flag 0 pops only the entries above the named one and keeps that entry, so
					// the calling fragment shows again.
					fm.popBackStack(fromfragment, 0);
				} else {
					// When no fragment with the caller's tag exists, whichExit becomes 3 instead
					// of 1 and only this fragment, tagged "remarks", is removed.
					StatDef.whichExit = 3;
					ft.remove(fm.findFragmentByTag("remarks"));
				}
				// After a back-stack pop, this transaction holds no operations.
				ft.commit();
			}
		});
		mRemarkCompleted = (Button) view.findViewById(R.id.buttonCompleted);
		final String strNext = getResources().getString(R.string.task_finish);
		final String stottaloptions = StatDef.sTotaloption;
		allArguments = getArguments();
		mTaskstatus = allArguments.getString("taskstatus");
		final String str;
		// The finish text is used when the total equals arrOneOf[5], otherwise the next text;
		// either one is followed by "(step/total)" built from those same two values.
		if (stottaloptions.equals(StatDef.arrOneOf[5])) {
			str = strNext;
		} else {
			str = getResources().getString(R.string.next);
		}
		StatDef.itemof = StatDef.arrOneOf[5];
		mRemarkCompleted.setText(str.concat("(").concat(StatDef.arrOneOf[5]).concat("/").concat(stottaloptions).concat(")"));
		mRemarkCompleted.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				final Editable editable = et_remarks.getText();
				final FragmentManager manager = getActivity().getSupportFragmentManager();
				manager.beginTransaction();
				// When a signature is required, nothing is sent here: the text, task id and status
				// go to SignFragment, which is stacked under "signature" and gets "remarks" as its
				// caller tag.
				if (StatDef.ismTaskIsSignature()) {
					final Bundle bundle = new Bundle();
					bundle.putString("fromfragment", "remarks");
					bundle.putString("remarks", editable.toString());
					bundle.putInt("taskid", mTaskid);
					bundle.putString("taskstatus", mTaskstatus);
					final Fragment currentFragment = new SignFragment();
					tag = "signature";
					currentFragment.setArguments(bundle);
					final FragmentTransaction transaction = manager.beginTransaction();
					fragmentContainer = getActivity().findViewById(R.id.frame_container);
					transaction.replace(fragmentContainer.getId(), currentFragment, tag);
					transaction.addToBackStack(tag);
					transaction.commit();
				} else {
					final TaskOptionInsert tasksStatusUpdate = new TaskOptionInsert();
					remarks = editable.toString();
					if (remarks == null) {
						remarks = " ";
					}
					try {
						// The text is encoded as UTF-8 and then Base64; the DEFAULT flag wraps the
						// output into lines with newline characters.
						data = remarks.getBytes("UTF-8");
						base64 = Base64.encodeToString(data, Base64.DEFAULT);
					} catch (final UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					messageConverted = base64;
					// insert value into queue table
					tools.addToqueueGeneric(mAcFragmentActivity, "10", String.valueOf(mTaskid), messageConverted, "0", "0");
					if (tools.IsInternet(mAcFragmentActivity)) 
						tasksStatusUpdate.updateTaskOption(mAcFragmentActivity, String.valueOf(mTaskid), messageConverted, "", "");
					
					// After the data is handed off, finish closes the host activity.
					tools.checkDataOptionAndSend(mAcFragmentActivity, String.valueOf(mTaskid), mTaskstatus);
					mAcFragmentActivity.finish();
				}
			}
		});

	}
}
