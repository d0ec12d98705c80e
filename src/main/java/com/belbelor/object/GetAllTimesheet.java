/*
 * Looks up a person's display name in the local person table, refreshes that table from a web
 * service, and computes the start of today in seconds. checkListPerson builds an XML routine
 * request carrying the company id, turns it and the stored token into a URL with QueryBuilder, and
 * starts ListPersonAsyncTask. The task downloads and parses the JSON on a background thread, and
 * onPostExecute then replaces the stored persons on the main thread. The parse writes the
 * enclosing instance's map, jObj, jResult and person fields, so tasks started from one instance
 * share them.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.belbelor.activity.ActivityDisplay;
import com.belbelor.activity.ActivityDoubleListDisplay;
import com.belbelor.activity.ActivitytypeDisplay;
import com.belbelor.activity.PersonDisplay;
import com.belbelor.activity.TimesheetDisplay;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllTimesheet {
	private static final boolean DEBUG = false;
	private static final String LOG_TAG = "GetAllTimesheet";
	
	Context context;
	Cursor cursorActivity;
	Cursor cursorActivitytype;
	Cursor cursorPerson;
	Cursor cursorTimesheet;
	private SharedPreferences mPrefs;
	String map, where;
	JSONArray jResult = null;
	JSONObject jObj = null;
	Person person = new Person();
	private List<TimesheetDisplay> timesheet1 = new ArrayList<TimesheetDisplay>();
	private ArrayList<TimesheetDisplay> timesheetperson = new ArrayList<TimesheetDisplay>();
	private ArrayList<ActivitytypeDisplay> atypelist = new ArrayList<ActivitytypeDisplay>();
	private ArrayList<ActivityDisplay> alist = new ArrayList<ActivityDisplay>();
	private ArrayList<ActivityDoubleListDisplay> adlist = new ArrayList<ActivityDoubleListDisplay>();
	List<PersonDisplay> availableperson = new ArrayList<PersonDisplay>();
	int terminator;

	private String mDateTimeNow, mCurrentMidnightTime;
	private Long mMidnightTime;
	private boolean personisindash = false;
	String[] selectionArgsActivitytype;
	private String mVehicleId;

	/**
	 * Builds a name from the person rows whose personid matches; if several match, the last one
	 * wins, and null is returned when none match. For first name "Ann" and last name "Lee", the
	 * default gives "A.Lee", format 2 gives "Ann Lee" and format 1 puts each part on its own line.
	 */
	public String getAllPersonByID(final Context context, String personID, int personFormat) {
		String personname = null;
		String[] projectionPerson = { "_id", "personid", "personfirstname", "personlastname" };
		this.context = context;
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String[] selectionArgsPerson = { personID };
		cursorPerson = context.getContentResolver().query(
				BelbeLorContentProvider.CONTENT_URI_PERSON, projectionPerson,
				"personid =?", selectionArgsPerson, null);
		if (cursorPerson.getCount() > 0) {
			while (cursorPerson.moveToNext()) {
				String personfirstname = cursorPerson.getString(cursorPerson
						.getColumnIndex("personfirstname"));		
				String lastname = cursorPerson.getString(cursorPerson
						.getColumnIndex("personlastname"));
				// 1: first and last name on two lines, 2: full name, otherwise: initial and last name
				if (personfirstname == null) personfirstname = "";
				// An empty or null first name leaves only the last name in the default format,
				// with no initial or dot.
				personname = personfirstname.isEmpty() ? lastname : personfirstname.charAt(0) + "." + lastname;
				if (personFormat == 1) {
					personname = personfirstname + System.getProperty("line.separator") + lastname;
				} else if (personFormat == 2) {
					personname = personfirstname.concat(" " + lastname);
				}
			}
		}
		cursorPerson.close();
		return personname;
	}

	/**
	 * Returns at once; the person table changes only later, when the task finishes.
	 */
	public void checkListPerson(final Context mycontext, int TOTALVISIBLE) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mycontext);
		String token = tools
                .LoadProjectPreferences(mycontext, "token");
		String companyid = tools
                .LoadProjectPreferences(mycontext, "companyid");


		// The server function is named by StatDef.pgFunction[16], and the same name is the key of
		// the JSON array that doInBackground reads back.
		String postbody = "<_routines>" + "<_routine>"
				+ "<_name>" + StatDef.pgFunction[16]
				+ "</_name>" + "<_arguments>" + "<p_companyid >" + companyid
                + "</p_companyid >" + "</_arguments>" + "<_options>"
				+ "<_fromCache>0</_fromCache>"
				+ "<_writeSchema>0</_writeSchema>" + "</_options>"
				+ "</_routine>"
				+ "<_parallelExecution>0</_parallelExecution>"
				+ "<_returnType>json</_returnType>"
				+ "<_compression>2</_compression>"
				+ "</_routines>";
		
		String geturl1 = tools.getUrlbyosversion(mycontext)
              .concat("ExecuteReturnSet?value=");
		// QueryBuilder combines the base URL, the request body and the token into the single URL
		// that the task fetches.
		String geturl = new QueryBuilder().CreateWSRequest(geturl1, postbody,
				1, token);
		new ListPersonAsyncTask(mycontext).execute(geturl);
	}

	private class ListPersonAsyncTask extends AsyncTask<String, Void, String> {
		private Context myCtx;

		List<ContentValues> mValuePersonList = null;
		ContentValues[] mValuePersonArray;

		public ListPersonAsyncTask(Context context) {
			this.myCtx = context;
		}

		@Override
        protected String doInBackground(String... content) {
			try {
				// Any exception from the download, the JSON parse or a missing key makes this
				// return null, which onPostExecute treats as failure.
				map = ConnectClient.GetJasonData(content[0]);
				jObj = new JSONObject(map);
				jResult = jObj.getJSONArray(StatDef.pgFunction[16]);
				mValuePersonList = new ArrayList<ContentValues>();
				mValuePersonArray = new ContentValues[jResult.length()];

				for (int y = 0; y < jResult.length(); y++) {

					JSONObject c = jResult.getJSONObject(y);
					PersonDisplay personDisplay = new PersonDisplay();
					personDisplay.setPersonid(c
							.getString("personid"));
					personDisplay.setPersonfirstname(c
							.getString("firstname"));
					personDisplay.setPersonlastname(c
							.getString("lastname"));

					person.addItem(personDisplay);
					ContentValues values = new ContentValues();
					// These keys are the column names handed to the person provider's bulkInsert.
					values.put("PERSONID",
							personDisplay.getPersonid());
					values.put("PERSONFIRSTNAME",
							personDisplay.getPersonfirstname());
					values.put("PERSONLASTNAME",
							personDisplay.getPersonlastname());
					mValuePersonList.add(values);
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			return map;
		}

		@Override
        protected void onPostExecute(String result) {
			// If the download or parsing failed, the result is null and nothing is changed, so the
			// stored persons are kept.
			try {
				if (result == null) return;
				// bulkInsert takes an array, so the list is copied into one; an empty server array
				// still clears the table, because the delete runs first.
				ContentValues[] mValuePersonArray = new ContentValues[mValuePersonList
						.size()];
				mValuePersonList.toArray(mValuePersonArray);
				myCtx.getContentResolver().delete(
						BelbeLorContentProvider.CONTENT_URI_PERSON, null, null);
				myCtx.getContentResolver().bulkInsert(
						BelbeLorContentProvider.CONTENT_URI_PERSON,
						mValuePersonArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Returns local midnight of today in the default time zone, as Unix seconds; called at 14:30,
	 * it gives the timestamp of 00:00 that same day, with the milliseconds divided by 1000.
	 */
	public long getMidnightTime() {
		Calendar myCalendar = new GregorianCalendar();
		myCalendar.setTime(new Date());
		myCalendar.set(Calendar.HOUR_OF_DAY, 0);
		myCalendar.set(Calendar.MINUTE, 0);
		myCalendar.set(Calendar.SECOND, 0);
		myCalendar.set(Calendar.MILLISECOND, 0);

		Date midnight = myCalendar.getTime();
        return midnight.getTime() / 1000;
	}

}
