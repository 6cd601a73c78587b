/*
 * Lazily creates one process-wide NContext plus a shared Handler and broadcast notification
 * center, each kept in a static field and built on first request. release() shuts down the
 * notification center and clears all three, so the next getter call builds fresh ones.
 */
package com.alnedex.se;

import android.os.Handler;

import com.alnedex.se.event.NotificationCenterByBroadcast;

/**
 * 全局变量
 * 
 */
public class NContext {

	private static NContext mSelf;

	/**
	 * 获取上下文实例
	 */
	public static synchronized NContext getInstance() {
		if (mSelf == null) {
			mSelf = new NContext();
		}
		return mSelf;
	}

	/**
	 * 释放上下文实例
	 */
	public static synchronized void release() {
		if (mNotificationCenter != null) {
			mNotificationCenter.release();
		}
		mHandler = null;
		mNotificationCenter = null;
		mSelf = null;
	}

	private static Handler mHandler;

	/**
	 * 获取消息处理主句柄
	 */
	public Handler getHandler() {
		if (mHandler == null) {
			// The no-argument Handler binds to the looper of whichever thread first calls this.
			mHandler = new Handler();
		}
		return mHandler;
	}

	private static NotificationCenterByBroadcast mNotificationCenter;

	/**
	 * 获取广播通讯
	 */
	public NotificationCenterByBroadcast getNotificationCenter() {
		if (mNotificationCenter == null) {
			mNotificationCenter = new NotificationCenterByBroadcast();
		}
		return mNotificationCenter;
	}

}
