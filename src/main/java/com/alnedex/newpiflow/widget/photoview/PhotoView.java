/*
 * An ImageView that hands zoom, drag and tap handling to a PhotoViewAttacher created in its
 * constructor. Each new drawable makes the attacher refit the image to the view.
 */
package com.alnedex.newpiflow.widget.photoview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可缩放的图片控件，缩放和单击由PhotoViewAttacher处理
 */
public class PhotoView extends ImageView {
	private PhotoViewAttacher attacher;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		attacher = new PhotoViewAttacher(this);
	}

	/**
	 * Forwards the listener to the attacher, which reports taps as fractions of the displayed
	 * image.
	 */
	public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener) {
		attacher.setOnPhotoTapListener(listener);
	}

	/**
	 * 图片总是由attacher居中适应控件(同FIT_CENTER)，控件本身始终按矩阵绘制
	 */
	@Override
	public void setScaleType(ScaleType scaleType) {
		// The requested type is dropped, so neither XML nor code can move the view off matrix
		// drawing.
		super.setScaleType(ScaleType.MATRIX);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// 父类构造时attacher还没有
		if (attacher != null) {
			attacher.update();
		}
	}
}
