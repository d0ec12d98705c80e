package com.belbelor.navi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belbelor.AppDriver;
import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.HereNaviActivity;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.services.SignalRService;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class NaviTest extends AppTest {

    private Path places;

    @Before
    public void writePlaces() throws IOException {
        places = Files.createTempFile("places", ".json");
        Files.write(places, ("[" +
                "{\"title\":\"Hotel Biltstraat\",\"category\":\"Hotel\",\"lat\":52.0925,\"lon\":5.1300,\"address\":\"Biltstraat 12, Utrecht\",\"street\":\"Biltstraat\",\"houseNumber\":\"12\",\"postalCode\":\"3572\",\"city\":\"Utrecht\",\"countryCode\":\"NLD\"}," +
                "{\"title\":\"Cafe Maliebaan\",\"category\":\"Restaurant\",\"lat\":52.0924,\"lon\":5.1216,\"address\":\"Maliebaan 1, Utrecht\",\"street\":\"Maliebaan\",\"city\":\"Utrecht\"}," +
                "{\"title\":\"P+R Jaarbeurs\",\"category\":\"Parking\",\"lat\":52.0880,\"lon\":5.1050,\"address\":\"Jaarbeursplein, Utrecht\",\"street\":\"Jaarbeursplein\",\"city\":\"Utrecht\"}," +
                "{\"title\":\"Parking Neude\",\"category\":\"Parking\",\"lat\":52.0930,\"lon\":5.1190,\"address\":\"Neude, Utrecht\",\"street\":\"Neude\",\"city\":\"Utrecht\"}" +
                "]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("here.places", places.toString());
    }

    @After
    public void clearPlaces() {
        System.clearProperty("here.places");
    }

    @Test
    public void explore3() {
        System.setProperty("here.mapupdate", "2.0");
        ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainSlide main = openMainScreen();
        tools.SaveIntPreferences(driver.app, "PREF_NAVI", 4);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        main.findViewById(R.id.rlay_btn_settings).performClick();
        driver.settle(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.CancelButton_NumberPicker).performClick();
        Activity here = driver.waitFor(com.belbelor.activity.ActivityHereSetting.class, 3000);
        driver.settle(1000);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("UPDDIALOG " + d.isShowing() + " " + AppDriver.visibleTexts(d.getWindow().getDecorView()));
        d.findViewById(R.id.setBtn).performClick();
        here.findViewById(R.id.btn_offlinemaps).performClick();
        Activity loader = driver.waitFor(com.belbelor.activity.ActivityHereMapLoader.class, 3000);
        driver.settle(1000);
        System.out.println("LOADER " + AppDriver.visibleTexts(loader.getWindow().getDecorView()));
        RecyclerView rv = loader.findViewById(R.id.maploader_recycler_view);
        rv.getChildAt(0).performClick();
        driver.settle(500);
        System.out.println("LOADER " + AppDriver.visibleTexts(loader.getWindow().getDecorView()));
        rv.getChildAt(1).findViewById(R.id.mapItemImg).performClick();
        driver.settle(300);
        System.out.println("LOADER " + AppDriver.visibleTexts(loader.getWindow().getDecorView()));
        driver.settle(2000);
        System.out.println("LOADER " + AppDriver.visibleTexts(loader.getWindow().getDecorView()) + " toast=" + ShadowToast.getTextOfLatestToast());
        rv.getChildAt(1).findViewById(R.id.mapItemImg).performClick();
        driver.settle(2000);
        System.out.println("LOADER " + AppDriver.visibleTexts(loader.getWindow().getDecorView()) + " toast=" + ShadowToast.getTextOfLatestToast());
        loader.findViewById(R.id.mapUpdateBtn).performClick();
        driver.settle(2000);
        System.out.println("LOADER " + AppDriver.visibleTexts(loader.getWindow().getDecorView()) + " toast=" + ShadowToast.getTextOfLatestToast());
        System.clearProperty("here.mapupdate");
    }

    @Test
    public void explore4() {
        driver.locate(52.0717, 5.1131);
        MainSlide main = openMainScreen();
        tools.SaveIntPreferences(driver.app, "PREF_NAVI", 4);
        main.findViewById(R.id.btn_tasklist).performClick();
        Activity list = driver.settle(3000);
        System.out.println("LIST " + list);
        RecyclerView rv = list.findViewById(R.id.timeline_recycler_view);
        rv.findViewHolderForAdapterPosition(2).itemView.performClick();
        Activity details = driver.waitFor(com.belbelor.activity.ActivityTaskDetails.class, 5000);
        System.out.println("DETAILS " + AppDriver.visibleTexts(details.getWindow().getDecorView()));
        details.findViewById(R.id.rlayout_startnavi).performClick();
        driver.settle(2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.setBtn).performClick();
        HereNaviActivity navi = driver.waitFor(HereNaviActivity.class, 5000);
        driver.settle(3000);
        dump(navi);
        Activity a = driver.settle(10000);
        System.out.println("END " + a + " toast=" + ShadowToast.getTextOfLatestToast());
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void dump(Activity a) {
        System.out.println("SCREEN " + a.getClass().getSimpleName() + " " + AppDriver.visibleTexts(a.getWindow().getDecorView())
                + " frags=" + ((HereNaviActivity) a).getSupportFragmentManager().getFragments());
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** From the start to the navigation screen: the extra tab's navigation button with HERE chosen in the settings. */
    private HereNaviActivity openNavigation() {
        MainSlide main = openMainScreen();
        tools.SaveIntPreferences(driver.app, "PREF_NAVI", 4);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        main.findViewById(R.id.rlay_btn_settings).performClick();
        driver.settle(2000);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.setBtn).performClick();
        HereNaviActivity navi = driver.waitFor(HereNaviActivity.class, 5000);
        driver.settle(1000);
        return navi;
    }

    private MainSlide openMainScreen() {
        SignalRService push = Robolectric.buildService(SignalRService.class).create().get();
        driver.services.add(push);
        shadowOf(driver.app).setComponentNameAndServiceForBindService(new ComponentName(driver.app, SignalRService.class), push.onBind(new Intent()));
        logIn(openLogin(), "driver", "secret");
        driver.waitFor(ActivityTimesheet20.class, 10000).findViewById(R.id.btn_selectvehicle).performClick();
        ListView list = driver.waitFor(VehicleListActivity.class, 10000).findViewById(R.id.listView1);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.txt_buddy_vehicle)).getText().toString().contains("Truck 01")) {
                list.getChildAt(i).findViewById(R.id.select_button).performClick();
            }
        }
        MainSlide main = driver.waitFor(MainSlide.class, 10000);
        driver.settle(2000);
        return main;
    }
}
