/*
 * Shows a foreground notification while the timesheet screen is in use, and tapping it opens
 * ActivityTimesheet20. It follows the same start and stop protocol as ForegroundService but has
 * its own actions and id 103. It writes start and stop events to the Android log. onCreate
 * registers the shared channel before any command runs. The service returns START_NOT_STICKY, so
 * the system does not restart it after killing it.
 */
package com.belbelor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.belbelor.R;
import com.belbelor.activity.ActivityTimesheet20;

public class Foregroundts2 extends Service {

    private static String CHANNEL = "default";
    public static int FOREGROUND_SERVICE_ID = 103;
    private static final String LOG_TAG = "ForegroundServicets";
    public static String START_ACTION = "com.belbelor.fsts.action.start";
    public static String STOP_ACTION = "com.belbelor.fsts.action.stop";


    @Override
    public void onCreate() {
        super.onCreate();
        initChannels(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = getApplicationContext().getResources().getString(R.string.appinprogress);
        // getAction is read without a null check. With START_NOT_STICKY the system does not
        // restart the service with a null intent, unlike the sticky ForegroundService.
        if (intent.getAction().equals(START_ACTION)) {
            // Unlike the other two services, this tap intent sets no action or category; it only
            // names the activity class.
            Intent notificationIntent = new Intent(this, ActivityTimesheet20.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL)
                    .setContentTitle("Driver app")
                    .setContentText(input)
                    .setSmallIcon(R.drawable.whitecar24px)
                    .setContentIntent(pendingIntent)
                    .setLocalOnly(true)
                    .setOnlyAlertOnce(true)
                    .build();


            // Id 103 keeps this notification separate from those of ForegroundService (101) and
            // ForegroundNaviService (102).
            startForeground(FOREGROUND_SERVICE_ID, notification);
            Log.i(LOG_TAG, "START NOTIFICATION");

        } else if (intent.getAction().equals(STOP_ACTION)) {
            Log.i(LOG_TAG, "STOP NOTIFICATION");

            // Notifications are cleared first, then stopForeground(true) removes the foreground
            // notification on any version, and stopSelf ends the service.
            ClearChannels(getApplicationContext());
            stopForeground(true);
            stopSelf();
        }

        // After a stop, or if the process is killed, the service stays down until a new
        // START_ACTION intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Uses the same channel name and description as ForegroundService, so either one's call leaves
     * the shared channel labelled the same way.
     */
    public void initChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL,
                "Foreground channel",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("Channel for foreground service");
        notificationManager.createNotificationChannel(channel);

    }

    /**
     * On versions below O this returns at once. Otherwise cancelAll clears every notification of
     * the app, including those of the other services, before id 103 is cancelled explicitly.
     */
    public void ClearChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManagerCompat.from(context).cancelAll();
        NotificationManagerCompat.from(context).cancel(FOREGROUND_SERVICE_ID);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(FOREGROUND_SERVICE_ID);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
