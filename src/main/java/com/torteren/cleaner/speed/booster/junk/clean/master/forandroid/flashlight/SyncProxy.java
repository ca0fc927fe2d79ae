/*
 * Bridges callers to the SyncManager singleton and forwards its state callbacks to one
 * SyncStateListener. The first getInstance call fixes the context that register uses. Building the
 * proxy also creates the manager, in version "11" with autoStart on, if it does not exist yet, and
 * installs the proxy as its listener. register flips the toggle on or off.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight;

import android.content.Context;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.StateListener;

public class SyncProxy implements StateListener {
    private static SyncProxy instance;
    private Context context;

    private SyncStateListener listener;

    private SyncProxy(Context context) {
        this.context = context;
        SyncManager.getInstance("11", true).setStateListener(this);
    }

    public static SyncProxy getInstance(Context context) {
        if (instance == null) {
            instance = new SyncProxy(context);
        }
        return instance;
    }

    public void register() {
        SyncManager.getInstance("11", true).switchState(context);
    }

    public void setTag(String str) {
        // The version is only read when a new toggle is built, so this affects the next start
        // after a release.
        SyncManager.getInstance("11", true).setVersion(str);
    }

    public void setRetryDelay(int i) {
        SyncManager.getInstance("11", true).setDelay(i);
    }

    public void setListener(SyncStateListener syncStateListener) {
        this.listener = syncStateListener;
    }

    @Override
    public void onStateChanged(String message) {
        SyncStateListener syncStateListener = this.listener;
        if (syncStateListener != null) {
            syncStateListener.onStateChanged(message);
        }
    }

    @Override
    public void onStateDetailed(String stateId, boolean enabled) {
        SyncStateListener syncStateListener = this.listener;
        if (syncStateListener != null) {
            syncStateListener.onEnabledChanged(enabled);
        }
    }
}
