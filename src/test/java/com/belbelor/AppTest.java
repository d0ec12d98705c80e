package com.belbelor;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.LoginActivity;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.utils.StatDef;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import webstub.WebServiceStub;

/** A test of the app from its start, against the web-service stand-in on the sample data. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.ServiceBinding.class)
public abstract class AppTest {

    protected WebServiceStub server;
    protected AppDriver driver;

    /**
     * As a new process would: the app's static task lists start empty, and LocalBroadcastManager
     * (a static singleton that would keep the previous test's application and receivers) is new.
     */
    @Before
    public void startApp() throws IOException, ReflectiveOperationException {
        StatDef.tasklist.clear();
        StatDef.statmergemomentlist.clear();
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        server = WebServiceStub.start(0, Paths.get("stubs/server/sample-data.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        driver = new AppDriver();
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit()
                .putString("DBSERVER", "http://127.0.0.1:" + server.port() + "/Service/").commit();
    }

    @After
    public void stopApp() {
        for (Service s : driver.services) s.onDestroy();
        server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** From the launcher through the disclosure and the splash screen to the login screen. */
    protected LoginActivity openLogin() {
        driver.launch().findViewById(R.id.btn_accept).performClick();
        return driver.waitFor(LoginActivity.class, 20000);
    }

    /**
     * From the start to the main screen: logs the sample driver in, leaves the timesheet for the
     * vehicle list, chooses the vehicle of that row (Truck 01 is the first) and lets the app go on
     * for a few seconds.
     */
    protected MainSlide chooseVehicle(int row) {
        logIn(openLogin(), "driver", "secret");
        driver.waitFor(ActivityTimesheet20.class, 20000).findViewById(R.id.btn_selectvehicle).performClick();
        ListView vehicles = driver.waitFor(VehicleListActivity.class, 10000).findViewById(R.id.listView1);
        vehicles.getChildAt(row).findViewById(R.id.select_button).performClick();
        MainSlide main = driver.waitFor(MainSlide.class, 10000);
        driver.settle(3000);
        return main;
    }

    /**
     * A waiting task of Truck 01 with packages to count, as the web service holds it (for addRow),
     * scheduled at "@today+HH:MM" or "@today-HH:MM".
     */
    protected static String task(int taskid, String subject, String scheduled) {
        return "{\"taskid\":" + taskid + ",\"vehicleid\":201,\"unitid\":101,"
                + "\"subject\":\"" + subject + "\",\"task\":\"Swap empty pallets\",\"taskstatus\":1,\"senderid\":50,\"sendername\":\"Office\","
                + "\"sender\":\"Office\",\"vehiclename\":\"Truck 01\",\"creationdate\":\"/Date(@today-18:00)/\",\"datetobesent\":\"/Date(@today-18:00)/\","
                + "\"datesent\":\"/Date(@today-18:00)/\",\"scheduledtime\":\"/Date(" + scheduled + ")/\",\"scheduledPlus\":30,\"scheduledMinus\":15,"
                + "\"timeexecuted\":null,\"timestarted\":null,\"taskstatusmodified\":\"/Date(@today-18:00)/\",\"latitude\":\"52.0707\","
                + "\"longitude\":\"5.1131\",\"street\":\"Europalaan\",\"housenumber\":\"1\",\"city\":\"Utrecht\",\"zipcode\":\"3526 KS\",\"country\":\"NL\","
                + "\"viapoints\":\"\",\"locationid\":6001,\"locationname\":\"Depot Utrecht\",\"ispackaging\":true,\"isassettracking\":false,"
                + "\"isremark\":false,\"issignature\":false,\"remark\":null,\"smsnotificationnumber\":\"\",\"signee\":null,\"attachments\":false,"
                + "\"referencenumber\":\"ORD-" + (taskid - 4000) + "\",\"sequencenumber\":" + (taskid - 5000) + ",\"status\":0,\"formid\":0,\"formitemvalue\":null}";
    }

    /** Logs in on the login screen and lets the app go on for a few seconds. */
    protected Activity logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return driver.settle(3000);
    }

    /**
     * Restarts the stand-in on its port with texts of the sample data replaced, given as text,
     * replacement, text, replacement, …; each text must be in the sample data.
     */
    protected void serveSampleDataWith(String... textsAndReplacements) {
        try {
            String data = Files.readString(Paths.get("stubs/server/sample-data.json"));
            for (int i = 0; i < textsAndReplacements.length; i += 2) {
                assertTrue(textsAndReplacements[i], data.contains(textsAndReplacements[i]));
                data = data.replace(textsAndReplacements[i], textsAndReplacements[i + 1]);
            }
            Path file = Files.createTempFile("sample-data", ".json");
            Files.writeString(file, data);
            int port = server.port();
            server.stop();
            server = WebServiceStub.start(port, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The arguments of each write of the routine that reached the stand-in, in order. */
    protected List<JSONObject> writes(String routine) {
        try {
            JSONArray log = new JSONArray(server.log());
            List<JSONObject> writes = new ArrayList<>();
            for (int i = 0; i < log.length(); i++) {
                if (log.getJSONObject(i).getString("routine").equals(routine)) writes.add(log.getJSONObject(i).getJSONObject("args"));
            }
            return writes;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets the app go on until the stand-in has logged the text; fails after ms. */
    protected void waitForLog(String text, long ms) {
        for (long end = System.currentTimeMillis() + ms; !server.log().contains(text); driver.settle(250)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not sent: " + text + " in " + server.log());
        }
    }

    /** The column of the first row of the app's table whose key column holds the value, or null. */
    protected String column(Uri table, String column, String key, String value) {
        try (Cursor c = driver.app.getContentResolver().query(table, new String[] {column}, key + " = ?", new String[] {value}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The texts that the screen shows. */
    protected static List<String> texts(Activity a) {
        return AppDriver.visibleTexts(a.getWindow().getDecorView());
    }

    /** The text of the screen's text view. */
    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The shown row of a list that holds the text. */
    protected static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            for (String shown : AppDriver.visibleTexts(row)) {
                if (shown.contains(text)) return row;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppDriver.visibleTexts(list));
    }

    protected static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
