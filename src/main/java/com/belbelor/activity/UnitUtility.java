/*
 * Loads vehicle and unit rows from the app's content provider into UnitDisplay lists, and
 * refreshes that local store from a web service. getAllUnit builds one batched request for three
 * server routines and runs UnitTask. UnitTask saves user settings, rewrites the group table in the
 * background, and builds vehicle rows; its onPostExecute writes those rows to the vehicle table
 * and then reloads ulist. During login, a user whose ISRESTRICTED flag is set then triggers
 * getPersonLastvehicle. Its task stores the person's last vehicle and finishes the stored activity
 * with a result code. The static JSON fields and ulist are shared state that each call overwrites.
 */
package com.belbelor.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.model.GroupVehicleDisplay;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.belbelor.webservices.ParseObject;
import com.belbelor.webservices.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitUtility {
    private static final String LOG_TAG = UnitUtility.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * These start as placeholder strings. getAllUnit and getPersonLastvehicle replace them with
     * the stored server and login values, and getAllUnitDisplays1 replaces unitid with the saved
     * project preference.
     */
    public SharedPreferences mPrefs;
    public String username = "username";
    public String password = "password";
    public String DBServer = "DBServer";
    public String unitid = "unitid";
    /**
     * These are static, so every instance and both background tasks share them, and each parse
     * overwrites what the last one left.
     */
    static JSONObject rootObject;
    static JSONObject resultSet;
    static JSONArray resultArray;
    /**
     * mValueArray is filled in UnitTask.doInBackground and read in UnitTask.onPostExecute, so its
     * contents hold only between those two steps of one refresh.
     */
    ContentValues[] mValueArray;
    ContentValues[] mValueArrayGrooup;

    Context context;
    String jsonRequest = null;
    String jsonName = null;
    /**
     * ulist is appended to by addRowtoList, cleared and refilled by getAllUnitDisplays1, and
     * replaced with a new list when UnitTask starts, so any reference a caller keeps may go stale.
     */
    ArrayList<UnitDisplay> ulist = new ArrayList<UnitDisplay>();
    ArrayList<UnitDisplay> ulst = new ArrayList<UnitDisplay>();


    ArrayList<GroupVehicleDisplay> gvlist = new ArrayList<GroupVehicleDisplay>();

    /**
     * resultmode is set from isLogin in getAllUnit; when it is true, UnitTask.onPostExecute runs
     * the login follow-up after the refresh.
     */
    boolean resultmode = false;
    /**
     * activity is set only in getAllUnit and is finished by AsyncLastVehichleTask in mode0, so
     * that path needs getAllUnit to have run on this instance first.
     */
    private Activity activity;

    /**
     * These are the columns asked of the vehicle content URI. Every read looks a column up by name
     * through getColumnIndex, so the order here does not matter.
     */
    String[] projection = new String[]{"_id",
            "last_companyid",
            "last_drivername",
            "last_portsetting",
            "last_input_port",
            "last_latitude",
            "last_longitude",
            "last_location",
            "last_output_port",
            "last_sensordata",
            "last_time_indicator",
            "last_unit_id",
            "last_vehicle_id",
            "last_groupid",
            "last_vehiclename",
            "last_velocity"};

    /**
     * Picks rows by unitWhere: "all" reads every vehicle, "registered" reads one query per id in
     * arg, and any other value reads every vehicle into a fresh local list. Only that last branch
     * fills the returned list. The first two append to the field ulist through addRowtoList, so
     * they return an empty list.
     */
    public ArrayList<UnitDisplay> getUnitDisplay(Context ctx, String unitWhere, String[] arg) {
        ArrayList<UnitDisplay> list = new ArrayList<UnitDisplay>();
        Cursor cursor;
        // arg is not used here; it is only read in the "registered" branch.
        if (unitWhere.equals("all")) {
            cursor = ctx
                    .getContentResolver()
                    .query(BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                            projection,
                            null,
                            null,
                            "last_vehiclename");


            addRowtoList(cursor);
        }
        else if (unitWhere.equals("registered")) {
            // An empty arg runs no query. Each id gets its own cursor, which addRowtoList closes,
            // and a repeated id adds its rows again.
            for (int i=0;i<=arg.length-1;i++){
                String[] str = {arg[i]};

                cursor = ctx
                        .getContentResolver()
                        .query(BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                                projection,
                                "last_vehicle_id =?",
                                str,
                                "last_vehiclename");
                addRowtoList(cursor);
            }
        } else {

            // For any other unitWhere value, rows come back sorted by vehicle name, and this
            // branch closes its own cursor at the end.
            cursor = ctx
                    .getContentResolver()
                    .query(BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                            projection,
                            null,
                            null,
                            "last_vehiclename");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    UnitDisplay objUnit = new UnitDisplay();
                    String mUnitId = cursor
                            .getString(cursor
                                    .getColumnIndex("last_unit_id"));
                    String mVehicleName = cursor
                            .getString(cursor
                                    .getColumnIndex("last_vehiclename"));

                    Double mLongitude = cursor.getDouble(cursor
                            .getColumnIndex("last_longitude"));
                    Double mLatitude = cursor.getDouble(cursor
                            .getColumnIndex("last_latitude"));

                    // Each local takes the column named in getColumnIndex, whatever its own name;
                    // for example, mBeaconid carries last_velocity into setVelocity, and
                    // mAccummulatedDistance carries last_time_indicator into setTimeindicator.
                    long mAccummulatedDistance = cursor.getLong(cursor.getColumnIndex("last_time_indicator"));
                    int mBeaconid = cursor.getInt(cursor.getColumnIndex("last_velocity"));
                    int mTotalInputFuel = cursor.getInt(cursor.getColumnIndex("last_input_port"));
                    String mTimesheetId = cursor.getString(cursor.getColumnIndex("last_location"));

                    String mVehicleid = cursor.getString(cursor.getColumnIndex("last_vehicle_id"));

                    String mPortSetting = cursor.getString(cursor.getColumnIndex("last_portsetting"));

                    String mGroupid = cursor.getString(cursor.getColumnIndex("last_groupid"));
                    objUnit.setUnitid(mUnitId);
                    objUnit.setVehiclename(mVehicleName);
                    objUnit.setLongitude(mLongitude);
                    objUnit.setLatitude(mLatitude);
                    objUnit.setTimeindicator(mAccummulatedDistance);
                    objUnit.setVelocity(mBeaconid);
                    objUnit.setInputport(mTotalInputFuel);
                    objUnit.setLocation(mTimesheetId);
                    objUnit.setVehicleid(mVehicleid);
                    objUnit.setPortsdecoded(mPortSetting);
                    objUnit.setGroupid(mGroupid);
                    // A row whose vehicle name is stored as the text "null" is read but left out
                    // of the list.
                    if (!mVehicleName.equals("null")) {
                        list.add(objUnit);
                    }
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Returns {vehicle name, unit id} for one vehicle id. If nothing matches, the two placeholder
     * strings come back unchanged.
     */
    public String[] getUnitDataFromVehicleID(Context ctx, String vehicleid) {
        String[] result = new String[]{"vehiclename", "unitID"};
        Cursor cursor;
        String[] strarg = {vehicleid};
        cursor = ctx
                .getContentResolver()
                .query(BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                        projection,
                        "last_vehicle_id =?",
                        strarg,
                        "last_vehiclename");
        if (cursor.getCount() > 0) {
            // If several rows share the id, each overwrites the last, so the final row in
            // vehicle-name order wins.
            while (cursor.moveToNext()) {
                result[0] = cursor
                        .getString(cursor
                                .getColumnIndex("last_vehiclename"));
                result[1] = cursor
                        .getString(cursor
                                .getColumnIndex("last_unit_id"));
            }
        }
        cursor.close();

        return result;
    }


    /**
     * Rebuilds ulist with name, vehicle id, unit id and port settings, either from the given
     * cursor or from its own query. It returns the field itself, so the caller and later calls
     * share one list.
     */
    public ArrayList<UnitDisplay> getAllUnitDisplays1(Context ctx,
                                                      Cursor cursor,
                                                      String sort) {
        mPrefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);

        // This stores the saved unit id in the unitid field as a side effect; the loop below does
        // not read it.
        unitid = tools.LoadProjectPreferences(ctx, "unitid");

        // The list is cleared first, so rows from an earlier addRowtoList or an earlier call do
        // not stay in it.
        ulist.clear();

        Cursor cursor1 = null;
        // With {"0","1"}, the query keeps rows whose last_vehicle_id is at least "0" and whose
        // last_groupid equals "1".
        String[] arg = new String[]{"0", "1"};
        // The sort word is appended as given, so "DESC" gives the order clause "last_vehiclename
        // DESC".
        String ord = "last_vehiclename " + sort;
        if (cursor == null) {
            cursor1 = ctx
                    .getContentResolver()
                    .query(BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                            projection,
                            "last_vehicle_id >=? AND last_groupid =? ",
                            arg, ord);
        } else {
            // A cursor passed in by the caller is read from its current position, and it stays
            // open for the caller to close.
            cursor1 = cursor;
        }
        if (cursor1.getCount() > 0) {
            while (cursor1.moveToNext()) {
                UnitDisplay objUnit = new UnitDisplay();

                String mVehicleName = cursor1.getString(cursor1
                        .getColumnIndex("last_vehiclename"));

                String mVehicleid = cursor1.getString(cursor1.getColumnIndex("last_vehicle_id"));

                String mUnitID = cursor1.getString(cursor1
                        .getColumnIndex("last_unit_id"));

                String mPortSetting = cursor1.getString(cursor1.getColumnIndex("last_portsetting"));


                objUnit.setVehiclename(mVehicleName);
                objUnit.setVehicleid(mVehicleid);
                objUnit.setUnitid(mUnitID);
                objUnit.setPortsdecoded(mPortSetting);


                ulist.add(objUnit);

            }


        }
        // Only a cursor opened here is closed here.
        if (cursor == null) {
            cursor1.close();
        }
        return ulist;

    }

    /**
     * Appends to ulist without clearing it first and then closes the cursor.
     */
    public void addRowtoList(Cursor cursor1) {
        if (cursor1.getCount() > 0) {
            while (cursor1.moveToNext()) {
                UnitDisplay objUnit = new UnitDisplay();
                String mUnitId = cursor1
                        .getString(cursor1
                                .getColumnIndex("last_unit_id"));
                String mVehicleName = cursor1
                        .getString(cursor1
                                .getColumnIndex("last_vehiclename"));

                Double mLongitude = cursor1.getDouble(cursor1
                        .getColumnIndex("last_longitude"));
                Double mLatitude = cursor1.getDouble(cursor1
                        .getColumnIndex("last_latitude"));

                long mAccummulatedDistance = cursor1.getLong(cursor1.getColumnIndex("last_time_indicator"));
                int mBeaconid = cursor1.getInt(cursor1.getColumnIndex("last_velocity"));
                int mTotalInputFuel = cursor1.getInt(cursor1.getColumnIndex("last_input_port"));
                String mTimesheetId = cursor1.getString(cursor1.getColumnIndex("last_location"));
                String mVehicleid = cursor1.getString(cursor1.getColumnIndex("last_vehicle_id"));
                String mPortSetting = cursor1.getString(cursor1.getColumnIndex("last_portsetting"));

                String mGroupid = cursor1.getString(cursor1.getColumnIndex("last_groupid"));
                objUnit.setUnitid(mUnitId);
                objUnit.setVehiclename(mVehicleName);
                objUnit.setLongitude(mLongitude);
                objUnit.setLatitude(mLatitude);
                objUnit.setTimeindicator(mAccummulatedDistance);
                objUnit.setVelocity(mBeaconid);
                objUnit.setInputport(mTotalInputFuel);
                objUnit.setLocation(mTimesheetId);
                objUnit.setVehicleid(mVehicleid);
                objUnit.setPortsdecoded(mPortSetting);
                objUnit.setGroupid(mGroupid);


                // This is the same "null" vehicle-name filter that getUnitDisplay uses.
                if (!mVehicleName.equals("null")) {
                    ulist.add(objUnit);
                }
            }
        }
        cursor1.close();
    }

    /**
     * Starts an asynchronous refresh of groups and vehicles for one company and returns at once;
     * the results are applied later in UnitTask.onPostExecute.
     */
    public void getAllUnit(String companyID, boolean isLogin, Activity activity) {
        // The task receives the application context for provider and preference work, and the
        // activity itself is kept so it can be finished later.
        context = activity.getApplicationContext();
        this.activity = activity;
        resultmode = isLogin;
        mPrefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        DBServer = mPrefs.getString("DBSERVER", "");
        username = mPrefs.getString("USERNAME", "");
        password = mPrefs.getString("PASSWORD", "");


        // Three routines go in one request. The pgFunction entries 12, 2 and 4 are read back by
        // UnitTask as the group list, the unit list and the user record.
        String strUrl1 = StatDef.pgFunction[12];
        String strAgruments1 = "<p_companyid>"
                +  companyID + "</p_companyid>";

        String strUrl2 = StatDef.pgFunction[2];
        String strAgruments2 = "<p_companyid>"
                +  companyID + "</p_companyid>";

        String strUrl3 = StatDef.pgFunction[4];
        // The user routine is filtered by company and by the stored USERNAME sent as p_email;
        // every other filter is the text null.
        String strAgruments3 = "<p_id>null</p_id>"
                + "<p_company>null</p_company>"
                + "<p_country>null</p_country>"
                + "<p_firstname>null</p_firstname>"
                + "<p_lastname>null</p_lastname>"
                + "<p_email>"+  username+"</p_email>"
                + "<p_username></p_username>"
                + "<p_companyid>"+  companyID+"</p_companyid>"
                + "<p_limit>null</p_limit>"
                + "<p_offset>null</p_offset>";


        // For company 7, the first routine becomes
        // <_routine><_name>…</_name><_arguments><p_companyid>7</p_companyid></_arguments></_routine>.
        // Only the third routine carries options that turn off the cache and schema output.
        String request = "<_routines><_routine><_name>" + strUrl1 + "</_name><_arguments>" + strAgruments1 + "</_arguments></_routine>"
                + "<_routine><_name>" + strUrl2 + "</_name><_arguments>" + strAgruments2 + "</_arguments></_routine>"
                + "<_routine><_name>" + strUrl3 + "</_name><_arguments>" + strAgruments3 + "</_arguments><_options><_fromCache>0</_fromCache><_writeSchema>0</_writeSchema></_options></_routine>"
                + "<_compression>2</_compression></_routines>";


        // ExecuteReturnSet is appended to the base URL chosen by OS version, and the saved token
        // is passed along with the request.
        jsonRequest = new QueryBuilder().CreateWSRequest(tools.getUrlbyosversion(context).concat("ExecuteReturnSet?value="),
                request, 1,
                tools.LoadProjectPreferences(context, "token"));


        new UnitTask(context).execute(jsonRequest);

    }

    /**
     * Asks the server for a person's last vehicle. mode 0 also finishes the stored activity with a
     * result code, and mode 1 only saves the value.
     */
    public void getPersonLastvehicle(Context ctx, String companyID, String personID, int mode){
        mPrefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        DBServer = mPrefs.getString("DBSERVER", "");
        username = mPrefs.getString("USERNAME", "");
        password = mPrefs.getString("PASSWORD", "");

        // arg is reused as a pair {request, mode tag} for the task, so its initial values are
        // always overwritten.
        String[] arg = new String[]{"0", "1"};
        String request = "";
        String strUrl = StatDef.pgFunction[25];
        String strAgruments = "<p_companyid >" +  companyID + "</p_companyid >"
                + "<p_personid >" +  personID + "</p_personid >";

        request = "<_routines><_routine><_name>"
                + strUrl + "</_name><_arguments>"
                + strAgruments + "</_arguments></_routine>"
                + "<_compression>2</_compression></_routines>";


        // The token is loaded through the context field, which only getAllUnit sets, while the URL
        // uses ctx.
        arg[0] = new QueryBuilder().CreateWSRequest(tools.getUrlbyosversion(ctx).concat("ExecuteScalar?value="),
                request, 1,
                tools.LoadProjectPreferences(context, "token"));
        arg[1] = "mode0";
        // Any mode other than 0 or 1 keeps the default, so mode 5 behaves as mode0.
        switch (mode){
            case 0:
                arg[1]="mode0";
                break;
            case 1:
                arg[1]="mode1";
                break;
        }
        // The task's parameter type is String[], so the pair is wrapped once more to pass it as a
        // single argument.
        new AsyncLastVehichleTask(ctx).execute(new String[][]{arg});
    }

    private class AsyncLastVehichleTask extends AsyncTask<String[], Void, String[]> {
        private Context myCtx;

        public AsyncLastVehichleTask(Context ctx) {
            myCtx = ctx;
        }

        @Override
        protected String[] doInBackground(String[]... params) {
            // On any failure this returns an array with no reply text and the mode tag.
            String[] result = new String[]{"0","1"};

            try {

                String GetJSONDataForUnitTask = ParseObject.getObject(params[0]);


                result[0]= GetJSONDataForUnitTask;
                // The mode tag passes straight through, so onPostExecute can branch on it even
                // when the request fails.
                result[1]=params[0][1];
                return result;

            } catch (Exception e) {
                // there was some connection problem, or the input JSON array
                // was malformed
                return new String[]{null, params[0][1]};

            }
        }

        @Override
        protected void onPostExecute(String[] result) {
            // lastvehicle stays null when result[0] is null or the reply lacks the expected keys,
            // because the empty catch swallows the parse error.
            String lastvehicle= null;
            try {

                rootObject = new JSONObject(result[0]);
                // The scalar reply is keyed by the routine name, and its value sits under
                // returnValue.
                resultSet = rootObject.getJSONObject(StatDef.pgFunction[25]);
                lastvehicle=resultSet.getString("returnValue");
                tools.SaveProjectPreferences(myCtx,"LASTVEHICLEPERSON",lastvehicle );
            } catch (Exception e) {

            }

            // Only mode0 ends the activity. With a vehicle it returns RESULT_FIRST_USER + 20 (21);
            // with none, or the text "null", it returns RESULT_FIRST_USER + 6 (7).
            if (result[1].equals("mode0"))
            {
                if (lastvehicle != null && !lastvehicle.equals("null")){
                    activity.setResult(Activity.RESULT_FIRST_USER+20);
                    activity.finish();
                }else{
                    activity.setResult(Activity.RESULT_FIRST_USER + 6);
                    activity.finish();
                }
            }
        }
    }
    /**
     * The background step parses the reply, saves user settings, replaces the group table, and
     * builds vehicle rows in mValueArray.
     */
    private class UnitTask extends AsyncTask<String, Void, String> {
        private Context myCtx;

        public UnitTask(Context ctx) {
            myCtx = ctx;
        }

        @Override
        protected String doInBackground(String... params) {
            // The shared lists are replaced with new ones on the worker thread when the task
            // starts.
            ulist = new ArrayList<UnitDisplay>();
            ulst = new ArrayList<UnitDisplay>();
            gvlist = new ArrayList<GroupVehicleDisplay>();


            // Logging stays off unless the user record below turns it on.
            StatDef.LOG_ENABLED=false;
            List<ContentValues> list1 = new ArrayList<ContentValues>();
            try {

                String GetJSONDataForUnitTask = ParseObject.getObject(params[0]);


                rootObject = new JSONObject(GetJSONDataForUnitTask);
                resultSet = rootObject.getJSONObject("resultSet");

                //將userinfo單獨取出來
                resultArray = resultSet.getJSONArray(StatDef.pgFunction[4]);

                // Only the first user record is read; an empty array throws, and that ends the
                // whole task with a null result.
                JSONObject json_data = resultArray.getJSONObject(0);


                String personid = json_data.getString("personid");
                boolean isrestrictedvehicle = json_data.getBoolean("isrestrictedvehicle");
                try {
                    // If is_androiddebug is missing, the catch stores false, so the preference is
                    // written either way.
                    StatDef.LOG_ENABLED  = json_data.getBoolean("is_androiddebug");
                    tools.SaveBooleanProjectPreferences(myCtx, "isandroiddebug", StatDef.LOG_ENABLED);
                } catch (JSONException e) {
                    e.printStackTrace();
                    StatDef.LOG_ENABLED=false;
                    tools.SaveBooleanProjectPreferences(myCtx, "isandroiddebug", StatDef.LOG_ENABLED);
                }

                tools.SaveProjectPreferences(myCtx, "personid", personid);
                StatDef.timesheetArray[1]=personid;
                String defaultgroupid = json_data.getString("defaultgroupid");

                // A text "null" default group becomes "all" before it is saved.
                if (defaultgroupid.equals("null") ){
                    defaultgroupid="all";
                }
                // The same value goes under three keys, and DEFAULTGROUPID is read back in the
                // unit loop below.
                tools.SaveProjectPreferences(myCtx, "DEFAULTGROUPID", defaultgroupid);
                tools.SaveProjectPreferences(myCtx, "groupid", defaultgroupid);


                tools.SaveProjectPreferences(myCtx, "GROUPID", defaultgroupid);

                tools.SaveBooleanProjectPreferences(myCtx, "ISRESTRICTED", isrestrictedvehicle);

                resultArray = resultSet.getJSONArray(StatDef.pgFunction[12]);

                for (int i = 0; i < resultArray.length(); i++) {
                    json_data = resultArray.getJSONObject(i);

                    GroupDisplay odata = new GroupDisplay();

                    odata.setGroupid(json_data.getString("groupid"));
                    odata.setParentid(json_data.getString("vehicleid"));

                    // Groups whose id is the text "null" are skipped.
                    if (!json_data.getString("groupid").equals("null")) {


                        // The array is sized to the whole JSON array and made again for each kept
                        // row. toArray copies the rows gathered so far into its front, so the last
                        // copy holds them all.
                        mValueArrayGrooup = new ContentValues[resultArray.length()];
                        ContentValues values1 = new ContentValues();
                        values1.put("GROUPID",
                                odata.getGroupid());
                        values1.put("GROUPNAME",
                                odata.getGroupname());
                        values1.put("PARENTID",
                                odata.getParentid());
                        values1.put("FUNCTION",
                                odata.getFunction());
                        values1.put("COLORNAME",
                                odata.getColorcode());
                        list1.add(values1);
                        list1.toArray(mValueArrayGrooup);
                    }
                }

                // Clearing lets the same list gather vehicle rows next.
                list1.clear();
                // The group table is emptied and refilled here on the worker thread, before the
                // unit loop checks group membership.
                myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_GROUP,
                        null, null);
                try {
                    myCtx.getContentResolver().bulkInsert(
                            BelbeLorContentProvider.CONTENT_URI_GROUP,
                            mValueArrayGrooup);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // Each unit object becomes one row of ContentValues for the vehicle table.
                resultArray = resultSet.getJSONArray(StatDef.pgFunction[2]);
                for (int i = 0; i < resultArray.length(); i++) {
                    json_data = resultArray.getJSONObject(i);

                    UnitDisplay objUnit = new UnitDisplay();

                    objUnit.setUnitid(json_data.getString("unitid"));
                    objUnit.setVehicleid(json_data.getString("vehicleid"));
                    objUnit.setGroupid(json_data.getString("groupid"));

                    // Missing or non-numeric coordinates fall back to 0.0 for both values.
                    try {
                        objUnit.setLongitude(json_data.getDouble("longitude"));
                        objUnit.setLatitude(json_data.getDouble("latitude"));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        objUnit.setLongitude(0.00);
                        objUnit.setLatitude(0.00);
                    }
                    objUnit.setVelocity(tools.stringToint(json_data
                            .getString("velocity")));
                    objUnit.setInputport(tools.stringToint(json_data
                            .getString("input_port")));
                    objUnit.setOutputport(tools.stringToint(json_data
                            .getString("output_port")));


                    objUnit.setSensordata(json_data
                            .getString("sensordata"));
                    objUnit.setLocation(json_data
                            .getString("location"));
                    objUnit.setVehiclename(json_data
                            .getString("vehiclename"));
                    objUnit.setDrivername(json_data
                            .getString("drivername"));
                    objUnit.setCompanyid(json_data
                            .getString("companyid"));

                    // A missing or unreadable time_indicator is stored as 0.
                    try{
                        objUnit.setTimeindicator(tools.jsonDateTostringepochMillis(json_data.getString("time_indicator")));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        objUnit.setTimeindicator(0L);
                    }
                    objUnit.setPortsdecoded(json_data
                            .getString("portsdecoded"));
                    // The server text is wrapped as a JSON-like string, so "abc" is stored as
                    // "{portsdecoded:abc}".
                    objUnit.setPortsdecoded("{portsdecoded:".concat(objUnit.getPortsdecoded()).concat("}"));
                    GroupUtility groupUtility = new GroupUtility();
                    String groupstr;
                    // GROUPID stores "1" when checkIsInGroup reports the vehicle in the saved
                    // default group, and "0" otherwise.
                    if (groupUtility.checkIsInGroup(myCtx, tools.LoadProjectPreferences(myCtx, "DEFAULTGROUPID"), objUnit.getVehicleid())){
                        groupstr="1";

                    } else {
                        groupstr="0";
                    }


                    ContentValues values = new ContentValues();
                    // This is re-created for each unit and filled by toArray from list1, so after
                    // the loop it holds every unit row.
                    mValueArray = new ContentValues[resultArray.length()];

                    values.put("UNITID",
                            objUnit.getUnitid());
                    values.put("VEHICLEID",
                            objUnit.getVehicleid());
                    values.put("GROUPID",
                            groupstr);
                    values.put("TIMEINDICATOR",
                            Long.valueOf(objUnit.getTimeindicator()));
                    values.put("LON",
                            objUnit.getLongitude());
                    values.put("LAT",
                            objUnit.getLatitude());
                    values.put("VELOCITY",
                            Integer.valueOf(objUnit.getVelocity()));

                    values.put("INPUTPORT",
                            Integer.valueOf(objUnit.getInputport()));
                    values.put("OUTPUTPORT",
                            Integer.valueOf(objUnit.getOutputport()));
                    values.put("SENSORDATA",
                            objUnit.getSensordata());
                    values.put("LOCATION",
                            objUnit.getLocation());
                    values.put("VEHICLENAME",
                            objUnit.getVehiclename());
                    values.put("DRIVERNAME",
                            objUnit.getDrivername());
                    values.put("COMPANYID",
                            objUnit.getCompanyid());
                    values.put("PORTSETTING",
                            objUnit.getPortsdecoded());
                    list1.add(values);
                    list1.toArray(mValueArray);
                }


                // The raw reply is returned only so onPostExecute can tell success from failure.
                return GetJSONDataForUnitTask;

            } catch (Exception e) {
                // there was some connection problem, or the input JSON array
                // was malformed
                return null;

            }
        }

        /**
         * Runs on the main thread; the vehicle table is cleared and refilled from mValueArray
         * only when the background step returned a result.
         */
        @Override
        protected void onPostExecute(String result) {
            // NEED_UPDATE_DB is set to true whether or not the refresh succeeded.
            tools.SaveBooleanProjectPreferences(myCtx, "NEED_UPDATE_DB",true );
            if (result != null) {
                myCtx.getContentResolver().delete(BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                        null, null);
                try {

                    myCtx.getContentResolver().bulkInsert(
                            BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                            mValueArray);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // ulist is reloaded from the table in both cases, so after a failure it reflects the
            // rows already stored.
            ulist = getAllUnitDisplays1(myCtx, null, "ASC");
            // This runs only during login; a user without the ISRESTRICTED flag goes straight to
            // the LOGINCHECK local broadcast.
            if (resultmode) {

                    if (!tools.LoadBooleanProjectPreferences(myCtx, "ISRESTRICTED")) {

                        Intent i = new Intent("com.belbelor.LOGINCHECK");
                        LocalBroadcastManager.getInstance(myCtx).sendBroadcast(i);

                    } else {

                        // Restricted users first look up their last vehicle with mode 0, which
                        // finishes the activity stored by getAllUnit.
                        String mCompanyID = tools.LoadProjectPreferences(myCtx, "companyid");
                        String mPersonID = tools.LoadProjectPreferences(myCtx, "personid");
                        getPersonLastvehicle(myCtx, mCompanyID, mPersonID, 0);
                    }

            }
        }
    }

}
