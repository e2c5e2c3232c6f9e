/*
 * Draws a grey full ring with a blue arc on top. updateRatio stores the fraction and calls
 * invalidate, and onDraw reads the stored fraction to size the arc.
 */
package com.ralvano.customer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.yy.utils.YYScreenUtils;

/**
 * 倒计时圆环：从顶部顺时针画出 ratio（0~1）所占的弧
 */
public class CountdownView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float ratio;

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(YYScreenUtils.dpToPx(3));
    }

    /**
     * 设置圆环比例并重绘
     */
    public void updateRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half the stroke width so the 3dp stroke stays inside the view
        // bounds rather than being clipped at the edges.
        float half = paint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        paint.setColor(0xffdddddd);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(0xff1dbdf2);
        // A start angle of -90 is twelve o'clock, and the sweep is 360 * ratio, so 0.25 sweeps 90
        // degrees to three o'clock.
        canvas.drawArc(oval, -90, 360 * ratio, false, paint);
    }
}
