/*
 * Switches on by opening MainActivity in a new task and marks itself active at once. turnOff
 * broadcasts a close action and registers StickyReceiver for broadcasts whose action equals
 * stateId. The toggle is marked inactive, and the receiver unregistered, only when such a
 * broadcast arrives.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.DeviceToggle;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui.MainActivity;

public class NotificationToggle extends DeviceToggle {
    private StickyReceiver receiver;

    public NotificationToggle(Context context) {
        super(context);
        stateId = "14";
    }

    @Override
    protected void turnOn() {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not itself an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        setActive(true);
    }

    @Override
    protected void turnOff() {
        this.context.sendBroadcast(new Intent("com.example.stickynotification.CLOSE_ACTIVITY"));
        this.receiver = new StickyReceiver();
        // The receiver filters on stateId as its action, so only a broadcast with that exact
        // action string reaches onReceive.
        this.context.registerReceiver(this.receiver, new IntentFilter(stateId));
    }

    public class StickyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationToggle.this.setActive(false);
            // The filter matches only stateId, so for this registration the check passes whenever
            // onReceive runs.
            if (intent.getAction().equals(NotificationToggle.this.stateId)) {
                NotificationToggle.this.context.unregisterReceiver(NotificationToggle.this.receiver);
                NotificationToggle.this.receiver = null;
            }
        }
    }
}
