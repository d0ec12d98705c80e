/*
 * Shows a single modal warning dialog and closes once the user dismisses it. onCreate resets the
 * SCREEN_ID project preference to 0, reads CHANNELTYPE from the launching intent and picks one of
 * two dialog builders. Both builders remove the session, inflate their layout, keep the dialog in
 * mDialog, and finish the activity when the button or Back is pressed. onDestroy dismisses any
 * dialog that is still showing.
 */
package com.belbelor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belbelor.R;
import com.belbelor.utils.tools;

/**
 * This class shows GPS-Buddy informational messages.
 */

public class ActivityShowWarning extends AppCompatActivity {

    static final private boolean DEBUG = false;
    static final private String LOG_TAG = "ActivityInfo";


    LocalBroadcastManager localBroadcastManager;
    Context mContext;
    int channeltype;
    /**
     * Holds the last dialog shown so onDestroy can dismiss it, because a dialog still attached
     * when its activity is destroyed leaks its window.
     */
    Dialog mDialog;

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();

        setContentView(
                R.layout.activity_warning);

        tools.SaveIntProjectPreferences(mContext,"SCREEN_ID",0);
        Bundle extras = getIntent().getExtras();
        // With no extras, or no CHANNELTYPE entry, channeltype stays 0 and the driver-permissions
        // warning is shown.
        if (extras != null) {
            channeltype = extras.getInt("CHANNELTYPE");

        }

        // Only the value 2 selects the GPS-Buddy Driver app warning; every other value falls
        // through to the driver-permissions one.
        if (channeltype == 2){

            showHereWarning(mContext,"GPS-Buddy Driver app");
        } else {
            showDriverWarning(mContext,"Driver permissions");

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        return super.onKeyDown(keyCode,event);
    }


    public void showHereWarning(Context context, String msg) {

        // The session is removed before the dialog appears, so it is gone whichever button the
        // user presses.
        tools.removeSession(context);
        final Dialog npDialog = new Dialog(this);

        // requestWindowFeature must come before setContentView, because window features cannot be
        // requested once content is set.
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_here_warning);
        mDialog = npDialog;


        TextView dialog_title_right = (TextView) npDialog.findViewById(R.id.dialog_title_right);


        TextView title1 =    (TextView) npDialog.findViewById(R.id.dialog_title1);

        title1.setText(msg);

        Button btnOK = (Button) npDialog.findViewById(R.id.CancelButton);
        // Returning true for every key consumes all key events. Only Back acts on them, dismissing
        // the dialog and finishing the activity, so the dialog never closes without this screen
        // closing too.
        npDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    npDialog.dismiss();

                    finish();
                }
                return true;
            }

        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                npDialog.dismiss();
                finish();
            }
        });
        npDialog.show();

    }

    /**
     * Follows the same flow as showHereWarning and differs only in the layout it inflates.
     */
    public void showDriverWarning(Context context, String msg) {

        tools.removeSession(context);
        final Dialog npDialog = new Dialog(this);

        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_driver_warning);
        mDialog = npDialog;


        TextView dialog_title_right = (TextView) npDialog.findViewById(R.id.dialog_title_right);


        TextView title1 =    (TextView) npDialog.findViewById(R.id.dialog_title1);

        title1.setText(msg);

        Button btnOK = (Button) npDialog.findViewById(R.id.CancelButton);
        npDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    npDialog.dismiss();

                    finish();
                }
                return true;
            }

        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                npDialog.dismiss();
                finish();
            }
        });
        npDialog.show();

    }

}
