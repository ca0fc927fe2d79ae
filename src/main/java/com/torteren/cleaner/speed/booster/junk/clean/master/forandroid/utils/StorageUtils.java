/*
 * Reads RAM figures from ActivityManager into static fields. Both getters refresh first, so each
 * call returns a current figure rather than one cached from an earlier refresh.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.app.ActivityManager;
import android.content.Context;

/**
 * RAM figures in bytes, kept from the last refresh. Storage figures come from StorageInfoUtils, so
 * refreshStorage keeps none.
 */
public class StorageUtils {
    /**
     * Static, so shared by all callers and overwritten on every refresh.
     */
    private static long availableMemory, totalMemory;

    public static void refreshMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        availableMemory = memoryInfo.availMem;
        totalMemory = memoryInfo.totalMem;
    }

    public static void refreshStorage(Context context) {
    }

    /**
     * Returns the available RAM from a fresh refresh, not a storage figure.
     */
    public static long getAvailableSize(Context context) {
        refreshMemory(context);
        return availableMemory;
    }

    public static long getTotalSize(Context context) {
        refreshMemory(context);
        return totalMemory;
    }
}
