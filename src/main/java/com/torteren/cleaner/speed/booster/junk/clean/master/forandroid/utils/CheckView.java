/*
 * Animated completion mark for a caller to trigger once work finishes. check() runs a
 * ValueAnimator from 0 to 1, stores each value in fraction and invalidates the view. onDraw reads
 * fraction to size the circle and to decide how much of the two tick strokes to draw, so all
 * animation state lives in that one field. Calling check() again starts a new run from 0.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Done mark: check() draws a green circle and a tick that grows in over 500 ms.
 */
public class CheckView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Animation progress from 0 to 1; it stays 0 until check() runs, so nothing is drawn before
     * then.
     */
    private float fraction;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void check() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(500);
        animator.addUpdateListener(a -> {
            fraction = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (fraction == 0f) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(0x4C, 0xAF, 0x50));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f * fraction, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 12f);
        float x1 = size * 0.28f, y1 = size * 0.52f, x2 = size * 0.44f, y2 = size * 0.68f, x3 = size * 0.74f, y3 = size * 0.36f;
        // The first stroke grows over the first half of the animation and the second over the
        // second half; at fraction 0.75, t is 1 for the first stroke and (0.75 − 0.5) × 2 = 0.5
        // for the second, which is drawn halfway.
        float t = Math.min(1f, fraction * 2f);
        canvas.drawLine(x1, y1, x1 + (x2 - x1) * t, y1 + (y2 - y1) * t, paint);
        if (fraction > 0.5f) {
            t = (fraction - 0.5f) * 2f;
            canvas.drawLine(x2, y2, x2 + (x3 - x2) * t, y2 + (y3 - y2) * t, paint);
        }
    }
}
