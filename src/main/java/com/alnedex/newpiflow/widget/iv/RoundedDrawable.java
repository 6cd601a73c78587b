/*
 * Paints a bitmap through a BitmapShader inside a rounded rectangle that fills the drawable
 * bounds. Bounds and scale-type changes recompute the shader matrix, while the corner radius and
 * corner mode only affect drawing. If the bitmap is already recycled when the drawable is built,
 * no shader is made.
 */
package com.alnedex.newpiflow.widget.iv;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 圆角位图。fourCorners为false时只圆上面两个角(卡片顶部的图片)。
 * 卡片移出信息流时位图被回收，之后才送到的图片或仍在用的同一位图都不再绘制
 */
public class RoundedDrawable extends Drawable {
	private final Bitmap bitmap;
	private final Paint paint;
	private final BitmapShader shader;
	private final Matrix matrix = new Matrix();
	private final RectF drawRect = new RectF();
	private float cornerRadius;
	private boolean fourCorners = true;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

	public RoundedDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		// No shader is built from a recycled bitmap; the paint then has none, and updateMatrix
		// skips the matrix work.
		shader = bitmap.isRecycled() ? null : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setShader(shader);
	}

	public static RoundedDrawable fromBitmap(Bitmap bitmap) {
		return bitmap == null ? null : new RoundedDrawable(bitmap);
	}

	public void setCornerRadius(float radius) {
		cornerRadius = radius;
		invalidateSelf();
	}

	public void setFourCorners(boolean fourCorners) {
		this.fourCorners = fourCorners;
		invalidateSelf();
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
		updateMatrix(getBounds());
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateMatrix(bounds);
	}

	/**
	 * CENTER_CROP等比放大铺满并居中裁剪，其余拉伸铺满
	 */
	private void updateMatrix(Rect bounds) {
		// drawRect follows the bounds even without a shader, so draw always has the current
		// rectangle.
		drawRect.set(bounds);
		if (shader == null) {
			return;
		}
		float bw = bitmap.getWidth(), bh = bitmap.getHeight();
		matrix.reset();
		if (scaleType == ImageView.ScaleType.CENTER_CROP) {
			// For example, a 200x100 bitmap in 100x100 bounds gives scale max(0.5, 1) = 1. The
			// image is 200 wide and shifted left by 50, so its middle 100 px show.
			float scale = Math.max(drawRect.width() / bw, drawRect.height() / bh);
			matrix.setScale(scale, scale);
			matrix.postTranslate(drawRect.left + (drawRect.width() - bw * scale) / 2,
					drawRect.top + (drawRect.height() - bh * scale) / 2);
		} else {
			// Any other scale type stretches each axis on its own; the same 200x100 bitmap in
			// 100x100 bounds scales x by 0.5 and y by 1.
			matrix.setScale(drawRect.width() / bw, drawRect.height() / bh);
			matrix.postTranslate(drawRect.left, drawRect.top);
		}
		shader.setLocalMatrix(matrix);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (bitmap.isRecycled()) {
			return;
		}
		canvas.drawRoundRect(drawRect, cornerRadius, cornerRadius, paint);
		// A plain rect over the bottom cornerRadius band, drawn with the same shader, squares the
		// lower corners. It is skipped when the rect is not taller than the radius.
		if (!fourCorners && drawRect.height() > cornerRadius) {
			// 下面两个角补成直角
			canvas.drawRect(drawRect.left, drawRect.bottom - cornerRadius, drawRect.right, drawRect.bottom, paint);
		}
	}

	@Override
	public int getIntrinsicWidth() {
		// The intrinsic size is the bitmap's pixel size.
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Rounded corners leave transparent pixels, so the drawable reports itself as translucent.
		return PixelFormat.TRANSLUCENT;
	}
}
