/*
 * Abstract layer between ManagedToggle and the concrete device toggles. Its constructor replaces
 * the inherited stateId, and each subclass replaces it again.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c;

import android.content.Context;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.ManagedToggle;

public abstract class DeviceToggle extends ManagedToggle {
    public DeviceToggle(Context context) {
        super(context);
        stateId = "10";
    }
}
