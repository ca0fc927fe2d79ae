/*
 * Draws a gauge from the progress field alone: setProgress stores the value, capped at max, and
 * invalidates, and onDraw recomputes all geometry from the current view size on every draw.
 */
package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 270-degree arc gauge: a grey track, a filled part for progress/max and the percentage in the
 * middle.
 */
public class ArcProgress extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private int max = 100;

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = Math.min(progress, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12f;
        // The arc box is inset by the stroke width on every side so the thick stroke stays inside
        // the view.
        rect.set(stroke, stroke, size - stroke, size - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.LTGRAY);
        // Angles run clockwise from three o'clock, so starting at 135° and sweeping 270° leaves
        // the 90° gap at the bottom.
        canvas.drawArc(rect, 135f, 270f, false, paint);
        paint.setColor(Color.WHITE);
        // With max 100 and progress 50, the filled sweep is 270 × 50 / 100 = 135°, half the track;
        // since max stays 100, the text below shows progress itself as the percentage.
        canvas.drawArc(rect, 135f, 270f * progress / max, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", size / 2f, size / 2f + size / 12f, paint);
    }
}
