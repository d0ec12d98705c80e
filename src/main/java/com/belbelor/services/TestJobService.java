/*
 * Runs as a chain of one-shot scheduler jobs: each run may start RefreshDbService, then schedules
 * the next run 20 to 60 seconds later. The service starts only when a real unit id is stored, the
 * NEWUNIT flag is set and tools reports the service not running.
 */
package com.belbelor.services;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.belbelor.activity.MainSlide;
import com.belbelor.utils.tools;

@SuppressLint("NewApi")
public class TestJobService extends JobService {
    private static final String TAG = "SyncService";

    @Override
    public boolean onStartJob(JobParameters params) {

        // start service logic

        String ujd = tools.LoadProjectPreferences(getApplicationContext(), "unitid");
        // Both an empty id and "NO_UNITID" count as having no unit.
        if (!ujd.equals("") && !ujd.equals("NO_UNITID")) {
            boolean newunit = tools.LoadBooleanProjectPreferences(getApplicationContext(), "NEWUNIT");

            if (newunit) {
                try {
                    if (!tools.isMyServiceRunning(getApplicationContext())) {
                        // The intent is kept in MainSlide's static field for other code to use.
                        MainSlide.mServiceIntent = new Intent(this, RefreshDbService.class);
                        startService(MainSlide.mServiceIntent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // to set new job
        scheduleJob(getApplicationContext());

        return true;

    }

    public static void scheduleJob(Context context) {

        ComponentName serviceComponent = new ComponentName(context, TestJobService.class);
        // A fixed job id of 0 means each schedule call replaces any pending run instead of adding
        // another.
        JobInfo.Builder builder = new JobInfo.Builder(0, serviceComponent);
        builder.setMinimumLatency(20*1000); // wait at least
        builder.setOverrideDeadline(60*1000); // maximum delay
        // The run waits until some network is available, even after the deadline window starts.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY); // require any network
        builder.setRequiresCharging(false); // we don't care if the device is charging or not

        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        jobScheduler.schedule(builder.build());

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks the scheduler to retry the job if the system stops it early.
        return true;
    }


}
