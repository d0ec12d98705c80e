/*
 * Keeps the local activity and timesheet tables in step with a web service and answers lookups on
 * them. checkListActivity and checkActivityHistory each build an XML routine request, turn it into
 * a URL with the stored token and start a background task. Each task parses the JSON array keyed
 * by the routine's name into ContentValues, and its onPostExecute deletes the target table and
 * bulk-inserts the new rows. The other methods read the stored tables: the visible activities, one
 * activity's name or existence, and a person's current open activity. Both tasks write the shared
 * fields map, jObj and jResult of the enclosing instance.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.belbelor.activity.TimesheetDisplay;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.model.Activityts3Display;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllTimesheet3 {
	private static final String LOG_TAG = "GetAllTimesheet3";
	
	Context context;
	private SharedPreferences mPrefs;
	String map;
	JSONArray jResult = null;
	JSONObject jObj = null;
	
	/**
	 * Columns read from the activity table by getAllActivityts3, getActivityByID and
	 * existActivityByID.
	 */
	String[] projection = { "activityid", "activity", "standardvisible", "colorcode", "sequencenumber", "categoryid" };
	String[] projectiontimesheet = { "_id", "activityid", "personid", "stopdate" };
	
	public void checkListActivity(final Context mycontext, int TOTALVISIBLE) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mycontext);
		String token  = tools.LoadProjectPreferences(mycontext, "token");
		tools.LoadProjectPreferences(mycontext, "personid");
		// The default locale's language code, such as "en", is sent as p_languageid; the other
		// arguments go out empty.
		String languageid = Locale.getDefault().getLanguage();

		String postbody = "<_routines>"
				+ "<_routine>"
				+ "<_name>"
				+ StatDef.pgFunction[64]
				+ "</_name>"
				+ "<_arguments>"
				+ "<p_companyactivityid></p_companyactivityid>"
				+ "<p_activityid></p_activityid>"
				+ "<p_colorcode></p_colorcode>"
				+ "<p_mutatedbyid></p_mutatedbyid>"
				+ "<p_languageid>"+languageid+"</p_languageid>"
				+ "<p_offset></p_offset>"
				+ "<p_limit></p_limit>"
                + "<s_personid></s_personid>"

				+ "</_arguments>" + "<_options>"
				+ "<_fromCache>0</_fromCache>"
				+ "<_writeSchema>0</_writeSchema>" + "</_options>"
				+ "</_routine>"
				+ "<_parallelExecution>0</_parallelExecution>"
				+ "<_returnType>json</_returnType>"
				+ "<_compression>2</_compression>"
				+ "</_routines>";

		String geturl1 = tools.getUrlbyosversion(mycontext).concat("ExecuteReturnSet?value=");
		String geturl = "";
		geturl = new QueryBuilder().CreateWSRequest(geturl1, postbody, 1,
				token);
		// Starts the download and returns at once; the activity table is replaced only when the
		// task ends.
		new ListActivityAsyncTask(mycontext).execute(geturl);
	}

	private class ListActivityAsyncTask extends AsyncTask<String, Void, String> {
		/**
		 * Collects the activities parsed in one run of this task.
		 */
		private ArrayList<Activityts3Display> actlist = new ArrayList<Activityts3Display>();

		private Context myCtx;

		List<ContentValues> mValueActivyList = null;
		ContentValues[] mValueActivityArray;

		public ListActivityAsyncTask(Context context) {
			this.myCtx = context;
		}

		@Override
        protected String doInBackground(String... content) {
			try {
				// On any failure the list is set to null and null is returned, so onPostExecute
				// stores nothing.
				map = ConnectClient.GetJasonData(content[0]);
				jObj = new JSONObject(map);
				jResult = jObj.getJSONArray(StatDef.pgFunction[64]);
				mValueActivyList = new ArrayList<ContentValues>();
				mValueActivityArray = new ContentValues[jResult.length()];

				for (int y = 0; y < jResult.length(); y++) {
					JSONObject c = jResult.getJSONObject(y);
					// Storing each json item in variable
					Activityts3Display activityts3Display = new Activityts3Display();

					// getInt needs a numeric activityid; a missing key in any item throws and
					// aborts the whole parse, so no row from that response is stored.
					activityts3Display.setActivityid(c.getInt("activityid"));
					activityts3Display.setActivity(c.getString("activity"));
					
					actlist.add(activityts3Display);

					ContentValues values = new ContentValues();
					values.put("ACTIVITYTS3_ID", activityts3Display.getActivityid());
					values.put("ACTIVITYTS3", activityts3Display.getActivity());
					// Only the id and the name are read from each item, so every row is stored as
					// standard-visible with color code, sequence number and category 0.
					values.put("ACTIVITYTS3_STANDARDVISIBLE", true);
                    values.put("ACTIVITYTS3_COLORCODE",
                            0);
                    values.put(
                            "ACTIVITYTS3_SEQUENCENUMBER",
                            0);
                    values.put("ACTIVITYTS3_CATEGORYID",
                            0);
					mValueActivyList.add(values);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mValueActivyList = null;
				return null;
			}
			return map;
		}

		@Override
        protected void onPostExecute(String result) {
			try {
				// If the download or parsing failed, the null list throws here
				// before delete runs, and the old activities stay in place.
				ContentValues[] mValueActivyArray = new ContentValues[mValueActivyList
						.size()];
				mValueActivyList.toArray(mValueActivyArray);

				myCtx.getContentResolver().delete(
						BelbeLorContentProviderSecond.CONTENT_URI_ACTIVITYTS3, null,
						null);
				myCtx.getContentResolver().bulkInsert(
						BelbeLorContentProviderSecond.CONTENT_URI_ACTIVITYTS3, mValueActivyArray);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs whether or not the replacement succeeded, so it reads whatever the table now
			// holds.
			getAllActivityts3(myCtx);
		}

	}
	
	/**
	 * Returns the activities whose standardvisible equals "1", ordered by activityid ascending, or
	 * an empty list when none are stored.
	 */
	public ArrayList<Activityts3Display> getAllActivityts3(final Context context) {
		ArrayList<Activityts3Display> activitytlist = new ArrayList<Activityts3Display>();
		String[] selectArgs = { "1" };
		Cursor cursorActivity = context.getContentResolver().query(
				BelbeLorContentProviderSecond.CONTENT_URI_ACTIVITYTS3, projection,
				"standardvisible =? ", selectArgs,
				"activityid ASC");

		if (cursorActivity.getCount() > 0) {
			while (cursorActivity.moveToNext()) {
				int activityid = cursorActivity
						.getInt(cursorActivity
								.getColumnIndex("activityid"));
				String activityname = cursorActivity
						.getString(cursorActivity
										.getColumnIndex("activity"));
				Activityts3Display displayActivity = new Activityts3Display();
				displayActivity.setActivityid(activityid);
				displayActivity.setActivity(activityname);
				// activity 23 is left out of the list
				if (activityid != 23) {
                    activitytlist.add(displayActivity);
                }
			}
		}
		cursorActivity.close();
		return activitytlist;
	}

    /**
     * Asks the server for this person's activity history from the start of the previous day on,
     * then replaces the local timesheet table with the result in the background.
     */
    public void checkActivityHistory(final Context context){
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token  = tools.LoadProjectPreferences(context, "token");
        String personid = tools.LoadProjectPreferences(context, "personid");
        // start of the previous day
        long adjustedtime = tools.getMidnightTime()*1000L - 86400000L;
        long lnow = System.currentTimeMillis();
        String strnow = Long.toString(lnow);
        tools.timeStampTZ(strnow);
        // tools.timeStampTZ converts that millisecond value into the string sent as p_startdate.
        String opendate =  tools.timeStampTZ(Long.toString(adjustedtime));
        // Only the person and the start date filter the request; every other argument is sent as
        // the literal text null.
        String postbody = "<_routines>"
                + "<_routine>"
                + "<_name>"
                + StatDef.pgFunction[62]
                + "</_name>"
                + "<_arguments>"
                + "<p_activityhistoryid>null</p_activityhistoryid>"
                + "<p_activityid>null</p_activityid>"
                + "<p_personid>" + personid + "</p_personid>"
                +"<p_vehicleid>null</p_vehicleid>"
                + "<p_startdate>" + opendate + "</p_startdate>"
                + "<p_stopdate>null</p_stopdate>"
                + "<p_datereceived>null</p_datereceived>"
                + "<p_startlongitude>null</p_startlongitude>"
                + "<p_stoplongitude>null</p_stoplongitude>"
                + "<p_startlatitude>null</p_startlatitude>"
                + "<p_stoplatitude>null</p_stoplatitude>"
                + "<p_startaddress>null</p_startaddress>"
                + "<p_stopaddress>null</p_stopaddress>"
                + "<p_startlocation>null</p_startlocation>"
                + "<p_stoplocation>null</p_stoplocation>"
                + "<p_isprocessed>null</p_isprocessed>"
                + "<p_taskid>null</p_taskid>"
                + "<p_extravariable>null</p_extravariable>"
                + "<p_offset></p_offset>"
                + "<p_limit></p_limit>"
                + "</_arguments>"
                + "<_options>"
                + "<_fromCache>0</_fromCache>"
                + "<_writeSchema>0</_writeSchema>"
                + "</_options>"
                + "</_routine>"
                + "<_parallelExecution>0</_parallelExecution>"
                + "<_returnType>json</_returnType>"
                + "<_compression>2</_compression>"
                + "</_routines>";
        String geturl1 = tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value=");
        String geturl = new QueryBuilder().CreateWSRequest(geturl1, postbody, 1, token);

        new ListActivityHistoryAsyncTask(context).execute(geturl);
    }

    private class ListActivityHistoryAsyncTask extends AsyncTask<String, Void, String> {
        private ArrayList<TimesheetDisplay> tslist = new ArrayList<TimesheetDisplay>();

        private Context myCtx;

        List<ContentValues> mValueTsList = null;
        ContentValues[] mValueTsArray;

        public ListActivityHistoryAsyncTask(Context context) {
            this.myCtx = context;
        }

        @Override
        protected String doInBackground(String... content) {
            try {
                // The same failure path as the activity task: the list becomes null and null is
                // returned.
                map = ConnectClient.GetJasonData(content[0]);
                jObj = new JSONObject(map);
                jResult = jObj.getJSONArray(StatDef.pgFunction[62]);
                mValueTsList = new ArrayList<ContentValues>();
                mValueTsArray = new ContentValues[jResult.length()];

                for (int y = 0; y < jResult.length(); y++) {
                    JSONObject c = jResult.getJSONObject(y);
                    // Storing each json item in variable
                    TimesheetDisplay timesheetDisplay = new TimesheetDisplay();

                    // Every item must hold all six keys. On Android, getString turns a JSON null
                    // into the text "null", so an entry without a stop date is stored with
                    // stopdate "null", which getLastActivityidBypersonid matches.
                    timesheetDisplay.setActivityid(c.getInt("activityid"));
                    timesheetDisplay.setPersonid(c.getString("personid"));
                    timesheetDisplay.setStartdate(c.getString("startdate"));
                    timesheetDisplay.setStopdate(c.getString("stopdate"));
                    timesheetDisplay.setVehicleid(c.getString("vehicleid"));
                    timesheetDisplay.setVehiclename(c.getString("vehiclename"));

                    ContentValues values = new ContentValues();
                    values.put("TIMESHEET_ACTIVITYID", timesheetDisplay.getActivityid());
                    values.put("TIMESHEET_PERSONID", timesheetDisplay.getPersonid());
                    values.put("TIMESHEET_STARTDATE", timesheetDisplay.getStartdate());
                    values.put("TIMESHEET_STOPDATE", timesheetDisplay.getStopdate());
                    values.put("TIMESHEET_VEHICLEID", timesheetDisplay.getVehicleid());
                    values.put("TIMESHEET_VEHICLENAME", timesheetDisplay.getVehiclename());
                    mValueTsList.add(values);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mValueTsList = null;
                return null;
            }
            return map;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // After a failure mValueTsList is null, so size() throws before the delete runs,
                // the exception is caught, and the old timesheet rows stay.
                ContentValues[] mValueTsArray = new ContentValues[mValueTsList
                        .size()];
                mValueTsList.toArray(mValueTsArray);

                // The delete has no selection, so on success the table is cleared before it is
                // filled with the rows fetched for this one person.
                myCtx.getContentResolver().delete(
                        BelbeLorContentProvider.CONTENT_URI_TIMESHEET, null,
                        null);
                myCtx.getContentResolver().bulkInsert(
                        BelbeLorContentProvider.CONTENT_URI_TIMESHEET, mValueTsArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Returns the activity of the person's newest entry that has no stop date, but only if no
     * entry starts later; otherwise it returns 0. The result is also saved as WKACTIVITYID.
     * Example: an open entry with activity 5 and startdate 1000, and a newest entry with startdate
     * 2000, give 2000 > 1000 and so 0. If the open entry is itself the newest, both dates are
     * equal and 5 is kept.
     */
    public int getLastActivityidBypersonid(Context context, String startPersonID) {
        int activityid = 0;
        long stopDate=0,startDate=0;
        String[] projectionlastactiontype = { "_id",
                "activityid",
                "personid",
                "stopdate",
                "startdate"
        };
        // Last activity without stopdate.
        String[] selectArgsActivitytype = {startPersonID, "null"};
        Cursor cursorTimesheet = context.getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_TIMESHEET, projectionlastactiontype, "personid =? AND stopdate =?", selectArgsActivitytype, "startdate DESC LIMIT 1");
        if (cursorTimesheet.getCount() > 0) {
            while (cursorTimesheet.moveToNext()) {
                activityid = cursorTimesheet.getInt(cursorTimesheet.getColumnIndex("activityid"));
                startDate = cursorTimesheet.getLong(cursorTimesheet.getColumnIndex("startdate"));
            }
        }
        // Latest entry of any kind; if it is newer, the open activity is not current.
        String[] selectArgs = {startPersonID};
        cursorTimesheet.close();
        // The first cursor is closed before the variable is reused for the second query.
        cursorTimesheet = context.getContentResolver().query(
                BelbeLorContentProvider.CONTENT_URI_TIMESHEET, projectionlastactiontype, "personid =? ", selectArgs, "startdate DESC LIMIT 1");
        if (cursorTimesheet.getCount() > 0) {
            while (cursorTimesheet.moveToNext()) {
                stopDate = cursorTimesheet.getLong(cursorTimesheet.getColumnIndex("startdate"));
            }
        }
        // With no open entry, startDate stays 0, so any stored entry for the person forces the
        // result to 0.
        if (stopDate > startDate) activityid = 0;

        // Saved even when the result is 0, so the stored preference always matches the last
        // computed value.
        tools.SaveIntProjectPreferences(context, "WKACTIVITYID", activityid);

        cursorTimesheet.close();

        return activityid;
    }

	/**
	 * Returns the stored name for the id, or an empty string when the id is not in the table; if
	 * several rows match, the last one read wins.
	 */
	public String getActivityByID(final Context context, int activityid) {
		String activityname = "";
		String[] selectArgs = { String.valueOf(activityid) };
		Cursor cursorActivity = context.getContentResolver().query(
				BelbeLorContentProviderSecond.CONTENT_URI_ACTIVITYTS3, projection,
				"activityid =? ", selectArgs,
				"activityid ASC");
		if (cursorActivity.getCount() > 0) {
			while (cursorActivity.moveToNext()) {
				activityname = cursorActivity
						.getString(cursorActivity
								.getColumnIndex("activity"));
			}
		}
		cursorActivity.close();
		return activityname;
	}
	
	/**
	 * True when at least one activity row has this id, whether or not it is standard-visible.
	 */
	public boolean existActivityByID(final Context context, int activityid) {
		String[] selectArgs = { String.valueOf(activityid) };
		Cursor cursorActivity = context.getContentResolver().query(
				BelbeLorContentProviderSecond.CONTENT_URI_ACTIVITYTS3, projection,
				"activityid =? ", selectArgs,
				"activityid ASC");
		boolean existactivityid =  false;
		if (cursorActivity.getCount() > 0) {
			existactivityid =  true;
		}
		cursorActivity.close();
		return existactivityid;
	}

}
