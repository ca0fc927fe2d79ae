// Stand-in for com.thoughtbot:expandablecheckrecyclerview (CheckedExpandableGroup), which no registry serves; own code.
package com.thoughtbot.expandablecheckrecyclerview.models;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import java.util.List;

/** A group that keeps a checked flag per child. */
public abstract class CheckedExpandableGroup extends ExpandableGroup {
    public boolean[] selectedChildren;

    public CheckedExpandableGroup(String title, List items) {
        super(title, items);
        selectedChildren = new boolean[items.size()];
    }

    public void checkChild(int childIndex) {
        selectedChildren[childIndex] = true;
    }

    public void unCheckChild(int childIndex) {
        selectedChildren[childIndex] = false;
    }

    public boolean isChildChecked(int childIndex) {
        return selectedChildren[childIndex];
    }

    public abstract void onChildClicked(int childIndex, boolean checked);
}
