/*
 * Shows news images full screen, one PhotoShowFragment per URL, starting at the index given in the
 * intent. The activity owns one Volley request queue and an ImageLoader backed by a plain HashMap
 * keyed by URL. Pages reach both through getImageLoader and getCache. Page changes are forwarded
 * to a single OnPageChange listener that a page can register.
 */
package com.alnedex.newpiflow.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.widget.newsdetail.PhotoShowFragment;
import com.alnedex.newpiflow.widget.newsdetail.PhotoViewPager;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 新闻图片浏览：一页一张图(PhotoShowFragment)，从点中的那张开始。
 * 页面共用这里的ImageLoader和图片缓存，页面销毁时自己从缓存中移除并回收图片。
 */
public class PhotoShowActivity extends FragmentActivity {
	/** 图片地址列表 ArrayList<String> */
	public static final String KEY_IMAGES = "extra_image_data";
	/** 点中的图片序号 */
	public static final String KEY_INDEX = "image_index";
	/** 来源，原样交给每一页 */
	public static final String KEY_FROM = "image_from";

	private PhotoViewPager mViewPager;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	/**
	 * Map from URL to bitmap with no size limit; it grows with every loaded URL until something
	 * removes entries.
	 */
	private final HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private OnPageChange onPageChange;

	public interface OnPageChange {
		void onPageChangeListener(int page);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but still before setContentView, which is when the window
		// requires it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.photo_show);
		Intent intent = getIntent();
		// The list must be non-null, because the adapter calls size and get on it.
		final ArrayList<String> images = intent.getStringArrayListExtra(KEY_IMAGES);
		final int from = intent.getIntExtra(KEY_FROM, 0);

		// Each activity creates its own queue, and onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});

		mViewPager = (PhotoViewPager) findViewById(R.id.photo_show_viewpager);
		// 离开的页面被销毁，其图片随之回收
		mViewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Each page gets its URL, the source, its own position and the total, for example
				// position 2 of 5.
				return PhotoShowFragment.newInstance(images.get(position), from, position, images.size());
			}

			@Override
			public int getCount() {
				return images.size();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Only one listener is kept; setting another replaces it.
				if (onPageChange != null) {
					onPageChange.onPageChangeListener(position);
				}
			}
		});
		// A missing index starts at 0; the adapter must be set first so that the item exists.
		mViewPager.setCurrentItem(intent.getIntExtra(KEY_INDEX, 0));
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public HashMap<String, Bitmap> getCache() {
		return cache;
	}

	public PhotoViewPager getmViewPager() {
		return mViewPager;
	}

	public void setOnPageChange(OnPageChange onPageChange) {
		this.onPageChange = onPageChange;
	}

	@Override
	protected void onDestroy() {
		// Stopping the queue halts pending image requests before the activity is destroyed.
		requestQueue.stop();
		super.onDestroy();
	}
}
