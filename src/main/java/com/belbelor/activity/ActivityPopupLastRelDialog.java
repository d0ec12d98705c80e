/*
 * Shows a single-button dialog that cannot be dismissed by touching outside or pressing back. Its
 * button dismisses the dialog, sets RESULT_OK and finishes.
 */
package com.belbelor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belbelor.R;
import com.belbelor.utils.tools;

public class ActivityPopupLastRelDialog extends Activity {
    private static final String LOG_TAG = "ActivityPpLastDialog";
    int mRowtosend = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRowtosend = tools.getCountRowQueued(this, 1);
        final Dialog npDialog = new Dialog(this);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_lastrelavail_warning);
        // With both cancel paths disabled, the button is the only way to close the dialog and the
        // screen.
        npDialog.setCanceledOnTouchOutside(false);
        npDialog.setCancelable(false);
        Button imSetbutton = (Button) npDialog.findViewById(R.id.setBtn);
        imSetbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                npDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        npDialog.show();
    }
}
