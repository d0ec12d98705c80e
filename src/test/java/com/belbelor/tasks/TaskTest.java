/*
 * Tests that walk the app from login through the day's tasks, checking the visible texts, the
 * task, event, signature and attachment rows in the content providers, and the calls the server
 * logs. Every test starts at login through openTasks, openTask, remarkStep or openGroupedTasks.
 * Changes to the served sample data (serveSampleDataWith) and extra server rows therefore have to
 * come before those calls, unless a test polls for a row added while a screen is open. Queued work
 * shows up as event rows: eventid 2 for a status change and 10 for a remark, each keyed by task id
 * in fld2.
 */
package com.belbelor.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.AppDriver;
import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.TaskListActivity;
import com.belbelor.activity.TimeLineActivity;
import com.belbelor.adapter.TimeLineAdapter;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.utils.DatabaseOperation;
import com.belbelor.utils.ItemMoveCallback;
import com.belbelor.utils.Signature;
import com.belbelor.utils.tools;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;


/**
 * The day's tasks of the sample driver on Truck 01 (tasks 5001-5003 today): the timeline and the
 * task list, a task's details and status, remarks, signature and attachments.
 */
public class TaskTest extends AppTest {

    /**
     * From the start: logs in as the sample driver, leaves the timesheet for the vehicle list,
     * chooses Truck 01 and taps the dashboard's task badge.
     */
    private Activity openTasks(Class<? extends Activity> screen) {
        // The dashboard from chooseVehicle(0) holds the task badge. The screen class says which
        // screen the served company settings should lead to: TimeLineActivity normally,
        // TaskListActivity when tasks are grouped by location. waitFor gives up after 5000 ms.
        chooseVehicle(0).findViewById(R.id.btn_tasklist).performClick();
        return driver.waitFor(screen, 5000);
    }

    /**
     * Stores the server base address under DBSERVER. commit writes synchronously, so the new value
     * is in the preferences before the next line runs.
     */
    private void setServer(String url) {
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putString("DBSERVER", url).commit();
    }


    /**
     * Positions follow the timeline's time order: 0 is task 5001, Delivery Amsterdam, and 1 is
     * 5002. findViewHolderForAdapterPosition gives null for a row that is not laid out, so only
     * rows on screen can be opened this way.
     */
    private ActivityTaskDetails openTask(int position) {
        RecyclerView list = openTasks(TimeLineActivity.class).findViewById(R.id.timeline_recycler_view);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        return driver.waitFor(ActivityTaskDetails.class, 5000);
    }

    /**
     * Counts the rows in a provider table that match the selection, with one ? placeholder per
     * argument. For example, ("eventid =? AND fld2 =?", "2", "5001") counts the queued status
     * changes of task 5001. try-with-resources closes the cursor.
     */
    private int count(android.net.Uri table, String selection, String... args) {
        try (Cursor c = driver.app.getContentResolver().query(table, null, selection, args, null)) {
            return c.getCount();
        }
    }


    /** Task 5002 asks for a remark alone: accepted and finished, its remarks step holds the text. */
    private ActivityTaskDetails remarkStep(String remark) {
        // Turns task 5002's asset-tracking flag off and its remark flag on before login, so
        // finishing the task leads to the remarks step.
        serveSampleDataWith("\"isassettracking\": true, \"isremark\": false", "\"isassettracking\": false, \"isremark\": true");
        ActivityTaskDetails details = openTask(1);
        details.findViewById(R.id.btn_accepttask).performClick();
        details.findViewById(R.id.btn_finishtask).performClick();
        // Gives the remarks step time to open in frame_container before et_remarks is looked up
        // and filled.
        driver.settle(500);
        ((EditText) details.findViewById(R.id.et_remarks)).setText(remark);
        return details;
    }

    /**
     * Event rows with eventid 2 are pending status changes. An accept adds one, and the row goes
     * once the server has taken the change, as the accept tests show with counts of 1 and then 0.
     */
    private int queuedStatus(String taskid) {
        return count(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid =? AND fld2 =?", "2", taskid);
    }

    /** Declines the task on its details screen; with remarks the remarks step opens. */
    private View declineToRemarks(ActivityTaskDetails details) {
        // In the signature tests this is task 5001, which has remarks. Pressing Completed on that
        // step then leads to the signature step.
        details.findViewById(R.id.btn_declinetask).performClick();
        driver.settle(500);
        return details.findViewById(R.id.et_remarks);
    }



    /** Whether a step stands in frame_container over the details screen's buttons. */
    private static boolean stepCoversTheButtons(ActivityTaskDetails details) {
        // Returns true only when the container has a child, both views are at least partly on
        // screen, and the container's visible area fully contains the buttons' area.
        // getGlobalVisibleRect returns false for a view that is not visible, which ends the &&
        // chain early.
        ViewGroup step = details.findViewById(R.id.frame_container);
        Rect covered = new Rect(), buttons = new Rect();
        return step.getChildCount() > 0 && step.getGlobalVisibleRect(covered)
                && details.findViewById(R.id.panel_button_finish).getGlobalVisibleRect(buttons) && covered.contains(buttons);
    }

    /**
     * Depth-first search that returns the first Signature view in the tree, root included, or null
     * when there is none.
     */
    private Signature pad(View root) {
        if (root instanceof Signature) return (Signature) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Signature s = pad(((ViewGroup) root).getChildAt(i));
                if (s != null) return s;
            }
        }
        return null;
    }

    @Test
    public void timelineShowsTheDaysTasksInTimeOrderUnderTodaysDate() {
        Activity timeline = openTasks(TimeLineActivity.class);
        List<String> shown = texts(timeline);
        // The date header must match today, and the three sample tasks must appear in the order
        // 09:00 Amsterdam, then Rotterdam, then Utrecht. Once Amsterdam is known to be present, a
        // missing later title gives index -1 and fails the comparison.
        assertEquals(tools.getTodayDate(), ((TextView) timeline.findViewById(R.id.txt_timeline_date)).getText().toString());
        assertTrue(shown.toString(), shown.indexOf("Delivery Amsterdam") >= 0);
        assertTrue(shown.indexOf("Delivery Amsterdam") < shown.indexOf("Pick-up Rotterdam"));
        assertTrue(shown.indexOf("Pick-up Rotterdam") < shown.indexOf("Delivery Utrecht"));
        // The timeline's entries have also been stored as moments in the database.
        assertFalse(new DatabaseOperation().getAllMomentsfromDb(driver.app).isEmpty());
    }

    @Test
    public void draggingATaskOnTheTimelineSwapsItsTimeWithTheTargetsAndSendsBoth() {
        Activity timeline = openTasks(TimeLineActivity.class);
        RecyclerView list = timeline.findViewById(R.id.timeline_recycler_view);
        // Both scheduled times are read before the drag, so the swap can be checked against them
        // afterwards.
        String rotterdam = column(BelbeLorContentProvider.CONTENT_URI_TASK, "scheduledtime", "taskid", "5002");
        String utrecht = column(BelbeLorContentProvider.CONTENT_URI_TASK, "scheduledtime", "taskid", "5003");
        RecyclerView.ViewHolder dragged = list.getChildViewHolder(row(list, "Delivery Utrecht")), target = list.getChildViewHolder(row(list, "Pick-up Rotterdam"));
        dragged.itemView.performLongClick();
        // what the touch helper calls while the finger moves the row up over the target and lets go
        ItemMoveCallback drag = new ItemMoveCallback((TimeLineAdapter) list.getAdapter());
        // onMove over the target followed by clearView is the same pair of calls a drop makes.
        drag.onMove(list, dragged, target);
        drag.clearView(list, dragged);
        assertEquals(timeline.getString(R.string.taskscheduled_updated), ShadowToast.getTextOfLatestToast());
        // After the drop the two tasks have traded times: 5003 now holds Rotterdam's former time
        // and 5002 holds Utrecht's.
        assertEquals(rotterdam, column(BelbeLorContentProvider.CONTENT_URI_TASK, "scheduledtime", "taskid", "5003"));
        assertEquals(utrecht, column(BelbeLorContentProvider.CONTENT_URI_TASK, "scheduledtime", "taskid", "5002"));
        // The test waits up to 10 s for 5002's update and then expects 5003's update already in
        // the log. So 5003 must be sent no later than 5002.
        waitForLog("{\"routine\":\"gpsb_task_update\",\"args\":{\"p_taskid\":\"5002\"", 10000);
        assertTrue(server.log().contains("{\"routine\":\"gpsb_task_update\",\"args\":{\"p_taskid\":\"5003\""));
        // Gives the timeline time to reload, after which Utrecht must come before Rotterdam.
        driver.settle(2000);
        List<String> shown = texts(timeline);
        assertTrue(shown.toString(), shown.indexOf("Delivery Utrecht") < shown.indexOf("Pick-up Rotterdam"));
    }

    @Test
    public void aTaskAddedAtTheOfficeShowsOnTheOpenTimeline() {
        Activity timeline = openTasks(TimeLineActivity.class);
        // Task 5004 is added to the server after the timeline is already open, so the test must
        // wait for the app to fetch it by itself.
        server.addRow("gpsb_task_filter_latest_driverapp_sequencenumber_4", task(5004, "Pallet swap Utrecht", "@today+16:00"));
        // Polls for up to 20 s, settling 500 ms per round, until the new title appears. If it
        // never appears, the order assertion below fails.
        for (long end = System.currentTimeMillis() + 20000; !texts(timeline).contains("Pallet swap Utrecht") && System.currentTimeMillis() < end; ) {
            driver.settle(500);
        }
        List<String> shown = texts(timeline);
        assertTrue(shown.toString(), shown.indexOf("Delivery Utrecht") < shown.indexOf("Pallet swap Utrecht"));
    }

    @Test
    public void withYesterdayInTheSettingsYesterdaysTaskLeadsUnderYesterdaysDate() {
        // The task row and the PREF_TASK_YESTERDAY preference are both set before login, because
        // openTasks starts the whole flow from the beginning.
        server.addRow("gpsb_task_filter_latest_driverapp_sequencenumber_4", task(5005, "Early pick-up Breda", "@today-18:00"));
        PreferenceManager.getDefaultSharedPreferences(driver.app).edit().putBoolean("PREF_TASK_YESTERDAY", true).commit();
        Activity timeline = openTasks(TimeLineActivity.class);
        List<String> shown = texts(timeline);
        // With the preference on, the header shows yesterday's date and the added task 5005 comes
        // before today's first task.
        assertEquals(tools.getYesterdayDateString(), ((TextView) timeline.findViewById(R.id.txt_timeline_date)).getText().toString());
        assertTrue(shown.toString(), shown.indexOf("Early pick-up Breda") >= 0);
        assertTrue(shown.indexOf("Early pick-up Breda") < shown.indexOf("Delivery Amsterdam"));
    }

    /**
     * With the company's grouping by location, tasks in sequence-number order and these tasks
     * added, the task badge opens the task list.
     */
    private RecyclerView openGroupedTasks(String... added) {
        // Turns on grouping by location and changes two tasks' sequence ids. The added task rows
        // go to the server before login, so the grouped list includes them from the start.
        serveSampleDataWith("\"groupbylocationdriverapp\": false", "\"groupbylocationdriverapp\": true", "\"tasksequenceid\": 1", "\"tasksequenceid\": 2");
        for (String task : added) server.addRow("gpsb_task_filter_latest_driverapp_sequencenumber_4", task);
        Activity list = openTasks(TaskListActivity.class);
        assertEquals(tools.getTodayDate(), ((TextView) list.findViewById(R.id.txt_timeline_date)).getText().toString());
        return list.findViewById(R.id.timeline_recycler_view);
    }

    @Test
    public void groupedByLocationEachGroupShowsItsPlaceAndCountAndATapShowsOrHidesItsTasks() {
        RecyclerView list = openGroupedTasks(task(5004, "Pallet swap Utrecht", "@today+14:00"));
        List<String> shown = AppDriver.visibleTexts(list);
        // Groups start collapsed and are ordered Westpoort, Waalhaven, Depot Utrecht. No task
        // titles show yet.
        assertTrue(shown.toString(), shown.indexOf("Westpoort warehouse") < shown.indexOf("Waalhaven terminal"));
        assertTrue(shown.indexOf("Waalhaven terminal") < shown.indexOf("Depot Utrecht"));
        // Depot Utrecht's header counts its two tasks, Delivery Utrecht and the added 5004.
        assertTrue(shown.toString(), AppDriver.visibleTexts(row(list, "Depot Utrecht")).contains("2 Tasks"));
        assertFalse(shown.contains("Delivery Utrecht"));
        // The first tap expands the group below its header, while the other groups stay closed.
        // The second tap hides the group's tasks again.
        row(list, "Depot Utrecht").performClick();
        driver.settle(500);
        shown = AppDriver.visibleTexts(list);
        assertTrue(shown.toString(), shown.indexOf("Depot Utrecht") < shown.indexOf("Delivery Utrecht"));
        assertTrue(shown.contains("Pallet swap Utrecht"));
        assertFalse(shown.contains("Delivery Amsterdam"));
        row(list, "Depot Utrecht").performClick();
        driver.settle(500);
        assertFalse(AppDriver.visibleTexts(list).contains("Delivery Utrecht"));
    }

    @Test
    public void aTaskOpenedFromTheGroupedListShowsItsOwnAttachmentsBeforeAndAfterAccept() {
        // sequences -1 and 0 in Depot Utrecht's group, with sequence 3: the groups don't follow the sequence
        RecyclerView list = openGroupedTasks(task(4999, "Early drop Utrecht", "@today+14:00"), task(5000, "Crate return Utrecht", "@today+14:00"));
        // Expands Westpoort's group so that Delivery Amsterdam (task 5001) can be opened from it.
        row(list, "Westpoort warehouse").performClick();
        driver.settle(500);
        row(list, "Delivery Amsterdam").performClick();
        ActivityTaskDetails details = driver.waitFor(ActivityTaskDetails.class, 5000);
        openAttachments(details);
        // Attachment 3001 must appear both before and after accepting. openAttachments waits for
        // task 5001's attachment rows in either case.
        assertTrue(texts(details).toString(), texts(details).contains("3001 delivery-note-ORD-1001.txt"));
        // Closes the attachment list so the Accept button can be reached.
        details.onBackPressed();
        details.findViewById(R.id.btn_accepttask).performClick();
        openAttachments(details);
        assertTrue(texts(details).toString(), texts(details).contains("3001 delivery-note-ORD-1001.txt"));
    }

    @Test
    public void aDayWithoutTasksShowsAnEmptyList() {
        // Moves the sample tasks to vehicle 299. The chosen vehicle then has no tasks, so the
        // adapter has zero items, while the header still shows today's date.
        serveSampleDataWith("\"vehicleid\": 201, \"unitid\": 101, \"subject\"", "\"vehicleid\": 299, \"unitid\": 101, \"subject\"");
        Activity timeline = openTasks(TimeLineActivity.class);
        assertEquals(0, ((RecyclerView) timeline.findViewById(R.id.timeline_recycler_view)).getAdapter().getItemCount());
        assertEquals(tools.getTodayDate(), ((TextView) timeline.findViewById(R.id.txt_timeline_date)).getText().toString());
    }

    @Test
    public void tappingATaskShowsItsDetailsAndAcceptSendsTheStatus() {
        ActivityTaskDetails details = openTask(0);
        List<String> shown = texts(details);
        // Address, time and description of task 5001 as shown on its details screen.
        assertTrue(shown.toString(), shown.contains("Westpoortweg 70\n1047 HB Amsterdam NL"));
        assertTrue(shown.contains("09:00"));
        assertTrue(shown.contains("Deliver 12 pallets of water"));
        details.findViewById(R.id.btn_accepttask).performClick();
        // The accept is queued as an event right away, before the server has answered.
        assertEquals(1, queuedStatus("5001"));
        waitForLog("\"p_taskstatus\":\"2\"", 15000);
        assertTrue(server.log().contains("\"p_taskid\":\"5001\""));
        // Gives the app time to remove the event after the server has taken the status.
        driver.settle(1000);
        assertEquals(0, queuedStatus("5001"));
    }

    @Test
    public void theTimelineKeepsTheScreenOnAfterATaskIsClosed() {
        ActivityTaskDetails details = openTask(0);
        details.finish();
        Activity timeline = driver.waitFor(TimeLineActivity.class, 5000);
        // Masks the window's flags to test that the keep-screen-on bit is set on the timeline that
        // comes back.
        assertTrue((timeline.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void aTaskWithACustomStatusOfTheCompanyShowsItsName() {
        // Gives task 5002 status 2. Its details must then show "Customer absent", the company's
        // name for that status.
        serveSampleDataWith("\"sequencenumber\": 2, \"status\": 0", "\"sequencenumber\": 2, \"status\": 2");
        ActivityTaskDetails details = openTask(1);
        assertTrue(texts(details).toString(), texts(details).contains("Customer absent"));
    }

    @Test
    public void aStatusChangeWhileTheServerIsUnreachableStaysQueuedAndGoesLater() {
        ActivityTaskDetails details = openTask(0);
        // Saves the current address (empty string if unset) so it can be restored later.
        String url = PreferenceManager.getDefaultSharedPreferences(driver.app).getString("DBSERVER", "");
        // Points the app at an address that nothing answers on, so the status change cannot be
        // sent.
        setServer("http://127.0.0.1:1/Service/");
        details.findViewById(R.id.btn_accepttask).performClick();
        // After 10 s of retries the status event is still queued and the log has no status call.
        driver.settle(10000);
        assertEquals(1, queuedStatus("5001"));
        assertFalse(server.log().contains("\"p_taskstatus\":\"2\""));
        setServer(url);
        // Once the real address is back, the queued status goes out. The test allows up to 80 s
        // for the retry.
        waitForLog("\"p_taskstatus\":\"2\"", 80000);
        driver.settle(1000);
        assertEquals(0, queuedStatus("5001"));
    }

    @Test
    public void theNavigationRowOpensTheChosenNavigationApp() {
        ActivityTaskDetails details = openTask(0);
        details.findViewById(R.id.rlayout_startnavi).performClick();
        driver.settle(200);
        // Takes the last intent the driver recorded as leaving the app. It must be a VIEW intent
        // for the store page of the maps package.
        Intent navi = driver.external.get(driver.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        assertEquals("market://details?id=com.google.android.apps.maps", navi.getDataString());
    }

    @Test
    public void aRemarkIsSentAsTheTaskOptionUpdate() {
        ActivityTaskDetails details = remarkStep("Gate closed");
        // The step must cover the buttons, so that the tap below lands on the step bar and not on
        // the details screen.
        assertTrue(stepCoversTheButtons(details));
        // a tap in the step bar's padding, just below its Back, where the details screen's Decline lies
        Rect back = new Rect();
        details.findViewById(R.id.buttonDecline).getGlobalVisibleRect(back);
        // Taps 2 px below Back's bottom edge in window coordinates, where the details screen's
        // Decline lies. Task 5002's status stays 2, so the decline underneath got no tap.
        tap(details.getWindow().getDecorView(), back.centerX(), back.bottom + 2);
        driver.settle(500);
        assertEquals("2", column(BelbeLorContentProvider.CONTENT_URI_TASK, "taskstatus", "taskid", "5002"));
        details.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(3000);
        // The remark is expected in the sent call as Base64 of its UTF-8 bytes, on one line
        // (NO_WRAP).
        String sent = Base64.encodeToString("Gate closed".getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(server.log(), server.log().contains("gpsb_task_option_update"));
        assertTrue(server.log().contains(sent));
        // Sending the remark closes the details screen.
        assertTrue(details.isFinishing());
    }

    @Test
    public void aRemarkTheServerDoesNotTakeStaysQueued() {
        ActivityTaskDetails details = remarkStep("Gate closed");
        // With the server unreachable, the remark stays as an event row with eventid 10 for task
        // 5002.
        setServer("http://127.0.0.1:1/Service/");
        details.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(3000);
        assertEquals(1, count(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid =? AND fld2 =?", "10", "5002"));
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp")
    public void aDrawnSignatureIsStoredAndSentWithTheSigneesName() {
        ActivityTaskDetails details = openTask(0);
        declineToRemarks(details);
        details.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(500);
        assertTrue(stepCoversTheButtons(details));
        ((EditText) details.findViewById(R.id.txt_signname)).setText("Jan Klant");
        Signature pad = pad(details.findViewById(R.id.linearLayout));
        // Draws one stroke on the pad with three events that share the down time t: down at
        // (10,10), a move to (60,40) 50 ms later, and up at (90,20) at 100 ms.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 90, 20, 0));
        details.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(3000);
        // The drawn signature is stored under task 5001 with the signee's name, and that name is
        // sent as p_signee.
        assertEquals(1, count(BelbeLorContentProvider.CONTENT_URI_SIGNATURE, "signaturetaskid =? AND signaturename =?", "5001", "Jan Klant"));
        assertTrue(server.log(), server.log().contains("\"p_signee\":\"Jan Klant\""));
    }

    @Test
    public void sendingAnEmptySignaturePadIsRefused() {
        ActivityTaskDetails details = openTask(0);
        declineToRemarks(details);
        details.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(500);
        ((EditText) details.findViewById(R.id.txt_signname)).setText("Jan Klant");
        // Completed is pressed with a name but nothing drawn. It is refused with the
        // signature_empty toast: no signature row is stored and no option update is sent.
        details.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(1000);
        assertEquals(details.getString(R.string.signature_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(BelbeLorContentProvider.CONTENT_URI_SIGNATURE, "signaturetaskid =?", "5001"));
        assertFalse(server.log().contains("gpsb_task_option_update"));
    }

    /** Once the task's server files are stored, the attachment button opens their list. */
    private ListView openAttachments(ActivityTaskDetails details) {
        // Waits up to 10 s, in 500 ms steps, for task 5001's attachment rows. It always checks
        // task 5001, whichever task the details screen shows.
        long end = System.currentTimeMillis() + 10000;
        while (count(BelbeLorContentProviderSecond.CONTENT_URI_ATTACH, "taskid =?", "5001") == 0 && System.currentTimeMillis() < end) {
            driver.settle(500);
        }
        details.findViewById(R.id.taskattach_img_dx).performClick();
        driver.settle(3000);
        // The list is found under the platform id android.R.id.list after a 3 s settle.
        return details.findViewById(android.R.id.list);
    }

    @Test
    public void theTasksAttachmentsAreListedAndOpenInAViewer() {
        ActivityTaskDetails details = openTask(0);
        ListView files = openAttachments(details);
        assertTrue(texts(details).toString(), texts(details).contains("3001 delivery-note-ORD-1001.txt"));
        // Clicks the first row at position 0. The last recorded intent must be a VIEW intent whose
        // data ends with that file's name.
        files.performItemClick(files.getChildAt(0), 0, 0);
        driver.settle(200);
        Intent view = driver.external.get(driver.external.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().endsWith("delivery-note-ORD-1001.txt"));
    }
}
