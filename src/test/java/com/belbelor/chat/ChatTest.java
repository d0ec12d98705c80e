/*
 * Drives the chat screen and the dashboard's message badge on top of the shared test base. Each
 * test picks the first vehicle with chooseVehicle and opens the chat from the badge button. It
 * then checks three places: the rows the adapter renders, the message and event tables of the
 * content provider, and the routine calls logged by the local server. A send first stores the
 * message and an event row that carries its text, and that event row is gone once the insert has
 * reached the server. Checks that follow a send therefore poll with waitForWrite or settle the
 * driver before reading. The push tests add rows on the server side and wait for the badge or the
 * chat to change.
 */
package com.belbelor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityChat;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.MainSlide;
import com.belbelor.database.BelbeLorContentProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Messages with the office (the chat) and the push notices that bring new ones. */
public class ChatTest extends AppTest {

    @Test
    public void chatShowsTheMessagesInOrderMarksUnreadOnesReadAndSendsANewOne() throws JSONException {
        // The sample data already holds three messages for this chat. The list must match the
        // adapter's positions exactly, so a change in how messages are sorted fails this check.
        ActivityChat chat = openChat(chooseVehicle(0));
        assertEquals(Arrays.asList(
                "in: Tomorrow the Amsterdam delivery starts at 09:00.",
                "out: Understood, on my way.",
                "in: Good morning! Please call the depot after the first delivery."), rows(chat));
        // Opening the chat writes one status update for message 4001 with status value 3. The
        // count check at the end of the test makes sure that sending does not write a second one.
        JSONObject read = waitForWrite("gpsb_message_status_update");
        assertEquals("4001", read.getString("p_messageid"));
        assertEquals("3", read.getString("p_status"));

        // Right after the click, before the driver settles, the message is stored with state 0. An
        // event row with eventid 1 holds its text in fld6.
        send(chat, "Unloaded at the depot.");
        assertEquals("0", column(BelbeLorContentProvider.CONTENT_URI_MESSAGE, "state", "message", "Unloaded at the depot."));
        assertEquals("1", column(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid", "fld6", "Unloaded at the depot."));
        // Sender 11 and unit 101 come from the logged-in person and the chosen vehicle.
        JSONObject sent = waitForWrite("gpsb_message_insert");
        assertEquals("Unloaded at the depot.", sent.getString("p_message"));
        assertEquals("11", sent.getString("p_senderid"));
        assertEquals("101", sent.getString("p_unitid"));
        // Once the server has taken the insert, one more settle lets the app record the result.
        // The message moves to state 1, its event row is gone and it appears as an outgoing row.
        driver.settle(1000);
        assertEquals("1", column(BelbeLorContentProvider.CONTENT_URI_MESSAGE, "state", "message", "Unloaded at the depot."));
        assertEquals(null, column(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid", "fld6", "Unloaded at the depot."));
        assertTrue(rows(chat).contains("out: Unloaded at the depot."));
        assertEquals(1, writes("gpsb_message_status_update").size());
    }

    @Test
    public void emptyMessageIsNotSent() throws JSONException {
        ActivityChat chat = openChat(chooseVehicle(0));
        // An empty text is refused in the activity with a toast and never reaches the event table.
        // Three seconds later the chat still shows only its three sample rows, and the server has
        // seen no insert.
        send(chat, "");
        assertEquals("Empty message.. write", ShadowToast.getTextOfLatestToast());
        assertEquals(null, column(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid", "eventid", "1"));
        driver.settle(3000);
        assertEquals(3, rows(chat).size());
        assertTrue(writes("gpsb_message_insert").isEmpty());
    }

    @Test
    public void messageSentWhileTheServerIsUnreachableStaysQueued() throws JSONException {
        ActivityChat chat = openChat(chooseVehicle(0));
        // With the server stopped the insert cannot be delivered. After five seconds the event row
        // with eventid 1 and the message in state 0 are both still there, so a failed send leaves
        // them as they were.
        server.stop();
        send(chat, "No signal here.");
        driver.settle(5000);
        assertEquals("1", column(BelbeLorContentProvider.CONTENT_URI_EVENT, "eventid", "fld6", "No signal here."));
        assertEquals("0", column(BelbeLorContentProvider.CONTENT_URI_MESSAGE, "state", "message", "No signal here."));
        assertTrue(writes("gpsb_message_insert").isEmpty());
    }

    @Test
    public void messageAddedAtTheOfficeReachesTheBadgeAndTheChatThroughPush() {
        // The badge starts at 1 with the sample data.
        MainSlide main = chooseVehicle(0);
        TextView badge = main.findViewById(R.id.txt_newmessage_notif);
        assertEquals("1", badge.getText().toString());
        // Adding a row to the filter routine's results makes a message that was written at the
        // office. The loop polls every 200 ms for up to 10 seconds and stops as soon as the badge
        // no longer reads 1.
        server.addRow("gpsb_message_filter_3", office(4010, 101, "The gate code is 4411."));
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && badge.getText().toString().equals("1"); ) {
            driver.settle(200);
        }
        assertEquals("2", badge.getText().toString());
        assertTrue(rows(openChat(main)).contains("in: The gate code is 4411."));
    }

    @Test
    public void pushForAnotherUnitIsIgnored() {
        MainSlide main = chooseVehicle(0);
        // Unit 102 is not the chosen vehicle's unit (101). After five seconds the badge still
        // reads 1 and the chat has no row with this text.
        server.addRow("gpsb_message_filter_3", office(4011, 102, "For the other truck."));
        driver.settle(5000);
        assertEquals("1", ((TextView) main.findViewById(R.id.txt_newmessage_notif)).getText().toString());
        assertFalse(rows(openChat(main)).contains("in: For the other truck."));
    }

    @Test
    public void aSenderWithoutAFirstNameIsNamedByTheLastName() {
        // Person 50 is the senderid used by office(), so this record gives the office sender an
        // empty first name. The expected text is a newline followed by the last name, which
        // matches first name, newline, last name with nothing before the break.
        server.addRow("gpsb_person_list", "{\"companyid\": 1, \"personid\": 50, \"firstname\": \"\", \"lastname\": \"Office\"}");
        ActivityChat chat = openChat(chooseVehicle(0));
        RecyclerView list = chat.findViewById(R.id.message_recycler_view);
        // Row 0 is bound by hand, the same way rows() binds its rows, so the sender view can be
        // read even if the list has not laid it out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("\nOffice", ((TextView) row.itemView.findViewById(R.id.sendername)).getText().toString());
    }

    // ---- helpers ----

    /** Opens the chat with the dashboard's message badge. */
    private ActivityChat openChat(MainSlide main) {
        // The badge button starts the chat activity. waitFor gives it 5 seconds to appear, and the
        // extra second lets it load its rows before the caller reads them.
        main.findViewById(R.id.btn_message).performClick();
        ActivityChat chat = driver.waitFor(ActivityChat.class, 5000);
        driver.settle(1000);
        return chat;
    }

    /**
     * Fills the message field and presses send, then returns at once. Callers settle or poll
     * before they check any result.
     */
    private void send(ActivityChat chat, String text) {
        ((EditText) chat.findViewById(R.id.text)).setText(text);
        chat.findViewById(R.id.btn_invia_msg).performClick();
    }

    /** Each row of the chat as its adapter shows it: incoming (the office's row kinds) or outgoing, and its text. */
    private static List<String> rows(ActivityChat chat) {
        RecyclerView list = chat.findViewById(R.id.message_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder of its own view type and is bound directly, so
            // every item is read whether or not it is on screen.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // The holder's class name decides the prefix: RowOne and RowThree give "in: ", and
            // every other holder class gives "out: ".
            String kind = row.getClass().getSimpleName();
            rows.add((kind.equals("RowOne") || kind.equals("RowThree") ? "in: " : "out: ")
                    + ((TextView) row.itemView.findViewById(R.id.message_text)).getText());
        }
        return rows;
    }



    /**
     * Looks for a logged call to the routine every 200 ms for up to 15 seconds and returns the
     * first one it finds. If none comes, the assertion message carries the whole server log so the
     * failure shows what did arrive.
     */
    private JSONObject waitForWrite(String routine) throws JSONException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; driver.settle(200)) {
            if (!writes(routine).isEmpty()) return writes(routine).get(0);
        }
        throw new AssertionError("no " + routine + " reached the stand-in: " + server.log());
    }

    /** A message from the office to the unit, as the office writes it. */
    private static String office(int id, int unit, String text) {
        // The row is built by joining strings, so text goes in unescaped and must not contain
        // quotes or backslashes. Receiver 11 is the logged-in person and sender 50 is the office
        // person. Direction is 1 and state is 0.
        return "{\"messageid\":" + id + ",\"companyid\":1,\"unitid\":" + unit + ",\"vehicleid\":201,\"senderid\":50,\"receiverid\":11,"
                + "\"message\":\"" + text + "\",\"creationdate\":\"/Date(@today+00:01)/\",\"datesent\":\"/Date(@today+00:01)/\","
                + "\"deleteddate\":null,\"modified\":\"/Date(@today+00:01)/\",\"direction\":1,\"state\":0}";
    }
}
