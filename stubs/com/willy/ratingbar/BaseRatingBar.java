// Stand-in for the rating bar base class of the SimpleRatingBar library (com.willy.ratingbar.BaseRatingBar).
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BaseRatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    /**
     * Fixed at five stars, with taps rounded up to whole stars, since attrs are ignored; the
     * library's bar takes its star count, step size and star drawables from XML attributes or
     * setters, and draws stars rather than circles.
     */
    private static final int NUM_STARS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float rating;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float value, boolean fromUser) {
        rating = Math.max(0f, Math.min(NUM_STARS, value));
        invalidate();
        if (listener != null) {
            listener.onRatingChange(this, rating, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            setRating((float) Math.ceil(event.getX() * NUM_STARS / getWidth()), true);
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) NUM_STARS;
        float radius = Math.min(cell, getHeight()) * 0.4f;
        for (int i = 0; i < NUM_STARS; i++) {
            paint.setColor(i < Math.round(rating) ? 0xFFFFC107 : 0xFFBDBDBD);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
