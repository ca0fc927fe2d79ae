package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service the purchase screens start; it holds no work of its own and is not bound.
 */
public class CleanerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
