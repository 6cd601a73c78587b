/*
 * Adds pinch, double-tap and drag zoom to an ImageView by taking over its touches and its image
 * matrix. Gestures change suppMatrix; applyMatrix then centres or clamps the result and draws base
 * followed by supp. update refits the base when the drawable or view size changes and drops any
 * user zoom. The parent cannot intercept during a drag until the image reaches an edge.
 */
package com.alnedex.newpiflow.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 给ImageView加上缩放：双指捏合、双击放大或还原，放大后可拖动，拖到左右边缘时交给外层ViewPager翻页。
 * 图片先居中适应控件(baseMatrix)，用户的缩放平移记在suppMatrix里。单击图片报给OnPhotoTapListener。
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	/**
	 * Scales count from the fitted image, and a double tap toggles between 1 and MID_SCALE.
	 */
	private static final float MID_SCALE = 2.0f;
	private static final float MAX_SCALE = 3.0f;

	private final ImageView imageView;
	/**
	 * The draw matrix is base then supp, rebuilt in getDisplayRect. values and displayRect are
	 * reused, so a returned rect is overwritten by the next call.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final RectF displayRect = new RectF();
	private final float[] values = new float[9];
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;
	private OnPhotoTapListener photoTapListener;

	public interface OnPhotoTapListener {
		/**
		 * x、y为点击处在图片上的位置比例，0到1
		 */
		void onPhotoTap(View view, float x, float y);
	}

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		scaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// 缩放限制在1到MAX_SCALE之间
				float scale = getScale();
				// At scale 2.8 a factor of 1.2 gives 3.36, which clamps to 3, so the zoom factor
				// becomes 3 / 2.8.
				float target = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
				zoom(target / scale, detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				// Below MID_SCALE the image zooms to 2 around the tap; otherwise it returns to 1,
				// for example from 2.5 by a factor of 0.4.
				zoom((scale < MID_SCALE ? MID_SCALE : 1f) / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (scaleDetector.isInProgress()) {
					return false;
				}
				suppMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				// 图片已到拖动方向的边缘，让外层翻页
				RectF rect = getDisplayRect();
				ViewParent parent = imageView.getParent();
				// After clamping, the parent may intercept again when the finger moves right with
				// the left edge showing, or moves left with the right edge showing.
				if (parent != null && rect != null
						&& ((distanceX < 0 && rect.left >= 0) || (distanceX > 0 && rect.right <= imageView.getWidth()))) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				RectF rect = getDisplayRect();
				if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
					// A tap 200 px into an 800 px wide display rect reports x = 0.25.
					photoTapListener.onPhotoTap(PhotoViewAttacher.this.imageView,
							(e.getX() - rect.left) / rect.width(), (e.getY() - rect.top) / rect.height());
					return true;
				}
				return false;
			}
		});
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (imageView.getDrawable() == null) {
			return false;
		}
		// Each new gesture bars the parent from intercepting, so a drag pans the image; onScroll
		// lifts the bar at an edge.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && imageView.getParent() != null) {
			imageView.getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(ev);
		gestureDetector.onTouchEvent(ev);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	/**
	 * 图片或控件大小变了：重新居中适应，缩放还原
	 */
	public void update() {
		Drawable d = imageView.getDrawable();
		suppMatrix.reset();
		baseMatrix.reset();
		if (d != null && d.getIntrinsicWidth() > 0 && imageView.getWidth() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, imageView.getWidth(), imageView.getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/**
	 * A value of 1 means fitted size, whatever scale the base applies.
	 */
	private float getScale() {
		suppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	private void zoom(float factor, float focusX, float focusY) {
		suppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	private RectF getDisplayRect() {
		Drawable d = imageView.getDrawable();
		if (d == null) {
			return null;
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		drawMatrix.mapRect(displayRect);
		return displayRect;
	}

	/**
	 * 比控件小的一边居中，比控件大的一边不留空白，然后画出
	 */
	private void applyMatrix() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			suppMatrix.postTranslate(offset(rect.left, rect.right, imageView.getWidth()),
					offset(rect.top, rect.bottom, imageView.getHeight()));
			// This second call only rebuilds drawMatrix from the corrected suppMatrix.
			getDisplayRect();
		}
		imageView.setImageMatrix(drawMatrix);
	}

	private static float offset(float start, float end, int size) {
		// With size 1000, an image at 100..700 moves by (1000 - 600) / 2 - 100 = 100 to sit at
		// 200..800. An image at 50..1550 moves by -50, and one at -600..900 moves by 100.
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}
}
