/*
 * Walks a task's completion steps end to end under Robolectric and checks both the screens and the
 * routine calls the app logs on the local server. Most tests go through startTask, which uses
 * openMain to bind a service instance and choose the first vehicle, then opens a timeline task,
 * accepts it and moves to its first step. Other tests stay on the main screen and use the Extra
 * tab's buttons. The dialog helpers open a list row, fill the latest dialog's fields and press its
 * set button, settling between steps so background sends reach the log before waitForLog checks
 * it.
 */
package com.belbelor.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belbelor.AppDriver;
import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.MainSlide;
import com.belbelor.activity.TimeLineActivity;
import com.belbelor.services.SignalRService;
import com.belbelor.utils.StatDef;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A task's completion steps (delivery sheet, packages, assets, locations, forms) from the app's
 * start: log in, pick Truck 01 from the timesheet screen, then open a task from the timeline or
 * the Extra tab's buttons, and look at what the app sent to the web-service stand-in.
 * A phone-sized screen, so that each step's list shows all its rows.
 */
@Config(qualifiers = "w400dp-h800dp")
public class StepsTest extends AppTest {

    /** A fresh process starts with these; Robolectric keeps them from an earlier test. */
    @Before
    public void freshSteps() {
        // Both are static, so a value left by an earlier test's task would otherwise carry into
        // this test's flow.
        StatDef.hasTaskForm = false;
        StatDef.locationid = "0";
    }

    @Test
    public void deliverySheetShowsOrderedQuantitiesAndSendsEachRealQuantity() {
        ActivityTaskDetails task = startTask("Delivery Amsterdam");
        // After this tap the list holds the delivery sheet, whose rows show ordered/real
        // quantities; 4/0 and 8/0 mean nothing has been entered yet.
        task.findViewById(R.id.buttonCompleted).performClick(); // packaging step: nothing to enter
        driver.settle(1000);
        ListView rows = task.findViewById(android.R.id.list);
        List<String> texts = AppDriver.visibleTexts(rows);
        assertTrue(texts.toString(), texts.containsAll(List.of("Sparkling water 6x1.5L", "4/0", "Spring water 6x1.5L", "8/0", "pallets")));

        enterRealQuantity(rows, "Spring water 6x1.5L", "6");
        enterRealQuantity(rows, "Sparkling water 6x1.5L", "4");

        // Each real quantity replaces the 0 after the slash: 8/6 for spring water and 4/4 for
        // sparkling water.
        assertTrue(AppDriver.visibleTexts(rows).containsAll(List.of("8/6", "4/4")));
        // waitForLog waits only for the second entry, 7002; the first one's full record, with
        // company id 1, is then checked directly in the log.
        waitForLog("\"p_deliverysheetid\":\"7002\",\"p_realquantity\":\"4\"", 20000);
        assertTrue(server.log().contains("{\"routine\":\"gpsb_deliverysheet_update_realquantity\",\"args\":{\"p_companyid\":\"1\",\"p_deliverysheetid\":\"7001\",\"p_realquantity\":\"6\"}}"));
    }

    @Test
    public void deliveryQuantityThatIsNotANumberIsRefused() {
        ActivityTaskDetails task = startTask("Delivery Amsterdam");
        task.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(1000);
        ListView rows = task.findViewById(android.R.id.list);

        EditText field = openQuantityDialog(rows, "Spring water 6x1.5L");
        // commitText goes through the input connection, so the field's input type applies as it
        // would with a keyboard; the field staying empty shows that letters are rejected.
        field.onCreateInputConnection(new EditorInfo()).commitText("abc", 1);
        assertEquals("", field.getText().toString());
        // Pressing set with the field empty must send nothing for 7001, which the final check
        // confirms.
        ShadowDialog.getLatestDialog().findViewById(R.id.setBtn).performClick();
        enterRealQuantity(rows, "Sparkling water 6x1.5L", "3");

        waitForLog("\"p_deliverysheetid\":\"7002\",\"p_realquantity\":\"3\"", 20000);
        // The extra three seconds give any stray update for 7001 time to reach the log before the
        // negative check.
        driver.settle(3000);
        assertFalse(server.log(), server.log().contains("\"p_deliverysheetid\":\"7001\""));
    }

    @Test
    public void packagesOfATaskAreQueuedAndSentWhenTheTaskIsDone() {
        // Adds a row for task 5004 to the results of the task-list query, so the timeline lists
        // the package task.
        server.addRow("gpsb_task_filter_latest_driverapp_sequencenumber_4", task(5004, "Pallet swap Utrecht", "@today+16:00"));
        ActivityTaskDetails task = startTask("Pallet swap Utrecht");
        ListView types = task.findViewById(android.R.id.list);
        assertTrue(AppDriver.visibleTexts(types).containsAll(List.of("Euro pallet", "Roll container")));

        // Position 0 is the first row shown, here receiving 2 delivered and 5 picked up.
        enterPackages(types, 0, "2", "5");
        assertTrue(AppDriver.visibleTexts(types).containsAll(List.of("2", "5")));
        // found through the filter, the roll containers are entered as a row of their own
        ((EditText) task.findViewById(R.id.search_view)).setText("Roll");
        driver.settle(1000);
        // With the filter applied, position 0 is now the roll container row, entered with 1
        // delivered and 3 picked up.
        enterPackages(types, 0, "1", "3");
        assertEquals("Finish(2/2)", ((TextView) task.findViewById(R.id.buttonCompleted)).getText().toString());
        task.findViewById(R.id.buttonCompleted).performClick();

        // Finishing returns to the timeline; the bulk import is only waited for after that screen
        // is reached.
        driver.waitFor(TimeLineActivity.class, 5000);
        waitForLog("gpsb_packaging_history_bulkimport", 20000);
        // Both entries go in one call as parallel arrays, where the i-th type id pairs with the
        // i-th dropoff and pickup: type 1 has 2 and 5, type 2 has 1 and 3.
        assertTrue(server.log(), server.log().contains("{\"routine\":\"gpsb_packaging_history_bulkimport\",\"args\":{\"p_companyid\":\"1\","
                + "\"p_packagingtypeids\":[\"1\",\"2\"],\"p_vehicleid\":\"201\""));
        assertTrue(server.log(), server.log().contains("\"p_latitude\":\"52.0707\",\"p_longitude\":\"5.1131\",\"p_locationid\":\"6001\","
                + "\"p_dropoffs\":[\"2\",\"1\"],\"p_pickups\":[\"5\",\"3\"],\"p_taskid\":\"5004\"}}"));
    }

    @Test
    public void standalonePackageEntryFromTheExtraTabIsSentForTheChosenLocation() {
        MainSlide main = openMain();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(500);
        // Page 2 is the Extra tab; its navigation button shows the list of locations to choose
        // from.
        main.findViewById(R.id.rlay_btn_navi).performClick();
        driver.settle(3000);
        ListView locations = main.findViewById(android.R.id.list);
        click(locations, "Depot Utrecht");

        ListView types = main.findViewById(android.R.id.list);
        enterPackages(types, 0, "3", "2");
        assertEquals(main.getString(R.string.task_finish15), ((TextView) main.findViewById(R.id.buttonCompleted)).getText().toString());
        main.findViewById(R.id.buttonCompleted).performClick();

        waitForLog("gpsb_packaging_history_bulkimport", 20000);
        // A standalone entry with a single type is logged with plain values instead of arrays, and
        // its task id is null because no task is involved.
        assertTrue(server.log(), server.log().contains("\"p_packagingtypeids\":\"1\",\"p_vehicleid\":\"201\""));
        assertTrue(server.log(), server.log().contains("\"p_latitude\":\"52.0907\",\"p_longitude\":\"5.1214\",\"p_locationid\":\"6001\","
                + "\"p_dropoffs\":\"3\",\"p_pickups\":\"2\",\"p_taskid\":\"null\"}}"));
    }

    @Test
    public void assetsTypedOnTheMapAreLoadedAtTheTaskAndSent() {
        ActivityTaskDetails task = startTask("Pick-up Rotterdam");
        // Choosing the loading option on the first step opens the list of asset types.
        click(task.findViewById(android.R.id.list), task.getString(R.string.loading));
        ListView types = task.findViewById(android.R.id.list);
        assertTrue(AppDriver.visibleTexts(types).containsAll(List.of("Container", "Trailer")));
        click(types, "Container");

        ((EditText) task.findViewById(R.id.text)).setText("CONT-001;CONT-777");
        task.findViewById(R.id.buttonCompleted).performClick(); // save on the map
        driver.settle(1000);
        ListView assets = task.findViewById(android.R.id.list);
        assertTrue(AppDriver.visibleTexts(assets).containsAll(List.of("CONT-001", "CONT-777")));
        task.findViewById(R.id.buttonCompleted).performClick();

        driver.waitFor(TimeLineActivity.class, 5000);
        waitForLog("gpsb_asset_history_bulkimport", 20000);
        // Only CONT-777 is imported, with a null asset id, while the first history call carries
        // 9001 alone.
        assertTrue(server.log(), server.log().contains("{\"routine\":\"gpsb_asset_import\",\"args\":{\"p_assetid\":\"null\",\"p_assettypeid\":\"1\","
                + "\"p_asset\":\"CONT-777\""));
        assertTrue(server.log(), server.log().contains("{\"routine\":\"gpsb_asset_history_bulkimport\",\"args\":{\"p_companyid\":\"1\","
                + "\"p_assetids\":\"9001\",\"p_vehicleid\":\"201\""));
        // The loading step sends dropoffs false; the unloading step in a later test sends true.
        assertTrue(server.log(), server.log().contains("\"p_dropoffs\":\"false\",\"p_taskid\":\"5002\"}}"));
        // the new asset gets its id from the server (the stand-in's first new id) once, and its
        // history goes with that id
        waitForLog("\"p_assetids\":\"10001\"", 30000);
        // Ten more seconds let any repeated import reach the log, and exactly one asset import
        // must be recorded.
        driver.settle(10000);
        assertEquals(server.log(), 1, writes("gpsb_asset_import").size());
    }

    @Test
    public void aNameTypedAgainOnTheMapIsRefusedAndTheAcceptedOneStays() {
        ActivityTaskDetails task = startTask("Pick-up Rotterdam");
        click(task.findViewById(android.R.id.list), task.getString(R.string.loading));
        click(task.findViewById(android.R.id.list), "Container");
        EditText box = task.findViewById(R.id.text);
        box.setText("CONT-001");
        task.findViewById(R.id.buttonAssetAdd).performClick();
        // CONT-001 was already added with the add button, so saving it again is refused with the
        // asset_exist toast, and the box is cut back to the accepted text with its trailing
        // semicolon.
        box.setText("CONT-001;CONT-001");
        task.findViewById(R.id.buttonCompleted).performClick();
        assertEquals("CONT-001;", box.getText().toString());
        assertEquals(task.getString(R.string.asset_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationsNearThePositionAreSortedAndTheTappedOneGoesToTheAssetStep() {
        MainSlide main = openMain();
        ListView locations = openLocations(main);
        List<String> texts = AppDriver.visibleTexts(locations);
        // Nearer locations come first, and distances are shown in km with one decimal.
        assertTrue(texts.toString(), texts.indexOf("Depot Utrecht") < texts.indexOf("Westpoort warehouse"));
        assertTrue(texts.toString(), texts.containsAll(List.of("2.3 km", "39.9 km")));

        click(locations, "Westpoort warehouse");
        // Choosing unloading here is what makes the history call send dropoffs true.
        click(main.findViewById(android.R.id.list), main.getString(R.string.unloading));
        click(main.findViewById(android.R.id.list), "Trailer");
        ((EditText) main.findViewById(R.id.text)).setText("TRL-002");
        // The first tap saves the typed name on the map; the second finishes the asset step.
        main.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(1000);
        main.findViewById(R.id.buttonCompleted).performClick();

        waitForLog("gpsb_asset_history_bulkimport", 20000);
        assertTrue(server.log(), server.log().contains("\"p_assetids\":\"9002\",\"p_vehicleid\":\"201\""));
        assertTrue(server.log(), server.log().contains("\"p_latitude\":\"52.399\",\"p_longitude\":\"4.822\",\"p_locationid\":\"6002\","
                + "\"p_dropoffs\":\"true\",\"p_taskid\":\"null\"}}"));

        // an asset already sent: renaming it sends its history entry again with the new asset
        click(openLocations(main), "Westpoort warehouse");
        click(main.findViewById(android.R.id.list), "TRL-002");
        // Tapping an asset already sent opens a rename dialog rather than the type list.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editAsset)).setText("TRL-003");
        rename.findViewById(R.id.setBtn).performClick();
        waitForLog("gpsb_assethistory_import", 20000);
        // The new name is imported as a new asset with type id 2, and its history entry is sent
        // again with the dropoff flag.
        assertTrue(server.log(), server.log().contains("{\"routine\":\"gpsb_asset_import\",\"args\":{\"p_assetid\":\"null\",\"p_assettypeid\":\"2\","
                + "\"p_asset\":\"TRL-003\""));
        assertTrue(server.log(), server.log().contains("\"p_vehicleid\":\"201\""));
        assertTrue(server.log(), server.log().contains("\"p_dropoff\":\"true\"}}"));
    }

    @Test
    public void formValuesAreStoredOnTheTaskAndSent() {
        ActivityTaskDetails task = startTask("Delivery Utrecht");
        ListView items = task.findViewById(android.R.id.list);
        assertTrue(AppDriver.visibleTexts(items).containsAll(List.of("Seal number", "Temperature at delivery", "°C", "Goods undamaged")));
        editText(row(items, "Seal number")).setText("SEAL-42");
        editText(row(items, "Temperature at delivery")).setText("4.5");
        ((CheckBox) row(items, "Goods undamaged").findViewById(R.id.check_formitemtrue)).setChecked(true);
        // row and editText find views by their shown text, so the fourth item must be scrolled
        // into view before it is reached.
        items.setSelection(3);
        driver.settle(300);
        row(items, "Unloading time").findViewById(R.id.txt_itemdatetime).performClick();
        driver.settle(500);
        // The time picker is a support fragment tagged Timepickerdialog; pressing OK accepts its
        // current time, so the test checks only the HH:mm shape, not a value.
        View picker = ((FragmentActivity) task).getSupportFragmentManager().findFragmentByTag("Timepickerdialog").getView();
        picker.findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        driver.settle(500);
        String time = ((TextView) row(items, "Unloading time").findViewById(R.id.txt_itemdatetime)).getText().toString();
        assertTrue(time, time.matches("\\d\\d:\\d\\d"));

        task.findViewById(R.id.buttonCompleted).performClick();
        driver.settle(500);
        // Finishing the form moves on to the remarks step.
        assertEquals(task.getString(R.string.remarks), ((TextView) task.findViewById(R.id.toolbar_title)).getText().toString());
        waitForLog("gpsb_task_formitem_upsert_2", 20000);
        // The items are sent as a JSON string keyed by item id, 1 to 4 in list order, so their
        // quotes are escaped inside the logged argument.
        assertTrue(server.log(), server.log().contains("{\"routine\":\"gpsb_task_formitem_upsert_2\",\"args\":{\"p_taskid\":\"5003\",\"p_formid\":\"2\","
                + "\"p_items\":\"{\\\"1\\\":\\\"SEAL-42\\\",\\\"2\\\":\\\"4.5\\\",\\\"3\\\":\\\"true\\\",\\\"4\\\":\\\"" + time));
    }

    @Test
    public void formValueIsKeptAcrossLeavingAndComingBack() {
        ActivityTaskDetails task = startTask("Delivery Utrecht");
        ListView items = task.findViewById(android.R.id.list);
        editText(row(items, "Seal number")).setText("SEAL-42");
        // Declining on the form step goes back to the task, where the finish button is shown
        // again.
        task.findViewById(R.id.buttonDecline).performClick();
        driver.settle(500);
        assertTrue(task.findViewById(R.id.btn_finishtask).isShown());

        task.findViewById(R.id.btn_finishtask).performClick();
        driver.settle(1000);
        items = task.findViewById(android.R.id.list);
        // Coming back shows the value typed before leaving, and no form call was logged because
        // the form was never finished.
        assertEquals("SEAL-42", editText(row(items, "Seal number")).getText().toString());
        assertFalse(server.log().contains("gpsb_task_formitem_upsert_2"));
    }

    // --- from the start to a screen ---

    /** Logs in, picks Truck 01 from the timesheet screen and returns the main screen. */
    private MainSlide openMain() {
        // Registering the service's binder under its component makes the app's bindService calls
        // connect to this instance, and driver.services keeps it with the driver's other services.
        SignalRService push = Robolectric.buildService(SignalRService.class).create().get();
        driver.services.add(push);
        shadowOf(driver.app).setComponentNameAndServiceForBindService(new ComponentName(driver.app, SignalRService.class), push.onBind(new Intent()));
        return chooseVehicle(0);
    }

    /** The Extra tab's locations button: the company's locations near the position. */
    private ListView openLocations(MainSlide main) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        driver.settle(500);
        // rlay_btn_alerts is the Extra tab button that opens the list of locations, as the
        // callers' checks show.
        main.findViewById(R.id.rlay_btn_alerts).performClick();
        driver.settle(3000);
        return main.findViewById(android.R.id.list);
    }

    /** Opens the task from the timeline, accepts it and goes on to its first step. */
    private ActivityTaskDetails startTask(String subject) {
        openMain().findViewById(R.id.btn_tasklist).performClick();
        TimeLineActivity timeline = driver.waitFor(TimeLineActivity.class, 5000);
        driver.settle(1000);
        row(timeline.findViewById(R.id.timeline_recycler_view), subject).performClick();
        ActivityTaskDetails task = driver.waitFor(ActivityTaskDetails.class, 5000);
        // The task is accepted before its finish button is pressed, which moves it to its first
        // completion step.
        task.findViewById(R.id.btn_accepttask).performClick();
        driver.settle(500);
        task.findViewById(R.id.btn_finishtask).performClick();
        driver.settle(1000);
        return task;
    }

    /** Taps the shown row of a list that holds the text. */
    private void click(ListView list, String text) {
        View row = row(list, text);
        // The click uses the list position of that row view, so it goes to the adapter item that
        // shows the text; the row must currently be shown.
        list.performItemClick(row, list.getPositionForView(row), 0);
        driver.settle(1000);
    }

    private void enterRealQuantity(ListView rows, String product, String quantity) {
        openQuantityDialog(rows, product).setText(quantity);
        ShadowDialog.getLatestDialog().findViewById(R.id.setBtn).performClick();
        driver.settle(500);
    }

    /**
     * Returns the latest dialog's quantity field without pressing set, so callers either fill it
     * and press set or check what the field refuses.
     */
    private EditText openQuantityDialog(ListView rows, String product) {
        View row = row(rows, product);
        int position = rows.getPositionForView(row);
        rows.performItemClick(row, position, 0);
        driver.settle(300);
        return ShadowDialog.getLatestDialog().findViewById(R.id.editPickup);
    }

    private void enterPackages(ListView types, int position, String delivered, String pickedUp) {
        // Clicks by position among the visible children, so which row is hit depends on scrolling
        // and any filter in use.
        types.performItemClick(types.getChildAt(position), position, 0);
        driver.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editDelivered)).setText(delivered);
        ((EditText) dialog.findViewById(R.id.editPickup)).setText(pickedUp);
        dialog.findViewById(R.id.setBtn).performClick();
        driver.settle(500);
    }



    /**
     * Depth-first search for the first EditText in a view's tree, returning the view itself if it
     * is one; it returns null when there is none, so callers would then hit a
     * NullPointerException.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
