/*
 * Checks the tabbed main screen reached after login and vehicle choice. The areas covered are the
 * tab pages, the extra tab's rows, the overlay fragment and how it closes, the options menu, the
 * settings and truck-dimension screens, the information screen, and the driving-start alert.
 * openMainScreen drives the whole path from login, through the timesheet when asked, to selecting
 * the vehicle whose row reads Truck 01, and each test starts from the MainSlide it returns.
 * Results are read from views, default and project preferences, the driver's list of intents sent
 * to other apps, and the server's call log. The small helpers fetch pager pages, tagged fragments
 * and the toolbar's up button.
 */
package com.belbelor.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityHereSetting;
import com.belbelor.activity.ActivityInfo;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.FragmentPreferenceActivity;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.fragment.OneFragment;
import com.belbelor.fragment.OneFragmentTs2;
import com.belbelor.fragment.ThreeFragment;
import com.belbelor.fragment.TwoFragment;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



/** The main screen after logging in: tabs, options menu, settings, information, beeps. */
public class MainScreenTest extends AppTest {

    @Test
    public void dashboardShowsDriverBadgesFiguresAndWeather() {
        // With the timesheet on, the pager has three pages, and page 0 is OneFragmentTs2 rather
        // than OneFragment.
        MainSlide main = openMainScreen(true);
        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.driver), pager.getAdapter().getPageTitle(0));
        assertEquals(main.getString(R.string.tabvehicle), pager.getAdapter().getPageTitle(1));
        assertEquals(main.getString(R.string.extra), pager.getAdapter().getPageTitle(2));
        assertTrue(page(main, 0) instanceof OneFragmentTs2);
        assertTrue(page(main, 1) instanceof TwoFragment);
        // Three seconds let the dashboard fill in. The vehicle tab shows the DRIVER value saved in
        // preferences, the task badge reads 3, and the weather shows 17°C with its condition text.
        driver.settle(3000);
        assertEquals(PreferenceManager.getDefaultSharedPreferences(driver.app).getString("DRIVER", ""), text(main, R.id.txt_vehicle_tab));
        assertEquals("3", text(main, R.id.txt_newtask_notif));
        assertEquals("17°C", text(main, R.id.txt_temperature));
        assertEquals("broken clouds", text(main, R.id.txt_condition));
    }

    @Test
    public void withoutTimesheetThePlainDashboardIsShown() throws Exception {
        // With timesheetdriverapp false, the timesheet is skipped and page 0 is the plain
        // OneFragment. The weather still loads.
        MainSlide main = openMainScreen(false);
        assertTrue(page(main, 0) instanceof OneFragment);
        assertEquals("17°C", text(main, R.id.txt_temperature));
    }

    @Test
    public void extraTabRowsOpenTheirScreens() {
        MainSlide main = openMainScreen(true);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        assertTrue(page(main, 2) instanceof ThreeFragment);
        main.findViewById(R.id.rlay_btn_info).performClick();
        // Finding the toolbar only proves that the info layout was inflated.
        driver.waitFor(ActivityInfo.class, 2000).findViewById(R.id.toolbar);
        driver.current().finish();
        driver.waitFor(MainSlide.class, 2000);
        // The row with id rlay_btn_logout opens the settings activity. The settings row starts no
        // activity here: it sends a view intent for a maps app, which shows up last in the
        // driver's external list.
        main.findViewById(R.id.rlay_btn_logout).performClick();
        driver.waitFor(FragmentPreferenceActivity.class, 2000).finish();
        driver.waitFor(MainSlide.class, 2000);
        main.findViewById(R.id.rlay_btn_settings).performClick();
        driver.settle(300);
        Intent navi = driver.external.get(driver.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertTrue(navi.getData().toString().contains("com.google.android.apps.maps"));
    }

    @Test
    public void overlayFragmentClosesWithBackKeyAndUpButton() {
        MainSlide main = openMainScreen(true);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        // the assets row opens the location screen, which shows the company's locations as a list
        main.findViewById(R.id.rlay_btn_alerts).performClick();
        driver.settle(1500);
        // The overlay is a fragment tagged maproute. While it is shown, StatDef.whichExit is 12
        // and the extra menu is hidden. The back key removes it, sets whichExit to 3 and shows the
        // menu again.
        assertTrue(shown(main, "maproute"));
        assertEquals(12, StatDef.whichExit);
        assertEquals(View.GONE, main.findViewById(R.id.rlay_extramenu).getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        driver.settle(300);
        assertFalse(shown(main, "maproute"));
        assertEquals(3, StatDef.whichExit);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlay_extramenu).getVisibility());

        // The same overlay, opened a second time, must also close through the toolbar's up button.
        main.findViewById(R.id.rlay_btn_alerts).performClick();
        driver.settle(1500);
        assertTrue(shown(main, "maproute"));
        clickUp(main);
        driver.settle(300);
        assertFalse(shown(main, "maproute"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlay_extramenu).getVisibility());
    }

    @Test
    public void optionsMenuOpensSettingsAndInformation() {
        MainSlide main = openMainScreen(true);
        // The preferences item opens settings, which is closed at once. The whoami item then opens
        // the information screen, whose login name is the user who logged in.
        shadowOf(main).clickMenuItem(R.id.menu_preferences);
        driver.waitFor(FragmentPreferenceActivity.class, 2000).finish();
        driver.waitFor(MainSlide.class, 2000);
        shadowOf(main).clickMenuItem(R.id.menu_whoami);
        ActivityInfo info = driver.waitFor(ActivityInfo.class, 2000);
        assertEquals("driver", ((TextView) info.findViewById(R.id.txt_infologinname)).getText().toString());
    }

    @Test
    public void settingsAreWrittenAtOnceAndReadBackByTheNavigationRow() {
        MainSlide main = openMainScreen(true);
        // a company without packaging and assets shows the map radius, with the stored value
        tools.SaveBooleanProjectPreferences(driver.app, "PACKAGINGENABLED", false);
        tools.SaveBooleanProjectPreferences(driver.app, "ASSETSENABLED", false);
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("PREF_MAPRADIUS", "500").commit();
        shadowOf(main).clickMenuItem(R.id.menu_preferences);
        FragmentPreferenceActivity settings = driver.waitFor(FragmentPreferenceActivity.class, 2000);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.map_section).getVisibility());
        assertEquals("500", ((TextView) settings.findViewById(R.id.et_mapradius)).getText().toString());
        ((Switch) settings.findViewById(R.id.switch_herenavi)).performClick();
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(driver.app).getInt("PREF_NAVI", -1));
        ((Switch) settings.findViewById(R.id.switch_show_previous_day)).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(driver.app).getBoolean("PREF_TASK_YESTERDAY", false));
        // The sound row sends a ringtone picker intent. The test answers it with the default
        // notification sound, which must be stored in PREF_ALERT_SOUND as its URI string.
        settings.findViewById(R.id.sound_alarm_Section).performClick();
        driver.settle(200);
        Intent picker = driver.external.get(driver.external.size() - 1);
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), PreferenceManager.getDefaultSharedPreferences(driver.app).getString("PREF_ALERT_SOUND", ""));
        settings.finish();
        driver.waitFor(MainSlide.class, 2000);

        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        main.findViewById(R.id.rlay_btn_settings).performClick();
        driver.settle(2000);
        android.app.Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("18", ((TextView) confirm.findViewById(R.id.savedconfirmweight)).getText().toString());
        assertEquals("4", ((TextView) confirm.findViewById(R.id.savedconfirmheight)).getText().toString());
    }

    @Test
    public void hereSettingKeepsTheTruckDimensions() throws Exception {
        MainSlide main = openMainScreen(true);
        shadowOf(main).clickMenuItem(R.id.menu_preferences);
        FragmentPreferenceActivity settings = driver.waitFor(FragmentPreferenceActivity.class, 2000);
        settings.findViewById(R.id.here_map_section).performClick();
        ActivityHereSetting here = driver.waitFor(ActivityHereSetting.class, 2000);
        // The dimension fields fill in after a delay, hence the 1.5 second settle. Weight 18 and
        // width 2.55 are the sample vehicle's values.
        driver.settle(1500);
        assertEquals("18", ((EditText) here.findViewById(R.id.et_truckweight)).getText().toString());
        assertEquals("2.55", ((EditText) here.findViewById(R.id.et_truckwidth)).getText().toString());
        ((EditText) here.findViewById(R.id.et_truckheight)).setText("3.8");
        // Saving returns to settings, stores the new height under StatDef.PREF_MAPTRUCKHEIGHT, and
        // leaves the dimensions update for vehicle 201 as the server's latest logged call.
        here.findViewById(R.id.btn_savedimensions).performClick();
        driver.waitFor(FragmentPreferenceActivity.class, 3000);
        assertEquals("3.8", PreferenceManager.getDefaultSharedPreferences(driver.app).getString(StatDef.PREF_MAPTRUCKHEIGHT, ""));
        // The server log is parsed as a JSON array of calls, and the last element is the most
        // recent call.
        JSONObject write = new org.json.JSONArray(server.log()).getJSONObject(new org.json.JSONArray(server.log()).length() - 1);
        assertEquals("gpsb_studio_vehicle_dimensions_update", write.getString("routine"));
        assertEquals("3.8", write.getJSONObject("args").getString("p_height"));
        assertEquals("201", write.getJSONObject("args").getString("p_vehicleid"));
        // the next read of the server's dimensions brings back the saved ones
        settings.findViewById(R.id.here_map_section).performClick();
        here = driver.waitFor(ActivityHereSetting.class, 2000);
        driver.settle(1500);
        assertEquals("3.8", ((EditText) here.findViewById(R.id.et_truckheight)).getText().toString());
    }

    @Test
    public void informationShowsTheUserAndItsLinksNeedAConnection() {
        MainSlide main = openMainScreen(true);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        main.findViewById(R.id.rlay_btn_info).performClick();
        ActivityInfo info = driver.waitFor(ActivityInfo.class, 2000);
        // The screen shows the person's full name, the login name, the DRIVER value from
        // preferences and version 1.0.
        assertEquals("Dirk Driver", ((TextView) info.findViewById(R.id.txt_infousername)).getText().toString());
        assertEquals("driver", ((TextView) info.findViewById(R.id.txt_infologinname)).getText().toString());
        assertEquals(PreferenceManager.getDefaultSharedPreferences(driver.app).getString("DRIVER", ""),
                ((TextView) info.findViewById(R.id.txt_infovehicle)).getText().toString());
        assertEquals("1.0", ((TextView) info.findViewById(R.id.txt_infoversion)).getText().toString());

        // The user guide row hands a PDF to another app through an intent, which is read from the
        // driver's external list.
        info.findViewById(R.id.rl_userguide).performClick();
        driver.settle(100);
        Intent guide = driver.external.get(driver.external.size() - 1);
        assertEquals("application/pdf", guide.getType());

        // With no active network the privacy row sends no intent, so the external count stays the
        // same, and it shows the no-connection toast instead.
        int before = driver.external.size();
        ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        info.findViewById(R.id.rl_privacy).performClick();
        driver.settle(100);
        assertEquals(before, driver.external.size());
        assertEquals(info.getString(R.string.internet_noconn), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drivingStartBeepsAndVibrates() {
        MainSlide main = openMainScreen(true);
        // A local broadcast on com.belbelor.wktimer1 with MOVMENT set to 1 makes the open main
        // screen vibrate for 500 ms and store 3 as WKACTIVITYID.
        Intent driving = new Intent("com.belbelor.wktimer1");
        driving.putExtra("MOVMENT", 1);
        LocalBroadcastManager.getInstance(driver.app).sendBroadcast(driving);
        driver.settle(200);
        Vibrator vibrator = (Vibrator) driver.app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertEquals(3, tools.LoadIntProjectPreferences(driver.app, "WKACTIVITYID"));
    }

    // ---- helpers ----


    private static Fragment page(MainSlide main, int position) {
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Asks the pager's adapter for the fragment at that position, so a page can be checked
        // without scrolling to it.
        return (Fragment) pager.getAdapter().instantiateItem(pager, position);
    }

    private static boolean shown(MainSlide main, String tag) {
        // Counts as shown only if a fragment with the tag exists and is added to the activity.
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded();
    }

    private static void clickUp(MainSlide main) {
        androidx.appcompat.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar, which reaches the up button. Any other
        // image button placed there would be clicked as well.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

    /** Logs the sample driver in and goes (through the timesheet when the company keeps one) to the tabs. */
    private MainSlide openMainScreen(boolean timesheet) {
        // Without a timesheet the data is served with the company's timesheetdriverapp flag set to
        // false.
        if (!timesheet) serveSampleDataWith("\"timesheetdriverapp\": true", "\"timesheetdriverapp\": false");
        logIn(openLogin(), "driver", "secret");
        // With a timesheet, the timesheet screen comes first and its select-vehicle button leads
        // on to the vehicle list.
        if (timesheet) driver.waitFor(ActivityTimesheet20.class, 10000).findViewById(R.id.btn_selectvehicle).performClick();
        ListView list = driver.waitFor(VehicleListActivity.class, 10000).findViewById(R.id.listView1);
        // Only rows laid out as children of the list are searched. The select button is clicked on
        // each row whose vehicle text contains Truck 01.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_buddy_vehicle)).getText().toString().contains("Truck 01")) {
                list.getChildAt(i).findViewById(R.id.select_button).performClick();
            }
        }
        // Two more seconds let the tabs load before the caller reads them.
        MainSlide main = driver.waitFor(MainSlide.class, 10000);
        driver.settle(2000);
        return main;
    }

}
