/*
 * Builds the ongoing, low-importance, media-style notification shown for background audio. build
 * first creates the notification channel on Android 8 and later. When a class array was set, it
 * then attaches a PendingIntent that starts those activities as one stack, with the last class on
 * top. Without a class array the notification has no tap action.
 */
package com.renlalia.wanyoucloud.renlalia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renlalia.wanyoucloud.R;

/**
 * The notification shown while audio plays in the background. Tapping it opens the activities of
 * the class array as one back stack, reusing instances that are still open.
 */
public class DefaultNotification2 {

    private static final String CHANNEL_ID = "audio_playback";

    private DefaultNotification2() {
    }

    public static class Builder {
        private final Context context;
        private Class[] startActivityClassArray;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStartActivityClassArray(Class[] startActivityClassArray) {
            this.startActivityClassArray = startActivityClassArray;
            return this;
        }

        public Notification build() {
            // Notifications on Android O and later need a channel; creating a channel with an
            // existing id does not add a second one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // IMPORTANCE_LOW shows the notification without sound.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
                manager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(context.getString(R.string.image_display_play))
                    .setOngoing(true)
                    .setShowWhen(false)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle());
            if (startActivityClassArray != null && startActivityClassArray.length > 0) {
                Intent[] intents = new Intent[startActivityClassArray.length];
                for (int i = 0; i < intents.length; i++) {
                    // CLEAR_TOP with SINGLE_TOP brings an open instance forward and drops the
                    // activities above it, instead of starting a new instance.
                    intents[i] = new Intent(context, startActivityClassArray[i])
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                // Only the first intent needs NEW_TASK, because the stack is started from outside
                // any activity.
                intents[0].addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every build reuse and update the
                // same PendingIntent; FLAG_IMMUTABLE is required from Android 12.
                builder.setContentIntent(PendingIntent.getActivities(context, 0, intents,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            }
            return builder.build();
        }
    }
}
