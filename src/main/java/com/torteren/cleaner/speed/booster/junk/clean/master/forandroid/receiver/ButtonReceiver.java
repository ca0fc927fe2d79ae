/*
 * Handles a tap on the cross button of the notification from FlashReceiver.showMemoryNotification
 * by closing the shade and opening MyAlertDialog, unless the "cross_click" preference already
 * reads true.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MyAlertDialog;

public class ButtonReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String from = intent.getStringExtra("cross_intent");
        if (from != null && from.equals("cross_intent")) {
            // Once "cross_click" reads true, taps on the cross are ignored here.
            if (!PrefsManager.getInstance(context).getBoolean("cross_click")) {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                Intent dialogIntent = new Intent(context.getApplicationContext(), MyAlertDialog.class);
                // NEW_TASK is needed because a receiver context is not an activity.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(dialogIntent);
            }
        }
    }
}
