package com.alnedex.se.volley.toolbox;

import android.widget.ImageView.ScaleType;

import com.android.volley.RequestQueue;

/**
 * Volley的ImageLoader，加上加载进度回调和公开的缓存key
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	public interface ImageListener extends com.android.volley.toolbox.ImageLoader.ImageListener {
		void onProgress(int size, int progress);
	}

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	/**
	 * 与Volley get(url, listener)使用的缓存key相同
	 */
	public static String getCacheKey(String url) {
		return getCacheKey(url, 0, 0);
	}

	/**
	 * 与Volley get(url, listener, maxWidth, maxHeight)使用的缓存key相同
	 */
	public static String getCacheKey(String url, int maxWidth, int maxHeight) {
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H").append(maxHeight)
				.append("#S").append(ScaleType.CENTER_INSIDE.ordinal()).append(url).toString();
	}
}
