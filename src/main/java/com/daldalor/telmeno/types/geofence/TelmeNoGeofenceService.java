/*
 * Foreground service that keeps geofencing visible to the user while it runs. onCreate sets up a
 * silent notification channel on Android 8 and later. Each start command posts the ongoing
 * notification with a stop action that broadcasts the same stop request the module's receiver
 * listens for. The service does no geofencing work itself and cannot be bound.
 */
package com.daldalor.telmeno.types.geofence;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.daldalor.telmeno.R;
import com.daldalor.telmeno.utils.NotificationsUtils;

import java.util.ArrayList;
import java.util.List;

public class TelmeNoGeofenceService extends Service {

    private String TAG = getClass().getSimpleName();
    private static final String NOTIFICATION_CHANNEL_ID = "TELMENO_CHANNEL";
    /**
     * Stays null below Android 8, where no channel is created and null is passed to the
     * notification helper.
     */
    private NotificationChannel mChannel = null;
    private static final int NOTIF_ID = 1;
    private NotificationManager mNotificationManager;

    private static final int REQUEST_CODE = 7;

    public TelmeNoGeofenceService() {
    }

    @Override
    public void onCreate() {
        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.geofencing_channel_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);
            mChannel.setDescription(getString(R.string.geofencing_description));
            // With no sound and no vibration, reposting the ongoing notification on each start
            // stays quiet.
            mChannel.setSound(null, null);
            mChannel.enableVibration(false);
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The action string and extra must match the receiver's filter and the check in
        // TelmeNoModule, or the stop button has no effect.
        Intent stopIntent = new Intent("TELMENO_GEOFENCING_RECEIVER");
        stopIntent.putExtra("STOP_GEOFENCING", true);
        List<NotificationsUtils.NotificationAction> actions = new ArrayList<>();

        // Broadcast asking the module to stop geofencing from the notification action
        PendingIntent stopGeofencingIntent = PendingIntent.getBroadcast(this, REQUEST_CODE, stopIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        actions.add(new NotificationsUtils.NotificationAction(R.drawable.ic_stop_telmeno, getString(R.string.stop_geofence), stopGeofencingIntent));

        Notification notification = NotificationsUtils.createNotification(this,
                getString(R.string.geofencing_title), getString(R.string.geofencing_description), mChannel, false, null, actions);
        // Android 8 and later require this soon after startForegroundService; reusing the same id
        // replaces the notification on each start command.
        startForeground(NOTIF_ID, notification);

        // If the system kills the service it is not recreated; geofencing is restarted only
        // through the module.
        return Service.START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
