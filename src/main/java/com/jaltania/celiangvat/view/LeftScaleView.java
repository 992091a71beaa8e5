/*
 * Draws six voltage labels, centred horizontally, at the same row heights as CusLineView's grid,
 * with the same 20dp top and bottom margin split into five bands; it draws nothing while the label
 * array is empty.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class LeftScaleView extends View {

    // 电压字体画笔
    private Paint mTextPaint;

    private Rect bounds = new Rect();

    // 四周空白距离
    private float blank = dp2px(20);

    // 电压显示文字
    private String[] voltages = new String[0];

    public LeftScaleView(Context context) {
        this(context, null);
    }

    public LeftScaleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only emptiness is checked, so any non-empty array must hold six entries.
        if(voltages.length <= 0) {
            return;
        }

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(dp2px(10));

        for (int i = 5; i >= 0; i--) {
            //文字居中
            mTextPaint.getTextBounds(voltages[i], 0, voltages[i].length(), bounds);

            // Centring example: a 60-pixel-wide view and a 40-pixel-wide label start the text at x
            // 10.
            canvas.drawText(voltages[i], (getWidth() - bounds.width()) / 2f,
                    (getHeight() - 2 * blank) / 5 * (5 - i) + blank + bounds.height() / 2, mTextPaint);
        }

    }

    public String[] getVoltages() {
        return voltages;
    }

    /**
     * Does not trigger a redraw; the labels appear on the next onDraw.
     */
    public void setVoltages(String[] voltages) {
        this.voltages = voltages;
    }

    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
