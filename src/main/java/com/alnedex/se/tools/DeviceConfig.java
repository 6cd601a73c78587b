/*
 * Caches screen size, connection type and SIM operator in static fields for the rest of the app to
 * read. initScreenSize fills all of them and has to run before the size getters return nonzero
 * values. resetNetStatus can be called again later to refresh net and operator.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息：屏幕尺寸、联网方式、运营商
 */
public class DeviceConfig {

	/** 联网方式：wifi、mobile，无网络时为null */
	public static String net;
	/** 运营商：CMCC、CUCC、CTCC，未知时为null */
	public static String operator;

	private static int deviceWidth;
	private static int deviceHeight;

	public static void initScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Width is the shorter side and height the longer, so the values are the same in portrait
		// and landscape.
		deviceWidth = Math.min(dm.widthPixels, dm.heightPixels);
		deviceHeight = Math.max(dm.widthPixels, dm.heightPixels);
		resetNetStatus(context);
	}

	/**
	 * 重新读取联网方式和运营商
	 */
	public static void resetNetStatus(Context context) {
		switch (NetWorkUtil.getNetWorkType(context)) {
		case NetWorkUtil.NETWORK_WIFI:
			net = "wifi";
			break;
		case NetWorkUtil.NETWORK_MOBILE:
			net = "mobile";
			break;
		default:
			net = null;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = tm == null ? null : tm.getSimOperator();
		// The operator is chosen by the prefix of the SIM operator code; an empty code, or one
		// matching none of the listed prefixes, leaves it null.
		if (StringTools.isEmpty(op)) {
			operator = null;
		} else if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46007")) {
			operator = "CMCC";
		} else if (op.startsWith("46001") || op.startsWith("46006")) {
			operator = "CUCC";
		} else if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
			operator = "CTCC";
		} else {
			operator = null;
		}
	}

	public static int getDeviceWidth() {
		return deviceWidth;
	}

	public static int getDeviceHeight() {
		return deviceHeight;
	}
}
