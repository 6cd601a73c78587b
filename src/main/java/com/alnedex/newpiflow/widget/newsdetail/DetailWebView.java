/*
 * A WebView for the H5 part of the detail page that turns JavaScript on as soon as it is built.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 详情页H5部分的WebView
 */
public class DetailWebView extends WebView {

	public DetailWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
	}
}
