/*
 * Extends Volley's ImageLoader so that listeners implementing the extended ImageListener also get
 * a progress call, and exposes the cache key Volley builds. get checks the listener's type: plain
 * listeners go straight to Volley, while extended ones are wrapped in an adapter that reports
 * progress and then forwards each callback unchanged.
 */
package com.alnedex.se.volley.toolbox;

import android.widget.ImageView.ScaleType;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * Volley的ImageLoader，加上加载进度回调和公开的缓存key
 */
public class ImageLoader extends com.android.volley.toolbox.ImageLoader {

	/**
	 * Receives the bitmap's byte count and a percentage; this loader only ever reports 100.
	 */
	public interface ImageListener extends com.android.volley.toolbox.ImageLoader.ImageListener {
		void onProgress(int size, int progress);
	}

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		super(queue, imageCache);
	}

	/**
	 * 带进度的监听：Volley不报下载中的进度，图片的字节到达时报一次100%（size为图片的字节数），再交给onResponse
	 */
	@Override
	public ImageContainer get(String requestUrl, final com.android.volley.toolbox.ImageLoader.ImageListener listener,
			int maxWidth, int maxHeight, ScaleType scaleType) {
		if (!(listener instanceof ImageListener)) {
			return super.get(requestUrl, listener, maxWidth, maxHeight, scaleType);
		}
		return super.get(requestUrl, new com.android.volley.toolbox.ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// Immediate responses come from the memory cache, or are Volley's first call with
				// a null bitmap, so progress fires only for a bitmap that arrives later.
				if (!isImmediate && null != response.getBitmap()) {
					((ImageListener) listener).onProgress(response.getBitmap().getByteCount(), 100);
				}
				// Forwarded in every case, after any progress call, so the listener sees 100%
				// before the bitmap.
				listener.onResponse(response, isImmediate);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onErrorResponse(error);
			}
		}, maxWidth, maxHeight, scaleType);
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
		// Uses Volley's key layout "#W<w>#H<h>#S<scale ordinal><url>" with CENTER_INSIDE, the
		// scale type Volley's shorter get overloads use; a request made with another scale type
		// gets a different key. The 12 is only a capacity hint.
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth).append("#H").append(maxHeight)
				.append("#S").append(ScaleType.CENTER_INSIDE.ordinal()).append(url).toString();
	}
}
