/*
 * Binds a checkable two-level list, with JunkGroup categories as groups and AppItem entries as
 * children, on top of the library's expandable check adapter. Group rows are handed to
 * JunkCategoryHolder.bind. Each child row sets its name and then, according to the item's getCount
 * value, calls bindIcon and one of JunkItemHolder's type-specific bind methods. Both row kinds are
 * inflated from their own layouts in the create methods.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.thoughtbot.expandablecheckrecyclerview.CheckableChildRecyclerViewAdapter;
import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class GenreArtistAdapter extends CheckableChildRecyclerViewAdapter<JunkCategoryHolder, JunkItemHolder> {


    /**
     * The groups go to the library superclass, which keeps the expand and check state and maps
     * flat positions to groups and children.
     */
    public GenreArtistAdapter(List<JunkGroup> groups) {
        super(groups);
        ArrayList<AppItem> mSelected = new ArrayList<>();
    }

    @Override
    public void onBindGroupViewHolder(JunkCategoryHolder holder, int flatPosition, ExpandableGroup group) {
        // flatPosition is the row's index in the flattened list of visible groups and children.
        holder.bind(group, flatPosition);
    }

    @Override
    public void onBindCheckChildViewHolder(JunkItemHolder holder, int flatPosition, CheckedExpandableGroup group, int childIndex) {
        // childIndex indexes this group's items, and every item is cast to AppItem.
        final AppItem app = (AppItem) group.getItems().get(childIndex);
        holder.bindSetName(app.getName());

        Log.d("testing", flatPosition + " --- " + childIndex);
        // The getCount value chooses the binding: 5 gives bindApkItem, 3 gives bindCacheItem, 6
        // gives bindDuplicateItem, 4 gives bindLogItem, 2 gives bindJunkItem and 1 gives
        // bindSettingsItem. Any other value sets only the name, and the recycled holder keeps its
        // other contents.
        if (app.getCount() == 5) {
            holder.bindIcon(app.getIcon(), app.getCount(), app, holder.itemView.getContext());

            holder.bindApkItem(app, childIndex , group);
        } else if (app.getCount() == 3){
            holder.bindIcon(app.getIcon(), app.getCount(), app, holder.itemView.getContext());

            holder.bindCacheItem(app, childIndex, group);
        } else if (app.getCount() == 6) {
            holder.bindIcon(app.getIcon(), app.getCount(),app, holder.itemView.getContext());

            holder.bindDuplicateItem(app, childIndex, group);
        } else if (app.getCount() == 4) {
            holder.bindIcon(app.getIcon(), app.getCount(), app, holder.itemView.getContext());

            holder.bindLogItem(app, childIndex, group);
        } else if (app.getCount() == 2) {
            holder.bindIcon(app.getIcon(), app.getCount(), app, holder.itemView.getContext());

            holder.bindJunkItem(app, childIndex, group);
        } else if (app.getCount() == 1) {
            holder.bindIcon(app.getIcon(), app.getCount(), app, holder.itemView.getContext());

            // Of the child bind methods, this is the only one called without the group.
            holder.bindSettingsItem(app, childIndex);
        }

    }


    @Override
    public JunkCategoryHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passing parent with attachToRoot false applies the parent's layout params and leaves
        // attaching to the RecyclerView.
        View view = layoutInflater.inflate(R.layout.list_item_genre, parent, false);
        return new JunkCategoryHolder(view);
    }

    @Override
    public JunkItemHolder onCreateCheckChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.list_item_multicheck_artist, parent, false);
        return new JunkItemHolder(view);
    }

}
