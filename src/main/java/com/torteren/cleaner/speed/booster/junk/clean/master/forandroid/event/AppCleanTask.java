package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event;

/**
 * Bus event asking the host to uninstall one package; carries its size and list position.
 */
public class AppCleanTask {
    String packageName;
    long size;
    int position;

    public AppCleanTask(String packageName, long size, int position) {
        this.packageName = packageName;
        this.size = size;
        this.position = position;
    }

    public String getPackageName() {
        return this.packageName;
    }

    public long getSize() {
        return this.size;
    }

    public int getPosition() {
        return this.position;
    }
}
