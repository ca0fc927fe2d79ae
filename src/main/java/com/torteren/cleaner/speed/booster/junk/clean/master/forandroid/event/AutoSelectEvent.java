/*
 * Carries no data; the constructor keeps neither argument.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event;

public class AutoSelectEvent {
    public AutoSelectEvent(boolean checked, String tag) {
    }
}
