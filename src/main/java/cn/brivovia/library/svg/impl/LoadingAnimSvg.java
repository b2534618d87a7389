/*
 * Draws in a 48 by 48 unit space scaled to the requested pixel size: a light grey ring stroked 5
 * units wide, then an orange arc over it. With a width of 96 the scale is 2, so the ring's path
 * runs from 12 to 84 pixels.
 */
package cn.brivovia.library.svg.impl;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import cn.brivovia.library.svg.BaseSvg;

/**
 * The loading spinner of R.raw.ng_icon_loading_anim: a grey ring with an orange quarter arc.
 */
public class LoadingAnimSvg extends BaseSvg {
    private static final int SIZE = 48;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Inset by 6 on each side so that the 5-unit stroke, centered on the path, stays inside the
     * 48-unit box.
     */
    private final RectF oval = new RectF(6, 6, 42, 42);

    public LoadingAnimSvg() {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected int getWidth() {
        return SIZE;
    }

    @Override
    protected int getHeight() {
        return SIZE;
    }

    @Override
    public void draw(Canvas canvas, int width, int height) {
        canvas.save();
        canvas.scale(width / (float) SIZE, height / (float) SIZE);
        paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        canvas.drawOval(oval, paint);
        paint.setColor(Color.rgb(0xff, 0x8a, 0x00));
        // Starts at -90 degrees, straight up, and sweeps 90 degrees clockwise to the right-hand
        // side.
        canvas.drawArc(oval, -90, 90, false, paint);
        canvas.restore();
    }
}
