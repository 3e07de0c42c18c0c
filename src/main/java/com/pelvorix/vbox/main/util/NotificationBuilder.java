/*
 * Each builder object keeps the notification manager and an optional custom view and tap intent.
 * build reads them every time, so values set before one build carry over to the next. Constructing
 * the object registers the channel on Android 8.0 and later, where a notification needs a
 * registered channel in order to show.
 */
package com.pelvorix.vbox.main.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.pelvorix.vbox.main.R;

/**
 * Builds the app's notifications, with an optional custom view and click intent, on the app's
 * one channel.
 */
public class NotificationBuilder {

    private static final String CHANNEL_ID = "app_notice";

    private final Context context;
    private final NotificationManager manager;
    private RemoteViews customView;
    private PendingIntent contentIntent;

    public NotificationBuilder(Context context) {
        this.context = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second channel; at most it
            // updates the name.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void setCustomView(RemoteViews view) {
        customView = view;
    }

    /**
     * The intent may stay null; build passes it on as it is.
     */
    public void setContentIntent(PendingIntent intent) {
        contentIntent = intent;
    }

    public Notification build(String title, String text, int smallIcon) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // The custom view replaces only the collapsed content. Title and text are still set for
        // the other layouts.
        if (customView != null) {
            builder.setCustomContentView(customView);
        }
        return builder.build();
    }

    public NotificationManager getNotificationManager() {
        return manager;
    }
}
