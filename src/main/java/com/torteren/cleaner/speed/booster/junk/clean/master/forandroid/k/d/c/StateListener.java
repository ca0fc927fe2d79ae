/*
 * Extends the message callback with onStateDetailed, which ManagedToggle.setActive calls with the
 * toggle's stateId and new active state.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.ToggleListener;

public interface StateListener extends ToggleListener {
    void onStateDetailed(String stateId, boolean active);
}
