/*
 * Builds a Notification with a title, text, tap intent, fixed small icon and optional action
 * buttons. On Android O and later the builder is tied to the given channel's id. On older versions
 * no channel is used and the default notification sound is set on the notification itself. Both
 * branches add actions in list order, and a null list adds none.
 */
package com.daldalor.telmeno.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.daldalor.telmeno.R;

import java.util.List;

public class NotificationsUtils {

    public static Notification createNotification(Context ctx, String title, String text,
                                                 NotificationChannel notificationChannel,
                                                 boolean canBeCanceled, PendingIntent pendingIntent,
                                                 List<NotificationAction> notificationActions) {
        // notificationChannel is only read on this branch, so on earlier versions it may be null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx, notificationChannel.getId())
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setSmallIcon(R.drawable.ic_geofence_telmeno)
                    .setContentTitle(title)
                    .setAutoCancel(canBeCanceled);
            if (notificationActions != null) {
                for (NotificationAction action : notificationActions) {
                    mBuilder.addAction(new NotificationCompat.Action.Builder(action.actionIconId, action.actionText, action.actionPI).build());
                }
            }
            return mBuilder.build();
        } else {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
                    .setSmallIcon(R.drawable.ic_geofence_telmeno)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setAutoCancel(canBeCanceled);
            if (notificationActions != null) {
                for (NotificationAction action : notificationActions) {
                    mBuilder.addAction(new NotificationCompat.Action.Builder(action.actionIconId, action.actionText, action.actionPI).build());
                }
            }
            return mBuilder.build();
        }
    }

    /**
     * Holds one action button: its icon resource id, its label and the intent fired on tap.
     * createNotification reads these private fields directly.
     */
    public static class NotificationAction {

        private int actionIconId;
        private String actionText;
        private PendingIntent actionPI;

        public NotificationAction(int actionIconId, String actionText, PendingIntent actionPI) {
            this.actionIconId = actionIconId;
            this.actionText = actionText;
            this.actionPI = actionPI;
        }
    }
}
