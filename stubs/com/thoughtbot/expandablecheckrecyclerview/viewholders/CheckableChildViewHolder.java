// Stand-in for com.thoughtbot:expandablecheckrecyclerview (CheckableChildViewHolder), which no registry serves; own code.
package com.thoughtbot.expandablecheckrecyclerview.viewholders;

import android.view.View;
import android.widget.Checkable;

import com.thoughtbot.expandablecheckrecyclerview.listeners.OnChildCheckChangedListener;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

/** A child row whose click toggles its Checkable and reports the new state. */
public abstract class CheckableChildViewHolder extends ChildViewHolder implements View.OnClickListener {
    private OnChildCheckChangedListener listener;

    public CheckableChildViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public abstract Checkable getCheckable();

    public void onBindViewHolder(int flatPos, boolean checked) {
        getCheckable().setChecked(checked);
    }

    public void setOnChildCheckedListener(OnChildCheckChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        Checkable checkable = getCheckable();
        checkable.toggle();
        if (listener != null) {
            listener.onCheckChanged(v, checkable.isChecked(), getAdapterPosition());
        }
    }
}
