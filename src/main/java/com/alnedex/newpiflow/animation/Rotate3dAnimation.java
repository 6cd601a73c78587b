/*
 * Flips a view around the Y axis from fromDegrees to toDegrees while moving it along Z from depthZ
 * back to 0. The Camera is created in initialize, so applyTransformation relies on initialize
 * having run first.
 */
package com.alnedex.newpiflow.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 绕Y轴的3D翻转，同时沿Z轴从depthZ移回0。转轴取在父容器坐标(centerX, centerY)处：
 * offsetX、offsetY是视图在父容器中的位置，这样同一屏的卡片绕同一条轴翻入
 */
public class Rotate3dAnimation extends Animation {
	private final float mFromDegrees;
	private final float mToDegrees;
	private final float mCenterX;
	private final float mCenterY;
	private final float mDepthZ;
	private final float mOffsetX;
	private final float mOffsetY;
	private Camera mCamera;

	public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY,
			float depthZ, float offsetX, float offsetY) {
		mFromDegrees = fromDegrees;
		mToDegrees = toDegrees;
		mCenterX = centerX;
		mCenterY = centerY;
		mDepthZ = depthZ;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		mCamera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Linear in the interpolated time: going from 0 to 90, the angle at t=0.5 is 45 degrees.
		float degrees = mFromDegrees + (mToDegrees - mFromDegrees) * interpolatedTime;
		// 视图坐标中的转轴位置
		float pivotX = mCenterX - mOffsetX;
		float pivotY = mCenterY - mOffsetY;
		Matrix matrix = t.getMatrix();
		mCamera.save();
		// The depth shrinks to 0 at the end, so with depthZ 300 the view is 150 back halfway
		// through.
		mCamera.translate(0.0f, 0.0f, mDepthZ * (1.0f - interpolatedTime));
		mCamera.rotateY(degrees);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// The pre and post translations move the pivot to the origin and back; for example,
		// centerX 200 with offsetX 50 rotates about x=150 inside the view.
		matrix.preTranslate(-pivotX, -pivotY);
		matrix.postTranslate(pivotX, pivotY);
	}
}
