package com.belbelor.vehicle;

import android.app.Activity;
import android.app.Service;
import android.widget.ListView;

import com.belbelor.AppDriver;
import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.utils.tools;

import org.junit.Test;

public class VehicleListTest extends AppTest {

    void dump(Activity a) {
        System.out.println("SCREEN " + a + " " + AppDriver.visibleTexts(a.getWindow().getDecorView()));
        for (Object o : driver.stack) System.out.println("STACK " + ((org.robolectric.android.controller.ActivityController) o).get());
        for (Service s : driver.services) System.out.println("SERVICE " + s);
        System.out.println("PREFS unitid=" + tools.LoadProjectPreferences(driver.app, "unitid") + " vehicleid=" + tools.LoadProjectPreferences(driver.app, "vehicleid")
            + " last=" + tools.LoadProjectPreferences(driver.app, "LASTVEHICLEPERSON"));
    }

    @Test
    public void explore() {
        logIn(openLogin(), "driver", "secret");
        ActivityTimesheet20 ts = driver.waitFor(ActivityTimesheet20.class, 10000);
        ts.findViewById(R.id.btn_selectvehicle).performClick();
        VehicleListActivity a = driver.waitFor(VehicleListActivity.class, 5000);
        ListView lv = a.findViewById(R.id.listView1);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        lv.getChildAt(0).findViewById(R.id.select_button).performClick();
        Activity b = driver.settle(5000);
        dump(b);
        b = driver.settle(5000);
        dump(b);
    }

    @Test
    public void exploreRestricted() {
        Activity b = logIn(openLogin(), "restricted", "secret");
        dump(b);
        b = driver.settle(5000);
        dump(b);
    }
}
