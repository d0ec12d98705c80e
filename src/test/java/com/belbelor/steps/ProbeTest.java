package com.belbelor.steps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.belbelor.AppDriver;
import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.services.SignalRService;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProbeTest extends AppTest {
    static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
    void show(String what) {
        Activity a = driver.current();
        System.out.println("PROBE " + what + " " + a + " " + AppDriver.visibleTexts(a.getWindow().getDecorView()).toString().replace('\n', '|'));
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) System.out.println("PROBE dialog " + AppDriver.visibleTexts(d.getWindow().getDecorView()));
        System.out.println("PROBE toast " + ShadowToast.getTextOfLatestToast());
        System.out.println("PROBE log " + server.log());
    }
    Activity main() {
        SignalRService s = Robolectric.buildService(SignalRService.class).create().get();
        driver.services.add(s);
        shadowOf(driver.app).setComponentNameAndServiceForBindService(new ComponentName(driver.app, SignalRService.class), s.onBind(new Intent()));
        Activity a = logIn(openLogin(), "driver", "secret");
        show("after login");
        a = driver.waitFor(com.belbelor.activity.ActivityTimesheet20.class, 20000);
        a.findViewById(R.id.btn_selectvehicle).performClick();
        VehicleListActivity v = driver.waitFor(VehicleListActivity.class, 10000);
        ListView list = v.findViewById(R.id.listView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.txt_buddy_vehicle)).getText().toString().contains("Truck 01")) {
                row.findViewById(R.id.select_button).performClick();
            }
        }
        return driver.settle(3000);
    }
    ActivityTaskDetails task(int index) {
        Activity a = main();
        a.findViewById(R.id.btn_tasklist).performClick();
        a = driver.settle(3000);
        RecyclerView r = findRecycler(a.getWindow().getDecorView());
        r.getChildAt(index).performClick();
        return driver.waitFor(ActivityTaskDetails.class, 5000);
    }
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { EditText r = edit(((ViewGroup) v).getChildAt(i)); if (r != null) return r; }
        return null;
    }
    @Test
    public void standalonePackage() {
        com.belbelor.utils.StatDef.hasTaskForm = false;
        Activity a = main();
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(500);
        show("extra");
        a.findViewById(R.id.rlay_btn_navi).performClick();
        driver.settle(3000);
        show("location");
        ListView ll = a.findViewById(android.R.id.list);
        System.out.println("PROBE ll " + ll + " " + (ll == null ? 0 : ll.getCount()));
        ll.performItemClick(ll.getChildAt(0), 0, 0);
        driver.settle(1000);
        show("package");
        ListView pl = a.findViewById(android.R.id.list);
        pl.performItemClick(pl.getChildAt(0), 0, 0);
        driver.settle(500);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editDelivered)).setText("3");
        ((EditText) d.findViewById(R.id.editPickup)).setText("2");
        d.findViewById(R.id.setBtn).performClick();
        driver.settle(500);
        a.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(1000);
        show("package done");
        driver.settle(8000);
        show("later");
    }
    @Test
    public void assets() {
        ActivityTaskDetails t = task(1);
        t.findViewById(R.id.btn_accepttask).performClick();
        driver.settle(500);
        t.findViewById(R.id.btn_finishtask).performClick();
        driver.settle(1000);
        show("asset");
        ListView al = t.findViewById(android.R.id.list);
        al.performItemClick(al.getChildAt(0), 0, 0);
        driver.settle(1000);
        show("assettype");
        ListView tl = t.findViewById(android.R.id.list);
        System.out.println("PROBE tl " + tl.getCount());
        tl.performItemClick(tl.getChildAt(0), 0, 0);
        driver.settle(1000);
        show("map");
        ((EditText) t.findViewById(R.id.text)).setText("CONT-001;CONT-777");
        t.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(1000);
        show("asset again");
        t.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(1000);
        show("asset done");
        driver.settle(8000);
        show("later");
    }
    @Test
    public void form() {
        ActivityTaskDetails t = task(2);
        t.findViewById(R.id.btn_accepttask).performClick();
        driver.settle(500);
        t.findViewById(R.id.btn_finishtask).performClick();
        driver.settle(1000);
        show("form");
        ListView fl = t.findViewById(android.R.id.list);
        System.out.println("PROBE fl " + fl.getCount() + " children " + fl.getChildCount());
        edit(fl.getChildAt(0)).setText("SEAL-42");
        edit(fl.getChildAt(1)).setText("4.5");
        t.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(1000);
        show("form done");
        driver.settle(5000);
        show("later");
    }
}
