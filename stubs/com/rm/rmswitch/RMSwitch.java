// Stand-in for the switch of the RMSwitch library (com.rm.rmswitch.RMSwitch).
package com.rm.rmswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RMSwitch extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean checked;

    public RMSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> toggle());
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Only stores and redraws; the library also notifies its registered switch observers of the
     * new state.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        track.set(0, h / 4f, getWidth(), h * 3f / 4f);
        paint.setColor(checked ? 0xFF80CBC4 : 0xFFBDBDBD);
        canvas.drawRoundRect(track, h / 4f, h / 4f, paint);
        paint.setColor(checked ? 0xFF009688 : 0xFFF5F5F5);
        canvas.drawCircle(checked ? getWidth() - h / 2f : h / 2f, h / 2f, h / 2f, paint);
    }
}
