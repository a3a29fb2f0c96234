/*
 * Wraps a Context, gets the NotificationManager once and, on Android O and later, registers the
 * channel that every builder from getSecondaryNotification targets. The caller builds a
 * notification from a title, body and extras, may adjust the returned builder, and then passes it
 * with an id to notify().
 */
package com.vellatra.mj.majia3.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

/**
 * Posts push messages as notifications on their own channel; a tap opens the app with the
 * message's extras.
 */
public class NotificationHelper extends ContextWrapper {

    private static final String SECONDARY_CHANNEL = "second";
    private final NotificationManager manager;

    public NotificationHelper(Context context) {
        super(context);
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(SECONDARY_CHANNEL, "消息",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public NotificationCompat.Builder getSecondaryNotification(String title, String body, Bundle extras) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Falls back to an empty Intent when the package has no launch activity, so the extras
        // still have somewhere to go.
        if (intent == null) {
            intent = new Intent();
        }
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes notifications built from the same launch
        // intent share one PendingIntent, whose extras are replaced by the latest call;
        // FLAG_IMMUTABLE is added from API 23.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        return new NotificationCompat.Builder(this, SECONDARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    public void notify(int id, NotificationCompat.Builder builder) {
        // Posting again with an id already in use replaces the notification shown under that id.
        manager.notify(id, builder.build());
    }
}
