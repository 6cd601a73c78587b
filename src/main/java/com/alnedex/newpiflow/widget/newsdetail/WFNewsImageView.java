/*
 * An ImageView that stores a display width set by its caller. The view never reads the width
 * itself; image-loading code reads it through getIvWidth.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 详情页图片，ivWidth为显示宽度，用于按需加载图片
 */
public class WFNewsImageView extends ImageView {

	/**
	 * Stays zero until setIvWidth is called.
	 */
	private int ivWidth;

	public WFNewsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getIvWidth() {
		return ivWidth;
	}

	public void setIvWidth(int ivWidth) {
		this.ivWidth = ivWidth;
	}
}
