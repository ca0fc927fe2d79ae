package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model;

import android.graphics.drawable.Drawable;

/**
 * An installed app in the uninstall list: icon, label, package, version, uid, user/system and
 * internal-storage flags, and its size in bytes.
 */
public class AppInfo {

    private Drawable appIcon;

    private String appName;

    private String packname;

    private String version;

    private int uid;

    private boolean userApp;

    private boolean inRom;

    private long pkgSize;

    public Drawable getAppIcon() {
        return this.appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public String getAppName() {
        return this.appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackname() {
        return this.packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public boolean isUserApp() {
        return this.userApp;
    }

    public void setUserApp(boolean userApp) {
        this.userApp = userApp;
    }

    public boolean isInRom() {
        return this.inRom;
    }

    public void setInRom(boolean inRom) {
        this.inRom = inRom;
    }

    public long getPkgSize() {
        return this.pkgSize;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }
}
