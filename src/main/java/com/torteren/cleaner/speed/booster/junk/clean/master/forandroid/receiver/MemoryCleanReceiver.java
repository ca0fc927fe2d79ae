/*
 * Handles a tap on the RAM button of the notification from FlashReceiver.showMemoryNotification.
 * It closes the shade, posts an AutoSelectEvent tagged "memory_intent" on RxBus, sets the
 * "notification_click" preference and opens MemoryCleanActivity in a new, cleared task.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event.AutoSelectEvent;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MemoryCleanActivity;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils.RxBus;

public class MemoryCleanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("memory_intent");
        // Acts only when the extra holds its own key as value, which the notification sets; a
        // missing extra yields null and is skipped.
        if (from != null && from.equals("memory_intent")) {
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            RxBus.getInstance().post(new AutoSelectEvent(true, "memory_intent"));
            Intent activityIntent = new Intent(context, MemoryCleanActivity.class);
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The flag is stored before startActivity, so it is already set when the activity
            // starts.
            PrefsManager.getInstance(context).putBoolean("notification_click", true);
            context.startActivity(activityIntent);
        }
    }
}
