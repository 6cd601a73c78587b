/*
 * Builds the ongoing download notification, using the given title as both ticker and title and
 * "0%" as the starting text. Tapping it broadcasts TASK_CANCEL_DOWNLOAD_WF_HARD_AD to this package
 * with the task URL and the notification id.
 */
package com.alnedex.newpiflow.tools;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.service.DownloadService;

/**
 * 下载通知：系统标准样式（标题为应用名，正文为进度），点击取消下载
 */
public class NotificationUtil {

	public static Notification createDownAppNotification(Context context, String title, int notiId, String taskUrl) {
		Intent cancel = new Intent(DownloadService.TASK_CANCEL_DOWNLOAD_WF_HARD_AD);
		cancel.setPackage(context.getPackageName());
		cancel.putExtra("hardAdUrl", taskUrl);
		cancel.putExtra("id", notiId);
		// The notification id doubles as the request code, so each download gets its own
		// PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
		PendingIntent pi = PendingIntent.getBroadcast(context, notiId, cancel,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.icon)
				.setTicker(title)
				.setContentTitle(title)
				.setContentText("0%")
				.setOngoing(true)
				.setContentIntent(pi);
		Notification noti = builder.build();
		// DownloadService 直接改这个视图里的标题和进度文字
		noti.contentView = builder.createContentView();
		return noti;
	}
}
