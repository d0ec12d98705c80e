/*
 * Drives the app from the login screen to the vehicle list and on to the main screen, using the
 * inherited openLogin and logIn helpers and the driver to wait for activities or let them settle.
 * Each test then checks the list's contents, preferences, content-provider rows, started services
 * or visible texts. The helpers below open the list, read its names and type into its search
 * field.
 */
package com.belbelor.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.belbelor.AppDriver;
import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.UnitDisplay;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.services.RefreshDbService;
import com.belbelor.utils.tools;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Issue "choose the vehicle": from the login through the vehicle list back to the main screen. */
public class VehicleListTest extends AppTest {

    /** Logs the driver in and follows the timesheet's "Select vehicle" to the vehicle list. */
    private VehicleListActivity openVehicleList() {
        // The activity returned by logIn is not needed here; the timesheet's select-vehicle button
        // is what leads on to the list.
        logIn(openLogin(), "driver", "secret");
        driver.waitFor(ActivityTimesheet20.class, 10000).findViewById(R.id.btn_selectvehicle).performClick();
        return driver.waitFor(VehicleListActivity.class, 5000);
    }

    /**
     * Reads the adapter, not the drawn rows, so the result follows any filtering and is empty for
     * an empty adapter; every item must be a UnitDisplay or the cast throws.
     */
    private static List<String> names(VehicleListActivity list) {
        ListView view = list.findViewById(R.id.listView1);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            out.add(((UnitDisplay) view.getAdapter().getItem(i)).getVehiclename());
        }
        return out;
    }

    private List<String> typeFilter(VehicleListActivity list, String text) {
        ((EditText) list.findViewById(R.id.search_view)).setText(text);
        // Gives the list time to apply the new search text before the adapter is read.
        driver.settle(1000);
        return names(list);
    }

    @Test
    public void chosenVehicleBecomesTheUnitAndTheMainScreenShowsIt() {
        VehicleListActivity list = openVehicleList();
        // Exactly these two names, in this order, are expected; the provider query checks that the
        // vehicle table holds the same two rows.
        assertEquals(List.of("Truck 01", "Truck 02"), names(list));
        Cursor stored = driver.app.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_VEHICLE,
                new String[]{"last_vehiclename"}, null, null, null);
        assertEquals(2, stored.getCount());
        stored.close();

        ListView view = list.findViewById(R.id.listView1);
        // getChildAt(0) is the first visible row, which stands for position 0 only while the list
        // is scrolled to its top.
        view.performItemClick(view.getChildAt(0), 0, 0);
        view.getChildAt(0).findViewById(R.id.select_button).performClick();
        // The activity in front after settling should be the main screen reached by the select
        // button.
        Activity main = driver.settle(3000);

        assertTrue(main instanceof MainSlide);
        // Choosing Truck 01 stores unit 101 and vehicle 201, and its name goes under DRIVER in the
        // default shared preferences.
        assertEquals("101", tools.LoadProjectPreferences(driver.app, "unitid"));
        assertEquals("201", tools.LoadProjectPreferences(driver.app, "vehicleid"));
        assertEquals("Truck 01", PreferenceManager.getDefaultSharedPreferences(driver.app).getString("DRIVER", ""));
        assertEquals(3, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertTrue(driver.services.stream().anyMatch(s -> s instanceof RefreshDbService));
        assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("Truck 01"));
    }

    @Test
    public void filterNarrowsTheListByName() {
        // "02" appears in only one of the two names, so only Truck 02 is left.
        assertEquals(List.of("Truck 02"), typeFilter(openVehicleList(), "02"));
    }

    @Test
    public void filterThatMatchesNothingShowsAnEmptyList() {
        // A text found in no name leaves an empty list rather than the full one.
        assertEquals(List.of(), typeFilter(openVehicleList(), "Bus"));
    }

    @Test
    public void restrictedUserGetsTheLastVehicleAndTheCustomStatuses() {
        // This login goes to the main screen without the vehicle list, so the returned activity is
        // replaced by the one in front after settling.
        Activity main = logIn(openLogin(), "restricted", "secret");
        main = driver.settle(3000);

        assertTrue(main instanceof MainSlide);
        // The restricted user gets unit 102, vehicle 202 and Truck 02 on screen, and two custom
        // status rows are stored.
        assertEquals("102", tools.LoadProjectPreferences(driver.app, "unitid"));
        assertEquals("202", tools.LoadProjectPreferences(driver.app, "vehicleid"));
        assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("Truck 02"));
        Cursor statuses = driver.app.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_CUSTOMSTATUS,
                new String[]{"statusname"}, null, null, null);
        assertEquals(2, statuses.getCount());
        statuses.close();
    }
}
