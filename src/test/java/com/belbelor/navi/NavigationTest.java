/*
 * Drives HereNaviActivity the way a driver would, then reads the outcome from tagged fragments,
 * on-screen views, the content provider, the foreground navigation service and the static
 * navigation flags. Most tests enter through openNavigation, which builds on the base class's main
 * screen, HERE preference and navigation button. They act through type, tap and guideTo, and each
 * action is followed by driver.settle so that searches, routing and fragment changes finish before
 * anything is asserted. The places used by every search are written to a temporary file whose path
 * goes into the here.places system property, and the traffic test also sets here.traffic. Both
 * properties are cleared after each test, so a later test only sees what it sets itself.
 */
package com.belbelor.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.Service;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.AppDriver;
import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.HereNaviActivity;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.TimeLineActivity;
import com.belbelor.database.BelbeLorContentProvider;
import com.belbelor.services.ForegroundNaviService;
import com.belbelor.utils.StatDef;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/**
 * Navigation on the HERE map (the SDK's stand-in): destination search, categories, home, trip summary,
 * guidance, options, traffic events, the end of navigation and a task's route. The driver stands at
 * 52.0907, 5.1214 (Utrecht); the stand-in's roads run north-south then east-west and take the names of
 * the nearest places' streets.
 */
public class NavigationTest extends NaviBase {

    /**
     * Four places, two of them in the Parking category, which is why the parking row lists exactly
     * two. Only the first title contains "Hotel Bilt", so that search yields a single row.
     */
    private static final String PLACES = "["
            + "{\"title\":\"Hotel Biltstraat\",\"category\":\"Hotel\",\"lat\":52.0925,\"lon\":5.1300,\"address\":\"Biltstraat 12, Utrecht\",\"street\":\"Biltstraat\",\"city\":\"Utrecht\"},"
            + "{\"title\":\"Cafe Maliebaan\",\"category\":\"Restaurant\",\"lat\":52.0924,\"lon\":5.1216,\"address\":\"Maliebaan 1, Utrecht\",\"street\":\"Maliebaan\",\"city\":\"Utrecht\"},"
            + "{\"title\":\"P+R Jaarbeurs\",\"category\":\"Parking\",\"lat\":52.0880,\"lon\":5.1050,\"address\":\"Jaarbeursplein, Utrecht\",\"street\":\"Jaarbeursplein\",\"city\":\"Utrecht\"},"
            + "{\"title\":\"Parking Neude\",\"category\":\"Parking\",\"lat\":52.0930,\"lon\":5.1190,\"address\":\"Neude, Utrecht\",\"street\":\"Neude\",\"city\":\"Utrecht\"}]";

    @Before
    public void givePlaces() throws IOException {
        // Each test gets a new temporary file, so nothing one test does to its places can reach
        // another test.
        Path places = Files.createTempFile("places", ".json");
        Files.write(places, PLACES.getBytes(StandardCharsets.UTF_8));
        System.setProperty("here.places", places.toString());
    }

    /**
     * Clearing here.traffic is harmless when a test never set it; System.clearProperty then simply
     * returns null.
     */
    @After
    public void takePlaces() {
        System.clearProperty("here.places");
        System.clearProperty("here.traffic");
    }

    /**
     * Native graphics mode lets the decor view draw real pixels for the screenshot further down.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchedDestinationGetsATripSummaryAndGuidanceShowsManeuverRoadsDistanceEtaSpeedAndLanes() throws IOException {
        HereNaviActivity navi = openNavigation();
        type(navi.findViewById(R.id.search_textwheretogo), "Hotel Bilt");
        RecyclerView list = navi.findViewById(R.id.destination_recycler_view);
        assertEquals(1, list.getChildCount());
        // Each row shows title, address and distance in kilometres, with one decimal place.
        assertEquals(Arrays.asList("Hotel Biltstraat", "Biltstraat 12, Utrecht", "0.6km"), AppDriver.visibleTexts(list.getChildAt(0)));

        list.getChildAt(0).performClick();
        driver.settle(1500);
        View summary = fragment(navi, "startnavi").getView();
        assertEquals("Hotel Biltstraat", text(summary, R.id.txt_destination_trip));
        assertEquals("Biltstraat 12, Utrecht", text(summary, R.id.txt_vicinity_trip));
        // The trip summary writes its distance in metres with "mt", unlike the km figure in the
        // list row.
        assertEquals("788 mt", text(summary, R.id.txt_distance_trip));

        summary.findViewById(R.id.btn_startnavi).performClick();
        driver.settle(2000);
        View guidance = fragment(navi, "topinfo").getView();
        assertTrue(shows((ImageView) guidance.findViewById(R.id.navinextmaneuver_img_port), R.drawable.maneuver3));
        assertEquals("Biltstraat", text(guidance, R.id.navinextroadname_port));
        assertEquals("Maliebaan", text(guidance, R.id.navibottommessage_port));
        // The distance to the next manoeuvre is kept as text so it can be compared after guidance
        // has run longer. The pattern accepts 100 to 190 in steps of ten, for example "140 m".
        String next = text(guidance, R.id.navinextdistance_port);
        assertTrue(next, next.matches("1\\d0 m"));
        // The distance left must read 0.7 or 0.8, which matches the 788 mt route in the summary.
        assertTrue(text(guidance, R.id.navikmleft_port).matches("0\\.[78]"));
        // Only the HH:mm form of the arrival time is checked, because its value depends on the
        // clock.
        assertTrue(text(guidance, R.id.navieta_port).matches("\\d\\d:\\d\\d"));
        assertEquals("46", text(guidance, R.id.navisignroad_speed));
        assertEquals("49", text(guidance, R.id.navisignroad_port));
        // The lane fragment shows dx_white_48 in its first lane and hides the second lane
        // entirely.
        View lanes = fragment(navi, "laneinfo").getView();
        assertTrue(shows((ImageView) lanes.findViewById(R.id.img_lane1), R.drawable.dx_white_48));
        assertEquals(View.GONE, lanes.findViewById(R.id.img_lane2).getVisibility());
        screenshot(navi, "navi-guidance");
        // naviService throws an AssertionError if ForegroundNaviService never started. Otherwise
        // the title of its last foreground notification must be naviinprogresstitle.
        assertEquals(navi.getString(R.string.naviinprogresstitle), shadowOf(naviService()).getLastForegroundNotification()
                .extras.getString(Notification.EXTRA_TITLE));

        // Another two seconds of guidance must bring the next manoeuvre closer. For example, "140
        // m" followed by "120 m" passes, because stripping " m" leaves plain digits for parseInt.
        driver.settle(2000);
        int before = Integer.parseInt(next.replace(" m", ""));
        int now = Integer.parseInt(text(guidance, R.id.navinextdistance_port).replace(" m", ""));
        assertTrue(now + " after " + before, now < before);
    }

    @Test
    public void categoryRowListsNearbyPlacesNearestFirst() {
        HereNaviActivity navi = openNavigation();
        // The parking row filters out the hotel and the restaurant. It lists Neude at 0.3km ahead
        // of Jaarbeurs at 1.2km, nearest first.
        navi.findViewById(R.id.llay_parking).performClick();
        driver.settle(500);
        RecyclerView list = navi.findViewById(R.id.destination_recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(2, list.getChildCount());
        assertEquals(Arrays.asList("Parking Neude", "Neude, Utrecht", "0.3km"), AppDriver.visibleTexts(list.getChildAt(0)));
        assertEquals(Arrays.asList("P+R Jaarbeurs", "Jaarbeursplein, Utrecht", "1.2km"), AppDriver.visibleTexts(list.getChildAt(1)));
    }

    @Test
    public void homeIsSetFromASearchAndThenChosenAsDestination() {
        HereNaviActivity navi = openNavigation();
        // Tapping the empty search field with no home stored puts a Home row first, showing the
        // addhomeloc prompt.
        tap(navi.findViewById(R.id.search_textwheretogo), 5, 5);
        driver.settle(300);
        RecyclerView list = navi.findViewById(R.id.destination_recycler_view);
        assertEquals(Arrays.asList("Home", navi.getString(R.string.addhomeloc)), AppDriver.visibleTexts(list.getChildAt(0)));

        list.getChildAt(0).performClick();
        driver.settle(500);
        // The sethomework fragment has its own search field, but its suggestions appear in the
        // same recycler the test already holds, so list.getChildAt(0) is the Parking Neude result.
        type(fragment(navi, "sethomework").getView().findViewById(R.id.search_textwheretogo), "Parking Neude");
        list.getChildAt(0).performClick();
        driver.settle(500);
        // Choosing a home closes sethomework; fragment() reports null once the fragment is no
        // longer added.
        assertNull(fragment(navi, "sethomework"));
        // The home is read back as a herelocation row of type "1". The name is passed through
        // Html.fromHtml so the comparison is made against its rendered text.
        try (Cursor home = driver.app.getContentResolver().query(BelbeLorContentProvider.CONTENT_URI_HERELOC,
                new String[]{"herelocationname"}, "herelocationtype =?", new String[]{"1"}, null)) {
            assertTrue(home.moveToFirst());
            assertEquals("Parking Neude", Html.fromHtml(home.getString(0)).toString());
        }

        tap(navi.findViewById(R.id.search_textwheretogo), 5, 5);
        driver.settle(300);
        // With a home stored, the first row is the home itself, with the same address and distance
        // as a search result, instead of the prompt.
        assertEquals(Arrays.asList("Parking Neude", "Neude, Utrecht", "0.3km"), AppDriver.visibleTexts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        driver.settle(1500);
        assertEquals("Parking Neude", text(fragment(navi, "startnavi").getView(), R.id.txt_destination_trip));
    }

    @Test
    public void optionsPanelTurnsTrafficAndSoundOffAndOnDuringGuidance() {
        HereNaviActivity navi = openNavigation();
        guideTo(navi, "Hotel Bilt");
        Map map = ((AndroidXMapFragment) navi.getSupportFragmentManager().findFragmentById(R.id.mapfragment1)).getMap();
        // Starting values once guidance runs: the traffic layer is visible and the audio volume is
        // 0.5.
        assertTrue(map.isTrafficInfoVisible());
        assertEquals(0.5f, NavigationManager.getInstance().getAudioPlayer().getVolume(), 0);

        // The up arrow opens the option fragment, whose two labels follow the current traffic and
        // sound states.
        navi.findViewById(R.id.rl_arrowup_port).performClick();
        driver.settle(300);
        View options = fragment(navi, "option").getView();
        assertEquals(navi.getString(R.string.layertraffic_on), text(options, R.id.txt_layer_port));
        assertEquals(navi.getString(R.string.sound_on), text(options, R.id.txt_sound_port));
        // The first button toggles traffic and the second toggles sound. Turning sound off sets
        // the volume to 0 and stores PREF_VOLUME as false.
        options.findViewById(R.id.rl_menubtn1_port).performClick();
        options.findViewById(R.id.rl_menubtn2_port).performClick();
        assertFalse(map.isTrafficInfoVisible());
        assertEquals(0f, NavigationManager.getInstance().getAudioPlayer().getVolume(), 0);
        assertEquals(navi.getString(R.string.layertraffic_off), text(options, R.id.txt_layer_port));
        assertEquals(navi.getString(R.string.sound_off), text(options, R.id.txt_sound_port));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(driver.app).getBoolean("PREF_VOLUME", true));

        // A second click on each button turns both back on, and the volume returns to 0.5 rather
        // than to some other level.
        options.findViewById(R.id.rl_menubtn1_port).performClick();
        options.findViewById(R.id.rl_menubtn2_port).performClick();
        assertTrue(map.isTrafficInfoVisible());
        assertEquals(0.5f, NavigationManager.getInstance().getAudioPlayer().getVolume(), 0);
    }

    @Test
    public void tappingATrafficEventOnTheMapShowsItsDetails() throws IOException {
        Path traffic = Files.createTempFile("traffic", ".json");
        // The single event sits at the driver's own coordinates, and the test taps the middle of
        // the map view, where it expects that event.
        Files.write(traffic, ("[{\"lat\":52.0907,\"lon\":5.1214,\"text\":\"Road works\",\"streets\":[\"Maliebaan\"],"
                + "\"from\":[\"Nobelstraat\"],\"to\":[\"Biltstraat\"]}]").getBytes(StandardCharsets.UTF_8));
        System.setProperty("here.traffic", traffic.toString());
        HereNaviActivity navi = openNavigation();
        View map = navi.getSupportFragmentManager().findFragmentById(R.id.mapfragment1).getView();
        tap(map, map.getWidth() / 2f, map.getHeight() / 2f);
        driver.settle(500);
        View event = fragment(navi, "eventinfo").getView();
        assertEquals("Road works", text(event, R.id.txt_navitraffic_event));
        // The trailing spaces are part of the text the screen builds. Affected streets appear as a
        // "From:" line and a "To:" line.
        assertEquals("Maliebaan ", text(event, R.id.txt_navitraffic_event_firststreet));
        assertEquals("From: Nobelstraat\nTo: Biltstraat ", text(event, R.id.txt_navitraffic_event_affectedstreets));

        // Back closes the event details and leaves the activity open.
        navi.onBackPressed();
        driver.settle(300);
        assertNull(fragment(navi, "eventinfo"));
    }

    @Test
    public void aTasksAddressStartsGuidanceAndArrivalReturnsToTheTask() {
        // The driver is placed at a different position before the main screen opens, so the task's
        // route starts from there.
        driver.locate(52.0717, 5.1131);
        MainSlide main = openMainScreen();
        chooseHere();
        main.findViewById(R.id.btn_tasklist).performClick();
        RecyclerView tasks = driver.waitFor(TimeLineActivity.class, 5000).findViewById(R.id.timeline_recycler_view);
        // The timeline item at adapter position 2 is the Delivery Utrecht task.
        tasks.findViewHolderForAdapterPosition(2).itemView.performClick();
        ActivityTaskDetails details = driver.waitFor(ActivityTaskDetails.class, 5000);
        assertTrue(texts(details).contains("Delivery Utrecht"));

        details.findViewById(R.id.rlayout_startnavi).performClick();
        driver.settle(2000);
        // Navigation started from a task still passes through a confirmation dialog, answered with
        // setBtn.
        answerDialog(R.id.setBtn);
        HereNaviActivity navi = driver.waitFor(HereNaviActivity.class, 5000);
        driver.settle(1500);
        // Navigation started from a task skips the trip summary and goes straight to guidance,
        // with topinfo shown and the navigator running.
        assertNull(fragment(navi, "startnavi"));
        assertNotNull(fragment(navi, "topinfo"));
        assertTrue(StatDef.isnavistarted);
        assertEquals(NavigationManager.NavigationState.RUNNING, NavigationManager.getInstance().getRunningState());

        // Up to 15 seconds of guidance must end in arrival. Arrival must bring back the same
        // ActivityTaskDetails instance, not a new one.
        assertSame(details, driver.waitFor(ActivityTaskDetails.class, 15000));
        assertEquals("Arrived to destination,\nback to task details", ShadowToast.getTextOfLatestToast());
        assertFalse(StatDef.isnavistarted);
        // Arrival also clears isnavistarted and makes the navigation service leave the foreground
        // and stop itself.
        assertTrue(shadowOf(naviService()).isForegroundStopped());
        assertTrue(shadowOf(naviService()).isStoppedBySelf());
    }

    @Test
    public void aDestinationWithNoResultListsNothingAndStartsNoRoute() {
        HereNaviActivity navi = openNavigation();
        // "Zwolle" matches none of the places, so the list stays empty, no trip summary opens and
        // the navionly fragment remains.
        type(navi.findViewById(R.id.search_textwheretogo), "Zwolle");
        assertEquals(0, ((RecyclerView) navi.findViewById(R.id.destination_recycler_view)).getChildCount());
        assertNull(fragment(navi, "startnavi"));
        assertNotNull(fragment(navi, "navionly"));
    }

    @Test
    public void endingNavigationStopsGuidanceAndReturnsToTheSearch() {
        HereNaviActivity navi = openNavigation();
        guideTo(navi, "Hotel Bilt");
        assertTrue(StatDef.isnavistarted);

        // Back during guidance asks first, in a dialog titled stop_navigation, instead of leaving
        // the screen.
        navi.onBackPressed();
        driver.settle(300);
        Dialog stop = ShadowDialog.getLatestDialog();
        assertEquals(navi.getString(R.string.stop_navigation), text(stop.getWindow().getDecorView(), R.id.dialog_title1));
        stop.findViewById(R.id.setBtn).performClick();
        // Confirming stops the navigator and swaps topinfo for navionly. The search list is hidden
        // and the activity stays the current one.
        driver.settle(1000);
        assertFalse(StatDef.isnavistarted);
        assertEquals(NavigationManager.NavigationState.IDLE, NavigationManager.getInstance().getRunningState());
        assertNull(fragment(navi, "topinfo"));
        assertNotNull(fragment(navi, "navionly"));
        assertEquals(View.GONE, navi.findViewById(R.id.destination_recycler_view).getVisibility());
        assertSame(navi, driver.current());
    }

    // ---- helpers ----

    /** HERE chosen in the settings, the extra tab's navigation button and the truck dimensions confirmed. */
    private HereNaviActivity openNavigation() {
        // chooseHere runs before pressNavigation, so the HERE preference is already stored when
        // the navigation button is pressed.
        MainSlide main = openMainScreen();
        chooseHere();
        pressNavigation(main);
        // setBtn confirms the truck dimensions dialog that pressNavigation leads to.
        // OfflineMapsTest cancels the same dialog to reach the HERE settings instead.
        answerDialog(R.id.setBtn);
        HereNaviActivity navi = driver.waitFor(HereNaviActivity.class, 5000);
        driver.settle(1000);
        return navi;
    }

    /** Touches the field, then types into it. */
    private void type(View field, String text) {
        // The pause after the touch lets the screen react to the focus before any text arrives.
        // The pause after setText lets the search fill the list.
        tap(field, 5, 5);
        driver.settle(300);
        ((EditText) field).setText(text);
        driver.settle(500);
    }

    /** Searches, chooses the first suggestion and starts guidance from the trip summary. */
    private void guideTo(HereNaviActivity navi, String search) {
        // guideTo always takes the first suggestion, so a search that matches several places
        // guides to whichever of them is listed first.
        type(navi.findViewById(R.id.search_textwheretogo), search);
        ((RecyclerView) navi.findViewById(R.id.destination_recycler_view)).getChildAt(0).performClick();
        driver.settle(1500);
        navi.findViewById(R.id.btn_startnavi).performClick();
        driver.settle(2000);
    }

    /**
     * Returns the first ForegroundNaviService among the services the driver has recorded.
     */
    private ForegroundNaviService naviService() {
        for (Service s : driver.services) {
            if (s instanceof ForegroundNaviService) return (ForegroundNaviService) s;
        }
        throw new AssertionError("the navigation service is not running");
    }

    /** The fragment on the screen under the tag; null when there is none (or only one kept on the back stack). */
    private static Fragment fragment(HereNaviActivity navi, String tag) {
        // findFragmentByTag can still return a fragment that has been removed, which is why
        // isAdded is also checked.
        Fragment f = navi.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f : null;
    }

    /**
     * The decor view must already be laid out, because Bitmap.createBitmap throws on a zero width
     * or height.
     */
    private static void screenshot(Activity a, String name) throws IOException {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory. mkdirs returning false for a directory
        // that already exists is harmless here.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
