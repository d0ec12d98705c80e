package com.belbelor.resources;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTimesheet20;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        // an activity's inflater, which also makes the <fragment> tags' fragments
        LayoutInflater inflater = driver.launch().getLayoutInflater();
        String[] layouts = new File("src/main/res/layout").list();
        for (String file : layouts) {
            String name = file.replace(".xml", "");
            int id = R.layout.class.getField(name).getInt(null);
            assertNotNull(name, inflater.inflate(id, new FrameLayout(driver.app), false));
        }
        assertTrue(layouts.length > 98);
    }

    /** Each screen of the manifest opens once the sample driver has logged in and chosen a vehicle. */
    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        chooseVehicle(0);
        ActivityInfo[] activities = driver.app.getPackageManager()
                .getPackageInfo(driver.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // the app opens these only for a task of the day's list, or from the dashboard's badges
            // once the day's tasks and messages are loaded: the task, photo and chat tests do
            if (info.name.endsWith(".ActivityTaskDetails") || info.name.endsWith(".ActivityPhoto")
                    || info.name.endsWith(".TimeLineActivity") || info.name.endsWith(".ActivityChat")) continue;
            try {
                driver.start(new android.content.Intent().setClassName(driver.app, info.name));
                driver.settle(200);
            } catch (RuntimeException e) {
                failed.add(info.name + ": " + e);
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
    }
}
