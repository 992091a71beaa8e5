/*
 * Plots a five-minute window of LineView.Data samples as two polylines over a time axis, with
 * minute labels along the bottom. The window starts at initialMin*60 and ends five minutes later.
 * onDraw draws the labels only once initialMin is zero or more, then draws the VOL line and the
 * CUR line when their flags are set. Both lines map a sample's time to x across the full width and
 * its value to y inside a band inset by blank at top and bottom. Setters only store values, so
 * changes appear on the next draw.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jaltania.celiangvat.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

public class OffLineView extends View {

    private Paint mTextPaint;
    private Paint mVolPaint;
    private Paint mCurPaint;

    private Rect bounds = new Rect();

    /**
     * Vertical margin above and below the plot band; the bottom margin also holds the time labels.
     */
    private float blank = dp2px(20);

    private boolean showVOL = true;
    private boolean showCUR = true;

    /**
     * Shared with the caller: setDataList keeps the given list itself and getDataList returns it,
     * so edits made through either show on the next draw.
     */
    private List<LineView.Data>  dataList = new ArrayList<>();

    /**
     * Start of the window in minutes; any negative value hides the time labels.
     */
    private int initialMin = -1;

    public OffLineView(Context context) {
        this(context,null);
    }

    public OffLineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public OffLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.WHITE);

        mVolPaint = new Paint();
        mVolPaint.setAntiAlias(true);
        mVolPaint.setStrokeWidth(dp2px(2));
        mVolPaint.setColor(Color.parseColor("#f8f036"));
        mVolPaint.setStrokeCap(Paint.Cap.ROUND);

        mCurPaint = new Paint();
        mCurPaint.setAntiAlias(true);
        mCurPaint.setStrokeWidth(dp2px(2));
        mCurPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialMin >=0) {
            drawText(canvas);
        }
        if (showVOL) {
            drawVOL(canvas);
        }
        if (showCUR) {
            drawCUR(canvas);
        }
    }

    private void drawText(Canvas canvas){
        mTextPaint.setTextSize(dp2px(10));
        // Four labels sit at 1/5 to 4/5 of the width for minutes initialMin+1 through
        // initialMin+4, and the window edges get none. Each label is centred on its tick and
        // vertically on the middle of the bottom margin; e.g. initialMin 3 passes 240, 300, 360
        // and 420 to secToLong.
        for (int i = 0; i < 4; i++) {
            String text = TimeFormat.secToLong((initialMin + 1 + i) * 60);
            mTextPaint.getTextBounds(text,0,text.length(),bounds);
            float widthPer = getWidth() / 5f;
            canvas.drawText(text,
                    widthPer * (i + 1) - (i < 0 ? 0 : bounds.width() / 2f),
                    getHeight() - blank / 2f + bounds.height() / 2,
                    mTextPaint);
        }

    }


    private void drawVOL(Canvas canvas){
        if (dataList.size() == 0){
            return;
        }

        // The window is in the same units as data.getTime(); e.g. initialMin 2 gives 120 to 420, a
        // span of 300.
        int min_time = initialMin*60;
        int max_time = (initialMin+5)*60;
        int chazhi = max_time - min_time;
        PointF lastPointF = null;
        for (LineView.Data data:dataList){
            if (data.getTime() >= min_time && data.getTime() <= max_time){
                //只画有效的点
                if (!data.isValid()){
                    continue;
                }
                // The first valid point in the window only seeds lastPointF, and each later one
                // draws a segment from the previous one, so invalid samples are bridged rather
                // than breaking the line.
                if (lastPointF == null){
                    // x is the sample's fraction of the span times the width, and y puts vol 1 at
                    // the top of the band and 0 at the bottom; e.g. height 300, blank 20 and vol
                    // 0.25 give y = 20 + 260*0.75 = 215.
                    lastPointF = new PointF((data.getTime()-min_time)*1f/chazhi*getWidth(),
                            blank+(getHeight()-(blank*2))*(1-data.getVol()));
                    continue;
                }
                PointF f = new PointF((data.getTime()-min_time)*1f/chazhi*getWidth(),
                        blank+(getHeight()-(blank*2))*(1-data.getVol()));
                canvas.drawLine(lastPointF.x,lastPointF.y,f.x,f.y,mVolPaint);
                lastPointF = f;
            }
        }
    }

    private void drawCUR(Canvas canvas){
        if (dataList.size() == 0){
            return;
        }

        int min_time = initialMin*60;
        int max_time = (initialMin+5)*60;
        int chazhi = max_time - min_time;
        PointF lastPointF = null;
        for (LineView.Data data:dataList){
            if (data.getTime() >= min_time && data.getTime() <= max_time){
                //只画有效的点
                if (!data.isValid()){
                    continue;
                }
                if (lastPointF == null){
                    // CUR is plotted by magnitude, so negative and positive currents of equal size
                    // sit at the same height.
                    lastPointF = new PointF((data.getTime()-min_time)*1f/chazhi*getWidth(),
                            blank+(getHeight()-(blank*2))*(1-Math.abs(data.getCur())));
                    continue;
                }
                PointF f = new PointF((data.getTime()-min_time)*1f/chazhi*getWidth(),
                        blank+(getHeight()-(blank*2))*(1-Math.abs(data.getCur())));

                // The sign of the segment's end sample picks the colour, which is why the colour
                // is set per segment rather than in init.
                mCurPaint.setColor(Color.parseColor(data.getCur() >= 0? "#35e74a":"#3ffdf4"));
                canvas.drawLine(lastPointF.x,lastPointF.y,f.x,f.y,mCurPaint);
                lastPointF = f;
            }
        }

    }


    /**
     * Converts dp to pixels for the current display density, truncating toward zero.
     */
    private int dp2px(float dpValue) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }

    public boolean isShowVOL() {
        return showVOL;
    }

    public void setShowVOL(boolean showVOL) {
        this.showVOL = showVOL;
    }

    public boolean isShowCUR() {
        return showCUR;
    }

    public void setShowCUR(boolean showCUR) {
        this.showCUR = showCUR;
    }

    public List<LineView.Data> getDataList() {
        return dataList;
    }

    public void setDataList(List<LineView.Data> dataList) {
        this.dataList = dataList;
    }

    public int getInitialMin() {
        return initialMin;
    }

    public void setInitialMin(int initialMin) {
        this.initialMin = initialMin;
    }
}
