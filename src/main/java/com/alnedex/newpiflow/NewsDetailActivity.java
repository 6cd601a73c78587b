/*
 * Shows a swipeable pager of news detail pages, one DetailLayout per page, built from the
 * launching intent. onCreate makes the window fullscreen, creates the tracking manager and calls
 * init, which runs initMembers, initViews and initData in that order. Those steps build the image
 * loader, settings biz and connectivity receiver, resolve the theme, then pick the page list and
 * start page from from_where and install DetailPagerAdapter. Live pages sit in detailViewsArray
 * keyed by pager position; theme, font size, connectivity, resume/pause and page-change events are
 * fanned out to them. Every touch first goes through MoveController, which can consume the gesture
 * before the pager sees it.
 */
package com.alnedex.newpiflow;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.account.TencentAccountBiz;
import com.alnedex.newpiflow.activity.BaseFragmentActivity;
import com.alnedex.newpiflow.activity.CollectionActivity;
import com.alnedex.newpiflow.biz.NewsDetailSettingBiz;
import com.alnedex.newpiflow.biz.SkinBiz;
import com.alnedex.newpiflow.biz.UpdateDetailDurationBiz;
import com.alnedex.newpiflow.controller.CollectionDataPool;
import com.alnedex.newpiflow.controller.MoveController;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.widget.BottomNoNetHintView;
import com.alnedex.newpiflow.widget.ToolbarContainer;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.newpiflow.widget.newsdetail.BaseNewsFragment;
import com.alnedex.newpiflow.widget.newsdetail.DetailLayout;
import com.alnedex.newpiflow.widget.newsdetail.DetailScrollView;
import com.alnedex.newpiflow.widget.newsdetail.NewsDetailViewPager;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.FlowNews;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.DensityUtil;
import com.alnedex.se.tools.DeviceConfig;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.Tools;
import com.android.volley.RequestQueue;
import com.alnedex.se.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("InlinedApi") public class NewsDetailActivity extends BaseFragmentActivity	implements NewsDetailSettingBiz.OnPopLightSetListener
{

	private final String TAG = "NewsDetailActivity";

	private boolean debug = true;

	/**
	 * Set to true in onCreate before initMembers; it decides whether defaultHeight subtracts the
	 * status bar height.
	 */
	private boolean fullScreen;

	public static final int DEFAULT_FONTSIZE = 16;

	/**
	 * Fixed height given to every DetailLayout in instantiateItem, computed once in initMembers.
	 */
	private int defaultHeight;

	/**
	 * The from_where values choose how initData counts pages and how instantiateItem finds each
	 * page's news item.
	 */
	public static final int FROM_FLOW_MAIN = 0;

	public static final int FROM_COLLECTION = 1;

	public static final int FROM_RECOMMEND = 2;

	public static final int FROM_ADTOP = 3;
	
	public static final int NOTIFICATION = 4;

	/**
	 * Last applied font size; onResume compares it with the stored "fontSize" preference to pick
	 * up changes made while paused.
	 */
	private int fontSize;

	/**
	 * Captured before super.onCreate and only logged again in onDestroy.
	 */
	private int oldTheme;

	/**
	 * The first onResume reads brightness and builds the settings popup; later ones resume the
	 * existing page layouts instead.
	 */
	private boolean firstCreate = true;

	private int fromWhere;

	// 当前这条新闻
	private FlowNewsinfo currentInfo;

	/**
	 * Static copy of the intent's "apper" extra, mirrored onto CollectionActivity.apperIds in
	 * initMembers.
	 */
	public static String apperIds;

	/**
	 * Filled only for FROM_FLOW_MAIN; pager positions index straight into this filtered list.
	 */
	private ArrayList<FlowNewsinfo> flowNewsinfos;

	private boolean isNoLick;

	Context mContext;

	private LayoutInflater layoutInflater;

	// 手势滑动控制
	MoveController moveController;

	// 存放详情View
	SparseArray<DetailLayout> detailViewsArray;

	NewsDetailViewPager newsViewPager;

	// 用于加载图片
	private ImageLoader imageLoader;

	/**
	 * Plain HashMap behind the ImageLoader cache, with no size limit; it is shared with every page
	 * and cleared in onDestroy.
	 */
	private HashMap<String, Bitmap> cache;

	private RequestQueue requestQueue;

	private CollectionDataPool mCollectionDataPool;

	/**
	 * Position last reported by onPageSelected, 0 until then; settings, theme and font changes act
	 * on the layout stored under it.
	 */
	private int currentItem;

	/**
	 * Counts handled broadcasts, so 0 means none has arrived yet and the first one never toggles
	 * the no-network hint.
	 */
	private int showBottomNoNetViewCount;// 防止一进来界面就显示已无网络的控件

	/**
	 * On a connectivity change, only the current page reacts: its hint is hidden or shown to match
	 * the network, then loadData runs whether or not the network is up.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			intent.getBooleanExtra("fromDataPool", false);
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {// 网络变化监听
				DetailLayout layout = detailViewsArray.get(currentItem);
				if (layout != null) {

					BottomNoNetHintView bottomNoNetHintView = layout.getmBottomNoNetHintView();

					if (bottomNoNetHintView != null) {
						if (NetWorkUtil.isNetworkAvailable(mContext)) {
							if (showBottomNoNetViewCount > 0) {
								layout.hideBottomNoNetHintView();
							}
						} else {
							if (showBottomNoNetViewCount > 0) {
								layout.showBottomNoNetHintView();
							}
						}
					}

					layout.loadData();
				}
			}
			// Incremented for every broadcast received, whatever its action.
			showBottomNoNetViewCount++;
		}
	};

	public NewsDetailViewPager getNewsViewPager() {
		return newsViewPager;
	}

	public PiflowInfoManager getInfoManager() {
		return infoManager;
	}

	/**
	 * Turns on StrictMode thread checks with log penalties and VM checks that also kill the
	 * process, but only while debug is true.
	 */
	private void test() {

		if (debug) {
			// 线程策略
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectAll()
					.penaltyLog().build());
			// 虚拟机策略
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyLog().penaltyDeath().build());
		}

	}

	/**
	 * Order matters here: window flags and the no-title feature precede setContentView, screen
	 * size is read before initMembers derives defaultHeight from it, and infoManager exists before
	 * any page needs it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		fullScreen = true;

		// requestWindowFeature only works before content is set, which happens further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		mContext = this;
		// 从通知栏打开时信息流可能没运行过：和信息流一样先取屏幕尺寸
		DeviceConfig.initScreenSize(this);
		// Created before super.onCreate; the same instance is later handed to each DetailLayout
		// and used for click tracking in the settings popup.
		infoManager=new PiflowInfoManager(this);
		oldTheme = SkinBiz.getInstance(this).getThemeModel();
		infoManager.onCreate(this);
		super.onCreate(savedInstanceState);
		LogTools.showLog("wf", "-------newsdetail onCreate:" + savedInstanceState);
		//设置窗口背景为null
		getWindow().getDecorView().setBackgroundDrawable(null);
		// The pager is the whole content view; its pages come from the adapter built in initData.
		newsViewPager = new NewsDetailViewPager(mContext);
		setContentView(newsViewPager);

		regToWx();

		init();
	}

	/**
	 * After the first resume, every live layout rechecks ads, restarts duration tracking and
	 * resumes its web view; then theme and font size are resynced from preferences.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		CollectionDataPool.getInstance(this);
		if (firstCreate) {
			firstCreate = false;
			getSystemLight();
			mNewsDetailSettingBiz.setLightSetListener(this);
			creatSettingPopupWindow();
		} else {
			int size = detailViewsArray.size();
			for (int i = 0; i < size; i++) {
				DetailLayout layout=detailViewsArray.valueAt(i);
				layout.checkAdState();
				layout.onResumeRecordDetailDurationInfo();
				layout.webViewOnResume();
			}

		}
		// initViews leaves theme at 0 or 1, so this reapplies the skin to every live page whenever
		// the stored "theme" differs, for example after it was switched in another screen.
		if (theme != -1) {
			if (theme != Tools.getInformain("theme", 0, mContext)) {
				theme = Tools.getInformain("theme", 0, mContext);
				if (detailViewsArray != null && detailViewsArray.size() > 0) {
					for (int i = 0; i < detailViewsArray.size(); i++) {
						DetailLayout previousLy = detailViewsArray.valueAt(i);
						if (previousLy != null) {
							previousLy.setStyleSkin(theme);
						}
					}
				}
			}
		}
		// A size saved elsewhere, e.g. 18 against the current 16, triggers changeTextSize for the
		// current page and its neighbours.
		int temp = Tools.getInformain("fontSize", DEFAULT_FONTSIZE, this);
		if (fontSize != temp) {
			changeTextSize(temp);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogTools.showLog("wf", "-------newsdetail onSaveInstanceState:" + outState);
		// Adds a "save" flag to the saved state before the base class stores its own.
		outState.putBoolean("save", true);
		super.onSaveInstanceState(outState);
	}

	private IWXAPI iwxapi;

	/**
	 * Creates the share API instance and registers the app id with it; the result is only logged.
	 */
	private void regToWx() {
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
				true);

		// 将应用的appId注册到微信
		boolean isRegisterSuccess = iwxapi
				.registerApp("YOUR_WX_APP_ID");
		LogTools.showLog("wf", "注册微信平台是否成功:" + isRegisterSuccess);
	}

	enum AppState {
		NOT_DOWNLOADED, HAS_INSTALL, FINISH_DOWNLOAD
	}

	/**
	 * One instance per activity, fed focus changes here and passed to every page through
	 * initMember.
	 */
	PiflowInfoManager infoManager;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		infoManager.onWindowFocusChanged(this, hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * initViews reads the theme resolved by initMembers, and initData needs the settings biz,
	 * image loader and detailViewsArray created there.
	 */
	@Override
	protected void init() {
		initMembers();
		initViews();
		initData();
	}

	/**
	 * Pairs a Volley request queue with an ImageCache that reads and writes the shared HashMap,
	 * keyed by whatever string ImageLoader passes in.
	 */
	private void initImageLoader() {
		cache = new HashMap<String, Bitmap>(1);

		requestQueue = Volley.newRequestQueue(mContext);

		imageCache = new ImageLoader.ImageCache() {

			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);

			}
		};

		imageLoader = new ImageLoader(requestQueue, imageCache);
	}

	private ImageLoader.ImageCache imageCache;

	/**
	 * Theme resolution: a "mode" extra other than -1 wins and is saved as the "theme" preference;
	 * otherwise the preference is used, defaulting to 0.
	 */
	@Override
	protected void initMembers() {

		layoutInflater = getLayoutInflater();

		weakFragmentMap = new SparseArray<WeakReference<BaseNewsFragment>>(3);

		detailViewsArray = new SparseArray<DetailLayout>(3);
		initImageLoader();
		mCollectionDataPool = CollectionDataPool.getInstance(this);
		mNewsDetailSettingBiz = new NewsDetailSettingBiz(mContext);
		// Registered here and unregistered in onDestroy, so each create pairs with exactly one
		// destroy.
		registBroadcastReceiver();
		// 主题，0白天 1夜间，默认-1
		theme = getIntent().getIntExtra("mode", -1);
		apperIds = getIntent().getStringExtra("apper");
		CollectionActivity.apperIds = apperIds;
		LogTools.showLog("hui", "-------theme-----" + theme);
		if (theme == -1) {
			theme = Tools.getInformain("theme", 0, mContext);

		} else {
			Tools.setInformain("theme", theme, mContext);
		}
		// With fullScreen set the page uses the whole device height; otherwise the status bar
		// height is taken off.
		if(fullScreen){
			defaultHeight=DeviceConfig.getDeviceHeight();
		}else{
			defaultHeight = DeviceConfig.getDeviceHeight()-getStatusHeight();
		}
		
		LogTools.showLog("abc", "initMembers 初始化theme:" + theme+" defaultHeight:"+defaultHeight);
	}

	/**
	 * Any theme other than 0 is forced to 1 here, so later code only sees day (0) or night (1).
	 */
	@Override
	protected void initViews() {
		// Draws the margin drawable in a 10 px gap between pages.
		newsViewPager.setPageMargin(10);
		newsViewPager.setPageMarginDrawable(R.drawable.detail_viewpager_margin_background);
		if (theme == 0) {
			newsViewPager.setBackgroundColor(SkinBiz.getInstance(mContext).detail_background_day);
		} else {
			theme = 1;
			newsViewPager.setBackgroundColor(SkinBiz.getInstance(mContext).detail_background_night);
		}
	}

	/**
	 * Builds the page list for the pager: the main feed supplies a filtered list, collections use
	 * CollectionDataPool, and the remaining sources show one page; an unknown from_where leaves
	 * count at 0.
	 */
	@Override
	protected void initData() {
		fontSize = Tools.getInformain("fontSize", DEFAULT_FONTSIZE, mContext);
		mNewsDetailSettingBiz.setFontSize(fontSize);

		Intent intent = getIntent();
		fromWhere = intent.getIntExtra("from_where", FROM_FLOW_MAIN);
		int count = 0;

		int currnetPage = -1;
		flowNewsinfos = new ArrayList<FlowNewsinfo>(3);

		// Required extra; it is dereferenced on the next lines and in instantiateItem for every
		// source.
		currentInfo = (FlowNewsinfo) intent.getParcelableExtra("currentInfo");
		isNoLick = intent.getBooleanExtra("isNoLick", false);

		LogTools.showLog("wf","newsdetail initData currentInfo:" + currentInfo.getTitle() + " id:"+ currentInfo.getId());
		switch (fromWhere) {
		case FROM_FLOW_MAIN:
			List<FlowNews> list = intent.getParcelableArrayListExtra("flowNews");
			// Replaces the shared DataPool contents with the list passed in the intent before
			// reading its news items back.
			DataPool.newInstance().removeNewsAll();
			for (FlowNews flowNews : list) {
				DataPool.newInstance().addFlowNews(flowNews);
			}
			DataPool.newInstance().setCurrentInfo(currentInfo);
			ArrayList<FlowNewsinfo> DataPoolInfos = DataPool.newInstance().getFlowNewsinfos();
			int wrongCount = 0;
			LogTools.showLog("wf","newsdetail initData size:" + DataPoolInfos.size());
			for (int i = 0; i < DataPoolInfos.size(); i++) {
				FlowNewsinfo info = DataPoolInfos.get(i);
				LogTools.showLog("wf",i + " newsdetail title:" + info.getTitle());
				// 只保留action为0或2的新闻
				if (info.getAction() == 0 || info.getAction() == 2) {
					if (info.getId().equals(currentInfo.getId())) {
						LogTools.showLog("wf", "currentInfo equals title:" + info.getTitle());
						// The index is shifted by the items skipped so far; with actions [1,0,3,2]
						// and the current item last, i is 3, wrongCount is 2 and the page is 1.
						currnetPage = i - wrongCount;
					}
					flowNewsinfos.add(info);
				} else {
					LogTools.showLog("wf","action:" + info.getAction() + " newsdetail title:" + info.getTitle());
					wrongCount++;
					continue;
				}
			}
			count = flowNewsinfos.size();
			break;

		case FROM_COLLECTION:
			count = mCollectionDataPool.getCount();
			currnetPage = mCollectionDataPool.getCollectionCurrentInfoIndex();
			break;

		// Single-page sources leave currnetPage at -1, so the pager stays on page 0.
		case FROM_RECOMMEND:
			count = 1;

			break;

		case FROM_ADTOP:
			count = 1;

			break;
			
		case NOTIFICATION:
			count = 1;
			break;

		}
		LogTools.showLog("wf", "newsdetail initData currnetPage:" + currnetPage);
		detailPagerAdapter = new DetailPagerAdapter(count);

		// Selection updates currentItem and notifies every live layout; scroll-state changes are
		// fanned out the same way.
		newsViewPager.setOnPageChangeListener(new NewsDetailViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				LogTools.showLog(TAG,"-------OnPageChangeListener onPageSelected---------");
				currentItem = position;
				int size = detailViewsArray.size();
				for (int i = 0; i < size; i++) {
					DetailLayout detailLayout = detailViewsArray.valueAt(i);
					detailLayout.onPageSelected(position);
				}

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				DetailLayout currentLy = detailViewsArray.get(position);
				if (currentLy != null) {
					currentLy.moveImage(positionOffset);
				}

				DetailLayout nextLy = detailViewsArray.get(position + 1);
				if (nextLy != null) {
					nextLy.moveImage(positionOffset - 1);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				LogTools.showLog(TAG,"-------OnPageChangeListener onPageScrollStateChanged arg0:" + state);
				int size = detailViewsArray.size();
				for (int i = 0; i < size; i++) {
					DetailLayout detailLayout = detailViewsArray.valueAt(i);
					detailLayout.onPageScrollStateChanged(state);
				}

			}
		});

		// The adapter must be set before setCurrentItem, or the pager has no pages to jump to.
		newsViewPager.setAdapter(detailPagerAdapter);

		if (currnetPage != -1) {
			newsViewPager.setCurrentItem(currnetPage);
		}

		// Created last, after the pager is configured, using the device width it was given.
		moveController = new MoveController(DeviceConfig.getDeviceWidth());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * When the move controller consumes the event, nothing else sees it; otherwise it goes to the
	 * normal dispatch, any exception is swallowed and false is returned whatever that dispatch
	 * reported.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = moveController.MoveToRightAndFinish(newsViewPager, this,ev);

		if (!ret) {
			try {
				super.dispatchTouchEvent(ev);
			} catch (Exception e) {
				
			}

			return false;

		} else {
			return true;
		}

	}

	/**
	 * Releases receiver, bitmaps, image queue, settings biz and lists; when opened from a
	 * notification it starts MainActivity if MainActivity.isAlive is false.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		
		LogTools.showLog("wf", "-------newsdetail onDestroy--------");
		LogTools.showLog("zheng.hu", "-------old="+oldTheme+"--------"+SkinBiz.getInstance(this).getThemeModel());
		
		unregisterReceiver(mReceiver);
		removeDetailLyout();
		cache.clear();
		requestQueue.stop();

		mNewsDetailSettingBiz.release();
		weakFragmentMap.clear();
		newsViewPager.removeAllViews();
		flowNewsinfos.clear();
		if(fromWhere==NOTIFICATION){
			if(!MainActivity.isAlive){
				Intent intent = new Intent(mContext, MainActivity.class);
				startActivity(intent);
			}
		}
		
	}

	/**
	 * Recycles bitmaps of every layout still registered; the array itself is left as is.
	 */
	private void removeDetailLyout() {
		int size = detailViewsArray.size();
		for (int i = 0; i < size; i++) {
			DetailLayout layout = detailViewsArray.valueAt(i);
			layout.recyleMemory();// 回收bitmap
		}
	}

	SparseArray<WeakReference<BaseNewsFragment>> weakFragmentMap;

	/**
	 * -1 until initMembers resolves it; afterwards 0 is day and 1 is night.
	 */
	private int theme = -1;

	DetailPagerAdapter detailPagerAdapter;

	/**
	 * Fixed page count given at construction; each page inflates its own layout and registers its
	 * DetailLayout under its position.
	 */
	class DetailPagerAdapter extends PagerAdapter {
		private int size;

		public DetailPagerAdapter() {
		}

		public DetailPagerAdapter(int size) {
			this.size = size;
		}

		/**
		 * The news item comes from the source chosen by fromWhere; only types 0, 4 and 5 get
		 * content, so other types show an empty layout.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			
			RelativeLayout mainLy = (RelativeLayout) layoutInflater.inflate(R.layout.detail_main, null);
			LogTools.showLog("abc","position:" + position + " currentItem:" + currentItem);
			DetailScrollView scrollView = (DetailScrollView) mainLy.findViewById(R.id.detail_scrollview);
			ToolbarContainer toolbarContainer = (ToolbarContainer) mainLy.findViewById(R.id.detail_toolbarContainer);
			DetailLayout detailLayout = (DetailLayout) mainLy.findViewById(R.id.detail_detailLy);
			detailLayout.setIsNoLick(isNoLick);
			detailLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeight));
			detailLayout.setToolbarContainer(toolbarContainer);
			detailViewsArray.put(position, detailLayout);
			detailLayout.setScrollView(scrollView);

			
			// Each page shares the activity's loader, cache, tracking manager and settings biz,
			// and learns both its own position and the current one.
			detailLayout.initMember(imageLoader, cache,infoManager, mNewsDetailSettingBiz, position, currentItem);

			FlowNewsinfo info = null;
			boolean isClickItem = false;
			switch (fromWhere) {
				case FROM_FLOW_MAIN:
					info = flowNewsinfos.get(position);
					// Marks the page the user opened, matched by id against currentInfo.
					if (currentInfo.getId().equals(info.getId())) {
						isClickItem = true;
					}
					break;

				case FROM_COLLECTION:
					info = mCollectionDataPool.getDetailCollectionFlowNewsinfos().get(position);
					if (currentInfo.getId().equals(info.getId())) {
						isClickItem = true;
					}
					break;

				case FROM_RECOMMEND:
					info = currentInfo;
					break;
				case FROM_ADTOP:
					info = currentInfo;
					break;	
				case NOTIFICATION:
					info = currentInfo;
					break;	
			}

			switch (info.getType()) {
			case 0:		
			case 4:
			case 5:
				if(isClickItem){
					detailLayout.setClick(true);
				}
				
				detailLayout.changeByInfo(info, fromWhere,mNewsDetailSettingBiz.getFontSize());
				// Registers the layout with the settings biz so later font size changes reach it.
				mNewsDetailSettingBiz.setFontSizeChange(detailLayout);
				
				break;
			}
			container.addView(mainLy);
			return mainLy;
		}

		/**
		 * Keeps detailViewsArray in step with the pages the pager still holds, recycling bitmaps
		 * before the view is dropped.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			DetailLayout detailLayout = detailViewsArray.get(position);
			detailLayout.recyleMemory();// 回收bitmap
			detailViewsArray.remove(position);
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return size;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * POSITION_NONE makes the pager rebuild every page when the adapter reports a data change.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		/**
		 * Changes the count without notifying the pager; the caller has to report the change.
		 */
		public void setSize(int size) {
			this.size = size;
		}
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Restyles only the current page and its two neighbours, skipping positions with no live
	 * layout.
	 */
	public void setStyleSkin(int theme) {
		DetailLayout crrentLy  = detailViewsArray.get(currentItem);
		LogTools.showLog("abc", "setStyleSkin crrentLy：" + crrentLy);
		if (crrentLy != null) {
			crrentLy.setStyleSkin(theme);
		}

		DetailLayout previousLy  = detailViewsArray.get(currentItem - 1);
		LogTools.showLog("abc", "setStyleSkin previousLy：" + previousLy);
		if (previousLy != null) {
			previousLy.setStyleSkin(theme);
		}

		DetailLayout nextLy = detailViewsArray.get(currentItem + 1);
		LogTools.showLog("abc", "setStyleSkin nextLy：" + nextLy);
		if (nextLy != null) {
			nextLy.setStyleSkin(theme);
		}
	}

	private void registBroadcastReceiver() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mReceiver, mFilter);
	}

	private NewsDetailSettingBiz mNewsDetailSettingBiz;

	public NewsDetailSettingBiz getmNewsDetailSettingBiz() {
		return mNewsDetailSettingBiz;
	}

	/**
	 * Adds back the 30 that getSystemLight subtracts; a percent of 70 becomes 100, about 0.39 of
	 * full window brightness.
	 */
	@Override
	public void setLight(int percent) {
		lightController(percent + 30);
	}

	// 亮度控制：
	private void lightController(int per) {
		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, per);

		int value = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS, -1);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.screenBrightness = value / 255f;
		getWindow().setAttributes(params);

	}

	/**
	 * Stores system brightness minus 30 as "lightSet", e.g. 130 becomes 100; nothing is stored
	 * when the setting cannot be read.
	 */
	protected void getSystemLight() {
		ContentResolver contentResolver = getContentResolver();
		int defVal = -1;
		try {
			defVal = Settings.System.getInt(contentResolver,
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
		}
		LogTools.showLog("hzj", "系统屏幕亮度：" + defVal);
		if (defVal != -1) {
			defVal -= 30;
			Tools.setInformain("lightSet", defVal, NewsDetailActivity.this);
		}

	}

	/**
	 * Builds the settings popup, 204 dp wide and a third of the device width tall, with text size,
	 * brightness and day/night entries, then hands it to the settings biz.
	 */
	private void creatSettingPopupWindow() {
		// 获得设置布局
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.detail_setting_popupwindow_contentview, null);
		// 创建设置弹窗
		final PopupWindow mSettingPopupWindow = new PopupWindow(contentView,DensityUtil.dip2px(mContext, 204), DeviceConfig.getDeviceWidth() / 3);

		mSettingPopupWindow.setFocusable(true);
		mSettingPopupWindow.setOutsideTouchable(true);

		// A background drawable is set so the outside-touchable popup can be dismissed by touches
		// outside it.
		mSettingPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mSettingPopupWindow.setAnimationStyle(R.style.PopupAnimation);

		// 字号调节
		TextView setTextSize = (TextView) contentView.findViewById(R.id.detail_set_text_size);
		setTextSize.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text size popup is anchored on the current page's layout, then the settings
				// popup closes.
				DetailLayout mThisView = detailViewsArray.get(currentItem);
				mNewsDetailSettingBiz.getmTextSizePopupWindow().showAtLocation(
						mThisView, Gravity.NO_GRAVITY, 0, 0);
				mSettingPopupWindow.dismiss();
				infoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, "\u5b57\u53f7\u8c03\u8282");
			}
		});

		final String dayModleStr = getResources().getString(R.string.day_modle);
		final String nightModleStr = getResources().getString(R.string.night_modle);

		// 亮度调节
		TextView setLight = (TextView) contentView.findViewById(R.id.detail_set_light);
		setLight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DetailLayout mThisView = detailViewsArray.get(currentItem);
				mNewsDetailSettingBiz.getmLightPopupWindow().showAtLocation(mThisView, Gravity.NO_GRAVITY, 0, 0);
				mSettingPopupWindow.dismiss();
				infoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, "\u4eae\u5ea6\u8c03\u8282");
			}
		});

		final TextView dayNightSet = (TextView) contentView.findViewById(R.id.detail_set_day_night);
		// Rereads the stored theme; the label names the mode a tap would switch to.
		theme = Tools.getInformain("theme", 0, mContext);

		LogTools.showLog("abc", "detail 初始化 theme：" + theme);
		if (theme == 0) {
			dayNightSet.setText(nightModleStr);
		} else {
			dayNightSet.setText(dayModleStr);
		}
		dayNightSet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换白天黑夜模式
				// 统计
				mSettingPopupWindow.dismiss();
				infoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_B, "\u9ed1\u591c\u6a21\u5f0f");

				// Toggles the theme, recolours the pager, saves it via SkinBiz, restyles nearby
				// pages, updates collection data and broadcasts CHANGE_THEME with the new value
				// for other screens.
				if (theme == 0) {
					theme = 1;
					dayNightSet.setText(dayModleStr);
					newsViewPager.setBackgroundColor(SkinBiz.getInstance(mContext).detail_background_night);
				} else {
					theme = 0;
					dayNightSet.setText(nightModleStr);
					newsViewPager.setBackgroundColor(SkinBiz.getInstance(mContext).detail_background_day);
				}

				LogTools.showLog("abc", "点击完后：" + theme);
				SkinBiz.getInstance(mContext).saveThemeModel(theme);

				setStyleSkin(theme);

				CollectionDataPool.getInstance(mContext).changeMode();// 换肤，修改收藏页面bean里面的数据
				Intent intent = new Intent();
				intent.putExtra("theme", theme);
				intent.setAction(PiScrollView.CHANGE_THEME);
				mContext.sendBroadcast(intent);

			}
		});
		mNewsDetailSettingBiz.setmSettingPopupWindow(mSettingPopupWindow);

	}

	/**
	 * Uses the top of the visible frame; if that is 0, the height is read from the platform's
	 * internal status_bar_height dimension by reflection, staying 0 if that fails.
	 */
	public int getStatusHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;

		if (statusBarHeight==0) {
		    try {
		      Class<?> c = Class.forName("com.android.internal.R$dimen");
		      Object obj = c.newInstance();
		      Field field = c.getField("status_bar_height");
		      int x = Integer.parseInt(field.get(obj).toString());
		      statusBarHeight = getResources().getDimensionPixelSize(x);
		    } catch (Exception e) {
		      e.printStackTrace();
		    }
		 }

		return statusBarHeight;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes results to the account biz before the base class handles them.
		TencentAccountBiz.getInstance(mContext).onActivityResult(requestCode, resultCode,data);	
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 字体大小改变时，更新当前页及相邻页的字号
	 */
	public void changeTextSize(int textSize) {
		// Stored first so the next onResume no longer sees a difference from the saved preference.
		fontSize = textSize;
		DetailLayout previousLy = detailViewsArray.get(currentItem - 1);
		
		LogTools.showLog("zjj", " previousLy:"+previousLy);
		if (previousLy != null) {
			previousLy.onFontSizeChangeListener(textSize);
		}

		DetailLayout currentLy = detailViewsArray.get(currentItem);
		LogTools.showLog("zjj", " currentLy:"+currentLy);
		if (currentLy != null) {
			currentLy.onFontSizeChangeListener(textSize);
		}

		DetailLayout nextLy = detailViewsArray.get(currentItem + 1);
		LogTools.showLog("zjj", " nextLy:"+nextLy);
		if (nextLy != null) {
			nextLy.onFontSizeChangeListener(textSize);
		}

	}
	/**
	 * Syncs collection deletions and saves collection data before the activity finishes.
	 */
	@Override
	public void finish() {
		CollectionDataPool.getInstance(mContext).delOfNet(this);		
		CollectionDataPool.getInstance(mContext).saveCollectionInfoOfNet(this);
		super.finish();
	}

	/**
	 * Every live page saves its reading duration and pauses its web view before the duration biz
	 * updates, all ahead of super.onPause.
	 */
	@Override
	protected void onPause() {
		if (detailViewsArray != null && detailViewsArray.size() > 0) {
			for (int i = 0; i < detailViewsArray.size(); i++) {
				DetailLayout previousLy = detailViewsArray.valueAt(i);
				if (previousLy != null) {
					previousLy.onStopSaveDetailDurationInfo();
					previousLy.webViewOnPause();
				}
			}
		}
		UpdateDetailDurationBiz.getInstance().update(this);
		LogTools.showLog("Duration", "onPause ");
		super.onPause();
	}

}
