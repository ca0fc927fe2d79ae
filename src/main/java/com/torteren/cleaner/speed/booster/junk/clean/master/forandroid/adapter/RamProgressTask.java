package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import java.util.TimerTask;

/**
 * This timer task animates the storage gauge, posting one RamProgressUpdater to the UI thread per
 * tick. percent is the used-space target, and percentValue is its truncated label value.
 */
class RamProgressTask extends TimerTask {
    final CleanSliderAdapter adapter;
    final CleanSliderAdapter.CleanViewHolder holder;
    final double percent;
    final long percentValue;

    RamProgressTask(CleanSliderAdapter adapter, CleanSliderAdapter.CleanViewHolder holder, double percent, long percentValue) {
        this.adapter = adapter;
        this.holder = holder;
        this.percent = percent;
        this.percentValue = percentValue;
    }

    @Override
    public void run() {
        this.adapter.activity.runOnUiThread(new RamProgressUpdater(this));
    }
}
