package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.view.View;
import android.view.animation.Animation;

/**
 * Shows the tick once the previous animation ends. Visibility is set before play() so the tick is
 * on screen as it starts.
 */
class TickEndListener implements Animation.AnimationListener {
    final CleanTickHost tickHost;

    TickEndListener(final CleanTickHost tickHost) {
        this.tickHost = tickHost;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        this.tickHost.host.activity.check_tick.setVisibility(View.VISIBLE);
        this.tickHost.host.activity.check_tick.play();
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
