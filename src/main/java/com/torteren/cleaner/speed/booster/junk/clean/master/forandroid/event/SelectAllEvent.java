/*
 * Carries a select-all or deselect-all flag, which VideoViewHolder's bus subscription reads
 * through getSelectAll.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event;

public class SelectAllEvent {
    boolean selectAll;

    public SelectAllEvent(boolean selectAll) {
        this.selectAll = selectAll;
    }

    public boolean getSelectAll() {
        return this.selectAll;
    }
}
