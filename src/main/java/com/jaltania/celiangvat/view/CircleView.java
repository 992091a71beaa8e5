/*
 * Draws a circular gauge with one reused paint: first a full grey ring, then an arc from the top
 * whose length and gradient end follow ratio. The setters do not redraw, so callers must
 * invalidate afterwards.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Round gauge drawn like RoundLineView: a grey ring, then a gradient arc from the top, clockwise,
 * that ends in gradientColor and covers ratio of the full circle.
 */
public class CircleView extends View {

    private int gradientColor = Color.DKGRAY;
    private int startColor = Color.DKGRAY;
    private Paint paint1;
    private RectF rectF = new RectF();

    /**
     * The fraction of a full turn the arc covers; 0.5 draws half the ring.
     */
    private float ratio;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint1 = new Paint();
        paint1.setAntiAlias(true);
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(dp2px(5));
        paint1.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Insets the oval by half the stroke plus one pixel so the stroke stays inside the view;
        // at 10 px of stroke, the inset is 6 px.
        float half = dp2px(5) / 2f + 1;
        rectF.set(half, half, getWidth() - half, getHeight() - half);
        // Clears the gradient left on the paint by the last draw, which would otherwise tint the
        // grey ring.
        paint1.setShader(null);
        paint1.setColor(Color.parseColor("#565660"));
        // Below, the gradient's second stop is ratio clamped to the range 0.01 to 1, so
        // gradientColor is reached where the arc ends; a ratio of 0 still yields stops 0 and 0.01.
        canvas.drawArc(rectF, 0, 360, false, paint1);
        // The gradient is turned so that it starts at the top, where the arc starts.
        SweepGradient sweepGradient = new SweepGradient(getWidth() / 2f, getHeight() / 2f,
                new int[]{startColor, gradientColor}, new float[]{0, Math.min(Math.max(ratio, 0.01f), 1)});
        Matrix matrix = new Matrix();
        matrix.setRotate(-90, getWidth() / 2f, getHeight() / 2f);
        sweepGradient.setLocalMatrix(matrix);
        paint1.setShader(sweepGradient);
        // Starts at -90 degrees, the top, and sweeps 360 * ratio degrees clockwise; a ratio of
        // 0.25 ends at the right.
        canvas.drawArc(rectF, -90, 360 * ratio, false, paint1);
    }

    private int dp2px(float dpValue) {
        // Truncates to whole pixels.
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }

    public void setGradientColor(int gradientColor) {
        this.gradientColor = gradientColor;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
