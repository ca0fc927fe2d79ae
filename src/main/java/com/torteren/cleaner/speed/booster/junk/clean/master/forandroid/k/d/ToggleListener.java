/*
 * Callback that receives a text message when a toggle reports a failure or status.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d;

public interface ToggleListener {
    void onStateChanged(String message);
}
