/*
 * Receives the tag of a DelayedCallback when its countdown finishes.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.e;

public interface TimerCallback {
    void onTimerFinished(String tag);
}
