/*
 * Keeps navigation running as a foreground service whose notification reopens HereNaviActivity.
 * Callers choose the behaviour by the intent action: START_ACTION builds the notification and
 * enters the foreground, and STOP_ACTION removes it and ends the service. onCreate registers the
 * notification channel before any start command runs, so the channel exists on Android O and later
 * when the notification is posted. START_NOT_STICKY means the system does not recreate the service
 * after killing it.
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

import androidx.core.app.NotificationCompat;

import com.belbelor.R;
import com.belbelor.activity.HereNaviActivity;

public class ForegroundNaviService extends Service {

    /**
     * The channel id must match in initChannels and in the notification builder. The other two
     * services in this package use the same id, so all three share one channel.
     */
    private static String CHANNEL = "default";
    /**
     * 102 differs from the 101 and 103 used by ForegroundService and Foregroundts2, so each
     * service keeps its own notification slot.
     */
    public static int FOREGROUND_SERVICE_ID = 102;
    public static String START_ACTION = "com.belbelor.fvs.action.start";
    public static String STOP_ACTION = "com.belbelor.fvs.action.stop";

    @Override
    public void onCreate() {
        super.onCreate();
        initChannels(getApplicationContext());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = getApplicationContext().getResources().getString(R.string.naviinprogress);
        String title = getApplicationContext().getResources().getString(R.string.naviinprogresstitle);
        // Actions other than START_ACTION and STOP_ACTION fall through with no effect and still
        // return START_NOT_STICKY.
        if (intent.getAction().equals(START_ACTION)) {
            Intent notificationIntent = new Intent(this, HereNaviActivity.class);
            // With ACTION_MAIN plus CATEGORY_LAUNCHER, tapping the notification starts the
            // activity as a launcher start would.
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL)
                    .setContentTitle(title)
                    .setContentText(input)
                    .setSmallIcon(R.drawable.outline_directions_white_24)
                    .setContentIntent(pendingIntent)
                    .setLocalOnly(true)
                    .setOnlyAlertOnce(true)
                    .build();


            startForeground(FOREGROUND_SERVICE_ID, notification);


        } else if (intent.getAction().equals(STOP_ACTION)) {
            // stopForeground(true) removes the notification, and stopSelf then ends the service.
            stopForeground(true);
            stopSelf();
        }

        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void initChannels(Context context) {
        // Notification channels exist only from API 26; on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel = new NotificationChannel(
                CHANNEL,
                "Foreground navi channel",
                NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription("Channel for foreground navi service");
        // onCreate runs this again on each service creation; registering an existing id again does
        // not add a second channel.
        notificationManager.createNotificationChannel(channel);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
