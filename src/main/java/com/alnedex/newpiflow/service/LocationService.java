/*
 * Unbound service whose onCreate starts location through LocationBiz, schedules the push heartbeat
 * and checks for a new version. The version check goes through silent install when that switch is
 * on, and through UpdateVersionControl otherwise. onDestroy removes the heartbeat and stops
 * location.
 */
package com.alnedex.newpiflow.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.alnedex.newpiflow.biz.LocationBiz;
import com.alnedex.newpiflow.biz.SilentInstallBiz;
import com.alnedex.newpiflow.biz.UpdateVersionControl;
import com.alnedex.newpiflow.notification.NotificationBiz;
import com.alnedex.newpiflow.tools.SilentInstallTools;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.biz.ConfigBiz;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.model.PushInfo;

/**
 * 新闻流在前台时运行：定位（LocationBiz 以 LOCATION_SUCCESS 广播位置），检查新版本，
 * 并按配置的心跳间隔（ConfigBiz.getHeart，秒）取推送信息，以通知栏显示
 */
public class LocationService extends Service {
	private PiflowInfoManager pm;
	/**
	 * Constructed on the main thread with the service, so the heartbeats run there.
	 */
	private final Handler handler = new Handler();

	private final Runnable heart = new Runnable() {
		@Override
		public void run() {
			pm.getPushInfo(new DownloadCallback<PushInfo>() {
				@Override
				public void onSuccess(PushInfo pushInfo) {
					// Each news item in the reply becomes its own notification.
					for (FlowNewsinfo info : pushInfo.getNewsinfos()) {
						new NotificationBiz().notify(LocationService.this, info);
					}
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading(String speed, long total, int progress) {
				}

				@Override
				public void onFailure(String strMsg) {
				}
			});
			// Reschedules without waiting for the response. A heart of 60 seconds becomes 60000
			// ms, and it is read again on every beat, so config changes apply to the next one.
			handler.postDelayed(this, ConfigBiz.newInstance(LocationService.this).getHeart() * 1000L);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service only runs when started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pm = new PiflowInfoManager(this);
		LocationBiz.newInstance().startLocation(getApplicationContext());
		// Posted rather than run directly, so the first beat runs after onCreate returns.
		handler.post(heart);
		if (SilentInstallTools.isOPEN()) {
			SilentInstallBiz.requestVersionUpdate(this);
		} else {
			new UpdateVersionControl(this, pm).checkVersion();
		}
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(heart);
		LocationBiz.newInstance().stopLocation();
		super.onDestroy();
	}
}
