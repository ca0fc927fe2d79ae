package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

/**
 * RAM and internal storage figures in bytes, kept from the last refresh.
 */
public class StorageUtils {
    public static long availableMemory, totalMemory, availableStorage, totalStorage;

    public static void refreshMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        availableMemory = memoryInfo.availMem;
        totalMemory = memoryInfo.totalMem;
    }

    public static void refreshStorage(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        availableStorage = statFs.getAvailableBytes();
        totalStorage = statFs.getTotalBytes();
    }

    public static long getAvailableSize(Context context) {
        refreshMemory(context);
        return availableMemory;
    }

    public static long getTotalSize(Context context) {
        refreshMemory(context);
        return totalMemory;
    }
}
