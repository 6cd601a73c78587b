/*
 * Draws a ring of colored dots circling the center over a solid background. splashAndDisappear
 * then runs a one-shot transition that pulls the dots in during its first half and opens a growing
 * hole during its second half. Rotation starts the first time the view becomes visible before any
 * splash. The rotation duration is read when that animator is created, the splash duration when
 * splashAndDisappear runs, and colors and radii at each draw, so the setters must be called before
 * those moments. The splash animator reports start, progress fraction and end to the listener, and
 * it can remove the view from its parent at the end.
 */
package com.alnedex.newpiflow.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * 引导结束的过场：一圈彩色小圆绕中心转动；splashAndDisappear时小圆收拢到中心，
 * 再从中心开出一个越来越大的洞，露出下面的界面，结束时通知ISplashListener。
 */
public class SplashView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean removeFromParentOnEnd;
	private int backgroundColor;
	private int singleCircleColor;
	private int rotationRadius;
	private int circleRadius;
	private int rotationDuration;
	private int splashDuration;
	/**
	 * Empty by default, so no dots are drawn until colors are set.
	 */
	private int[] circleColors = new int[0];

	private ValueAnimator rotation;
	private float angle;
	/** 过场进度，-1为还没开始 */
	private float splash = -1;

	public interface ISplashListener {
		void onStart();

		void onUpdate(float completionFraction);

		void onEnd();
	}

	public SplashView(Context context) {
		super(context);
	}

	public void setRemoveFromParentOnEnd(boolean removeFromParentOnEnd) {
		this.removeFromParentOnEnd = removeFromParentOnEnd;
	}

	public void setSplashBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setSingleCircleColor(int color) {
		singleCircleColor = color;
	}

	public void setRotationRadius(int radius) {
		rotationRadius = radius;
	}

	public void setCircleRadius(int radius) {
		circleRadius = radius;
	}

	public void setRotationDuration(int duration) {
		rotationDuration = duration;
	}

	public void setSplashDuration(int duration) {
		splashDuration = duration;
	}

	public void setCircleColors(int[] colors) {
		circleColors = colors;
	}

	/**
	 * 显示出来就开始转
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// rotation == null limits this to one animator, and splash < 0 stops a new spin once the
		// splash has begun. Hiding the view does not stop a running rotation.
		if (visibility == VISIBLE && rotation == null && splash < 0) {
			rotation = ValueAnimator.ofFloat(0, 360);
			rotation.setDuration(rotationDuration);
			// Infinite repeat with a linear interpolator gives a constant speed: angle goes from 0
			// to 360 every rotationDuration ms.
			rotation.setRepeatCount(ValueAnimator.INFINITE);
			rotation.setInterpolator(new LinearInterpolator());
			rotation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					angle = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			rotation.start();
		}
	}

	public void splashAndDisappear(final ISplashListener listener) {
		if (rotation != null) {
			// Cancelling freezes angle where it was while the dots contract.
			rotation.cancel();
		}
		ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
		animator.setDuration(splashDuration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Storing a non-negative fraction also switches onDraw to splash drawing and
				// blocks onVisibilityChanged from starting a new spin.
				splash = animation.getAnimatedFraction();
				listener.onUpdate(splash);
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				listener.onStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// The view is detached before onEnd is called, so the listener already sees it
				// removed.
				if (removeFromParentOnEnd && getParent() != null) {
					((ViewGroup) getParent()).removeView(SplashView.this);
				}
				listener.onEnd();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.FILL);
		// Both the not-started value (-1) and the first half of the splash use the dot drawing.
		if (splash < 0.5f) {
			// 转圈；过场前半段小圆收拢到中心
			canvas.drawColor(backgroundColor);
			// For example, rotationRadius 100 at splash 0.25 gives radius 50, and at 0.5 the dots
			// meet at the center.
			float radius = splash < 0 ? rotationRadius : rotationRadius * (1 - splash * 2);
			for (int i = 0; i < circleColors.length; i++) {
				// Dots are spread evenly: with 4 colors they sit 90 degrees apart, all offset by
				// the current angle.
				double a = Math.toRadians(angle + 360f * i / circleColors.length);
				paint.setColor(circleColors[i]);
				canvas.drawCircle(cx + radius * (float) Math.cos(a), cy + radius * (float) Math.sin(a), circleRadius, paint);
			}
		} else {
			// 后半段：中心开洞越来越大，洞边一圈单色
			float diagonal = (float) Math.hypot(cx, cy);
			// diagonal is the center-to-corner distance, so the hole grows from 0 to cover the
			// whole view over the second half. For example, splash 0.75 gives a hole of half the
			// diagonal.
			float hole = diagonal * (splash - 0.5f) * 2;
			float ring = diagonal - hole;
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(ring);
			paint.setColor(backgroundColor);
			// A stroke ring wide centered at hole + ring/2 paints only the band from hole out to
			// diagonal, leaving the inside undrawn.
			canvas.drawCircle(cx, cy, hole + ring / 2, paint);
			// A thin single-color ring, circleRadius wide, is drawn on the hole's edge.
			paint.setStrokeWidth(circleRadius);
			paint.setColor(singleCircleColor);
			canvas.drawCircle(cx, cy, hole, paint);
		}
	}
}
