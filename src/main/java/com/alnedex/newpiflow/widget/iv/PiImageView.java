/*
 * ImageView whose setImageBitmap wraps the bitmap in a RoundedDrawable. The drawable uses the
 * info_drawable_radius dimension together with the view's current corner mode and scale type.
 */
package com.alnedex.newpiflow.widget.iv;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.alnedex.newpiflow.R;

/**
 * 以圆角显示位图的ImageView
 */
public class PiImageView extends ImageView {
	/**
	 * By default all four corners are rounded.
	 */
	private boolean fourCorners = true;

	public PiImageView(Context context) {
		super(context);
	}

	public PiImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * true圆四个角，false只圆上面两个角；对之后设置的位图生效
	 */
	public void setFourCorners(boolean fourCorners) {
		this.fourCorners = fourCorners;
	}

	/** 图片是否已加载成功；这里不需要记下 */
	public void setLoadBitmapOk(boolean loadBitmapOk) {
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap gives a null drawable, which clears the image.
		RoundedDrawable drawable = RoundedDrawable.fromBitmap(bm);
		if (drawable != null) {
			drawable.setCornerRadius(getResources().getDimensionPixelSize(R.dimen.info_drawable_radius));
			drawable.setFourCorners(fourCorners);
			// The scale type is copied at this moment; a later setScaleType on the view does not
			// reach this drawable.
			drawable.setScaleType(getScaleType());
		}
		setImageDrawable(drawable);
	}
}
