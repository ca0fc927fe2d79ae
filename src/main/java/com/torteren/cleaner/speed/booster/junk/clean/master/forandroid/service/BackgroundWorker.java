/*
 * WorkManager worker whose only job is to start MonitorService with an explicit intent built from
 * the worker's context. It logs and reports success when startService returns, or logs the
 * exception and reports failure when it throws.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class BackgroundWorker extends Worker {

    Context appContext;

    public BackgroundWorker(Context context, WorkerParameters params) {
        super(context, params);
        this.appContext = context;

    }

    @Override
    public Result doWork() {
        try {
            // The intent is explicit, naming the service class, so no intent resolution takes
            // place.
            Intent i = new Intent(appContext, MonitorService.class);
            appContext.startService(i);
            Log.i("TANTAN", "onReceive: TAN TAN TAN TAN..... REBOOTED Worker SERVICE");
            return Result.success();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("TANTAN", "worker error: "+e.getMessage());
            // failure() ends this work run as unsuccessful, so WorkManager does not schedule a
            // retry of it.
            return Result.failure();
        }
    }
}
