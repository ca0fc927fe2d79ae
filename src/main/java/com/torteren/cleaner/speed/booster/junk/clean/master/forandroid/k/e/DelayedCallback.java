package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.e;

import android.os.CountDownTimer;

public class DelayedCallback extends CountDownTimer {
    private TimerCallback callback;
    private String tag;


    @Override
    public void onTick(long j) {
    }

    /**
     * d is in seconds; duration and interval are both d*1000 ms, so 1.5 gives 1500 ms.
     */
    public DelayedCallback(String str, double d, TimerCallback timerCallback) {
        super((long) (d * 1000.0d), (long) (d * 1000.0d));
        tag = str;
        callback = timerCallback;
    }


    @Override
    public void onFinish() {
        TimerCallback timerCallback = callback;
        if (timerCallback != null) {
            timerCallback.onTimerFinished(tag);
        }
    }
}
