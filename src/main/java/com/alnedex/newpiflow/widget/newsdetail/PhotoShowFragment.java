/*
 * Shows one full-screen photo as a page of a PhotoShowActivity pager. After the activity exists,
 * the host supplies a shared image loader, bitmap cache and pager. The fragment then requests its
 * URL and paints the result into a zoomable view. A circular progress bar appears when there is no
 * network or when loading takes longer than 500 ms. In onDestroy the host cache entry for the URL
 * is removed and its bitmap recycled.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.PhotoShowActivity;
import com.alnedex.newpiflow.widget.CircleProgressBar;
import com.alnedex.newpiflow.widget.photoview.PhotoView;
import com.alnedex.newpiflow.widget.photoview.PhotoViewAttacher;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.android.volley.VolleyError;
import com.alnedex.se.volley.toolbox.ImageLoader;

import java.util.HashMap;

public class PhotoShowFragment extends Fragment implements PhotoShowActivity.OnPageChange {
	private static final String IMAGE_DATA_EXTRA = "extra_image_data";
	private static final String IMAGE_FROM = "image_from";
	private static final String IMAGE_INDEX = "image_index";
	private static final String IMAGE_TOTAL = "image_total";
	private static final String FRAGMENT_ID = "fragment_id";

	/**
	 * Read from the arguments in onCreate. It serves as the load URL and, through getCacheKey, as
	 * the cache key in onDestroy.
	 */
	private String mImageUrl;
	private CircleProgressBar circleBar;
	private PhotoView mImageView;
	private static final String IMAGE_MODE = "image_mode";
	private static final String IMAGE_ID = "image_id";
	private ImageLoader imageLoader;
	/**
	 * Bitmap cache owned by the host activity and shared by its pages, keyed by
	 * ImageLoader.getCacheKey of a URL.
	 */
	private HashMap<String, Bitmap> mapCache;

	private PhotoViewPager mViewPager;

	private static final String TYPECODE = "typeCode";

	public PhotoView getmImageView() {
		return mImageView;
	}

	/**
	 * onCreate reads back only the URL; the other values stay in the arguments bundle.
	 */
	public static PhotoShowFragment newInstance(String imageUrl, int mImageMode, int from, int meituId, int fragmentId, int typeCode) {
		final PhotoShowFragment f = new PhotoShowFragment();
		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		args.putInt(IMAGE_FROM, from);
		args.putInt(FRAGMENT_ID, fragmentId);
		args.putInt(IMAGE_ID, meituId);
		args.putInt(TYPECODE, typeCode);
		f.setArguments(args);
		return f;
	}

	public static PhotoShowFragment newInstance(String imageUrl, int from, int index, int total) {
		final PhotoShowFragment f = new PhotoShowFragment();

		final Bundle args = new Bundle();
		args.putString(IMAGE_DATA_EXTRA, imageUrl);
		args.putInt(IMAGE_FROM, from);
		args.putInt(IMAGE_INDEX, index);
		args.putInt(IMAGE_TOTAL, total);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the URL stays null and onDestroy skips the cache cleanup.
		mImageUrl = getArguments() != null ? getArguments().getString(IMAGE_DATA_EXTRA) : null;

		((PhotoShowActivity) getActivity()).setOnPageChange(this);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.photo_view, container, false);
		circleBar = (CircleProgressBar) v.findViewById(R.id.photo_show_circleProgressBar);
		mImageView = (PhotoView) v.findViewById(R.id.photo_show_newsDetailImageView);
		mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The progress circle is a centred square one eighth of the device width, 135 × 135 px on
		// a 1080 px screen.
		int cicleW = DeviceConfig.getDeviceWidth() / 8;
		LogTools.showLog("meitu", "progressBar cicleW：" + cicleW);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(cicleW, cicleW);
		param.addRule(RelativeLayout.CENTER_IN_PARENT);
		circleBar.setLayoutParams(param);
		LogTools.showLog("meitu", "1param.width：" + param.width + " 1param.height:" + param.height);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Loader, cache and pager come from the host, so nothing below runs when the fragment sits
		// in another activity.
		if (PhotoShowActivity.class.isInstance(getActivity())) {
			imageLoader = ((PhotoShowActivity) getActivity()).getImageLoader();
			mapCache = ((PhotoShowActivity) getActivity()).getCache();

			mViewPager = ((PhotoShowActivity) getActivity()).getmViewPager();
			mImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					// a tap closes the viewer when only one photo is shown
					if (mViewPager.getChildCount() == 1) {
						getActivity().finish();
					}

				}
			});

			// Offline, no request is made and the progress bar is shown at once.
			if (!NetWorkUtil.isNetworkAvailable(getActivity())) {
				circleBar.setVisibility(View.VISIBLE);
			} else {
				imageLoader.get(mImageUrl, new ImageLoader.ImageListener() {

					@Override
					public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
						// Responses without a bitmap are skipped, so loadSucess stays false and
						// the delayed check can still reveal the bar.
						if (response == null || response.getBitmap() == null) {
							return;
						}
						loadSucess = true;
						mImageView.setImageBitmap(response.getBitmap());

					}

					@Override
					public void onErrorResponse(VolleyError error) {
					}

					@Override
					public void onProgress(int size, int progress) {

						// Progress is drawn only while the bar is visible, so updates that arrive
						// before the delayed check shows it are dropped.
						if (circleBar.isShown()) {

							circleBar.setProgress(progress);
						}
						LogTools.showLog("abc", "onLoading mImageUrl:" + mImageUrl + " progress" + progress);
					}

				});

				// show the progress bar only if loading takes longer than 500 ms
				circleBar.postDelayed(new Runnable() {

					@Override
					public void run() {

						if (!loadSucess) {
							circleBar.setVisibility(View.VISIBLE);
						}

					}
				}, 500);

			}

		}
	}

	/**
	 * False until a bitmap has been painted. Read by the delayed runnable.
	 */
	private boolean loadSucess;

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (StringTools.isNotEmpty(mImageUrl)) {
			// Removing the entry before recycling stops the shared cache from handing this bitmap
			// to another page after it is recycled.
			Bitmap bitmap = mapCache.remove(ImageLoader.getCacheKey(mImageUrl));
			LogTools.showLog("meitu", "PhotoShowFragment onDestroy bitmap：" + bitmap);
			LogTools.showLog("meitu", "PhotoShowFragment onDestroy url：" + mImageUrl);

			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}

		}

		if (mImageView != null) {

			Drawable drawable = mImageView.getDrawable();

			LogTools.showLog("meitu", "PhotoShowFragment onDestroy drawable：" + drawable);
			if (drawable != null) {
				// Detaching the callback and clearing the image drops the view's hold on the old
				// drawable.
				drawable.setCallback(null);
			}

			mImageView.setImageDrawable(null);

		}
	}

	@Override
	public void onPageChangeListener(int page) {

	}

}
