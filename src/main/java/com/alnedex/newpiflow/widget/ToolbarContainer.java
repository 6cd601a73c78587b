/*
 * Linear layout that inflates the detail toolbar into itself and slides itself down out of view or
 * back into place over 200 ms.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.alnedex.newpiflow.R;

/**
 * 详情页底部工具栏，滚动时隐藏和显示
 */
public class ToolbarContainer extends LinearLayout {

	/**
	 * The flag makes a repeated show or hide a no-op, so frequent scroll callbacks do not restart
	 * the animation.
	 */
	private boolean showing = true;

	public ToolbarContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.detail_toolbar, this);
	}

	public void show() {
		if (!showing) {
			showing = true;
			animate().translationY(0).setDuration(200).start();
		}
	}

	public void hide() {
		if (showing) {
			showing = false;
			// Translating by its own height moves it fully below its laid-out position.
			animate().translationY(getHeight()).setDuration(200).start();
		}
	}
}
