package com.baidu.roosdk.speech;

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
	private List<Ripple> ripples;
	private int centerX;
	private int centerY;
	private long lastSpawnTime;
	private float initialRadius;
	private float maxRadius;
	private float maxRadiusRate = 0.85f;
	private long duration = 1500;
	private int speed = 500;
	private boolean running;
	private boolean maxRadiusSet;
	private Interpolator interpolator;

	private class Ripple {
		private long startTime;

		public Ripple() {
			startTime = System.currentTimeMillis();
		}

		public int getAlpha() {
			float percent = (System.currentTimeMillis() - startTime) / 1.0f / duration;
			if (percent < 0.3) {
				percent = 0.3f - percent;
			}
			return (int) ((1 - interpolator.getInterpolation(percent)) * 200);
		}

		public float getRadius() {
			float percent = (System.currentTimeMillis() - startTime) / 1.0f / duration;
			return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
		}
	}

	private Runnable drawRunnable = new Runnable() {
		@Override
		public void run() {
			if (running) {
				spawnRipple();
				postDelayed(drawRunnable, speed);
			}
		}
	};

	public WaterWaveView(Context context) {
		this(context, null);
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ripples = new ArrayList<Ripple>();
		interpolator = new LinearInterpolator();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setStyle(Paint.Style.FILL);
	}

	public void setCenter(int x, int y) {
		centerX = x;
		centerY = y;
	}

	public void setStyle(Paint.Style style) {
		paint.setStyle(style);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (!maxRadiusSet) {
			maxRadius = Math.min(w, h) * maxRadiusRate / 2;
		}
	}

	public void setMaxRadiusRate(float maxRadiusRate) {
		this.maxRadiusRate = maxRadiusRate;
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	public void start() {
		if (!running) {
			running = true;
			drawRunnable.run();
		}
	}

	public void stop() {
		running = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Iterator<Ripple> ripplesIt = ripples.iterator();
		while (ripplesIt.hasNext()) {
			Ripple ripple = ripplesIt.next();
			if (System.currentTimeMillis() - ripple.startTime < duration) {
				paint.setAlpha(ripple.getAlpha());
				canvas.drawCircle(centerX, centerY, ripple.getRadius(), paint);
			} else {
				ripplesIt.remove();
			}
		}

		if (ripples.size() > 0) {
			postInvalidateDelayed(10);
		}
	}

	public void setInitialRadius(float radius) {
		this.initialRadius = radius;
	}

	public void setDuration(long millisecond) {
		this.duration = millisecond;
	}

	public void setMaxRadius(float maxRadius) {
		this.maxRadius = maxRadius;
		this.maxRadiusSet = true;
	}

	public void setSpeed(int speed) {
		this.speed = speed;
	}

	private void spawnRipple() {
		long now = System.currentTimeMillis();
		if (now - lastSpawnTime >= speed) {
			Ripple ripple = new Ripple();
			ripples.add(ripple);
			invalidate();

			lastSpawnTime = now;
		}
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
		if (this.interpolator == null) {
			this.interpolator = new LinearInterpolator();
		}
	}

}
