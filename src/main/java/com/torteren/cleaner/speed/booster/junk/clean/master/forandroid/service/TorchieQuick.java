/*
 * An accessibility service that exposes itself through a static instance while connected and acts
 * as the SyncProxy listener for flashlight state. onServiceConnected stores the instance and
 * registers it with SyncProxy, and onUnbind reverses both, so getInstance returns null whenever
 * the service is not connected. State messages from SyncProxy appear as centered toasts, and
 * enabled changes are passed on to the listener field when it is set. Window-change events only
 * log the foreground package.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight.SyncStateListener;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight.SyncProxy;

public class TorchieQuick extends AccessibilityService implements SyncStateListener {
    private static TorchieQuick instance;
    private SyncStateListener listener;


    public static TorchieQuick getInstance() {
        return instance;
    }

    /**
     * Delegates to SyncProxy's register; callers reach this through getInstance, which is null
     * while the service is not connected.
     */
    public void toggleFlashlight() {
        SyncProxy.getInstance(this).register();
    }

    @Override
    public void onStateChanged(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onEnabledChanged(boolean isOn) {
        SyncStateListener receiverCallback = this.listener;
        if (receiverCallback != null) {
            receiverCallback.onEnabledChanged(isOn);
        }
    }

    @Override // android.accessibilityservice.AccessibilityService
    public void onAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
        // Only window state changes that carry both a package and a class name are logged.
        if (accessibilityEvent.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && accessibilityEvent.getPackageName() != null && accessibilityEvent.getClassName() != null) {
            Log.d("ForegroundApp", accessibilityEvent.getPackageName().toString());
        }
    }

    @Override // android.accessibilityservice.AccessibilityService
    protected boolean onKeyEvent(KeyEvent keyEvent) {
        // Returning false leaves every key event unconsumed, so it still reaches the focused app.
        super.onKeyEvent(keyEvent);
        return false;
    }

    @Override // android.accessibilityservice.AccessibilityService
    public void onInterrupt() {
    }

    @Override // android.accessibilityservice.AccessibilityService, android.app.Service
    protected void onServiceConnected() {
        super.onServiceConnected();
        instance = this;
        SyncProxy.getInstance(this).setListener(this);
    }

    @Override // android.accessibilityservice.AccessibilityService, android.app.Service
    public boolean onUnbind(Intent intent) {
        // Detaches from SyncProxy and clears the static instance, so later getInstance calls
        // return null.
        SyncProxy.getInstance(this).setListener(null);
        instance = null;
        return super.onUnbind(intent);
    }
}
