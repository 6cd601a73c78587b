/*
 * Reads and writes the uid and local token in a private SharedPreferences file and builds the
 * parameter map shared by requests. All callers share the instance created by the first
 * synchronized newInstance call, which keeps only the application context.
 */
package com.alnedex.se.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.se.config.BuildConfig;
import com.alnedex.se.tools.StringTools;

import java.util.HashMap;
import java.util.UUID;

/**
 * 每个请求都带的公共参数（uid、应用名、版本、本地token）
 */
public class MustParam {

	private static final String PREFS = "must_param";
	private static MustParam mustParam;
	private SharedPreferences prefs;

	public static synchronized MustParam newInstance(Context context) {
		if (null == mustParam) {
			mustParam = new MustParam(context.getApplicationContext());
		}
		return mustParam;
	}

	private MustParam(Context context) {
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 没有设置过 uid 时生成一个并保存，之后一直使用它
	 */
	public String getUid() {
		String uid = prefs.getString("uid", null);
		if (StringTools.isEmpty(uid)) {
			// The UUID's dashes are removed, giving a 32-character hex string, and it is committed
			// right away so later calls return the same id.
			uid = UUID.randomUUID().toString().replace("-", "");
			setUid(uid);
		}
		return uid;
	}

	public void setUid(String uid) {
		prefs.edit().putString("uid", uid).commit();
	}

	public String getAppName() {
		return BuildConfig.APP_NAME;
	}

	public String getLocalToken() {
		return prefs.getString("ltk", null);
	}

	public void setLocalToken(String ltk) {
		prefs.edit().putString("ltk", ltk).commit();
	}

	/**
	 * 公共参数
	 */
	public HashMap<String, String> getParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", getUid());
		map.put("app", getAppName());
		map.put("ver", BuildConfig.VERSION_NAME);
		String ltk = getLocalToken();
		// ltk is only added when present, so a fresh install sends just uid, app and ver.
		if (StringTools.isNotEmpty(ltk)) {
			map.put("ltk", ltk);
		}
		return map;
	}
}
