/*
 * Draws a round gauge: a dial bitmap with charge and discharge labels and, once maxCur is
 * positive, a numbered scale, an arc and a pointer. The three scale methods derive the same top
 * value, and currentCur over that top sets both arc sweep and pointer angle, positive turning
 * clockwise from the top, negative counterclockwise. Setters only store values; the view shows
 * them on its next draw.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jaltania.celiangvat.R;

public class CurrentView extends View {
    private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.plate);
    private Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.green);
    private Paint titlePaint,bitmapPaint;
    private Paint arcPaint;
    private Paint buttonPaint;
    private Rect bounds = new Rect();
    /**
     * multiple scales maxCur down before the scale is built, and maxShowCur caps the resulting top
     * value.
     */
    private int maxCur,multiple = 1,maxShowCur = 1000000;
    private float currentCur;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private  Paint mDotPaint; //杠子的画笔 虚线
    public CurrentView(Context context) {
        this(context,null);
    }

    public int getMaxShowCur() {
        return maxShowCur;
    }

    public void setMaxShowCur(int maxShowCur) {
        this.maxShowCur = maxShowCur;
    }

    public CurrentView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * Both shorter constructors chain here, so the paints are set up in init once.
     */
    public CurrentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        bitmapPaint = new Paint();


        /* 初始化虚线 */
        mDotPaint = new Paint();
        mDotPaint.setAntiAlias(true);
        mDotPaint.setStrokeWidth(dp2px(1f));
        mDotPaint.setColor(Color.parseColor("#ff666666"));
        // 设置画笔的画出的线为虚线
        DashPathEffect DashDotedgridEffect = new DashPathEffect(new float[] {dp2px(5), dp2px(3)}, 1);
        mDotPaint.setPathEffect(DashDotedgridEffect);



        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(dp2px(10));
        titlePaint.setColor(Color.parseColor("#ffffff"));
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStrokeWidth(dp2px(10));
        arcPaint.setStyle(Paint.Style.STROKE);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPlate(canvas);
        drawSign(canvas);
        if(maxCur>0) {
            drawText(canvas);
            drawArc(canvas);
            drawPointer(canvas);
        }
    }

    /**
     * The destination rectangle uses the width for both sides, keeping the dial square with a 10dp
     * margin whatever the view's height.
     */
    private void drawPlate(Canvas canvas){
        canvas.drawBitmap(bitmap,null,new Rect(dp2px(10),dp2px(10)
                ,getWidth()-dp2px(10),getWidth()-dp2px(10)),bitmapPaint);
    }
    /**
     * The charge label is right-aligned by its measured width at the bottom-right corner, the
     * discharge label sits at the bottom-left, both 2dp above the bottom edge.
     */
    private void drawSign(Canvas canvas){
        titlePaint.setTextSize(dp2px(12));
        titlePaint.getTextBounds(getResources().getString(R.string.charge),0,getResources().getString(R.string.charge).length(),bounds);
        canvas.drawText(getResources().getString(R.string.charge),getWidth()-bounds.width()-dp2px(2),
                getHeight()-dp2px(2),titlePaint);
        titlePaint.getTextBounds(getResources().getString(R.string.discharge),0,getResources().getString(R.string.discharge).length(),bounds);
        canvas.drawText(getResources().getString(R.string.discharge),0,
                getHeight()-dp2px(2),titlePaint);
    }

    private void drawText(Canvas canvas){  //刻度
        titlePaint.setTextSize(dp2px(10));
        canvas.save();
        int largeScale = 5;
        int value = (int)Math.ceil(maxCur * 1.0 / multiple);
        // Rounding up to a multiple of 5 keeps the five steps whole: maxCur 23 with multiple 1
        // becomes 25.
        while (value%largeScale!=0){
            value++;
        }
        value = Math.min(value,maxShowCur);
        Rect rect = new Rect();
        canvas.translate(getWidth()/2,getWidth()/2);
        canvas.rotate(210);
        // Eleven labels go 30 degrees apart, starting 210 degrees clockwise from the top; for top
        // 25 they read 25, 20, 15, 10, 5, 0, 5 and on to 25, so 0 lands at the top and each half
        // spans 150 degrees.
        for(int i=0;i<=largeScale *2;i++){
            String s = "" + Math.abs(value-value/largeScale*i);
            titlePaint.getTextBounds(s,0,s.length(),rect);
            canvas.drawText(s,-rect.width()/2f,-(getWidth()/2f-rect.height()) ,titlePaint);
            canvas.rotate(30);
        }
        canvas.restore();
    }
    private void drawArc(Canvas canvas){
        int largeScale = 5;
        int value = (int)Math.ceil(maxCur * 1.0 / multiple);
        while (value%largeScale!=0){
            value++;
        }
        value = Math.min(value,maxShowCur);
        // A non-negative current and a negative one get different translucent colours.
        if(currentCur>=0) {
            arcPaint.setColor(Color.parseColor("#7735e74a"));
        }else {
            arcPaint.setColor(Color.parseColor("#773ffdf4"));
        }
        // Android arc angles start at three o'clock, so 270 is the top; current 12.5 against top
        // 25 sweeps 75 degrees clockwise, and a negative current sweeps counterclockwise.
        canvas.drawArc(new RectF(dp2px(15),dp2px(15)
                ,getWidth()-dp2px(15),getWidth()-dp2px(15)),270,
                150*(currentCur/(value)),false,arcPaint);
    }
    private void drawPointer(Canvas canvas){
        int largeScale = 5;
        int value = (int)Math.ceil(maxCur * 1.0 / multiple);
        while (value%largeScale!=0){
            value++;
        }
        value = Math.min(value,maxShowCur);
        canvas.save();
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.translate(getWidth()/2,getWidth()/2);
        // The pointer bitmap is laid out pointing left from the centre, so 90 degrees turns it to
        // the top before the current's share of 150 degrees is added, matching the arc.
        canvas.rotate(90+150*(currentCur/(value)));
        canvas.drawBitmap(pointerBitmap,null,new Rect(-(getWidth()/2-dp2px(11)),-dp2px(4),dp2px(4)
                ,dp2px(4)),bitmapPaint);
        canvas.restore();
    }

    /**
     * Converts dp to pixels for the screen density, truncating toward zero.
     */
    private int dp2px(float dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,getResources().getDisplayMetrics());
    }

    public int getMaxCur() {
        return maxCur;
    }

    public void setMaxCur(int maxCur) {
        this.maxCur = maxCur;
    }

    public float getCurrentCur() {
        return currentCur;
    }

    public void setCurrentCur(float currentCur) {
        this.currentCur = currentCur;
    }

    public int getMultiple() {
        return multiple;
    }

    public void setMultiple(int multiple) {
        this.multiple = multiple;
    }
}
