/*
 * Receives the messages and enabled flags that SyncProxy forwards from the toggle.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.flashlight;

public interface SyncStateListener {
    void onStateChanged(String message);

    void onEnabledChanged(boolean enabled);
}
