/*
 * Tests the photo screen of the first task, task 5001. The screen is reached through the timeline
 * and the task details, with a camera activity registered for ACTION_IMAGE_CAPTURE. Camera results
 * are produced by writing a JPEG where the app's FileProvider Uri points and returning RESULT_OK.
 * Gallery images come from a media store provider the test registers itself. Results are checked
 * on screen, in the photo and generic tables of BelbeLorContentProviderSecond, and in the request
 * log of the test server. Across the tests, a photo row's queued column is 0 for a listed photo
 * that was stored on leaving, 1 after a failed send and 2 after a successful send; a type "1" row
 * in the generic table marks an upload waiting to be sent.
 */
package com.belbelor.photos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.AppTest;
import com.belbelor.R;
import com.belbelor.activity.ActivityPhoto;
import com.belbelor.activity.ActivityPopUpDialog;
import com.belbelor.activity.ActivityTaskDetails;
import com.belbelor.activity.ActivityTimesheet20;
import com.belbelor.activity.GalleryActivity;
import com.belbelor.activity.ImageCropActivity;
import com.belbelor.activity.TimeLineActivity;
import com.belbelor.database.BelbeLorContentProviderSecond;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Photos of a task (Delivery Amsterdam, task 5001): taken with the camera, picked from the
 * device's images, scanned and cropped, removed, and sent to the web service as attachments.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest extends AppTest {

    /**
     * From the start: logs in as the sample driver, chooses Truck 01, opens the timeline, taps the
     * first task and its photo button. A camera app is installed on the device.
     */
    private ActivityPhoto openPhotos() {
        // The timeline item at adapter position 0 is the task whose photos are sent with reference
        // id 5001.
        chooseVehicle(0).findViewById(R.id.btn_tasklist).performClick();
        RecyclerView tasks = driver.waitFor(TimeLineActivity.class, 5000).findViewById(R.id.timeline_recycler_view);
        tasks.findViewHolderForAdapterPosition(0).itemView.performClick();
        driver.waitFor(ActivityTaskDetails.class, 5000).findViewById(R.id.taskphoto_img_dx).performClick();

        // The camera entry makes an ACTION_IMAGE_CAPTURE intent resolve to an activity on the
        // device, which the photo screen's camera buttons need.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        return driver.waitFor(ActivityPhoto.class, 5000);
    }

    /**
     * Taps the button that starts the camera, then acts as the camera: writes the picture where
     * the intent's FileProvider Uri points and hands the result back.
     */
    private File shoot(ActivityPhoto photo, int button, Bitmap picture) throws IOException {
        photo.findViewById(button).performClick();
        driver.settle(200);
        // The most recent external intent is the one the camera button has just sent.
        Intent camera = driver.external.get(driver.external.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The authority is the same one that forgetTheLastTestsFileRoots attaches again before
        // each test.
        assertEquals("com.belbelor", output.getAuthority());
        // Uri paths start with the external_files root. Stripping that prefix gives a path inside
        // getExternalFilesDir, so "/external_files/a.jpg" becomes a.jpg in that directory.
        File file = new File(driver.app.getExternalFilesDir(null), output.getPath().substring("/external_files/".length()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // No data intent is returned, so the app can only find the picture through the output Uri
        // it sent.
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
        driver.settle(1000);
        return file;
    }

    /**
     * A plain 640 x 480 picture, which is 4:3. The scan test relies on that aspect when it checks
     * the crop.
     */
    private static Bitmap picture(int color) {
        Bitmap b = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Counts the adapter's items rather than the views on screen, so photos scrolled out of sight
     * are counted too.
     */
    private static int shown(ActivityPhoto photo) {
        return ((RecyclerView) photo.findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    /**
     * The visibility of section_imgback: the tests expect VISIBLE when the list is empty and GONE
     * once it has a photo.
     */
    private static int noPhotoView(ActivityPhoto photo) {
        return photo.findViewById(R.id.section_imgback).getVisibility();
    }

    /**
     * Each row becomes "file queued N task ID", for example "a.jpg queued 2 task 5001". Comparing
     * with a whole list therefore checks the number of rows and all three columns at once.
     */
    private List<String> photoRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = driver.app.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO,
                new String[]{"filenamenopath", "queued", "taskid"}, null, null, null)) {
            while (c.moveToNext()) rows.add(c.getString(0) + " queued " + c.getInt(1) + " task " + c.getString(2));
        }
        return rows;
    }

    /**
     * Only the number of type "1" rows in the generic table matters; fld2 is selected just to have
     * a column.
     */
    private int queueRows() {
        try (Cursor c = driver.app.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_GENERIC,
                new String[]{"fld2"}, "type =?", new String[]{"1"}, null)) {
            return c.getCount();
        }
    }

    /**
     * FileProvider keeps the roots it read in a static cache, and Robolectric keeps statics from
     * test to test while each test has its own files directory: forget the last test's roots.
     */
    @Before
    public void forgetTheLastTestsFileRoots() throws Exception {
        // sCache is private, so reflection is needed to reach it and empty it.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // GET_META_DATA keeps the provider's meta-data in its ProviderInfo. Attaching the provider
        // again with that info lets it build its roots from this test's directories now that the
        // cache is empty.
        ProviderInfo info = driver.app.getPackageManager().resolveContentProvider("com.belbelor", PackageManager.GET_META_DATA);
        // The client is closed by try-with-resources once the provider has been attached again.
        try (ContentProviderClient client = driver.app.getContentResolver().acquireContentProviderClient("com.belbelor")) {
            client.getLocalContentProvider().attachInfo(driver.app, info);
        }
    }

    @Test
    public void aTakenPhotoIsListedThenSentAsAttachmentAndMarkedSent() throws IOException {
        ActivityPhoto photo = openPhotos();
        File taken = shoot(photo, R.id.buttonMakePhoto, picture(Color.BLUE));
        assertEquals(1, shown(photo));
        assertEquals(View.GONE, noPhotoView(photo));

        photo.findViewById(R.id.buttonComfirm).performClick();
        driver.waitFor(ActivityTaskDetails.class, 10000);
        driver.settle(2000);

        // The server log records the JSON of each call: routine gpsb_attachments_uploadfiles, the
        // file name and reference id 5001.
        String log = server.log();
        assertTrue(log, log.contains("\"routine\":\"gpsb_attachments_uploadfiles\""));
        assertTrue(log.contains("\"p_filename\":\"" + taken.getName() + "\""));
        assertTrue(log.contains("\"p_referenceid\":\"5001\""));
        // A successful send marks the photo queued 2 and leaves no upload waiting in the generic
        // table.
        assertEquals(List.of(taken.getName() + " queued 2 task 5001"), photoRows());
        assertEquals(0, queueRows());

        // sent once, the same photo is not sent again, and the driver is told so
        driver.current().findViewById(R.id.taskphoto_img_dx).performClick();
        driver.waitFor(ActivityPhoto.class, 5000).findViewById(R.id.buttonComfirm).performClick();
        driver.waitFor(ActivityTaskDetails.class, 10000);
        driver.settle(2000);
        assertEquals("Pictures already sent to server", ShadowToast.getTextOfLatestToast());
        // split with limit -1 keeps trailing empty pieces, so pieces minus one is the number of
        // occurrences. One upload gives two pieces, which counts as 1.
        assertEquals(1, server.log().split("gpsb_attachments_uploadfiles", -1).length - 1);
    }

    @Test
    public void offlineThePhotosAreQueuedAndTheDriverIsToldSo() throws IOException {
        ActivityPhoto photo = openPhotos();
        shoot(photo, R.id.buttonMakePhoto, picture(Color.GREEN));
        // The network is removed only after the shot, so taking the picture still happens online.
        shadowOf((ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        photo.findViewById(R.id.buttonComfirm).performClick();
        driver.waitFor(ActivityTaskDetails.class, 10000);
        driver.settle(2000);
        assertEquals(1, queueRows());
        assertEquals(photo.getString(R.string.picture_noconn_queued), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoPictureDoesNotStopTheOthersBeingSent() throws IOException {
        ActivityPhoto photo = openPhotos();
        File broken = shoot(photo, R.id.buttonMakePhoto, picture(Color.RED));
        // The first shot is already listed when its JPEG is replaced with text; the second shot
        // stays a valid picture.
        Files.write(broken.toPath(), "not a picture".getBytes());
        File taken = shoot(photo, R.id.buttonMakePhoto, picture(Color.BLUE));

        photo.findViewById(R.id.buttonComfirm).performClick();
        driver.waitFor(ActivityTaskDetails.class, 10000);
        driver.settle(2000);
        // The upload call must still be made, and it must name the valid picture.
        assertTrue(server.log(), server.log().contains("gpsb_attachments_uploadfiles") && server.log().contains(taken.getName()));
    }

    @Test
    public void aFailedPostKeepsTheQueueRowAndThePopupSendsItAgain() throws IOException {
        ActivityPhoto photo = openPhotos();
        File taken = shoot(photo, R.id.buttonMakePhoto, picture(Color.GREEN));
        // The working address is kept so it can be put back once the failed send has been checked.
        String dbserver = "http://127.0.0.1:" + server.port() + "/Service/";
        prefs().edit().putString("DBSERVER", "http://127.0.0.1:1/Service/").commit(); // nothing answers there
        photo.findViewById(R.id.buttonComfirm).performClick();
        driver.waitFor(ActivityTaskDetails.class, 10000);
        driver.settle(2000);
        // After the failed post the upload stays queued and the photo row is marked queued 1.
        assertEquals(1, queueRows());
        assertEquals(List.of(taken.getName() + " queued 1 task 5001"), photoRows());

        // back in reach: the background service opens the popup for what is queued (RefreshDbService)
        prefs().edit().putString("DBSERVER", dbserver).commit();
        // The popup activity is started directly, with the new-task flag needed outside an
        // activity context.
        driver.start(new Intent(driver.app, ActivityPopUpDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        Dialog popup = ShadowDialog.getLatestDialog();
        // Confirming the popup sends the queued upload again: the row is removed and the photo is
        // marked queued 2.
        popup.findViewById(R.id.setBtn).performClick();
        driver.settle(3000);
        assertTrue(server.log().contains("\"p_filename\":\"" + taken.getName() + "\""));
        assertEquals(0, queueRows());
        assertEquals(List.of(taken.getName() + " queued 2 task 5001"), photoRows());
    }

    private android.content.SharedPreferences prefs() {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(driver.app);
    }

    /** The device's media store, with the given pictures as its images. */
    public static class DeviceImages extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself. openGallery fills this
         * list before the provider is built.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Selection, arguments, order and projection are all ignored: every query returns one
            // DATA column holding the paths in list order. Gallery positions therefore follow the
            // order of the files given to openGallery.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) c.addRow(new Object[]{path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg, whatever it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // insert, delete and update change nothing; this media store only answers queries.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private GalleryActivity openGallery(ActivityPhoto photo, File... images) {
        // The list is cleared first, so the gallery shows only this call's files.
        DeviceImages.paths.clear();
        for (File f : images) DeviceImages.paths.add(f.getAbsolutePath());
        ProviderInfo info = new ProviderInfo();
        // Registering under MediaStore.AUTHORITY routes the app's media store queries to
        // DeviceImages.
        info.authority = MediaStore.AUTHORITY;
        Robolectric.buildContentProvider(DeviceImages.class).create(info);
        photo.findViewById(R.id.buttonSearchPhoto).performClick();
        GalleryActivity gallery = driver.waitFor(GalleryActivity.class, 5000);
        driver.settle(500);
        return gallery;
    }

    private void tapImage(GalleryActivity gallery, int position) {
        RecyclerView grid = gallery.findViewById(R.id.gallery_recycler);
        // findViewHolderForAdapterPosition returns null for positions that are not laid out. The
        // grids here hold at most three images.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private void back(GalleryActivity gallery) {
        // Leaving the gallery through the up arrow hands the selection back to the photo screen,
        // which then becomes current again.
        up(gallery);
        driver.waitFor(ActivityPhoto.class, 5000);
    }

    /** Taps the toolbar's up arrow. */
    private static void up(Activity a) {
        // Clicks every ImageButton child of the toolbar; the up arrow is expected to be one of
        // them.
        Toolbar bar = a.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
    }

    private File deviceImage(String name, int color) throws IOException {
        // Device images are written to the same directory as the camera's output, at JPEG quality
        // 90.
        File f = new File(driver.app.getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            picture(color).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    @Test
    public void theGallerySelectionReplacesTheList() throws IOException {
        ActivityPhoto photo = openPhotos();
        File taken = shoot(photo, R.id.buttonMakePhoto, picture(Color.BLUE));
        File red = deviceImage("red.jpg", Color.RED);
        File yellow = deviceImage("yellow.jpg", Color.YELLOW);
        // The gallery lists yellow at 0, red at 1 and the photo just taken at 2.
        GalleryActivity gallery = openGallery(photo, yellow, red, taken);
        tapImage(gallery, 2); // the photo just taken: off
        // Yellow and red are selected in that order, and the stored rows keep that order with
        // queued 0. The deselected shot is gone.
        tapImage(gallery, 0);
        tapImage(gallery, 1);
        back(gallery);

        assertEquals(2, shown(photo));
        up(photo); // leaving the screen stores the list for the task
        driver.waitFor(ActivityTaskDetails.class, 5000);
        assertEquals(List.of("yellow.jpg queued 0 task 5001", "red.jpg queued 0 task 5001"), photoRows());
    }

    @Test
    public void anEmptyGallerySelectionShowsTheNoPhotoView() throws IOException {
        ActivityPhoto photo = openPhotos();
        File taken = shoot(photo, R.id.buttonMakePhoto, picture(Color.BLUE));
        GalleryActivity gallery = openGallery(photo, taken);
        // Deselecting the only listed photo leaves the list empty, so the no-photo view returns.
        tapImage(gallery, 0);
        back(gallery);

        assertEquals(0, shown(photo));
        assertEquals(View.VISIBLE, noPhotoView(photo));
    }

    @Test
    public void swipingRemovesAPhotoNotYetSent() throws IOException {
        ActivityPhoto photo = openPhotos();
        shoot(photo, R.id.buttonMakePhoto, picture(Color.BLUE));
        RecyclerView grid = photo.findViewById(R.id.recycler_view);
        View item = grid.getChildAt(0);
        // The drag starts 10 px inside the item's left edge, at its vertical middle.
        float y = item.getTop() + item.getHeight() / 2f;
        float x = item.getLeft() + 10;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 50 px, 10 ms apart, then a release 500 px to the right at 110 ms: a fast
        // horizontal swipe across the item.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, MotionEvent.ACTION_MOVE, x + 50 * i, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + 500, y, 0));
        // The pause lets the swipe finish and the photo leave the list.
        driver.settle(2000);

        assertEquals(0, shown(photo));
        assertEquals(View.VISIBLE, noPhotoView(photo));
    }

    @Test
    public void aScannedPageIsCroppedToItsCornersAndSaved() throws IOException {
        ActivityPhoto photo = openPhotos();
        // a white page (400 x 300) on a dark desk
        Bitmap desk = picture(Color.rgb(40, 40, 40));
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        // The page is centred on the 640 x 480 picture: (640 - 400) / 2 = 120 and (480 - 300) / 2
        // = 90, so its corners are 120,90 and 520,390.
        new Canvas(desk).drawRect(120, 90, 520, 390, white);
        File file = shoot(photo, R.id.buttonScandoc, desk);
        ImageCropActivity crop = driver.waitFor(ImageCropActivity.class, 5000);
        // Confirming the crop returns to the photo screen with the cropped page listed.
        crop.findViewById(R.id.btnImageCrop).performClick();
        driver.waitFor(ActivityPhoto.class, 5000);
        driver.settle(500);

        assertEquals(1, shown(photo));
        // the page alone (400 x 300 on the 640 x 480 picture), whatever the scaling of the listed photo
        Bitmap listed = BitmapFactory.decodeFile(file.getPath());
        // At most 402 px wide, which leaves 2 px of slack over the 400 px page. The aspect must
        // stay 4:3 to within 0.05.
        assertTrue(listed.getWidth() <= 402);
        assertEquals(4 / 3.0, listed.getWidth() / (double) listed.getHeight(), 0.05);
        // Points 3 or 4 px inside three corners, plus the centre, must be bright. The desk's red
        // channel is 40, so a red value above 150 at each point means no desk border is left.
        for (int[] p : new int[][]{{3, 3}, {listed.getWidth() - 4, 3}, {3, listed.getHeight() - 4}, {listed.getWidth() / 2, listed.getHeight() / 2}}) {
            assertTrue(Color.red(listed.getPixel(p[0], p[1])) > 150);
        }
    }
}
