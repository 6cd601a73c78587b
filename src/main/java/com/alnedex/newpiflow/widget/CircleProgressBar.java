/*
 * Draws a ring sized to the view: a full dark-gray track with a white arc for progress on top,
 * starting at the top and sweeping clockwise. setProgress clamps the value, hides the view at 100
 * and redraws.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 图片加载进度圈：灰色圆环上画出白色的已加载部分，progress为0到100；到100时加载完成，进度圈隐藏
 */
public class CircleProgressBar extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int progress;

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setProgress(int progress) {
		// Clamping example: 130 becomes 100 and hides the view; -5 becomes 0.
		this.progress = Math.max(0, Math.min(100, progress));
		if (100 == this.progress) {
			setVisibility(GONE);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a tenth of the shorter side. The oval is inset by a full stroke so the
		// thick line stays inside the view; for example, 100x100 gives stroke 10 and an oval from
		// 10 to 90.
		float stroke = Math.min(getWidth(), getHeight()) / 10f;
		paint.setStrokeWidth(stroke);
		oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setColor(Color.DKGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		// -90 degrees is the top. The sweep is proportional, so progress 25 sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
	}
}
