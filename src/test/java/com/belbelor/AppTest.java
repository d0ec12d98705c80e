package com.belbelor;

import android.app.Activity;
import android.app.Service;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.LoginActivity;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.VehicleListActivity;
import com.belbelor.utils.StatDef;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Paths;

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
}
