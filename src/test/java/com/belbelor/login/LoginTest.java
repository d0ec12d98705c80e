/*
 * Covers how the app starts, logs in and ends a session, from the launcher on. The steps tested
 * are the disclosure screen, the splash, the login form, a stored session restored by the splash,
 * and three ways out: menu logout, menu exit and the exit row on the extra tab. All steps run
 * through the shared driver, which keeps activity controllers on a stack and the started services
 * in a list. The helpers read that list to tell whether a service is still listed or the
 * foreground service stopped itself. Session values are read back from preferences through tools,
 * and sessionIsOpen asks the local server over HTTP whether an old token still works.
 */
package com.belbelor.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityDesclousure;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.LoginActivity;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.SplashActivity;
import com.belbelor.utils.tools;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


/** Start, log in, log out and exit, from the launcher on. */
public class LoginTest extends AppTest {

    @Test
    public void firstRunGoesFromDisclosureThroughSplashToLogin() {
        // Without the location permission the launcher shows the disclosure first. Accepting leads
        // to the splash, which shows release 1.0 and asks for fine location. Within 20 seconds it
        // hands over to login and finishes itself.
        Activity disclosure = driver.launch();
        assertTrue(disclosure instanceof ActivityDesclousure);
        disclosure.findViewById(R.id.btn_accept).performClick();
        SplashActivity splash = driver.waitFor(SplashActivity.class, 2000);
        assertEquals("1.0", ((TextView) splash.findViewById(R.id.release)).getText().toString());
        assertTrue(shadowOf(splash).getLastRequestedPermission().requestedPermissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION));
        driver.waitFor(LoginActivity.class, 20000);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void declineClosesTheApp() {
        // Declining leaves no current activity and an empty driver stack.
        driver.launch().findViewById(R.id.btn_decline).performClick();
        driver.settle(500);
        assertNull(driver.current());
        assertTrue(driver.stack.isEmpty());
    }

    @Test
    public void grantedLocationSkipsTheDisclosure() {
        // Once fine location is granted, the launched activity finishes at once and login still
        // follows.
        shadowOf(driver.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(driver.launch().isFinishing());
        driver.waitFor(LoginActivity.class, 20000);
    }

    @Test
    public void goodPairLogsInAndSavesTheToken() {
        // A correct pair leaves the login screen. It stores a non-empty token, company 1 and the
        // appAllowed flag in the project preferences, and the user name under USERNAME in the
        // default preferences.
        Activity next = logIn(openLogin(), "driver", "secret");
        assertFalse(next instanceof LoginActivity);
        assertFalse(tools.LoadProjectPreferences(driver.app, "token").isEmpty());
        assertEquals("1", tools.LoadProjectPreferences(driver.app, "companyid"));
        assertTrue(tools.LoadBooleanProjectPreferences(driver.app, "appAllowed"));
        assertEquals("driver", android.preference.PreferenceManager.getDefaultSharedPreferences(driver.app).getString("USERNAME", ""));
        // the company keeps a timesheet, so MainSlide goes on to it before the vehicle list
        assertTrue(driver.waitFor(ActivityTimesheet20.class, 5000) != null);
        // The first controller left on the driver's stack must be MainSlide, which shows that
        // login has left the stack.
        assertTrue(driver.stack.get(0).get() instanceof MainSlide);
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() {
        LoginActivity login = openLogin();
        logIn(login, "driver", "wrong");
        TextView message = login.findViewById(R.id.login_error_message);
        // The error text is set after the server replies, so the loop polls up to 50 times at 100
        // ms (5 seconds in all) and stops as soon as the text is not empty.
        for (int i = 0; i < 50 && message.getText().length() == 0; i++) driver.settle(100);
        assertTrue(driver.current() instanceof LoginActivity);
        assertEquals(login.getString(R.string.user_or_pwd_incorrect),
                message.getText().toString());
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnythingIsSent() {
        LoginActivity login = openLogin();
        // An empty password is caught by the form itself. The password field gets the
        // required-field error, the screen stays, and no token is stored.
        Activity next = logIn(login, "driver", "");
        assertTrue(next instanceof LoginActivity);
        assertEquals(login.getString(R.string.error_field_required),
                ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertTrue(tools.LoadProjectPreferences(driver.app, "token").isEmpty());
    }

    @Test
    public void noConnectionShowsTheNoConnectionMessage() {
        LoginActivity login = openLogin();
        ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees no connection. Login shows the no-connection text
        // and stores no token.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity next = logIn(login, "driver", "secret");
        assertTrue(next instanceof LoginActivity);
        assertEquals(login.getString(R.string.network_connection_not_available),
                ((TextView) login.findViewById(R.id.login_error_message)).getText().toString());
        assertTrue(tools.LoadProjectPreferences(driver.app, "token").isEmpty());
    }

    @Test
    public void restrictedUserWithoutLastVehicleIsSentBackToLogin() throws Exception {
        // The two strings given to serveSampleDataWith differ only in personid, 12 against 99.
        // With this data the restricted user ends up on a new login screen with the
        // no-last-vehicle message.
        serveSampleDataWith("{\"companyid\": 1, \"personid\": 12, \"returnValue\": 202}", "{\"companyid\": 1, \"personid\": 99, \"returnValue\": 202}");
        LoginActivity first = openLogin();
        logIn(first, "restricted", "secret");
        LoginActivity again = driver.waitFor(LoginActivity.class, 5000);
        // The new screen must be a different LoginActivity instance, not the one the test opened.
        assertTrue(again != first);
        assertEquals("No last vehicle is set for this user.",
                ((TextView) again.findViewById(R.id.login_error_message)).getText().toString());
        // The stored value is the four-letter text "null", not an empty value.
        assertEquals("null", tools.LoadProjectPreferences(driver.app, "LASTVEHICLEPERSON"));
    }

    @Test
    public void storedSessionOpensTheMainScreenFromTheSplash() {
        chooseVehicle(0);
        // chooseVehicle logs in and picks a vehicle, so there is a session to restore. Its token
        // is kept to prove that the splash gets a new one.
        String oldToken = tools.LoadProjectPreferences(driver.app, "token");
        closeAllScreens();
        // what the splash has to load again
        tools.SaveProjectPreferences(driver.app, "personid", "");
        tools.SaveProjectPreferences(driver.app, "LASTVEHICLEPERSON", "");
        tools.SaveIntProjectPreferences(driver.app, "AVAILABLE_CHANNELS", 0);

        // The launch must reach MainSlide within 20 seconds. The two seconds after that check that
        // no other screen replaces it.
        driver.launch();
        MainSlide main = driver.waitFor(MainSlide.class, 20000);
        driver.settle(2000);
        assertTrue(driver.current() instanceof MainSlide);
        String token = tools.LoadProjectPreferences(driver.app, "token");
        assertFalse(token.isEmpty());
        assertFalse(token.equals(oldToken));
        assertEquals("201", tools.LoadProjectPreferences(driver.app, "LASTVEHICLEPERSON"));
        assertEquals("11", tools.LoadProjectPreferences(driver.app, "personid"));
        assertEquals(8, tools.LoadIntProjectPreferences(driver.app, "AVAILABLE_CHANNELS"));
        // Three tab pages show that the restored main screen was built as after a normal login.
        assertEquals(3, ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
    }

    @Test
    public void menuLogoutEndsTheSessionStopsServicesAndShowsLogin() throws Exception {
        MainSlide main = chooseVehicle(0);
        String token = tools.LoadProjectPreferences(driver.app, "token");
        // Before logout, the services the driver recorded are entered in the activity manager's
        // list of running services.
        markServicesRunning();
        assertTrue(running("com.belbelor.services.RefreshDbService"));
        shadowOf(main).clickMenuItem(R.id.menu_logout);
        driver.waitFor(LoginActivity.class, 10000);
        driver.settle(500);
        // After logout the old token no longer opens a session on the server. RefreshDbService is
        // no longer listed, the foreground service has stopped itself, and unitid holds NO_UNITID.
        assertFalse(sessionIsOpen(token));
        assertFalse(running("com.belbelor.services.RefreshDbService"));
        assertTrue(foregroundServiceStopped());
        assertEquals("NO_UNITID", tools.LoadProjectPreferences(driver.app, "unitid"));
    }

    @Test
    public void menuExitStopsServicesAndClosesTheApp() throws Exception {
        MainSlide main = chooseVehicle(0);
        String token = tools.LoadProjectPreferences(driver.app, "token");
        markServicesRunning();
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        // Exit first asks for confirmation in an alert whose message is the quit text. Pressing
        // the positive button ends the app with no current activity left.
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.quit), shadowOf(dialog).getMessage().toString());
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        driver.settle(1000);
        assertNull(driver.current());
        assertFalse(sessionIsOpen(token));
        assertFalse(running("com.belbelor.services.RefreshDbService"));
        assertTrue(foregroundServiceStopped());
    }

    @Test
    public void extraTabExitRowLogsOut() throws Exception {
        MainSlide main = chooseVehicle(0);
        String token = tools.LoadProjectPreferences(driver.app, "token");
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(300);
        main.findViewById(R.id.rlay_btn_exit).performClick();
        driver.waitFor(LoginActivity.class, 10000);
        assertFalse(sessionIsOpen(token));
        assertTrue(foregroundServiceStopped());
    }

    // ---- helpers ----

    /** Closes every screen as the system does when the app is swiped away (the process stays). */
    private void closeAllScreens() {
        // Walks a copy of the stack newest first, pausing, stopping and destroying each
        // controller. A controller that throws is skipped. The stack is cleared at the end so the
        // next launch starts with no screens.
        List<ActivityController<? extends Activity>> screens = new ArrayList<>(driver.stack);
        Collections.reverse(screens);
        for (ActivityController<? extends Activity> c : screens) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already past that state
            }
        }
        driver.stack.clear();
    }

    /** The services the app started are the ones the activity manager lists as running. */
    private void markServicesRunning() {
        // Builds one RunningServiceInfo per service the driver recorded, setting only its
        // component name, and sets this list as what the shadow activity manager returns.
        android.app.ActivityManager am = (android.app.ActivityManager) driver.app.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (android.app.Service s : driver.services) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(driver.app, s.getClass());
            running.add(info);
        }
        shadowOf(am).setServices(running);
    }

    private boolean running(String service) {
        // Compares full class names with the services the driver recorded. True if any of them
        // matches.
        for (android.app.Service s : driver.services) {
            if (s.getClass().getName().equals(service)) return true;
        }
        return false;
    }

    private boolean foregroundServiceStopped() {
        // True when some ForegroundService the driver recorded has, according to its shadow,
        // stopped itself.
        for (android.app.Service s : driver.services) {
            if (s instanceof com.belbelor.services.ForegroundService && shadowOf(s).isStoppedBySelf()) return true;
        }
        return false;
    }

    /** Asks the stand-in whether the token still opens a session. */
    private boolean sessionIsOpen(String token) throws Exception {
        // Calls ExecuteReturnSet on the local server with the token and bypasses any proxy. A
        // reply that contains an "error" key counts as a closed session, and any other reply
        // counts as open.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/Service/ExecuteReturnSet?value=x&token=" + token).openConnection(java.net.Proxy.NO_PROXY);
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return !reply.contains("\"error\"");
    }

}
