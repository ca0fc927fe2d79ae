package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service kept alive by ServiceRestartReceiver and BackgroundWorker (below Android O);
 * restarted by the system when killed. It is not bound.
 */
public class MonitorService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
