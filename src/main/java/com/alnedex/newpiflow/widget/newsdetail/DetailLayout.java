/*
 * One page of the news detail pager. changeByInfo shows the title and top image, then calls
 * loadData. showDetail builds the body from the response: text entries become TextViews, image
 * runs become groups of up to eight, ad entries become DetailBottomAd views, and the H5,
 * recommendations and hot comments follow. page.selfShowing marks the pager's current page and
 * gates the comment fetch and reading-time counting; onPageSelected flips it and submits the time
 * when the page is left. initMember and setScrollView must run before changeByInfo, because
 * loading uses infoManager and the scroll view unchecked. recyleMemory frees bitmaps, ads and the
 * WebView, and it nulls info so a later detail response is dropped.
 */
package com.alnedex.newpiflow.widget.newsdetail;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.activity.PhotoShowActivity;
import com.alnedex.newpiflow.biz.NewsDetailSettingBiz;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.biz.UpdateDetailDurationBiz;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.newpiflow.widget.BottomNoNetHintView;
import com.alnedex.newpiflow.widget.ToolbarContainer;
import com.alnedex.newpiflow.widget.comment.HotCommentView;
import com.alnedex.newpiflow.widget.other.DetailMoreSettingDialog;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.config.Result;
import com.alnedex.se.model.DetailDuration;
import com.alnedex.se.model.FlowNewsDetail;
import com.alnedex.se.model.FlowNewsType;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.Recommend;
import com.alnedex.se.model.account.Comment;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;
import com.alnedex.se.tools.Tools;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.VolleyError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页的一页：顶部图片和标题，正文（文字、图片组），H5部分，app广告，相关推荐，热门评论。
 * 页面切换、阅读时长、字号和主题由NewsDetailActivity通知
 */
public class DetailLayout extends RelativeLayout implements DetailScrollView.MoveUpCallBack,
		DetailMoreSettingDialog.MoreSettingTypeChange, DetailH5Webview.DetailH5Callback, View.OnClickListener {

	private static final String TAG = "DetailLayout";
	/** 负反馈状态，同FirstCollectionPopupWindow */
	private static final int UNLICK = 1;

	private Context mContext;
	private ImageLoader imageLoader;
	/**
	 * Shared bitmap cache keyed by ImageLoader cache keys; recyleMemory removes and recycles this
	 * page's entries.
	 */
	private HashMap<String, Bitmap> cache;
	private PiflowInfoManager infoManager;
	private NewsDetailSettingBiz settingBiz;
	/**
	 * This page's index in the pager, compared with the selected index.
	 */
	private int position;

	private FlowNewsinfo info;
	private int fromWhere;
	private int fontSize;
	private int theme;
	private boolean isNoLick;
	private boolean isCollect;

	private DetailScrollView scrollView;
	private ToolbarContainer toolbarContainer;
	private TextView collectTv;
	private CollectIconGroup collectIconGroup;

	private WFNewsImageView mIv;
	private LinearLayout mDetailTitleWhenNoImageLayout;
	private boolean hasImage;
	private TextView titleTv;
	private TextView srcTv;
	private LinearLayout contentLy;
	private FrameLayout h5Ly;
	private DetailH5Webview h5Webview;
	private LinearLayout adLy;
	private LinearLayout recommendLy;
	private HotCommentView hotCommentView;
	private BottomLoadingHintView mBottomLoadingHintView;
	private BottomNoNetHintView mBottomNoNetHintView;

	/** 详情页的页面逻辑（内容淡入等）沿用BaseNewsFragment，selfShowing表示本页是当前页 */
	private final BaseNewsFragment page = new BaseNewsFragment() {
		// Calls from the base page's logic to loadData are routed back to this layout.
		@Override
		public void loadData() {
			DetailLayout.this.loadData();
		}
	};

	/**
	 * loading and loaded stop duplicate detail requests; loadFailed lets an upward pull retry.
	 */
	private boolean loading;
	private boolean loaded;
	private boolean loadFailed;
	/**
	 * commentLoading and commentLoaded play the same role for the hot comment request.
	 */
	private boolean commentLoading;
	private boolean commentLoaded;
	private List<Comment> hotComments;
	/**
	 * The read report goes out at most once per layout instance.
	 */
	private boolean flowReadSent;
	private boolean showToolBarOnscrolling;

	private final ArrayList<TextView> textViews = new ArrayList<TextView>();
	private final ArrayList<WFNewsImageView> imageViews = new ArrayList<WFNewsImageView>();
	private final ArrayList<GetDetailViewImages> imageGroups = new ArrayList<GetDetailViewImages>();
	private final ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Cache keys of every image this page requested, the top image included, for recyleMemory.
	 */
	private final ArrayList<String> cacheKeys = new ArrayList<String>();
	private final ArrayList<DetailBottomAd> ads = new ArrayList<DetailBottomAd>();
	/**
	 * Raw JSON of the app-download ads, in the same order those ads appear in ads, so checkAdState
	 * can pair them by a running index.
	 */
	private final ArrayList<JSONObject> appAds = new ArrayList<JSONObject>();

	/** 阅读时长：开始计时的时间（0为未计时），累计毫秒，触摸次数 */
	private long durationStart;
	private long duration;
	private int touchCount;

	public DetailLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.detail_layout, this);
		mIv = (WFNewsImageView) findViewById(R.id.detail_top_iv);
		mDetailTitleWhenNoImageLayout = (LinearLayout) findViewById(R.id.detail_title_ly);
		titleTv = (TextView) findViewById(R.id.detail_title_tv);
		srcTv = (TextView) findViewById(R.id.detail_src_tv);
		contentLy = (LinearLayout) findViewById(R.id.detail_content_ly);
		h5Ly = (FrameLayout) findViewById(R.id.detail_h5_ly);
		adLy = (LinearLayout) findViewById(R.id.detail_ad_ly);
		recommendLy = (LinearLayout) findViewById(R.id.detail_recommend_ly);
		hotCommentView = (HotCommentView) findViewById(R.id.detail_hot_comment);
		mBottomLoadingHintView = (BottomLoadingHintView) findViewById(R.id.detail_bottom_loading);
		mBottomNoNetHintView = (BottomNoNetHintView) findViewById(R.id.detail_bottom_nonet);
		// The top image is sized to the device width, which loadImage uses for the request size
		// and the cache key.
		mIv.setIvWidth(DeviceConfig.getDeviceWidth());
	}

	public void initMember(ImageLoader imageLoader, HashMap<String, Bitmap> cache, PiflowInfoManager infoManager,
			NewsDetailSettingBiz settingBiz, int position, int currentItem) {
		this.imageLoader = imageLoader;
		this.cache = cache;
		this.infoManager = infoManager;
		this.settingBiz = settingBiz;
		this.position = position;
		// selfShowing starts true only for the page at the pager's current item.
		page.selfShowing = position == currentItem;
		// The theme comes from the saved setting, defaulting to 0 (day).
		theme = Tools.getInformain("theme", 0, mContext);
	}

	public void setIsNoLick(boolean isNoLick) {
		this.isNoLick = isNoLick;
	}

	/** 用户点开的那一条 */
	public void setClick(boolean isClick) {
		if (isClick) {
			page.selfShowing = true;
		}
	}

	public void setScrollView(DetailScrollView scrollView) {
		this.scrollView = scrollView;
		scrollView.setmMoveUpCallBack(this);
		// Pull-up stays disabled until a load fails.
		scrollView.setCanMoveUp(false);
	}

	public void setToolbarContainer(ToolbarContainer toolbarContainer) {
		this.toolbarContainer = toolbarContainer;
		// collectIconGroup exists only after this call; setStyleSkin reaches setCollectIcon only
		// when toolbarContainer is set.
		collectIconGroup = new CollectIconGroup(mContext);
		collectTv = (TextView) toolbarContainer.findViewById(R.id.detail_toolbar_collect);
		collectTv.setOnClickListener(this);
		toolbarContainer.findViewById(R.id.detail_toolbar_back).setOnClickListener(this);
		toolbarContainer.findViewById(R.id.detail_toolbar_setting).setOnClickListener(this);
		toolbarContainer.findViewById(R.id.detail_toolbar_more).setOnClickListener(this);
	}

	/**
	 * 设置这一页的新闻，显示标题和顶部图片，随后加载详情
	 */
	public void changeByInfo(FlowNewsinfo info, int fromWhere, int fontSize) {
		this.info = info;
		this.fromWhere = fromWhere;
		this.fontSize = fontSize;
		isCollect = CollectionDataPool.getInstance(mContext).isCollect(info.getId());
		titleTv.setText(info.getTitle());
		srcTv.setText(info.getSrc() + "  " + info.getTime());
		// A missing imgs object and an empty URL both count as no image.
		String imgUrl = info.getImgs() != null ? info.getImgs().getUrl() : null;
		hasImage = StringTools.isNotEmpty(imgUrl);
		scrollView.setmHasImage(hasImage);
		if (hasImage) {
			// With a top image, the title block gets a translucent black background.
			mDetailTitleWhenNoImageLayout.setBackgroundColor(Color.parseColor("#66000000"));
			loadImage(mIv, imgUrl);
		}
		// Font size and skin are applied here for the title, and again in showDetail for body
		// views added later.
		onFontSizeChangeListener(fontSize);
		setStyleSkin(theme);
		loadData();
	}

	/**
	 * 加载详情，已加载或正在加载时不重复（H5部分加载完成时也会调到这里）
	 */
	@Override
	public void loadData() {
		// info is null before changeByInfo and after recyleMemory.
		if (info == null || loading || loaded) {
			return;
		}
		// The content is hidden before the network check, so the failure path has to show it
		// again, which onLoadFail does.
		scrollView.setContentShow(false);
		mBottomLoadingHintView.setVisibility(View.VISIBLE);
		if (!NetWorkUtil.isNetworkAvailable(mContext)) {
			onLoadFail();
			return;
		}
		// loading is set only after the network check, so a no-network failure never leaves it
		// true.
		loading = true;
		mBottomLoadingHintView.setLoadingState();
		infoManager.getFlowinfoDetail(new DownloadCallback<FlowNewsDetail>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String speed, long download, int progress) {
			}

			@Override
			public void onSuccess(FlowNewsDetail detail) {
				loading = false;
				// A response arriving after recyleMemory finds info null and is dropped.
				if (info != null) {
					showDetail(detail);
				}
			}

			@Override
			public void onFailure(String strMsg) {
				LogTools.showLog(TAG, "detail onFailure:" + strMsg);
				loading = false;
				onLoadFail();
			}
		}, info.getId(), 0, String.valueOf(fromWhere));
	}

	/** 加载失败：显示提示，点击或上滑页面重新加载 */
	private void onLoadFail() {
		loadFailed = true;
		mBottomLoadingHintView.setDefaultState();
		scrollView.setContentShow(true);
		// With pull-up enabled, onMoveUpCallBack retries the load while loadFailed is true.
		scrollView.setCanMoveUp(true);
	}

	private void showDetail(FlowNewsDetail detail) {
		loaded = true;
		loadFailed = false;
		scrollView.setCanMoveUp(false);
		scrollView.setContentShow(true);
		scrollView.setEnableScroll(true);

		ArrayList<FlowNewsType> types = detail.getNewsTypeList();
		for (int i = 0; i < types.size(); i++) {
			FlowNewsType type = types.get(i);
			if (FlowNewsType.TYPE_IMAGE == type.getType()) {
				// 连续的图片放在一组
				int end = i;
				// Extends end to the last index of this run of images.
				while (end + 1 < types.size() && FlowNewsType.TYPE_IMAGE == types.get(end + 1).getType()) {
					end++;
				}
				// At most 8 images go in a group. For images at 0 to 9, the first group is 0 to 7;
				// i becomes 7, the loop moves it to 8, and the second group is 8 to 9.
				addImages(types.subList(i, Math.min(end + 1, i + 8)));
				i = Math.min(end, i + 7);
			} else if (FlowNewsType.TYPE_AD == type.getType()) {
				addAd(type.getAd(), detail.isManyAd());
			} else {
				// Any type other than image or ad is shown as text. Inflating against contentLy
				// without attaching gives the view contentLy's layout params.
				TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.detail_text, contentLy, false);
				tv.setText(type.getTxt());
				contentLy.addView(tv);
				textViews.add(tv);
			}
		}
		if (StringTools.isNotEmpty(detail.getHurl())) {
			// The H5 view learns whether this page is current at creation; onPageSelected keeps it
			// updated afterwards.
			h5Webview = new DetailH5Webview(mContext, detail.getHurl(), null, null, 0, null);
			h5Webview.setDetailH5Callback(this);
			h5Webview.setSelfShowing(page.selfShowing);
			h5Ly.addView(h5Webview);
			h5Ly.setVisibility(View.VISIBLE);
			h5Webview.webviewloaddata();
		}
		// The ad scroll container is shown only when at least one ad was added.
		if (ads.size() > 0) {
			findViewById(R.id.detail_ad_sv).setVisibility(View.VISIBLE);
		}
		addRecommends(detail.getRecommendList());
		onFontSizeChangeListener(fontSize);
		setStyleSkin(theme);
		page.showContent(contentLy);

		// When comments are enabled the loading hint stays for the comment fetch; otherwise it is
		// hidden.
		if (1 == detail.getIscomm()) {
			hotCommentView.setInfo(info.getId(), info.getTitle(), info.getSrc(), info.getTime(), detail.getCommNum());
			hotCommentView.setVisibility(View.VISIBLE);
		} else {
			mBottomLoadingHintView.setVisibility(View.GONE);
		}
		// A page loaded while off-screen waits for onPageSelected to start timing and comments.
		if (page.selfShowing) {
			onShowing();
		}
	}

	private void addImages(List<FlowNewsType> images) {
		GetDetailViewImages group = new GetDetailViewImages(images.size(), mContext);
		imageGroups.add(group);
		contentLy.addView(group.getView());
		ArrayList<WFNewsImageView> views = group.getImageViews();
		for (int i = 0; i < views.size(); i++) {
			final WFNewsImageView iv = views.get(i);
			String url = images.get(i).getImg().getUrl();
			// The index counts across all groups, so the viewer opens at the tapped image among
			// every body image. The top image is not in imageUrls.
			final int index = imageUrls.size();
			imageUrls.add(url);
			imageViews.add(iv);
			iv.setBackgroundResource(SkinBiz.getInstance(mContext).detail_small_images_bg_id);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showPhotoView(index);
				}
			});
			loadImage(iv, url);
		}
	}

	private void loadImage(final WFNewsImageView iv, String url) {
		// The same URL and width build the cache key and the request, so recyleMemory can find the
		// bitmap later.
		int width = iv.getIvWidth() > 0 ? iv.getIvWidth() : DeviceConfig.getDeviceWidth();
		cacheKeys.add(ImageLoader.getCacheKey(url, width, 0));
		imageLoader.get(url, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// A null or already recycled bitmap is not set on the view.
				if (response.getBitmap() != null && !response.getBitmap().isRecycled()) {
					iv.setImageBitmap(response.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				iv.setBackgroundResource(SkinBiz.getInstance(mContext).detail_small_images_error_bg_id);
			}

			@Override
			public void onProgress(int size, int progress) {
			}
		}, width, 0);
	}

	/** 打开看图 */
	private void showPhotoView(int index) {
		Intent intent = new Intent(mContext, PhotoShowActivity.class);
		intent.putStringArrayListExtra(PhotoShowActivity.KEY_IMAGES, imageUrls);
		intent.putExtra(PhotoShowActivity.KEY_INDEX, index);
		intent.putExtra(PhotoShowActivity.KEY_FROM, fromWhere);
		mContext.startActivity(intent);
	}

	private void addAd(JSONObject ad, boolean manyAd) {
		SkinBiz skinBiz = SkinBiz.getInstance(mContext);
		int type = ad.optInt("adtype");
		// With several ads, every ad after the first gets a margin.
		boolean hasMargin = manyAd && ads.size() > 0;
		DetailBottomAd adView;
		if (DetailBottomAd.APPDOWNLOAD == type) {
			// App-download ads also get the current install state, the apk URL and the package
			// name, and their JSON is kept in appAds.
			adView = new DetailBottomAd(mContext, type, hasMargin, ad.optString("name"), ad.optString("title"), appState(ad),
					info.getId(), ad.optString("adid"), ad.optString("apk"), ad.optString("cls"), ad.optString("pkg"), skinBiz, manyAd);
			appAds.add(ad);
		} else {
			adView = new DetailBottomAd(mContext, type, hasMargin, ad.optString("name"), ad.optString("title"), ad.optString("info"),
					info.getId(), ad.optString("adid"), skinBiz, manyAd);
		}
		adView.setPiflowInfoManager(infoManager);
		adView.setOnNoNetCallBack(new DetailBottomAd.NoNetCallBack() {

			@Override
			public void onNoNetCallBack() {
				showBottomNoNetHintView();
			}

			@Override
			public void onHasNetCallBack() {
				hideBottomNoNetHintView();
			}
		});
		ads.add(adView);
		adLy.addView(adView);
	}

	/** app广告的状态：已安装、已下载（appCache下有apk）或未下载 */
	private BaseNewsFragment.AppState appState(JSONObject ad) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// reaching the return means installed.
			mContext.getPackageManager().getPackageInfo(ad.optString("pkg"), 0);
			return BaseNewsFragment.AppState.HAS_INSTALL;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String apk = ad.optString("apk");
		// Downloaded means a regular file named after the apk URL's file name exists in the
		// appCache directory.
		if (StringTools.isNotEmpty(apk) && new File(BitmapCommonUtils.getDiskCacheDir(mContext, "appCache" + File.separator)
				+ StringTools.getFileNameFromUrl(apk)).isFile()) {
			return BaseNewsFragment.AppState.FINISH_DOWNLOAD;
		}
		return BaseNewsFragment.AppState.NOT_DOWNLOADED;
	}

	/** 回到页面时刷新app广告的状态 */
	public void checkAdState() {
		int i = 0;
		for (DetailBottomAd ad : ads) {
			// i advances only on app ads, matching the order of appAds.
			if (DetailBottomAd.APPDOWNLOAD == ad.getType()) {
				ad.chageUi(appState(appAds.get(i++)), theme);
			}
		}
	}

	private void addRecommends(ArrayList<Recommend> recommends) {
		if (recommends == null || recommends.isEmpty()) {
			return;
		}
		for (final Recommend recommend : recommends) {
			TextView tv = (TextView) LayoutInflater.from(mContext).inflate(R.layout.detail_text, recommendLy, false);
			// Title and source go on two lines of one text view.
			tv.setText(recommend.getTitle() + "\n" + recommend.getSrc());
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openRecommend(recommend);
				}
			});
			recommendLy.addView(tv);
			textViews.add(tv);
		}
		page.showRecomView(recommendLy);
	}

	private void openRecommend(Recommend recommend) {
		// Builds a minimal JSON feed item so FlowNewsinfo.parse can create the info for a new
		// detail page; a JSON error cancels the opening.
		JSONObject object = new JSONObject();
		try {
			object.put("id", recommend.getId());
			object.put("title", recommend.getTitle());
			object.put("src", recommend.getSrc());
			object.put("imgurl", recommend.getImgurl());
			object.put("type", recommend.getType());
			object.put("action", recommend.getAction());
		} catch (JSONException e) {
			return;
		}
		Intent intent = new Intent(mContext, NewsDetailActivity.class);
		intent.putExtra("from_where", NewsDetailActivity.FROM_RECOMMEND);
		intent.putExtra("currentInfo", FlowNewsinfo.parse(object, System.currentTimeMillis()));
		intent.putExtra("mode", theme);
		intent.putExtra("apper", CollectionActivity.apperIds);
		mContext.startActivity(intent);
	}

	/**
	 * 热门评论只给当前页取：CommentBiz只保存最近一次请求的回调
	 */
	private void loadHotComments() {
		// The fetch runs only when none is running or done, only for the current page, and only
		// when the comment section is visible, which needs iscomm == 1.
		if (commentLoading || commentLoaded || !page.selfShowing || hotCommentView.getVisibility() != View.VISIBLE) {
			return;
		}
		commentLoading = true;
		mBottomLoadingHintView.setLoadingState();
		infoManager.getHotComments(info.getId(), info.getType(), new DownloadCallback<List<Comment>>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String speed, long download, int progress) {
			}

			@Override
			public void onSuccess(List<Comment> comments) {
				commentLoading = false;
				// commentLoaded is set only on success, so after a failure, reaching the bottom or
				// coming back to the page tries again.
				commentLoaded = true;
				hotComments = comments;
				hotCommentView.setMode(theme);
				hotCommentView.setContent(comments);
				mBottomLoadingHintView.setNoMoreData();
			}

			@Override
			public void onFailure(String strMsg) {
				commentLoading = false;
				hotCommentView.loadFail();
				mBottomLoadingHintView.setDefaultState();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_toolbar_back:
			((NewsDetailActivity) mContext).finish();
			break;
		case R.id.detail_toolbar_collect:
			if (info == null) {
				break;
			}
			// Type 4 cannot be collected; the tap only shows a toast.
			if (info.getType() == 4) {
				ToastTools.showToast(mContext, R.string.comm_enable_collect);
			} else {
				collectFavorite(!isCollect);
				// collectFavorite has just stored the new state, so the toast matches it.
				ToastTools.showToast(mContext, isCollect ? R.string.comm_collect_success : R.string.comm_collect_cancel);
			}
			break;
		case R.id.detail_toolbar_setting:
			PopupWindow settingPopupWindow = settingBiz.getmSettingPopupWindow();
			if (settingPopupWindow != null) {
				// The popup sits at the bottom right, lifted by the toolbar's height.
				settingPopupWindow.showAtLocation(this, Gravity.BOTTOM | Gravity.RIGHT, 0, toolbarContainer.getHeight());
			}
			break;
		case R.id.detail_toolbar_more:
			if (info != null) {
				// This layout is the dialog's callback, receiving the theme, size, dislike,
				// collect and report methods below.
				new DetailMoreSettingDialog.Builder(mContext, info.getId(), info.getType(), infoManager, fontSize, theme,
						isNoLick, isCollect, this).create().show();
			}
			break;
		default:
			break;
		}
	}

	// ---------- 更多设置的回调 ----------

	@Override
	public void changeTheme(int theme) {
		NewsDetailActivity activity = (NewsDetailActivity) mContext;
		SkinBiz skinBiz = SkinBiz.getInstance(mContext);
		// The pager background is set here, and the activity applies the skin to its pages.
		activity.getNewsViewPager().setBackgroundColor(theme == 0 ? skinBiz.detail_background_day : skinBiz.detail_background_night);
		activity.setStyleSkin(theme);
	}

	@Override
	public void changeTextSize(int size) {
		// The size is saved in the settings, then the activity applies it.
		settingBiz.setFontSize(size);
		((NewsDetailActivity) mContext).changeTextSize(size);
	}

	@Override
	public void apperFavorite(int type) {
		// Only switching to disliked sends a request; any other type just clears the flag locally.
		isNoLick = type == UNLICK;
		if (isNoLick) {
			infoManager.updateLike(info.getId(), info.getType(), UNLICK, new LogCallback("updateLike"));
		}
	}

	@Override
	public void collectFavorite(boolean isCollect) {
		// Updates CollectionDataPool and then the toolbar icon.
		this.isCollect = isCollect;
		if (isCollect) {
			CollectionDataPool.getInstance(mContext).collect(info);
		} else {
			CollectionDataPool.getInstance(mContext).delCollect(info);
		}
		setCollectIcon();
	}

	@Override
	public void informFavorite(int type) {
		// Sends a report of the given type for this news item; the result is only logged.
		infoManager.updateInfoReport(info.getId(), info.getType(), type, new LogCallback("updateInfoReport"));
	}

	/** 只记录结果的回调 */
	private static class LogCallback extends DownloadCallback<Result> {
		private final String name;

		LogCallback(String name) {
			this.name = name;
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onLoading(String speed, long download, int progress) {
		}

		@Override
		public void onSuccess(Result t) {
			LogTools.showLog(TAG, name + " onSuccess");
		}

		@Override
		public void onFailure(String strMsg) {
			LogTools.showLog(TAG, name + " onFailure:" + strMsg);
		}
	}

	private void setCollectIcon() {
		Drawable icon;
		// Theme 0 uses the day icons; any other theme uses the night icons.
		if (theme == 0) {
			icon = isCollect ? collectIconGroup.getSelectOkDay() : collectIconGroup.getSelectDay();
		} else {
			icon = isCollect ? collectIconGroup.getSelectOkNight() : collectIconGroup.getSelectNight();
		}
		collectTv.setCompoundDrawables(null, icon, null, null);
	}

	// ---------- 页面切换 ----------

	public void onPageSelected(int selected) {
		// Returning when the state is unchanged avoids restarting timing or fetches on repeated
		// selection events.
		boolean showing = selected == position;
		if (showing == page.selfShowing) {
			return;
		}
		page.selfShowing = showing;
		if (h5Webview != null) {
			h5Webview.setSelfShowing(showing);
		}
		if (showing) {
			// A page that is not loaded yet gets onShowing from showDetail once its load finishes.
			if (loaded) {
				onShowing();
			}
		} else {
			// Leaving the page stops the timer and submits the reading time.
			onStopSaveDetailDurationInfo();
			// 离开时未回来的评论应答会交给下一个请求者，再显示时重取
			commentLoading = false;
		}
	}

	/** 已加载的本页成为当前页 */
	private void onShowing() {
		startDuration();
		updateFlowRead();
		loadHotComments();
	}

	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// Dragging the pager resets the scroll view's pull-up state.
			scrollView.resetMoveUpState();
		}
	}

	/** 翻页时顶部图片视差移动，ratio为页面偏移比例 */
	public void moveImage(float ratio) {
		// The offset is -ratio * width / 2. For example, ratio 0.5 on a 1080 px page moves the
		// image 270 px left.
		mIv.setTranslationX(-ratio * getWidth() / 2);
	}

	// ---------- 阅读时长 ----------

	private void startDuration() {
		// durationStart 0 means not timing, so repeated calls keep the first start time.
		if (page.selfShowing && loaded && durationStart == 0) {
			durationStart = System.currentTimeMillis();
		}
	}

	public void onResumeRecordDetailDurationInfo() {
		startDuration();
	}

	/** 停止计时，把这一页的阅读时长交给UpdateDetailDurationBiz */
	public void onStopSaveDetailDurationInfo() {
		if (durationStart != 0) {
			// Adds the open interval to the total: starting at 10000 ms and stopping at 25000 ms
			// adds 15000.
			duration += System.currentTimeMillis() - durationStart;
			durationStart = 0;
		}
		// Submits only a positive total while info is still set. After submitting, the total and
		// touch count reset; otherwise they carry over to the next stop.
		if (duration > 0 && info != null) {
			DetailDuration detailDuration = new DetailDuration();
			detailDuration.setId(info.getId());
			detailDuration.setType(info.getType());
			detailDuration.setSrc(fromWhere);
			detailDuration.setDuration(duration);
			detailDuration.setCount(touchCount);
			UpdateDetailDurationBiz.getInstance().add(detailDuration);
			duration = 0;
			touchCount = 0;
		}
	}

	@Override
	public void updateFlowRead() {
		if (!flowReadSent) {
			flowReadSent = true;
			infoManager.updateFlowRead(info.getId(), info.getType(), fromWhere);
			if (h5Webview != null) {
				// The H5 counter is bumped along with the one-time read report.
				h5Webview.webViewFinishCountadd();
			}
		}
	}

	// ---------- H5部分的回调 ----------

	@Override
	public void loadAllData() {
		h5Webview.webLoadAllData();
	}

	@Override
	public void loadFail() {
		// If the H5 part fails to load, its container is hidden.
		h5Ly.setVisibility(View.GONE);
	}

	@Override
	public void saveDetailDurationTouchCount() {
		// Touches in the H5 part count toward the touch total sent with the reading time.
		touchCount++;
	}

	@Override
	public void recordDetailDurationInfo() {
		startDuration();
	}

	@Override
	public void startClickReset() {
	}

	@Override
	public void setloadSuccessFalse() {
	}

	public void webViewOnResume() {
		if (h5Webview != null) {
			h5Webview.webViewOnResume();
		}
	}

	public void webViewOnPause() {
		if (h5Webview != null) {
			h5Webview.webViewOnPause();
		}
	}

	// ---------- DetailScrollView的回调 ----------

	@Override
	public void onMoveUpCallBack() {
		// A pull-up reloads only after a failed load.
		if (loadFailed) {
			loadData();
		}
	}

	@Override
	public void onStartMoveUpCallBack() {
	}

	@Override
	public void onScrollBottom() {
		// Reaching the bottom fetches comments only once the detail is loaded.
		if (loaded) {
			loadHotComments();
		}
	}

	@Override
	public void onScrollChange(int ly, float dy) {
		// A dy below -10 hides the toolbar; smaller values do nothing here.
		if (dy < -10) {
			toolbarContainer.hide();
		}
	}

	@Override
	public void onScrollChange(boolean isScroll) {
	}

	@Override
	public void onScrollChange(int l, int t, int oldl, int oldt) {
		// The toolbar shows again at t <= 0, or on every scroll change when showToolBarOnscrolling
		// is set.
		if (showToolBarOnscrolling || t <= 0) {
			toolbarContainer.show();
		}
	}

	public boolean isShowToolBarOnscrolling() {
		return showToolBarOnscrolling;
	}

	public void setShowToolBarOnscrolling(boolean showToolBarOnscrolling) {
		this.showToolBarOnscrolling = showToolBarOnscrolling;
	}

	public void setTouchScrolling(boolean touchScrolling) {
		// Each touch-scroll start adds to the touch total.
		if (touchScrolling) {
			touchCount++;
		}
	}

	public LinearLayout getmDetailTitleWhenNoImageLayout() {
		return mDetailTitleWhenNoImageLayout;
	}

	public WFNewsImageView getmIv() {
		return mIv;
	}

	// ---------- 无网络提示 ----------

	public BottomNoNetHintView getmBottomNoNetHintView() {
		return mBottomNoNetHintView;
	}

	public void showBottomNoNetHintView() {
		mBottomNoNetHintView.setVisibility(View.VISIBLE);
	}

	public void hideBottomNoNetHintView() {
		mBottomNoNetHintView.setVisibility(View.GONE);
	}

	// ---------- 字号和主题 ----------

	public void onFontSizeChangeListener(int size) {
		fontSize = size;
		// The title is 6 dp larger than the body; body size 16 gives a 22 dp title.
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size + 6);
		for (TextView tv : textViews) {
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		}
	}

	/** 0白天 1夜间 */
	public void setStyleSkin(int theme) {
		this.theme = theme;
		SkinBiz skinBiz = SkinBiz.getInstance(mContext);
		int contentColor = theme == 0 ? skinBiz.detail_content_color_day : skinBiz.detail_content_color_night;
		int textColor = theme == 0 ? skinBiz.detail_bottom_text_color_day : skinBiz.detail_bottom_text_color_night;
		int background = theme == 0 ? skinBiz.detail_background_day : skinBiz.detail_background_night;
		setBackgroundColor(background);
		// Title and source colors change only without a top image; with one, they keep their
		// colors over the dark overlay.
		if (!hasImage) {
			mIv.setBackgroundResource(skinBiz.detail_top_images_bg_id);
			titleTv.setTextColor(contentColor);
			srcTv.setTextColor(textColor);
		}
		for (TextView tv : textViews) {
			tv.setTextColor(contentColor);
		}
		for (DetailBottomAd ad : ads) {
			ad.setStyleSkin(theme);
		}
		hotCommentView.setMode(theme);
		if (hotComments != null && hotComments.size() > 0) {
			// Existing comment views are recolored only if comments were loaded.
			hotCommentView.changeViewModeColor();
		}
		mBottomLoadingHintView.setBackground(skinBiz.detail_bottom_loading_hint_background_res_id);
		if (toolbarContainer != null) {
			toolbarContainer.setBackgroundColor(background);
			// Every toolbar child is cast to TextView, so the toolbar layout must hold only text
			// views.
			for (int i = 0; i < toolbarContainer.getChildCount(); i++) {
				((TextView) toolbarContainer.getChildAt(i)).setTextColor(textColor);
			}
			setCollectIcon();
		}
	}

	/**
	 * 页面销毁时回收图片和WebView
	 */
	public void recyleMemory() {
		mIv.setImageDrawable(null);
		for (WFNewsImageView iv : imageViews) {
			iv.setImageDrawable(null);
		}
		for (String key : cacheKeys) {
			// Images were cleared from this page's views first. Each of this page's keys is then
			// removed from the shared cache, and its bitmap is recycled if still live.
			Bitmap bitmap = cache.remove(key);
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		cacheKeys.clear();
		for (GetDetailViewImages group : imageGroups) {
			group.release();
		}
		for (DetailBottomAd ad : ads) {
			ad.release();
		}
		if (h5Webview != null) {
			h5Webview.release();
		}
		// With info null, loadData becomes a no-op and a pending detail response is dropped.
		info = null;
	}
}
