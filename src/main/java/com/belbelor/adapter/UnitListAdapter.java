/*
 * Shows each vehicle unit as a list row with a select button, and tapping that button switches the
 * app to that unit. The click clears the shared StatDef lists and the moment table, then saves the
 * unit's name, ids and zeroed counters to preferences. If timesheets are enabled it refreshes
 * them, and InitializeNewVehicle then reloads tasks, moments, assets, packages and messages for
 * the saved vehicle id. Next, setInputOutput turns the unit's port JSON into per-port visibility
 * flags and names. Broadcasts go out through sendImplicitBroadcast, and the hosting Activity
 * finally gets RESULT_OK and finishes.
 */
package com.belbelor.adapter;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.activity.GetCounterTaskMsg;
import com.belbelor.activity.UnitDisplay;
import com.belbelor.activity.UnitVehicleUtility;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.object.GetAllAsset;
import com.belbelor.object.GetAllMessage;
import com.belbelor.object.GetAllPackage;
import com.belbelor.object.GetAllTask;
import com.belbelor.object.GetAllTimesheet3;
import com.belbelor.object.GetMoments;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the raw ArrayAdapter but overrides getCount and getItem to read mUnits, so the
 * superclass's own item storage stays empty and is never consulted.
 */
public class UnitListAdapter extends ArrayAdapter {
	private Context mContext;
	private ArrayList<UnitDisplay> mUnits;
	private Activity mActivity;

	/**
	 * The context must be an Activity, or the cast below throws ClassCastException. The same list
	 * object is also published in the static UnitVehicleUtility.ulist, so changes to it are
	 * visible through both references.
	 */
	public UnitListAdapter(Context context, ArrayList<UnitDisplay> items) {
		super(context, 0);
		mContext = context;
		mUnits = items;
		UnitVehicleUtility.ulist=items;

		final Activity activity = (Activity) mContext;
		mActivity = activity;

	}

	/**
	 * Counts rows straight from the list reference passed in, so adding to or removing from that
	 * list changes the row count.
	 */
	public int getCount() {
		return mUnits.size();
	}

	public Object getItem(int position) {
		return mUnits.get(position);
	}

	
	/**
	 * A new row is inflated on every call and convertView is not reused; the ViewHolder is stored
	 * as the tag but this method never reads it back.
	 */
	public View getView(final int position, final View convertView, ViewGroup parent) {
		// get the data item
		final UnitDisplay unit = (UnitDisplay) getItem(position);


		// create convert view
		LayoutInflater inflater = LayoutInflater.from(mContext);
		final View i = inflater.inflate(R.layout.group_info, null);
		final ViewHolder viewHolder = new ViewHolder();
		viewHolder.vehiclename = (TextView) i.findViewById(R.id.txt_buddy_vehicle);
		i.setTag(viewHolder);

		// set text and image
		viewHolder.vehiclename.setText(unit.getVehiclename());

		final Button btn = (Button) i.findViewById(R.id.select_button);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// The previous unit's tasks, merged moments and timesheet entries are dropped, and
				// the moment table is deleted, before anything is loaded for the new unit.
				StatDef.tasklist.clear();
				StatDef.statmergemomentlist.clear();
				StatDef.stattshet.clear();

				// clear event table
				mContext.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_MOMENT, null, null);

				// update new vehicle
				tools.SavePreferences(mContext, "DRIVER", unit.getVehiclename());
				// The unit id and vehicle id must be saved before InitializeNewVehicle runs,
				// because that method reads "vehicleid" back from preferences to load moments.
				tools.SaveProjectPreferences(mContext, "unitid", unit.getUnitid());
				tools.SaveBooleanProjectPreferences(mContext, "NEWUNIT", true);
				tools.SaveProjectPreferences(mContext, "vehicleid", unit.getVehicleid());
				tools.SaveIntProjectPreferences(mContext, "MSGCOUNTER", 0);
				// TASKCOUNTER is reset here but overwritten at the end of InitializeNewVehicle
				// with the freshly counted value.
				tools.SaveIntProjectPreferences(mContext, "TASKCOUNTER", 0);
				tools.SaveIntProjectPreferences(mContext, "ACCEL", 0);
				tools.SaveIntProjectPreferences(mContext, "DECELL", 0);
				
				// The timesheet refresh only runs when the flag is set; the last activity id found
				// for the saved person id is only logged.
				if(tools.LoadBooleanProjectPreferences(mContext, "TIMESHEETENABLED")==true)
				{
					//update the timesheet
					GetAllTimesheet3 timedChoice=new GetAllTimesheet3();
					timedChoice.checkListActivity(mContext,1);
					timedChoice.checkActivityHistory(mContext);
					int lastactivityid=timedChoice.getLastActivityidBypersonid(mContext,tools.LoadProjectPreferences(mContext, "personid"));
					Log.i("UnitListAdapter","actid: "+lastactivityid);
				}
				
				// init new vehicle
				InitializeNewVehicle(mContext);
				
				// Whatever these two lists hold after InitializeNewVehicle returns is discarded
				// here.
				StatDef.statmergemomentlist.clear();
				StatDef.statmomentlist.clear();
				setInputOutput(mContext,unit.getPortsdecoded());

				// Sent through sendImplicitBroadcast, so each matching receiver gets its own
				// explicit copy.
				Intent intent = new Intent("com.belbelor.VEHICLE_INIT");
				sendImplicitBroadcast(mContext, intent);


				// The result is set before finish() below, so the caller receives RESULT_OK.
				mActivity.setResult(Activity.RESULT_OK);

				final TextView vehiclename = (TextView) i.findViewById(R.id.txt_buddy_vehicle);
				vehiclename.setTextColor(Color.BLACK);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)vehiclename.getLayoutParams();
				int pixels = tools.convertDIPToPixels(mContext, 250); // change the dp to pixel
				int pixels2 = tools.convertDIPToPixels(mContext, 60); // change the dp to pixel
				layoutParams.width = pixels; // change the width to 250dp
				layoutParams.height = pixels2; // change the height to 60dp
				vehiclename.setLayoutParams(layoutParams);

				// Animation
				Animation animation = new AlphaAnimation(0.3f, 1f);
				animation.setDuration(250);
				v.startAnimation(animation);



				ImageView img = (ImageView) i.findViewById(R.id.image_item_vehicle);
				RelativeLayout layout = (RelativeLayout) i.findViewById(R.id.vehicle_item);

				// Get the button reference from the inflated view
				final Button button = (Button) i.findViewById(R.id.select_button);

				// Check api version
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					layout.setBackground(mContext.getResources().getDrawable(R.drawable.color_white));
					img.setImageResource(R.drawable.bluecar24px);
					button.setVisibility(View.GONE);
				}

				tools.SaveIntProjectPreferences(mContext, "SCREEN_ID", 0);
				// finish activity
				((Activity) mContext).finish();
			}

		});
		return i;
	}

	/**
	 * Holds child views for one row.
	 */
	private class ViewHolder {
		TextView vehiclename;
	}
	
	/**
	 * The order of steps matters: tasks load first, the last-activity preferences and
	 * REPEAT_STATUS are cleared before moments load, and the task counter is read only after
	 * packages and messages have been fetched. The parameter shadows the mContext field.
	 */
	public void InitializeNewVehicle(Context mContext)
	{
		GetAllTask task=new GetAllTask();
		task.checkListTask1(mContext,2);

		GetMoments mMoments=new GetMoments();
		// The midnight time is multiplied by 1000 before formatting, while the end time is passed
		// unscaled, so the range runs from midnight to the moment of the call.
		String DateBegin = tools.timeStampTZ(Long.toString(tools.getMidnightTime() * (long)1000));
		
		StatDef.tasklist.clear();
		StatDef.statmergemomentlist.clear();

		String DateEnd = tools.timeStampTZ(tools.getUnixTimestamp());
		String vehicleid = tools.LoadProjectPreferences(mContext, "vehicleid");
		
		tools.SaveProjectPreferences(mContext, "LASTSTOPACTIVITY", "");
		tools.SaveProjectPreferences(mContext, "LASTSTOPACTIVITYTYPE", "");
		tools.SaveProjectPreferences(mContext, "LASTDRIVEACTIVITY", "");
		tools.SaveProjectPreferences(mContext, "LASTDRIVEACTIVITYTYPE", "");
		tools.SaveBooleanProjectPreferences(mContext, "REPEAT_STATUS", false);

		mMoments.GetMomentsByDate(mContext, DateBegin, DateEnd, vehicleid);
		
		GetAllAsset mAsset=new GetAllAsset();
		mAsset.getAsset(mContext);
		mAsset.getAssetTypes(mContext);
		// Removes asset history rows that carry the "NOID" marker.
		mAsset.deleteAssetHistoryRowNoId(mContext, "NOID");
						
		GetCounterTaskMsg counter=new GetCounterTaskMsg();
		GetAllPackage packager=new GetAllPackage();
		packager.checkListPackage(mContext,1);
		packager.checkHistoryPackage(mContext, 1);
		GetAllMessage msg=new GetAllMessage();
		msg.GetUnitMessage(mContext);
	
		// The counter comes back as a string; a non-numeric value throws NumberFormatException,
		// which propagates out of the click handler.
		tools.SaveIntProjectPreferences(mContext, "TASKCOUNTER",Integer.parseInt(counter.getCounterTaskTodo(mContext,0)));
	
		// refresh vehicle sensors
		Intent im = new Intent("com.belbelor.CHECK_VEHICLE_SENSOR_ACTION");
		sendImplicitBroadcast(mContext, im);
				
	}
	
/**
 * Expects {"portsdecoded":[{"portType":..,"port":..,"enabled":..,"value":..,"description":..}]}.
 * Every flag is switched off first, so ports missing from the array stay hidden.
 */
public void setInputOutput(Context mContext, String portdecoded) {
		
		
		//first disable all showio
		disableShowInputOutput();
	
		// A missing required key or malformed JSON ends the loop and hides every port again. Names
		// already written for earlier ports stay in preferences.
		try {
			JSONObject ob = new JSONObject(portdecoded);
			JSONArray productArray = ob.getJSONArray("portsdecoded");
			
		
			for (int h = 0; h < productArray.length(); h++) {
				JSONObject ports = productArray.getJSONObject(h);
				
				String portType = ports.getString("portType");
				int port = ports.getInt("port");
				int enabled = ports.getInt("enabled");

				boolean showio;
				// Only enabled == 1 shows the port; 0 or any other number hides it.
				if (enabled == 1) {
					showio = true;
				} else {
					showio = false;
				}

				// The description is optional and defaults to an empty string, unlike value, whose
				// absence aborts the whole parse.
				String name = "";
				try {
					name = ports.getString("description");
				} catch (JSONException e) {
					// continue without getting description
				}
				int value = ports.getInt("value");
				
				// Any portType other than exactly "input" is treated as an output.
				if(portType.equals("input"))
					setPortShowAndName(port, showio, name, value,0);
				else
					setPortShowAndName(port, showio, name, value,1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			disableShowInputOutput();
		}

	}
/**
 * Resets 8 input flags and 4 output flags; the stored port names are left as they were.
 */
public void disableShowInputOutput() {
	// set each showio to false
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT1", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT2", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT3", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT4", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT5", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT6", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT7", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT8", false);
	
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT1", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT2", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT3", false);
	tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT4", false);
}

/**
 * Ports are zero-based, but preference keys are one-based. For example, input port 0 writes
 * PREF_SHOW_INPUT1 and PREF_INPUTNAME1, and output port 3 writes PREF_SHOW_OUTPUT4. Input ports
 * outside 0..7 and output ports outside 0..3 match no case, so nothing is saved for them.
 */
public void setPortShowAndName(int port, boolean show, String name, int value, int portType) {

	//portType - 0 for input / 1 for output
	if(portType==0)
	{
		switch (port) {
		case 0:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT1", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME1", name);
			break;
		case 1:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT2", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME2", name);
			break;
		case 2:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT3", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME3", name);
			break;
		case 3:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT4", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME4", name);
			break;
		case 4:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT5", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME5", name);
			break;
		case 5:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT6", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME6", name);
			break;
		case 6:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT7", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME7", name);
			break;
		case 7:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_INPUT8", show);
			tools.SaveProjectPreferences(mContext, "PREF_INPUTNAME8", name);
			break;

		}
	}
	else
	{
		switch (port) {
		case 0:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT1", show);
			tools.SaveProjectPreferences(mContext, "PREF_OUTPUTNAME1", name);
			break;
		case 1:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT2", show);
			tools.SaveProjectPreferences(mContext, "PREF_OUTPUTNAME2", name);
			break;
		case 2:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT3", show);
			tools.SaveProjectPreferences(mContext, "PREF_OUTPUTNAME3", name);
			break;
		case 3:
			tools.SaveBooleanProjectPreferences(mContext, "PREF_SHOW_OUTPUT4", show);
			tools.SaveProjectPreferences(mContext, "PREF_OUTPUTNAME4", name);
			break;
		}
	
	}
}

/**
 * Looks up the manifest-declared receivers that match the action and sends each one an explicit
 * copy. This lets those receivers get it on Android versions that no longer deliver implicit
 * broadcasts to manifest receivers. Receivers registered only at runtime are not returned by the
 * query, and if nothing matches, nothing is sent.
 */
private static void sendImplicitBroadcast(Context ctxt, Intent i) {
	PackageManager pm = ctxt.getPackageManager();
	List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);

	for (ResolveInfo resolveInfo : matches) {

		// Copies the intent for each receiver, so setting the component leaves the original and
		// the other copies unchanged.
		Intent explicit = new Intent(i);
		ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

		explicit.setComponent(cn);
		ctxt.sendBroadcast(explicit);
	}
}
}
