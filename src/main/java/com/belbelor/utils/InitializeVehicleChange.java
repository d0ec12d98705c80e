/*
 * Responds to a broadcast by reloading the task list and the unit messages, then resetting the
 * driven distance, driven time and today's work time to zero.
 */
package com.belbelor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belbelor.object.GetAllMessage;
import com.belbelor.object.GetAllTask;

public class InitializeVehicleChange extends BroadcastReceiver {

	private static final String LOG_TAG = "InitializeVehicleChange";
	public static final boolean DEBUG = false;
	

	
	@Override
	public void onReceive(Context context, Intent intent) {

			GetAllTask gat = new GetAllTask();
			gat.checkListTask1(context,2);
			GetAllMessage gam = new GetAllMessage();
			gam.GetUnitMessage(context);
			// The counters are stored as strings, and the two time values use the "0:00" form.
			tools.SaveProjectPreferences(context, "TOTALDRIVEN", "0");
			tools.SaveProjectPreferences(context, "TOTALTIMEDRIVEN", "0:00");
			tools.SaveProjectPreferences(context, "TODAYWORKTIME", "0:00");
			
	}
}
