/*
 * Mutable label, selection flag and bitmap for one list entry. equals and hashCode both cover all
 * three fields.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model;

import android.graphics.Bitmap;

import java.util.Objects;

public class LabeledIcon {

    private String label;

    private boolean selected;

    private Bitmap icon;

    public Bitmap getIcon() {
        return this.icon;
    }

    public void setIcon(Bitmap bitmap) {
        this.icon = bitmap;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public LabeledIcon(String label, boolean selected, Bitmap icon) {
        this.label = label;
        this.selected = selected;
        this.icon = icon;
    }

    public String getLabel() {
        return this.label;
    }

    public boolean isSelected() {
        return this.selected;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LabeledIcon)) {
            return false;
        }
        LabeledIcon other = (LabeledIcon) obj;
        // Because selected is part of equality, calling setSelected on an item stored in a HashSet
        // or used as a HashMap key changes its hash. The collection may then fail to find it.
        return Objects.equals(this.label, other.label) && this.selected == other.selected
                && Objects.equals(this.icon, other.icon);
    }

    @Override
    public int hashCode() {
        // Boolean.valueOf boxes the flag for the varargs hash. The result stays consistent with
        // equals because the same three fields are used.
        return Objects.hash(this.label, Boolean.valueOf(this.selected), this.icon);
    }
}
