/*
 * Drives the FloatingButtonService switch from an animation's callbacks. Start and end only write
 * debug logs. Each repeat unchecks the service's switchButton, then posts a task on the service's
 * animHandler that checks it again 500 ms later, so the switch blinks off once per cycle.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

import android.util.Log;
import android.view.animation.Animation;

class AnimationCheckListener implements Animation.AnimationListener {

    final FloatingButtonService service;

    AnimationCheckListener(FloatingButtonService floatingButtonService) {
        this.service = floatingButtonService;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Log.d("animation ", "onAnimationStart: 1");
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("animation ", "onAnimationStart: 3");
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // unchecked btn
        service.switchButton.setChecked(false);
        // The 500 ms delay keeps the switch unchecked for half a second on every repeat before it
        // turns back on.
        service.animHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // checked btn
                service.switchButton.setChecked(true);
            }

        }, 500);
        Log.d("animation ", "onAnimationStart: 2");
    }

}
