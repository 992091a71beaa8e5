/*
 * Plots a time history of voltage and current readings as two line graphs over a shared
 * five-by-five grid, with voltage labels on the left, current labels on the right and time labels
 * along the bottom. Callers feed samples through addData or setDataList and set the axis maxima
 * with setVmax and setCmax, which also build the six label strings. Each onDraw runs drawText
 * first because it measures the side labels into leftTextBlank and rightTextBlank and fills
 * xCoordinates, which drawLine, drawVOL and drawCUR then read. A two-finger pinch changes scale,
 * which divides both maxima so the curves stretch or shrink vertically.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaltania.celiangvat.util.TimeFormat;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * All configuration goes through the setters, and only the pinch handler calls invalidate, so
 * callers must request a redraw themselves after changing data or maxima.
 */
public class LineView extends View {
    /**
     * Scratch rectangle reused by every getTextBounds call; its contents only hold for the label
     * measured just before.
     */
    private Rect bounds = new Rect();//存放文字的矩形区域(用于定位文字位置)
    /**
     * Top and bottom margin in pixels; the plot area runs from blank to getHeight() - blank, and
     * the bottom margin holds the time labels, centred at blank / 2 above the bottom edge.
     */
    private float blank = dp2px(20);//模块边距
    /**
     * Width reserved for the left labels, recomputed in every drawText as the widest label plus
     * 5dp; it stays 0 when labels are not drawn, so the grid then starts at x = 0.
     */
    private float leftTextBlank = 0;//左侧文字所占预留空间
    private float rightTextBlank = 0;//右侧文字所占预留空间
    private Paint mTextPaint;//坐标文字画笔
    private Paint mAxisPaint;//坐标轴画笔
    private Paint mDotPaint;//虚线画笔
    private Paint mVolPaint;//绘制电压曲线画笔
    private Paint mCurPaint;//绘制电流曲线画笔
    /**
     * Label arrays are read at indices 0 to 5, index 0 on the bottom grid line and index 5 on the
     * top one, so drawText needs at least six entries; setVmax and setCmax build exactly six.
     */
    private String[] voltages = new String[0];//电压文字
    private String[] currents = new String[0];//电流文字
    private boolean showVOL = true;//显示电压
    private boolean showCUR = true;//显示电流
    /**
     * Samples in the order added; drawText takes the last element's time as the right end of the
     * axis and the curve loops stop at the first older valid sample, so the list is expected in
     * ascending time.
     */
    private List<Data> dataList = new ArrayList<>();//历史数据集合
    /**
     * Six tick times, 60 apart, left to right; written only by drawText and read by drawVOL and
     * drawCUR as the visible range, so the curves use whatever the last drawText left here.
     */
    private int[] xCoordinates = new int[6];//x轴坐标值
    /**
     * Replaced by addVol with a fresh array copy of volList after each addition.
     */
    private float[] volData = new float[0];//电压曲线离散数据
    private float[] curData = new float[0];//电流曲线离散数据
    private List<Float> volList = new ArrayList<>();//电压曲线数据集合
    private List<Float> curList = new ArrayList<>();//电流曲线数据集合
    /**
     * Full-scale voltage before zoom; the top grid line stands for vmax / scale.
     */
    private double vmax=0.0;
    private double cmax=0.0;
    /**
     * Zoom factor changed in steps of 0.1 by pinching; larger values lower the top of both axes,
     * e.g. vmax 10 with scale 2.0 puts 5 V on the top line.
     */
    private double scale=1.0;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);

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
        // Reset each frame so a draw without labels does not keep the margins measured for earlier
        // labels.
        leftTextBlank=0;//左侧文字所占预留空间
        rightTextBlank=0;//右侧文字所占预留空间
        // drawText must run before drawLine and the curves since it sets the margins and
        // xCoordinates they depend on.
        if (voltages != null && currents != null && voltages.length > 0 && currents.length > 0)
            drawText(canvas);
        drawLine(canvas);
        if (showVOL)
            drawVOL(canvas);
        if (showCUR)
            drawCUR(canvas);
    }

    private void drawText(Canvas canvas) {
        mTextPaint.setColor(Color.WHITE);
        // Text size follows view width using integer division, e.g. a 700 px wide view gives 20 px
        // text.
        mTextPaint.setTextSize(getWidth()/35);

        //绘制左侧文字(电压)
        for (int i = 5; i >= 0; i--) {
            // Tracks the widest voltage label while drawing each one at x = 0.
            mTextPaint.getTextBounds(voltages[i], 0, voltages[i].length(), bounds);
            if (bounds.width() > leftTextBlank)
                leftTextBlank = bounds.width();

            // The baseline puts label i on grid row 5 - i, pushed down by half the text height to
            // centre it; with blank 40 and height 600 the rows are 104 px apart, so label 5 sits
            // near y 40 and label 0 near y 560.
            canvas.drawText(voltages[i], 0,
                    blank + (getHeight() - 2 * blank) / 5f * (5 - i) + bounds.height() / 2, mTextPaint);
        }

        // Adds a 5dp gap between the labels and the left axis.
        leftTextBlank += dp2px(5);

        //计算右侧文字占用大小
        for (int i = 5; i >= 0; i--) {
            // All current labels are measured before any is drawn because their x position depends
            // on the final rightTextBlank.
            mTextPaint.getTextBounds(currents[i], 0, currents[i].length(), bounds);
            if (bounds.width() > rightTextBlank)
                rightTextBlank = bounds.width();
        }

        rightTextBlank += dp2px(5);

        //绘制右侧文字(电流)
        for (int i = 5; i >= 0; i--) {
            mTextPaint.getTextBounds(currents[i], 0, currents[i].length(), bounds);
            // Starts each label 5dp right of the right axis; since rightTextBlank is the widest
            // label plus that same 5dp, the widest label ends at the view edge.
            canvas.drawText(currents[i],
                    getWidth() - rightTextBlank + dp2px(5),
                    blank + (getHeight() - 2 * blank) / 5f * (5 - i) + bounds.height() / 2, mTextPaint);
        }

        //绘制坐标轴值
        if (dataList.size() > 0) {
            // The axis spans 300 time units ending at the last sample's time, or ending at 300
            // while the history is shorter.
            int graphicLength = dataList.get(dataList.size() - 1).time;//获取最末历史时间
            if (graphicLength < 300) graphicLength = 300;
            //计算x轴坐标值
            for (int i = 5; i >= 0; i--) {
                // Fills ticks from right to left, e.g. last time 420 gives 120, 180, 240, 300,
                // 360, 420, and last time 100 gives 0, 60, 120, 180, 240, 300.
                xCoordinates[i] = graphicLength;
                graphicLength -= 60;
            }
            //绘制
            for (int i = 0; i <= 5; i++) {
                String xText = TimeFormat.secToLong(xCoordinates[i]);
                mTextPaint.getTextBounds(xText, 0, xText.length(), bounds);
                // Each time label is centred horizontally on its vertical grid line and vertically
                // within the bottom margin.
                canvas.drawText(xText,
                        (getWidth() - leftTextBlank - rightTextBlank) / 5f * i - bounds.width() / 2f + leftTextBlank,
                        getHeight() - blank / 2f + bounds.height() / 2f, mTextPaint);
            }
        }
    }

    /**
     * Draws four dashed horizontal lines for the upper rows, a solid bottom axis, solid left and
     * right axes at the label margins, and four dashed verticals dividing the plot into five equal
     * columns, one per 60-unit tick step.
     */
    private void drawLine(Canvas canvas) {
        //绘制横向虚线
        for (int i = 5; i > 0; i--) {
            // Offsets 5 - i for i from 5 to 1 run 0 to 3, the top line through the fourth; the
            // fifth row is the solid X axis drawn next.
            canvas.drawLine(leftTextBlank, blank + (getHeight() - blank * 2) / 5f * (5 - i),
                    getWidth() - rightTextBlank,
                    blank + (getHeight() - blank * 2) / 5f * (5 - i), mDotPaint);//横向虚线
        }
        //绘制X轴
        canvas.drawLine(leftTextBlank, blank + (getHeight() - blank * 2) / 5f * 5,
                getWidth() - rightTextBlank, blank + (getHeight() - blank * 2) / 5f * 5, mAxisPaint);
        //绘制左Y轴
        canvas.drawLine(leftTextBlank, blank + (getHeight() - blank * 2) / 5f * 0,
                leftTextBlank, blank + (getHeight() - blank * 2) / 5f * 5, mAxisPaint);
        //绘制右Y轴
        canvas.drawLine(getWidth() - rightTextBlank, blank + (getHeight() - blank * 2) / 5f * 0,
                getWidth() - rightTextBlank, blank + (getHeight() - blank * 2) / 5f * 5, mAxisPaint);
        //绘制垂线
        for (int i = 1; i < 5; i++)
            canvas.drawLine(
                    leftTextBlank + (getWidth() - leftTextBlank - rightTextBlank) / 5f * i, blank + (getHeight() - blank * 2) / 5f * 0,
                    leftTextBlank + (getWidth() - leftTextBlank - rightTextBlank) / 5f * i, blank + (getHeight() - blank * 2) / 5f * 5,
                    mDotPaint);
    }

    /**
     * Walks samples from newest to oldest, joining each valid point to the previous valid one, so
     * the curve is drawn right to left.
     */
    private void drawVOL(Canvas canvas) {
        if(dataList.size()==0)return;
        int min = xCoordinates[0];//范围最小时间
        int max = xCoordinates[5];//范围最大时间
        PointF startPoint = null;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Data data = dataList.get(i);

            // Invalid samples are skipped without breaking the line, so a segment bridges the gap
            // between the valid samples on either side.
            if(!data.isValid())continue;

            // Stops at the first valid sample earlier than the left tick; older samples are never
            // drawn.
            if (data.time<min)break;

            // For the first point start and stop coincide, so it draws a zero-length line that the
            // round cap shows as a dot.
            if (startPoint == null)
                startPoint = new PointF(leftTextBlank + (data.time - min) * 1f / (max - min) * (getWidth() - leftTextBlank - rightTextBlank),
                        blank + (getHeight() - blank * 2) * (1 - data.vol / (float) (vmax/scale)));

            // x scales time linearly over the tick range and y puts 0 on the X axis and vmax /
            // scale on the top line, e.g. vmax 10, scale 1 and vol 5 lands halfway up; values
            // above vmax / scale map above the top line.
            PointF stopPoint = new PointF(leftTextBlank + (data.time - min) * 1f / (max - min) * (getWidth() - leftTextBlank - rightTextBlank),
                    blank + (getHeight() - blank * 2) * (1 - data.vol / (float) (vmax/scale)));

            //划线
            canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, mVolPaint);
            startPoint = stopPoint;
        }
    }

    /**
     * Same traversal as drawVOL, but plots the magnitude of the current against cmax / scale, so
     * negative readings rise above the axis like positive ones.
     */
    private void drawCUR(Canvas canvas) {
        if(dataList.size()==0)return;
        int min = xCoordinates[0];//范围最小时间
        int max = xCoordinates[5];//范围最大时间
        PointF startPoint = null;
        for (int i = dataList.size() - 1; i >= 0; i--) {
            Data data = dataList.get(i);

            if (!data.isValid())continue;

            if (data.time < min)break;

            if (startPoint == null)
                startPoint = new PointF(leftTextBlank + (data.time - min) * 1f / (max - min) * (getWidth() - leftTextBlank - rightTextBlank), blank + (getHeight() - blank * 2) * (1 - Math.abs(data.cur) / (float) (cmax/scale)));

            // Each segment takes its colour from the sign of its older endpoint, one colour for
            // zero or positive current and another for negative.
            mCurPaint.setColor(Color.parseColor(data.cur >= 0 ? "#35e74a" : "#3ffdf4"));

            PointF stopPoint = new PointF(leftTextBlank + (data.time - min) * 1f / (max - min) * (getWidth() - leftTextBlank - rightTextBlank),
                    blank + (getHeight() - blank * 2) * (1 - Math.abs(data.cur) / (float) (cmax/scale)));

            //划线
            canvas.drawLine(startPoint.x, startPoint.y, stopPoint.x, stopPoint.y, mCurPaint);
            startPoint = stopPoint;
        }
    }

    /**
     * Converts dp to pixels and truncates to int, so fractional results such as 0.5dp at a density
     * of 1 become 0.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public String[] getVoltages() {
        return voltages;
    }

    public void setVoltages(String[] voltages) {
        this.voltages = voltages;
    }

    public String[] getCurrents() {
        return currents;
    }

    public void setCurrents(String[] currents) {
        this.currents = currents;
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

    public float[] getVolData() {
        return volData;
    }

    public void setVolData(float[] volData) {
        this.volData = volData;
    }

    public float[] getCurData() {
        return curData;
    }

    public void setCurData(float[] curData) {
        this.curData = curData;
    }

    /**
     * Clamps the value to 0..1, e.g. 1.4 is stored as 1 and -0.2 as 0, appends it, then replaces
     * volData with a new array holding the whole list.
     */
    public void addVol(float d){
        if (d < 0) d = 0;
        if (d > 1) d = 1;
        volList.add(d);

        float[] ts = new float[volList.size()];
        for (int i = 0; i < ts.length; i++)
            ts[i] = volList.get(i);

        volData = ts;
    }

    /**
     * Clamps to -1..1 keeping the sign, e.g. -3 becomes -1, then rebuilds curData from curList the
     * same way addVol does.
     */
    public void addCur(float d){
        if (Math.abs(d) > 1) {
            if (d > 0)
                d = 1;
            else
                d = -1;
        }
        curList.add(d);

        float[] fs = new float[curList.size()];
        for (int i = 0; i < fs.length; i++)
            fs[i] = curList.get(i);

        curData = fs;
    }

    /**
     * Appends without redrawing; the sample appears on the next onDraw.
     */
    public void addData(Data data){
        dataList.add(data);
    }

    public List<Data> getDataList() {
        return dataList;
    }

    /**
     * Keeps the given list itself, so later changes by the caller show on the next draw.
     */
    public void setDataList(List<Data> dataList) {
        this.dataList = dataList;
    }

    public double getVmax() {
        return vmax;
    }

    /**
     * Stores the unscaled maximum and rebuilds the six left labels from vmax / scale, so it must
     * be called again after scale changes; vmax 12 and scale 1 give a step of 2.40 and labels
     * 0.00V to 12.00V, while scale 1.1 gives 10.909 / 5 rounded to 2.18, so the top label reads
     * 10.90V though the top line stands for 10.909.
     */
    public void setVmax(double vmax) {
        this.vmax = vmax;
        int num=6;
        String[] voltages=new String[num];
        for (int i = 0; i < num; i++) {
            // The step is rounded half up to two decimals before multiplying, so label i is i
            // times the rounded step rather than a rounded share of the maximum.
            BigDecimal divide = new BigDecimal(this.vmax/scale).divide(new BigDecimal("5"), 2, BigDecimal.ROUND_HALF_UP);
            BigDecimal multiply = divide.multiply(new BigDecimal(i));
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            voltages[i] = df.format(multiply) + "V";
        }
        setVoltages(voltages);
    }

    public double getCmax() {
        return cmax;
    }

    /**
     * Same as setVmax for the right-hand current labels, with an A suffix.
     */
    public void setCmax(double cmax) {
        this.cmax = cmax;
        int num=6;
        String[] currents=new String[num];
        for (int i = 0; i < num; i++) {
            BigDecimal divide = new BigDecimal(this.cmax/scale).divide(new BigDecimal("5"), 2, BigDecimal.ROUND_HALF_UP);
            BigDecimal multiply = divide.multiply(new BigDecimal(i));
            DecimalFormat df = new DecimalFormat("0.00");
            df.setRoundingMode(RoundingMode.DOWN);
            currents[i] = df.format(multiply) + "A";
        }
        setCurrents(currents);
    }

    /**
     * Distance between the two fingers when the second one touched down, compared with nLenEnd
     * when one lifts.
     */
    private double nLenStart;//双指缩放开始长度（自己取坐标计算）
    private double nLenEnd;//双指缩放结束长度（自己取坐标计算）
    /**
     * Detects a pinch by comparing finger distance at the second touch and at the first lift:
     * wider raises scale by 0.1, narrower lowers it by 0.1. Returning true for every event keeps
     * the later pointer events coming after ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int pointerCount = event.getPointerCount();//获取手指数量
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
//                多点触摸时
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointerCount == 2) {
                    // 获取双指开始的距离
                    int xLen = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    int yLen = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    nLenStart = Math.sqrt((double) xLen * xLen + (double) yLen * yLen);
                }
                break;
//                多点触摸中有手指抬起时
            case MotionEvent.ACTION_POINTER_UP:
                // pointerCount still includes the finger being lifted, so 2 here means the
                // two-finger gesture is ending.
                if (pointerCount == 2) {
                    // 获取双指结束的距离
                    int xLen = Math.abs((int) event.getX(0) - (int) event.getX(1));
                    int yLen = Math.abs((int) event.getY(0) - (int) event.getY(1));
                    nLenEnd = Math.sqrt((double) xLen * xLen + (double) yLen * yLen);
                    if (nLenEnd>nLenStart){
//                        放大
                        scale+=0.1;
                        // Labels and redraw are refreshed only when both maxima are above 0;
                        // otherwise the new scale waits for the next setVmax or setCmax call.
                        if (getVmax()>0&&getCmax()>0){
                            //设置最大电压值用于刷新数据和表格
                            setVmax(getVmax());
                            //设置最大电流值用于刷新数据和表格
                            setCmax(getCmax());
                            invalidate();
                        }
                        Log.d("dongg", "放大");
                    }else if (nLenEnd<nLenStart){
                        // Lowering is allowed only while scale is above 0.2, so zooming out stops
                        // once scale reaches 0.2 or below.
                        if (scale>0.2) {
                            scale -= 0.1;
                            if (getVmax()>0&&getCmax()>0){
                                //设置最大电压值用于刷新数据和表格
                                setVmax(getVmax());
                                //设置最大电流值用于刷新数据和表格
                                setCmax(getCmax());
                                invalidate();
                            }
                        }
                        Log.d("dongg", "缩小");
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A single sample: time is its position on the X axis, and vol and cur are in the same units
     * as vmax and cmax. The two text fields default to "--" and are not read by LineView.
     */
    public static class Data implements Serializable {
        private static final long serialVersionUID = 8683452581122892180L;

        private String volStr = "--";//电压文本
        private String curStr = "--";//电流文本

        private int time;   //时间
        private float vol;  //电压
        private float cur;  //电流
        /**
         * Defaults to false, so samples made with the three-argument constructor are skipped by
         * the curve drawing until setValid(true) is called.
         */
        private boolean valid;  //数据是否有效

        public Data(int time, float vol, float cur) {
            this.time = time;
            this.vol = vol;
            this.cur = cur;
        }

        public Data(int time, float vol, float cur, boolean valid) {
            this.time = time;
            this.vol = vol;
            this.cur = cur;
            this.valid = valid;
        }

        public String getVolStr() {
            return volStr;
        }

        public void setVolStr(String volStr) {
            this.volStr = volStr;
        }

        public String getCurStr() {
            return curStr;
        }

        public void setCurStr(String curStr) {
            this.curStr = curStr;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public float getVol() {
            return vol;
        }

        public void setVol(float vol) {
            this.vol = vol;
        }

        public float getCur() {
            return cur;
        }

        public void setCur(float cur) {
            this.cur = cur;
        }

        public boolean isValid() {
            return valid;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }
    }
}
