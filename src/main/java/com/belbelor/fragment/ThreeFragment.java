/*
 * Runs a menu screen whose buttons are looked up in the host activity's view tree once that
 * activity exists; each button either opens another screen or hands work to the host through a
 * callback interface. Two buttons swap a LocationFragment into the activity's frame container
 * after checking connectivity and the shared GPS flag, and project preferences can grey them out
 * and disable them. Another button launches an external navigation app picked by an integer
 * preference, or opens that app's store page when no activity of its package answers. For the
 * in-app navigation choice, truck dimensions are fetched over a web service first and shown for
 * confirmation before navigation starts. A local broadcast receiver, registered in
 * onActivityCreated and removed once in onDetach, shows the extra menu again.
 */
package com.belbelor.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.activity.ActivityHereSetting;
import com.belbelor.activity.ActivityInfo;
import com.belbelor.activity.FragmentPreferenceActivity;
import com.belbelor.activity.HereNaviActivity;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.TaskTruckDimensionsAsync;
import com.belbelor.utils.tools;
import com.belbelor.webservices.QueryBuilder;

import java.util.List;

/**
 * Suppresses deprecation warnings for framework calls used here, such as
 * android.preference.PreferenceManager and onActivityCreated.
 */
@SuppressWarnings("deprecation")
public class ThreeFragment extends Fragment {

	/**
	 * Kept so that onDetach unregisters uiMenuUpdated from the same manager instance it was
	 * registered with.
	 */
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Set in onAttach only when the host activity implements the interface; the exit button calls
	 * it.
	 */
	UiListenerLogout uiCallbackLogout;
	UiThreeListenerExit uiCallbackExit;
	private FragmentActivity mActivity;
	private Context mContext;
	/**
	 * These are found through the activity's findViewById, not the view inflated in onCreateView.
	 * rlayoutextramenu is hidden while a LocationFragment is shown, and onResume or the broadcast
	 * makes it visible again.
	 */
	private RelativeLayout rlayoutassets, rlayoutpackaging,rlayoutalerts, rlayoutnavi, rlayoutinfo, rlayoutsettings, rlayoutexit, rlayoutlogout, rlayoutextramenu;
	/**
	 * True from onActivityCreated until onDetach unregisters the receiver. Unregistering therefore
	 * runs at most once, and it is skipped when registration never happened.
	 */
	private boolean deregExpexted;
	/**
	 * Default shared preferences; showConfirmTruckDimensions reads the saved truck sizes from
	 * them.
	 */
	SharedPreferences prefs;
	ImageView imgassets, imgpackage, imgalert, imgnavi;

	/**
	 * fm, ft, fragment and tag are shared by the two LocationFragment clicks, and each click
	 * overwrites them.
	 */
	Fragment fragment = null;
	FragmentManager fm;
	FragmentTransaction ft;
	String tag;
	/**
	 * Built in onButtonNavClicked and kept as a field because the confirm dialog's set button
	 * starts it later, after the asynchronous dimension fetch has finished.
	 */
	Intent hereintent3;

	public ThreeFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/**
		 * Inflate the fragment layout.
		 */
		View view = inflater.inflate(R.layout.fragment_three_c, container,
				false);

		// The inflated view is returned as is; onActivityCreated looks up widgets through the
		// activity instead, so the layout must be attached before that runs.
		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// If the host does not implement UiListenerLogout, the first cast throws and both
		// callbacks stay null. If it implements only UiListenerLogout, uiCallbackLogout is set and
		// uiCallbackExit stays null. Either way attach continues after the stack trace is printed.
		try {
			uiCallbackLogout = (UiListenerLogout) context;
			uiCallbackExit = (UiThreeListenerExit) context;
		} catch (ClassCastException cce) {
			cce.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		// The application context outlives the activity and is used for preference reads and for
		// the intent that opens the dimension settings screen.
		mContext = mActivity.getApplicationContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		deregExpexted = true;

		// Registration happens here, not in onAttach, so it pairs with the deregExpexted flag set
		// just above.
		localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
		localBroadcastManager.registerReceiver(uiMenuUpdated, new IntentFilter(
				"com.belbelor.SPINNER_REFRESH"));

		rlayoutassets = (RelativeLayout) mActivity
				.findViewById(R.id.rlay_btn_assets);
		rlayoutpackaging = (RelativeLayout) mActivity
				.findViewById(R.id.rlay_btn_packaging);
		rlayoutalerts = (RelativeLayout) mActivity
				.findViewById(R.id.rlay_btn_alerts);
		rlayoutnavi = (RelativeLayout) mActivity.findViewById(R.id.rlay_btn_navi);

		rlayoutinfo = (RelativeLayout) mActivity.findViewById(R.id.rlay_btn_info);
		rlayoutsettings = (RelativeLayout) mActivity
				.findViewById(R.id.rlay_btn_settings);
		rlayoutexit = (RelativeLayout) mActivity.findViewById(R.id.rlay_btn_exit);
		rlayoutlogout = (RelativeLayout) mActivity
				.findViewById(R.id.rlay_btn_logout);

		rlayoutextramenu = (RelativeLayout) mActivity.findViewById(R.id.rlay_extramenu);
		rlayoutextramenu.setVisibility(View.VISIBLE);

		imgassets = (ImageView) mActivity.findViewById(R.id.imageAssets);
		imgpackage = (ImageView) mActivity.findViewById(R.id.imagePackaging);
		imgalert = (ImageView) mActivity.findViewById(R.id.imageAlerts);
		imgnavi = (ImageView) mActivity.findViewById(R.id.imageNavi);

		// Both flags come from the project preference store through tools and decide below whether
		// the alerts and navi entries stay usable.
		boolean assetsEnabled = tools.LoadBooleanProjectPreferences(mContext, "ASSETSENABLED");
		boolean packagingEnabled = tools.LoadBooleanProjectPreferences(mContext, "PACKAGINGENABLED");

		// A disabled layout does not deliver clicks, so when ASSETSENABLED is false the alerts
		// listener never runs and its icon is swapped for the grey variant. The same holds for
		// PACKAGINGENABLED and the navi entry.
		if(!assetsEnabled) {
			imgalert.setImageResource(R.drawable.ic_asset_grey);
			rlayoutalerts.setEnabled(false);
		}
		if(!packagingEnabled) {
			imgnavi.setImageResource(R.drawable.ic_packaging_grey);
			rlayoutnavi.setEnabled(false);
		}

		rlayoutassets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Each button in this menu plays a 250 ms fade from 30% to full opacity as press
				// feedback; the assets and packaging buttons do nothing beyond it.
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);
			}
		});

		rlayoutpackaging.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);
			}
		});

		rlayoutalerts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);

				Bundle args = new Bundle();
				// The "fromfragment" argument tells LocationFragment which flow opened it; this
				// entry passes "assets".
				args.putString("fromfragment", "assets");
				// Clears the shared task-mode flags so the location flow does not start in
				// remarks, delivery or signature mode left over from an earlier task.
				StatDef.setmTaskIsRemarks(false);
				StatDef.setmTaskIsDelivery(false);
				StatDef.setmTaskIsSignature(false);

				// Connectivity is checked first, then GPS. With no connection only the toast
				// appears, even when GPS is also off.
				if (tools.IsInternet(mActivity)) {
					if (StatDef.gpsenabled) {
						// Resets the shared location selection to id "0" with an empty description
						// before the picker opens; the navi entry does not do this.
						StatDef.locationid="0";
						StatDef.locationdescr="";
						// Hidden so the extra menu does not show over the location screen;
						// onResume or the broadcast restores it.
						rlayoutextramenu.setVisibility(View.GONE);
						fm = mActivity.getSupportFragmentManager();
						ft = fm.beginTransaction();
						fragment = new LocationFragment();
						fragment.setArguments(args);
						tag = "location";
						View frameLayout = mActivity.findViewById(R.id.frame_container);
						// Replaces whatever fills frame_container and records the change under the
						// tag "location", so Back returns to the previous screen.
						ft.replace(frameLayout.getId(), fragment, tag);
						ft.addToBackStack(tag);
						ft.commit();
					} else {
						showEnableGpsDialog(mActivity.getApplicationContext(), "GPS settings", "GPS is not enabled. Do you want to go to settings menu?");
					}
				} else {
					tools.displayToast(mActivity, "Internet Connection failure" + System.getProperty("line.separator") + "please try later");
				}
			}
		});

		rlayoutnavi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);

				Bundle args = new Bundle();
				// Same flow as the alerts entry, but with "package" as the origin and without
				// resetting StatDef.locationid or locationdescr.
				args.putString("fromfragment", "package");
				StatDef.setmTaskIsRemarks(false);
				StatDef.setmTaskIsDelivery(false);
				StatDef.setmTaskIsSignature(false);

				if (tools.IsInternet(mActivity)) {
					if (StatDef.gpsenabled) {
						rlayoutextramenu.setVisibility(View.GONE);
						fm = mActivity.getSupportFragmentManager();
						ft = fm.beginTransaction();
						fragment = new LocationFragment();
						fragment.setArguments(args);
						tag = "location";
						View frameLayout = mActivity.findViewById(R.id.frame_container);
						ft.replace(frameLayout.getId(), fragment, tag);
						ft.addToBackStack(tag);
						ft.commit();
					} else {
						showEnableGpsDialog(mActivity.getApplicationContext(), "GPS settings", "GPS is not enabled. Do you want to go to settings menu?");
					}
				} else {
					tools.displayToast(mActivity, "Internet Connection failure" + System.getProperty("line.separator") + "please try later");
				}
			}
		});

		// info
		rlayoutinfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);

				// Opens the info screen as a separate activity; the menu stays underneath.
				Intent infointent = new Intent(mActivity, ActivityInfo.class);
				startActivity(infointent);
			}
		});

		// settings
		rlayoutsettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);

				// starts the navigation app chosen in the preferences
				onButtonNavClicked(mActivity.getApplicationContext());
			}
		});

		// exit
		rlayoutexit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);
				
				// The exit button delegates to the host through UiListenerLogout, passing the
				// activity as context.
				uiCallbackLogout.ShowLogoutOrContinue(mActivity);
			}
		});

		// logout
		rlayoutlogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Animation anim = new AlphaAnimation(0.3f, 1.0f);
				anim.setDuration(250);
				v.startAnimation(anim);
				
				// The logout button opens FragmentPreferenceActivity.
				Intent loginintent = new Intent(mActivity,FragmentPreferenceActivity.class);
				startActivity(loginintent);
			}
		});

	}

	/**
	 * The host activity implements this interface; onAttach casts the context to it.
	 */
	public interface UiListenerLogout {

		void ShowLogoutOrContinue(Context context);

	}

	public interface UiThreeListenerExit {
		void ShowExitOrContinue(Context context);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Shows the extra menu again each time this fragment resumes, undoing the hide done before
		// a LocationFragment transaction.
		rlayoutextramenu.setVisibility(View.VISIBLE);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Guards against a second unregister, and against calling it when onActivityCreated never
		// ran and localBroadcastManager is still null.
		if (deregExpexted) {
			localBroadcastManager.unregisterReceiver(uiMenuUpdated);
			deregExpexted = false;
		}
	}

	/**
	 * Created with the fragment and registered in onActivityCreated for the
	 * "com.belbelor.SPINNER_REFRESH" action.
	 */
	private BroadcastReceiver uiMenuUpdated = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only an extra MENUUPDATE equal to 1 shows the menu. A missing extra reads as 0, and
			// any other value leaves the visibility unchanged.
			if (intent.getIntExtra("MENUUPDATE", 0) == 1) {
				rlayoutextramenu.setVisibility(View.VISIBLE);
			}
		}

	};

	/**
	 * Call this method from onClick event of button or menu item.
	 */
	public void onButtonNavClicked(final Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// The navigation choice is an int with default 0, so a user who never set it gets the
		// branch for case 0. Values outside 0 to 7 match no case and nothing starts.
		int mapprefid = sharedPref.getInt("PREF_NAVI", 0);
		String GPS = "";
		String GPS2 = "";
		String[] naviFlags = new String[]{"0", "0", "0", "0", "0", "0"};
		naviFlags[0] = "1";

		// Most cases follow one pattern: build an intent limited to one package, ask
		// PackageManager whether any activity in that package resolves it, and start it if so;
		// otherwise start a market details intent for the same package.
		switch (mapprefid) {
			case 0:
				Intent msippFile = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"));
				msippFile.setPackage("com.google.android.apps.maps");
				PackageManager packageManager = context.getPackageManager();
				List<ResolveInfo> list = packageManager.queryIntentActivities(msippFile, 0);
				// A non-empty list means an activity of the target package can take the intent; an
				// empty or null list triggers the store fallback.
				boolean isIntentSafe = list != null && list.size() != 0;
					if (isIntentSafe == true) {
						msippFile.setData(Uri.parse("http://maps.google.com/maps?"));
						msippFile.setAction(android.content.Intent.ACTION_VIEW);
					} else {
						// The fallback is a new intent with no package set, so whatever app
						// handles market URIs opens the store page.
						msippFile = new Intent(android.content.Intent.ACTION_VIEW);
						msippFile.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
					}
				startActivity(msippFile);
				break;
			case 1:
				Intent mFileIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("com.sygic.aura://"));
				mFileIntent.setPackage("com.sygic.truck");
				PackageManager manager = context.getPackageManager();
				List<ResolveInfo> intentlist3 = manager.queryIntentActivities(mFileIntent, 0);
				isIntentSafe = intentlist3 != null && intentlist3.size() != 0;
					if (isIntentSafe == true) {
						mFileIntent.setData(Uri.parse("com.sygic.aura://"));
						mFileIntent.setAction(android.content.Intent.ACTION_VIEW);
					} else {
						mFileIntent = new Intent(android.content.Intent.ACTION_VIEW);
						mFileIntent.setData(Uri.parse("market://details?id=com.sygic.truck"));
					}
				startActivity(mFileIntent);
				break;
			case 2:
				Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
				intent.setPackage("ru.yandex.yandexnavi");
				manager = context.getPackageManager();
				intentlist3 = manager.queryIntentActivities(intent, 0);
				isIntentSafe = intentlist3 != null && intentlist3.size() != 0;
					if (isIntentSafe == true) {
						intent.putExtra("lat_to", "");
						intent.putExtra("lon_to", "");
					} else {
						intent = new Intent(android.content.Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id=ru.yandex.yandexnavi"));
					}
				startActivity(intent);
				break;
			case 3:
				Uri midgmmIntentUri = Uri.parse("google.navigation:q= "+GPS2);
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, midgmmIntentUri);
				mapIntent.setPackage("com.tomtom.gplay.navapp");
				manager = context.getPackageManager();
				intentlist3 = manager.queryIntentActivities(mapIntent, 0);
				isIntentSafe = intentlist3 != null && intentlist3.size() != 0;
					if (isIntentSafe == true) {
						mapIntent.setAction(Intent.ACTION_VIEW);
					} else {
						mapIntent = new Intent(Intent.ACTION_VIEW);
						mapIntent.setData(Uri.parse("market://details?id=com.tomtom.gplay.navapp"));
					}
				startActivity(mapIntent);
				break;
			case 4:
				// HERE navigation when the channel type allows it, otherwise Google Maps
				int isHereAvailable=tools.LoadIntProjectPreferences(context,"AVAILABLE_CHANNELS");
				int hereversion=tools.LoadIntProjectPreferences(context,"CHANNEL_TYPE");
				// Example: AVAILABLE_CHANNELS 0 with CHANNEL_TYPE 2 leads to HereNaviActivity;
				// CHANNEL_TYPE 1 opens maps as in case 0. AVAILABLE_CHANNELS -1 with type 2 shows
				// the toast, and any other combination does nothing.
				if (isHereAvailable > -1 && hereversion == 2) {
					if (StatDef.gpsenabled) {
						hereintent3 = new Intent(context, HereNaviActivity.class);
						// Destination coordinates are passed as the strings "0", not as numbers.
						hereintent3.putExtra("lat_to", "0");
						hereintent3.putExtra("lon_to", "0");
						// Vehicle type 0, the default, fetches truck dimensions first, and the
						// intent starts only after the confirm dialog. Any other type starts
						// HereNaviActivity at once.
						int mapprefid2 = sharedPref.getInt("PREF_MAPVEHICLETYPE", 0);
						if (mapprefid2 == 0) {
							getTruckDimensions(context);
						} else {
							startActivity(hereintent3);
						}
					}else {
						showEnableGpsDialog(mActivity, "GPS settings", "GPS is not enabled. Do you want to go to settings menu?");
					}
				} else if (isHereAvailable > -1 && hereversion == 1) {
					Intent msippFile2 = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?"));
					msippFile2.setPackage("com.google.android.apps.maps");
					PackageManager packageManager2 = context.getPackageManager();
					List<ResolveInfo> list2 = packageManager2.queryIntentActivities(msippFile2, 0);
					boolean intentIsSafe = list2 != null && list2.size() != 0;
					if (intentIsSafe == true) {
						msippFile2.setData(Uri.parse("http://maps.google.com/maps?"));
						msippFile2.setAction(Intent.ACTION_VIEW);
					} else {
						msippFile2 = new Intent(android.content.Intent.ACTION_VIEW);
						msippFile2.setData(Uri.parse("market://details?id=com.google.android.apps.maps"));
					}
					startActivity(msippFile2);
				} else if (hereversion == 2) {
					tools.displayToast(context, "Routewise Driver app channels not available");
				}
				break;
			case 5:
				String wazemessage = "https://waze.com/ul?ll="+GPS+","+GPS2+"&navigate=yes";
				Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(wazemessage));
				wazeIntent.setPackage("com.waze");
				manager = context.getPackageManager();
				intentlist3 = manager.queryIntentActivities(wazeIntent, 0);
				isIntentSafe = intentlist3 != null && intentlist3.size() != 0;
					if (isIntentSafe == true) {
						wazeIntent.setData(Uri.parse(wazemessage));
						wazeIntent.setAction(android.content.Intent.ACTION_VIEW);
					} else {
						wazeIntent = new Intent(android.content.Intent.ACTION_VIEW);
						wazeIntent.setData(Uri.parse("market://details?id=com.waze"));
					}
				startActivity(wazeIntent);
				break;
			case 6:
				Uri gmmIntentUri = Uri.parse("geo:null, null");
				Intent flitsmeisterIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				flitsmeisterIntent.setPackage("nl.flitsmeister.flux");
				manager = context.getPackageManager();
				intentlist3 = manager.queryIntentActivities(flitsmeisterIntent, 0);
				isIntentSafe = intentlist3 != null && intentlist3.size() != 0;
					if (isIntentSafe == true) {
						flitsmeisterIntent.setData(Uri.parse("geo:null, null"));
					} else {
						flitsmeisterIntent = new Intent(android.content.Intent.ACTION_VIEW);
						flitsmeisterIntent.setData(Uri.parse("market://details?id=nl.flitsmeister.flux"));
					}
				startActivity(flitsmeisterIntent);
				break;
			case 7:
				gmmIntentUri = Uri.parse("geo:null, null");
				Intent gmmmIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
				gmmmIntent.setPackage("com.alk.copilot.mapviewer");
				manager = context.getPackageManager();
				intentlist3 = manager.queryIntentActivities(gmmmIntent, 0);
				isIntentSafe = intentlist3 != null && intentlist3.size() != 0;
					if (isIntentSafe == true) {
						gmmmIntent.setData(Uri.parse("geo:null, null"));
					} else {
						gmmmIntent = new Intent(android.content.Intent.ACTION_VIEW);
						gmmmIntent.setData(Uri.parse("market://details?id=com.alk.copilot.mapviewer"));
					}
				startActivity(gmmmIntent);
				break;
		}
	}

	protected void showEnableGpsDialog(Context context, String dialogTitle, String dialogMessage) {

		// Built on the current activity, so it needs the fragment to be attached when called.
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.customdlgenablegps);

		TextView dialog_title = dialog.findViewById(R.id.dialog_title);
		TextView dialog_text = dialog.findViewById(R.id.dlgaskdriver);

		Button button1 = (Button) dialog.findViewById(R.id.button1);
		// button1 only closes the dialog and leaves the GPS state as it is.
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button button2 = (Button) dialog.findViewById(R.id.button2);
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the system location settings screen; the dialog is dismissed right after
				// the launch.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Shows the saved truck dimensions for confirmation.
	 */
	private void showConfirmTruckDimensions(String colo) {
		// Reached only through TaskIsDone, after the dimension fetch has completed.
		final Dialog npDialog = new Dialog(getActivity());
		npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		npDialog.setContentView(R.layout.customdlg_confirmtruckdimensions);

		Button setBtn = (Button) npDialog.findViewById(R.id.setBtn);
		Button cancelBtn = (Button) npDialog.findViewById(R.id.CancelButton_NumberPicker);

		TextView savedconfirmweight = (TextView) npDialog.findViewById(R.id.savedconfirmweight);
		TextView savedconfirmlength = (TextView) npDialog.findViewById(R.id.savedconfirmlength);
		TextView savedconfirmwidth = (TextView) npDialog.findViewById(R.id.savedconfirmwidth);
		TextView savedconfirmheight = (TextView) npDialog.findViewById(R.id.savedconfirmheight);

		// Each value falls back to its default when nothing is saved. A fresh install shows weight
		// 3.5, length 5, width 1.8 and height 2.
		String savedweight = prefs.getString("PREF_MAPTRUCKWEIGHT", "3.5");
		String savedlength = prefs.getString("PREF_MAPTRUCKLENGTH", "5");
		String savedwidth = prefs.getString("PREF_MAPTRUCKWIDTH", "1.8");
		String savedheight = prefs.getString("PREF_MAPTRUCKHEIGHT", "2");

		savedconfirmweight.setText(savedweight);
		savedconfirmlength.setText(savedlength);
		savedconfirmwidth.setText(savedwidth);
		savedconfirmheight.setText(savedheight);

		// Confirming starts the navigation intent stored in hereintent3 by case 4 of
		// onButtonNavClicked, so that case must have run before this dialog appears.
		setBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(hereintent3);
				npDialog.dismiss();
			}
		});

		// Cancelling skips navigation and opens ActivityHereSetting so the dimensions can be
		// changed.
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent startIntent23 = new Intent(mContext, ActivityHereSetting.class);
				startActivity(startIntent23);
				npDialog.dismiss();
			}
		});

		npDialog.show();
	}

	public interface DimCallback {
		void onTaskDone();
	}

	public interface UpDimCallback {
		void onUpTaskDone();
	}

	/**
	 * Completion hook for the dimension fetch; it opens the confirmation dialog and passes an
	 * empty string as its argument.
	 */
	public void TaskIsDone() {
		String colo = "";
		showConfirmTruckDimensions(colo);
	}

	/**
	 * Builds an XML routine request from stored preferences, wraps it into a web-service URL with
	 * the session token, and runs it on TaskTruckDimensionsAsync. When the task calls back,
	 * TaskIsDone shows the confirm dialog.
	 */
	public void getTruckDimensions(Context context) {

		String strsessionid = tools.LoadProjectPreferences(context,
				"token");

		StringBuilder myWebQuery = new StringBuilder();
		// With personid 12 and vehicleid 7, the result is
		// <_routines><_routine><_name>gpsb_studio_vehicles_filter</_name><_arguments><p_userid>12</p_userid><p_vehicleid>7</p_vehicleid></_arguments></_routine><_compression>2</_compression></_routines>.
		myWebQuery
				.append("<_routines>")
				.append("<_routine>")
				.append("<_name>gpsb_studio_vehicles_filter</_name>")
				.append("<_arguments>")
				.append("<p_userid>")
				.append(tools.LoadProjectPreferences(context,"personid"))
				.append("</p_userid>")
				.append("<p_vehicleid>")
				.append(tools.LoadProjectPreferences(context,"vehicleid"))
				.append("</p_vehicleid>")
				.append("</_arguments>")
				.append("</_routine>").append("<_compression>2</_compression>")
				.append("</_routines>");

		String taskparas = myWebQuery.toString();
		QueryBuilder queryBuilder = new QueryBuilder();

		// The base URL comes from tools and depends on the OS version; the ExecuteReturnSet
		// endpoint with a value query parameter is appended to it.
		String baseUrlNugget = tools.getUrlbyosversion(getActivity());
		baseUrlNugget = baseUrlNugget.concat("ExecuteReturnSet?value=");

		// CreateWSRequest combines the endpoint, the XML, the flag 1 and the session token into
		// the single string the async task executes.
		String value = queryBuilder.CreateWSRequest(baseUrlNugget, taskparas, 1, strsessionid);
		// The callback passed in is ActivityHereSetting's DimCallback type; its onTaskDone sends
		// control back to this fragment through TaskIsDone.
		TaskTruckDimensionsAsync ws = new TaskTruckDimensionsAsync(new ActivityHereSetting.DimCallback() {
			@Override
			public void onTaskDone() {
				TaskIsDone();
			}
		}, context);
		ws.execute(value);
	}

}
