// Stand-in for the ring progress view of the RingProgressBar library (io.netopen.hotbitmapgg.library.view.RingProgressBar).
package io.netopen.hotbitmapgg.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RingProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    private int max = 100;

    public RingProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Negative progress becomes 0 here, where the library's bar throws IllegalArgumentException;
     * this stub also ignores XML attributes and has no completion listener.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, progress);
        postInvalidate();
    }

    public synchronized void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(0xFFE0E0E0);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF4CAF50);
        canvas.drawArc(oval, -90f, max > 0 ? 360f * Math.min(progress, max) / max : 0f, false, paint);
    }
}
