package cn.brivovia.library.svg;

import android.graphics.Canvas;

/**
 * A vector image drawn straight onto a canvas, at a size given in dp.
 */
public abstract class BaseSvg {
    static float sDensity = 1f;

    public static void setDensity(float density) {
        sDensity = density;
    }

    public int getIntrinsicWidth() {
        return Math.round(getWidth() * sDensity);
    }

    public int getIntrinsicHeight() {
        return Math.round(getHeight() * sDensity);
    }

    protected abstract int getWidth();

    protected abstract int getHeight();

    /**
     * Draws the image scaled into width x height pixels.
     */
    public abstract void draw(Canvas canvas, int width, int height);
}
