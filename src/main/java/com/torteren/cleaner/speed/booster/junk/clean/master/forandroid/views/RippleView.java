/*
 * Adds touch feedback to a RelativeLayout: onTouchEvent records the touch point and animates a
 * radius, and dispatchDraw paints a translucent circle of that radius after drawing the children,
 * so the ripple sits on top of them.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * RelativeLayout that draws a circle growing from the touch point for 300 ms when touched.
 */
public class RippleView extends RelativeLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float x, y, radius;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            x = event.getX();
            y = event.getY();
            // The radius grows up to the larger side of the view, which covers the whole view from
            // a touch anywhere near its centre.
            android.animation.ValueAnimator animator = android.animation.ValueAnimator
                    .ofFloat(0f, Math.max(getWidth(), getHeight())).setDuration(300);
            animator.addUpdateListener(a -> {
                // On the final frame the radius drops to 0, so the circle disappears instead of
                // staying drawn at full size.
                radius = a.getAnimatedFraction() < 1f ? (float) a.getAnimatedValue() : 0f;
                invalidate();
            });
            animator.start();
        }
        // Each new touch starts another animator; overlapping animators write the same field, so
        // the latest update wins.
        return super.onTouchEvent(event);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (radius > 0f) {
            paint.setColor(Color.argb(60, 0, 0, 0));
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
