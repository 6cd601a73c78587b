/*
 * Process-wide holder of the top banner ad item. setAdTop stores the item and tells the registered
 * ChangeState to add it, flagging whether its id differs from the last one shown. release asks
 * ChangeState to remove the ad and clears both the item and the listener.
 */
package com.alnedex.newpiflow.controller;

import android.content.Context;
import android.view.View;

import com.alnedex.newpiflow.model.PiDataItem;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.model.FlowNewsinfo;

/**
 * 信息流顶部广告：第一屏的横幅。PiWindowView放入，TopAdFrameLayout点击时取出，ChangeState收到增删通知
 */
public class AdTopDataPool {
	private static AdTopDataPool adTopDataPool;
	private Context mContext;
	private PiDataItem adTop;
	/** 已展示过的广告id，同一条再次放入时不算首次曝光 */
	private String shownId;
	private ChangeState mChangeState;

	private AdTopDataPool(Context context) {
		// The application context is kept so the singleton does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized AdTopDataPool getInstance(Context context) {
		if (adTopDataPool == null) {
			adTopDataPool = new AdTopDataPool(context);
		}
		return adTopDataPool;
	}

	public void setmChangeState(ChangeState changeState) {
		mChangeState = changeState;
	}

	public PiDataItem getAdTop() {
		return adTop;
	}

	/**
	 * @param resultId 广告在这一屏条目中的位置
	 */
	public void setAdTop(PiDataItem item, int resultId, View view) {
		adTop = item;
		// Compares against the previous id, so while shownId is null the first call counts as a
		// first show; the item and its id must be non-null.
		boolean isFirstShow = !item.id.equals(shownId);
		shownId = item.id;
		if (mChangeState != null) {
			mChangeState.addAd(item.getNewsinfo(), resultId, view, isFirstShow);
		}
	}

	/** 记录顶部广告被点击 */
	public void onAdTopClick() {
		new PiflowInfoManager(mContext).clickFunction(PiflowInfoManager.PAGE.PAGE_A, "顶部广告");
	}

	public void release() {
		if (adTop != null && mChangeState != null) {
			// Removal is reported only when an ad was set and someone is listening. shownId
			// survives release, so the same ad set again afterwards is not a first show.
			mChangeState.removeAd(true);
		}
		adTop = null;
		mChangeState = null;
	}

	public interface ChangeState {
		void removeAd(boolean isLaset);

		void addAd(FlowNewsinfo mInfo, int resultId, View view, boolean isFirstShow);
	}
}
