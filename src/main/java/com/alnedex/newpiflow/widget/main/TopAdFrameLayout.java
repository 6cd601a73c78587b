/*
 * Hosts a top advertisement card: the constructor attaches click and long-click listeners to a
 * supplied child view. A click is throttled to one per second, reads the current top ad from
 * AdTopDataPool and opens a page chosen by the ad's action code. Action 1 opens WebActivity and
 * records an ad click through PiflowInfoManager, actions 0 and 2 open NewsDetailActivity with the
 * item and the flow list from DataPool, and any other value shows a toast. The exposure time is
 * only stored and returned for callers.
 */
package com.alnedex.newpiflow.widget.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.newpiflow.controller.AdTopDataPool;
import com.alnedex.newpiflow.model.DataPool;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.LogTools;

/**
 * 
 * Function: 广告卡片的容器
 */
public class TopAdFrameLayout  extends FrameLayout implements View.OnClickListener, View.OnLongClickListener{

	
	private View view;
	private Context mContext;
	private long clickMin;
	private FlowNewsinfo newinfo;
	
	/**广告的曝光时间*/
	private long showTime;
	
	/**
	 * Leaves the card view, context and news item unset; click handling is wired only by the
	 * four-argument constructor.
	 */
	public TopAdFrameLayout(Context context) {
		super(context);
	}
	
	public TopAdFrameLayout(Context context, FlowNewsinfo newsinfo, int currentTheme, View pView){
		super(context);
		
		LogTools.showLog("zheng.hu", "初始化TopAdFrameLayout");
		mContext = context;
		newinfo = newsinfo;
		view = pView;
		// Marks the caller's own item object as a banner.
		newsinfo.setBanner(1);
		
		// Z轴旋转的最小距离
		if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Applies only above API 14; a larger camera distance keeps X/Y rotations of the card
			// from looking stretched by perspective.
			view.setCameraDistance(this.getResources()
					.getDimensionPixelSize(R.dimen.camera_distance));
		}
		
		// The listeners go on the supplied child view, not on this layout, so taps on that view
		// arrive here.
		view.setOnClickListener(this);
		view.setOnLongClickListener(this);	
	}

	 /**
	 * getShowTime:(获取广告的曝光时间)
	 * @return
	 */
	public long getShowTime() {
		return showTime;
	}

	/**
	 * setShowTime:(设置广告的曝光时间)
	 * @param showTime 广告的曝光时间
	 */
	public void setShowTime(long showTime) {
		this.showTime = showTime;
	}
	
	private void clickByAction(FlowNewsinfo newsinfo){
		if (1 == newsinfo.getAction()) {
			Intent intent = new Intent(mContext, WebActivity.class);
			intent.putExtra("web_url", newsinfo.getLinkUrl());
			intent.putExtra("type", newsinfo.getType());
			intent.putExtra("id", newsinfo.getId());
			intent.putExtra("page", 1);
			intent.putExtra("adid", newsinfo.getId());
			intent.putExtra("KEY_ISADUPDATE", true);
			
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK;
			// CLEAR_TASK is added with it, so the target task is cleared first.
			if (!(mContext instanceof Activity)) {
				LogTools.showLogA("调起WebActivity，context不是来及activity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			
			mContext.startActivity(intent);
			
			// 记录广告点击
			PiflowInfoManager infoManager = new PiflowInfoManager(mContext);
			infoManager.clickAd(newsinfo.getId(), PiflowInfoManager.PAGE.PAGE_A,
					PiflowInfoManager.ACTION.ACTION_LINK);
		}else if(0 == newsinfo.getAction() || 2 == newsinfo.getAction()){
			// The item id is passed to the detail page as its id extra.
			String url = newsinfo.getId();
			
			Intent intent = new Intent(mContext, NewsDetailActivity.class);
			intent.putExtra("id", url);
			intent.putExtra("title", newsinfo.getTitle());
			intent.putExtra("time", newsinfo.getTime());
			intent.putExtra("src", newsinfo.getSrc());
			intent.putExtra("currentInfo", newsinfo);
			intent.putExtra("from_where", 3);
			intent.putParcelableArrayListExtra("flowNews", DataPool.newInstance().getFlowNews());
			
			if (!(mContext instanceof Activity)) {
				LogTools.showLogA("调起NewsDetailActivity，context不是来及activity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			mContext.startActivity(intent);
			
		}else {
			LogTools.showLog("zheng.hu", "");
			ToastTools.showToast(mContext, "不能识别的action类型！");
		}
	}
	/**
	 * 
	 * onClick 跳转到相应页面，并且记录点击.
	 * 
	 */
	@Override
	public void onClick(View v) {
		// clickMin starts at 0, so the first tap always passes; a tap at 1500 ms after one
		// accepted at 1000 ms is dropped, because 500 < 1000.
		if(System.currentTimeMillis() - clickMin >= 1000){
			clickMin = System.currentTimeMillis();
			AdTopDataPool adPool = AdTopDataPool.getInstance(mContext);
			if(adPool.getAdTop() != null){
				//根据action 跳转到相应的activity
				final FlowNewsinfo newsinfo = adPool.getAdTop().getNewsinfo() ;
				
				// Uses the pool's current top ad, not the item passed to the constructor.
				clickByAction(newsinfo);
				
				// The pool is notified after the page launch, once per accepted tap.
				adPool.onAdTopClick();
			}
		}
		
	}

	
	/**
	 * onLongClick:(长按事件不做处理). <br/>
	 * @param v
	 * @return boolean
	 */
	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed.
		return false;
		
	}
}
