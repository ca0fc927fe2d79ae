/*
 * Builds and refreshes a persistent notification and reacts to its flashlight button.
 * showMemoryNotification reads memory figures, fills a RemoteViews layout with a RAM reading, a
 * usage bar and a flash icon, and wires each button to a receiver in this package through
 * broadcast PendingIntents. onReceive toggles the torch, either through a live TorchieQuick
 * instance or through SyncManager, whose listener redraws the notification with the new flash
 * state. Three static fields keep the manager, builder and last notification across receiver
 * instances, so setup runs once per process.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight.SyncStateListener;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight.SyncManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.StateListener;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service.TorchieQuick;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.ContextUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlashReceiver extends BroadcastReceiver implements SyncStateListener {
    /**
     * Static because each broadcast gets a new receiver object; null on first use in a process,
     * which showMemoryNotification takes as the cue to set up.
     */
    private static Notification.Builder notificationBuilder;
    private static Notification notification;
    private static NotificationManager notificationManager;

    /**
     * True while a TorchieQuick instance exists, in which case onReceive toggles through it
     * instead of SyncManager.
     */
    private boolean isTorchActive() {
        return TorchieQuick.getInstance() != null;
    }

    /**
     * isFlashOn only picks the flashlight icon. Every call posts under notification ID 1, so it
     * replaces the earlier notification rather than adding another.
     */
    public void showMemoryNotification(Context context, boolean isFlashOn) {
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String unit = "";
        String freePhysicalMem = "";
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;

        // Fraction of RAM still free: 1.5 GB free of 4 GB gives 0.375, so percentUsed is 62.5 and
        // the bar shows 62 after the int cast.
        double percentAvail = mi.availMem / (double) mi.totalMem;

        double percentUsed = 100 - (100 * percentAvail);

        try {
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            // On Linux the first line of /proc/meminfo is MemTotal in kB, so the text set below is
            // total RAM.
            String line = reader.readLine();

            // Keep the last number found on the first line of /proc/meminfo
            Pattern p = Pattern.compile("(\\d+)");
            Matcher m = p.matcher(line);
            String value = "";
            while (m.find()) {
                value = m.group(1);
            }
            reader.close();

            // Scales kB to the largest unit whose value exceeds 1: 3891344 kB is about 3800 MB and
            // 3.71 GB, under 1 TB, so the text is "3.71" with unit "GB". The "#.##" format keeps
            // at most two decimals.
            double memoryStateRaw = Double.parseDouble(value);
            double memoryStateRaw_mb = memoryStateRaw / 1024;
            double memoryStateRaw_gb = memoryStateRaw / (1024 * 1024);
            double memoryStateRaw_tb = memoryStateRaw / (1024 * 1024 * 1024);

            if (memoryStateRaw_tb > 1) {
                freePhysicalMem = decimalFormat.format(memoryStateRaw_tb);
                unit = "TB";
            } else if (memoryStateRaw_gb > 1) {
                freePhysicalMem = decimalFormat.format(memoryStateRaw_gb);
                unit = "GB";
            } else if (memoryStateRaw_mb > 1) {
                freePhysicalMem = decimalFormat.format(memoryStateRaw_mb);
                unit = "MB";
            } else {
                freePhysicalMem = decimalFormat.format(memoryStateRaw);
                unit = "KB";
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.custom_push);

        contentView.setImageViewResource(R.id.iv_junk_cleaner, R.drawable.ic_boost);
        contentView.setImageViewResource(R.id.iv_icon, R.drawable.notification_icon);
        contentView.setTextViewText(R.id.tv_junkcleaner, "Clean");
        contentView.setTextViewText(R.id.tv_ram_used, freePhysicalMem);
        contentView.setTextViewText(R.id.tv_total_cal, unit);
        contentView.setProgressBar(R.id.progressBar, 100, (int) percentUsed, false);
        contentView.setTextViewText(R.id.tv_ramcleaner, "BOOST");

        contentView.setImageViewResource(R.id.iv_battery_optimize, R.drawable.ic_battery);
        contentView.setTextViewText(R.id.tv_batteryoptimise, "Cool Down");

        //Flashlight

        contentView.setImageViewResource(R.id.search_img3, R.drawable.ic_flash_off);
        contentView.setImageViewResource(R.id.search_img4, R.drawable.ic_cross);
        contentView.setTextViewText(R.id.tv_search3, "Flashlight");

        // This later call decides the flash icon, replacing the off icon set above.
        contentView.setImageViewResource(R.id.search_img3, isFlashOn ? R.drawable.ic_flashlight : R.drawable.ic_flash_off);

        // Every button gets a broadcast PendingIntent with request code 0; they stay separate
        // because each targets a different receiver class, and FLAG_UPDATE_CURRENT refreshes the
        // extras on reuse. Each extra carries its own key as value, which the matching receiver
        // checks.
        Intent intentMain = new Intent(context, MainActivityReceiver.class);
        intentMain.putExtra("main_intent", "main_intent");
        PendingIntent activityIntentMain = PendingIntent.getBroadcast(context, 0, intentMain, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.rl_icon, activityIntentMain);

        Intent intentRubbish = new Intent(context, RubbishActivityReceiver.class);
        intentRubbish.putExtra("rubbish_intent", "rubbish_intent");
        PendingIntent activityIntentCleaner = PendingIntent.getBroadcast(context, 0, intentRubbish, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.rl_junk_clean, activityIntentCleaner);

        Intent intentMemory = new Intent(context, MemoryCleanReceiver.class);
        intentMemory.putExtra("memory_intent", "memory_intent");
        PendingIntent activityIntentMemory = PendingIntent.getBroadcast(context, 0, intentMemory, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.rl_ram_clean, activityIntentMemory);

        Intent intentBattery = new Intent(context, BatteryReceiver.class);
        intentBattery.putExtra("battery_intent", "battery_intent");
        PendingIntent activityIntentBattery = PendingIntent.getBroadcast(context, 0, intentBattery, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.rl_battery_opt, activityIntentBattery);

        // The flashlight button sends its broadcast back to this class, handled by onReceive.
        Intent intentTorch = new Intent(context, FlashReceiver.class);
        intentTorch.putExtra("flash_intent", "flash_intent");
        PendingIntent activityIntentTorch = PendingIntent.getBroadcast(context, 0, intentTorch, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.rl_flashlight, activityIntentTorch);

        Intent intentCross = new Intent(context, ButtonReceiver.class);
        intentCross.putExtra("cross_intent", "cross_intent");
        PendingIntent activityIntentCross = PendingIntent.getBroadcast(context, 0, intentCross, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.cross, activityIntentCross);


        // Any missing static field makes the whole set be created again, channel included.
        if (notificationManager == null || notification == null || notificationBuilder == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channels exist from Android O on; creating one whose ID already exists does not add
            // a second channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = "com.fastphonecleaner";
                String channelName = "RAMClean";
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new Notification.Builder(context, "com.fastphonecleaner");
            } else {
                notificationBuilder = new Notification.Builder(context);
            }

            // Ongoing plus the FLAG_NO_CLEAR added below keep the notification from being swiped
            // away; setOnlyAlertOnce keeps re-posts under the same ID silent after the first
            // alert.
            notificationBuilder
                    .setSmallIcon(R.drawable.favicon)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setOnlyAlertOnce(true)
                    .setContent(contentView)
                    .build();

            notification = notificationBuilder.build();

            notification.flags |= Notification.FLAG_NO_CLEAR;

            notificationManager.notify(1, notification);

        } else

        {
            // Later calls reuse the stored builder and only swap in the new content view before
            // re-posting under ID 1.
            notification = notificationBuilder
                    .setContent(contentView)
                    .build();
            notificationManager.notify(1, notification);
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs only for intents carrying the marker set on the flashlight button.
        String from = intent.getStringExtra("flash_intent");
        if (from != null && from.equals("flash_intent")) {
            // Closes the notification shade after the tap.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            if (isTorchActive()) {
                TorchieQuick.getInstance().toggleFlashlight();
            } else {
                // Both calls use getInstance with the same arguments; the listener is attached
                // before switchState, and its onStateDetailed redraws the notification with the
                // reported flash state.
                SyncManager.getInstance(ContextUtils.getLightMode(context), true).setStateListener(new StateListener() {
                    @Override
                    public void onStateChanged(String newState) {

                    }

                    @Override
                    public void onStateDetailed(String newState, boolean isFlashOn) {
                        showMemoryNotification(context, isFlashOn);
                    }
                });
                SyncManager.getInstance(ContextUtils.getLightMode(context), true).switchState(context);
            }
        }
    }

    /**
     * Both SyncStateListener callbacks are left empty.
     */
    @Override
    public void onStateChanged(String message) {

    }

    @Override
    public void onEnabledChanged(boolean isOn) {

    }
}
