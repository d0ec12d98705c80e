/*
 * Lists asset types for a loading or drop-off step and passes the chosen type on to a MapFragment.
 * onActivityCreated reads the fromitem and taskid arguments, sets the header text, icon and title
 * bar, and starts loader 40 on the asset-type content URI. Each time that loader delivers, the
 * list is rebuilt through GetAllAsset rather than from the cursor. The list sits inside a
 * swipe-refresh layout whose gesture starts only when the list is at its top, and the current
 * activity is kept in a static field that onDetach clears.
 */
package com.belbelor.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belbelor.R;
import com.belbelor.activity.AssetDisplay;
import com.belbelor.adapter.AssetTypeListAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllAsset;
import com.belbelor.utils.StatDef;

import java.util.ArrayList;
import java.util.List;

public class RefreshAssettypeList extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	ListView mlisListView;
	View rootView;
	SharedPreferences prefs;
	Bundle mBundle;
	AssetTypeListAdapter adapter;
    /**
     * Backs the adapter, and item positions index into it. onLoadFinished builds the adapter from
     * this same list, so positions match.
     */
    List<AssetDisplay> assettype = new ArrayList<AssetDisplay>();
    LoaderManager loaderManager;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    private static final String[] projection = {
            "_id",
            "assettypeid",
            "assettypename"
    };

    int deregExpexted = 0;

    private static final String LOG_TAG = "AssetFragment";
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Static, so it outlives this instance; the adapter is built with it.
     */
    public static FragmentActivity mAcFragmentActivity;
    Bundle arguments;
	ImageView imgAction;
	TextView mTvAssetType;
    private String action;
    private static final int LOADER_ID40 = 40;
    private UiAssetTypeExtraTitle uiCallbackAssetExtraTitle;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        try{
            // A host that doesn't implement UiAssetTypeExtraTitle only gets the cast failure
            // printed; the field stays null and is still called when taskid is 0.
            uiCallbackAssetExtraTitle = (UiAssetTypeExtraTitle) activity;
        } catch (ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDetach() {
        if (mAcFragmentActivity == getActivity()) {
            mAcFragmentActivity = null;
        }
        super.onDetach();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

		arguments = getArguments();

        View listLayout = inflater.inflate(R.layout.fragment_asset_list, container, false);
        
        mSwipeRefreshLayout = new FragmentSwipeRefreshLayout(container.getContext());
        mSwipeRefreshLayout.addView(listLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(
            new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        );
        return mSwipeRefreshLayout;
	}
	
	@Override
	public void onResume()
	{
	  super.onResume();
	}
   

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);

        // Keeps this instance, with its list and adapter, across configuration changes of the host
        // activity.
        setRetainInstance(true);
        StatDef.whichExit = 1;

    	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		mAcFragmentActivity = getActivity();
		mlisListView = getListView();

        mTvAssetType = (TextView) getActivity().findViewById(R.id.asset_txt_assettype);
        imgAction = (ImageView) getActivity().findViewById(R.id.section_img_action);
        arguments = this.getArguments();
        // The arguments must contain fromitem. A taskid missing from the bundle reads as 0 and
        // takes the standalone path below.
        String actionId = arguments.getString("fromitem");
        int taskId = arguments.getInt("taskid");

        if(taskId==0){
            String title = mAcFragmentActivity.getResources().getString(R.string.asset);
            uiCallbackAssetExtraTitle.SetAssetExtraTitleBar(title,0);
            StatDef.whichExit = 14;
        }

        String selectassettype = "";

        // Only the exact string "Drop off: " selects the unloading label and the red down icon;
        // any other value gets the loading label and the green up icon. For "Drop off: " the
        // header becomes the unloading string, then ": ", then the select-type string.
        if(actionId.equals("Drop off: ")){
            selectassettype = getActivity().getResources().getString(R.string.unloading).concat(": ");
            imgAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_down_arrowcircled_red));
        }else{
            selectassettype = getActivity().getResources().getString(R.string.loading).concat(": ");
            imgAction.setImageDrawable(getResources().getDrawable(R.drawable.ic_up_arrowcircled_green));
        }
        setAction(actionId);
        selectassettype = selectassettype.concat(getActivity().getResources().getString(R.string.asset_select_type));
        mTvAssetType.setText(selectassettype);

    	prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    	// adapter is still null on a first run, so the list stays empty until onLoadFinished sets
    	// one.
    	setListAdapter(adapter);

        deregExpexted = 1;
        mCallbacks = this;
        mBundle = new Bundle();
        // Uses the activity's loader manager with no args. initLoader reuses an existing loader 40
        // instead of restarting it.
        loaderManager = getActivity().getSupportLoaderManager();
        loaderManager.initLoader(LOADER_ID40, null, mCallbacks);

    	mlisListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View view,
    				int position, long id) {

                // The single mBundle is refilled on each click and passed to a new MapFragment. It
                // carries the chosen type's name and id plus the action, fromitem and taskid this
                // fragment received. The replacement is added to the back stack as "map", so Back
                // returns to this list.
                Fragment fragment = new MapFragment();
				String assettypename = assettype.get(position).getAssettypename();
				String assettypeid = assettype.get(position).getAssettypeid();
                mBundle.putString("fromfragment","assetttype");
                mBundle.putString("assettype", assettypename);
                mBundle.putString("action", getAction());
                mBundle.putString("fromitem",arguments.getString("fromitem"));
                mBundle.putString("assettypeid", assettypeid);
                mBundle.putInt("taskid",arguments.getInt("taskid"));
				fragment.setArguments(mBundle);

				FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.frame_container, fragment, "map");
				fragmentTransaction.addToBackStack("map");
				fragmentTransaction.commit();

    		}            
    	});
    }

    @Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle loaderArgs) {
    	// Queries the three projected columns of every asset type, with no selection and no sort
    	// order.
    	return new CursorLoader(getActivity(), BelbeLorContentProvider.CONTENT_URI_ASSETTYPE, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // The cursor itself is not read; the list is fetched again through GetAllAsset in ASC
        // order. If checkListAssetType throws, the error is printed and the previous list and
        // adapter stay.
        GetAllAsset asset = new GetAllAsset();
        try {
            assettype = asset.checkListAssetType(getActivity().getApplicationContext(), "ASC");
            adapter = new AssetTypeListAdapter(mAcFragmentActivity, assettype);
            setListAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}

    /**
     * From SDK 14 on, it asks the view directly whether it can scroll toward the top. Otherwise it
     * is true when a row sits above the first visible one, or when the first child's top is above
     * the top padding; first position 0, child top -5 and padding 0 give true. An empty list gives
     * false.
     */
    private static boolean canListViewScrollUp(ListView listView) {
        if (Build.VERSION.SDK_INT >= 14) {
            return ViewCompat.canScrollVertically(listView, -1);
        }
        return listView.getChildCount() > 0 &&
                (listView.getFirstVisiblePosition() > 0 || listView.getChildAt(0).getTop() < listView.getPaddingTop());
    }

    /**
     * These setters delegate to the wrapper built in onCreateView and need it to exist;
     * setColorScheme takes color resource ids.
     */
    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }

    public void setRefreshing(boolean mIsRefreshing) {
        mSwipeRefreshLayout.setRefreshing(mIsRefreshing);
    }

    public void setColorScheme(int color1, int color2, int color3, int color4) {
        mSwipeRefreshLayout.setColorSchemeResources(color1, color2, color3, color4);
    }

    // Lets the swipe gesture refresh only when the list is scrolled to its top
    private class FragmentSwipeRefreshLayout extends SwipeRefreshLayout {
        public FragmentSwipeRefreshLayout(Context context) {
            super(context);
        }
        @Override
        public boolean canChildScrollUp() {
            final ListView listView = getListView();
            if (listView.getVisibility() == View.VISIBLE) {
                return canListViewScrollUp(listView);
            } else {
                return false;
            }
        }
    }

    /**
     * Implemented by the host activity; receives the asset title with id 0 when no task id is
     * given.
     */
    public interface UiAssetTypeExtraTitle{
        void SetAssetExtraTitleBar(String txt, int id);
    }
}
