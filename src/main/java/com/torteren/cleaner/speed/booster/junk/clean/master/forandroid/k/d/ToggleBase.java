/*
 * Base state for a switchable feature. It holds the Android context, an enabled flag that starts
 * false, and a string stateId that each subclass constructor overwrites.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d;

import android.content.Context;

public abstract class ToggleBase {
    protected final Context context;
    protected boolean enabled;
    protected String stateId;


    public ToggleBase(Context context) {
        this.context = context;
        stateId = "0";
        enabled = false;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
