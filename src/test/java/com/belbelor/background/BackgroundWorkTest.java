package com.belbelor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityChat;
import com.belbelor.activity.ActivityPopupLastRelDialog;
import com.belbelor.activity.ActivityShowWarning;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.MainSlide;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.services.RefreshDbService;
import com.belbelor.utils.tools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import webstub.WebServiceStub;

/** Issue "background work": the refresh service's loop, the counters, the log, the release check and the warnings. */
public class BackgroundWorkTest extends AppTest {

    /** Where Logger writes and Readandsendlogtodb reads (the device's shared storage). */
    private static final File LOG_FILE = new File("/sdcard/Files/GPS/GPS_Logdb.txt");

    /**
     * JUnit runs this after AppTest.startApp. Shared storage is reported as mounted so the log
     * file can be written there, and a file left by an earlier test is deleted so that
     * LOG_FILE.exists() reflects only this test.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LOG_FILE.delete();
    }

    @After
    public void removeLog() {
        LOG_FILE.delete();
    }

    // ---- sync ----

    @Test
    public void syncLoopPollsNewTasksAndMessagesOfTheUnit() {
        // Row 0 is Truck 01, the sample driver's vehicle. Each replacement puts the new entry
        // first in its array, followed by a comma, so the arrays stay valid JSON only while they
        // already hold an entry.
        chooseVehicle(0);
        // The office adds a task and a message; a restarted service pushes nothing, so the poll must find them.
        serveSampleDataWith(
                "\"gpsb_task_filter_latest_driverapp_sequencenumber_4\": [",
                "\"gpsb_task_filter_latest_driverapp_sequencenumber_4\": [" + task(5004, "Extra stop", "@today+16:00") + ",",
                "\"gpsb_message_filter_3\": [", "\"gpsb_message_filter_3\": [" + MESSAGE_4004 + ",");
        // The task is absent before the poll, so finding it later proves that the poll fetched it.
        assertEquals(null, column(BelbeLorContentProvider.CONTENT_URI_TASK, "taskid", "taskid", "5004"));

        ticks(RefreshDbService.UPD_TIMER + 5);

        assertEquals("5004", column(BelbeLorContentProvider.CONTENT_URI_TASK, "taskid", "taskid", "5004"));
        assertEquals("4004", column(BelbeLorContentProvider.CONTENT_URI_MESSAGE, "messageid", "messageid", "4004"));
    }

    @Test
    public void queuedEventIsSentOnceTheServerIsBack() throws Exception {
        MainSlide main = chooseVehicle(0);
        int port = server.port();
        // With the server down, the send below fails and the message has to stay queued.
        server.stop();
        main.findViewById(R.id.btn_message).performClick();
        ActivityChat chat = driver.waitFor(ActivityChat.class, 5000);
        ((EditText) chat.findViewById(R.id.text)).setText("Back in range soon.");
        chat.findViewById(R.id.btn_invia_msg).performClick();
        ticks(5);
        // The queued message is an event row whose fld6 holds the text; its eventid is "1" here.
        assertEquals("1", column(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid", "fld6", "Back in range soon."));

        server = WebServiceStub.start(port, Paths.get("stubs/server/sample-data.json"));
        // Waits up to 200 seconds for the resend, then gives the app a second to handle the reply.
        for (int i = 0; i < 200 && writes("gpsb_message_insert").isEmpty(); i++) ticks(1);
        driver.settle(1000);

        List<JSONObject> sent = writes("gpsb_message_insert");
        // Exactly one insert: a message that is resent must not arrive twice.
        assertEquals(1, sent.size());
        assertEquals("Back in range soon.", sent.get(0).getString("p_message"));
        assertEquals(null, column(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid", "fld6", "Back in range soon."));

        // the next poll replaces the unit's messages with the server's, which now hold it
        ticks(RefreshDbService.UPD_TIMER + 5);
        // The polled copy of the message has direction 0, whereas the office's message 4004 below
        // has direction 1.
        assertEquals("0", column(BelbeLorContentProvider.CONTENT_URI_MESSAGE, "direction", "message", "Back in range soon."));
    }

    @Test
    public void offlineTheMinuteTickComesOnceAMinute() {
        chooseVehicle(0);
        // With no active network the app is offline, so only the local minute timer acts.
        shadowOf((ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // the minute tick adds a minute to the day or break time, then tells the screens (a bare wktimer1)
        int[] minutes = {0};
        LocalBroadcastManager.getInstance(driver.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that carry MOVMENT are not minute ticks; only the bare ones are
                // counted.
                if (!intent.hasExtra("MOVMENT")) minutes[0]++;
            }
        }, new IntentFilter("com.belbelor.wktimer1"));
        // 120 one-second ticks make two minutes, so exactly two ticks are expected. One tick every
        // half minute would give 4 and fail.
        ticks(120);
        assertEquals(2, minutes[0]);
    }

    // ---- counters ----

    @Test
    public void countersShowTodaysOpenTasksAndUnreadMessagesOnTheDashboard() {
        // The row is added before login, so the first load already holds it. It is scheduled
        // @today+30:00, more than 24 hours past @today, which the test name implies keeps it out
        // of today's count.
        server.addRow("gpsb_task_filter_latest_driverapp_sequencenumber_4", task(5005, "Extra stop", "@today+30:00"));
        MainSlide main = chooseVehicle(0);

        // The stored counter and the dashboard badge must agree.
        assertEquals(3, tools.LoadIntProjectPreferences(driver.app, "TASKCOUNTER"));
        assertEquals("3", ((TextView) main.findViewById(R.id.txt_newtask_notif)).getText().toString());
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_newmessage_notif)).getText().toString());
    }

    // ---- logs ----

    @Test
    public void debugLogIsWrittenSentToTheServerAndRemoved() throws Exception {
        // Debug logging is turned on at the server before login, so the app reads it when the
        // session starts.
        serveSampleDataWith("\"is_androiddebug\": false, \"defaultgroupid\": 301", "\"is_androiddebug\": true, \"defaultgroupid\": 301");
        chooseVehicle(0);
        ticks(5);
        assertTrue(LOG_FILE.exists());
        // The first record is kept to find it later in the uploaded log.
        String firstRecord = Files.readAllLines(LOG_FILE.toPath()).get(0);

        // Up to 330 seconds for the upload, a little more than the 310 seconds of the test below.
        for (int i = 0; i < 330 && writes("gpsb_driverapplog_insert").isEmpty(); i++) ticks(1);
        driver.settle(500);

        List<JSONObject> sent = writes("gpsb_driverapplog_insert");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0).getString("p_log").contains(firstRecord));
        // 11 is the sample driver's person id, the same as receiverid in MESSAGE_4004.
        assertEquals("11", sent.get(0).getString("s_personid"));
        // After the upload the record must be gone, whether the file was removed or rewritten.
        assertFalse(LOG_FILE.exists() && Files.readString(LOG_FILE.toPath()).contains(firstRecord));
    }

    @Test
    public void withDebugLoggingOffNothingIsWrittenOrSent() throws Exception {
        chooseVehicle(0);
        // Runs about as long as the debug test gives the upload, so a missing write is not just an
        // early check.
        ticks(310);
        assertFalse(LOG_FILE.exists());
        assertTrue(writes("gpsb_driverapplog_insert").isEmpty());
    }

    // ---- release check ----

    @Test
    public void newerReleaseAtTheServerShowsTheDialog() {
        // The server now reports a higher version, so the release check must show the popup.
        serveSampleDataWith("\"appversion\": \"1.0\", \"vernum\": 1", "\"appversion\": \"1.1\", \"vernum\": 2");
        chooseVehicle(0);
        ActivityPopupLastRelDialog popup = driver.waitFor(ActivityPopupLastRelDialog.class, 5000);
        // The popup activity shows its content in a dialog, the latest one Robolectric recorded.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.setBtn).performClick();
        assertTrue(popup.isFinishing());
        assertTrue(driver.settle(500) instanceof MainSlide);
    }

    @Test
    public void sameReleaseShowsNoDialog() {
        chooseVehicle(0);
        // Three more seconds, so a late release check would still have had time to open the popup.
        driver.settle(3000);
        assertTrue(driver.current() instanceof MainSlide);
        assertTrue(driver.stack.stream().noneMatch(c -> c.get() instanceof ActivityPopupLastRelDialog));
    }

    // ---- warnings ----

    @Test
    public void noFreeChannelShowsTheWarningWhichCloses() {
        // A negative channel count makes the vehicle choice fail. For that reason the flow is
        // written out here instead of using chooseVehicle, which expects the vehicle list.
        serveSampleDataWith("\"available_channels\": 8", "\"available_channels\": -1");
        logIn(openLogin(), "driver", "secret");
        driver.waitFor(ActivityTimesheet20.class, 10000).findViewById(R.id.btn_selectvehicle).performClick();
        ActivityShowWarning warning = driver.waitFor(ActivityShowWarning.class, 10000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(R.id.dialog_title1));
        // No session token is stored when no channel was granted.
        assertEquals("", tools.LoadProjectPreferences(driver.app, "token"));

        dialog.findViewById(R.id.CancelButton).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(warning.isFinishing());
        // Lets the finish take effect before the stack is checked.
        driver.settle(1000);
        assertTrue(driver.stack.stream().noneMatch(c -> c.get() instanceof ActivityShowWarning));
    }

    // ---- helpers ----

    /** Lets the refresh service's one-second loop run that many times (its clock moves, real time lets its requests finish). */
    private void ticks(long seconds) {
        for (long i = 0; i < seconds; i++) {
            // idleFor moves the main looper's clock by a second and runs what falls due. settle
            // then lets real time pass so the loop's network requests can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            driver.settle(30);
        }
    }


    private static final String MESSAGE_4004 = "{\"messageid\": 4004, \"companyid\": 1, \"unitid\": 101, \"vehicleid\": 201, \"senderid\": 50,"
            + " \"receiverid\": 11, \"message\": \"Extra stop added.\", \"creationdate\": \"/Date(@today+00:01)/\","
            + " \"datesent\": \"/Date(@today+00:01)/\", \"deleteddate\": null, \"modified\": \"/Date(@today+00:01)/\", \"direction\": 1, \"state\": 0}";


}
