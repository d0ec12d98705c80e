/*
 * Drives the app under Robolectric to check how it shows and stores a vehicle's sensor data. Each
 * test picks a sample vehicle with chooseVehicle and often opens the sensor screen through
 * openSensors. It then compares views, saved preferences or content-provider rows with the sample
 * data. deviceReports posts a vehicle update to the local server, so a later sensor check sees new
 * values, and sensorRows reads the decoded history back. The @Before step clears the broadcast
 * manager singleton, so each test's broadcasts run on that test's own main looper.
 */
package com.belbelor.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityGraph;
import com.belbelor.activity.ActivitySensorsNew;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.MainSlide;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.series.DataPointInterface;
import com.jjoe64.graphview.series.Series;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDrawable;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The vehicle's sensors: the vehicle tab's speed gauges, the sensor screen with its thermometers
 * and port LEDs, and the graph of a sensor's readings of today, on the sample vehicles (Truck 01:
 * sensors 27765, 27915, 25515 and none, inputs 1 and 3 and output 1 on; Truck 02: no readings).
 */
public class SensorTest extends AppTest {


    /**
     * LocalBroadcastManager is a static singleton bound to the first test's main looper, and
     * Robolectric keeps statics from test to test: each test starts with none, as a new process does.
     */
    @Before
    public void forgetTheLastTestsBroadcastManager() throws Exception {
        // Reflection is needed because the singleton field is private; if the library renames it,
        // getDeclaredField throws NoSuchFieldException and every test here fails in setup.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // A null target for set writes the static field, so the next getInstance builds a fresh
        // manager on this test's looper.
        instance.set(null, null);
    }

    /**
     * Moves the main pager to its second page, where the sensor button is, and waits up to five
     * seconds for the sensor screen.
     */
    private ActivitySensorsNew openSensors(MainSlide main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        main.findViewById(R.id.btn_sensor).performClick();
        ActivitySensorsNew sensors = driver.waitFor(ActivitySensorsNew.class, 5000);
        // The two-second settle lets the screen finish loading its values before callers read the
        // labels and LEDs.
        driver.settle(2000);
        return sensors;
    }


    /**
     * Returns the drawable resource id that a view's background was created from, read through
     * Robolectric's shadow; the tests compare it with circle_red, circle_green or circle_grey to
     * tell states apart.
     */
    private static int drawableOf(Activity a, int id) {
        return ((ShadowDrawable) shadowOf(a.findViewById(id).getBackground())).getCreatedFromResId();
    }

    /** The office's side changes the vehicle's row, as the web service does when the device reports. */
    private void deviceReports(String arguments) throws IOException {
        // The request carries the token the app saved at login, so the local server accepts it as
        // the app's own session.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/Service/ExecuteNonQueryPOST?token=" + tools.LoadProjectPreferences(driver.app, "token")).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The body uses the XML routine envelope for vehicle 201; arguments is spliced in
            // unescaped, so callers pass ready-made XML elements.
            out.write(("<_routines><_routine><_name>gpsb_unitvehicle_update</_name><_arguments><p_vehicleid>201</p_vehicleid>"
                    + arguments + "</_arguments></_routine></_routines>").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request, and the test fails unless the server
        // answered 200.
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Returns one unit's sensor-history rows in time order, each as the timestamp followed by the
     * four sensor columns as strings; the list is empty if the unit has no rows.
     */
    private List<String[]> sensorRows(String unitid) {
        List<String[]> rows = new ArrayList<>();
        // try-with-resources closes the cursor even when an assertion or read fails inside.
        try (Cursor c = driver.app.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_SENSOR,
                new String[]{"sensor_history_time_indicator", "sensor_history_sensor1", "sensor_history_sensor2",
                        "sensor_history_sensor3", "sensor_history_sensor4"},
                "sensor_history_unit_id =?", new String[]{unitid}, "sensor_history_time_indicator")) {
            while (c.moveToNext()) {
                rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4)});
            }
        }
        return rows;
    }

    @Test
    public void vehicleTabAndSensorScreenShowTheLastValuesAndRedrawOnRefresh() throws IOException {
        // Choosing the first vehicle runs the check that fills the vehicle tab, so the top speed
        // is already set when it is read.
        MainSlide main = chooseVehicle(0);
        assertEquals("86", text(main, R.id.txt_topspeed));

        ActivitySensorsNew sensors = openSensors(main);
        assertEquals("+4.5°", text(sensors, R.id.lbl_value1));
        assertEquals("+6.0°", text(sensors, R.id.lbl_value2));
        assertEquals("-18.0°", text(sensors, R.id.lbl_value3));
        // The sensor without a reading shows an empty label, and its circle is expected to be red.
        assertEquals("", text(sensors, R.id.lbl_value4));
        assertEquals(R.drawable.circle_red, drawableOf(sensors, R.id.view_circle4));
        assertEquals(R.drawable.circle_green, drawableOf(sensors, R.id.in_led1));
        assertEquals(R.drawable.circle_grey, drawableOf(sensors, R.id.in_led2));
        assertEquals(R.drawable.circle_green, drawableOf(sensors, R.id.in_led3));
        assertEquals(R.drawable.circle_green, drawableOf(sensors, R.id.out_led1));
        assertEquals("Ignition", text(sensors, R.id.txt_in1title));
        // Input 2 is off in the sample: its LED stays grey and its row is hidden.
        assertEquals(View.GONE, sensors.findViewById(R.id.rlay_in2).getVisibility());

        // The new report changes the first sensor and the input port; the app only picks it up at
        // its next check, which the broadcast below triggers.
        deviceReports("<p_sensordata>26815,27915,25515,0</p_sensordata><p_input_port>132</p_input_port>");
        driver.app.sendBroadcast(new Intent(StatDef.CHECK_VEHICLE_SENSOR_ACTION));
        // Polls for up to fifteen seconds while the first label still shows the old value; on
        // timeout the old text stays and the next assertion fails.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && text(sensors, R.id.lbl_value1).equals("+4.5°"); ) {
            driver.settle(500); // the check queues behind the app's other background tasks
        }
        assertEquals("-5.0°", text(sensors, R.id.lbl_value1));
        // After the report, the expected LEDs are input 1 off and inputs 3 and 8 on.
        assertEquals(R.drawable.circle_grey, drawableOf(sensors, R.id.in_led1));
        assertEquals(R.drawable.circle_green, drawableOf(sensors, R.id.in_led3));
        assertEquals(R.drawable.circle_green, drawableOf(sensors, R.id.in_led8));
    }

    @Test
    public void tappingAGaugeGraphsThatSensorsReadingsOfToday() {
        ActivitySensorsNew sensors = openSensors(chooseVehicle(0));
        // gauge32 belongs to the second sensor, as the graph title checked below shows.
        sensors.findViewById(R.id.gauge32).performClick();
        ActivityGraph graph = driver.waitFor(ActivityGraph.class, 5000);

        GraphView view = graph.findViewById(R.id.graph);
        assertEquals("Sensor 2", view.getTitle());
        Series<?> series = view.getSeries().get(0);
        List<Float> readings = new ArrayList<>();
        List<Double> times = new ArrayList<>();
        // Walks every point of the first series between its lowest and highest x, so the lists
        // hold all of today's readings in x order.
        for (Iterator<? extends DataPointInterface> it = series.getValues(series.getLowestValueX(), series.getHighestValueX()); it.hasNext(); ) {
            DataPointInterface p = it.next();
            times.add(p.getX());
            readings.add((float) p.getY());
        }
        // gpsb_current_raw_data_filter of unit 101: 27930, 27920, 27915, 27915 at 06:00 … 07:45
        assertEquals(List.of(6.15f, 6.05f, 6.0f, 6.0f), readings);
        // getMidnightTime is in seconds, hence the factor 1000 to match the graph's millisecond x
        // values; the four expected times are 06:00, 06:30, 07:00 and 07:45 today.
        double midnight = tools.getMidnightTime() * 1000.0;
        assertEquals(List.of(midnight + 6 * 3600000, midnight + 6.5 * 3600000, midnight + 7 * 3600000, midnight + 7.75 * 3600000), times);
    }

    @Test
    public void sensorRecordsOfTodayAreDecodedIntoTheSensorHistory() {
        // one record a minute past midnight, one of yesterday, one with readings out of range
        server.addRow("gpsb_moments_filter_withsensors", "{\"unitid\": 101, \"rawdatawithsensors\": {\"sensorrecords\": ["
                + "[\"@today+00:01\", 29815, 26315, 0, 27315], [\"@today-01:00\", 29815, 29815, 29815, 29815],"
                + "[\"@today+00:02\", 20000, 37000, 36999, 21001]]}}");
        // The history rows are read only after the sensor screen has opened and settled.
        openSensors(chooseVehicle(0));

        List<String[]> rows = sensorRows("101");
        long midnight = tools.getMidnightTime() * 1000L;
        assertEquals(8, rows.size()); // the sample's six records and two of the three above
        // The first kept row is the 00:01 record at midnight plus 60000 ms; the raw 0 is stored as
        // "0", while a reading that converts to zero is stored as "0.0".
        assertEquals(List.of(Long.toString(midnight + 60000), "25.0", "-10.0", "0", "0.0"), List.of(rows.get(0)));
        // The 00:02 record follows at plus 120000 ms: its first two readings are out of range and
        // stored as "0", and the last two are converted.
        assertEquals(List.of(Long.toString(midnight + 120000), "0", "0", "96.84", "-63.14"), List.of(rows.get(1)));
    }

    @Test
    public void theCheckClearsTheAlertFlagsAndSavesTheReadings() {
        // The flags are set to 1 before a vehicle is chosen, so the check that runs on choosing
        // must reset each of them to 0.
        for (String flag : new String[]{"alert1", "alert2", "alert3", "alert4"}) tools.SaveProjectPreferences(driver.app, flag, "1");
        chooseVehicle(0);
        for (String flag : new String[]{"alert1", "alert2", "alert3", "alert4"}) {
            assertEquals("0", tools.LoadProjectPreferences(driver.app, flag));
        }
        assertEquals("4.5", tools.LoadProjectPreferences(driver.app, "SENSOR_1_VALUE"));
        // The fourth sensor has no reading, and its saved value is the 9999 marker, as for the
        // vehicle without readings below.
        assertEquals("9999", tools.LoadProjectPreferences(driver.app, "SENSOR_4_VALUE"));
        // String.format uses the default locale, so the expected decimal separator follows the
        // locale the test runs under.
        assertEquals(String.format("%.1f", 84.3f), tools.LoadProjectPreferences(driver.app, "TOTALDRIVEN"));
        assertEquals("1:30", tools.LoadProjectPreferences(driver.app, "TOTALTIMEDRIVEN"));
        assertEquals("2:30", tools.LoadProjectPreferences(driver.app, "TODAYWORKTIME"));
    }

    @Test
    public void aVehicleWithoutReadingsHidesTheThermometers() {
        ActivitySensorsNew sensors = openSensors(chooseVehicle(1));
        for (String key : new String[]{"SENSOR_1_VALUE", "SENSOR_2_VALUE", "SENSOR_3_VALUE", "SENSOR_4_VALUE"}) {
            assertEquals("9999", tools.LoadProjectPreferences(driver.app, key));
        }
        // The second vehicle has no readings: the thermometers are hidden and the first circle is
        // red, while the input rows stay visible.
        assertEquals(View.GONE, sensors.findViewById(R.id.temperature_section).getVisibility());
        assertEquals(R.drawable.circle_red, drawableOf(sensors, R.id.view_circle1));
        assertFalse(sensors.findViewById(R.id.gauge31).isShown());
        assertTrue(sensors.findViewById(R.id.rlay_in1).isShown());
    }
}
