/*
 * Draws a column of six text labels, spaced evenly from the top margin to the bottom margin and
 * centred horizontally. Labels come from setCurrents, with index 5 at the top and index 0 at the
 * bottom.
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

public class RightScaleView extends View {

    private Rect bounds = new Rect();

    private Paint mTextPaint;

    private float blank = dp2px(20);

    /**
     * Empty by default, which makes onDraw draw nothing; otherwise onDraw reads indexes 0 to 5, so
     * at least six entries are expected.
     */
    private String[] currents = new String[]{};

    /**
     * Widest label width plus 5dp, recalculated in onDraw.
     */
    private float rightTextBlank = 0;

    public RightScaleView(Context context) {
        this(context,null);
    }

    public RightScaleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RightScaleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currents.length <= 0){
            return;
        }
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(dp2px(10));
        for (int i = 5; i >= 0; i--) {
            mTextPaint.getTextBounds(currents[i],0,currents[i].length(),bounds);
            if (bounds.width() > rightTextBlank){
                rightTextBlank = bounds.width();
            }
        }
        rightTextBlank = rightTextBlank + dp2px(5);

        // Label i sits at (height - 2*blank)/5*(5-i) + blank, plus half its height to centre the
        // baseline; e.g. height 300 and blank 20 put i=5 at 20 and i=2 at 176.
        for (int i = 5; i >= 0; i--) {
            mTextPaint.getTextBounds(currents[i],0,currents[i].length(),bounds);
            canvas.drawText(currents[i],
                    (getWidth()-bounds.width())/2f,
                    (getHeight()-blank*2)/5f*(5-i)+blank + bounds.height()/2, mTextPaint);
        }

    }

    public String[] getCurrents() {
        return currents;
    }

    public void setCurrents(String[] currents) {
        this.currents = currents;
    }

    private int dp2px(float dpValue) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }
}
