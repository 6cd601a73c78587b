/*
 * Hosts the feed screen: a FrameLayout that, once inflated, wires up a settings bar, a top-tips
 * strip, a PiScrollView feed and a welcome stub, and passes theme, popup and lifecycle requests on
 * to them. onFinishInflate calls initViews, which applies the stored theme and hands the scroll
 * view's PiflowInfoManager to init. It then sets the click handlers, inflates the welcome stub and
 * registers a START_RELOADING_DATA observer. Loading through startLoadData starts only when that
 * notification arrives, and the same notification clears showWel, which until then blocks
 * showView. setId doubles as a lifecycle channel that stops or starts LocationService.
 */
package com.alnedex.newpiflow.widget.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alnedex.newpiflow.MainActivity;
import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.SelectInterestActivity;
import com.alnedex.newpiflow.service.LocationService;
import com.alnedex.newpiflow.tools.TextViewTools;
import com.alnedex.newpiflow.widget.other.FirstBottomPopupWindow;
import com.alnedex.newpiflow.widget.other.MoreSettingPopupWindow;
import com.alnedex.se.NContext;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.Tools;

import java.util.Observable;
import java.util.Observer;

public class PiflowView extends FrameLayout {

	private PiScrollView piScrollView;
	private ViewGroup settingView;
	private ImageView ivSetting;
	private View channel;
	private MoreSettingPopupWindow moreSettingPopupWindow;
	private boolean hasNewVer;
	private boolean isShow;
	private PiflowInfoManager mPiflowInfoManager;
	/**
	 * Time of the last accepted channel tap; it starts at 0, so the first tap always passes the
	 * 1000 ms check.
	 */
	private long firstTime;
	private FirstWelcomeView firstWelcomeView;
	/**
	 * Set true in initViews and cleared only by the START_RELOADING_DATA observer; while it is
	 * true, showView leaves the settings bar hidden.
	 */
	private boolean showWel;
	private View toptipsView;
	private boolean isShowTopTipsView;
	/**
	 * Static, so every instance shares it; initViews refreshes it from the stored "theme"
	 * preference.
	 */
	public static int currentTheme ;
	private static final int DEFAULT_THEME = 0;
	private View bottomView;
	private FirstBottomPopupWindow firstBottomPopupWindow;
	/**
	 * Kept so that setId(-888) can unregister the same observer instance that initViews added.
	 */
	private Observer reloadObserver;

	public PiflowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PiflowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PiflowView(Context context) {
		super(context);
	}
	
	public boolean isShowWel(){
		return showWel;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initViews();
	}
	
	public boolean isShowTopTipsView() {
		return isShowTopTipsView;
	}
	
	public void setShowTopTipsView(boolean isShowTopTipsView) {
		this.isShowTopTipsView = isShowTopTipsView;
	}

	public void initViews() {
		// Once settingView has been found, later calls return early, so listeners and the observer
		// are registered only once.
		if (settingView != null) {
			return;
		}

		settingView = (ViewGroup) this
				.findViewById(R.id.settingview);
		toptipsView = this.findViewById(R.id.toptips);	
		toptipsView.setVisibility(View.INVISIBLE);
		settingView.setVisibility(View.GONE);
		
		// The theme preference lives in the launcher package context and defaults to 0 when unset.
		currentTheme = Tools.getInformain("theme", DEFAULT_THEME, Tools
				.getLauncherPackageContext(getContext()));
		
		 // Only the black and white theme constants change the background, and any other value
		 // keeps the current one; changeTheme uses grey (55,55,55) for black, where this uses pure
		 // black.
		 switch (currentTheme) {
	        case PiScrollView.THEME_BLACK:
				this.setBackgroundColor(Color.argb(255, 0, 0, 0));
				break;
	        case PiScrollView.THEME_WHITE:
				this.setBackgroundColor(Color.argb(255, 231, 232, 233));
				break;
		 }
		
		piScrollView = (PiScrollView) this.findViewById(R.id.piscrollview);
	

		channel = settingView
				.findViewById(R.id.channel_set_loge_img);

		ivSetting = (ImageView) settingView
				.findViewById(R.id.more_set_loge_img);

		// Must run after ivSetting is assigned, because the version callback in init may change
		// ivSetting's image.
		init(piScrollView.getPiflowInfoManager());
		
		channel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogTools.showLog("zheng.hu", "兴趣选择");
				// Debounce: taps at 5000 ms and 5600 ms differ by 600, so the second is ignored;
				// Math.abs also lets a tap through if the clock moved backwards by more than a
				// second.
				if (Math.abs(System.currentTimeMillis() - firstTime) > 1000) {
					firstTime = System.currentTimeMillis();
					Intent intent = new Intent(getContext(),
							SelectInterestActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The mode extra re-reads the stored theme at tap time rather than using the
					// static currentTheme.
					intent.putExtra("mode", Tools
							.getInformain("theme", DEFAULT_THEME, Tools
									.getLauncherPackageContext(getContext())));
					getContext().startActivity(intent);
					mPiflowInfoManager.clickFunction(PiflowInfoManager.PAGE.PAGE_A, "偏好选择");
					// bottomView is non-null only after initGuideButton, and in that case the
					// guide is hidden and welcome_new is saved as false.
					if (bottomView != null) {
						bottomView.setVisibility(View.GONE);
						Tools.setBooleaninformain("welcome_new",false,
								Tools.getLauncherPackageContext(getContext()));
					}

				}
			}
		});
		
		ivSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LogTools.showLog("zheng.hu", "更多设置");
					// The popup is built once, and the hasNewVer value current at that moment goes
					// into its constructor.
					if (moreSettingPopupWindow == null) {

						moreSettingPopupWindow = new MoreSettingPopupWindow(
								getContext(), mPiflowInfoManager, hasNewVer);
						moreSettingPopupWindow
								.setItemOnClickListener(new MoreSettingPopupWindow.ItemOnClickListener() {

									@Override
									public void clickUserLogin() {
									}

									@Override
									public void clickTwo() {
									}

									@Override
									public void clickChangeMode() {
										// Toggles between 0 and THEME_BLACK, and any non-zero
										// theme switches back to 0.
										if(piScrollView.getCurrentTheme()==DEFAULT_THEME){
											piScrollView.changeThemeAndReset(PiScrollView.THEME_BLACK);
										}else{
											piScrollView.changeThemeAndReset(DEFAULT_THEME);
										}
									}

							
									@Override
									public void clickOne() {
									}
								});
					}
					// Every tap reopens the same popup anchored to settingView, then refreshes its
					// text and window.
					moreSettingPopupWindow.showAtLocation(settingView,
							Gravity.NO_GRAVITY, 0, 0);
					moreSettingPopupWindow.changeText();
					moreSettingPopupWindow.update();
				
			}
		});
		
		// Forced true, so the welcome stub is always inflated and loading waits for the reload
		// notification.
		showWel = true;
		if (showWel) {//展示欢迎页
			LogTools.showLog("zheng.hu", "初始化用户引导页面");
			ViewStub stub = (ViewStub) findViewById(R.id.firstWelcomeStub);
			stub.inflate();
			NContext.getInstance().getNotificationCenter()
					.addObserver("START_RELOADING_DATA", reloadObserver = new Observer() {

						@Override
						public void update(Observable observable, Object data) {
							// Each notification clears showWel, which lets showView work, and reloads.
							showWel = false;
								startLoadData();
						}
					});
		}else {
		    startLoadData();
        }
	}
	
	/**
	 * Call at most once: a ViewStub is replaced when inflated, so a second findViewById for it
	 * returns null.
	 */
	public void initGuideButton(){
		ViewStub stub = (ViewStub) findViewById(R.id.firstGuideStub_button);
		bottomView = stub.inflate();
		View v = bottomView.findViewById(R.id.first_welcome_bottom_view);
		TextView tv = (TextView) bottomView.findViewById(R.id.first_welcome_bottom_title);
		TextViewTools.setTextViewSizeByComplexUnitPx(getContext(), tv, 17f);
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SelectInterestActivity.class);
				// Sends showGender instead of the mode extra the channel button sends.
				intent.putExtra("showGender", true);
				intent.setFlags(
						Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				
				Tools.setBooleaninformain("welcome_new", false,Tools.getLauncherPackageContext(getContext()));
				bottomView.setVisibility(View.GONE);
			}
		});
	}
	
	public void startLoadData(){
		piScrollView.setVisibility(View.VISIBLE);		
		piScrollView.getDataFromHttp();
	}
	

	/**
	 * Stores the manager before requesting the version check; only a true result swaps the setting
	 * icon, and a failure leaves hasNewVer false.
	 */
	public void init(PiflowInfoManager mnager) {
		this.mPiflowInfoManager = mnager;
		// The answer comes once the config has arrived; the icon is set then.
		mPiflowInfoManager.hasNewVersion(new DownloadCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean hasNew) {
				hasNewVer = hasNew;
				if (hasNewVer) {
					ivSetting.setImageResource(R.drawable.icon_tool_version_up2);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onLoading(String speed, long download, int progress) {

			}

			@Override
			public void onFailure(String strMsg) {

			}
		});

	}

	/**
	 * isShow mirrors settingView's visibility, so repeated dismiss or show calls do nothing.
	 */
	public void dissmissView() {
		if (isShow) {
			if (settingView != null) {
				settingView.setVisibility(View.GONE);
				isShow = false;
			}
		}
	}

	public void showView() {
		if (!showWel) {
			if (!isShow) {
				if (settingView != null) {
					settingView.setVisibility(View.VISIBLE);
					isShow = true;
				}
			}
		}
	}
	
	/**
	 * Uses INVISIBLE rather than GONE, so the strip keeps its layout space while hidden.
	 */
	public void showTopTipsView() {
		if(!isShowTopTipsView){
			if(toptipsView != null){
				LogTools.showLog("piflowview", "showTopTipsView");
				toptipsView.setVisibility(View.VISIBLE);
				isShowTopTipsView = true;
			}
		}
	}
	
	public void removeTopTipsView() {
		if(isShowTopTipsView){
			if(toptipsView != null){
				LogTools.showLog("piflowview", "removeTopTipsView");
				toptipsView.setVisibility(View.INVISIBLE);
				isShowTopTipsView = false;
			}
		}
	}

	@Override
	public void removeAllViews() {
		// piScrollView is detached from this view first and then emptied of its own children as
		// well.
		super.removeAllViews();
		LogTools.showLog("blueming.wu", "launcher off piflow removeAllViews");
		if(piScrollView != null){
			piScrollView.removeAllViews();
		}
	}
	
	/**
	 * Ids -888 and -999 act as lifecycle signals. -888 destroys the manager, stops LocationService,
	 * stops observing START_RELOADING_DATA and closes the popup; -999 starts the service. Any other id is only stored.
	 */
	@Override
	public void setId(int id) {
		super.setId(id);
		// Built on every call, though only the two signal ids use it.
		Intent i = new Intent(getContext(), LocationService.class);
		if(-888 == id){
			LogTools.showLogB("setid -888");
			// mPiflowInfoManager is null until init has run.
			if(mPiflowInfoManager != null){
				mPiflowInfoManager.onDestroy();
			}
			getContext().stopService(i);	
			NContext.getInstance().getNotificationCenter().removeObserver("START_RELOADING_DATA", reloadObserver);
			if(moreSettingPopupWindow!=null){
				moreSettingPopupWindow.dismiss();	
			}
		}else if(-999 == id){
			getContext().startService(i);
			LogTools.showLogB("setid -999");
		}
	}

	public void setPiflowSize(int height, int width){
		// Writes static fields on MainActivity, so the last caller's size wins for all users.
		MainActivity.piflowHeight = height;
		MainActivity.piflowWidth = width;
	}
	
	public int getTopTipsViewHeight() {
		// Always 0, whatever the state of toptipsView.
		return 0;
	}
	
	private void clearWelcomeView() {
		/*
		 * 移除了欢迎界面
		 */
		NContext.getInstance().getHandler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				firstWelcomeView.removeView(PiflowView.this);
				firstWelcomeView = null;
			}
		}, 10);
	}
	
	/**
	 * 改变主题
	 * @param mode
	 */
	public void changeTheme(int mode) {
		// Does nothing when the mode already matches; otherwise it saves the mode to the "theme"
		// preference, so the next initViews starts from it.
		if(piScrollView.getCurrentTheme() != mode){
			piScrollView.setCurrentTheme(mode);
			Tools.setInformain("theme", mode, Tools.getLauncherPackageContext(getContext()));
		switch (mode) {
		case PiScrollView.THEME_BLACK:
			this.setBackgroundColor(Color.argb(255, 55, 55, 55));
			break;
		case PiScrollView.THEME_WHITE:
			this.setBackgroundColor(Color.argb(255, 231, 232, 233));
			break;
		}
		}
	}
	
	public void showBottomPopWindow(){
		// Created once and reused; each call shows it at the bottom-left of this view.
		if(firstBottomPopupWindow==null){
			firstBottomPopupWindow = new FirstBottomPopupWindow(getContext(),this);
		}
		
		firstBottomPopupWindow.showAtLocation(this, Gravity.BOTTOM|Gravity.LEFT, 0, 0);
		firstBottomPopupWindow.update();
	}
	
	public void dismissBottomPopWindow(){
		if(firstBottomPopupWindow!=null){
			firstBottomPopupWindow.dismiss();
		}
	}
	

}
