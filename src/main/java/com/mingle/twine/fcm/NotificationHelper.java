/*
 * Wraps a context so it can lazily get a NotificationManagerCompat and register one
 * high-importance notification channel. The channel's id and name both come from the app-name
 * string resource. The manager is created on first use and cached in a field.
 * createNotificationChannel goes through that getter, so it works whether or not the getter was
 * called first.
 */
package com.mingle.twine.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;

import androidx.core.app.NotificationManagerCompat;

import com.mingle.DutchCupid.R;

public class NotificationHelper extends ContextWrapper {
    private NotificationManagerCompat notificationManager;

    public NotificationHelper(Context base) {
        super(base);
    }

    public void createNotificationChannel() {
        String channelId = getString(R.string.tw_app_name);
        // Creation is skipped when a channel with this id already exists, so repeated calls leave
        // the existing channel untouched.
        if (getNotificationManager().getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.tw_app_name), NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            channel.enableLights(true);
            // Lights are enabled and vibration is off for this channel.
            channel.enableVibration(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(channel);
        }
    }

    public NotificationManagerCompat getNotificationManager() {
        if (notificationManager == null) {
            String channelId = getString(R.string.tw_app_name);
            notificationManager = NotificationManagerCompat.from(getApplicationContext());
            notificationManager.getNotificationChannel(channelId);
        }
        return notificationManager;
    }
}
