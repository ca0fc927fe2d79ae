package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;

/**
 * The Android O+ form of MonitorService: runs in the foreground with an ongoing notification whose
 * text is the extra "inputExtra".
 */
public class ForegroundCleanService extends Service {
    private static final String CHANNEL_ID = "ForegroundCleanService";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String text = intent != null ? intent.getStringExtra("inputExtra") : null;
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Background service", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setSmallIcon(R.drawable.favicon)
                .setOngoing(true)
                .build();
        startForeground(2, notification);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
