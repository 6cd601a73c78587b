/*
 * Checks the server for a newer app version and starts DownloadService to fetch it in the
 * background. It does this only when a download URL is offered and the file is not already in the
 * app's disk cache. requestVersionUpdate drives the flow. checkAppState treats the version as
 * downloaded when a file named after the URL exists under the appCache directory.
 */
package com.alnedex.newpiflow.biz;

import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.se.PiflowInfoManager;
import com.alnedex.se.callback.DownloadCallback;
import com.alnedex.se.model.VersionData;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.LogTools;
import com.alnedex.se.tools.StringTools;

import java.io.File;

public class SilentInstallBiz {
	public static void requestVersionUpdate(final Context context) {

		PiflowInfoManager pm = new PiflowInfoManager(context);
		pm.checkNewVersionData(new DownloadCallback<VersionData>() {

			@Override
			public void onSuccess(VersionData versionData) {
				// The package name is a fixed non-empty string, so checkAppState never takes its
				// empty-name branch here and always checks for the cached file. The versionCode
				// argument of 0 is not read by it.
				AppState appState = checkAppState(context, "com.alnedex.newpiflow", versionData.getUrl(), 0);
				if (appState == AppState.NOT_DOWNLOADED) {

					// An empty URL means the server offered no update, and only the log line runs.
					if (StringTools.isNotEmpty(versionData.getUrl())) {
						Intent intent = new Intent(context, DownloadService.class);
						intent.putExtra("download_task", DownloadService.TASK_DOWNLOAD_WF_HARD_AD);
						intent.putExtra("updateUrl", versionData.getUrl());
						intent.putExtra("appName", "com.alnedex.newpiflow");
						// The id extra carries the version's reported size.
						intent.putExtra("id", versionData.getSize());
						// An Intent keeps one value per key, so this second download_task replaces
						// the first and the service receives TASK_SILENT_DOWNLOAD_NEW_VERSION.
						intent.putExtra("download_task", DownloadService.TASK_SILENT_DOWNLOAD_NEW_VERSION);
						context.startService(intent);
					} else {
						LogTools.showLog("silentInstall", "没有更新");
					}

				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(String strSpeed, long total, int progress) {
			}

			// Start, progress and failure are ignored, so a failed check simply leads to no
			// download.
			@Override
			public void onFailure(String strMsg) {
			}
		});
	}

	/**
	 * 判断应用是否下载过,根据url取得文件名和下载路径,判断该路径的文件是否存在
	 * 
	 * @param context
	 * @param packageName
	 * @param url
	 * @param versionCode
	 * @return
	 */
	private static AppState checkAppState(Context context, String packageName, String url, int versionCode) {
		AppState myAppState;

		if (StringTools.isEmpty(packageName)) {
			myAppState = AppState.NOT_DOWNLOADED;
			return myAppState;
		}

		// The file name comes from the URL, so a release whose URL carries a different file name
		// counts as not downloaded even when an older file is cached.
		String FilePath_name = StringTools.getFileNameFromUrl(url);

		String savePathOld = BitmapCommonUtils.getDiskCacheDir(context, "appCache" + File.separator) + FilePath_name;
		File file = new File(savePathOld);
		if (file.exists()) {
			myAppState = AppState.FINISH_DOWNLOAD;
		} else {
			myAppState = AppState.NOT_DOWNLOADED;
		}

		return myAppState;
	}

	enum AppState {
		NOT_DOWNLOADED, // 未下载
		HAS_INSTALL, // 已安装
		FINISH_DOWNLOAD // 已经下载完成
	}

}
