/*
 * Draws a horizontal progress bar: a grey rounded track across the view's width and, over it, a
 * filled part whose length is ratio times the track's length and whose colour fades from
 * startColor to chColor. Both lines run along the vertical middle, inset 10dp at each end.
 */
package com.jaltania.celiangvat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class RoundLineView extends View {

    private int chColor = Color.DKGRAY;
    private int startColor = Color.DKGRAY;
    private Paint paint1;

    /**
     * Filled share of the track, where 0 is empty and 1 reaches the track's right end.
     */
    private float ratio;

    public RoundLineView(Context context) {
        this(context,null);
    }

    public RoundLineView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public RoundLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint1 = new Paint();
        paint1.setAntiAlias(true);//设置抗锯齿,即线条流程
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setStrokeWidth(dp2px(10));//画笔的宽度(床头的宽度   值越大    描边就越粗)
        paint1.setStrokeCap(Paint.Cap.ROUND);//设置画笔的笔触为圆形   让线条两端是圆滑的  默认是直的
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clears the gradient left from the previous draw so the track takes the plain grey
        // colour.
        paint1.setShader(null);
        paint1.setColor(Color.parseColor("#565660"));
        // The 10dp inset equals the stroke width, leaving room for the round caps that reach 5dp
        // past each end.
        canvas.drawLine(dp2px(10), getHeight()/2f,getWidth()-dp2px(10), getHeight()/2f, paint1);
        // The gradient ends where the fill ends, so the whole startColor to chColor range is
        // spread over the filled length; e.g. width 300px with a 30px inset and ratio 0.5 puts the
        // end at 30 + 240*0.5 = 150.
        LinearGradient linearGradient = new LinearGradient(dp2px(10), getHeight()/2f,
                dp2px(10)+((getWidth()-(dp2px(10))*2))*ratio, getHeight()/2f, startColor, chColor, Shader.TileMode.CLAMP);
        paint1.setShader(linearGradient);
        canvas.drawLine(dp2px(10), getHeight()/2f,(dp2px(10))+((getWidth()-(dp2px(10))*2))*ratio, getHeight()/2f, paint1);

    }

    public int getChColor() {
        return chColor;
    }

    public void setChColor(int chColor) {
        this.chColor = chColor;
    }

    private int dp2px(float dpValue) {
        return ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()));
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
