/*
 * A Robolectric test of the boot and background path. A BOOT_COMPLETED broadcast must start
 * ForegroundCleanService, and running that service must put up its foreground notification with a
 * fixed text as the only notification. A WorkManager whose worker executor runs tasks inline then
 * executes BackgroundWorker, which must succeed and start MonitorService and no other service.
 * PrefsManager's static instance is cleared before the test, and the WorkManager delegate is
 * removed after it.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.BackgroundWorker;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.ForegroundCleanService;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.MonitorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BackgroundRestartTest {

    /** PrefsManager keeps the first test's preferences in a static. */
    @org.junit.Before
    public void freshPrefs() {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager.class, "instance", null);
    }

    @After
    public void dropWorkManager() {
        // Without this, WorkManager.getInstance in a later test would return this test's instance.
        WorkManagerImpl.setDelegate(null);
    }

    @Test
    public void bootStartsForegroundServiceWithTextAndWorkerStartsMonitorService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest-registered ServiceRestartReceiver gets the boot broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the receiver, whose service start the shadow application records.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(ForegroundCleanService.class.getName(), started.getComponent().getClassName());

        // startCommand(0, 1) delivers the recorded intent with no flags and start id 1.
        ForegroundCleanService service = Robolectric.buildService(ForegroundCleanService.class, started)
                .create().startCommand(0, 1).get();
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertNotNull(n);
        assertEquals("AppLocker Running...", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification means the foreground notification is the only one posted.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // WorkManager running BackgroundWorker starts MonitorService.
        Configuration cfg = new Configuration.Builder().setExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, cfg,
                new WorkManagerTaskExecutor(cfg.getTaskExecutor()), true));
        OneTimeWorkRequest work = OneTimeWorkRequest.from(BackgroundWorker.class);
        WorkManager.getInstance(app).enqueue(work);
        WorkInfo info = null;
        // The loop makes up to 1000 rounds. Each round idles the main looper, reads the WorkInfo
        // and breaks on any finished state, otherwise sleeping 10 ms. If the work never finishes,
        // info keeps its last state and the assertion below fails.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            info = WorkManager.getInstance(app).getWorkInfoById(work.getId()).get();
            if (info.getState().isFinished()) break;
            Thread.sleep(10);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        Intent monitor = shadowOf(app).getNextStartedService();
        assertNotNull(monitor);
        assertEquals(MonitorService.class.getName(), monitor.getComponent().getClassName());
        // No further start is queued, so the worker started MonitorService exactly once.
        assertTrue(shadowOf(app).getNextStartedService() == null);
    }
}
