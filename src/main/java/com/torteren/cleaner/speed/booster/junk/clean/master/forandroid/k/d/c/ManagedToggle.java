/*
 * Adds on/off tracking to the base toggle. applyEnabled calls the subclass's turnOn or turnOff
 * only when enabled is true and the requested state differs from active. Subclasses report success
 * through setActive, which records the state and passes stateId and the new state to the listener.
 * Text messages reach the same listener through notifyListener.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c;

import android.content.Context;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.ToggleBase;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.ToggleListener;

public abstract class ManagedToggle extends ToggleBase {
    private boolean active;
    private StateListener listener;

    protected abstract void turnOff();

    protected abstract void turnOn();


    public ManagedToggle(Context context) {
        super(context);
        stateId = "1";
        active = false;
    }


    public final void setListener(StateListener stateListener) {
        listener = stateListener;
    }


    protected final void notifyListener(String message) {
        ToggleListener toggleListener = listener;
        if (toggleListener != null) {
            toggleListener.onStateChanged(message);
        }
    }


    public final boolean isActive() {
        return active;
    }


    public final void applyEnabled(boolean on) {
        // When enabled is false, every request is ignored, and a request matching the current
        // state is a no-op: applyEnabled(true) while active calls nothing.
        if (enabled) {
            if (on && !active) {
                turnOn();
            } else if (!on && active) {
                turnOff();
            }
        }
    }


    protected final void setActive(boolean active) {
        this.active = active;
        StateListener stateListener = listener;
        if (stateListener != null) {
            stateListener.onStateDetailed(stateId, active);
        }
    }
}
