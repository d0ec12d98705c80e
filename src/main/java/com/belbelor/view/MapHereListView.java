/*
 * Drives a HERE map-package download screen. The constructor picks a disk cache root for map data
 * and starts the map engine. Once the engine reports no error, it fetches the package tree from
 * the shared MapLoader and wires up the buttons. The loader answers through one listener field,
 * whose callbacks sort and show packages in the RecyclerView through refreshListView, show toasts,
 * and request the package list again after each install or uninstall. Row taps arrive in onClick,
 * which opens a sublist or starts an install or uninstall; per-row states live in arrayclicked.
 */
package com.belbelor.view;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.activity.ActivityHereMapLoader;
import com.belbelor.activity.ItemClickListener;
import com.belbelor.adapter.MapHereAdapter;
import com.belbelor.utils.CustomLinearLayoutManager;
import com.belbelor.utils.LinearLayoutManagerWithSmoothScroller;
import com.belbelor.utils.tools;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives row taps from MapHereAdapter, which gets this object through setClickListener the first
 * time refreshListView builds the adapter.
 */
public class MapHereListView implements ItemClickListener {
	private static final String LOG_TAG = MapHereListView.class.getSimpleName();

	private MapLoader m_mapLoader;
	private TextView m_progressTextView;
	private AppCompatActivity m_activity;
	/**
	 * Title of the package last sent to install or uninstall, shown in the progress text; being
	 * static, it is shared by every instance of this screen.
	 */
	private static String m_mapcountry;
	/**
	 * Row position last tapped; the cancel button marks this row with state 2.
	 */
	private int mClickedposition;
	private int mPosition;
	/**
	 * The list the adapter currently shows, sorted by title; onClick indexes it by row position,
	 * so it must stay in the same order as the adapter's rows.
	 */
	private List<MapPackage> m_currentMapPackageList;
	private ListView listView;
	private RecyclerView mRecyclerView;
	private MapHereAdapter mAdapter;
	private ArrayList<MapPackage> MapPackageList;
	private ProgressBar m_mapdwlprogress;
	private RecyclerView.LayoutManager mLayoutManager;
    /**
     * The root child whose id equals mContinentidx, looked up again on every package-list reply.
     */
    MapPackage clickedMapPackageContinent;
    SharedPreferences prefs;
    /**
     * Id of the last opened package with children, 0 meaning the top level; for example, tapping a
     * package with id 5 sets it to 5, so every later reload shows that package's children again
     * instead of the top level.
     */
    private int mContinentidx = 0;
    private int mContinent = 0;
    ActivityHereMapLoader actml = new ActivityHereMapLoader();
	/**
	 * Per-row state by list position: 1 after an accepted install, 2 after an accepted uninstall
	 * or a cancel. It is handed to the adapter on each refresh and recreated as all zeros when an
	 * install or uninstall ends; positions must stay below 100.
	 */
	private int [] arrayclicked = new int[100];



    /**
	 * Constructor for MapHereListView
	 *
	 * @param activity
	 *            - the hosting activity.
	 */
	public MapHereListView(AppCompatActivity activity) {
		m_activity = activity;
		prefs = PreferenceManager.getDefaultSharedPreferences(m_activity);

		// Resolve the map cache directory
		String externalSDCardDirectory = "";
		String sdcardPath = "";
		String SDcard = tools.getExternalStoragePath(m_activity,true);
		// On API 22 and later, when a removable storage path is known, keep the app's Downloads
		// folder that lies on that storage.
		if (SDcard != null && Build.VERSION.SDK_INT >= 22) {
			File[] files = m_activity.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
			for (int i = 0; i < files.length; i++) {
				if (files[i].getPath().toString().contains(SDcard)) {
					sdcardPath = files[i].getPath().toString() ;
				}
			}
		}
		// The removable card is used only when the PREF_EXTSDCARD preference is on and a matching
		// folder was found; otherwise the cache goes under primary external storage.
		if (prefs.getBoolean("PREF_EXTSDCARD", false) && !sdcardPath.isEmpty()){
					externalSDCardDirectory = sdcardPath + File.separator + ".isolated-here-maps";
		}else{
			externalSDCardDirectory = Environment.getExternalStorageDirectory().getPath() + File.separator + ".isolated-here-maps";
		}
		try {
			ApplicationInfo app = m_activity.getPackageManager().getApplicationInfo(m_activity.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = app.metaData;
			bundle.getString("gpsbuddynavi");

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(getClass().toString(), "Failed to find intent name, NameNotFound: " + e.getMessage());
		}

		// Above Android 10 the app-specific external folder is used and the preference is ignored;
		// the root is set before initMapEngine runs, so the engine starts on this folder.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
			String externalDirectory = m_activity.getExternalFilesDir(null) + File.separator +  ".isolated-here-maps";
			MapSettings.setDiskCacheRootPath(externalDirectory);
		} else {
			MapSettings.setDiskCacheRootPath(externalSDCardDirectory);
		}

		initMapEngine();
	}

	private String getSDcardDirectoryPath() {
		return System.getenv("SECONDARY_STORAGE");
	}

	/**
	 * Initialisation completes asynchronously; only Error.NONE leads on to getMapPackages, so on
	 * any other error no packages are requested and no buttons are hooked up.
	 */
	private void initMapEngine() {
		MapEngine.getInstance().init(new ApplicationContext(m_activity), new OnEngineInitListener() {

			@Override
			public void onEngineInitializationCompleted(OnEngineInitListener.Error error) {
				if (error == OnEngineInitListener.Error.NONE) {
					getMapPackages();
				}
			}
		});
	}

	private void initUIElements() {
		 mLayoutManager = new CustomLinearLayoutManager(m_activity, LinearLayoutManager.VERTICAL, false);

		 mRecyclerView = (RecyclerView) m_activity.findViewById(R.id.maploader_recycler_view);

		mRecyclerView.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(m_activity.getApplicationContext()));


		// Hook up cancel button
		final Button cancelButton = (Button) m_activity.findViewById(R.id.cancelBtn);
		m_mapdwlprogress = (ProgressBar) m_activity.findViewById(R.id.ext_progressBar);
		// Cancel marks the last tapped row, fills its bar to 100 and asks the loader to stop; the
		// loader then reports the end through the matching completion callback.
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_progressTextView.setText("Cancelling download request " + m_mapcountry);
				m_mapdwlprogress.setVisibility(View.VISIBLE);
				arrayclicked[mClickedposition] = 2;
				mAdapter.setProgressbar(100);
				m_mapLoader.cancelCurrentOperation();
			}
		});

		// Found after the cancel listener is attached, which is fine because that listener reads
		// it only when clicked.
		m_progressTextView = (TextView) m_activity.findViewById(R.id.progressTextView);

		// Hook up map updater button
		final Button mapUpdateButton = (Button) m_activity.findViewById(R.id.mapUpdateBtn);
		mapUpdateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A false return means the loader refused the request; otherwise the answer comes
				// in onCheckForUpdateComplete.
				if (!m_mapLoader.checkForMapDataUpdate()) {
					String warningMsg = m_activity.getResources().getString(R.string.maploader_busy);
					Toast.makeText(m_activity, warningMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getMapPackages() {
		// getInstance is static, so calling it through the still-null field works.
		m_mapLoader = m_mapLoader.getInstance();
		// The listener is added before the request, so the reply to getMapPackages reaches
		// onGetMapPackagesComplete.
		m_mapLoader.addListener(m_listener);
		m_mapLoader.getMapPackages();
		// The package list arrives later in onGetMapPackagesComplete, which relies on the views
		// found here.
		initUIElements();
	}

	/** The loader is shared by every screen, so a closed screen takes its listener off it. */
	public void removeListener() {
		if (m_mapLoader != null) {
			m_mapLoader.removeListener(m_listener);
		}
	}

	// Update the ListView layout managing map packages
	private void refreshListView(ArrayList<MapPackage> m_currentMapPackageList)
	{
		// Titles are ordered by the default-locale Collator rather than by raw character codes, so
		// accented titles sort next to their unaccented neighbours.
		final Collator collist = Collator.getInstance();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			// List.sort exists from API 24; older devices use Collections.sort with the same
			// comparator.
			m_currentMapPackageList.sort(new Comparator<MapPackage>() {
				@Override
				public int compare(MapPackage lhs, MapPackage rhs)
				{
					return collist.compare(lhs.getTitle(), rhs.getTitle());
				}
			} );
		} else {
			Collections.sort(m_currentMapPackageList, new Comparator<MapPackage>() {
				@Override
				public int compare(MapPackage lhs, MapPackage rhs)
				{
					return collist.compare(lhs.getTitle(), rhs.getTitle());
				}

				@Override
				public boolean equals(Object obj) {
					return false;
				}
			});
		}

		// Later calls keep the existing adapter and hand it a fresh copy of the list along with
		// the row states.
		if (mAdapter != null) {
				    MapPackageList = new ArrayList<MapPackage>(m_currentMapPackageList);
					mAdapter.refreshAdapter(MapPackageList, arrayclicked);
		} else {
					// The first call builds the adapter, attaches it to the RecyclerView and
					// registers this object for row taps.
					mAdapter = new MapHereAdapter(m_activity.getApplicationContext(), m_currentMapPackageList, m_activity);
					mRecyclerView.setAdapter(mAdapter);
					MapPackageList = new ArrayList<MapPackage>(m_currentMapPackageList);
					mAdapter.setClickListener(this);
					mAdapter.refreshAdapter(MapPackageList, arrayclicked);
		}

		final Collator col = Collator.getInstance();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

			m_currentMapPackageList.sort(new Comparator<MapPackage>() {
				@Override
				public int compare(MapPackage lhs, MapPackage rhs)
				{
					return col.compare(lhs.getTitle(), rhs.getTitle());
				}
			} );
		} else {
			Collections.sort(m_currentMapPackageList, new Comparator<MapPackage>() {
				@Override
				public int compare(MapPackage lhs, MapPackage rhs)
				{
					return col.compare(lhs.getTitle(), rhs.getTitle());
				}

				@Override
				public boolean equals(Object obj) {
					return false;
				}
			});
		}

		// Kept so that onClick maps a tapped position to the same package the row shows.
		this.m_currentMapPackageList = m_currentMapPackageList;

	}

	@Override
	public void onClick(View view, int position) {
		mPosition = 0;
		mClickedposition = position;
		MapPackage mapPackage = m_currentMapPackageList.get(position);
		List<MapPackage> list = mapPackage.getChildren();
		int mapidx = mapPackage.getId();
		// A package with children and an id below 1200 is opened as a sublist, for example a
		// package with id 5 and three children. A childless package, or one with an id of 1200 or
		// more, is installed or uninstalled as a single id.
		if ((list.size() > 0) && (mapidx < 1200)) {
			 mContinentidx = mapidx;
			 refreshListView(new ArrayList<MapPackage>(list));
		} else {
			 mPosition = 1;
			 List<Integer> mapPackageIds = new ArrayList<Integer>();
			 mapPackageIds.add(mapPackage.getId());

			if (mapPackage.getInstallationState() == MapPackage.InstallationState.INSTALLED) {
			/*
			* If the MapPackage is already installed, we invoke the
			* uninstallMapPackages() API. The list view is refreshed once the
			* uninstall operation completes in the onUninstallMapPackagesComplete
			* listener callback.
			*/
				if (!m_mapLoader.uninstallMapPackages(mapPackageIds)) {
					String warningMsg = m_activity.getResources().getString(R.string.maploader_busy);
					Toast.makeText(m_activity, warningMsg, Toast.LENGTH_SHORT).show();
				} else {
					m_mapcountry = mapPackage.getTitle();
					arrayclicked[position] = 2;
					mAdapter.setProgressbar(100);
					m_progressTextView.setText("Uninstalling map " + m_mapcountry);
				}
			} else { // package is not installed
				if (!m_mapLoader.installMapPackages(mapPackageIds)) {
					String warningMsg = m_activity.getResources().getString(R.string.maploader_busy);
					Toast.makeText(m_activity, warningMsg, Toast.LENGTH_SHORT).show();
				} else {
					// An accepted install is kept only when the connectivity check returns 1;
					// otherwise it is cancelled at once and a warning is shown.
					if (tools.checkWifiOrMobileConnected(m_activity) == 1) {
							m_mapcountry = mapPackage.getTitle();
							m_mapdwlprogress.setVisibility(View.VISIBLE);
							arrayclicked[position] = 1;
							mAdapter.setProgressbar(0);
					} else {
						m_mapLoader.cancelCurrentOperation();
						String warningMsg = m_activity.getResources().getString(R.string.mapdwl_notallowed);
						actml.showConnectionWarning(m_activity, warningMsg);
					}
				}
			}
		}
	}


	/**
	 * One listener instance, so removeListener detaches exactly the object that getMapPackages
	 * attached.
	 */
	private MapLoader.Listener m_listener = new MapLoader.Listener() {

		@Override
		public void onProgress(int progress) {

			// Below 100 the download is running. While there is no adapter yet, the screen bar and
			// text show the percentage; once the adapter exists, the screen bar is hidden and
			// progress goes to the adapter's bar.
			if (progress < 100) {
				if (mAdapter == null) {
					m_mapdwlprogress.setVisibility(View.VISIBLE);
					m_progressTextView.setText("Downloading "  + progress + "% of " + m_mapcountry);
					m_mapdwlprogress.setProgress(progress);

				} else {
					m_mapdwlprogress.setVisibility(View.GONE);
					m_progressTextView.setText("Downloading ");
				}

				if (mAdapter != null) {
					mAdapter.setProgressbar(progress);
				}

				// Each progress step checks connectivity again, and a result of 2 cancels the
				// operation midway.
				if (tools.checkWifiOrMobileConnected(m_activity) == 2) {
					m_mapLoader.cancelCurrentOperation();
					String warningMsg = m_activity.getResources().getString(R.string.mapdwl_notallowed);
					actml.showConnectionWarning(m_activity, warningMsg);
				}

			} else {
				// At 100 the download has finished and installation follows; the connectivity
				// check still applies.
				m_progressTextView.setText("Installing...");
				if (tools.checkWifiOrMobileConnected(m_activity) == 2) {
					m_mapLoader.cancelCurrentOperation();
					String warningMsg = m_activity.getResources().getString(R.string.mapdwl_notallowed);
					actml.showConnectionWarning(m_activity, warningMsg);
				}

			}

		}

		@Override
		public void onInstallationSize(long diskSize, long networkSize) {

			// Usable bytes divided by 1024 are compared with diskSize; for example, 2,097,152,000
			// bytes gives 2,048,000, and a diskSize of 2,100,000 then shows the warning. The toast
			// only warns and does not stop the install.
			if ((m_activity.getExternalFilesDir(null).getUsableSpace() / 1024) - diskSize <= 0) {
				String warningMsg = m_activity.getResources().getString(R.string.map_diskspace);
					Toast.makeText(m_activity, warningMsg, Toast.LENGTH_SHORT).show();
				}
		}


		@Override
		public void onGetMapPackagesComplete(MapPackage rootMapPackage, MapLoader.ResultCode resultCode) {
			// The rootMapPackage contains the regions that are available for download.
			// The actual map data is downloaded when a region is installed,
			// e.g. by invoking installMapPackages()

			if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
				m_progressTextView.setText(m_activity.getResources().getString(R.string.select_navimap));
				List<MapPackage> children = new ArrayList<MapPackage>();
				List<MapPackage> getdchildren = rootMapPackage.getChildren();
					// each item here represents one continent
				for (int i = 0; i < getdchildren.size(); i++) {
					MapPackage mapPackage = getdchildren.get(i);
					// Finds the opened package among the root's direct children so that its level
					// can be shown again.
					if (mapPackage.getId() == mContinentidx)
					{
						clickedMapPackageContinent = getdchildren.get(i);
					}
                    children.add(mapPackage);
				}
				// An id from 1 to 1199 reopens that package's children; 0 shows the top-level
				// list.
				if ((mContinentidx > 0) && (mContinentidx < 1200))
				{
					refreshListView(new ArrayList<MapPackage>(clickedMapPackageContinent.getChildren()));
				} else {
					refreshListView(new ArrayList<MapPackage>(children));
				}
			} else if (resultCode == MapLoader.ResultCode.OPERATION_BUSY) {
				// Loader is busy, request the packages again
				m_mapLoader.getMapPackages();
			}
		}


		@Override
		public void onCheckForUpdateComplete(boolean updateAvailable, String currentMapVersion,
		                                     String updateMapVersion, MapLoader.ResultCode resultCode) {
			// updateAvailable:  true if a map update is available for download
			
			if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
				if (updateAvailable) {
					// A false return means the update could not start, and only the busy toast is
					// shown.
					if (!m_mapLoader.performMapDataUpdate()) {
						String warningMsg = m_activity.getResources().getString(R.string.maploader_busy);
						Toast.makeText(m_activity, warningMsg, Toast.LENGTH_SHORT).show();
					} else {
						// If an update is available, perform the update and show some info
						// to the user. When the update is completed, the OnPerformMapDataUpdateComplete
						// listener will be notified
						String fromVersionText = m_activity.getResources().getString(R.string.mapupdater_from);
						String toVersionText = m_activity.getResources().getString(R.string.mapupdater_to);
						Toast.makeText(m_activity, fromVersionText + currentMapVersion + toVersionText
								+ updateMapVersion, Toast.LENGTH_SHORT).show();
					}
				} else { // No update is available, show some info to the user
					String baseMapVersionText = m_activity.getResources().getString(R.string.mapupdater_version);
					String baseMapLatestText = m_activity.getResources().getString(R.string.mapupdater_versionlatest);
					Toast.makeText(m_activity,
							baseMapVersionText + " " + currentMapVersion + " " + baseMapLatestText,
							Toast.LENGTH_SHORT).show();
				}
			} else if (resultCode == MapLoader.ResultCode.OPERATION_BUSY) {
				// Loader is busy, check for an update again
				m_mapLoader.checkForMapDataUpdate();
			}
		}


		@Override
		public void onPerformMapDataUpdateComplete(MapPackage rootMapPackage,
		                                           MapLoader.ResultCode resultCode) {
			// After calling performMapDataUpdate() and the update operation has terminated, this
			// event listener will be called

			// If the operation was successful, show a short info and update the list views
			// which contain the map packages

			if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
				String mapUpdateText = m_activity.getResources().getString(R.string.mapupdater_completed);
				Toast.makeText(m_activity, mapUpdateText, Toast.LENGTH_SHORT).show();
				// After an update the list is rebuilt from the root's children, the top level,
				// whatever level was open before.
				refreshListView(new ArrayList<MapPackage>(rootMapPackage.getChildren()));
			}
		}


		@Override
		public void onInstallMapPackagesComplete(MapPackage rootMapPackage, MapLoader.ResultCode resultCode) {
			// After calling installMapPackages() and the install has terminated, this
			// event listener will be called

		/*
		   Show a short info about the result, reset the clicked states
		   and request the map packages again to refresh the list.
		*/

			m_progressTextView.setText("");
			// The bar is cleared first, then filled only on success, so a failed or cancelled
			// install leaves it at 0.
			if (mAdapter != null) {
				mAdapter.setProgressbar(0);
			}

			if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
				if (mAdapter != null) {
					mAdapter.setProgressbar(100);
				}
				String mapUpdateText = m_activity.getResources().getString(R.string.mapupdater_completed);
				Toast.makeText(m_activity, mapUpdateText, Toast.LENGTH_SHORT).show();
			} else if (resultCode == MapLoader.ResultCode.OPERATION_CANCELLED) {
				String mapUpdateText = m_activity.getResources().getString(R.string.mapupdater_cancelled);
				Toast.makeText(m_activity, mapUpdateText, Toast.LENGTH_SHORT).show();
			}
			// Row states are reset and the package list is requested again, so
			// onGetMapPackagesComplete redraws the rows with their new installation states at the
			// level held in mContinentidx.
			arrayclicked = new int[100];
			m_mapdwlprogress.setVisibility(View.GONE);
			m_mapLoader.getMapPackages();
		}


		@Override
		public void onUninstallMapPackagesComplete(MapPackage rootMapPackage,
		                                           MapLoader.ResultCode resultCode) {
			// After calling uninstallMapPackages() and the uninstall has terminated, this
			// event listener will be called

			// Show a short info and request the map packages again to refresh the list
			
			if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
				String mapUpdateText = m_activity.getResources().getString(R.string.mapupdater_uninstallcompleted);
				Toast.makeText(m_activity, mapUpdateText, Toast.LENGTH_SHORT).show();
			} else if (resultCode == MapLoader.ResultCode.OPERATION_CANCELLED) {
				String mapUpdateText = m_activity.getResources().getString(R.string.mapupdater_uninstallcancelled);
				Toast.makeText(m_activity, mapUpdateText, Toast.LENGTH_SHORT).show();
			}
			// As with installs, states and the bar are reset and a fresh package list redraws the
			// rows.
			arrayclicked = new int[100];
			m_mapdwlprogress.setVisibility(View.GONE);
			m_mapLoader.getMapPackages();
			m_mapLoader.getMapPackages();
		}
	};
}
