/*
 * Asks for location, storage and network permissions as soon as the screen is created, and builds
 * the map list view only when every result comes back granted and the connectivity check returns
 * 1. Refusals are split in two. A permission the system would still ask about again closes the
 * screen with a toast. A permission it will no longer ask about opens a dialog that leads to the
 * app's settings page. A static flag set in onStart and cleared in onStop gates the connection
 * warning dialog, and onDestroy detaches the map view's listener if the view was ever built.
 */
package com.belbelor.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.belbelor.R;
import com.belbelor.utils.tools;
import com.belbelor.view.MapHereListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityHereMapLoader extends AppCompatActivity {
    /**
     * Identifies the one permission request this screen makes.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    /**
     * Messages loaded from resources in onCreate and shown when permissions are refused.
     */
    private String mPermissionnogranted;
    private String mPermforceddenied;
    /**
     * Stays null unless permissions were granted and a connection was found, so onDestroy must
     * null-check it.
     */
    private MapHereListView m_mapListView;
    private Context mContext;
    /**
     * Static, so shared by every instance; true only between onStart and onStop, and read by
     * showConnectionWarning.
     */
    static boolean mIsactive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heremaploader);
        // The application context is kept for the connectivity check in the permission callback.
        mContext=getApplicationContext();
        Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because a toolbar was just installed as the action
        // bar.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        //close the screen on navigation click
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Both strings must be loaded before requestPermissions, since the result callback that
        // uses them can only follow that call.
        mPermissionnogranted=getResources().getString(R.string.permnogranted);
        mPermforceddenied=getResources().getString(R.string.permforceddenied);
        // The request is repeated on every onCreate, including when the activity is recreated.
        requestPermissions();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Lets showConnectionWarning skip opening a dialog while the screen is not started.
        mIsactive=true;
    }
    @Override
    public void onStop() {
        super.onStop();
        mIsactive=false;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is null when permissions were refused or no connection was found.
        if (m_mapListView != null) {
            m_mapListView.removeListener();
        }
    }
    /**
     * 	Launch the permission request (user may deny the permissions)
     */
    private void requestPermissions() {
        // The list depends on the SDK level: write storage is added only below R, and read storage
        // only below TIRAMISU. For example, on API 30 it holds five permissions and on API 33 it
        // holds four.
        List<String> listPermissionsNeeded = new ArrayList<>();
        listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        listPermissionsNeeded.add(Manifest.permission.INTERNET);
        listPermissionsNeeded.add(Manifest.permission.ACCESS_WIFI_STATE);
        listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        // The list is copied to an array of exactly its size, and the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE_ASK_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Returning here leaves the screen open with no map and no message.
        if (permissions.length==0){
            // No permission in the result, nothing to handle
            return;
        }
        // an empty result list counts as granted
        boolean allPermissionsGranted = true;
        if (grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }
        if (!allPermissionsGranted) {
            boolean somePermissionsForeverDenied = false; // user selected "NEVER ASK AGAIN" for at least one permission
            boolean somePermissionsDenied = false; // user denied (not for ever) at least one permission
            for (String permission : permissions) {
                // A true result means the user refused but can be asked again. A false result for
                // a permission that is not granted is treated as never ask again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    somePermissionsDenied=true;
                    Log.e("denied", permission);
                } else {
                    // Permissions already granted in a mixed result fall here and set neither
                    // flag.
                    if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                        //allowed
                        Log.e("allowed", permission);

                    } else {
                        //set to never ask again
                        somePermissionsForeverDenied=true;
                        Log.e("set to never ask again", permission);
                    }
                }
            }
            //Show the not granted message and leave
            if (somePermissionsDenied) {
                Toast.makeText(this,mPermissionnogranted, Toast.LENGTH_LONG).show();
                finish();
                return;
            }
            //Show permission explanation to go to settings
            if (somePermissionsForeverDenied) {
                // The dialog cannot be cancelled, so the user must choose Settings or Cancel, and
                // both finish the screen. If neither flag was set, no dialog appears and the
                // screen stays open without a map.
                new AlertDialog.Builder(this)
                        .setTitle("Permissions Required")
                        .setMessage(mPermforceddenied)
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //Go to app settings
                                Intent intent = new Intent(android.provider.Settings
                                        .ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                // NEW_TASK starts the settings page as its own task before this
                                // screen finishes.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(ActivityHereMapLoader.this,mPermissionnogranted, Toast.LENGTH_LONG).show();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .create()
                        .show();
            }
        }else{
            // Only a result of 1 builds the map view; any other value shows the warning instead.
            if (tools.checkWifiOrMobileConnected(mContext) == 1) {
                // create a new map here view
                m_mapListView=new MapHereListView(this);
            }
            else{
                showConnectionWarning(ActivityHereMapLoader.this,getResources().getString(R.string.mapdwl_notallowed));
            }
        }
    }

    public void showConnectionWarning(Context context, String message) {
        // When the screen is not started, no dialog appears and the screen is not closed.
        if (mIsactive) {
            final Dialog npDialog = new Dialog(context);
            npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            npDialog.setContentView(R.layout.customdlg_mapdwl);
            TextView title = (TextView) npDialog.findViewById(R.id.dialog_title1);
            title.setText(message);
            Button cancelButton = npDialog.findViewById(R.id.CancelButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before finish so it is not left attached to a
                    // closing activity.
                    npDialog.dismiss();
                    finish();
                }
            });
            npDialog.show();
        }
    }
}
