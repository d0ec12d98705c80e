/*
 * Tests that log in, start the work day and move the app's clock with pass. They read the h:m:s
 * clock texts through seconds and compare the hour registrations parsed from the server log.
 * Registrations show that activity 2 is the work day, or Work in the grid, and 1 is a break. A
 * break opens with "start 1", and a restart opens with "start 2". Only ending the day gives "stop
 * 2". Thresholds such as ">= 10" after 12 seconds leave room for ticks that land late.
 */
package com.belbelor.timesheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityPopUpTimesheet;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.utils.tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The work-day timesheet: the day, break and activity clocks and the hour registrations they send. */
public class TimesheetTest extends AppTest {

    @Test
    public void workDayStartedPausedRestartedAndEndedIsRegisteredAndCounted() throws JSONException {
        ActivityTimesheet20 ts = openTimesheet();
        ts.findViewById(R.id.rlay_btn_startwkday).performClick();
        pass(12);
        assertTrue(seconds(ts, R.id.txt_day_time) >= 10);
        assertEquals(0, seconds(ts, R.id.txt_break_time));
        ts.findViewById(R.id.btn_pause).performClick();
        int worked = seconds(ts, R.id.txt_day_time);
        pass(12);
        assertTrue(seconds(ts, R.id.txt_break_time) >= 10);
        // While paused, the day clock stays frozen at the value read before the break.
        assertEquals(worked, seconds(ts, R.id.txt_day_time));
        ts.findViewById(R.id.btn_restart).performClick();
        pass(12);
        assertTrue(seconds(ts, R.id.txt_day_time) >= worked + 10);
        ts.findViewById(R.id.btn_end).performClick();
        assertTrue(ts.findViewById(R.id.rlay_btn_startwkday).isShown());
        // Registrations are read only after going on to the vehicle list and settling 1 s, which
        // gives the calls time to arrive.
        ts.findViewById(R.id.btn_selectvehicle).performClick();
        driver.waitFor(VehicleListActivity.class, 10000);
        driver.settle(1000);
        // Start day, pause, restart and end give start 2, start 1, start 2, stop 2. There is no
        // stop for the break itself.
        assertEquals(List.of("start 2", "start 1", "start 2", "stop 2"), registrations());
    }

    @Test
    public void activityPickedInTheGridIsRegisteredAndCountedOnTheMainScreen() throws JSONException {
        MainSlide main = openMainScreen();
        main.findViewById(R.id.rlay_btn_startwkday).performClick();
        ActivityPopUpTimesheet popup = driver.waitFor(ActivityPopUpTimesheet.class, 5000);
        RecyclerView grid = popup.findViewById(R.id.idactivity);
        // The grid shows two columns and lists five activities in this order. The driving
        // activity's name comes from the app's resources.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(List.of("Break", "Work", main.getString(R.string.actdriving), "Waiting", "Refuelling"), names(grid));
        pick(grid, "Work");
        // Picking an activity closes the popup and returns to the same MainSlide instance.
        assertEquals(main, driver.waitFor(MainSlide.class, 5000));
        pass(15);
        assertEquals("Work", text(main, R.id.lbl_activity_title));
        assertTrue(seconds(main, R.id.lbl_activity_duration) >= 10);
        assertTrue(seconds(main, R.id.txt_dayworktime) >= 10);
        main.findViewById(R.id.rlay_btn_activity).performClick();
        pick(driver.waitFor(ActivityPopUpTimesheet.class, 5000).findViewById(R.id.idactivity), "Break");
        driver.waitFor(MainSlide.class, 5000);
        // Once Break is picked, the day work time stops counting at this value.
        int worked = seconds(main, R.id.txt_dayworktime);
        pass(15);
        assertEquals("Break", text(main, R.id.lbl_activity_title));
        assertTrue(seconds(main, R.id.txt_breaktime) >= 10);
        assertEquals(worked, seconds(main, R.id.txt_dayworktime));
        assertEquals(List.of("start 2", "start 1"), registrations());
    }

    @Test
    public void popupLeftWithoutChoiceFor30SecondsSwitchesToActivity30AndCloses() throws JSONException {
        MainSlide main = openMainScreen();
        main.findViewById(R.id.rlay_btn_startwkday).performClick();
        pick(driver.waitFor(ActivityPopUpTimesheet.class, 5000).findViewById(R.id.idactivity), main.getString(R.string.actdriving));
        driver.waitFor(MainSlide.class, 5000);
        // the truck stands still: after two minutes the app asks what the driver is doing
        for (int i = 0; i < 150 && !(driver.current() instanceof ActivityPopUpTimesheet); i++) pass(1);
        assertTrue(driver.current() instanceof ActivityPopUpTimesheet);
        // The popup is still open after 25 s and gone after 33 s. Left without a choice, it closes
        // somewhere in between.
        pass(25);
        assertTrue(driver.current() instanceof ActivityPopUpTimesheet);
        pass(8);
        assertEquals(main, driver.current());
        // Activity 30 is stored under WKACTIVITYID, and the title shows the unspecified activity's
        // name.
        assertEquals(30, tools.LoadIntProjectPreferences(driver.app, "WKACTIVITYID"));
        assertEquals(main.getString(R.string.actunspecified), text(main, R.id.lbl_activity_title));
        pass(12);
        // Twelve seconds later, the last registration sent is "start 30".
        assertEquals("start 30", registrations().get(registrations().size() - 1));
    }

    @Test
    public void screenRecreatedInTheMiddleOfTheDayGoesOnCounting() throws JSONException {
        ActivityTimesheet20 ts = openTimesheet();
        ts.findViewById(R.id.rlay_btn_startwkday).performClick();
        pass(15);
        ts.findViewById(R.id.btn_pause).performClick();
        pass(5);
        int worked = seconds(ts, R.id.txt_day_time);
        int paused = seconds(ts, R.id.txt_break_time);
        // recreate builds a new activity, so ts is fetched again. Views from the old instance
        // would no longer be on screen.
        driver.top().recreate();
        ts = (ActivityTimesheet20) driver.current();
        pass(12);
        assertTrue(ts.findViewById(R.id.btn_restart).isShown());
        assertFalse(ts.findViewById(R.id.rlay_btn_startwkday).isShown());
        // After recreation, the day clock keeps its paused value and the break clock has kept
        // counting for the 12 s passed.
        assertEquals(worked, seconds(ts, R.id.txt_day_time));
        assertTrue(seconds(ts, R.id.txt_break_time) >= paused + 10);
        assertEquals(List.of("start 2", "start 1"), registrations());
    }

    @Test
    public void endingTheDayDuringABreakIsRefusedAndNothingIsSent() throws JSONException {
        ActivityTimesheet20 ts = openTimesheet();
        ts.findViewById(R.id.rlay_btn_startwkday).performClick();
        ts.findViewById(R.id.btn_pause).performClick();
        // Ending during a pause only shows the youarepaused toast. The break goes on and no "stop
        // 2" is sent.
        ts.findViewById(R.id.btn_end).performClick();
        assertEquals(ts.getString(R.string.youarepaused), ShadowToast.getTextOfLatestToast());
        pass(24);
        assertTrue(ts.findViewById(R.id.btn_restart).isShown());
        assertFalse(ts.findViewById(R.id.rlay_btn_startwkday).isShown());
        assertTrue(seconds(ts, R.id.txt_break_time) >= 20);
        assertEquals(List.of("start 2", "start 1"), registrations());
    }

    /** Logs the sample driver in: the company keeps a timesheet, so the app opens it first. */
    private ActivityTimesheet20 openTimesheet() {
        // Logs in as the sample driver. For this company the app opens the timesheet first, which
        // is waited for up to 10 s.
        logIn(openLogin(), "driver", "secret");
        return driver.waitFor(ActivityTimesheet20.class, 10000);
    }

    /** From the timesheet the driver picks Truck 01 and comes to the main screen. */
    private MainSlide openMainScreen() {
        openTimesheet().findViewById(R.id.btn_selectvehicle).performClick();
        ListView list = driver.waitFor(VehicleListActivity.class, 10000).findViewById(R.id.listView1);
        // Only laid-out rows are searched. Every row whose vehicle text contains the name gets its
        // select button clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i), R.id.txt_buddy_vehicle).contains("Truck 01")) {
                list.getChildAt(i).findViewById(R.id.select_button).performClick();
            }
        }
        MainSlide main = driver.waitFor(MainSlide.class, 10000);
        // Gives the main screen 3 s to finish loading before the test goes on.
        driver.settle(3000);
        return main;
    }

    /** Lets n seconds of the app's clock pass, with a little real time for its web calls. */
    private void pass(int n) {
        // Each round moves the main looper's clock on by 1 s, running whatever falls due, and then
        // settles 100 ms of real time. So pass(12) is 12 s for the app and about 1.2 s of real
        // time.
        for (int i = 0; i < n; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            driver.settle(100);
        }
    }

    private static List<String> names(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        // Reads the activity names of the grid cells that are laid out, in child order.
        for (int i = 0; i < grid.getChildCount(); i++) out.add(text(grid.getChildAt(i), R.id.txt_tsactivity));
        return out;
    }

    private void pick(RecyclerView grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Clicks every laid-out cell whose name matches exactly, then settles 500 ms.
            if (text(grid.getChildAt(i), R.id.txt_tsactivity).equals(name)) grid.getChildAt(i).performClick();
        }
        driver.settle(500);
    }

    /** The hour registrations the stand-in received, as "start id" or "stop id". */
    private List<String> registrations() throws JSONException {
        // The server log is a JSON array of objects, each with a routine and its args. Only
        // gpsb_activityhistory_insert calls count. A p_stopdate read as the text "null" marks a
        // start. For example, {"p_stopdate":"null","p_activityid":"2"} gives "start 2", and any
        // other stop date gives "stop 2".
        List<String> out = new ArrayList<>();
        JSONArray log = new JSONArray(server.log());
        for (int i = 0; i < log.length(); i++) {
            if (!log.getJSONObject(i).getString("routine").equals("gpsb_activityhistory_insert")) continue;
            JSONObject args = log.getJSONObject(i).getJSONObject("args");
            out.add((args.getString("p_stopdate").equals("null") ? "start " : "stop ") + args.getString("p_activityid"));
        }
        return out;
    }



    private static int seconds(Activity a, int id) {
        // Parses an "hh:mm:ss" text into seconds. For example, "00:01:05" gives 0*3600 + 1*60 + 5
        // = 65. A text without three colon-separated numbers throws.
        String[] hms = text(a, id).split(":");
        return Integer.parseInt(hms[0]) * 3600 + Integer.parseInt(hms[1]) * 60 + Integer.parseInt(hms[2]);
    }
}
