/*
 * Every hook is empty, so subclasses override only the events they need; onFinish follows
 * onSuccess and is never called after a failure.
 */
package com.alnedex.se.download.downloadmanager.download;

/**
 * 下载任务回调，均在主线程调用：onAdd，onStart，若干次onLoading，然后onSuccess与onFinish，或onFailure
 */
public class DownLoadCallback {

	public void onAdd(String url, Boolean isInterrupt) {
	}

	public void onStart() {
	}

	public void onLoading(String url, String speed, long download, int progress) {
	}

	public void onSuccess(String url) {
	}

	public void onFailure(String url, String strMsg) {
	}

	public void onFinish(String url) {
	}
}
