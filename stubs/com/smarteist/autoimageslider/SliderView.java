// Stand-in for the slider view of the smarteist auto-image-slider library (com.smarteist.autoimageslider.SliderView):
// a FrameLayout showing one page of its SliderViewAdapter at a time (page 0 first); a horizontal fling turns the page.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Each page's holder is cached in holders by position and rebound on every show, and pages turn
 * only on a horizontal fling or setCurrentPagePosition; the library's SliderView can also cycle
 * pages by itself on a timer, which this stub never does.
 */
public class SliderView extends FrameLayout {
    private SliderViewAdapter adapter;
    final SparseArray<SliderViewAdapter.ViewHolder> holders = new SparseArray<>();
    private int position;
    private final GestureDetector gestures;

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY) || adapter == null || adapter.getCount() == 0) {
                    return false;
                }
                int count = adapter.getCount();
                setCurrentPagePosition((position + (velocityX < 0 ? 1 : count - 1)) % count);
                return true;
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        holders.clear();
        position = 0;
        if (adapter != null) {
            adapter.attach(this);
        }
        showPage();
    }

    public void setCurrentPagePosition(int position) {
        this.position = position;
        showPage();
    }

    @SuppressWarnings("unchecked")
    void showPage() {
        removeAllViews();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        if (position < 0 || position >= adapter.getCount()) {
            position = 0;
        }
        SliderViewAdapter.ViewHolder holder = holders.get(position);
        if (holder == null) {
            holder = adapter.onCreateViewHolder(this);
            holders.put(position, holder);
        }
        adapter.onBindViewHolder(holder, position);
        addView(holder.itemView);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        super.dispatchTouchEvent(event);
        return true;
    }
}
