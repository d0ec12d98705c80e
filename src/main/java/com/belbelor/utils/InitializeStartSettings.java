/*
 * Seeds startup preferences. Seven queue flags in the project preferences are forced to true on
 * every call, while the login, packaging, assets and task-day settings are written only when
 * reading them throws.
 */
package com.belbelor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class InitializeStartSettings {
	
	private static final String LOG_TAG = "Inizialize";
	public static final boolean DEBUG = false;

	public static void SetValue(Context ctx) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);

		
		// These flags are set unconditionally, so any value stored before this call is
		// overwritten.
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUESTATUSTASK", true);
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEINSMSG", true);
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUESTATUSMSG", true);
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEMAIL", true);
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEINSTSHEET", true);
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEINSPACKAGEHISTORY", true);
		tools.SaveBooleanProjectPreferences(ctx, "FLAGQUEUEINSASSETHISTORY", true);

		/*
			A default is saved only when the stored value cannot be read
		 */
		try {
			// The loaded value is discarded; the call serves only to reach the catch when the read
			// fails.
			boolean partialpreference = tools.LoadBooleanProjectPreferences(ctx, "NEED_LOGIN");
		}catch (Exception ex){
			tools.SaveBooleanProjectPreferences(ctx, "NEED_LOGIN", false);
		}

		/*–- PACKAGING –-*/
		try {
			boolean packaging = tools.LoadBooleanProjectPreferences(ctx, "PACKAGINGENABLED");
		}catch (Exception ex){
			tools.SaveBooleanProjectPreferences(ctx, "PACKAGINGENABLED", false);
		}

		/*–- ASSETS –-*/
		try {
			boolean assets= tools.LoadBooleanProjectPreferences(ctx, "ASSETSENABLED");
		}catch (Exception ex){
			tools.SaveBooleanProjectPreferences(ctx, "ASSETSENABLED", false);
		}

		try {
			// SharedPreferences.getBoolean returns the default for a missing key and throws
			// ClassCastException only when the key holds a non-boolean value, so each catch in
			// this group runs only in that case. This one writes true, unlike the two below.
			boolean remember= prefs.getBoolean("PREF_REMEMBER_LOGIN", false);
		}catch (Exception ex){
			tools.SaveBooleanPreferences(ctx, "PREF_REMEMBER_LOGIN", true);
		}

		/*–- TASK YESTERDAY –-*/
		try {
			boolean taskyesterday= prefs.getBoolean("PREF_TASK_YESTERDAY", false);
		}catch (Exception ex){
			tools.SaveBooleanPreferences(ctx, "PREF_TASK_YESTERDAY", false);
		}

		/*–- TASK TOMORROW  –-*/
		try {
			boolean tasktomorrow= prefs.getBoolean("PREF_TASK_TOMORROW", false);
		}catch (Exception ex){
			tools.SaveBooleanPreferences(ctx, "PREF_TASK_TOMORROW", false);
		}


    }
	
	

	
	
}
