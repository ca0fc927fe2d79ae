// Stand-in for com.thoughtbot:expandablecheckrecyclerview (OnChildCheckChangedListener), which no registry serves; own code.
package com.thoughtbot.expandablecheckrecyclerview.listeners;

import android.view.View;

public interface OnChildCheckChangedListener {
    void onCheckChanged(View view, boolean checked, int flatPos);
}
