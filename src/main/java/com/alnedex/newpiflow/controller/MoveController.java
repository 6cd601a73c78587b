/*
 * Turns a rightward swipe that starts at the left edge into dragging a view and then finishing the
 * activity. MoveToRightAndFinish is fed every touch event and keeps a small state machine. A press
 * within 25 px of the edge arms the drag at once, and one between 25 and 35 px arms it only if the
 * first movement is mostly horizontal. On release the view either slides off to the right and the
 * activity finishes, or it slides back.
 */
package com.alnedex.newpiflow.controller;

import android.animation.Animator;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

public class MoveController {
	public static final String TAG = "MoveController";
	/**
	 * Touch states: DEFAULT ignores moves, CHECK_IF_CAN_MOVE waits for the first motion's
	 * direction, CAN_MOVE_OUT drags the view, and OTHER blocks dragging until the next press.
	 */
	private static final int DEFAULT = 0;
	private static final int CHECK_IF_CAN_MOVE = 1;
	private static final int CAN_MOVE_OUT = 2;
	private static final int OTHER = 3;
	private float velocityX;
	private float oldX;
	private int mWidth;
	private float oldY;
	private int state = DEFAULT;
	private VelocityTracker mVelocityTracker;

	/**
	 * Widths of 100 or less fall back to 1000; the width is both the slide-out distance and the
	 * base of the 30% threshold.
	 */
	public MoveController(int width) {
		if (width > 100) {
			mWidth = width;
		} else {
			mWidth = 1000;
		}
	}

	/**
	 * @param view
	 *            view that follows the swipe
	 * @param act
	 *            activity finished once the view is moved out
	 * @param ev
	 *            touch event
	 * @return consume or not
	 */
	public boolean MoveToRightAndFinish(final View view, final Activity act, MotionEvent ev) {
		if (view == null || act == null) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.animate().cancel();
			oldX = x;
			oldY = y;
			if (x < 25.0F) {
				state = CAN_MOVE_OUT;
				return true;
			} else
				if (x < 35.0F) {
				state = CHECK_IF_CAN_MOVE;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.computeCurrentVelocity(1000);
			velocityX = mVelocityTracker.getXVelocity();
			// Velocity is in pixels per second. With a width of 1080, the view leaves after a drag
			// of more than 324 px or a fling faster than 2000 px/s.
			if (state == CAN_MOVE_OUT && (x - oldX > mWidth * .3 || velocityX > 2000.0F)) {
				view.animate().setListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						act.finish();
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				}).translationX(mWidth).setDuration(200).start();
			} else {
				view.animate().translationX(0).setDuration(200).start();
			}
			state = DEFAULT;
			// The tracker is recycled after each gesture and obtained again on the next event.
			releaseVelocityTracker();
			break;
		case MotionEvent.ACTION_MOVE:
			switch (state) {
			case DEFAULT:
				break;
			case CHECK_IF_CAN_MOVE:
				// start moving only when the swipe is steeper than 60 degrees towards the right
				if (x > oldX && y != oldY && Math.abs(x - oldX) / Math.abs(y - oldY) > Math.tan(Math.PI / 3)) {
					move(view, x);
					state = CAN_MOVE_OUT;
					return true;
				} else
					if (y != oldY) {
					state = OTHER;
				}
				break;
			case CAN_MOVE_OUT:
				move(view, x);
				return true;
			default:
				break;
			}
		}
		return false;
	}

	private void move(final View view, float x) {
		mVelocityTracker.computeCurrentVelocity(1000, 1000);
		// Positions left of the press point are ignored, so the view never moves left of where it
		// started.
		if (x >= oldX) {
			view.setTranslationX(x - oldX);
		}
	}

	private void releaseVelocityTracker() {
		if (mVelocityTracker != null) {
			mVelocityTracker.clear();
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}
}
