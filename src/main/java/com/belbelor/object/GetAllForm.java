/*
 * Fetches form item definitions from a web service and reads stored items back for a given form
 * and task. GetFormItemsByformid asks by form id through routine pgFunction[59] and runs
 * FormItemList. GetFormItemsByvehicleid asks by vehicle and date window through pgFunction[60] and
 * runs FormItemListByvehicleid. Only the vehicle path replaces the local form table; the form-id
 * path just fills the in-memory lists. getFormitemdByFormandtaskId reads that table through the
 * second content provider. Both tasks write the shared fields formitem, jObj, jResult,
 * formitemlist and mValueFormList from background threads, so running them concurrently on one
 * instance mixes their state.
 */
package com.belbelor.object;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belbelor.activity.FormItemDisplay;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ConnectClient;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllForm {
	/**
	 * Raw response of the last fetch, returned by both tasks whether or not parsing succeeded.
	 */
	String formitem;
	private static final String LOG_TAG = "GetAllForm";
	private SharedPreferences mPrefs;
	JSONArray jResult = null;
	JSONObject jObj = null;
	/**
	 * Shared row buffer. FormItemListByvehicleid clears it before parsing, while FormItemList
	 * appends to it without clearing, so rows build up across form-id fetches.
	 */
	List<ContentValues> mValueFormList = new ArrayList<ContentValues>();
	ArrayList<FormItemDisplay> formitemlist = new ArrayList<FormItemDisplay>();

	/**
	 * Only p_formid carries a value; the other filters are sent empty or as the text null. Parsing
	 * happens later on a background thread.
	 */
	public void GetFormItemsByformid(Context context, int formID) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String key = tools.LoadProjectPreferences(context, "token");
		String msg = "<_routines>"
				+ "<_routine>"
				+ "<_name>" + StatDef.pgFunction[59] + "</_name>"
				+ "<_arguments>" 
				+ "<p_formitemid></p_formitemid>" 
				+ "<p_formid>" + formID + "</p_formid>" 
				+ "<p_itemname></p_itemname>" 
				+ "<p_itemid></p_itemid>" 
				+ "<p_itemtypeid></p_itemtypeid>" 
				+ "<p_active>null</p_active>"
				+ "<p_measurement></p_measurement>" 
				+ "<p_mandatory>null</p_mandatory>" 
				+ "<p_decimals>null</p_decimals>" 
				+ "<p_maxcharacters></p_maxcharacters>" 
				+ "<p_offset></p_offset>" 
				+ "<p_limit></p_limit>" 
				+ "</_arguments>"
				+ "</_routine>" 
				+ "<_returnType>json</_returnType>"
				+ "<_compression>2</_compression>" 
				+ "</_routines>";

		QueryBuilder qb = new QueryBuilder();
		String wsdaddress = qb.CreateWSRequest(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="), msg, 1, key);
		new FormItemList(context).execute(wsdaddress);

	}
	
	/**
	 * Uses the same window as the delivery sheets: from one day before midnight N to N+604799
	 * seconds, converted to milliseconds for timeStampTZ.
	 */
	public void GetFormItemsByvehicleid(Context context) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String startt, stopp, msg;
		String key = tools.LoadProjectPreferences(context, "token");
		String vehicleid = tools.LoadProjectPreferences(context, "vehicleid");	
		long now = tools.getMidnightTime();
		int yesterday = 86400;
		startt = tools.timeStampTZ(Long.toString((now - yesterday) * 1000));
		int week = 604800;
		stopp = tools.timeStampTZ(Long.toString((now + week - 1) * 1000));
		msg = "<_routines>" 
				+ "<_routine>" 
				+ "<_name>" + StatDef.pgFunction[60] + "</_name>"
				+ "<_arguments>" 
				+ "<p_formid></p_formid>" 
				+ "<p_vehicleid>" + vehicleid + "</p_vehicleid>" 
				+ "<p_start>" + startt + "</p_start>" 
				+ "<p_stop>" + stopp + "</p_stop>" 
				+ "<p_offset></p_offset>" 
				+ "<p_limit></p_limit>" 
				+ "</_arguments>"
				+ "</_routine>" 
				+ "<_returnType>json</_returnType>"
				+ "<_compression>2</_compression>" 
				+ "</_routines>";
		QueryBuilder qb = new QueryBuilder();
		String wsdaddress = qb.CreateWSRequest(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="), msg, 1, key);
		// The form table is rewritten in the background, so its contents change some time after
		// this returns.
		new FormItemListByvehicleid(context).execute(wsdaddress);

	}

	/**
	 * Reads items filtered by form id and task id, converted to strings for the bound arguments;
	 * the returned list is new on every call.
	 */
	public ArrayList<FormItemDisplay> getFormitemdByFormandtaskId (Context context, String token, int formiid, int taskid) {
		String formid = Integer.toString(formiid);
		String taskiid = Integer.toString(taskid);
		ArrayList<FormItemDisplay> formarray = new ArrayList<FormItemDisplay>();
		Cursor cursorFormitem;
		FormItemDisplay formitemdisplay = new FormItemDisplay();
		String[] allColumns = {
				"itemid",
				"formid",	
				"formitemid",
				"formname",
				"itemname",
				"itemtypeid",
				"active",
				"decimals",
				"mandatory",
				"measurement",
				"maxcharacters",
				"taskid"};	
		
		String whereClause = "formid"+" = ? AND " +"taskid"+"= ? ";
		String[] whereArgs = new String[] {  formid, taskiid};
		// numeric ordering of the item ids
		String sortOrder = "itemid"+" + 0";
		// For item ids stored as text, "10" and "9" would sort as 10 then 9; the added + 0 makes
		// them sort as 9 then 10.
		cursorFormitem = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_FORM, allColumns, whereClause, whereArgs, sortOrder);
		
		if(cursorFormitem.getCount() > 0){
			formarray.clear();
			while (cursorFormitem.moveToNext()) {			
				int itemidid = cursorFormitem.getInt(cursorFormitem.getColumnIndex("itemid"));
				String formname = cursorFormitem.getString(cursorFormitem.getColumnIndex("formname"));		     	
				String itemname = cursorFormitem.getString(cursorFormitem.getColumnIndex("itemname"));
				int itemtypeid = cursorFormitem.getInt(cursorFormitem.getColumnIndex("itemtypeid"));
				// Booleans stored by the vehicle task come back as integers, so any value above
				// zero counts as true.
				boolean active = cursorFormitem.getInt(cursorFormitem.getColumnIndex("active")) > 0;
				String measurement = cursorFormitem.getString(cursorFormitem.getColumnIndex("measurement"));
				boolean mandatory = cursorFormitem.getInt(cursorFormitem.getColumnIndex("mandatory")) > 0;
				boolean decimals = cursorFormitem.getInt(cursorFormitem.getColumnIndex("decimals")) > 0;
				int maxcharacters = cursorFormitem.getInt(cursorFormitem.getColumnIndex("maxcharacters"));
				
				// formid, formitemid and taskid are used only for filtering and are not set on the
				// returned items.
				formitemdisplay  = new FormItemDisplay();
				formitemdisplay.setFormname(formname);
				formitemdisplay.setItemname(itemname);
				formitemdisplay.setItemid(itemidid);
				formitemdisplay.setItemtypeid(itemtypeid);
				formitemdisplay.setActive(active);
				formitemdisplay.setMeasurement(measurement);
				formitemdisplay.setMandatory(mandatory);
				formitemdisplay.setDecimals(decimals);
				formitemdisplay.setMaxcharacters(maxcharacters);
				formarray.add(formitemdisplay);
			} 
	    }
			
		cursorFormitem.close();
		return formarray;	
	}
	
	/**
	 * Parses the vehicle-based reply, which unlike the form-id reply also carries taskid, and
	 * replaces the whole form table with it.
	 */
	private class FormItemListByvehicleid extends
			AsyncTask<String, Void, String> {
		private Context myCtx;

		public FormItemListByvehicleid(Context context) {
			this.myCtx = context;
		}

		@Override
		protected String doInBackground(String... urls) {
			int i;
			try {
				formitem = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(formitem);
				// The array key must be the same routine name used in the request built by
				// GetFormItemsByvehicleid.
				jResult = jObj.getJSONArray(StatDef.pgFunction[60]);

				// Both lists are cleared first so each fetch starts from an empty buffer before
				// the table is replaced.
				formitemlist.clear();
				mValueFormList.clear();
				for (i = 0; i < jResult.length(); i++) {
					JSONObject jOBase = jResult.getJSONObject(i);
					FormItemDisplay formitemdisplay = new FormItemDisplay();
					formitemdisplay
							.setFormitemid(jOBase.getInt("formitemid".trim()));
					formitemdisplay.setFormid(jOBase.getInt("formid".trim()));
					formitemdisplay.setFormname(jOBase.getString("formname".trim()));
					formitemdisplay.setItemname(jOBase.getString("itemname".trim()));
					formitemdisplay.setItemid(jOBase.getInt("itemid".trim()));
					formitemdisplay.setItemtypeid(jOBase.getInt("itemtypeid".trim()));
					formitemdisplay.setActive(jOBase.getBoolean("active".trim()));
					// getString returns the text "null" for a JSON null, and that text is replaced
					// by a single space before it is stored.
					String myString = jOBase.getString("measurement".trim());
					if(myString.equals("null")){
						myString = " ";
					}
					formitemdisplay.setMeasurement(myString);
					formitemdisplay.setMandatory(jOBase.getBoolean("mandatory".trim()));
					formitemdisplay.setDecimals(jOBase.getBoolean("decimals".trim()));
					formitemdisplay.setMaxcharacters(jOBase.getInt("maxcharacters".trim()));
					formitemdisplay.setTaskid(jOBase.getInt("taskid".trim()));
					formitemlist.add(formitemdisplay);

					ContentValues v = new ContentValues();
					v.put("FORM_FORMITEMID",formitemdisplay.getFormitemid());
					v.put("FORM_FORMID",formitemdisplay.getFormid());
					v.put("FORM_FORMNAME",formitemdisplay.getFormname());
					v.put("FORM_ITEMNAME",formitemdisplay.getItemname());
					v.put("FORM_ITEMID",formitemdisplay.getItemid());
					v.put("FORM_ITEMTYPEID",formitemdisplay.getItemtypeid());
					v.put("FORM_ACTIVE",formitemdisplay.isActive());
					v.put("FORM_MEASUREMENT",formitemdisplay.getMeasurement());
					v.put("FORM_MANDATORY",formitemdisplay.isMandatory());
					v.put("FORM_DECIMALS",formitemdisplay.isDecimals());
					v.put("FORM_MAXCHARACTERS",formitemdisplay.getMaxcharacters());
					// taskid is what getFormitemdByFormandtaskId later filters on, alongside
					// formid.
					v.put("FORM_TASKID",formitemdisplay.getTaskid());
					mValueFormList.add(v);
				}

				ContentValues[] mValueFormListArray = new ContentValues[mValueFormList.size()];
				mValueFormList.toArray(mValueFormListArray);
				// The inner catch only prints provider errors, so a failed bulkInsert after the
				// delete leaves the form table empty.
				try {
					myCtx.getContentResolver().delete(BelbeLorContentProviderSecond.CONTENT_URI_FORM,null, null);
					myCtx.getContentResolver().bulkInsert(BelbeLorContentProviderSecond.CONTENT_URI_FORM,mValueFormListArray);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// A network or JSON failure skips the table rewrite, but formitemlist and
				// mValueFormList may keep the rows parsed before the error.
				e.printStackTrace();
				Log.i(LOG_TAG, "ASYNC ERROR");
			}
			// There is no onPostExecute, so this return value is not used by the task itself.
			return formitem;
		}
	}

	/**
	 * Parses the form-id reply into formitemlist and mValueFormList but writes nothing to the
	 * provider, and it reads no taskid.
	 */
	private class FormItemList extends AsyncTask<String, Void, String> {
		private Context myCtx;
		public FormItemList(Context context) {
			this.myCtx = context;
		}
		@Override
		protected String doInBackground(String... urls) {
			int i;
			try {
				formitem = ConnectClient.GetJasonData(urls[0]);
				jObj = new JSONObject(formitem);
				jResult = jObj.getJSONArray(StatDef.pgFunction[59]);

				formitemlist.clear();

				for (i = 0; i < jResult.length(); i++) {
					JSONObject jOBase = jResult.getJSONObject(i);
					FormItemDisplay formitemdisplay = new FormItemDisplay();
					formitemdisplay
							.setFormitemid(jOBase.getInt("formitemid".trim()));
					formitemdisplay.setFormid(jOBase.getInt("formid".trim()));
					formitemdisplay.setFormname(jOBase.getString("formname"
							.trim()));
					formitemdisplay.setItemname(jOBase.getString("itemname"
							.trim()));
					formitemdisplay.setItemid(jOBase.getInt("itemid".trim()));
					formitemdisplay.setItemtypeid(jOBase.getInt("itemtypeid".trim()));
					formitemdisplay.setActive(jOBase.getBoolean("active".trim()));
					// Unlike the vehicle path, a JSON null measurement stays as the text "null"
					// here.
					formitemdisplay.setMeasurement(jOBase.getString("measurement".trim()));
					formitemdisplay.setMandatory(jOBase.getBoolean("mandatory".trim()));
					formitemdisplay.setDecimals(jOBase.getBoolean("decimals".trim()));
					formitemdisplay.setMaxcharacters(jOBase.getInt("maxcharacters".trim()));
					formitemlist.add(formitemdisplay);

					ContentValues v = new ContentValues();
					v.put("FORM_FORMITEMID",
							formitemdisplay.getFormitemid());
					v.put("FORM_FORMID",
							formitemdisplay.getFormid());
					v.put("FORM_FORMNAME",
							formitemdisplay.getFormname());
					v.put("FORM_ITEMNAME",
							formitemdisplay.getItemname());
					v.put("FORM_ITEMID",
							formitemdisplay.getItemid());
					v.put("FORM_ITEMTYPEID",
							formitemdisplay.getItemtypeid());
					v.put("FORM_ACTIVE",
							formitemdisplay.isActive());
					v.put("FORM_MEASUREMENT",
							formitemdisplay.getMeasurement());
					v.put("FORM_MANDATORY",
							formitemdisplay.isMandatory());
					v.put("FORM_DECIMALS",
							formitemdisplay.isDecimals());
					v.put("FORM_MAXCHARACTERS",
							formitemdisplay.getMaxcharacters());
					mValueFormList.add(v);

				}

				ContentValues[] mValueFormListArray = new ContentValues[mValueFormList
						.size()];
				mValueFormList.toArray(mValueFormListArray);

			} catch (Exception e) {
				e.printStackTrace();
				Log.i(LOG_TAG, "ASYNC ERROR");
			}

			return formitem;
		}
	}
}
