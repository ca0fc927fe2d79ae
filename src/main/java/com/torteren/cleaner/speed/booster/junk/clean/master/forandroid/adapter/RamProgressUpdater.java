/*
 * Performs one UI-thread step of the storage gauge. It raises storageArc, storageProgress and the
 * storagePercent label by one until the arc reaches the task's truncated percent, then sets the
 * bar and label to the target and cancels the adapter's shared storageTimer.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import com.triggertrap.seekarc.SeekArc;

class RamProgressUpdater implements Runnable {
    final RamProgressTask task;

    RamProgressUpdater(RamProgressTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The adapter sets storageTimer to null once the target is reached, so steps still queued
        // after that do nothing.
        if (task.adapter.storageTimer != null) {
            int progress = task.holder.storageArc.getProgress();
            // The target is truncated, so a percent of 42.7 stops the arc at 42 and the label
            // shows percentValue, which is 42.
            if (progress >= (int) task.percent) {
                task.holder.storageProgress.setProgress((int) task.percent);
                task.holder.storagePercent.setText(String.valueOf(task.percentValue));
                if (task.adapter.storageTimer != null) {
                    task.adapter.storageTimer.cancel();
                    task.adapter.storageTimer.purge();
                    task.adapter.storageTimer = null;
                    return;
                }
                return;
            }
            CleanSliderAdapter.CleanViewHolder holder2 = task.holder;
            SeekArc seekArc = holder2.storageArc;
            seekArc.setProgress(seekArc.getProgress() + 1);

            // The bar runs one step ahead of the arc while it moves, and is set back to the exact
            // target when the arc arrives.
            task.holder.storageProgress.setProgress(task.holder.storageArc.getProgress() + 1);
            task.holder.storagePercent.setText(String.valueOf(task.holder.storageArc.getProgress()));

        }
    }
}
