// Stand-in for the water-level view of the WaveView library (com.john.waveview.WaveView).
package com.john.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0x802196F3);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A flat filled block with no wave motion, unlike the library's animated waves.
        float top = getHeight() * (100 - progress) / 100f;
        canvas.drawRect(0, top, getWidth(), getHeight(), paint);
    }
}
