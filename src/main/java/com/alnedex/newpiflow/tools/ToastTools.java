/*
 * Shows short toasts through a single static Toast, cancelling the previous one first.
 */
package com.alnedex.newpiflow.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局只保留一个Toast，新提示替换旧提示
 */
public class ToastTools {
	private static Toast toast;

	public static void showToast(Context context, int resId) {
		showToast(context, context.getResources().getString(resId));
	}

	public static void showToast(Context context, String msg) {
		cancel();
		// The application context keeps the static field from holding an activity.
		toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	public static void cancel() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
}
