package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the tick once the previous animation ends. Visibility is set before check() so the tick is
 * on screen as it starts.
 */
class TickEndListener implements Animation.AnimationListener {
    final MemoryCleanActivity activity;

    TickEndListener(final MemoryCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        this.activity.check_tick.setVisibility(View.VISIBLE);
        this.activity.check_tick.check();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
