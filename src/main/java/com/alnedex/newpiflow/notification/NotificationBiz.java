/*
 * Posts one auto-cancelling notification for a news item, and the item's action code picks where a
 * tap leads. Code 0 opens the news detail screen with the item and the saved theme, code 1 opens a
 * web page at the item's link URL, and any other value posts nothing. Each call rebuilds the
 * notification and the manager and keeps them in fields. Both branches post under the same id, so
 * a new notification replaces the one before it.
 */
package com.alnedex.newpiflow.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.alnedex.newpiflow.NewsDetailActivity;
import com.alnedex.newpiflow.R;
import com.alnedex.newpiflow.activity.WebActivity;
import com.alnedex.se.model.FlowNewsinfo;
import com.alnedex.se.tools.Tools;

/**
 *创建通知
 **/
public class NotificationBiz
{

	public final static int ID = 1;

	private NotificationManager mNotificationManager;
	private Notification mNotification;

	public void notify(Context context, FlowNewsinfo info)
	{
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		mNotification = new Notification();
		mNotification.icon = R.drawable.icon;
		mNotification.tickerText = context.getResources().getString(R.string.app_name);
		mNotification.when = System.currentTimeMillis();
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		int action = info.getAction();

		if (action == 0)
		{
			Intent detail = new Intent(context, NewsDetailActivity.class);
			detail.putExtra("from_where", NewsDetailActivity.NOTIFICATION);
			detail.putExtra("mode", Tools.getInformain("theme", 0, context));
			detail.putExtra("currentInfo", info);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing pending intent for this
			// activity and overwrites its extras with this item's.
			PendingIntent pd = PendingIntent.getActivity(context, 0, detail,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pd;
			mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, info.getTitle());
			mNotificationManager.notify(ID, mNotification);
		} else if (action == 1)
		{
			Intent detail = new Intent(context, WebActivity.class);
			detail.putExtra("web_url", info.getLinkUrl());
			PendingIntent pd = PendingIntent.getActivity(context, 0, detail, PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentIntent = pd;
			mNotification.extras.putCharSequence(Notification.EXTRA_TITLE, info.getTitle());
			mNotificationManager.notify(ID, mNotification);
		}
	}

}
