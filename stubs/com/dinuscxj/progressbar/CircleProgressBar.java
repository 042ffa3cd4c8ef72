/* Stand-in for CircleProgressBar (com.dinuscxj.progressbar.CircleProgressBar): a View that draws
 * its progress (0..100) as an arc from the top, clockwise, shaded from the start colour to the end
 * colour, over a faint full ring. */
package com.dinuscxj.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBar extends View {
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private int progressStartColor = Color.WHITE;
    private int progressEndColor = Color.WHITE;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    /**
     * This stub passes the attributes on to View and reads none of the bar's own styling from them
     * (colours, stroke width, style), unlike the library, which reads these from the AttributeSet;
     * here colours are set only through the setters.
     */
    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgressStartColor(int color) {
        progressStartColor = color;
        invalidate();
    }

    public void setProgressEndColor(int color) {
        progressEndColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);

        paint.setShader(null);
        paint.setColor(progressStartColor);
        paint.setAlpha(0x40);
        canvas.drawArc(bounds, 0, 360, false, paint);

        SweepGradient gradient = new SweepGradient(bounds.centerX(), bounds.centerY(),
                new int[]{progressStartColor, progressEndColor}, null);
        Matrix rotation = new Matrix();
        rotation.setRotate(-90, bounds.centerX(), bounds.centerY());
        gradient.setLocalMatrix(rotation);
        paint.setAlpha(0xff);
        paint.setShader(gradient);
        canvas.drawArc(bounds, -90, 360f * progress / MAX, false, paint);
    }
}
