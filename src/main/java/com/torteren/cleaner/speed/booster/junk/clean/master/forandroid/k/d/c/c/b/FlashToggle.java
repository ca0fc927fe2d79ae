/*
 * Abstract parent of both flash implementations. Its constructor replaces stateId, and each
 * concrete subclass then replaces it again with its own value.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.b;

import android.content.Context;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.k.d.c.c.DeviceToggle;

public abstract class FlashToggle extends DeviceToggle {
    public FlashToggle(Context context) {
        super(context);
        stateId = "11";
    }
}
