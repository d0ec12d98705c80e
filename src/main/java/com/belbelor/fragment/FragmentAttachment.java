/*
 * Shows the attachments of the currently selected task as a list and opens a tapped file in
 * another app. The task id comes from the shared task list at the shared item position. The
 * attachment list is read through TaskGetAttachment and shown by an AttachmentAdapter. A cursor
 * loader on the delivery sheet content URI acts as a refresh trigger: each finished load rebuilds
 * the list and pushes it to the adapter, while the cursor itself goes unread.
 */
package com.belbelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.belbelor.R;
import com.belbelor.adapter.AttachmentAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.model.TaskAttachmentDisplay;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.TaskGetAttachment;

import java.io.File;
import java.util.ArrayList;

public class FragmentAttachment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	// LogCat tag
	private static final String LOG_TAG = "FragmentAttachment";
	private static final boolean DEBUG = false;
	private static final String[] PROJECTION = { "_id",
			"deliverysheetid",
			"taskid",
			"product",
			"scheduledquantity",
			"realquantity",
			"measurement",
			"ordernumber",
			"street",
			"housenumber",
			"city",
			"zipcode",
			"country" };
	private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
	LoaderManager loaderManager;
	AttachmentAdapter adapter;
	ListView mListView;
	ArrayList<TaskAttachmentDisplay> attachmentlist = new ArrayList<TaskAttachmentDisplay>();
	private static final int LOADER_ID24 = 24;
	String mTaskid;
	/**
	 * Static, set in onActivityCreated and used by onCreateLoader and when building adapters, so
	 * it must be set before the loader is created.
	 */
	public static FragmentActivity mAcFragmentActivity;

	String tag;
	View rootView;
	Bundle bundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_attachment, null);
		// Precondition: StatDef.itemPos must index an entry of StatDef.tasklist, or get throws
		// before the view is returned.
		mTaskid = Integer
				.toString(StatDef.tasklist.get(StatDef.itemPos).getTaskid());
		new TaskGetAttachment().getTaskWithAttachment(getActivity());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAcFragmentActivity = getActivity();
		mListView = getListView();
		mCallbacks = this;
		loaderManager = getActivity().getSupportLoaderManager();
		loaderManager.initLoader(LOADER_ID24, null, mCallbacks);
		attachmentlist = new TaskGetAttachment().attachmentList(getActivity(),
				mTaskid);
		adapter = new AttachmentAdapter(
				mAcFragmentActivity.getApplicationContext(), attachmentlist);
		mListView.setAdapter(adapter);
		// listener for onclick on each attachment file
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentAdapterView, View view,
					int position, long id) {
				// Reads the attachmentlist field at click time, so after a refresh a position
				// indexes the same list the adapter was given. The file is expected in the app
				// cache directory under its stored file name.
				File favoriteFile = new File(getActivity().getCacheDir(),
						attachmentlist.get(position).getFilename());
				// The authority is the package name, which must match the FileProvider authority
				// declared for the app, and the file must lie in a path that provider exposes;
				// otherwise getUriForFile throws IllegalArgumentException.
				Uri fileUri = FileProvider.getUriForFile(getActivity(),
						getActivity().getPackageName() + "",
						favoriteFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setData(fileUri);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// Grants the receiving app read access to the content URI for this intent, since
				// it cannot open a file in this app's cache directly.
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				startActivity(intent);
			}
		});
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Null selection, selection arguments and sort order mean the loader queries every
		// delivery sheet row with these columns.
		CursorLoader cursorLoader = new CursorLoader(mAcFragmentActivity,
				BelbeLorContentProvider.CONTENT_URI_DELIVERYSHEET, PROJECTION,
				null, null, null);

		return cursorLoader;

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if (loader.getId() == LOADER_ID24)
			try {
				// The list is rebuilt from TaskGetAttachment for the stored task id instead of
				// from the loaded cursor. If anything here throws, the stack trace is printed and
				// the task id logged, and the previous list stays displayed.
				attachmentlist = new TaskGetAttachment().attachmentList(
						getActivity(), mTaskid);
				if (adapter != null) {
					adapter.refreshAdapter(attachmentlist);

				} else {
					adapter = new AttachmentAdapter(
							mAcFragmentActivity.getApplicationContext(),
							attachmentlist);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(LOG_TAG, "taskid: " + mTaskid);
			}
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
