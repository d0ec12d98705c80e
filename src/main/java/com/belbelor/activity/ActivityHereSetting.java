/*
 * Lets the user pick the routing vehicle and, for a truck, edit its limits, which are kept in the
 * default SharedPreferences under StatDef keys. onCreate wires the views, fills them from stored
 * values and, when tools.IsInternet reports a connection, calls getTruckDimensions; its callback
 * hides the progress bar and reloads the size fields from preferences. saveSettings stores the
 * vehicle type first, then checks and stores a truck's five fields and, when online, sends the
 * sizes through TaskTruckUpdateAsync, whose callback closes the screen. The screen closes right
 * after saving whenever no server call is made, and stays open after invalid input.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.belbelor.R;
import com.belbelor.utils.CheckMapUpdate;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.TaskTruckDimensionsAsync;
import com.belbelor.utils.TaskTruckUpdateAsync;
import com.belbelor.utils.tools;
import com.belbelor.webservices.QueryBuilder;

/**
 * Navigation vehicle settings: the vehicle type used for routing (PREF_MAPVEHICLETYPE, StatDef
 * TRUCK, CAR or BIKE), the truck's maximum speed and, for a truck, its weight, length, width and
 * height. On opening, the current vehicle's dimensions are read from the server; saving stores the
 * values and sends the truck dimensions back to the server. The offline maps screen opens from here,
 * and opening tells when newer map data exists.
 */
public class ActivityHereSetting extends AppCompatActivity {
	private static final String LOG_TAG = "ActivityHereSetting";

	Context mContext;
	/**
	 * Reads go through this store; writes go through the tools helpers.
	 */
	SharedPreferences mPrefs;
	RadioGroup rgVehicletype;
	EditText etWeight;
	EditText etLength;
	EditText etWidth;
	EditText etHeight;
	EditText etMaxspeed;
	ProgressBar pbDimensions;

	/**
	 * Called by TaskTruckDimensionsAsync when the dimension request has finished.
	 */
	public interface DimCallback {
		void onTaskDone();
	}

	/**
	 * Called by TaskTruckUpdateAsync when the dimension update has finished.
	 */
	public interface UpDimCallback {
		void onUpTaskDone();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
		setContentView(R.layout.activity_heresetting);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rgVehicletype = (RadioGroup) findViewById(R.id.rg_vehicletype);
		etWeight = (EditText) findViewById(R.id.et_truckweight);
		etLength = (EditText) findViewById(R.id.et_trucklength);
		etWidth = (EditText) findViewById(R.id.et_truckwidth);
		etHeight = (EditText) findViewById(R.id.et_truckheight);
		etMaxspeed = (EditText) findViewById(R.id.et_truckmaxspeed);
		pbDimensions = (ProgressBar) findViewById(R.id.pb_heresetting);

		// The listener is set before loadPreferences so that its check() calls also switch the
		// fields. A check() that leaves the selection unchanged fires no change event, which is
		// why loadPreferences sets the state explicitly afterwards.
		rgVehicletype.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Only a truck has editable limits; for a car or bike all five fields, speed
				// included, are disabled.
				setDimensionsEnabled(checkedId == R.id.rb_truck);
			}
		});
		loadPreferences();

		((Button) findViewById(R.id.btn_savedimensions)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSettings();
			}
		});

		((Button) findViewById(R.id.btn_offlinemaps)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, ActivityHereMapLoader.class));
			}
		});

		// Offline, the request is skipped and the fields keep the stored or default values.
		if (tools.IsInternet(mContext)) {
			getTruckDimensions();
		}
		// Runs on every opening, whether online or not.
		new CheckMapUpdate().mapUpdateAvailable(this);
	}

	/**
	 * Shows the stored values, with the defaults the navigation screens use when none are stored.
	 */
	private void loadPreferences() {
		// Any stored value other than CAR or BIKE selects the truck button, and so does the TRUCK
		// default when nothing is stored.
		switch (mPrefs.getInt("PREF_MAPVEHICLETYPE", StatDef.TRUCK)) {
			case StatDef.CAR:
				rgVehicletype.check(R.id.rb_car);
				break;
			case StatDef.BIKE:
				rgVehicletype.check(R.id.rb_bike);
				break;
			default:
				rgVehicletype.check(R.id.rb_truck);
				break;
		}
		showDimensions();
		etMaxspeed.setText(mPrefs.getString(StatDef.PREF_MAPTRUCKMAXSPEED, "80"));
		setDimensionsEnabled(rgVehicletype.getCheckedRadioButtonId() == R.id.rb_truck);
	}

	/**
	 * Max speed is left untouched, so the refresh after the server request changes only the four
	 * size fields.
	 */
	private void showDimensions() {
		etWeight.setText(mPrefs.getString(StatDef.PREF_MAPTRUCKWEIGHT, "3.5"));
		etLength.setText(mPrefs.getString(StatDef.PREF_MAPTRUCKLENGTH, "5"));
		etWidth.setText(mPrefs.getString(StatDef.PREF_MAPTRUCKWIDTH, "1.8"));
		etHeight.setText(mPrefs.getString(StatDef.PREF_MAPTRUCKHEIGHT, "2"));
	}

	/**
	 * Max speed is switched together with the sizes, although it is not sent to the server.
	 */
	private void setDimensionsEnabled(boolean enabled) {
		etWeight.setEnabled(enabled);
		etLength.setEnabled(enabled);
		etWidth.setEnabled(enabled);
		etHeight.setEnabled(enabled);
		etMaxspeed.setEnabled(enabled);
	}

	/**
	 * Requests this user's vehicle record; TaskTruckDimensionsAsync stores valid server values,
	 * which are then shown.
	 */
	public void getTruckDimensions() {
		// The routine name is taken from StatDef.pgFunction at the GPSB_STUDIO_VEHICLES_FILTER
		// index; the stored personid fills p_userid and vehicleid fills p_vehicleid.
		String request = String.format("<_routines><_routine><_name>%s</_name><_arguments><p_userid>%s</p_userid><p_vehicleid>%s</p_vehicleid></_arguments></_routine><_compression>2</_compression></_routines>",
				StatDef.pgFunction[StatDef.GPSB_STUDIO_VEHICLES_FILTER],
				tools.LoadProjectPreferences(mContext, "personid"),
				tools.LoadProjectPreferences(mContext, "vehicleid"));
		String url = new QueryBuilder().CreateWSRequest(tools.getUrlbyosversion(mContext).concat("ExecuteReturnSet?value="),
				request, 1, tools.LoadProjectPreferences(mContext, "token"));
		// Shown before execute and hidden only in onTaskDone.
		pbDimensions.setVisibility(View.VISIBLE);
		new TaskTruckDimensionsAsync(new DimCallback() {
			@Override
			public void onTaskDone() {
				pbDimensions.setVisibility(View.GONE);
				showDimensions();
			}
		}, mContext).execute(url);
	}

	/**
	 * Stores the vehicle type; for a truck the dimensions must be within the ranges that
	 * TaskTruckDimensionsAsync accepts (weight 3.5 to 100.1, length 5 to 24, width 1.79 to 2.6,
	 * height 2 to 5) and the speed above 0, else nothing more is stored.
	 */
	private void saveSettings() {
		// Anything other than the car or bike button, including no selection (-1), counts as a
		// truck.
		int checked = rgVehicletype.getCheckedRadioButtonId();
		int vehicletype = checked == R.id.rb_car ? StatDef.CAR : (checked == R.id.rb_bike ? StatDef.BIKE : StatDef.TRUCK);
		// The type is stored before validation, so an invalid truck entry still leaves truck as
		// the stored type.
		tools.SaveIntPreferences(mContext, "PREF_MAPVEHICLETYPE", vehicletype);
		if (vehicletype != StatDef.TRUCK) {
			finish();
			return;
		}

		// The strings are trimmed and later stored as typed, not as parsed floats, so "3.50" stays
		// "3.50".
		String weightString = etWeight.getText().toString().trim();
		String lengthString = etLength.getText().toString().trim();
		String widthString = etWidth.getText().toString().trim();
		String heightString = etHeight.getText().toString().trim();
		String maxspeedString = etMaxspeed.getText().toString().trim();
		boolean problem;
		try {
			// Float.valueOf throws NumberFormatException on empty or non-numeric text such as ""
			// or "3,5", which sets problem.
			float weight = Float.valueOf(weightString);
			float lengt = Float.valueOf(lengthString);
			float width = Float.valueOf(widthString);
			float height = Float.valueOf(heightString);
			float maxspeed = Float.valueOf(maxspeedString);
			// Example: weight 3.5, length 12, width 2.55, height 4 and speed 90 pass. Width 1.78
			// or speed 0 fails. "NaN" parses but fails every comparison.
			problem = !(weight >= 3.5F && weight <= 100.1F && lengt >= 5 && lengt <= 24 && width >= 1.79F && width <= 2.6F
					&& height >= 2 && height <= 5 && maxspeed > 0);
		} catch (NumberFormatException e) {
			problem = true;
		}
		// On failure nothing beyond the type is stored, and the screen stays open so the values
		// can be corrected.
		if (problem) {
			Toast.makeText(mContext, getResources().getString(R.string.invaliddimensions), Toast.LENGTH_LONG).show();
			return;
		}

		tools.SavePreferences(mContext, StatDef.PREF_MAPTRUCKWEIGHT, weightString);
		tools.SavePreferences(mContext, StatDef.PREF_MAPTRUCKLENGTH, lengthString);
		tools.SavePreferences(mContext, StatDef.PREF_MAPTRUCKWIDTH, widthString);
		tools.SavePreferences(mContext, StatDef.PREF_MAPTRUCKHEIGHT, heightString);
		tools.SavePreferences(mContext, StatDef.PREF_MAPTRUCKMAXSPEED, maxspeedString);

		// Offline, the values are kept only on the device and the server copy is not updated.
		if (!tools.IsInternet(mContext)) {
			finish();
			return;
		}
		// Sends the trimmed strings as typed; max speed is not part of the request.
		String request = String.format("<_routines><_routine><_name>%s</_name><_arguments><p_userid>%s</p_userid><p_vehicleid>%s</p_vehicleid><p_weight>%s</p_weight><p_length>%s</p_length><p_width>%s</p_width><p_height>%s</p_height></_arguments></_routine><_compression>2</_compression></_routines>",
				StatDef.pgFunction[StatDef.GPSB_STUDIO_VEHICLE_DIMENSIONS_UPDATE],
				tools.LoadProjectPreferences(mContext, "personid"),
				tools.LoadProjectPreferences(mContext, "vehicleid"),
				weightString, lengthString, widthString, heightString);
		String url = new QueryBuilder().CreateWSRequest(tools.getUrlbyosversion(mContext).concat("ExecuteScalar?value="),
				request, 1, tools.LoadProjectPreferences(mContext, "token"));
		pbDimensions.setVisibility(View.VISIBLE);
		// finish waits for this callback, so the screen closes only once the update task reports
		// back.
		new TaskTruckUpdateAsync(new UpDimCallback() {
			@Override
			public void onUpTaskDone() {
				pbDimensions.setVisibility(View.GONE);
				finish();
			}
		}, mContext).execute(url);
	}
}
