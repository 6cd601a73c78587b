/*
 * Pages are re-placed after every layout and every scroll change. Touch events pass through a swap
 * that also rescales by the view's aspect ratio, so a full-height drag counts as a full-width
 * drag.
 */
package com.alnedex.newpiflow.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的ViewPager：ViewPager照常横向排页，这里把每页平移到竖直方向上对应的位置，
 * 并把手指的横竖坐标互换交给ViewPager，上下滑即翻页。
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		placePages();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		placePages();
	}

	/**
	 * 横向离当前视口几页，就放到竖直方向上下几页
	 */
	private void placePages() {
		int width = getWidth();
		// Before the first layout the width is 0, and dividing by it below would break the
		// offsets.
		if (width == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View page = getChildAt(i);
			// Offset in whole pages. For example, width 1080, page left 2160 and scrollX 1080 give
			// 1, so the page is shifted back 1080 px left and moved one view height down.
			float pages = (float) (page.getLeft() - getScrollX()) / width;
			page.setTranslationX(-pages * width);
			page.setTranslationY(pages * getHeight());
		}
	}

	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Maps y across the height onto x across the width, and x onto y likewise. On a 1080x1920
		// view, a touch at (0, 960) becomes (540, 0). Applying the mapping twice gives back the
		// original point.
		ev.setLocation(ev.getY() / height * width, ev.getX() / width * height);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// 没拦截时事件还要交给子控件，换回原坐标
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
