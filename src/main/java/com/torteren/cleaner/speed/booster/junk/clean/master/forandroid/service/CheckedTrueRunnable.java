/*
 * Turns the given FloatingButtonService's switchButton on when run, the same step as the delayed
 * re-check posted on each animation repeat.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.service;

class CheckedTrueRunnable implements Runnable {

    final FloatingButtonService service;

    CheckedTrueRunnable(FloatingButtonService floatingButtonService) {
        this.service = floatingButtonService;
    }


    @Override
    public void run() {
        service.switchButton.setChecked(true);
    }

}
