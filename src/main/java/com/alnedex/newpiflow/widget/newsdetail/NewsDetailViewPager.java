/*
 * A ViewPager for paging between detail pages, made in code from a context alone.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * 详情页左右翻页
 */
public class NewsDetailViewPager extends ViewPager {

	public NewsDetailViewPager(Context context) {
		super(context);
	}
}
