/*
 * Reports storage capacity and formats byte counts for display. The two stats methods read block
 * counts through StatFs, either for removable external storage or for the data partition. They
 * turn these into a SizeInfo holding total and used bytes. The format and split methods scale a
 * byte count with decimal units, where 1 KB is 1000 bytes, giving either a ready string or a
 * Metric of value and unit. All methods are static and share no state.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.SizeInfo;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.Metric;

import java.io.File;

public class StorageInfoUtils {
    /**
     * Returns null unless the primary external storage is both removable and mounted.
     */
    public static SizeInfo getExternalStats() {
        boolean isSDCardExist = Environment.isExternalStorageRemovable()
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDCardExist) {
            return null;
        }
        File sdcardDir = Environment.getExternalStorageDirectory();

        SizeInfo sizeInfo = null;
        // If StatFs rejects the path, sizeInfo is still null, so the caller gets null.
        try {
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSize();
            long blockCount = sf.getBlockCount();
            long availCount = sf.getAvailableBlocks();
            long freeBlocks = sf.getFreeBlocks();
            sizeInfo = new SizeInfo();
            sizeInfo.total = blockCount * blockSize;
            // Used space is every block the app cannot allocate, so reserved blocks count as used.
            // For example, 1000 blocks of 4096 bytes with 250 available gives total 4,096,000 and
            // used 3,072,000.
            sizeInfo.used = (blockCount - availCount) * blockSize;
        } catch (IllegalArgumentException e) {
            return sizeInfo;
        }

        return sizeInfo;
    }

    public static SizeInfo getInternalStats(final Context context) {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();

        SizeInfo sizeInfo = new SizeInfo();
        sizeInfo.total = totalBlocks * blockSize;
        // Same rule as for external storage: unavailable blocks count as used.
        sizeInfo.used = (totalBlocks - availableBlocks) * blockSize;


        return sizeInfo;
    }

    /**
     * Picks the largest unit the size reaches. For example, 2,300,000,000 gives "2.3 GB",
     * 1,500,000 gives "1.5 MB" and 512 gives "512 B". String.format uses the default locale, so
     * the decimal separator can differ.
     */
    public static String formatSize(long size) {
        long m = 1000L;
        long g = m * m * 1000;

        if (size >= g) {
            return String.format("%.1f GB", (float) size / g);
        }

        if (size >= m * m) {
            float f = (float) size / (m * m);
            // Values above 100 drop the decimal, so 150,000,000 bytes gives "150 MB" rather than
            // "150.0 MB".
            return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
        }

        if (size >= m) {
            float f = (float) size / m;
            return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
        }

        return String.format("%d B", size);
    }

    /**
     * Units carry a leading space so they can be appended directly. For example, 2,500,000,000
     * gives value 2.5 and unit " GB". Sizes below 1000 stay unscaled with unit " Bytes".
     */
    public static Metric splitSizeWithUnit(long size) {
        long k = 1000;
        long m = k * k;
        long g = m * 1000;

        Metric metric = new Metric();
        if(size >= g) {
            metric.unit = " GB";
            metric.value = (float) size / (float) g;
        } else if(size >= m) {
            metric.unit = " MB";
            metric.value = (float) size / (float) m;
        } else if(size >= k) {
            metric.unit = " KB";
            metric.value = (float) size / (float) k;
        } else {
            metric.unit = " Bytes";
            metric.value = size;
        }
        return metric;
    }

    /**
     * Uses the same thresholds, units and values as splitSizeWithUnit.
     */
    public static Metric splitSizeWithUnitAlt(long size) {
        long k = 1000;
        long m = k * k;
        long g = m * 1000;

        Metric metric = new Metric();
        if(size >= g) {
            metric.unit = " GB";
            metric.value = (float) size / (float) g;
        } else if(size >= m) {
            metric.unit = " MB";
            metric.value = (float) size / (float) m;
        } else if(size >= k) {
            metric.unit = " KB";
            metric.value = (float) size / (float) k;
        } else {
            metric.unit = " Bytes";
            metric.value = size;
        }
        return metric;
    }

}
