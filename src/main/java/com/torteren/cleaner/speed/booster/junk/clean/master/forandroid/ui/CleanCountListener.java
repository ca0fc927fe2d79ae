/*
 * Reacts to the end of the clean animation in MemoryCleanActivity. It stores the boost time and a
 * clearTimer flag through PrefsManager, then shows and checks the tick. After that it either
 * advances the clean counter that decides when the rating prompt appears or, once rateUsShown is
 * set, shows an interstitial ad to users without the is_premium flag.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.ui;

import android.view.View;
import android.view.animation.Animation;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.prefs.PrefsManager;

class CleanCountListener implements Animation.AnimationListener {
    final MemoryCleanActivity activity;

    CleanCountListener(final MemoryCleanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // The saved boost time is when the animation finished, not when cleaning began.
        final long currentTimeMillis = System.currentTimeMillis();
        PrefsManager.getInstance(this.activity).putLong("phoneBoostedTime", currentTimeMillis);
        PrefsManager.getInstance(this.activity).putBoolean("clearTimer", true);
        this.activity.check_tick.setVisibility(View.VISIBLE);
        this.activity.check_tick.check();
        final PrefsManager prefs = PrefsManager.getInstance(this.activity);
        // The counter only runs while rateUsShown is false; after that, ads take its place.
        if (!this.activity.rateUsShown) {
            // Counts cleans; the rating prompt shows once the counter reaches 3, then it restarts.
            final int cleanCount = prefs.getInt("countTimeCean");
            // Starting from 0, successive ends store 1, 2, then 3; the next end reads 3, shows the
            // rating and resets to 0. A stored value above 3 matches neither branch and is left
            // unchanged.
            if (cleanCount < 3) {
                PrefsManager.getInstance(this.activity).putInt("countTimeCean", cleanCount + 1);
            } else if (cleanCount == 3) {
                this.activity.showRatingIfNeeded();
                PrefsManager.getInstance(this.activity).putInt("countTimeCean", 0);
            }
        } else if (!prefs.getBoolean("is_premium")) {
            this.activity.showInterstitialAd();
        }
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }
}
