// Stand-in for com.thoughtbot:expandablerecyclerview (ExpandableRecyclerViewAdapter), which no registry serves; own code.
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.listeners.OnGroupClickListener;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableList;
import com.thoughtbot.expandablerecyclerview.models.ExpandableListPosition;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/** Shows groups as rows; a clicked group shows or hides its children below it. All groups start collapsed. */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnGroupClickListener {
    protected ExpandableList expandableList;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.expandableList = new ExpandableList(groups);
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ExpandableListPosition.GROUP) {
            GVH holder = onCreateGroupViewHolder(parent, viewType);
            holder.setOnGroupClickListener(this);
            return holder;
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpandableListPosition pos = expandableList.getUnflattenedPosition(position);
        ExpandableGroup group = expandableList.getExpandableGroup(pos);
        if (pos.type == ExpandableListPosition.GROUP) {
            // Unlike the library's adapter, which calls expand() or collapse() on a group holder
            // right after binding it, this stub never sets a group holder's expanded look during
            // binding.
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, pos.childPos);
        }
    }

    @Override
    public int getItemCount() {
        return expandableList.getVisibleItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return expandableList.getUnflattenedPosition(position).type;
    }

    @Override
    public boolean onGroupClick(int flatPos) {
        return toggleGroup(flatPos);
    }

    /** Expands or collapses the group at (or containing) flatPos; returns true if it is now expanded. */
    public boolean toggleGroup(int flatPos) {
        int groupIndex = expandableList.getUnflattenedPosition(flatPos).groupPos;
        ExpandableGroup group = expandableList.groups.get(groupIndex);
        int groupFlat = expandableList.getFlattenedGroupIndex(groupIndex);
        boolean expand = !expandableList.expandedGroupIndexes[groupIndex];
        expandableList.expandedGroupIndexes[groupIndex] = expand;
        if (expand) {
            notifyItemRangeInserted(groupFlat + 1, group.getItemCount());
        } else {
            notifyItemRangeRemoved(groupFlat + 1, group.getItemCount());
        }
        return expand;
    }
}
