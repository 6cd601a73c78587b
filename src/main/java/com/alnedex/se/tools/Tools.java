/*
 * Stores the app's settings in one private SharedPreferences file through typed getters and
 * setters keyed by string. It also holds static, process-wide state about the host launcher.
 * getLauncherPackageContext resolves a Context for the package named in LAUNCHER_PK_NAME and falls
 * back to the caller's Context. Each setter writes with commit, so the call blocks until the value
 * is stored.
 */
package com.alnedex.se.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * 本地配置读写（SharedPreferences）及宿主Launcher信息
 */
public class Tools {

	private static final String PREFS = "piflow_info";

	/** 宿主Launcher的包名 */
	public static String LAUNCHER_PK_NAME;
	public static boolean isFullScreen;
	public static boolean isCool;

	/**
	 * 宿主Launcher的Context；未设置宿主或取不到时为传入的context
	 */
	public static Context getLauncherPackageContext(Context context) {
		// If no host is set, or the host is this app itself, the given context is already the
		// right one.
		if (StringTools.isEmpty(LAUNCHER_PK_NAME) || LAUNCHER_PK_NAME.equals(context.getPackageName())) {
			return context;
		}
		try {
			// Requested with CONTEXT_IGNORE_SECURITY; an unknown package name is logged and the
			// caller's context is returned instead of failing.
			return context.createPackageContext(LAUNCHER_PK_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			LogTools.showLogB("launcher context not found:" + e);
			return context;
		}
	}

	private static SharedPreferences prefs(Context context) {
		// Every accessor uses the same file, so a key must be read with the getter matching the
		// type it was stored with; SharedPreferences throws ClassCastException otherwise.
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static int getInformain(String key, int defValue, Context context) {
		return prefs(context).getInt(key, defValue);
	}

	public static String getInformain(String key, String defValue, Context context) {
		return prefs(context).getString(key, defValue);
	}

	public static long getLongInformain(String key, long defValue, Context context) {
		return prefs(context).getLong(key, defValue);
	}

	public static boolean getBooleanInformain(String key, boolean defValue, Context context) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void setInformain(String key, int value, Context context) {
		// commit writes synchronously on the calling thread.
		prefs(context).edit().putInt(key, value).commit();
	}

	public static void setInformain(String key, String value, Context context) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static void setInformain(String key, long value, Context context) {
		prefs(context).edit().putLong(key, value).commit();
	}

	public static void setBooleaninformain(String key, boolean value, Context context) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
