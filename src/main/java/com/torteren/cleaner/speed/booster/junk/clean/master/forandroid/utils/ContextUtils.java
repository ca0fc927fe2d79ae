package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.content.Context;

/**
 * Light mode SyncManager is built with: "11" is the camera torch.
 */
public class ContextUtils {
    public static String getContext(Context context) {
        return "11";
    }
}
