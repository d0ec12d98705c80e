/*
 * Shows a searchable list of vehicles for choosing a unit, backed by a CursorLoader over the
 * provider's vehicle table. onCreate reads preferences and the BLANK_UNIT extra, sets up the
 * toolbar, starts loader 1 and fills a first list through displayListView, which also assigns the
 * listView that onLoadFinished later fills. Text typed in the search field goes through
 * onQueryTextChange, which stores mCurFilter and restarts the loader. onCreateLoader then turns
 * that filter and the ISRESTRICTED and GROUPID preferences into a query. The toolbar, BACK key and
 * exit menu write SCREEN_ID and set result codes for the calling activity.
 */
package com.belbelor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.adapter.UnitListAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.utils.tools;

import java.util.ArrayList;

public class VehicleListActivity extends AppCompatActivity implements SearchView.OnQueryTextListener,
        SearchView.OnCloseListener,
        LoaderManager.LoaderCallbacks<Cursor>{
    private static final String LOG_TAG = "VehicleListActivity";
    /**
     * One-element argument passed to getUnitDisplay; in restricted mode its element is overwritten
     * with LASTVEHICLEPERSON and stays overwritten for the rest of the activity.
     */
    String[] dummy = { "all" };
    Context context;
    ArrayList<UnitDisplay> unitList = new ArrayList<UnitDisplay>();
    LocalBroadcastManager localBroadcastManager;
    String mUnitid;
    private SharedPreferences prefs;
    String savedunitid;
    /**
     * Defaults to true and is reassigned from the BLANK_UNIT extra in onCreate; only the toolbar's
     * up button reads it.
     */
    boolean isBlankunit = true;
    /**
     * Columns requested by every loader built in onCreateLoader; each returned row is turned into
     * a UnitDisplay by getAllUnitDisplays1.
     */
    private static final String[] PROJECTION =
            {"_id", "last_companyid",
             "last_portsetting", "last_drivername",
             "last_input_port",
             "last_latitude", "last_longitude",
             "last_location", "last_output_port",
             "last_sensordata", "last_groupid",
             "last_time_indicator", "last_unit_id",
             "last_vehicle_id", "last_vehiclename",
             "last_velocity"};
    LoaderManager lm;
    private LoaderManager.LoaderCallbacks<Cursor> mCallbacks;
    /**
     * Must match the literal case 1 in onCreateLoader and onLoadFinished, which switch on the
     * number rather than this constant.
     */
    private static final int LOADER_ID1 = 1;
    UnitListAdapter adapter;
    private EditText filterText;

    ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vehiclelist_scalf);

        context = getApplicationContext();

        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        mUnitid = tools.LoadProjectPreferences(context, "unitid");

        Bundle extras = getIntent().getExtras();
        // With no extras at all the screen counts as a blank unit; with extras, Bundle.getBoolean
        // gives false when BLANK_UNIT is absent.
        if(extras==null){
            try {isBlankunit = true;
            }catch(Exception e){e.printStackTrace();}
        }else {
            try {
                isBlankunit = extras.getBoolean("BLANK_UNIT");
            }catch (Exception e){e.printStackTrace();}
        }
        savedunitid = tools.LoadProjectPreferences(context,"unitid");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank unit: with timesheets enabled, SCREEN_ID becomes 3 and result 22,
                // otherwise SCREEN_ID 0 and result 6. Non-blank unit: SCREEN_ID 0 and no result
                // set, so the caller receives the default RESULT_CANCELED.
                if (isBlankunit) {
                    if (tools.LoadBooleanProjectPreferences(context, "TIMESHEETENABLED")) {
                        tools.SaveIntProjectPreferences(context, "SCREEN_ID", 3);
                        setResult(22);
                        finish();
                    }else{
                        tools.SaveIntProjectPreferences(context, "SCREEN_ID", 0);
                        setResult(6);
                        finish();
                    }
                }else{
                    tools.SaveIntProjectPreferences(context, "SCREEN_ID", 0);
                    finish();
                }
            }
        });


        // Marks this screen as SCREEN_ID 3 while it is open; every exit path in this class
        // rewrites it.
        tools.SaveIntProjectPreferences(context, "SCREEN_ID", 3);

        filterText = (EditText) findViewById(R.id.search_view);
        filterText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);

        mCallbacks = this;
        lm = getSupportLoaderManager();
        // initLoader reuses an existing loader with this id if one survives, otherwise it calls
        // onCreateLoader.
        lm.initLoader(LOADER_ID1, null, mCallbacks);

        // Fills the list synchronously before the loader delivers, and assigns listView, which
        // onLoadFinished and setItemNormal depend on.
        displayListView();

        filterText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
                // Each edit is forwarded to onQueryTextChange, so this EditText drives the
                // filtering in place of a SearchView.
                onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The vehicle query is rerun every time the activity returns to the foreground, so changes
        // made elsewhere show up. On first start this also requeries right after onCreate's
        // initLoader.
        lm.restartLoader(LOADER_ID1, null, mCallbacks);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_vehicle_act, menu);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Don't care about this.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Called when the search text has changed.  Update
        // the search filter, and restart the loader to do a new query
        // with this filter.
        String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
        // Don't do anything if the filter hasn't actually changed.
        if (mCurFilter == null && newFilter == null) {
            // Empty text is mapped to null, so clearing an already empty field triggers no new
            // query.
            return true;
        }
        // For example, going from "ab" to "a" restarts the loader, but an identical repeated value
        // does not.
        if (mCurFilter != null && mCurFilter.equals(newFilter)) {
            return true;
        }
        mCurFilter = newFilter;
        lm.restartLoader(LOADER_ID1, null, mCallbacks);
        return true;
    }
    /**
     * Null means no name filter; otherwise onCreateLoader wraps it as %filter% for a substring
     * LIKE match.
     */
    private String mCurFilter = null;
    @Override
    public boolean onClose() {
        return false;
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.
        CursorLoader cl;
        switch (id) {
            case 1:
                Uri baseUri1 = BelbeLorContentProvider.CONTENT_URI_VEHICLE;

                // Three cases: unrestricted with filter text, unrestricted without it, and
                // restricted, which ignores the filter text entirely.
                if (mCurFilter != null && !tools.LoadBooleanProjectPreferences(context, "ISRESTRICTED")){

                    String[] selectionArgs1;
                    String selection1;

                    // When GROUPID is anything but "all", the group argument bound is the literal
                    // "1", not the stored GROUPID. For example, filter "tr" with GROUPID "5" binds
                    // {"%tr%", "1"}.
                    if (!tools.LoadProjectPreferences(context, "GROUPID").equals("all")) {
                        selectionArgs1 = new String[] { "%" + mCurFilter + "%", "1" };
                        selection1 = "last_vehiclename LIKE ? AND last_groupid LIKE ?";
                    }else{
                        selectionArgs1 = new String[] { "%" + mCurFilter + "%"};
                        selection1 = "last_vehiclename LIKE ?";
                    }

                    cl = new CursorLoader(context, baseUri1, PROJECTION, selection1, selectionArgs1,
                            "last_vehiclename ASC");

                }
                else if (!tools.LoadBooleanProjectPreferences(context, "ISRESTRICTED")) {

                    // Without filter text, the group condition becomes an exact last_groupid = "1"
                    // match, or no condition at all when GROUPID is "all".
                    if (!tools.LoadProjectPreferences(context, "GROUPID").equals("all")) {

                        String[] selectionArgs = { "1" };
                        String selection = "last_groupid =?";
                        cl = new CursorLoader(context, BelbeLorContentProvider.CONTENT_URI_VEHICLE, PROJECTION, selection, selectionArgs,
                                "last_vehiclename ASC");
                    }
                    else{
                        cl = new CursorLoader(context, BelbeLorContentProvider.CONTENT_URI_VEHICLE, PROJECTION, null, null,
                                "last_vehiclename ASC");
                    }

                } else {
                    // A restricted user sees only the last vehicle (displayListView's "registered"
                    // list); the loader may not return null.
                    cl = new CursorLoader(context, baseUri1, PROJECTION, "last_vehicle_id =?",
                            new String[]{tools.LoadProjectPreferences(context, "LASTVEHICLEPERSON")}, "last_vehiclename ASC");
                }

                return cl;

            default:
                // Only loader id 1 is ever started in this class.
                return null;
        }
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        switch (loader.getId()) {
            case 1:
                // Each delivery replaces unitList and installs a new adapter, discarding the list
                // displayListView built. The cursor itself is owned and closed by the
                // CursorLoader.
                UnitUtility uu = new UnitUtility();
                unitList = uu.getAllUnitDisplays1(context, cursor,"ASC");
                adapter = new UnitListAdapter(VehicleListActivity.this, unitList);
                listView.setAdapter(adapter);
                break;
            default:
                break;
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Result 20 is the default; it is overwritten by 125 whenever a unit id other than
        // NO_UNITID is stored, because the last setResult before finish wins.
        if (id == R.id.menu_exit) {
            setResult(20);

            if (!tools.LoadProjectPreferences(context, "unitid").equals("NO_UNITID")){
                setResult(125);
            }

            finish();
            return true;
        }

        return false;
    }

    /**
     * Builds the first list straight from UnitUtility: by GROUPID when unrestricted, or the
     * "registered" list for the LASTVEHICLEPERSON value when restricted. It also installs the row
     * click handling.
     */
    private void displayListView() {

        listView = (ListView) findViewById(R.id.listView1);
        UnitUtility uu = new UnitUtility();
        if (!tools.LoadBooleanProjectPreferences(context, "ISRESTRICTED")) {
            unitList.clear();
            unitList = uu.getUnitDisplay(VehicleListActivity.this,
                    tools.LoadProjectPreferences(context, "GROUPID"), dummy);
        }else {
            dummy[0] = tools.LoadProjectPreferences(context, "LASTVEHICLEPERSON");
            unitList = uu.getUnitDisplay(VehicleListActivity.this,
                    "registered", dummy);
        }

        adapter = new UnitListAdapter(VehicleListActivity.this, unitList);
        listView.setAdapter(adapter);
        // size minus size is always 0, so the list starts at its first row.
        listView.setSelection(unitList.size() - unitList.size());

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Clears the highlight on every attached row, then highlights the tapped one with
            // white text narrowed to 100dp to make room for the select button. The row fades from
            // 0.3 to full opacity over 250 ms.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                setItemNormal();

                TextView mtxt_buddy_vehicle = (TextView) view
                        .findViewById(R.id.txt_buddy_vehicle);
                mtxt_buddy_vehicle.setTextColor(Color.WHITE);
                filterText.clearFocus();

                RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mtxt_buddy_vehicle
                        .getLayoutParams();

                final int mWidht = convertDIPToPixels(100);
                final int mHeight = convertDIPToPixels(60);

                relParams.width = mWidht;
                relParams.height = mHeight;

                mtxt_buddy_vehicle.setLayoutParams(relParams);

                ImageView mImage_item_vehicle = (ImageView) view
                        .findViewById(R.id.image_item_vehicle);
                Button btn_select_button = (Button) view
                        .findViewById(R.id.select_button);
                btn_select_button
                        .setTypeface(Typeface.createFromAsset(getAssets(),
                                "fonts/OpenSans-Semibold.ttf"));
                RelativeLayout mVehicle_list_layout = (RelativeLayout) view
                        .findViewById(R.id.vehicle_item);

                // Background, icon and button visibility change only on API 16+, where
                // View.setBackground exists. Text color and width change on every version.
                if (Build.VERSION.SDK_INT >= 16) {
                    mVehicle_list_layout.setBackground(getResources()
                            .getDrawable(R.drawable.color_bluebuddy));
                    mImage_item_vehicle
                            .setImageResource(R.drawable.whitecar24px);
                    btn_select_button.setVisibility(View.VISIBLE);
                }

                Animation mAnimation = new AlphaAnimation(0.3f, 1.0f);
                mAnimation.setDuration(250);
                view.startAnimation(mAnimation);

            }
        });

    }

    /**
     * Scales dp by the display density; for example, 100dp at density 2.0 gives 200 px, and the
     * cast truncates any fraction.
     */
    public int convertDIPToPixels(int dip) {
        int pixel = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dip, getResources()
                        .getDisplayMetrics());

        return pixel;
    }

    /**
     * Reverses the click highlight for each row attached to the ListView: black text at 250dp
     * width, white background, blue car icon and a hidden select button. getChildCount counts only
     * attached rows.
     */
    public void setItemNormal() {
        for (int i = 0; i < listView.getChildCount(); i++) {
            View mView = listView.getChildAt(i);
            TextView mTxt_buddy = (TextView) mView
                    .findViewById(R.id.txt_buddy_vehicle);
            mTxt_buddy.setTextColor(Color.BLACK);

            RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams) mTxt_buddy
                    .getLayoutParams();

            final int mWidht = convertDIPToPixels(250);
            final int mHeight = convertDIPToPixels(60);

            relParams.width = mWidht;
            relParams.height = mHeight;

            mTxt_buddy.setLayoutParams(relParams);

            ImageView mImageView = (ImageView) mView
                    .findViewById(R.id.image_item_vehicle);
            RelativeLayout mTxt_Relative = (RelativeLayout) mView
                    .findViewById(R.id.vehicle_item);
            Button btn_select_button = (Button) mView
                    .findViewById(R.id.select_button);
            if (Build.VERSION.SDK_INT >= 16) {
                mTxt_Relative.setBackground(getResources().getDrawable(
                        R.drawable.color_white));
                mImageView.setImageResource(R.drawable.bluecar24px);
                btn_select_button.setVisibility(View.GONE);

            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the toolbar, which checks isBlankunit, BACK chooses its branch by whether the
        // stored unitid equals NO_UNITID; the result codes and SCREEN_ID values are the same.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {

            if (tools.LoadProjectPreferences(context, "unitid").equals("NO_UNITID")) {
                if (tools.LoadBooleanProjectPreferences(context, "TIMESHEETENABLED")) {
                    tools.SaveIntProjectPreferences(context, "SCREEN_ID", 3);
                    setResult(22);
                    finish();
                }else{
                    tools.SaveIntProjectPreferences(context, "SCREEN_ID", 0);
                    setResult(6);
                    finish();
                }
            } else {
                tools.SaveIntProjectPreferences(context, "SCREEN_ID", 0);
                finish();
            }
            return true;
        }
        // Only BACK is reported as handled; other keys reach the default handling.
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The rebuilt unitList is not given to the adapter here; the restarted loader's
        // onLoadFinished replaces both the list and the adapter.
        UnitUtility uu = new UnitUtility();

        if (!tools.LoadBooleanProjectPreferences(context, "ISRESTRICTED")) {
            unitList.clear();
            unitList = uu.getUnitDisplay(VehicleListActivity.this,
                    tools.LoadProjectPreferences(context, "GROUPID"), dummy);
            lm.restartLoader(LOADER_ID1, null, mCallbacks);

        }else {
            dummy[0] = tools.LoadProjectPreferences(context, "LASTVEHICLEPERSON");
            unitList = uu.getUnitDisplay(VehicleListActivity.this,
                    "registered", dummy);

            lm.restartLoader(LOADER_ID1, null, mCallbacks);
        }

    }
}
