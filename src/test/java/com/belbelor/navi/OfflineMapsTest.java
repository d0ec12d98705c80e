package com.belbelor.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.AppDriver;
import com.belbelor.R;
import com.belbelor.activity.ActivityHereMapLoader;
import com.belbelor.activity.ActivityHereSetting;
import com.belbelor.activity.MainSlide;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * Offline maps, opened from the HERE settings (which also tell when newer map data exists), on the HERE
 * stand-in's map packages: World, Europe (Germany, France), North America (Canada). The device is on Wi-Fi,
 * which the map loader asks for.
 */
public class OfflineMapsTest extends NaviBase {

    @Before
    public void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void noMapUpdate() {
        System.clearProperty("here.mapupdate");
    }

    @Test
    public void hereSettingsTellOfNewMapDataAndOfflineMapsInstallAndRemoveAPackage() {
        System.setProperty("here.mapupdate", "2.0");
        ActivityHereSetting settings = openHereSettings();
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        assertEquals("New map", text(update.getWindow().getDecorView(), R.id.dialog_title1));
        update.findViewById(R.id.setBtn).performClick();

        settings.findViewById(R.id.btn_offlinemaps).performClick();
        ActivityHereMapLoader loader = driver.waitFor(ActivityHereMapLoader.class, 3000);
        driver.settle(500);
        assertEquals(loader.getString(R.string.select_navimap), text(loader.getWindow().getDecorView(), R.id.progressTextView));
        RecyclerView list = loader.findViewById(R.id.maploader_recycler_view);
        assertEquals(Arrays.asList("Europe", "2578.1 MB"), AppDriver.visibleTexts(list.getChildAt(0)));
        assertEquals(Arrays.asList("North America", "957.0 MB"), AppDriver.visibleTexts(list.getChildAt(1)));

        list.getChildAt(0).performClick();
        driver.settle(300);
        assertTrue(shows(icon(list, "Germany"), R.drawable.baseline_save_alt_black_24));
        icon(list, "Germany").performClick();
        driver.settle(2000);
        assertEquals(loader.getString(R.string.mapupdater_completed), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(icon(list, "Germany"), R.drawable.outline_delete_black_24));
        assertTrue(shows(icon(list, "France"), R.drawable.baseline_save_alt_black_24));

        icon(list, "Germany").performClick();
        driver.settle(1000);
        assertEquals(loader.getString(R.string.mapupdater_uninstallcompleted), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(icon(list, "Germany"), R.drawable.baseline_save_alt_black_24));

        // closed and opened again, the map loader tells of the next install once
        loader.finish();
        driver.waitFor(ActivityHereSetting.class, 3000).findViewById(R.id.btn_offlinemaps).performClick();
        loader = driver.waitFor(ActivityHereMapLoader.class, 3000);
        driver.settle(500);
        list = loader.findViewById(R.id.maploader_recycler_view);
        list.getChildAt(0).performClick();
        driver.settle(300);
        int toasts = ShadowToast.shownToastCount();
        icon(list, "Germany").performClick();
        driver.settle(2000);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /** The driver has taken location back in the system settings and refuses it when the map loader asks. */
    @Test
    public void refusedPermissionClosesTheMapLoader() {
        ActivityHereSetting settings = openHereSettings();
        shadowOf(driver.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(driver.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        driver.grantPermissions = false;
        settings.findViewById(R.id.btn_offlinemaps).performClick();
        driver.settle(1000);
        assertEquals(settings.getString(R.string.permnogranted), ShadowToast.getTextOfLatestToast());
        assertSame(settings, driver.current());
    }

    /**
     * The HERE settings, as the navigation button's truck dimensions dialog opens them to edit the
     * dimensions (the settings screen's HERE section opens them too, but that screen does not open here yet).
     */
    private ActivityHereSetting openHereSettings() {
        MainSlide main = openMainScreen();
        chooseHere();
        pressNavigation(main);
        answerDialog(R.id.CancelButton_NumberPicker);
        ActivityHereSetting settings = driver.waitFor(ActivityHereSetting.class, 3000);
        driver.settle(1000);
        return settings;
    }

    /** The install or remove icon of a package's row. */
    private static ImageView icon(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.visibleTexts(row).contains(title)) return row.findViewById(R.id.mapItemImg);
        }
        throw new AssertionError(title + " not listed");
    }
}
