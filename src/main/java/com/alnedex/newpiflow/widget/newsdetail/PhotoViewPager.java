/*
 * A ViewPager for photo browsing whose intercept check cannot throw IllegalArgumentException. When
 * the base check throws, it declines to intercept, so the event stays with the child view for that
 * pass.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览的ViewPager。双指缩放时手指抬起，ViewPager按旧的手指序号取坐标会抛
 * IllegalArgumentException，这里吞掉这一次拦截判断。
 */
public class PhotoViewPager extends ViewPager {

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
