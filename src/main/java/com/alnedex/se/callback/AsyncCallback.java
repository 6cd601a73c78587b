/*
 * Callback contract for asynchronous tasks reporting success, failure with a code, or timeout.
 */
package com.alnedex.se.callback;

import android.os.Bundle;

/**
 * 异步任务回调
 */
public interface AsyncCallback {

	void onSuccess(Bundle args);

	void onFailed(int retCode, Bundle args);

	void onTimeout();
}
