/*
 * Sends app logging to Android's Log behind a switch that starts from the build's debug flag and
 * can be changed at run time. Info and debug messages pass only while the switch is on; errors
 * always pass.
 */
package com.alnedex.se.tools;

import android.util.Log;

import com.alnedex.se.config.BuildConfig;

/**
 * 日志工具，OPENLOG 关闭时只输出错误日志
 */
public class LogTools {

	private static final String TAG = "piflow";
	/**
	 * Not final, so setOPENLOG can override the build default for the whole process.
	 */
	private static boolean OPENLOG = BuildConfig.DEBUG_MODE;

	public static boolean isOPENLOG() {
		return OPENLOG;
	}

	public static void setOPENLOG(boolean open) {
		OPENLOG = open;
	}

	public static void showLog(String tag, String msg) {
		if (OPENLOG) {
			// String.valueOf makes a null message print as "null".
			Log.i(tag, String.valueOf(msg));
		}
	}

	/**
	 * The A, B and R variants add a suffix to the shared tag so each group can be filtered on its
	 * own.
	 */
	public static void showLogA(String msg) {
		showLog(TAG + "_A", msg);
	}

	public static void showLogB(String msg) {
		showLog(TAG + "_B", msg);
	}

	public static void showLogR(String msg) {
		showLog(TAG + "_R", msg);
	}

	public static void d(String tag, String msg) {
		if (OPENLOG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
