package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.content.Context;

/**
 * Gives FlashReceiver the light mode SyncManager is built with. The app offers one light, the
 * camera torch, mode "11" (the value SyncProxy passes too), so the context chooses nothing.
 */
public class ContextUtils {
    public static String getLightMode(Context context) {
        return "11";
    }
}
