// Stand-in for com.thoughtbot:expandablerecyclerview (ExpandableListPosition), which no registry serves; own code.
package com.thoughtbot.expandablerecyclerview.models;

/** A flat adapter position resolved to its group and, for a child row, its index in the group. */
public class ExpandableListPosition {
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public final int groupPos;
    public final int childPos;
    public final int type;

    public ExpandableListPosition(int type, int groupPos, int childPos) {
        this.type = type;
        this.groupPos = groupPos;
        this.childPos = childPos;
    }
}
