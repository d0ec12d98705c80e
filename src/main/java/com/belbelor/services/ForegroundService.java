/*
 * Keeps the main driver app in the foreground with a notification that opens MainSlide. When
 * StatDef.LOG_ENABLED is set, it logs start, stop, low-memory and null-intent events through
 * Logger with a millisecond timestamp. START_ACTION builds the notification and enters the
 * foreground. STOP_ACTION cancels notifications through ClearChannels, leaves the foreground and
 * stops the service. Because it returns START_STICKY, the system may restart it after killing it
 * and deliver a null intent, which is only logged and leaves the service running without a
 * notification.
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
import androidx.core.app.NotificationManagerCompat;

import com.belbelor.R;
import com.belbelor.activity.MainSlide;
import com.belbelor.utils.Logger;
import com.belbelor.utils.StatDef;
import com.belbelor.utils.tools;

public class ForegroundService extends Service {

    /**
     * This id is shared with the other services in this package. Whichever service's initChannels
     * runs later sets the channel's name and description.
     */
    private static String CHANNEL = "default";
    /**
     * Must match the id that ClearChannels cancels, and must differ from 102 and 103.
     */
    public static int FOREGROUND_SERVICE_ID = 101;
    private static final String LOG_TAG = "ForegroundService";
    public static String START_ACTION = "com.belbelor.fs.action.start";
    public static String STOP_ACTION = "com.belbelor.fs.action.stop";
    Logger logger;

    @Override
    public void onCreate() {
        super.onCreate();
        initChannels(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The timestamp pattern HH:mm:ss:SSS renders, for example, 14:05:09:042.
        if (StatDef.LOG_ENABLED){
            Logger.addRecordToLog("FOREGROUND SERVICE LOW MEM TIMESTAMP: "+tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String input = getApplicationContext().getResources().getString(R.string.appinprogress);
        // The null check is needed because START_STICKY restarts can pass a null intent.
        if (intent != null){
            if (intent.getAction().equals(START_ACTION)) {
                if (StatDef.LOG_ENABLED){
                    Logger.addRecordToLog("START FOREGROUND SERVICE: "+tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                }
                Intent notificationIntent = new Intent(this, MainSlide.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

                Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL)
                        .setContentTitle("Driver app")
                        .setContentText(input)
                        .setSmallIcon(R.drawable.whitecar24px)
                        .setContentIntent(pendingIntent)
                        .setLocalOnly(true)
                        .setOnlyAlertOnce(true)
                        .build();


                startForeground(FOREGROUND_SERVICE_ID, notification);


            } else if (intent.getAction().equals(STOP_ACTION)) {
                // On Android O and later the notifications are cancelled before stopForeground;
                // stopForeground(true) also removes the foreground notification on every version.
                ClearChannels(getApplicationContext());
                stopForeground(true);
                if (StatDef.LOG_ENABLED){
                    Logger.addRecordToLog("STOP FOREGROUND SERVICE: "+tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
                }
                stopSelf();
            }
        }else {
            // Sticky restart by the system delivers a null intent.
            if (StatDef.LOG_ENABLED){
                Logger.addRecordToLog("INTENT FOREGROUND SERVICE NULL: "+tools.getStringDate(System.currentTimeMillis(), "HH:mm:ss:SSS"));
            }

        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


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
     * On versions below O this returns at once, so stopping there relies on stopForeground(true)
     * alone to remove the notification.
     */
    public void ClearChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        // cancelAll removes every notification this app has posted, including those of the other
        // services sharing the channel. The two cancel calls that follow then target id 101
        // specifically.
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
