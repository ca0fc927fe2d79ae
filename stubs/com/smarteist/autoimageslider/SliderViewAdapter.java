// Stand-in for the page adapter of the smarteist auto-image-slider library
// (com.smarteist.autoimageslider.SliderViewAdapter); SliderView shows its pages, made anew on notifyDataSetChanged.
package com.smarteist.autoimageslider;

import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {
    private SliderView sliderView;

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() {
        if (sliderView != null) {
            sliderView.holders.clear();
            sliderView.showPage();
        }
    }

    void attach(SliderView view) {
        sliderView = view;
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
