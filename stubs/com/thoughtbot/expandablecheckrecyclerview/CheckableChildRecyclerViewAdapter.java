// Stand-in for com.thoughtbot:expandablecheckrecyclerview (CheckableChildRecyclerViewAdapter), which no registry serves; own code.
package com.thoughtbot.expandablecheckrecyclerview;

import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/** Expandable adapter whose children are checkable; the check state is kept in each group. */
public abstract class CheckableChildRecyclerViewAdapter<GVH extends GroupViewHolder, CCVH extends CheckableChildViewHolder>
        extends ExpandableRecyclerViewAdapter<GVH, CCVH> implements OnChildCheckChangedListener {
    public CheckableChildRecyclerViewAdapter(List<? extends CheckedExpandableGroup> groups) {
        super(groups);
    }

    public abstract CCVH onCreateCheckChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCheckChildViewHolder(CCVH holder, int flatPosition, CheckedExpandableGroup group, int childIndex);

    @Override
    public CCVH onCreateChildViewHolder(ViewGroup parent, int viewType) {
        CCVH holder = onCreateCheckChildViewHolder(parent, viewType);
        holder.setOnChildCheckedListener(this);
        return holder;
    }

    @Override
    public void onBindChildViewHolder(CCVH holder, int flatPosition, ExpandableGroup group, int childIndex) {
        CheckedExpandableGroup checkedGroup = (CheckedExpandableGroup) group;
        holder.onBindViewHolder(flatPosition, checkedGroup.isChildChecked(childIndex));
        onBindCheckChildViewHolder(holder, flatPosition, checkedGroup, childIndex);
    }

    /**
     * Only the group's checked flag changes here, and no child rows are re-bound; the library's
     * adapter also refreshes that group's child rows after a check change.
     */
    @Override
    public void onCheckChanged(View view, boolean checked, int flatPos) {
        ExpandableListPosition pos = expandableList.getUnflattenedPosition(flatPos);
        CheckedExpandableGroup group = (CheckedExpandableGroup) expandableList.getExpandableGroup(pos);
        group.onChildClicked(pos.childPos, checked);
    }
}
