/*
 * Event holding one long size value, set at construction and returned by getSize.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.event;

public class SizeEvent {
    long size;

    public SizeEvent(long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }
}
