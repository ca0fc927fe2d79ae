// Stand-in for com.thoughtbot:expandablecheckrecyclerview (OnCheckChildClickListener), which no registry serves; own code.
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

import com.thoughtbot.expandablecheckrecyclerview.models.CheckedExpandableGroup;

public interface OnCheckChildClickListener {
    void onCheckChildCLick(View v, boolean checked, CheckedExpandableGroup group, int childIndex);
}
