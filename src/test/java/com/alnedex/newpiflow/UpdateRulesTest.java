package com.alnedex.newpiflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alnedex.newpiflow.service.DownloadService;
import com.alnedex.newpiflow.service.LocationService;
import com.alnedex.newpiflow.tools.SilentInstallTools;
import com.alnedex.se.ServerTest;
import com.alnedex.se.download.downloadmanager.download.DownloadManager;
import com.alnedex.se.tools.BitmapCommonUtils;
import com.alnedex.se.tools.StringTools;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The download and install rules job 15 rests on. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRulesTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void mountSdcard() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private String title(Notification n) {
		if (n == null) {
			return null;
		}
		View shown = n.contentView.apply(app, new FrameLayout(app));
		return ((TextView) shown.findViewById(android.R.id.title)).getText().toString();
	}

	@Test
	public void failedDownloadLeavesFailureNotificationAndNoFile() throws Exception {
		String url = server.getHost() + "nothing/newpiflow.apk";
		Intent task = new Intent(app, DownloadService.class);
		task.putExtra(DownloadService.DOWNLOAD_TASK_KEY, DownloadService.TASK_DOWNLOAD_WF_HARD_AD);
		task.putExtra("hardAdUrl", url);
		task.putExtra("appName", "新闻流");
		task.putExtra("id", "77");
		Robolectric.buildService(DownloadService.class, task).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// 下载线程先结束任务再把onFailure交给主线程：等通知本身改成失败
		await(() -> "下载失败".equals(title(shadowOf(nm).getNotification(77))));
		assertEquals("下载失败", title(shadowOf(nm).getNotification(77)));
		assertFalse(DownloadManager.getDownloadManager(app).hasHandler(url));
		assertFalse(new File(BitmapCommonUtils.getDiskCacheDir(app, DownloadManager.FILE_ROOT), "newpiflow.apk").exists());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void silentSwitchDownloadsQuietlyAndBootInstallsOnce() throws Exception {
		SilentInstallTools.setOPEN(true);
		try {
			Robolectric.buildService(LocationService.class).create();
			Intent[] started = new Intent[1];
			await(() -> {
				for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
					if (DownloadService.class.getName().equals(i.getComponent().getClassName())) {
						started[0] = i;
					}
				}
				return started[0] != null;
			});
			Intent task = started[0];
			assertEquals(DownloadService.TASK_SILENT_DOWNLOAD_NEW_VERSION, task.getIntExtra(DownloadService.DOWNLOAD_TASK_KEY, 0));
			Robolectric.buildService(DownloadService.class, task).create().startCommand(0, 1);
			String install = BitmapCommonUtils.getDiskCacheDir(app, DownloadManager.FILE_ROOT) + "install.txt";
			String apk = StringTools.getFileNameFromUrl(task.getStringExtra("updateUrl"));
			await(() -> apk.equals(StringTools.getJsonString(install)));
			NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
			assertNull(shadowOf(nm).getNotification(Integer.parseInt(task.getStringExtra("id"))));

			// 开机广播：没有root时安装失败，但按原逻辑标记为已升级，不再重试
			app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
			await(() -> "1".equals(StringTools.getJsonString(install)));
		} finally {
			SilentInstallTools.setOPEN(false);
		}
	}
}
