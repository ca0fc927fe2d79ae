/*
 * Helps the UI with two tasks: tinting the status bar with a darkened colour, and finding storage
 * root paths. On KitKat and later the paths come from the app's external files directories, cut
 * back to their volume root. A root is kept when it is removable or listed in the
 * SECONDARY_STORAGE environment variable. On older versions the paths are read straight from that
 * variable.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Window;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoragePathUtils {

    /**
     * Scales only the HSV brightness by 0.8 and keeps hue and saturation. A brightness of 1.0
     * becomes 0.8.
     */
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * color is a colour resource id, resolved through ContextCompat. Below Lollipop the call does
     * nothing.
     */
    public static void setStatusBarTint(Activity activity, int color) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            int statusBarColor = darkenColor(ContextCompat.getColor(activity, color));
            window.setStatusBarColor(statusBarColor);
        }
    }

    public static String[] getStoragePaths(Context mContext) {

        String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");

        Object[] result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            List<String> results = new ArrayList<>();
            // Entries can be null for unavailable volumes. getPath then throws, and the catch
            // turns this into a null path that is skipped.
            File[] externalDirs = mContext.getExternalFilesDirs(null);
            for (File file : externalDirs) {
                String path;
                try {
                    // Keeps the part before "/Android", for example
                    // "/storage/sdcard1/Android/data/app/files" becomes "/storage/sdcard1".
                    path = file.getPath().split("/Android")[0];
                } catch (Exception e) {
                    path = null;
                    e.printStackTrace();
                }
                if (path != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        && Environment.isExternalStorageRemovable(file)) {
                    results.add(path); // removable storage
                } else if (path != null && rawSecondaryStorage != null && rawSecondaryStorage.contains(path)) {
                    results.add(path); // storage listed in SECONDARY_STORAGE
                }
            }

            result = results.toArray(new String[0]);
        } else {
            // A set drops duplicate entries but does not keep their order.
            final Set<String> rv = new HashSet<>();

            if (!TextUtils.isEmpty(rawSecondaryStorage)) {
                Collections.addAll(rv, rawSecondaryStorage.split(File.pathSeparator));
            }
            result = rv.toArray(new String[rv.size()]);
        }
        // The cast holds because both branches build a String array.
        return (String[]) result;
    }

}
