/*
 * Draws a 2dp yellow line shaped like a tick on its side: a diagonal from the bottom-left corner
 * up to the middle, then a straight run near the top to the right edge.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class UnderLineView extends View {

    private Paint mVolPaint;
    public UnderLineView(Context context) {
        this(context,null);
    }

    public UnderLineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UnderLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mVolPaint = new Paint();
        mVolPaint.setAntiAlias(true);
        mVolPaint.setStrokeWidth(dp2px(2));
        mVolPaint.setColor(Color.parseColor("#f8f036"));
        mVolPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    private int dp2px(float dpValue) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }

    /**
     * Overriding draw rather than onDraw paints the lines after super.draw, over the background
     * and anything else the view draws.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The 2dp y offset keeps the 2dp stroke and its round caps inside the top edge.
        canvas.drawLine(0,getHeight(),getWidth()/2f,dp2px(2),mVolPaint);
        canvas.drawLine(getWidth()/2f,dp2px(2),getWidth(),dp2px(2),mVolPaint);
    }
}
