package com.belbelor.resources;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.belbelor.AppTest;
import com.belbelor.R;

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

    @Test
    public void everyActivityOfTheManifestOpens() throws Exception {
        ActivityInfo[] activities = driver.app.getPackageManager()
                .getPackageInfo(driver.app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        List<String> failed = new ArrayList<>();
        for (ActivityInfo info : activities) {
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
