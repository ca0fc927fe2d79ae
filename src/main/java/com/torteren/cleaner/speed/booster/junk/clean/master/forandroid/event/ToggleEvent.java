/*
 * Event carrying a checked flag; the constructor does not store its tag argument.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event;

public class ToggleEvent {
    boolean checked;

    public ToggleEvent(boolean checked, String tag) {
        this.checked = checked;
    }

    public boolean getChecked() {
        return this.checked;
    }
}
