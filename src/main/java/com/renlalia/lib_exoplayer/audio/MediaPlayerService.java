package com.renlalia.lib_exoplayer.audio;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.renlalia.lib_exoplayer.audio.manager.MediaManager;

/**
 * Keeps audio playing while the app is in the background: init creates the player and runs
 * {@link PlaybackService} in the foreground with the app's notification; stop ends both.
 * PlaybackService has to be declared in the manifest (foregroundServiceType "mediaPlayback").
 */
public final class MediaPlayerService {

    public static final MediaPlayerService INSTANCE = new MediaPlayerService();

    private int notificationId;
    private Notification notification;

    private MediaPlayerService() {
    }

    public void init(Application application, int notificationId, Notification notification) {
        this.notificationId = notificationId;
        this.notification = notification;
        MediaManager.INSTANCE.init(application);
        if (notification == null) {
            return;
        }
        Intent intent = new Intent(application, PlaybackService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }

    public void stop(Context context) {
        context.stopService(new Intent(context, PlaybackService.class));
        MediaManager.INSTANCE.release();
    }

    /** The foreground service that holds the playback notification. */
    public static class PlaybackService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(INSTANCE.notificationId, INSTANCE.notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(INSTANCE.notificationId, INSTANCE.notification);
            }
            return START_NOT_STICKY;
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
