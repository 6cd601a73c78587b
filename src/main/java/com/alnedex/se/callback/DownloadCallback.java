/*
 * Request callback: onStart first, possibly progress, then a typed result or failure text.
 */
package com.alnedex.se.callback;

/**
 * 网络请求回调
 */
public abstract class DownloadCallback<T> {

	public abstract void onStart();

	public abstract void onLoading(String speed, long download, int progress);

	public abstract void onSuccess(T t);

	public abstract void onFailure(String strMsg);
}
