/*
 * Counts a number up on screen by reposting one Runnable on the view's message queue. start()
 * resets to the start value and schedules tick; each tick adds the increment, caps at the end
 * value, redraws and reschedules itself until the end is reached. The setters only store values,
 * so they take effect on the next start(), which attaching runs when auto-start is on. Detaching
 * removes any pending tick.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.textcounter.formatters.CounterFormatter;

import java.text.NumberFormat;

/**
 * TextView that counts from the start value to the end value, adding the increment every time
 * interval (ms). With auto-format the number is shown as a grouped integer, otherwise through the
 * formatter.
 */
public class CounterView extends TextView {
    private float startValue, endValue, increment = 1f, current;
    private long timeInterval = 10;
    private boolean autoFormat = true, autoStart = true;
    private CounterFormatter formatter;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Capping makes the last step land exactly on endValue: counting from 0 by 3 toward 10
            // shows 3, 6, 9, then 10. An increment of 0 or less never reaches the end, so ticks
            // keep coming until the view detaches.
            current = Math.min(current + increment, endValue);
            show();
            if (current < endValue) {
                postDelayed(this, timeInterval);
            }
        }
    };

    public CounterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStartValue(float startValue) {
        this.startValue = startValue;
    }

    public void setEndValue(float endValue) {
        this.endValue = endValue;
    }

    public void setIncrement(float increment) {
        this.increment = increment;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setAutoFormat(boolean autoFormat) {
        this.autoFormat = autoFormat;
    }

    public void setAutoStart(boolean autoStart) {
        this.autoStart = autoStart;
    }

    public void setFormatter(CounterFormatter formatter) {
        this.formatter = formatter;
    }

    public void start() {
        // Dropping any pending tick first keeps a restart from running two chains of ticks at
        // once.
        removeCallbacks(tick);
        current = startValue;
        show();
        if (current < endValue) {
            postDelayed(tick, timeInterval);
        }
    }

    private void show() {
        // The value is truncated to a whole number and grouped for the default locale, so 1234.7
        // shows as 1,234 in an English locale; the formatter path gets empty prefix and suffix.
        setText(autoFormat || formatter == null ? NumberFormat.getInstance().format((long) current)
                : formatter.format("", "", current));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart && endValue > startValue) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
