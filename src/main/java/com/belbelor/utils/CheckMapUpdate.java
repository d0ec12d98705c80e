/*
 * Checks for newer offline map data and tells the user through a dialog. mapUpdateAvailable starts
 * the map engine and returns false at once. Only a successful engine start leads to
 * getMapPackages, which registers m_listener on the shared MapLoader and asks for an update check.
 * When the check finishes, the listener removes itself and, if the check succeeded and reports an
 * update, shows the dialog on the stored activity.
 */
package com.belbelor.utils;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belbelor.R;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

public class CheckMapUpdate {

    private static final String LOG_TAG = "CheckMapUpdate";
    private MapLoader m_mapLoaderupdatecheck;

    private AppCompatActivity m_activity;

    public boolean mapUpdateAvailable(AppCompatActivity activity) {
        m_activity = activity;
        // The activity is stored so the listener, which fires later, can show the dialog on it; a
        // later call replaces it.
        ApplicationContext ctx = new ApplicationContext(m_activity);
        MapEngine.getInstance().init(ctx,
                new OnEngineInitListener() {
                    @Override
                    public void onEngineInitializationCompleted(
                            OnEngineInitListener.Error error) {
                        if (error == OnEngineInitListener.Error.NONE) {
                            getMapPackages();
                        }
                    }
                });
        return false;
    }

    private void getMapPackages() {
        m_mapLoaderupdatecheck = MapLoader.getInstance();
        // The listener is registered once per check and removed when the update check completes.
        m_mapLoaderupdatecheck.removeListener(m_listener);
        m_mapLoaderupdatecheck.addListener(m_listener);
        // The result comes back through onCheckForUpdateComplete, not as a return value.
        m_mapLoaderupdatecheck.checkForMapDataUpdate();
    }

    private void showDialogNewMapAvailable(String title, String msg) {

        // The check can finish after the activity has gone, and a dialog cannot be shown on a
        // finishing or destroyed activity, so nothing is shown then.
        if (m_activity.isFinishing() || m_activity.isDestroyed()) {
            return;
        }
        final Dialog npDialog = new Dialog(m_activity);
        npDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        npDialog.setContentView(R.layout.customdlg_newallowednavi);

        TextView m = (TextView) npDialog.findViewById(R.id.confirmtxt);
        m.setText(msg);
        TextView n = (TextView) npDialog.findViewById(R.id.dialog_title1);
        n.setText(title);

        Button btnll = (Button) npDialog.findViewById(R.id.setBtn);
        btnll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                npDialog.dismiss();

            }
        });
        npDialog.show();

    }

    private MapLoader.Listener m_listener = new MapLoader.Listener() {
        @Override
        public void onGetMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {
            // A successful package listing triggers another update check.
            if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                m_mapLoaderupdatecheck.checkForMapDataUpdate();
            }

        }

        @Override
        public void onCheckForUpdateComplete(boolean update, String currentMapVersion, String newMapVersion, MapLoader.ResultCode resultCode) {

            // The listener is removed before the result is examined, so it is detached on failure
            // as well as on success.
            m_mapLoaderupdatecheck.removeListener(m_listener);
            if (resultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                if (update)
                {

                    showDialogNewMapAvailable("New map","" +
                            " New map available, go to setting.... etc. etc."
                            + "\n\n" + "\n" + "\n" + "\n" + "\n");
                }


            }
        }

        // The remaining callbacks are required by MapLoader.Listener and do nothing here.
        @Override
        public void onPerformMapDataUpdateComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {

        }

        @Override
        public void onInstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {



        }

        @Override
        public void onInstallationSize(long diskSize, long networkSize) {

        }

        @Override
        public void onProgress(int percentage) {

        }

        @Override
        public void onUninstallMapPackagesComplete(MapPackage mapPackage, MapLoader.ResultCode resultCode) {



        }
    };

}
