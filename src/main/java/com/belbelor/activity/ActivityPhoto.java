/*
 * Manages the list of photo URIs attached to one task, identified by the string passed under
 * EXTRA_DATA. The list comes from saved state, the launching intent or the task's content-provider
 * rows, and is shown in a draggable, swipeable grid through MainPhotoAdapter. Photos are added
 * through the camera, through a capture followed by ImageCropActivity, or by replacing the list
 * with GalleryActivity's result. Camera paths share mCurrentPhotoPath: createImageFile sets it
 * before the camera starts, and the result handlers and the rewrite in fileTobase64encode read it
 * later. Leaving through back or up stores unsaved URIs with queued 0; confirm runs
 * PhotoEncodingAsync, then onUpPhotoDone stores them with queued 1.
 */
package com.belbelor.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belbelor.R;
import com.belbelor.adapter.MainPhotoAdapter;
import com.belbelor.database.BelbeLorContentProviderSecond;
import com.belbelor.helpers.ScannerConstants;
import com.belbelor.model.PhotoModel;
import com.belbelor.model.TaskAttachmentDisplay;
import com.belbelor.utils.ItemOffsetDecoration;
import com.belbelor.utils.ItemPhotoMoveCallback;
import com.belbelor.utils.PhotoEncodingAsync;
import com.belbelor.utils.PhotoListener;
import com.belbelor.utils.StartDragListener;
import com.belbelor.utils.TaskGetAttachment;
import com.belbelor.utils.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements StartDragListener and PhotoListener so that MainPhotoAdapter, which receives this
 * activity, can start drags and report selection, clearing and swipes back here.
 */
public class ActivityPhoto extends AppCompatActivity implements StartDragListener, PhotoListener {
    /**
     * GalleryActivity carries no import, so it shares this package and the key resolves to
     * "com.belbelor.activity.extra.SELECTION"; the gallery launch uses it to hand over the current
     * list.
     */
    private static final String EXTRA_SELECTION = GalleryActivity.class.getPackage().getName() + ".extra.SELECTION";
    /**
     * Built the same way as EXTRA_SELECTION, giving "com.belbelor.activity.extra.DATA"; the
     * launching intent supplies the task id under this key.
     */
    private static final String EXTRA_DATA = ActivityTaskDetails.class.getPackage().getName() + ".extra.DATA";
    /**
     * Sends the task id alongside the selection when GalleryActivity is opened.
     */
    private static final String EXTRA_TASKID = "EXTRATASKID";
    /**
     * Used both ways: the incoming selection is read under this key, and every result intent and
     * getSelection use it for the outgoing list.
     */
    private static final String EXTRA_PHOTOSELECTION = "EXTRAPHOTOSELECTION";
    private static final String LOG_TAG = "ActivityPhoto";
    private static final boolean DEBUG = false;
    /**
     * The URIs shown in the grid and returned to the caller; after onCreate it is non-null,
     * because photoLinkedList always returns a list.
     */
    private List<Uri> mSelection;
    Context mContext;
    RelativeLayout rlaynophoto;
    RelativeLayout rlayprogress;
    /**
     * Rebuilt on each exit path to hold only those URIs of mSelection that have no row yet for
     * this task.
     */
    private List<Uri> mSelectionbuilded;
    /**
     * Rows read from the content provider for mTaskid; used only to seed mSelection when neither
     * saved state nor the intent supplies one.
     */
    private ArrayList<PhotoModel> photos = new ArrayList<>();
    Button btn_confirm;
    Button btn_makephoto;
    Button btn_scandoc;
    Button btn_searchphoto;
    RelativeLayout rlayheader;
    RelativeLayout rlayheaderremove;
    SharedPreferences mPrefs;
    /**
     * Assigned only when a scan capture starts; the scan result handler builds its own File from
     * mCurrentPhotoPath.
     */
    File mPhotofile;


    //Request select photo
    private static final int LOUVRE_REQUEST_CODE = 0;
    //Request Photo
    static final int REQUEST_IMAGE_CAPTURE = 1;
    //request scan
    static final int REQUEST_IMAGE_SCAN = 2;

    /**
     * Created in onCreate with this activity as both drag and photo listener, so its callbacks
     * land in requestDrag and the handleItem methods.
     */
    private MainPhotoAdapter mAdapter;
    /**
     * Attached to the grid in onCreate; requestDrag depends on it already existing.
     */
    ItemTouchHelper touchHelper;
    /**
     * Absolute path of the last file made by createImageFile; kept across recreation so a camera
     * result that arrives after a restart can still find its file.
     */
    String mCurrentPhotoPath;
    /**
     * Stays null when the launching intent has no EXTRA_DATA; it is then used as-is in every query
     * and insert.
     */
    private String mTaskid;

    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    LocalBroadcastManager localBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order decides which selection wins: saved state first, then the launching intent's extra
        // when no saved list exists, and only if both are absent is the list rebuilt from the database.
        if (savedInstanceState != null) {
            // Any failure while restoring is printed and ignored, leaving the fields null so the
            // intent or the database fills them instead.
            try {
                mCurrentPhotoPath = (String) savedInstanceState.getSerializable("CURRENTFILENAMEPATH");
                mSelection = (ArrayList) savedInstanceState.getSerializable("DATA");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mSelection == null && getIntent().hasExtra(EXTRA_PHOTOSELECTION)) {
            // The task screen sends a LinkedList, which is copied into the ArrayList that
            // onSaveInstanceState stores.
            mSelection = new ArrayList<>((List<Uri>) getIntent().getSerializableExtra(EXTRA_PHOTOSELECTION));
        }

        // The application context is used for toasts, queries and broadcasts; dialogs in show
        // still need the activity itself.
        mContext = getApplicationContext();
        mPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        setContentView(R.layout.photo_scalf);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        btn_confirm = (Button) findViewById(R.id.buttonComfirm);
        btn_makephoto = (Button) findViewById(R.id.buttonMakePhoto);
        btn_searchphoto = (Button) findViewById(R.id.buttonSearchPhoto);
        btn_scandoc = (Button) findViewById(R.id.buttonScandoc);
        rlayheader = (RelativeLayout) findViewById(R.id.section_header);
        rlayprogress = (RelativeLayout) findViewById(R.id.section_progressbar);
        rlayheaderremove = (RelativeLayout) findViewById(R.id.section_headerremove);
        rlaynophoto = (RelativeLayout) findViewById(R.id.section_imgback);


        setSupportActionBar(toolbar);
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        // The confirm button sends this action, and uiSpinnerUpdated shows the progress overlay
        // when it arrives.
        localBroadcastManager.registerReceiver(uiSpinnerUpdated, new IntentFilter("com.belbelor.SPINNER_REFRESH"));

        if (getIntent().hasExtra(EXTRA_DATA)) {
            mTaskid = getIntent().getStringExtra(EXTRA_DATA);
        }

        // The load runs even when a saved or intent selection exists, though only then is the
        // result ignored.
        photos.clear();
        photos = photoList(mContext, mTaskid);

        // photoLinkedList returns an empty list for a task with no rows, so mSelection is non-null
        // from here on and only its size picks the empty-state layout.
        if (mSelection == null) {
            mSelection = photoLinkedList(photos);
        }

        if (mSelection != null) {
            if (mSelection.size() > 0) {
                rlaynophoto.setVisibility(View.GONE);
            } else {
                rlaynophoto.setVisibility(View.VISIBLE);
            }
        } else {
            rlaynophoto.setVisibility(View.VISIBLE);
        }

        // Pixel gap between tiles, used both as item decoration and in the column count below.
        final int space = getResources().getDimensionPixelSize(R.dimen.gallery_item_offset);

        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new ItemOffsetDecoration(space));
        recyclerView.setHasFixedSize(true);
        // Receives mTaskid, so the adapter can relate its items to the same task rows.
        mAdapter = new MainPhotoAdapter(mContext, this,ActivityPhoto.this, mTaskid);
        recyclerView.setAdapter(mAdapter);

        // Columns can only be computed once the grid has a measured width, so the layout manager
        // is set just before the first draw rather than here.
        recyclerView.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes the column count run once; later
                        // redraws keep the first layout manager.
                        recyclerView.getViewTreeObserver().removeOnPreDrawListener(this);

                        int tileSize = getResources().getDimensionPixelSize(R.dimen.gallery_item_size);
                        // Whole tiles that fit across the width, e.g. a width of 1080 px with a
                        // tile of 200 px and a gap of 16 px gives 1080 / 216 = 5 columns.
                        int tileCount = recyclerView.getMeasuredWidth() / (tileSize + space);

                        RecyclerView.LayoutManager layoutManager
                                = new GridLayoutManager(ActivityPhoto.this, tileCount);
                        recyclerView.setLayoutManager(layoutManager);
                        // Returning false cancels this draw pass, so the first frame is drawn with
                        // the grid layout manager in place.
                        return false;
                    }
                });

        // Reordering and swipe gestures are driven through the adapter, which reports back through
        // the PhotoListener methods below.
        ItemTouchHelper.Callback callback = new ItemPhotoMoveCallback(mAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);

        final ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(false);
        bar.setDisplayShowCustomEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty list no result is set and the screen just closes.
                if (mSelection != null) {
                    if (mSelection.size() > 0) {
                        mSelectionbuilded = new ArrayList<>();
                        Intent resultIntent = new Intent(mContext, ActivityPhoto.class);
                        // Put extras into the intent as usual
                        resultIntent.putExtra(EXTRA_PHOTOSELECTION, new LinkedList<>(mSelection));
                        // The result carries a LinkedList copy of every URI in the list, including
                        // those already stored, so the caller sees the full current list.
                        setResult(RESULT_OK, resultIntent);
                        // Each URI's path is checked against the rows for this task; only paths
                        // without a row are kept, so leaving twice never inserts the same path
                        // twice.
                        for (int i = 0; i <= mSelection.size() - 1; i++) {
                            if (!photoExist(mContext, mSelection.get(i).getPath(), mTaskid)) {
                                mSelectionbuilded.add(mSelection.get(i));
                            }
                        }
                        if (mSelectionbuilded.size() > 0) {
                            // Queued 0 marks photos kept on leaving without uploading;
                            // onUpPhotoDone stores new ones with 1 instead.
                            saveSelectionInDb(mContext, mSelectionbuilded, 0, mTaskid);
                        }

                    }
                }
                finish();
            }
        });


        //Make photo
        btn_makephoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instantiate the tap animation
                Animation animation1 = new AlphaAnimation(0.30f, 1.0f);
                animation1.setDuration(250);

                // Abort if there are already the maximum number of photos selected
                v.startAnimation(animation1);
                // Adding is refused once the list holds 20 or more URIs; picking from the gallery
                // has no such check here.
                if (mSelection.size() >= 20) {
                    String toastText = getResources().getString(R.string.activity_gallery_max_selection_reached);
                    Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
                    return;
                }

                dispatchTakePictureIntent();

            }
        });

        //Scan document
        btn_scandoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instantiate the tap animation
                Animation animation1 = new AlphaAnimation(0.30f, 1.0f);
                animation1.setDuration(250);

                // Abort if there are already the maximum number of photos selected
                v.startAnimation(animation1);
                // Same 20-item limit as the camera button, since a scan also ends by adding one
                // URI.
                if (mSelection.size() >= 20) {
                    String toastText = getResources().getString(R.string.activity_gallery_max_selection_reached);
                    Toast.makeText(mContext, toastText, Toast.LENGTH_SHORT).show();
                    return;
                }

                dispatchScanIntent();


            }
        });

        //Select Photo
        btn_searchphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instantiate the tap animation
                Animation animation1 = new AlphaAnimation(0.30f, 1.0f);
                animation1.setDuration(250);

                v.startAnimation(animation1);


                // Request gallery, send the current selection and task id
                Intent intent = new Intent(mContext, GalleryActivity.class);
                Bundle extras = new Bundle();

                // When the list is null the gallery opens without a current list or task id.
                if (mSelection != null) {
                    intent.putExtra(EXTRA_SELECTION, new LinkedList<>(mSelection));
                    intent.putExtra(EXTRA_TASKID, mTaskid);

                }
                // The result comes back in onActivityResult under LOUVRE_REQUEST_CODE and replaces
                // the whole list.
                startActivityForResult(intent, LOUVRE_REQUEST_CODE);
            }
        });


        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Instantiate the tap animation
                Animation animation1 = new AlphaAnimation(0.30f, 1.0f);
                animation1.setDuration(250);

                v.startAnimation(animation1);
                // The same message is shown for a null list and for an empty one; in both cases no
                // upload starts.
                final String toastText2 = getResources().getString(R.string.no_pic_tosend);
                if (mSelection != null) {
                    if (mSelection.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Received by uiSpinnerUpdated in this activity, which shows the
                                // progress layout; the extra's value is not read by that receiver.
                                Intent intent = new Intent("com.belbelor.SPINNER_REFRESH");
                                intent.putExtra("MENUUPDATE", 20);
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            }
                        });

                        // PhotoEncodingAsync gets the live list and task id; when it calls back,
                        // onUpPhotoDone stores new rows, sets the result and closes.
                        new PhotoEncodingAsync(new UpPhotoCallback() {
                            @Override
                            public void onUpPhotoTaskDone() {
                                onUpPhotoDone();
                            }
                        }, mContext, mSelection, mTaskid).execute();


                    } else {
                        Toast.makeText(mContext, toastText2, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, toastText2, Toast.LENGTH_SHORT).show();
                }


            }
        });
        // Finally set the current selection in the adapter so it can render it
        mAdapter.swapData(mSelection);
    }

    /**
     * Stores both the capture path and the list so a recreated activity can finish a pending
     * camera result with the same file.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("CURRENTFILENAMEPATH", mCurrentPhotoPath);


        if (mSelection != null) {
            // The cast requires the list to be an ArrayList at save time; onCreate always restores
            // into one.
            savedInstanceState.putSerializable("DATA", (ArrayList) mSelection);
            Log.d(LOG_TAG, "SAVING DATA");
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Unregistering pairs with the registration in onCreate so the receiver stops touching this
     * activity's views after it is gone.
     */
    @Override
    protected void onDestroy() {
        localBroadcastManager.unregisterReceiver(uiSpinnerUpdated);
        super.onDestroy();
    }


    /**
     * Same capture request as dispatchTakePictureIntent, but its result is routed to the crop step
     * through REQUEST_IMAGE_SCAN.
     */
    private void dispatchScanIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app resolves the intent, the tap does nothing and shows no message.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            //Request Photo
            File photoFile = null;
            try {
                photoFile = createImageFile();
                mPhotofile = photoFile;
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            if (photoFile != null) {
                // FileProvider turns the private file into a content URI the camera app may write
                // to; the authority passed is the package name, which must match the provider
                // declared for this app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName(),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_SCAN);
            }
        }
    }


    /**
     * createImageFile records the path in mCurrentPhotoPath before the camera starts, and the
     * result handlers later read that field to find the file.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            //Request Photo
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName(),
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Results are matched on request code and result code together; a failed or cancelled result
     * that fits no branch, such as a cancelled scan, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            galleryAddPic();

        } else if (requestCode == REQUEST_IMAGE_SCAN && resultCode == RESULT_OK) {

            //Pass photo to scanner
            try {

                // The path comes from the field set by createImageFile, restored from saved state
                // if the activity was recreated meanwhile.
                mPhotofile = new File(mCurrentPhotoPath);
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName(),
                        mPhotofile);
                // The bitmap is handed over through static fields of ScannerConstants rather than
                // intent extras.
                ScannerConstants.selectedImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoURI);
                // Replaces the bitmap just read with one rotated by EXIF and scaled to 40%, which
                // is what the crop screen receives.
                ScannerConstants.selectedImageBitmap = getExif(mPhotofile);
                ScannerConstants.croppedFilename = mCurrentPhotoPath;
                ScannerConstants.croppedFile = mPhotofile;
                Intent intent = new Intent(ActivityPhoto.this, ImageCropActivity.class);
                // 1234 is the request code that the crop branch below checks for.
                startActivityForResult(intent, 1234);

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            // A confirmed crop adds the file at mCurrentPhotoPath just like a plain capture.
            galleryAddPic();

        }else if (requestCode == LOUVRE_REQUEST_CODE && resultCode == RESULT_OK) {
            // The gallery's list replaces the current one outright; it is not merged with it.
            mSelection = GalleryActivity.getSelection(data);

            // Set this selection as the data for the adapter
            mAdapter.swapData(mSelection);

            // Recomputes the empty state because the returned list may be shorter or empty.
            if (mSelection.size() == 0) {
                rlaynophoto.setVisibility(View.VISIBLE);
            } else {
                rlaynophoto.setVisibility(View.GONE);
            }
        } else if (requestCode ==REQUEST_IMAGE_CAPTURE && resultCode == RESULT_CANCELED){
            try {
                // createImageFile already made an empty file before the camera ran, so a cancelled
                // capture deletes it and warns the user.
                File file = new File(mCurrentPhotoPath);
                file.delete();
                String title = "Warning";
                String body = getResources().getString(R.string.messagephotonotsaved);
                show(title, body);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Runs only after a successful capture or crop, while mCurrentPhotoPath still names the new
     * file.
     */
    private void galleryAddPic() {
        rlaynophoto.setVisibility(View.GONE);
        // Asks the media scanner to index the new file so other apps can see it.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
        if (mSelection == null) {
            mSelection = new ArrayList<>();
        }

        mSelection.add(contentUri);
        mAdapter.swapData(mSelection);
        // Runs after the adapter already holds the URI; the file on disk is then overwritten with
        // the rotated, scaled copy.
        fileTobase64encode(f);
    }

    /**
     * Makes an empty JPEG file and remembers its absolute path; each capture gets a new name made
     * of "DRV-", the current milliseconds and ".jpg".
     */
    private File createImageFile() throws IOException {
        // Makes a folder at the external storage root, while the photo itself goes under the app's
        // own external files directory below.
        createFolder("drv-photo");

        // getExternalFilesDir(null) is the app-specific external directory, so no storage
        // permission is needed to write the photo there.
        File photoStorageDir = new File(getApplicationContext().getExternalFilesDir(null) + "/drv-photo");

        // Create the storage directory if it does not exist
        if (!photoStorageDir.exists()) {
            photoStorageDir.mkdirs();
        }

        // Create an image file name
        String mFileName = "DRV-" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        // createNewFile makes the file only if none exists with that name; either way the same
        // path is recorded and returned.
        File mFile = new File(photoStorageDir, mFileName);
        mFile.createNewFile();

        // Must be set before the camera starts, as every result handler reads this field.
        mCurrentPhotoPath = mFile.getAbsolutePath();
        return mFile;
    }


    /**
     * Uses mkdir, so only the last segment is created; a failure is reported with a short toast
     * naming the path.
     */
    public void createFolder(String pathName) {
        String sDir = Environment.getExternalStorageDirectory() + "/" + pathName;
        File folder = new File(sDir);

        if (!folder.exists()) {
            // Nothing is done when the folder already exists.
            boolean success = folder.mkdir();
            if (!success) {
                Toast.makeText(this, sDir + " can't be created.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Reads the file at mCurrentPhotoPath, makes the rotated and scaled bitmap from getExif,
     * compresses it as JPEG at quality 50, returns the Base64 text and writes the same bytes back
     * over that file.
     */
    public String fileTobase64encode(File file) {
        String encodeFileData = "";
        TaskGetAttachment taskGetAttachment = new TaskGetAttachment();

        // The path comes from the field, not from the argument, so it must still name the latest
        // capture.
        File f = new File(mCurrentPhotoPath);
        try {
            Long.toString(f.length());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A missing or zero-length file is not decoded or encoded at all.
        if (f.exists()) {
            if (f.length() > 0) {
                // open file
                Bitmap bm = getExif(f);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Quality 50 plus the 40% scale in getExif shrinks the stored photo, e.g.
                // 4000×3000 becomes 1600×1200 before compression.
                bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                // get bytes from file
                byte[] byteArray = baos.toByteArray();
                // encode it Base64
                encodeFileData = Base64.encodeToString(byteArray, Base64.DEFAULT);
            }
        }


        // Decoding the text just produced recovers the JPEG bytes that are written to disk below.
        byte[] byteArray = Base64.decode(encodeFileData, Base64.DEFAULT);

        // Overwrite the photo file with the rotated and scaled JPEG
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            // Opening the stream truncates the existing file, so the original capture is replaced
            // rather than kept.
            FileOutputStream fileOutputStream = new FileOutputStream(mCurrentPhotoPath);
            byteArrayOutputStream.write(byteArray);
            byteArrayOutputStream.writeTo(fileOutputStream);
            byteArrayOutputStream.close();
            fileOutputStream.close();


        } catch (IOException e) {
            e.printStackTrace();
        } finally {

            Log.d(LOG_TAG, "CREATED FILE: " + mCurrentPhotoPath);

        }

        Long.toString(f.length());

        return encodeFileData;
    }


    /**
     * Decodes the whole file, then rotates it by its EXIF orientation and scales it to 40%;
     * returns null when the EXIF data cannot be read.
     */
    public Bitmap getExif(File pictureFile) {
        Bitmap myBitmap = BitmapFactory.decodeFile(pictureFile.getPath());
        try {
            ExifInterface exif = new ExifInterface(pictureFile.getAbsolutePath());
            // A missing orientation tag reads as 1, which leaves the matrix as identity, so such
            // photos are only scaled.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            Matrix matrix = new Matrix();
            // EXIF values 6, 3 and 8 map to 90°, 180° and 270°; e.g. a 4000×3000 shot tagged 6
            // becomes 3000×4000 and then 1200×1600.
            if (orientation == 6) {
                matrix.postRotate(90);
            } else if (orientation == 3) {
                matrix.postRotate(180);
            } else if (orientation == 8) {
                matrix.postRotate(270);

            }
            // Only orientation 0 returns the decoded bitmap unchanged and at full size.
            if (orientation == 0) {
                return myBitmap;
            }
            // The last argument enables filtering, so the rotated pixels are smoothed.
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true); // rotating bitmap

            // Scale down to 40% of the rotated size
            myBitmap = Bitmap.createScaledBitmap(myBitmap, (int) ((double) myBitmap.getWidth() * 0.40d), (int) ((double) myBitmap.getHeight() * 0.40d), true);
            return myBitmap;
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return null;
    }


    /**
     * The confirm handler hands PhotoEncodingAsync an implementation of this that forwards to
     * onUpPhotoDone.
     */
    public interface UpPhotoCallback {
        void onUpPhotoTaskDone();
    }


    /**
     * Called by the adapter through StartDragListener; touchHelper must already be attached in
     * onCreate.
     */
    @Override
    public void requestDrag(RecyclerView.ViewHolder viewHolder) {
        touchHelper.startDrag(viewHolder);
    }

    /**
     * While an item is held, the remove header replaces the normal header.
     */
    @Override
    public void handleItemSelected() {
        rlayheader.setVisibility(View.GONE);
        rlayheaderremove.setVisibility(View.VISIBLE);
    }

    /**
     * Restores the normal header once the drag or swipe ends.
     */
    @Override
    public void handleItemCleared() {
        rlayheader.setVisibility(View.VISIBLE);
        rlayheaderremove.setVisibility(View.GONE);
    }

    /**
     * Brings mSelection in line with the adapter's list after a swipe, keeping the same list
     * object instead of replacing it.
     */
    @Override
    public void handleItemSwiped(int position, List<Uri> itemSelected) {
        rlayheader.setVisibility(View.VISIBLE);
        rlayheaderremove.setVisibility(View.GONE);
        // List.equals compares element by element, so equal contents, or the very same list, skip
        // the clear; clearing a shared list would empty both before addAll.
        if (!mSelection.equals(itemSelected)) {
            mSelection.clear();

            // A null list from the adapter leaves mSelection empty.
            if (itemSelected != null) {
                mSelection.addAll(itemSelected);
            }
        }

        // The empty-state layout follows the size after syncing.
        if (mSelection.size() == 0) {
            rlaynophoto.setVisibility(View.VISIBLE);
        } else {
            rlaynophoto.setVisibility(View.GONE);
        }
    }


    private ArrayList<TaskAttachmentDisplay> removeAlreadySent(ArrayList data) {
        ArrayList<TaskAttachmentDisplay> alreadySent = new ArrayList<TaskAttachmentDisplay>();
        return alreadySent;
    }

    /**
     * Shows the progress overlay for any SPINNER_REFRESH broadcast, whatever its extras;
     * onUpPhotoDone hides it again.
     */
    private BroadcastReceiver uiSpinnerUpdated = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The overlay stays until onUpPhotoDone runs.
            rlayprogress.setVisibility(View.VISIBLE);
        }
    };


    //GoBack
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Mirrors the toolbar up button: a non-empty list sets the result, stores new paths with
        // queued 0 and closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mSelection != null) {
                if (mSelection.size() > 0) {
                    mSelectionbuilded = new ArrayList<>();
                    Intent resultIntent = new Intent(mContext, ActivityPhoto.class);
                    // Put extras into the intent as usual
                    resultIntent.putExtra(EXTRA_PHOTOSELECTION, new LinkedList<Uri>(mSelection));
                    setResult(RESULT_OK, resultIntent);
                    // Paths that already have a row for this task are skipped, so repeated exits
                    // do not duplicate rows.
                    for (int i = 0; i <= mSelection.size() - 1; i++) {
                        if (!photoExist(mContext, mSelection.get(i).getPath(), mTaskid)) {
                            mSelectionbuilded.add(mSelection.get(i));
                        }
                    }
                    if (mSelectionbuilded.size() > 0) {
                        saveSelectionInDb(mContext, mSelectionbuilded, 0, mTaskid);
                    }
                    // With a null or empty list no result is set here and the key goes straight to
                    // the default handling below.
                    finish();
                }
            }
        }

        // The key is always passed on to the default handling, even after finish.
        return super.onKeyDown(keyCode, event);
    }

    //DB SEQUENCE
    //region
    public void saveSelectionInDb(Context context, List<Uri> photoSelection, int queued, String taskid) {

        // Builds one PhotoModel and one ContentValues per URI, with the path, a derived short
        // name, the current time, the given queued value and the task id, then inserts them in one
        // bulkInsert call; any failure is logged and swallowed.
        PhotoModel photoModel = new PhotoModel();
        ArrayList<PhotoModel> photomodellist = new ArrayList<>();
        List<ContentValues> list = new ArrayList<>();
        ContentValues[] valueslist = new ContentValues[mSelection.size()];

        try {

            // One row is produced per URI in the order given, so a path listed twice yields two
            // rows.
            for (int i = 0; i <= photoSelection.size() - 1; i++) {
                photoModel = new PhotoModel();
                photoModel.setFilename(photoSelection.get(i).getPath());
                // The short name comes from tools.splitAndroidPathFile with the argument "100", as
                // that helper defines.
                photoModel.setFilenamenopath(tools.splitAndroidPathFile(photoSelection.get(i).getPath(), "100"));
                photoModel.setDateuploaded(System.currentTimeMillis());
                photoModel.setQueue(queued);
                photoModel.setTaskid(taskid);

                photomodellist.add(photoModel);
                ContentValues values = new ContentValues();
                values.put("PHOTO_FILENAME", photoModel.getFilename());
                values.put("PHOTO_FILENAME_NOPATH", photoModel.getFilenamenopath());
                values.put("PHOTO_QUEUED", photoModel.getQueue());
                values.put("PHOTO_DATEUPLOADED", photoModel.getDateuploaded());
                values.put("PHOTO_TASKID", photoModel.getTaskid());

                list.add(values);
                list.toArray(valueslist);


            }

            //Save to DB  Photo
            if (list.size() > 0) {
                //get array values list
                try {
                    ContentValues[] valueslistarray = new ContentValues[list.size()];
                    list.toArray(valueslistarray);
                    // bulkInsert sends all rows in a single provider call instead of one insert
                    // per photo.
                    context.getContentResolver().bulkInsert(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO, valueslistarray);
                } catch (Exception ex) {
                    Log.e(LOG_TAG, "+Photo insert error +");
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns one PhotoModel per provider row whose taskid equals the given id, in cursor order;
     * no rows gives an empty list.
     */
    public ArrayList<PhotoModel> photoList(Context context, String taskid) {

        ArrayList<PhotoModel> modelArrayList = new ArrayList<>();
        String filename = "";
        int queued = 0;
        long dateuploaded = 0;
        String mTaskId = "";

        // Only these four columns are read back; the short file name is not loaded into the
        // models.
        String[] projection = {"filename", "queued", "dateuploaded", "taskid"};
        String selection = "taskid =?";
        String[] selectionArgs = {taskid};
        // The task id is bound as a selection argument rather than joined into the query text.
        Cursor cursor = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO, projection, selection, selectionArgs, null);

        int count = cursor.getCount();
        // Rows are read only when the cursor is not empty; the cursor is closed in either case.
        if (count > 0) {
            while (cursor.moveToNext()) {
                filename = cursor.getString(cursor.getColumnIndex("filename"));
                queued = cursor.getInt(cursor.getColumnIndex("queued"));
                dateuploaded = cursor.getLong(cursor.getColumnIndex("dateuploaded"));
                mTaskId = cursor.getString(cursor.getColumnIndex("taskid"));

                PhotoModel mModelPhoto = new PhotoModel();
                mModelPhoto.setFilename(filename);
                mModelPhoto.setQueue(queued);
                mModelPhoto.setDateuploaded(dateuploaded);
                mModelPhoto.setTaskid(mTaskId);

                modelArrayList.add(mModelPhoto);
            }
        }

        cursor.close();
        return modelArrayList;
    }


    public ArrayList<Uri> photoLinkedList(ArrayList<PhotoModel> photos) {
        ArrayList<Uri> localList = new ArrayList<>();

        if (photos.size() > 0) {
            for (int i = 0; i <= photos.size() - 1; i++) {
                String filename = photos.get(i).getFilename();
                // Uri.fromFile matches the URI form added after a capture, so stored and new
                // entries compare alike by path.
                Uri imageUri = Uri.fromFile(new File(filename));
                localList.add(imageUri);
            }
        }

        return localList;
    }


    /**
     * True when at least one row has this file name and task id; the exit paths use it to keep
     * already stored paths out of the insert.
     */
    public boolean photoExist(Context context, String filename, String taskid) {
        boolean photoExist = false;

        String[] projection = {"filename", "taskid"};
        String selection = "filename =? AND taskid =? ";
        String[] selectionArgs = {filename, taskid};
        // Only the count is needed, so the cursor is closed right after reading it.
        Cursor cursor = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO, projection, selection, selectionArgs, null);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            photoExist = true;
        }
        return photoExist;
    }

    /**
     * Same as the check above but counts only rows whose queued value is above zero, e.g. rows
     * saved by onUpPhotoDone with queued 1.
     */
    public boolean photoExist(Context context, String filename, String taskid, int queued) {
        boolean photoExist = false;

        String[] projection = {"filename", "taskid"};
        // The 0 is bound as a string argument for the queued comparison.
        String selection = "queued > ? AND filename =? AND taskid =? ";
        String[] selectionArgs = {"0", filename, taskid};
        String orderby = null;
        Cursor cursor = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO, projection, selection, selectionArgs, orderby);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            photoExist = true;
        }
        return photoExist;
    }

    /**
     * Returns the queued value of the matching row; if several match, the last one read wins.
     */
    public int photoExistRemove(Context context, String filename, String taskid) {
        int queued = 0;

        String[] projection = {"filename", "taskid", "queued"};
        String selection = "filename =? AND taskid =? ";
        String[] selectionArgs = {filename, taskid};
        String orderby = null;
        Cursor cursor = context.getContentResolver().query(BelbeLorContentProviderSecond.CONTENT_URI_PHOTO, projection, selection, selectionArgs, orderby);
        int count = cursor.getCount();
        if (count > 0) {
            while (cursor.moveToNext()) {
                queued = cursor.getInt(cursor.getColumnIndex("queued"));
            }
        } else {
            // When no row matches, 3 is returned instead of a queued value.
            queued = 3;
        }
        cursor.close();
        return queued;
    }

    /**
     * Callback target after PhotoEncodingAsync finishes: sets the result, stores only paths not
     * yet present with queued 1, hides the overlay and closes.
     */
    public void onUpPhotoDone() {
        Intent resultIntent = new Intent(mContext, ActivityPhoto.class);
        // Put extras into the intent as usual
        resultIntent.putExtra(EXTRA_PHOTOSELECTION, new LinkedList<Uri>(mSelection));
        setResult(RESULT_OK, resultIntent);
        // A path already stored for this task, e.g. with queued 0 from an earlier exit, keeps its
        // existing row and value.
        mSelectionbuilded = new ArrayList<>();
        for (int i = 0; i <= mSelection.size() - 1; i++) {
            if (!photoExist(mContext, mSelection.get(i).getPath(), mTaskid)) {
                mSelectionbuilded.add(mSelection.get(i));
            }
        }

        if (mSelectionbuilded.size() > 0) {
            saveSelectionInDb(mContext, mSelectionbuilded, 1, mTaskid);
        }

        // Hides the overlay shown when the confirm broadcast arrived.
        rlayprogress.setVisibility(View.GONE);
        finish();
    }

    //endregion

    public static List<Uri> getSelection(Intent data) {
        // Reads the list from a result intent under EXTRA_PHOTOSELECTION; a null intent gives null
        // instead of throwing.
        if (data != null) {
            return (List<Uri>) data.getSerializableExtra(EXTRA_PHOTOSELECTION);
        }

        return null;
    }


    /**
     * Builds a one-button dialog on the activity itself, since a dialog cannot use the application
     * context.
     */
    public void show(String title, String body) {
        final Dialog d = new Dialog(ActivityPhoto.this);
        d.setContentView(R.layout.customdlg_genericonebutton);
        Button b1 = (Button) d.findViewById(R.id.setBtn);
        TextView mTitle = (TextView) d.findViewById(R.id.dialog_title1);
        TextView mBody = (TextView) d.findViewById(R.id.dlg_messagetext);

        mTitle.setText(title);
        mBody.setText(body);
        // The only button just dismisses the dialog; nothing else happens on close.
        b1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.show();
    }
}
