package com.telmeno.naosdk.controllers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.telmeno.helpers.Log;
import com.telmeno.naosdk.managers.SensorProxyManager;

/**
 * Started by the OS geofence transitions (GeofenceTransition) with the extra "event" = "enter" or "exit": keeps whether
 * the device is inside an OS geofence, and takes or releases the geofencing-only wake lock (SensorProxyManager) with it.
 */
public class AndroidGeofencingService extends Service {

    private static final String CHANNEL_ID = "NAO_GEOFENCING_CHANNEL";
    private static final int NOTIFICATION_ID = 0x4E414F;

    private static volatile boolean insideOSGeofence = false;

    public static boolean isInsideOSGeofence() {
        return insideOSGeofence;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // started with startForegroundService: must go to the foreground
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Geofencing", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .build();
            startForeground(NOTIFICATION_ID, notification);
        }

        String event = intent == null ? null : intent.getStringExtra("event");
        if ("enter".equals(event)) {
            insideOSGeofence = true;
            new SensorProxyManager(this).requestWakelock(true);
        } else if ("exit".equals(event)) {
            insideOSGeofence = false;
            new SensorProxyManager(this).releaseWakelock(true);
        }
        Log.writeToLog(getClass().getName(), "AndroidGeofencingService >> event " + event + ", inside OS geofence: " + insideOSGeofence);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
