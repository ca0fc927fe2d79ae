// Stand-in for com.thoughtbot:expandablerecyclerview (OnGroupClickListener), which no registry serves; own code.
package com.thoughtbot.expandablerecyclerview.listeners;

public interface OnGroupClickListener {
    /** Returns true when the group is expanded after the click. */
    boolean onGroupClick(int flatPos);
}
