/*
 * Restarts the app's background work when a broadcast arrives. On Android O and later, any
 * broadcast it receives starts ForegroundCleanService as a foreground service. On older versions,
 * a boot-completed broadcast enqueues a periodic BackgroundWorker, and any other broadcast starts
 * MonitorService. Exceptions are printed rather than rethrown.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

public class ServiceRestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Toast.makeText(context, "RESTART Service", Toast.LENGTH_SHORT).show();
                Log.i("TANTAN", "onReceive:  >= O Tan tan tan .. ");
                Intent serviceIntent = new Intent(context, ForegroundCleanService.class);
                serviceIntent.putExtra("inputExtra", "AppLocker Running...");

                // On O and later this calls startForegroundService, so ForegroundCleanService must
                // call startForeground soon after starting or the system stops it with an error.
                ContextCompat.startForegroundService(context, serviceIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("TANTAN", "onReceive:  >= O " + e.getMessage());
            }
        } else {
            try {
                if ("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())) {
                    Toast.makeText(context, "RESTART Service", Toast.LENGTH_SHORT).show();
                    // The period is WorkManager's minimum interval, 15 minutes.
                    PeriodicWorkRequest workRequest = new PeriodicWorkRequest.Builder(BackgroundWorker.class,
                            PeriodicWorkRequest.MIN_PERIODIC_INTERVAL_MILLIS, TimeUnit.MILLISECONDS).build();
                    WorkManager.getInstance(context).enqueue(workRequest);
                } else {
                    Log.i("TANTAN", "onReceive: TAN TAN TAN TAN.....");
                    context.startService(new Intent(context, MonitorService.class));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }
}
