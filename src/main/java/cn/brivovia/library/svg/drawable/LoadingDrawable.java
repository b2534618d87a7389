/*
 * Animates through the drawable's own scheduling. start posts run one 16 ms frame ahead; each run
 * advances the angle, invalidates and reschedules itself while running is set. stop clears the
 * flag and removes the pending callback. draw rotates the canvas about the bounds' center by the
 * current angle and lets the svg paint into the bounds. scheduleSelf goes through the drawable's
 * Callback, so frames only advance while a host is attached.
 */
package cn.brivovia.library.svg.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import cn.brivovia.library.svg.BaseSvg;
import cn.brivovia.library.svg.SvgDrawableCache;

/**
 * Draws the cached svg of a raw resource, turning it one full circle a second while running.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {
    private static final long FRAME_MS = 16;
    /**
     * 360 * 16 / 1000 = 5.76 degrees a frame, so 62.5 frames make one turn, which is one second at
     * one frame every 16 ms.
     */
    private static final float DEGREES_PER_FRAME = 360f * FRAME_MS / 1000;
    private final BaseSvg svg;
    private boolean running;
    private float degrees;

    public LoadingDrawable(int rawRes) {
        svg = SvgDrawableCache.getDrawable(rawRes);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        canvas.save();
        canvas.rotate(degrees, bounds.exactCenterX(), bounds.exactCenterY());
        // Applied after the rotation to move the svg's origin to the bounds' top-left corner,
        // since svg.draw paints from 0,0.
        canvas.translate(bounds.left, bounds.top);
        svg.draw(canvas, bounds.width(), bounds.height());
        canvas.restore();
    }

    @Override
    public void start() {
        // Keeps a second start from queuing a second chain of frames, which would double the
        // turning speed.
        if (!running) {
            running = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        // The modulo keeps the angle between 0 and 360.
        degrees = (degrees + DEGREES_PER_FRAME) % 360;
        invalidateSelf();
        if (running) {
            scheduleSelf(this, SystemClock.uptimeMillis() + FRAME_MS);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return svg.getIntrinsicWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return svg.getIntrinsicHeight();
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
