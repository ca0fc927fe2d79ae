// Stand-in for com.thoughtbot:expandablerecyclerview (ExpandableList), which no registry serves; own code.
package com.thoughtbot.expandablerecyclerview.models;

import java.util.List;

/** The groups with their expanded flags; maps flat positions to group/child and back. */
public class ExpandableList {
    public List<? extends ExpandableGroup> groups;
    public boolean[] expandedGroupIndexes;

    public ExpandableList(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expandedGroupIndexes = new boolean[groups.size()];
    }

    private int visibleRows(int groupIndex) {
        return expandedGroupIndexes[groupIndex] ? groups.get(groupIndex).getItemCount() + 1 : 1;
    }

    public int getVisibleItemCount() {
        int count = 0;
        for (int i = 0; i < groups.size(); i++) {
            count += visibleRows(i);
        }
        return count;
    }

    public ExpandableListPosition getUnflattenedPosition(int flatPos) {
        int left = flatPos;
        for (int i = 0; i < groups.size(); i++) {
            if (left == 0) {
                return new ExpandableListPosition(ExpandableListPosition.GROUP, i, -1);
            }
            int rows = visibleRows(i);
            if (left < rows) {
                return new ExpandableListPosition(ExpandableListPosition.CHILD, i, left - 1);
            }
            left -= rows;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPos);
    }

    public int getFlattenedGroupIndex(int groupIndex) {
        int flat = 0;
        for (int i = 0; i < groupIndex; i++) {
            flat += visibleRows(i);
        }
        return flat;
    }

    public ExpandableGroup getExpandableGroup(ExpandableListPosition position) {
        return groups.get(position.groupPos);
    }
}
