package com.belbelor;

import android.app.Activity;
import android.app.Service;
import android.preference.PreferenceManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.activity.LoginActivity;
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

    /** Logs in on the login screen and lets the app go on for a few seconds. */
    protected Activity logIn(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
        return driver.settle(3000);
    }
}
