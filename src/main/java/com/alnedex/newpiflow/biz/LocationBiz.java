/*
 * Keeps one shared instance that asks the location SDK for a fix every hour and turns each
 * successful fix into a Location model. startLocation must run first. It builds the manager and
 * listener through init and registers the request. Each fix then passes through parse, which
 * stores the newest Location and broadcasts it with PiScrollView.LOCATION_SUCCESS. stopLocation
 * unregisters the same listener.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.model.Location;
import com.alnedex.newpiflow.widget.main.PiScrollView;
import com.alnedex.se.tools.LogTools;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationBiz {
	private static LocationBiz instance;

	private LocationBiz() {
	}

	/**
	 * Synchronized so that two threads calling at the same time cannot create two instances. Every
	 * caller shares the manager, listener and last Location held here.
	 */
	public static synchronized LocationBiz newInstance() {
		if (instance == null) {
			instance = new LocationBiz();
		}
		return instance;
	}

	private TencentLocationManager mLocationManager;
	private TencentLocationListener locationListener;
	/**
	 * Request interval in milliseconds: 3600000 ms is 60 × 60 × 1000, which is one hour.
	 */
	private int interval = 3600000;// 默认一小时
	private static final int DEFAULT = 3;
	private static final int[] LEVELS = { 0, 1, 3, 4 };// 返回地址控制

	/**
	 * DEFAULT is an index into LEVELS, so the request level starts as LEVELS[3], which is 4.
	 */
	private int mLevel = LEVELS[DEFAULT];

	/**
	 * Latest parsed fix. It stays null until the first successful callback reaches parse.
	 */
	private Location mLocation;

	/**
	 * 初始化值
	 * 
	 * @param context
	 */
	private void init(final Context context) {
		if (mLocationManager == null) {
			LogTools.showLog("loc", "-------init-----------" + context.getPackageName());
		}
		// The manager is fetched again on every call, but the listener below is built only once.
		// It therefore keeps the context from the first init, and all later broadcasts go through
		// that context.
		mLocationManager = TencentLocationManager.getInstance(context);
		if (locationListener == null) {
			locationListener = new TencentLocationListener() {
				@Override
				public void onLocationChanged(TencentLocation location, int error, String reason) {
					// Only error code 0 counts as a fix. Any other code is only logged and leaves
					// mLocation unchanged.
					if (error == 0) {
						LogTools.showLog("location", "location success");
						parse(location, mLevel, context);
					} else {
						LogTools.showLog("location", "location failed");
					}
				}

				@Override
				public void onStatusUpdate(String name, int status, String desc) {

				}
			};
		}
	}

	public Location getmLocation() {
		return mLocation;
	}

	/**
	 * 停止定位
	 */
	public void stopLocation() {
		// Needs an earlier startLocation, because mLocationManager is only assigned in init. It
		// removes the single shared listener.
		mLocationManager.removeUpdates(locationListener);
	}

	/**
	 * 开始定位
	 * 
	 * @param applicationContext
	 */
	public void startLocation(Context applicationContext) {
		LogTools.showLog("loc", "---startLocation----applicationContext--------" + applicationContext.getPackageName());
		init(applicationContext);
		// Uses the one-hour interval and mLevel. setAllowCache(true) lets the SDK answer with a
		// cached fix.
		TencentLocationRequest request = TencentLocationRequest.create().setInterval(interval).setRequestLevel(mLevel);
		request.setQQ("");
		request.setAllowCache(true);
		try {
			// Any exception here is swallowed, so a failed registration shows no error and simply
			// delivers no fixes.
			mLocationManager.requestLocationUpdates(request, locationListener);
		} catch (Exception e) {

		}
	}

	/**
	 * 处理返回的定位内容
	 * 
	 * @param location
	 *            定位的返回信息
	 * @param level
	 *            定位控制参数
	 * @param context
	 *            上下文环境
	 */
	private void parse(TencentLocation location, int level, Context context) {
		// The switch has only a default branch, so every level takes the same path.
		switch (level) {
		default:
			mLocation = new Location();
			mLocation.setLon(String.valueOf(location.getLongitude()));
			mLocation.setLat(String.valueOf(location.getLatitude()));
			// The city is stored in the pro field, and longitude and latitude are stored as
			// decimal strings.
			mLocation.setPro(location.getCity());
			mLocation.setStreet(location.getStreet());
			LogTools.showLog("location", "street:" + mLocation.getStreet());
			// Receivers registered for PiScrollView.LOCATION_SUCCESS get the new Location under
			// the key "location".
			Intent intent = new Intent(PiScrollView.LOCATION_SUCCESS);
			intent.putExtra("location", mLocation);
			context.sendBroadcast(intent);
			break;
		}
	}
}
