package com.torteren.cleaner.speed.booster.junk.clean.master.forandroid.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check box: a grey ring when unchecked, a filled circle with a tick when checked. The owner
 * sets the state; a tap only calls the click listener.
 */
public class SmoothCheckBox extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean checked;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float r = size / 2f;
        paint.setStrokeWidth(size / 10f);
        paint.setStyle(checked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(checked ? Color.rgb(0x2E, 0x7D, 0xF6) : Color.LTGRAY);
        canvas.drawCircle(r, r, r - size / 10f, paint);
        if (checked) {
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(size * 0.28f, size * 0.52f, size * 0.44f, size * 0.68f, paint);
            canvas.drawLine(size * 0.44f, size * 0.68f, size * 0.74f, size * 0.36f, paint);
        }
    }
}
