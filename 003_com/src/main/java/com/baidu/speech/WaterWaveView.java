/*
 * Draws expanding, fading circles around a set centre. While running, rippleRunnable adds a Ripple
 * every speed milliseconds and reposts itself. Each Ripple derives its radius and alpha from its
 * age relative to duration. onDraw paints live ripples, drops expired ones and schedules the next
 * frame while any remain, so after stop the last ripples still finish their animation.
 */
package com.baidu.speech;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaterWaveView extends View {

    private Paint paint;
    private List<Ripple> ripples = new ArrayList<Ripple>();
    /**
     * Sized automatically from the view's size unless setMaxRadius has been called, which sets
     * maxRadiusSet.
     */
    private float maxRadius;
    /**
     * Lifetime of one ripple in milliseconds.
     */
    private long duration = 1500;
    /**
     * Interval between new ripples in milliseconds. With the defaults about three ripples are
     * alive at once (1500 / 500).
     */
    private int speed = 500;
    private int centerX, centerY;
    private float initialRadius;
    private long lastRippleTime;
    private boolean running;
    private float maxRadiusRate = .85f;
    private boolean maxRadiusSet;
    private Interpolator interpolator = new LinearInterpolator();

    public void setCenter(int centerX, int centerY) {
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!maxRadiusSet) {
            // Example: a 400×200 view with the default rate 0.85 gives 200 × 0.85 / 2 = 85. A rate
            // set later takes effect only on the next size change.
            maxRadius = Math.min(w, h) * maxRadiusRate / 2;
        }
    }

    public WaterWaveView(Context context) {
        this(context, null);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setStyle(Paint.Style.FILL);
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    private Runnable rippleRunnable = new Runnable() {
        @Override
        public void run() {
            if (running) {
                addRipple();
                postDelayed(rippleRunnable, speed);
            }
        }
    };

    public void start() {
        // The guard stops repeated calls from starting a second posting chain.
        if (!running) {
            running = true;
            rippleRunnable.run();
        }
    }

    /**
     * Only clears the flag. The pending runnable sees it and stops reposting, and existing ripples
     * keep drawing until they expire.
     */
    public void stop() {
        this.running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<Ripple> iterator = ripples.iterator();
        while (iterator.hasNext()) {
            Ripple ripple = iterator.next();
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                paint.setAlpha((ripple.getAlpha()));
                canvas.drawCircle(centerX, centerY, ripple.getRadius(), paint);
            } else {
                iterator.remove();
            }
        }

        if (ripples.size() > 0) {
            // Redraws about every 10 ms while ripples exist; drawing stops once the list is empty.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        maxRadiusSet = true;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    private class Ripple {
        Ripple() {
            startTime = System.currentTimeMillis();
        }

        private long startTime;

        /**
         * With the default linear interpolator, progress 0 gives 140, 0.2 gives 180, 0.5 gives 100
         * and 1.0 gives 0, because below 0.3 the input is mirrored as 0.3 − progress.
         */
        public int getAlpha() {
            final float progress = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return (int) ((1.0f - interpolator.getInterpolation(progress < 0.3 ? 0.3f - progress : progress)) * 200);
        }

        /**
         * With the default linear interpolator, initialRadius 0 and maxRadius 85, a ripple 750 ms
         * into a 1500 ms duration has radius 42.5.
         */
        public float getRadius() {
            final float progress = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return initialRadius + interpolator.getInterpolation(progress) * (maxRadius - initialRadius);
        }
    }

    private void addRipple() {
        final long now = System.currentTimeMillis();
        // Also throttles direct calls, so no two ripples start less than speed milliseconds apart.
        if (now - lastRippleTime >= speed) {
            Ripple ripple = new Ripple();
            ripples.add(ripple);
            invalidate();
            lastRippleTime = now;
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
}
