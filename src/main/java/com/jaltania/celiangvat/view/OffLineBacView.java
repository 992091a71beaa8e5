/*
 * Draws the same empty grid as LineView's drawLine but edge to edge, with no label margins and no
 * data: four dashed horizontal lines, a solid bottom axis, solid side axes at x = 0 and x =
 * getWidth(), and four dashed verticals. Layout depends only on the view size and the 20dp top and
 * bottom margin.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 无数据曲线的坐标系背景
 */

public class OffLineBacView extends View {
    /**
     * Top and bottom margin in pixels; the grid spans from blank to getHeight() - blank.
     */
    private float blank = dp2px(20);//模块边距
    private Paint mAxisPaint;//坐标轴画笔
    private Paint mDotPaint;//虚线画笔

    public OffLineBacView(Context context) {
        this(context, null);
    }

    public OffLineBacView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OffLineBacView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mAxisPaint = new Paint();
        mAxisPaint.setAntiAlias(true);
        mAxisPaint.setStrokeWidth(dp2px(1));
        mAxisPaint.setColor(Color.LTGRAY);

        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStrokeWidth(dp2px(0.5f));
        mDotPaint.setColor(Color.GRAY);
        PathEffect effects = new DashPathEffect(new float[]{dp2px(5), dp2px(5)}, 1);
        mDotPaint.setPathEffect(effects);
    }

    /**
     * The horizontal rows are spaced as in LineView, but the verticals use integer division of the
     * width, so a 1003 px wide view gets lines at 200, 400, 600 and 800 and a last column 3 px
     * wider than the others.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制横向虚线
        for (int i = 5; i > 0; i--) {
            canvas.drawLine(0, blank + (getHeight() - blank * 2) / 5f * (5 - i),
                    getWidth(),
                    blank + (getHeight() - blank * 2) / 5f * (5 - i), mDotPaint);//横向虚线
        }
        //绘制X轴
        canvas.drawLine(0, blank + (getHeight() - blank * 2) / 5f * 5,
                getWidth(), blank + (getHeight() - blank * 2) / 5f * 5, mAxisPaint);
        //绘制左Y轴
        canvas.drawLine(0, blank + (getHeight() - blank * 2) / 5f * 0,
                0, blank + (getHeight() - blank * 2) / 5f * 5, mAxisPaint);
        //绘制右Y轴
        canvas.drawLine(getWidth(), blank + (getHeight() - blank * 2) / 5f * 0,
                getWidth(), blank + (getHeight() - blank * 2) / 5f * 5, mAxisPaint);
        //绘制垂线
        for (int i = 1; i < 5; i++)
            canvas.drawLine(
                    getWidth() / 5 * i, blank + (getHeight() - blank * 2) / 5f * 0,
                    getWidth() / 5 * i, blank + (getHeight() - blank * 2) / 5f * 5,
                    mDotPaint);
    }

    /**
     * Converts dp to pixels, truncating to int, so the dash and stroke sizes round down on low
     * densities.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    
}
