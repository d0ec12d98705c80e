package com.belbelor.steps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.belbelor.AppDriver;
import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.services.SignalRService;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ProbeTest extends AppTest {
    static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
    @Test
    public void probe() {
        SignalRService s = Robolectric.buildService(SignalRService.class).create().get();
        driver.services.add(s);
        shadowOf(driver.app).setComponentNameAndServiceForBindService(new ComponentName(driver.app, SignalRService.class), s.onBind(new Intent()));
        Activity a = logIn(openLogin(), "driver", "secret");
        a.findViewById(R.id.btn_selectvehicle).performClick();
        VehicleListActivity v = driver.waitFor(VehicleListActivity.class, 10000);
        ListView list = v.findViewById(R.id.listView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_buddy_vehicle)).getText().toString().contains("Truck 01")) {
                row.findViewById(R.id.select_button).performClick();
            }
        }
        a = driver.settle(3000);
        System.out.println("PROBE screen " + a + " " + AppDriver.visibleTexts(a.getWindow().getDecorView()));
        a.findViewById(R.id.btn_tasklist).performClick();
        a = driver.settle(3000);
        System.out.println("PROBE screen " + a + " " + AppDriver.visibleTexts(a.getWindow().getDecorView()));
        RecyclerView r = findRecycler(a.getWindow().getDecorView());
        System.out.println("PROBE rv " + r + " " + (r == null ? 0 : r.getChildCount()));
    }
}
