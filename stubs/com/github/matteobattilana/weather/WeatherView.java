// Stand-in for the rain/snow animation view of the WeatherView library (com.github.matteobattilana.weather.WeatherView).
package com.github.matteobattilana.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WeatherView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PrecipType precipType = PrecipType.CLEAR;
    private int angle;
    private int frame;

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xAAFFFFFF);
        paint.setStrokeWidth(2f * context.getResources().getDisplayMetrics().density);
    }

    public void setWeatherData(PrecipType precipType) {
        this.precipType = precipType;
        invalidate();
    }

    public void setAngle(int angle) {
        this.angle = angle;
        invalidate();
    }

    /**
     * Empty: nothing ever fades, whereas the library uses this value to fade the falling particles
     * out.
     */
    public void setFadeOutPercent(float fadeOutPercent) {
    }

    /** Starts the falling again from the top. */
    public void resetWeather() {
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (precipType == PrecipType.CLEAR || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float len = precipType == PrecipType.RAIN ? 24f : 4f;
        float dx = (float) Math.tan(Math.toRadians(angle)) * len;
        for (int i = 0; i < 40; i++) {
            float x = (i * 97) % getWidth();
            float y = (i * 53 + frame * 12) % getHeight();
            canvas.drawLine(x, y, x + dx, y + len, paint);
        }
        frame++;
        postInvalidateDelayed(40);
    }
}
