/*
 * Plain holder for one installed app's icon, display name and package name, filled in through
 * setters. AllAppsFragment sorts these objects by getAppName, so the name has to be set before the
 * list is sorted.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model2;

import android.graphics.drawable.Drawable;

public class AppInfo2 {

    private Drawable icon;
    private String appName;
    private String packageName;

    public Drawable getIcon() {
        return icon;
    }

    public void setIndex(int position) {

    }

    public void setSummary(String summary) {

    }

    public void setIcon(Drawable icon) {

        this.icon = icon;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setPackageName(String pkg) {
        this.packageName = pkg;
    }

    public String getPackageName() {
        return packageName;
    }


}
