// Stand-in for the arc gauge of the Triggertrap SeekArc library (com.triggertrap.seekarc.SeekArc).
package com.triggertrap.seekarc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The arc always spans 270 degrees starting at 135, over a fixed range of 0 to 100, and ignores
 * the library's XML attributes and touch dragging.
 */
public class SeekArc extends View {

    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int progressColor = 0xFF2196F3;

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8f * context.getResources().getDisplayMetrics().density);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(oval, 135f, 270f, false, paint);
        paint.setColor(progressColor);
        canvas.drawArc(oval, 135f, 270f * progress / MAX, false, paint);
    }
}
