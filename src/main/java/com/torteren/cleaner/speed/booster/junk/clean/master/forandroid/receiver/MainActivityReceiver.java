/*
 * Handles a tap on the app icon area of the notification from
 * FlashReceiver.showMemoryNotification. It closes the shade, posts an AutoSelectEvent tagged
 * "main_intent" on RxBus, stores the "notification_click" flag and opens MainActivity in a new,
 * cleared task.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.AutoSelectEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;

public class MainActivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("main_intent");
        // Only an intent whose "main_intent" extra equals that same string passes; null or other
        // values do nothing.
        if (from != null && from.equals("main_intent")) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            RxBus.getInstance().post(new AutoSelectEvent(true, "main_intent"));
            Intent activityIntent = new Intent(context, MainActivity.class);
            // A receiver context needs NEW_TASK to start an activity; CLEAR_TASK removes the
            // activities already in that task.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PrefsManager.getInstance(context).putBoolean("notification_click", true);
            context.startActivity(activityIntent);
        }
    }
}
