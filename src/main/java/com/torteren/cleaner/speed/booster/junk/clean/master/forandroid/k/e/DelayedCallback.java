/*
 * One-shot countdown that hands its tag to the TimerCallback when it finishes, so one callback can
 * tell several timers apart. Ticks are ignored.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.e;

import android.os.CountDownTimer;

public class DelayedCallback extends CountDownTimer {
    private TimerCallback callback;
    private String tag;


    @Override
    public void onTick(long millisUntilFinished) {
    }

    /**
     * Duration and interval are both seconds*1000 ms, so 1.5 gives 1500 ms.
     */
    public DelayedCallback(String tag, double seconds, TimerCallback timerCallback) {
        super((long) (seconds * 1000.0d), (long) (seconds * 1000.0d));
        this.tag = tag;
        callback = timerCallback;
    }


    @Override
    public void onFinish() {
        TimerCallback timerCallback = callback;
        // With a null callback, finishing does nothing.
        if (timerCallback != null) {
            timerCallback.onTimerFinished(tag);
        }
    }
}
