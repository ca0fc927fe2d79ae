/*
 * Feeds a ListView with the caller's junk items using the memory-clean row layout, and recycles
 * rows through an ItemHolder kept in each view's tag. Binding copies the item's icon, path and
 * checked flag into the row. The radio's click lambda flips that item's checked flag and then
 * refreshes the list, so what is shown always comes back from the model. The adapter works on the
 * caller's list directly, and uses positions as ids.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.R;
import com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.junk.JunkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter showing each JunkItem's icon and path. A radio button mirrors and toggles the
 * item's checked flag.
 */
public class MemoryCleanAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    /**
     * Not copied, so the caller sees every checked flag toggled by a click here.
     */
    public List<JunkItem> items;
    
    /**
     * Held in the row's tag to avoid repeated view lookups on recycled rows.
     */
    class ItemHolder {
        ImageView icon;
        TextView name;
        RadioButton radio;

        ItemHolder() {
        }
    }

    public MemoryCleanAdapter(Context context, List<JunkItem> list) {
        this.inflater = LayoutInflater.from(context);
        new ArrayList();
        this.items = list;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    /**
     * A position-based id, which points at a different item after the list changes.
     */
    public long getItemId(int i) {
        return (long) i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        ItemHolder itemHolder;
        // Only a fresh row is inflated, with no parent. Recycled rows reuse their holder.
        if (view == null) {
            view = this.inflater.inflate(R.layout.listview_memory_clean, null);
            itemHolder = new ItemHolder();
            itemHolder.icon = (ImageView) view.findViewById(R.id.image);
            itemHolder.name = (TextView) view.findViewById(R.id.name);
            TextView textView = (TextView) view.findViewById(R.id.memory);
            itemHolder.radio = (RadioButton) view.findViewById(R.id.choice_radio);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) view.getTag();
        }

        final JunkItem junkItem = (JunkItem) getItem(i);
        itemHolder.icon.setImageDrawable(junkItem.icon);
        itemHolder.name.setText(junkItem.path);
        int sdkInt = Build.VERSION.SDK_INT;
        // The state is set before the listener is replaced, and a click listener does not fire on
        // a programmatic setChecked, so the previous row's listener cannot run here.
        itemHolder.radio.setChecked(junkItem.checked);
        itemHolder.radio.setOnClickListener(v -> {
            // A RadioButton click cannot uncheck it, so for a checked item this flip plus the
            // refresh below is what turns the radio off.
            junkItem.checked = !junkItem.checked;
            MemoryCleanAdapter.this.notifyDataSetChanged();
        });
        return view;
    }
}
