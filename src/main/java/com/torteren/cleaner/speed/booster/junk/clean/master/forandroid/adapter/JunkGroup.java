/*
 * An expandable multi-check group for one junk category. It passes its title and AppItem children
 * to the library base class and adds a display size string and a checked flag, which
 * JunkCategoryHolder reads when binding the header row.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import com.thoughtbot.expandablecheckrecyclerview.models.MultiCheckExpandableGroup;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.AppItem;

import java.util.List;

public class JunkGroup extends MultiCheckExpandableGroup {
    private boolean checked;
    private String sizeText;

    public JunkGroup(String genre, List<AppItem> albumList, int count, String sizeText, boolean check) {
        super(genre, albumList);
        this.sizeText = sizeText;
        this.checked = check;
    }

    public String getSizeText() {
        return this.sizeText;
    }

    public boolean isChecked() {
        return this.checked;
    }

    /**
     * Only this flag can change after construction; the size text stays as given.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
