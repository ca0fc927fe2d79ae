/*
 * Holds one scanned entry's icon, path, name, size and flags, with checked starting true. Items
 * sort by name, and ties put the larger size first.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk;

import android.graphics.drawable.Drawable;

public class JunkItem implements Comparable<JunkItem> {
    public Drawable icon;
    public String path;
    public String name;
    public long size;
    public int type;
    public boolean checked = true;
    public boolean selected;

    public JunkItem() {

    }

    public JunkItem(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public JunkItem(String name, int type, int unused) {
        this.name = name;
        this.type = type;
    }

    // Sorted by name, then by size descending.
    @Override
    public int compareTo(JunkItem junk) {
        // Example: for equal names, comparing size 10 with size 20 returns 1, so the size-20 item
        // sorts first. A null name on either side throws NullPointerException.
        if (this.name.compareTo(junk.name) == 0) {
            long ownSize = this.size;
            long otherSize = junk.size;
            return ownSize < otherSize ? 1 : ownSize == otherSize ? 0 : -1;
        }
        return this.name.compareTo(junk.name);
    }
}
