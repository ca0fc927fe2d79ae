// Stand-in for the circular gauge of the CircularProgressIndicator library (antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator).
package antonkozyriatskyi.circularprogressindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private double progress;
    private double maxProgress = 100;

    /**
     * Takes nothing from attrs: stroke width, colours and text size are fixed here, whereas the
     * library reads its XML attributes for them.
     */
    public CircularProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(6f * context.getResources().getDisplayMetrics().density);
    }

    public void setCurrentProgress(double progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMaxProgress(double maxProgress) {
        this.maxProgress = maxProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFE0E0E0);
        canvas.drawOval(oval, paint);
        paint.setColor(0xFF3F51B5);
        float sweep = maxProgress > 0 ? (float) (360 * Math.min(progress, maxProgress) / maxProgress) : 0f;
        canvas.drawArc(oval, -90f, sweep, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF212121);
        paint.setTextSize(getHeight() / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText((int) progress + "/" + (int) maxProgress, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3f, paint);
    }
}
