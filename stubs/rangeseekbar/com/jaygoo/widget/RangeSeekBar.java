/*
 * setProgress clamps both thumb values into range and redraws, onDraw turns values into x
 * positions through xOf, and onTouchEvent turns the finger's x back into a value and moves the
 * thumb picked on ACTION_DOWN until any other action clears it.
 */
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.text.DecimalFormat;

/**
 * Stand-in for the RangeSeekBar widget library (com.jaygoo.widget), which no package registry
 * here serves. It holds only what the app calls: a track over [min, max] with two thumbs, the
 * value over each thumb, tick texts under the track, and dragging the nearer thumb.
 */
public class RangeSeekBar extends View {
    private float min = 0, max = 100;
    private Thumb leftSeekBar = new Thumb(), rightSeekBar = new Thumb();
    private Thumb touched;
    private DecimalFormat indicatorFormat = new DecimalFormat("0.0");
    private CharSequence[] tickMarkTexts = new CharSequence[0];
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // Unlike the library, which reads its styling attributes from attrs, this stub passes
        // attrs only to View, so colours and sizes stay fixed.
        super(context, attrs);
        rightSeekBar.progress = max;
        paint.setTextSize(dp2px(12));
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(leftSeekBar.progress, rightSeekBar.progress);
    }

    public void setProgress(float left, float right) {
        leftSeekBar.progress = Math.max(min, Math.min(left, max));
        rightSeekBar.progress = Math.max(leftSeekBar.progress, Math.min(right, max));
        invalidate();
    }

    public void setIndicatorTextDecimalFormat(String format) {
        indicatorFormat = new DecimalFormat(format);
    }

    public void setTickMarkTextArray(CharSequence[] texts) {
        tickMarkTexts = texts;
    }

    public Thumb getLeftSeekBar() {
        return leftSeekBar;
    }

    public Thumb getRightSeekBar() {
        return rightSeekBar;
    }

    private float left() {
        return dp2px(16);
    }

    private float width() {
        return getWidth() - 2 * left();
    }

    private float xOf(float progress) {
        return left() + (max > min ? (progress - min) / (max - min) : 0) * width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(dp2px(4));
        paint.setColor(Color.parseColor("#565660"));
        canvas.drawLine(left(), y, left() + width(), y, paint);
        paint.setColor(Color.parseColor("#35e74a"));
        canvas.drawLine(xOf(leftSeekBar.progress), y, xOf(rightSeekBar.progress), y, paint);
        for (Thumb thumb : new Thumb[]{leftSeekBar, rightSeekBar}) {
            float x = xOf(thumb.progress);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, dp2px(10), paint);
            // Mode 3 shows the value all the time, any other mode while the thumb is dragged.
            if (thumb.indicatorShowMode == 3 || thumb == touched) {
                String text = indicatorFormat.format(thumb.progress);
                canvas.drawText(text, x - paint.measureText(text) / 2, y - dp2px(16), paint);
            }
        }
        paint.setColor(Color.LTGRAY);
        for (int i = 0; i < tickMarkTexts.length; i++) {
            String text = tickMarkTexts[i].toString();
            float x = left() + (tickMarkTexts.length > 1 ? width() * i / (tickMarkTexts.length - 1) : 0);
            canvas.drawText(text, x - paint.measureText(text) / 2, y + dp2px(28), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float progress = min + (event.getX() - left()) / width() * (max - min);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touched = Math.abs(event.getX() - xOf(leftSeekBar.progress)) <= Math.abs(event.getX() - xOf(rightSeekBar.progress))
                        ? leftSeekBar : rightSeekBar;
                // fall through: the thumb moves to where the finger is
            case MotionEvent.ACTION_MOVE:
                if (touched == leftSeekBar) {
                    setProgress(progress, rightSeekBar.progress);
                } else if (touched == rightSeekBar) {
                    setProgress(leftSeekBar.progress, Math.max(progress, leftSeekBar.progress));
                }
                break;
            default:
                touched = null;
                invalidate();
        }
        return true;
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * One thumb: its value and when its indicator shows.
     */
    public static class Thumb {
        private float progress;
        private int indicatorShowMode;

        public void setIndicatorShowMode(int mode) {
            indicatorShowMode = mode;
        }

        public float getProgress() {
            return progress;
        }
    }
}
