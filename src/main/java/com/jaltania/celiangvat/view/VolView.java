/*
 * Renders a round gauge: a plate bitmap, eleven value labels around a 300-degree scale, an arc
 * showing currentVol as a share of maxVol, and a pointer bitmap rotated to the same share. The
 * labels, arc and pointer are drawn only when maxVol is positive, which also keeps a zero maxVol
 * out of the divisions. The scale starts at the lower left and runs clockwise over the top to the
 * lower right.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.jaltania.celiangvat.R;

public class VolView extends View {

    /**
     * Both bitmaps are decoded from resources when the view is constructed and are stretched to
     * their target rectangles on each draw.
     */
    private Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.plate);
    private Paint bitmapPaint;
    private PaintFlagsDrawFilter paintFlagsDrawFilter;
    private Paint buttonPaint;

    private Paint titlePaint;
    private Paint arcPaint;

    private Bitmap pointerBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.blue);


    //最大的vol
    private int maxVol;
    //当前的vol
    private double currentVol;

    public VolView(Context context) {
        this(context,null);
    }

    public VolView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        bitmapPaint = new Paint();

        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(dp2px(10));
        titlePaint.setColor(Color.parseColor("#ffffff"));
        titlePaint.setStyle(Paint.Style.FILL_AND_STROKE);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(Color.parseColor("#9939a7a2"));
        arcPaint.setStrokeWidth(dp2px(10));
        arcPaint.setStyle(Paint.Style.STROKE);


        buttonPaint = new Paint();
        paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPlate(canvas);
        if (maxVol > 0){
            drawText(canvas);
            drawArc(canvas);
            drawPointer(canvas);
        }
    }

    private void drawPlate(Canvas canvas){
        canvas.drawBitmap(bitmap,null,new Rect(dp2px(10),dp2px(10),getWidth()-dp2px(10),getHeight()-dp2px(10)),bitmapPaint);

    }

    private void drawText(Canvas canvas){
        canvas.save();
        Rect rect = new Rect();
        canvas.translate(getWidth()/2,getHeight()/2);
        canvas.rotate(210);
        // Starting at 210 degrees and turning 30 per label gives eleven labels over 300 degrees,
        // ending at 150. Values step by maxVol/10 in integer division; e.g. maxVol 95 gives labels
        // 0, 9, ... 90.
        for (int i = 0; i <=10; i++) {
            String text = ""+maxVol/10*i;
            titlePaint.getTextBounds(text,0,text.length(),rect);
            // In the rotated frame negative y points outward, so each label sits its own height
            // inside the view's half-height from the centre.
            canvas.drawText(text,-rect.width()/2f,-(getHeight()/2f-rect.height()),titlePaint);
            canvas.rotate(30);
        }
        canvas.restore();
    }

    private void drawArc(Canvas canvas){
        RectF rectF = new RectF(dp2px(15), dp2px(15),getWidth()-dp2px(15),getHeight()-dp2px(15));
        // Android angles start at 3 o'clock and go clockwise, so 120 is the lower-left spot where
        // the 0 label sits; the sweep is 300 degrees times currentVol/maxVol.
        canvas.drawArc(rectF,120,(float) (300*(this.currentVol/this.maxVol)),false,arcPaint);

    }

    private void drawPointer(Canvas canvas){
        canvas.save();
        canvas.setDrawFilter(paintFlagsDrawFilter);
        canvas.translate(getWidth()/2,getHeight()/2);
        // The pointer bitmap lies along the negative x axis, which is 180 degrees, so adding 300
        // brings it to 120 where the arc starts; e.g. half scale rotates by 450 and points
        // straight up.
        canvas.rotate((float) (300*(this.currentVol/this.maxVol)) + 300);
        // The pointer runs from 11dp inside the left edge to 4dp past the centre and is 8dp thick.
        canvas.drawBitmap(pointerBitmap,null,
                new Rect(-(getWidth()/2-dp2px(11)),-dp2px(4),dp2px(4),dp2px(4)),
                bitmapPaint);
        canvas.restore();
    }


    private int dp2px(float dpValue) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }

    public int getMaxVol() {
        return maxVol;
    }

    public void setMaxVol(int maxVol) {
        this.maxVol = maxVol;
    }

    public double getCurrentVol() {
        return currentVol;
    }

    public void setCurrentVol(double currentVol) {
        this.currentVol = currentVol;
    }
}
