/*
 * Draws a time chart of voltage and current samples on a grid of five equal bands, with voltage
 * labels on the left, current labels on the right, start and end times along the bottom, and a
 * touch-selected time marker. Each onDraw resets the side margins, and drawText widens them to fit
 * the labels. drawText also copies the first and last sample times into xCoordinates. drawLine,
 * drawVOL, drawCUR and onTouchEvent then read those margins and that time range as the plot's
 * horizontal bounds. Sample values are fractions of the plot height, and setVmax/setCmax turn the
 * maxima into the six label strings.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jaltania.celiangvat.util.TimeFormat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CusLineView extends View {

    // 电压电流字体画笔
    private Paint mTextPaint;
    // 指定时间框框画笔
    private Paint mKuangPaint;
    // 轴画笔
    private Paint mAxisPaint;
    // 虚线
    private Paint mDotPaint;
    // 电压画笔
    private Paint mVolPaint;
    // 电流画笔
    private Paint mCurPaint;

    private double nLenStart;
    private double nLenEnd;

    /**
     * Scratch rectangle shared by every getTextBounds call; each measurement overwrites it, so a
     * width or height must be read before the next call.
     */
    private Rect bounds = new Rect();

    // 四周空白距离
    private float blank = dp2px(20);

    // 左右文字所占宽度
    private float leftTextBlank = 0;
    /**
     * Recomputed on every draw as the widest label plus 5dp; it stays 0 when no labels are set, so
     * the plot then spans the full width.
     */
    private float rightTextBlank = 0;

    // 电压电流显示文字
    private String[] voltages = new String[0];
    /**
     * drawText reads indices 0 to 5, so a non-empty array needs six entries; index 0 is drawn at
     * the bottom axis and index 5 at the top line.
     */
    private String[] currents = new String[0];

    // 是否显示电压电流
    private boolean showVOL = true;
    private boolean showCUR = true;

    /**
     * Samples are expected in time order. The first and last entries give the axis range, and the
     * draw loops walk backwards from the newest entry.
     */
    private List<LineView.Data> dataList = new ArrayList<>();

    // x轴时间坐标，只用到起止两个
    private int[] xCoordinates = new int[6];

    // 选中时间
    private int selectTime = -1;

    // 电压电流数据
    private float[] volData = new float[0];
    private float[] curData = new float[0];

    private List<Float> volList = new ArrayList<>();

    private List<Float> curList = new ArrayList<>();

    private double vmax = 0;
    private double cmax = 0;
    /**
     * Divisor applied to the maxima before the label steps are computed; nothing in this class
     * assigns it, so it stays 1.
     */
    private  double scale = 1;

    public CusLineView(Context context) {
        this(context, null);
    }

    public CusLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CusLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);

        mKuangPaint = new Paint();
        mKuangPaint.setAntiAlias(true);
        mKuangPaint.setColor(Color.parseColor("#090934"));

        mAxisPaint = new Paint();
        mAxisPaint.setAntiAlias(true);
        mAxisPaint.setStrokeWidth(dp2px(1));
        mAxisPaint.setColor(Color.LTGRAY);

        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStrokeWidth(dp2px(0.5f));
        mDotPaint.setColor(Color.GRAY);
        // Dashes and gaps both 5dp long, phase 1.
        DashPathEffect dashPathEffectw = new DashPathEffect(new float[]{dp2px(5), dp2px(5)}, 1);
        mDotPaint.setPathEffect(dashPathEffectw);

        mVolPaint = new Paint();
        mVolPaint.setAntiAlias(true);
        mVolPaint.setStrokeWidth(dp2px(2));
        mVolPaint.setColor(Color.parseColor("#f8f036"));
        mVolPaint.setStrokeCap(Paint.Cap.ROUND);

        mCurPaint = new Paint();
        mCurPaint.setAntiAlias(true);
        mCurPaint.setStrokeWidth(dp2px(2));
        // No colour is set here, because drawCUR picks the colour per segment from the sign of the
        // current.
        mCurPaint.setStrokeCap(Paint.Cap.ROUND);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 初始化leftTextBlank  rightTextBlank
        leftTextBlank = 0;
        rightTextBlank = 0;

        // 有刻度文字时
        if(voltages != null && currents != null && voltages.length > 0 && currents.length > 0) {
            // 画左右网格文字
            drawText(canvas);
        }

        // 画虚线和坐标轴
        drawLine(canvas);

        // 画电压
        if(showVOL) {
            drawVOL(canvas);
        }

        // 画电流
        if(showCUR) {
            drawCUR(canvas);
        }

    }

    /**
     * Row y for label i is blank + (plot height / 5) * (5 - i), plus half the text height to
     * centre the text on the line. Example: height 440 and blank 20 give a plot of 400 and rows 80
     * apart, so i = 5 sits at y 20 and i = 0 at y 420.
     */
    private void drawText(Canvas canvas) {

        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(dp2px(10));

        for (int i = 5; i >= 0; i--) {
            //文字居中
            mTextPaint.getTextBounds(voltages[i], 0, voltages[i].length(), bounds);

            if(bounds.width() > leftTextBlank) {
                leftTextBlank = bounds.width();
            }

            // Left labels start at x 0, so they can be drawn while leftTextBlank is still growing.
            canvas.drawText(voltages[i], 0,
                    (getHeight() - 2 * blank) / 5 * (5 - i) + blank + bounds.height() / 2, mTextPaint);
        }

        leftTextBlank += dp2px(5);

        // The right labels need a first pass to find their widest width, because their x position
        // depends on rightTextBlank.
        for (int i = 5; i >= 0; i--) {
            //文字居中
            mTextPaint.getTextBounds(currents[i], 0, currents[i].length(), bounds);

            if(bounds.width() > rightTextBlank) {
                rightTextBlank = bounds.width();
            }

        }

        rightTextBlank += dp2px(5);

        for (int i = 5; i >= 0; i--) {
            //文字居中
            mTextPaint.getTextBounds(currents[i], 0, currents[i].length(), bounds);

            // Text starts 5dp right of the right axis; since rightTextBlank is the widest width
            // plus 5dp, the widest label ends exactly at the view's edge.
            canvas.drawText(currents[i], getWidth() - rightTextBlank + dp2px(5),
                    (getHeight() - 2 * blank) / 5 * (5 - i) + blank + bounds.height() / 2, mTextPaint);
        }

        // With fewer than two samples there is no time range, so xCoordinates keeps its previous
        // values and no time labels are drawn.
        if(dataList.size() > 1) {
            // 设置时间坐标
            xCoordinates[0] = dataList.get(0).getTime();
            xCoordinates[1] = dataList.get(dataList.size() - 1).getTime();

            // i = 0 centres the label on the left axis and i = 1 on the right axis. Example: width
            // 400 with margins 40 and 50 gives a plot width of 310, so the end label is centred at
            // x 350.
            for(int i = 0;i <= 1;i++) {

                String timeStr = TimeFormat.secToLong(xCoordinates[i]);
                mTextPaint.getTextBounds(timeStr, 0, timeStr.length(), bounds);

                canvas.drawText(timeStr,
                        (getWidth() - leftTextBlank - rightTextBlank) * i - bounds.width() / 2f + leftTextBlank,
                        getHeight() - blank / 2 + bounds.height() / 2f, mTextPaint);
            }

            // Example: start 100, end 200 and selection 150 give 0.5, which puts the label at the
            // horizontal middle of the plot.
            if(selectTime >= 0) {
                // 计算占比
                float precent = (selectTime - xCoordinates[0]) * 1f / (xCoordinates[1] - xCoordinates[0]);
                // 画时间大框框

                String timeStr = TimeFormat.secToLong(selectTime);
                mTextPaint.getTextBounds(timeStr, 0, timeStr.length(), bounds);

                // The box is drawn before the text and pads it by 10dp on each side, so it hides
                // any end label it overlaps.
                canvas.drawRect((getWidth() - leftTextBlank - rightTextBlank) * precent - bounds.width() / 2f + leftTextBlank - dp2px(10),
                        getHeight() - blank / 2 - bounds.height() / 2f ,
                        (getWidth() - leftTextBlank - rightTextBlank) * precent + bounds.width() / 2f + leftTextBlank + dp2px(10),
                        getHeight() - blank / 2 + bounds.height() / 2f , mKuangPaint);

                canvas.drawText(timeStr,
                        (getWidth() - leftTextBlank - rightTextBlank) * precent - bounds.width() / 2f + leftTextBlank,
                        getHeight() - blank / 2 + bounds.height() / 2f, mTextPaint);

            }

        }

    }

    /**
     * 画网格线和坐标轴
     * @param canvas
     */
    private void drawLine(Canvas canvas) {

        // 画虚线
        for (int i = 5; i > 0; i--) {
            canvas.drawLine(leftTextBlank, blank + (getHeight() - 2 * blank) / 5 * (5 - i),
                    getWidth() - rightTextBlank, (getHeight() - 2 * blank) / 5 * (5 - i) + blank, mDotPaint);

        }

        // 最下面的坐标轴
        canvas.drawLine(leftTextBlank, blank + (getHeight() - 2 * blank) / 5 * 5,
                getWidth() - rightTextBlank, (getHeight() - 2 * blank) / 5 * 5 + blank, mAxisPaint);
        // 左边坐标轴
        canvas.drawLine(leftTextBlank, blank + (getHeight() - 2 * blank) / 5 * 0,
                leftTextBlank, (getHeight() - 2 * blank) / 5 * 5 + blank, mAxisPaint);
        // 右边坐标轴
        canvas.drawLine(getWidth() - rightTextBlank, blank + (getHeight() - 2 * blank) / 5 * 0,
                getWidth() - rightTextBlank, (getHeight() - 2 * blank) / 5 * 5 + blank, mAxisPaint);

        // Uses the same fraction as the time box in drawText, so the dashed vertical line sits
        // directly above the selected time label.
        if(selectTime >= 0) {
            // 计算占比
            float precent = (selectTime - xCoordinates[0]) * 1f / (xCoordinates[1] - xCoordinates[0]);
            // 选中时间的竖线
            canvas.drawLine((getWidth() - leftTextBlank - rightTextBlank) * precent + leftTextBlank, blank + (getHeight() - 2 * blank) / 5 * 0,
                    (getWidth() - leftTextBlank - rightTextBlank) * precent + leftTextBlank, (getHeight() - 2 * blank) / 5 * 5 + blank, mDotPaint);

        }

    }

    /**
     * 画电压
     * @param canvas
     */
    private void drawVOL(Canvas canvas) {
        if(dataList.size() == 0) {
            return;
        }

        int timeStart = xCoordinates[0];
        int timeEnd = xCoordinates[1];
        int timelength = timeEnd - timeStart;

        PointF lastPoint = null;

        for (int i = dataList.size() - 1; i >= 0; i--) {

            LineView.Data data = dataList.get(i);

            if(!data.isValid()) {
                continue;
            }

            // Samples older than the axis start end the backward walk.
            if(data.getTime() < timeStart) {
                break;
            }

            if(lastPoint == null) {
                lastPoint = new PointF((data.getTime() - timeStart) * 1f / timelength * (getWidth() - leftTextBlank - rightTextBlank) + leftTextBlank,
                        (getHeight() - 2 * blank) * (1 - data.getVol()) + blank);

            }

            PointF currentPoint = new PointF((data.getTime() - timeStart) * 1f / timelength * (getWidth() - leftTextBlank - rightTextBlank) + leftTextBlank,
                    (getHeight() - 2 * blank) * (1 - data.getVol()) + blank);


                canvas.drawLine(lastPoint.x, lastPoint.y,
                        currentPoint.x, currentPoint.y, mVolPaint);
                lastPoint = currentPoint;

        }
    }

    /**
     * 画电流
     * @param canvas
     */
    private void drawCUR(Canvas canvas) {
        if(dataList.size() == 0) {
            return;
        }

        int timeStart = xCoordinates[0];
        int timeEnd = xCoordinates[1];
        int timelength = timeEnd - timeStart;

        PointF lastPoint = null;

        for (int i = dataList.size() - 1; i >= 0; i--) {
            LineView.Data data = dataList.get(i);

            if(!data.isValid()) {
                continue;
            }

            if(data.getTime() < timeStart) {
                break;
            }

            if(lastPoint == null) {
                lastPoint = new PointF((data.getTime() - timeStart) * 1f / timelength * (getWidth() - leftTextBlank - rightTextBlank) + leftTextBlank,
                        (getHeight() - 2 * blank) * (1 - Math.abs(data.getCur())) + blank);

            }

            // Each segment takes the colour of its older endpoint, which is the sample just read
            // in this backward walk.
            mCurPaint.setColor(Color.parseColor(data.getCur() >= 0 ? "#35e74a" : "#3ffdf4"));
            PointF currentPoint = new PointF((data.getTime() - timeStart) * 1f / timelength * (getWidth() - leftTextBlank - rightTextBlank) + leftTextBlank,
                    (getHeight() - 2 * blank) * (1 - Math.abs(data.getCur())) + blank);

                canvas.drawLine(lastPoint.x, lastPoint.y,
                        currentPoint.x, currentPoint.y, mCurPaint);
                lastPoint = currentPoint;

        }

        // Both selected-value labels are drawn here, so they appear only when showCUR is set. The
        // time offset is used directly as a list index, which expects one sample per time unit
        // starting at the axis start: start 100 and selection 130 read dataList.get(30).
        if(selectTime >= 0) {
            mTextPaint.setFakeBoldText(true);
            float sW = mTextPaint.getStrokeWidth();
            mTextPaint.setStrokeWidth(dp2px(10));
            mTextPaint.setTextSize(dp2px(15));
            mTextPaint.setColor(Color.parseColor("#ff0000"));

            String currentVol = dataList.get(selectTime - timeStart).getVolStr();
            mTextPaint.getTextBounds(currentVol, 0, currentVol.length(), bounds);
            // Subtracting the full text width ends the voltage label at the marker, while the
            // current label below starts there, so the two sit on either side of the line.
            canvas.drawText(currentVol,
                    (getWidth() - leftTextBlank - rightTextBlank) * ((selectTime - timeStart) * 1f / timelength) - bounds.width() + leftTextBlank,
                    (getHeight() - 2 * blank) * (1 - dataList.get(selectTime - timeStart).getVol()) + blank + bounds.height() / 2f, mTextPaint);

            // Restores the paint to the bold-off, 10dp, white state that drawText sets, so the
            // next frame starts the same way.
            mTextPaint.setFakeBoldText(false);
            mTextPaint.setStrokeWidth(sW);
            mTextPaint.setTextSize(dp2px(10));
            mTextPaint.setColor(Color.parseColor("#ffffff"));

        }

        if(selectTime >= 0) {
            mTextPaint.setFakeBoldText(true);
            float sW = mTextPaint.getStrokeWidth();
            mTextPaint.setStrokeWidth(dp2px(10));
            mTextPaint.setTextSize(dp2px(15));
            mTextPaint.setColor(Color.parseColor("#ff0000"));

            String current = dataList.get(selectTime - timeStart).getCurStr();
            mTextPaint.getTextBounds(current, 0, current.length(), bounds);
            canvas.drawText(current,
                    (getWidth() - leftTextBlank - rightTextBlank) * ((selectTime - timeStart) * 1f / timelength) + leftTextBlank,
                    (getHeight() - 2 * blank) * (1 - Math.abs(dataList.get(selectTime - timeStart).getCur())) + blank + bounds.height() / 2f, mTextPaint);

            mTextPaint.setFakeBoldText(false);
            mTextPaint.setStrokeWidth(sW);
            mTextPaint.setTextSize(dp2px(10));
            mTextPaint.setColor(Color.parseColor("#ffffff"));

        }

    }

    /**
     * The result is truncated to an int: 0.5dp at density 3 gives 1.5 and becomes 1 pixel.
     */
    private int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public String[] getVoltages() {
        return voltages;
    }

    /**
     * Does not trigger a redraw; the new labels show on the next onDraw.
     */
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
     * Clamps to the range 0 to 1 (for example, 1.3 becomes 1). Each call copies the whole list
     * into a new array.
     */
    public void addVol(float vol) {
        if(vol < 0) {
            vol = 0;
        }
        if(vol > 1) {
            vol = 1;
        }
        volList.add(vol);


        volData = new float[volList.size()];
        for (int i = 0; i < volData.length; i++) {
            volData[i] = volList.get(i);
        }

    }
    
    /**
     * Clamps the magnitude to 1 and keeps the sign, so -2.5 becomes -1.
     */
    public void addCur(float cur) {
        if(Math.abs(cur) > 1) {
            if(cur > 0) {
                cur = 1;
            }else {
                cur = -1;
            }
        }
        curList.add(cur);

        curData = new float[curList.size()];
        for (int i = 0; i < curData.length; i++) {
            curData[i] = curList.get(i);
        }

    }

    /**
     * Appends without a redraw; callers must add samples in time order for the axis and the draw
     * loops to agree.
     */
    public void addData(LineView.Data data) {
        this.dataList.add(data);
    }

    public List<LineView.Data> getDataList() {
        return dataList;
    }

    /**
     * Keeps the caller's list itself, so the caller's later changes show on the next draw.
     */
    public void setDataList(List<LineView.Data> dataList) {
        this.dataList = dataList;
    }

    public double getVmax() {
        return vmax;
    }

    /**
     * Step = vmax / scale divided by 5, rounded half-up to two decimals, and label i = step * i.
     * Example: 10.03 gives 2.006, which rounds to 2.01, so the top label is 10.05V.
     */
    public void setVmax(double vmax) {
        this.vmax = vmax;
        String[] vol = new String[6];
        for (int i = 0; i < 6; i++) {
            BigDecimal vmaxBig = new BigDecimal(this.vmax / scale).divide(new BigDecimal("5"), 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(i));
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            df.setRoundingMode(RoundingMode.DOWN);
            String vmaxStr = df.format(vmaxBig);//返回的是String类型的
            String text = vmaxStr + "V";
            vol[i] = text;
        }
        setVoltages(vol);
    }

    public double getCmax() {
        return cmax;
    }

    /**
     * Same six-step labelling as setVmax, with "A" appended; the labels go to the right side of
     * the chart.
     */
    public void setCmax(double cmax) {
        this.cmax = cmax;
        String[] cur = new String[6];
        for (int i = 0; i < 6; i++) {
            BigDecimal cmaxBig = new BigDecimal(this.cmax / scale).divide(new BigDecimal("5"), 2, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(i));
            DecimalFormat df = new DecimalFormat("0.00");//格式化小数
            df.setRoundingMode(RoundingMode.DOWN);
            String cmaxStr = df.format(cmaxBig);//返回的是String类型的
            String text = cmaxStr + "A";

            cur[i] = text;
        }
        setCurrents(cur);
    }

    /**
     * Maps an x inside the plot linearly onto the time range and rounds it. Example: margins 40
     * and 50 on a 400-wide view with times 100 to 200 map x 195 to 150. Touches outside the plot
     * keep the old selection. A result equal to either end is stored but not redrawn. Returning
     * true keeps the move events coming.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int timeStart = xCoordinates[0];
        int timeEnd = xCoordinates[1];
        int timeLength = timeEnd - timeStart;

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                float xDown =event.getX();
                float yDown =event.getY();

                if(xDown > leftTextBlank && xDown < getWidth() - rightTextBlank) {
                    selectTime = Math.round(((xDown - leftTextBlank) / (getWidth() - leftTextBlank - rightTextBlank)) * timeLength + timeStart);
                    // 重绘
                    if(selectTime != timeStart && selectTime != timeEnd) {
                        invalidate();
                    }
                }
                Log.d("dongxi", xDown +" DOWN "+yDown);
                break;
            case MotionEvent.ACTION_MOVE:
                float xMove =event.getX();
                float yMove =event.getY();

                if(xMove > leftTextBlank && xMove < getWidth() - rightTextBlank) {
                    selectTime = Math.round(((xMove - leftTextBlank) / (getWidth() - leftTextBlank - rightTextBlank)) * timeLength + timeStart);
                    // 重绘
                    if(selectTime != timeStart && selectTime != timeEnd) {
                        invalidate();
                    }

                }
                Log.d("dongxi", xMove+" MOVE "+yMove);
                break;
        }
        return true;
    }

}
