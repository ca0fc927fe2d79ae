/*
 * Pairs a title with one LabeledIcon and offers no setters. equals and hashCode both use title and
 * entry through Objects, so null fields compare equal only to null.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model;

import java.util.Objects;

public class LabeledGroup {

    private String title;

    private LabeledIcon entry;

    public LabeledGroup(String title, LabeledIcon icon) {
        this.title = title;
        this.entry = icon;
    }

    public String getTitle() {
        return this.title;
    }

    public LabeledIcon getEntry() {
        return this.entry;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LabeledGroup)) {
            return false;
        }
        LabeledGroup other = (LabeledGroup) obj;
        // Entry equality relies on LabeledIcon.equals. Calling setSelected on the held icon
        // therefore changes whether two groups are equal and what hash they produce.
        return Objects.equals(this.title, other.title) && Objects.equals(this.entry, other.entry);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.title, this.entry);
    }
}
