/*
 * Runs a version check that the user starts. With no network it shows a toast and stops. Otherwise
 * it asks PiflowInfoManager for the latest version and, when a download URL comes back, opens
 * UpdateTipActivity with the description, URL and size. release drops the context, so checkVersion
 * must not be called after it.
 */
package com.alnedex.newpiflow.biz;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.UpdateTipActivity;
import com.alnedex.newpiflow.tools.ToastTools;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.NetWorkUtil;
import com.alnedex.se.tools.StringTools;

/**
 * 
 * @ClassName: UpdateVersionControl
 * @Description: 版本升级控制类
 */
public class UpdateVersionControl {

	/**
	 * Set to null by release. Every method here reads it.
	 */
	private Context context;
	private PiflowInfoManager pm;

	/**
	 * 
	 * <p>
	 * Title: 构造函数
	 * </p>
	 * <p>
	 * Description: context 上下文
	 * </p>
	 */
	public UpdateVersionControl(Context context, PiflowInfoManager pm) {
		this.context = context;
		this.pm = pm;
	}

	/**
	 * 检查升级版本
	 */
	public void checkVersion() {

		// Checked before any request, so offline users see the network_exception toast and no
		// callback runs.
		if (!NetWorkUtil.isNetworkAvailable(context)) {
			ToastTools.showToast(context, context.getString(R.string.network_exception));
			return;
		}
		LogTools.showLog("update", "检查版本升级！");
		pm.checkNewVersionData(new DownloadCallback<VersionData>() {

			@Override
			public void onStart() {
				ToastTools.showToast(context, R.string.check_version);
			}

			@Override
			public void onSuccess(VersionData data) {
				// An empty URL means there is no newer version, and nothing is shown.
				if (StringTools.isNotEmpty(data.getUrl())) {
					startDownloadAvtivity(data);
				}
			}

			@Override
			public void onFailure(String error) {

			}

			@Override
			public void onLoading(String speed, long total, int progress) {

			}
		});
	}

	/**
	 * 
	 * @Title: startDownloadAvtivity
	 * @Description: 跳转到下载Avtivity
	 * @return void
	 */
	private void startDownloadAvtivity(VersionData data) {
		try {
			Intent intent = new Intent(context, UpdateTipActivity.class);
			intent.putExtra("content", data.getDesc());
			intent.putExtra("apkurl", data.getUrl());
			// The id extra holds the version's size, the same value SilentInstallBiz passes to
			// DownloadService under "id".
			intent.putExtra("id", data.getSize());
			// A non-activity context has no task to start into, so NEW_TASK is required.
			// CLEAR_TASK then empties that task so the tip screen opens on its own.
			if (!(context instanceof Activity)) {
				LogTools.showLogA("调起DownloadAvtivity，context不是来及activity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
			// If no activity can be resolved, the exception is swallowed and nothing is shown.
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		}

	}

	/**
	 * 
	 * @Title: release
	 * @Description: 释放资源
	 * @return void
	 */
	public void release() {
		context = null;
	}
}
