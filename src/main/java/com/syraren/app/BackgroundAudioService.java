/*
 * Runs a foreground service that BackgroundAudioPlugin.start launches and stop ends; each start
 * command makes sure the low-importance notification channel exists, then promotes the service to
 * the foreground with an ongoing notification on that channel.
 */
package com.syraren.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * A foreground service with an ongoing notification, so that the page's audio goes on while the
 * app is in the background.
 */
public class BackgroundAudioService extends Service {
    static final String CHANNEL_ID = "background_audio";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification channels exist only from Android O; creating a channel that already exists
        // just updates it, so repeating this on every start command does no harm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                NotificationChannelFactory.createChannel(CHANNEL_ID, getString(R.string.audio_channel_name),
                    NotificationManager.IMPORTANCE_LOW));
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.audio_notification_text))
            .setOngoing(true)
            .build();
        // After startForegroundService, the service must call startForeground soon or the system
        // stops the app; the notification id must not be zero.
        startForeground(1, notification);
        // START_STICKY asks the system to restart the service after killing it, with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Clients only start and stop this service; none binds to it.
        return null;
    }
}
